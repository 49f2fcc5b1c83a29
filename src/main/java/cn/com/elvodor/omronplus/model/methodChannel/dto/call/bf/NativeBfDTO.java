/*
 * Carries one body-composition record as Strings, filled by a single 26-argument constructor and
 * flattened by toMap into a fresh map whose keys match the field names. compareTo orders records
 * by the measureTime text alone, and toString prints every field. fatSource is the one field that
 * no argument sets: it starts at "1" and reaches the map unchanged.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bf;

import java.util.HashMap;

/**
 * Ordering rests on measureTime only, so two records with equal time strings compare as 0 whatever
 * their other values; a TreeSet or TreeMap keyed on them keeps just one.
 */
public class NativeBfDTO implements Comparable<NativeBfDTO>{
    /**
     * The fields have no access modifier, so same-package code can reassign them after
     * construction; toMap and toString read whatever they hold at call time.
     */
    String measureTime;
    String bmi;
    String basalMetabolism;
    String bodyAge;
    String fatRate;
    String weight;
    String visceralFat;
    String skeletalMusclesRate;
    /**
     * No constructor argument reaches this field, so every instance reports "1" unless
     * same-package code assigns it directly.
     */
    String fatSource = "1";//脂肪档位数据来源（0手动设置、1体脂仪测量）
    String fatLevel;
    String bmiLevel;
    String skeletalMuscleLevel;

    /**
     * The regional fields come in rate and level pairs, and the constructor, toMap and toString
     * list them in this same order; a new region needs all four places updated.
     */
    String upperLimbMuscleRate;
    String upperLimbMuscleLevel;
    String trunkMuscleRate;
    String trunkMuscleLevel;
    String lowerLimbMuscleRate;
    String lowerLimbMuscleLevel;
    String wholeBodySubcutaneousFatRate;
    String wholeBodySubcutaneousFatLevel;
    String upperLimbSubcutaneousFatRate;
    String upperLimbSubcutaneousFatLevel;
    String trunkSubcutaneousFatRate;
    String trunkSubcutaneousFatLevel;
    String lowerLimbSubcutaneousFatRate;
    String lowerLimbSubcutaneousFatLevel;

    /**
     * Separate from visceralFat: that is the 7th constructor argument and this is the 26th, both
     * Strings, so swapping them compiles.
     */
    String visceralFatLevel;

    /**
     * Assigns each argument straight to its field with no parsing or null checks. All 26 are
     * positional Strings, so passing fatLevel and bmiLevel in reverse order compiles and later
     * yields swapped map entries.
     */
    public NativeBfDTO(String measureTime, String bmi, String basalMetabolism, String bodyAge, String fatRate, String weight, String visceralFat, String skeletalMusclesRate, String fatLevel, String bmiLevel, String skeletalMuscleLevel, String upperLimbMuscleRate, String upperLimbMuscleLevel, String trunkMuscleRate, String trunkMuscleLevel, String lowerLimbMuscleRate, String lowerLimbMuscleLevel, String wholeBodySubcutaneousFatRate, String wholeBodySubcutaneousFatLevel, String upperLimbSubcutaneousFatRate, String upperLimbSubcutaneousFatLevel, String trunkSubcutaneousFatRate, String trunkSubcutaneousFatLevel, String lowerLimbSubcutaneousFatRate, String lowerLimbSubcutaneousFatLevel, String visceralFatLevel) {
        this.measureTime = measureTime;
        this.bmi = bmi;
        this.basalMetabolism = basalMetabolism;
        this.bodyAge = bodyAge;
        this.fatRate = fatRate;
        this.weight = weight;
        this.visceralFat = visceralFat;
        this.skeletalMusclesRate = skeletalMusclesRate;
        this.fatLevel = fatLevel;
        this.bmiLevel = bmiLevel;
        this.skeletalMuscleLevel = skeletalMuscleLevel;
        this.upperLimbMuscleRate = upperLimbMuscleRate;
        this.upperLimbMuscleLevel = upperLimbMuscleLevel;
        this.trunkMuscleRate = trunkMuscleRate;
        this.trunkMuscleLevel = trunkMuscleLevel;
        this.lowerLimbMuscleRate = lowerLimbMuscleRate;
        this.lowerLimbMuscleLevel = lowerLimbMuscleLevel;
        this.wholeBodySubcutaneousFatRate = wholeBodySubcutaneousFatRate;
        this.wholeBodySubcutaneousFatLevel = wholeBodySubcutaneousFatLevel;
        this.upperLimbSubcutaneousFatRate = upperLimbSubcutaneousFatRate;
        this.upperLimbSubcutaneousFatLevel = upperLimbSubcutaneousFatLevel;
        this.trunkSubcutaneousFatRate = trunkSubcutaneousFatRate;
        this.trunkSubcutaneousFatLevel = trunkSubcutaneousFatLevel;
        this.lowerLimbSubcutaneousFatRate = lowerLimbSubcutaneousFatRate;
        this.lowerLimbSubcutaneousFatLevel = lowerLimbSubcutaneousFatLevel;
        this.visceralFatLevel = visceralFatLevel;
    }

    /**
     * Builds a new HashMap of 27 entries per call, fatSource included; a null field becomes a key
     * mapped to null, since HashMap allows null values, and iteration order is undefined.
     */
    public HashMap<String,String> toMap(){
        HashMap<String, String> map = new HashMap<>();

        map.put("measureTime",measureTime);
        map.put("bmi",bmi);
        map.put("basalMetabolism",basalMetabolism);
        map.put("bodyAge",bodyAge);
        map.put("fatRate",fatRate);
        map.put("weight",weight);
        map.put("visceralFat",visceralFat);
        map.put("skeletalMusclesRate",skeletalMusclesRate);
        map.put("fatSource",fatSource);
        map.put("fatLevel",fatLevel);
        map.put("bmiLevel",bmiLevel);
        map.put("skeletalMuscleLevel",skeletalMuscleLevel);

        map.put("upperLimbMuscleRate",upperLimbMuscleRate);
        map.put("upperLimbMuscleLevel",upperLimbMuscleLevel);
        map.put("trunkMuscleRate",trunkMuscleRate);
        map.put("trunkMuscleLevel",trunkMuscleLevel);
        map.put("lowerLimbMuscleRate",lowerLimbMuscleRate);
        map.put("lowerLimbMuscleLevel",lowerLimbMuscleLevel);
        map.put("wholeBodySubcutaneousFatRate",wholeBodySubcutaneousFatRate);
        map.put("wholeBodySubcutaneousFatLevel",wholeBodySubcutaneousFatLevel);
        map.put("upperLimbSubcutaneousFatRate",upperLimbSubcutaneousFatRate);
        map.put("upperLimbSubcutaneousFatLevel",upperLimbSubcutaneousFatLevel);
        map.put("trunkSubcutaneousFatRate",trunkSubcutaneousFatRate);
        map.put("trunkSubcutaneousFatLevel",trunkSubcutaneousFatLevel);
        map.put("lowerLimbSubcutaneousFatRate",lowerLimbSubcutaneousFatRate);
        map.put("lowerLimbSubcutaneousFatLevel",lowerLimbSubcutaneousFatLevel);
        map.put("visceralFatLevel",visceralFatLevel);

        // The caller owns this map; putting into it or removing from it leaves the record's fields
        // untouched.
        return map;
    }

    @Override
    public int compareTo(NativeBfDTO another) {
        // Plain lexicographic String comparison: "9" sorts after "10" because '9' outranks '1', so
        // order is chronological only when all times share one fixed-width format. A null
        // measureTime on either side throws NullPointerException.
        return this.measureTime.compareTo(another.measureTime);
    }

    @Override
    public String toString() {
        // The label reads BfData, not the class name, and each of the 27 values is quoted, so a
        // null field shows as 'null' in quotes.
        return "BfData{" +
                "measureTime='" + measureTime + '\'' +
                ", bmi='" + bmi + '\'' +
                ", basalMetabolism='" + basalMetabolism + '\'' +
                ", bodyAge='" + bodyAge + '\'' +
                ", fatRate='" + fatRate + '\'' +
                ", weight='" + weight + '\'' +
                ", visceralFat='" + visceralFat + '\'' +
                ", skeletalMusclesRate='" + skeletalMusclesRate + '\'' +
                ", fatSource='" + fatSource + '\'' +
                ", fatLevel='" + fatLevel + '\'' +
                ", bmiLevel='" + bmiLevel + '\'' +
                ", skeletalMuscleLevel='" + skeletalMuscleLevel + '\'' +
                ", upperLimbMuscleRate='" + upperLimbMuscleRate + '\'' +
                ", upperLimbMuscleLevel='" + upperLimbMuscleLevel + '\'' +
                ", trunkMuscleRate='" + trunkMuscleRate + '\'' +
                ", trunkMuscleLevel='" + trunkMuscleLevel + '\'' +
                ", lowerLimbMuscleRate='" + lowerLimbMuscleRate + '\'' +
                ", lowerLimbMuscleLevel='" + lowerLimbMuscleLevel + '\'' +
                ", wholeBodySubcutaneousFatRate='" + wholeBodySubcutaneousFatRate + '\'' +
                ", wholeBodySubcutaneousFatLevel='" + wholeBodySubcutaneousFatLevel + '\'' +
                ", upperLimbSubcutaneousFatRate='" + upperLimbSubcutaneousFatRate + '\'' +
                ", upperLimbSubcutaneousFatLevel='" + upperLimbSubcutaneousFatLevel + '\'' +
                ", trunkSubcutaneousFatRate='" + trunkSubcutaneousFatRate + '\'' +
                ", trunkSubcutaneousFatLevel='" + trunkSubcutaneousFatLevel + '\'' +
                ", lowerLimbSubcutaneousFatRate='" + lowerLimbSubcutaneousFatRate + '\'' +
                ", lowerLimbSubcutaneousFatLevel='" + lowerLimbSubcutaneousFatLevel + '\'' +
                ", visceralFatLevel='" + visceralFatLevel + '\'' +
                '}';
    }
}
