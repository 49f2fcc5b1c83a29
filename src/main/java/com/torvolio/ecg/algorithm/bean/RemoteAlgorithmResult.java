/*
 * Read-only holder for an analysis result. It holds heart-rate summary figures, acceleration and
 * deceleration counts, a model classification string, and two nested metric groups, Hrv and
 * HrvExtra. Fields are private and have getters only, with no setters or constructors, so the
 * class never writes them itself and values can only arrive through reflection, such as a JSON
 * binding library. Every field is a reference type and stays null when the source omits it. The
 * outer toString pulls in the nested classes' toString, which gives one line for logging.
 */
package com.torvolio.ecg.algorithm.bean;

public class RemoteAlgorithmResult {

    /**
     * 平均心率
     */
    private Integer aveHR;
    /**
     * 最大心率
     */
    private Integer maxHR;
    /**
     * 最小心率
     */
    private Integer minHR;
    /**
     * 心跳总数
     */
    private Integer peakSum;
    /**
     * 心率速度
     */
    private Integer heartPace;
    /**
     * 心率减速次数
     */
    private Integer heartSlowTime;
    /**
     * 心率加速次数
     */
    private Integer heartFastTime;
    /**
     * 心率加速指数
     */
    private Object heartFastIndex;
    /**
     * 心率减速指数
     */
    private Object heartSlowIndex;
    /**
     * 最小心率出现时间
     */
    private Object minHRTime;
    /**
     * 最大心率出现时间
     */
    private Object maxHRTime;
    /**
     * 模型分类结果
     */
    private String modelResult;

    /**
     * Null when absent, and toString then prints hrv=null instead of the nested fields.
     */
    private Hrv hrv;

    private HrvExtra hrvExtra;

    /**
     * Declared as Integer rather than int, so an absent value is null rather than 0.
     */
    private Integer pb;
    /**
     * 房颤次数
     */
    private Integer af;

    /**
     * Returns a boxed Integer, so assigning a null value to an int throws NullPointerException;
     * check for null first.
     */
    public Integer getAf() {
        return af;
    }

    /**
     * Unlike AlgorithmOutput's aveHR, which defaults to -1, this has no default and is null until
     * populated.
     */
    public Integer getAveHR() {
        return aveHR;
    }

    /**
     * Declared as Object, as are heartSlowIndex, minHRTime and maxHRTime, so the runtime type
     * depends on whatever filled the field; test it with instanceof before casting.
     */
    public Object getHeartFastIndex() {
        return heartFastIndex;
    }

    public Integer getHeartFastTime() {
        return heartFastTime;
    }

    public Integer getHeartPace() {
        return heartPace;
    }

    public Object getHeartSlowIndex() {
        return heartSlowIndex;
    }

    public Integer getHeartSlowTime() {
        return heartSlowTime;
    }

    /**
     * Returns the stored nested instance directly, or null when the group is absent.
     */
    public Hrv getHrv() {
        return hrv;
    }

    public HrvExtra getHrvExtra() {
        return hrvExtra;
    }

    public Integer getMaxHR() {
        return maxHR;
    }

    public Object getMaxHRTime() {
        return maxHRTime;
    }

    public Integer getMinHR() {
        return minHR;
    }

    public Object getMinHRTime() {
        return minHRTime;
    }

    /**
     * Returned as raw text, with no parsing or validation in this class.
     */
    public String getModelResult() {
        return modelResult;
    }

    public Integer getPb() {
        return pb;
    }

    public Integer getPeakSum() {
        return peakSum;
    }

    @Override
    public String toString() {

        // String concatenation renders null fields as "null" and calls toString on hrv and
        // hrvExtra when they are set.
        return "RemoteAlgorithmResult{"+
            "aveHR="+ aveHR +
            ", maxHR="+ maxHR +
            ", minHR="+ minHR +
            ", peakSum="+ peakSum +
            ", heartPace="+ heartPace +
            ", heartSlowTime="+ heartSlowTime +
            ", heartFastTime="+ heartFastTime +
            ", heartFastIndex="+ heartFastIndex +
            ", heartSlowIndex="+ heartSlowIndex +
            ", minHRTime="+ minHRTime +
            ", maxHRTime="+ maxHRTime +
            ", modelResult="+ modelResult +
            ", hrv="+ hrv +
            ", hrvExtra="+ hrvExtra +
            ", pb="+ pb +
            ", af="+ af +
            '}';
    }

    /**
     * Nested group of score, index, decrease and rank values, all Integer and null when absent.
     * Like the outer class, it has getters only and no setters.
     */
    public static class Hrv {
        private Integer hrvScore;
        private Integer hrvIndex;
        private Integer alcoholRiskScore;
        private Integer alcoholRiskIndex;
        private Integer alcoholRiskDecrease;
        private Integer mentalStressScore;
        private Integer mentalStressIndex;
        private Integer mentalStressDecrease;
        private Integer heartPressureIndex;
        private Integer heartPressureScore;
        private Integer strokeRiskScore;
        private Integer strokeRiskRank;

        public Integer getAlcoholRiskDecrease() {
            return alcoholRiskDecrease;
        }

        public Integer getAlcoholRiskIndex() {
            return alcoholRiskIndex;
        }

        public Integer getAlcoholRiskScore() {
            return alcoholRiskScore;
        }

        public Integer getHeartPressureIndex() {
            return heartPressureIndex;
        }

        public Integer getHeartPressureScore() {
            return heartPressureScore;
        }

        public Integer getHrvIndex() {
            return hrvIndex;
        }

        public Integer getHrvScore() {
            return hrvScore;
        }

        public Integer getMentalStressDecrease() {
            return mentalStressDecrease;
        }

        public Integer getMentalStressIndex() {
            return mentalStressIndex;
        }

        public Integer getMentalStressScore() {
            return mentalStressScore;
        }

        public Integer getStrokeRiskRank() {
            return strokeRiskRank;
        }

        public Integer getStrokeRiskScore() {
            return strokeRiskScore;
        }

        @Override
        public String toString() {

            // Prints all twelve fields in declaration order, with each null one shown as "null".
            return "Hrv{"+
                "hrvScore="+ hrvScore +
                ", hrvIndex="+ hrvIndex +
                ", alcoholRiskScore="+ alcoholRiskScore +
                ", alcoholRiskIndex="+ alcoholRiskIndex +
                ", alcoholRiskDecrease="+ alcoholRiskDecrease +
                ", mentalStressScore="+ mentalStressScore +
                ", mentalStressIndex="+ mentalStressIndex +
                ", mentalStressDecrease="+ mentalStressDecrease +
                ", heartPressureIndex="+ heartPressureIndex +
                ", heartPressureScore="+ heartPressureScore +
                ", strokeRiskScore="+ strokeRiskScore +
                ", strokeRiskRank="+ strokeRiskRank +
                '}';
        }
    }

    /**
     * Nested group of mostly Double metrics plus two Integer fields, interference and
     * fatigueScore. All of them are null when absent and can be read only through getters.
     */
    public static class HrvExtra {
        private Double sdnn;
        private Double rmssd;
        private Double tp;
        private Double vlf;
        private Double lf;
        private Double hf;
        private Integer interference;
        private Integer fatigueScore;
        private Double lfnorm;
        private Double hfnorm;
        private Double lfhfratio;

        /**
         * Returns an Integer while most of its siblings return Double; unboxing a null value
         * throws NullPointerException.
         */
        public Integer getFatigueScore() {
            return fatigueScore;
        }

        public Double getHf() {
            return hf;
        }

        public Double getHfnorm() {
            return hfnorm;
        }

        public Integer getInterference() {
            return interference;
        }

        public Double getLf() {
            return lf;
        }

        public Double getLfhfratio() {
            return lfhfratio;
        }

        public Double getLfnorm() {
            return lfnorm;
        }

        public Double getRmssd() {
            return rmssd;
        }

        public Double getSdnn() {
            return sdnn;
        }

        public Double getTp() {
            return tp;
        }

        public Double getVlf() {
            return vlf;
        }

        @Override
        public String toString() {

            // Doubles print through Double.toString, so 0.5 appears as 0.5, a value as small as
            // 0.0001 appears as 1.0E-4, and nulls appear as "null".
            return "HrvExtra{"+
                "sdnn="+ sdnn +
                ", rmssd="+ rmssd +
                ", tp="+ tp +
                ", vlf="+ vlf +
                ", lf="+ lf +
                ", hf="+ hf +
                ", interference="+ interference +
                ", fatigueScore="+ fatigueScore +
                ", lfnorm="+ lfnorm +
                ", hfnorm="+ hfnorm +
                ", lfhfratio="+ lfhfratio +
                '}';
        }
    }
}
