/*
 * Translates heart rhythm results between an analysis library's EvdaBexDetermination and the app's
 * EcgEvdaBexDetermination, which carries a string code plus display and tip texts. fromEvdaBex
 * maps a library value straight to the app enum; toEvdaBex first resolves a stored code string
 * through getTypeByValue and then maps back. Neither direction fails on odd input: unknown or
 * empty codes become NO_ANALYSIS, and library values without a case also become NO_ANALYSIS.
 */
package cn.com.elvodor.omronplus.utils.ecg;

import android.text.TextUtils;

import cn.com.elvodor.omronplus.R;

import com.evdabex.api.EvdaBexDetermination;
import com.torvolio.ecg.pdf.buildconfig.ResourceUtil;

public class EcgHeartRateResultUtil {
  /**
   * Any library value without its own case returns NO_ANALYSIS.
   */
  public static EcgEvdaBexDetermination fromEvdaBex(EvdaBexDetermination determination) {
    switch (determination) {
      case NO_ANALYSIS:
        return EcgEvdaBexDetermination.NO_ANALYSIS;
      case UNREADABLE:
        return EcgEvdaBexDetermination.UNREADABLE;
      case SHORT:
        return EcgEvdaBexDetermination.SHORT;
      case LONG:
        return EcgEvdaBexDetermination.LONG;
      case NORMAL:
        return EcgEvdaBexDetermination.NORMAL;
      case AFIB:
        return EcgEvdaBexDetermination.AFIB;
      case BRADYCARDIA:
        return EcgEvdaBexDetermination.BRADYCARDIA;
      case TACHYCARDIA:
        return EcgEvdaBexDetermination.TACHYCARDIA;
      case UNCLASSIFIED:
        return EcgEvdaBexDetermination.UNCLASSIFIED;
      default:
        return EcgEvdaBexDetermination.NO_ANALYSIS;
    }
  }
  /**
   * getTypeByValue never returns null, so the switch cannot fail on a missing code; "1" gives
   * AFIB, "10" reaches the default as UNCLASSIFIED, and "3" or an empty string give NO_ANALYSIS.
   */
  public static EvdaBexDetermination toEvdaBex(String code) {
    EcgEvdaBexDetermination determination = EcgEvdaBexDetermination.getTypeByValue(code);
    switch (determination) {
      case NO_ANALYSIS:
        return EvdaBexDetermination.NO_ANALYSIS;
      case UNREADABLE:
        return EvdaBexDetermination.UNREADABLE;
      case SHORT:
        return EvdaBexDetermination.SHORT;
      case LONG:
        return EvdaBexDetermination.LONG;
      case NORMAL:
        return EvdaBexDetermination.NORMAL;
      case AFIB:
        return EvdaBexDetermination.AFIB;
      case BRADYCARDIA:
        return EvdaBexDetermination.BRADYCARDIA;
      case TACHYCARDIA:
        return EvdaBexDetermination.TACHYCARDIA;
      default:
        return EvdaBexDetermination.UNCLASSIFIED;
    }
  }

  public enum EcgEvdaBexDetermination {

    /**
     * The texts are read from resources once, when the enum is first initialised, and kept in
     * final fields, so later resource changes do not reach them.
     */
    NO_ANALYSIS("6", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_no_analysis), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_no_analysis)),
    UNREADABLE("7", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_unreadable), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_unreadable)),
    SHORT("8", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_short), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_short)),
    LONG("9", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_long), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_long)),
    UNCLASSIFIED("10", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_unclassified), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_unclassified)),
    /**
     * Codes are not contiguous: no constant has code 2 or 3, so those values resolve to
     * NO_ANALYSIS.
     */
    NORMAL("0", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_normal), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_normal)),
    AFIB("1", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_afib), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_afib)),
    BRADYCARDIA("4", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_bradycardia), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_bradycardia)),
    TACHYCARDIA("5", ResourceUtil.getString(R.string.ecg_alive_cor_determination_describe_tachycardia), ResourceUtil.getString(R.string.ecg_alive_cor_determination_tip_message_tachycardia)),



    ;
    private final String code;
    private final String describe;
    private final String tipMessage;

    EcgEvdaBexDetermination(String code, String describe, String tipMessage) {

      this.code = code;
      this.describe = describe;
      this.tipMessage = tipMessage;
    }

    public String getCode() {
      return code;
    }

    public String getDescribe() {
      return describe;
    }

    public String getTipMessage() {
      return tipMessage;
    }

    /**
     * Matches the exact string, so "01" or " 1" do not find AFIB; null, empty and unmatched values
     * all return NO_ANALYSIS.
     */
    public static EcgEvdaBexDetermination getTypeByValue(String value) {
      if (TextUtils.isEmpty(value)) {
        return NO_ANALYSIS;
      }
      for (EcgEvdaBexDetermination type : EcgEvdaBexDetermination.values()) {
        if (type.getCode().equals(value)) {
          return type;
        }
      }
      return NO_ANALYSIS;
    }

  }

  /**
   * A separate code set: "1" is NORMAL here but AFIB in EcgEvdaBexDetermination.
   */
  public enum Sinus {
    NORMAL("1"),
    BRADYCARDIA("2"),
    SYCHNOSPHYGMIA("3"),
    ;
    private final String code;

    Sinus(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  }



}
