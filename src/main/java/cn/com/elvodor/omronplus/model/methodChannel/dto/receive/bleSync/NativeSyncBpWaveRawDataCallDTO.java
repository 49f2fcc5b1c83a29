/*
 * Immutable holder for a raw wave data sync request, keyed by UI type, user index, connection id
 * and sequence number, all strings set once by the constructor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

public class NativeSyncBpWaveRawDataCallDTO {
   private final String uiType;
   private final String userIndex;
   /**
    * The connection id and sequence number are stored unparsed, so any numeric meaning is left to
    * the code that reads them.
    */
   private final String connectionId;
   private final  String sequenceNo;

  public NativeSyncBpWaveRawDataCallDTO(String uiType, String userIndex, String connectionId,
      String sequenceNo) {
    this.uiType = uiType;
    this.userIndex = userIndex;
    this.connectionId = connectionId;
    this.sequenceNo = sequenceNo;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getSequenceNo() {
    return sequenceNo;
  }

  public String getUiType() {
    return uiType;
  }

  public String getUserIndex() {
    return userIndex;
  }
}
