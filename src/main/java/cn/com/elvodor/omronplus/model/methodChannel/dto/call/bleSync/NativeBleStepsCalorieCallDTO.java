/*
 * Activity summary of measure date, step, calorie, distance and continued steps, all strings taken
 * unchanged.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

public class NativeBleStepsCalorieCallDTO {

    private final String measureDate;
    private final String step;
    private final String calorie;
    private final String distance;
    private final String continuedSteps;

    /**
     * distance comes before continuedSteps here, the opposite of the HT25 bind payload's
     * constructor.
     */
    public NativeBleStepsCalorieCallDTO(String measureDate, String step, String calorie, String distance, String continuedSteps) {
        this.measureDate = measureDate;
        this.step = step;
        this.calorie = calorie;
        this.distance = distance;
        this.continuedSteps = continuedSteps;
    }
}
