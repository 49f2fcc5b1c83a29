/*
 * Groups the ECG setting enums; most pair an in-app type number with the number the server uses.
 * The lookup methods scan values() and fall back to a fixed default rather than return null.
 */
package cn.com.elvodor.omronplus.utils.ecg;

public class EcgAliveConfigUtil {
  public static final int THRESHOLD = 10;

  public enum LeadsConfig {
    SINGLE(1, 1),
    SIX(2, 2);

    private final int type;
    private final int serverType;

    LeadsConfig(int type, int serverType) {

      this.type = type;
      this.serverType = serverType;
    }

    public int getServerType() {
      return serverType;
    }

    public int getType() {
      return type;
    }
  }

  /**
   * Local and server numbers differ: ENHANCED is 1 locally but 0 on the server. A server value
   * must go through getTypeByServerType, since getType(1) gives ENHANCED but
   * getTypeByServerType(1) gives ORIGINAL.
   */
  public enum LvBoType {
    ENHANCED(1, 0),
    ORIGINAL(2, 1),
    ;
    private final int type;
    private final int serverType;

    LvBoType(int type, int serverType) {

      this.type = type;
      this.serverType = serverType;
    }

    /**
     * Unknown numbers such as 0 or 3 fall back to ENHANCED.
     */
    public static LvBoType getType(int type) {
      for (LvBoType value : LvBoType.values()) {
        if (value.getType() == type) {
          return value;
        }
      }
      return ENHANCED;
    }

    /**
     * A server value other than 0 or 1 also falls back to ENHANCED.
     */
    public static LvBoType getTypeByServerType(int type) {
      for (LvBoType value : LvBoType.values()) {
        if (value.getServerType() == type) {
          return value;
        }
      }
      return ENHANCED;
    }

    public int getType() {
      return type;
    }

    public int getServerType() {
      return serverType;
    }
  }

  public enum PaperSize {
    A_4(0, 0),
    LETTER(1, 1),
    ;

    private final int type;
    private final int serverType;

    PaperSize(int type, int serverType) {

      this.type = type;
      this.serverType = serverType;
    }

    public int getServerType() {
      return serverType;
    }

    public int getType() {
      return type;
    }
  }

    public enum MeasureType {
      ALIVE(0),
      SAKURAONE(1);
      private final int type;

      MeasureType(int type) {
        this.type = type;
      }

      public int getType() {
        return type;
      }
    }

  /**
   * Maps a selector from 1 to 6 to a length in seconds; getType(4).getDurationSeconds() gives 180,
   * and any unknown selector gives SECONDS_30.
   */
  public enum DurationSeconds {

    SECONDS_30(1, 30),
    SECONDS_60(2, 60),
    SECONDS_120(3, 120),
    SECONDS_180(4, 180),
    SECONDS_240(5, 240),
    SECONDS_300(6, 300),
    ;

    private final int type;
    private final int durationSeconds;

    DurationSeconds(int type, int durationSeconds) {

      this.type = type;
      this.durationSeconds = durationSeconds;
    }

    public static DurationSeconds getType(int type) {
      for (DurationSeconds value : DurationSeconds.values()) {
        if (value.getType() == type) {
          return value;
        }
      }
      return SECONDS_30;
    }

    public int getType() {
      return type;
    }

    public int getDurationSeconds() {
      return durationSeconds;
    }

  }

  /**
   * Local numbers are 1 and 2 while server numbers are 0 and 1; only the local number has a
   * lookup, so getType(2) gives the 60 Hz constant with serverType 1, and unknown numbers give 50
   * Hz.
   */
  public enum LvBo {
    MAINS_FREQUENCY_50Hz(1, 0),
    MAINS_FREQUENCY_60Hz(2, 1);

    private final int type;
    private final int serverType;

    LvBo(int type, int serverType) {
      this.type = type;
      this.serverType = serverType;
    }

    public static LvBo getType(int type) {
      for (LvBo value : LvBo.values()) {
        if (value.getType() == type) {
          return value;
        }
      }
      return MAINS_FREQUENCY_50Hz;
    }

    public int getType() {
      return type;
    }

    public int getServerType() {
      return serverType;
    }
  }



}
