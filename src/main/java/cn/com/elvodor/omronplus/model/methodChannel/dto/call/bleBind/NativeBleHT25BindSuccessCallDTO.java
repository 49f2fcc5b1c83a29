/*
 * Bind-success payload for the HT25 flow that joins the record list with one activity summary
 * (measure date, step, calorie, continued steps and distance, all strings) and device identity
 * fields. Only sequenceNo is numeric.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleHT25BindSuccessCallDTO {

    private final ArrayList<HashMap<String, Object>> dataList;
    private final String measureDate;
    private final String step;
    private final String calorie;
    private final String continuedSteps;
    private final String distance;
    private final String localName;
    private final String serialNumber;
    private final int sequenceNo;
    private final String uiType;


    /**
     * continuedSteps comes before distance here, the reverse of NativeBleStepsCalorieCallDTO's
     * constructor, so a caller passing the same five strings to both must swap the last two.
     */
    public NativeBleHT25BindSuccessCallDTO(ArrayList<HashMap<String, Object>> dataList,
                                           String measureDate,
                                           String step,
                                           String calorie,
                                           String continuedSteps,
                                           String distance,
                                           String localName, String serialNumber, int sequenceNo, String uiType) {
        this.dataList = dataList;
        this.measureDate = measureDate;
        this.step = step;
        this.calorie = calorie;
        this.continuedSteps = continuedSteps;
        this.distance = distance;
        this.localName = localName;
        this.serialNumber = serialNumber;
        this.sequenceNo = sequenceNo;
        this.uiType = uiType;
    }
}
