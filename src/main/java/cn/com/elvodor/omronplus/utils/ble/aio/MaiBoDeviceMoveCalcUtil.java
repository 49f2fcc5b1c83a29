/*
 * Turns a stream of three-axis samples into movement and wear results using three TensorFlow Lite
 * models. addData buffers samples; once twenty are held, the next call runs inference on them,
 * keeps the newest ten and then appends its own sample, so windows overlap by half. runInference
 * builds 1x20x3 tensors, with sample-to-sample differences for the movement model and raw values
 * for the other two, and reports a classified result plus the three raw outputs to the listener.
 * The singleton shares one buffer, listener and lazily loaded model set, which reset discards.
 */
package cn.com.elvodor.omronplus.utils.ble.aio;

import android.content.res.AssetFileDescriptor;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.model.aio.MaiBoGravityPosition;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.tensorflow.lite.Interpreter;

public class MaiBoDeviceMoveCalcUtil {

  private static MaiBoDeviceMoveCalcUtil instance;
  private static final int WINDOW_SIZE = 20;
  /**
   * Each interpreter stays null until its first run loads it from assets, and goes back to null on
   * reset.
   */
  private Interpreter model;
  private Interpreter wearCheckModel;
  private Interpreter orientationModel;
  /**
   * Never holds more than twenty samples, because inference and trimming run as soon as it reaches
   * that size.
   */
  private List<MaiBoGravityPosition> gravityPositions = new ArrayList<>();
  private MeasureListener listener;

  private final String logTag = MaiBoDeviceMoveCalcUtil.class.getSimpleName();
  private MaiBoDeviceMoveCalcUtil() {
  }

  /**
   * Copies each sample into one row of a batch of one; rows past the list's size stay zero, and a
   * list longer than twenty would throw.
   */
  private float[][][] buildPositionTensor(List<MaiBoGravityPosition> historyPositions) {
    float[][][] tensor = new float[1][WINDOW_SIZE][3];
    for (int i = 0; i < historyPositions.size(); i++) {
      MaiBoGravityPosition position = historyPositions.get(i);
      tensor[0][i][0] = position.getX();
      tensor[0][i][1] = position.getY();
      tensor[0][i][2] = position.getZ();
    }
    return tensor;
  }

  private float[][][] buildDeltaTensor(List<MaiBoGravityPosition> historyPositions) {
    float[][][] tensor = new float[1][WINDOW_SIZE][3];

    // 填充计算好的差值
    for (int i = 0; i < historyPositions.size(); i++) {
      MaiBoGravityPosition current = historyPositions.get(i);
      // The first row has no predecessor, so it is zero; for x values 1.0 then 1.5 the second
      // row's x is 0.5.
      if (i == 0) {
        tensor[0][i][0] = 0;
        tensor[0][i][1] = 0;
        tensor[0][i][2] = 0;
      } else {
        MaiBoGravityPosition previous = historyPositions.get(i - 1);
        tensor[0][i][0] = current.getX() - previous.getX();
        tensor[0][i][1] = current.getY() - previous.getY();
        tensor[0][i][2] = current.getZ() - previous.getZ();
      }
    }
    return tensor;
  }

  private float[][][] buildRawTensor(List<MaiBoGravityPosition> historyPositions) {
    float[][][] tensor = new float[1][WINDOW_SIZE][3];
    for (int i = 0; i < historyPositions.size(); i++) {
      MaiBoGravityPosition position = historyPositions.get(i);
      tensor[0][i][0] = position.getX();
      tensor[0][i][1] = position.getY();
      tensor[0][i][2] = position.getZ();
    }
    return tensor;
  }

  /**
   * Loads the orientation model on first call; the model must take a 1x20x3 input and give a
   * single value, read from outputSync[0][0].
   */
  private float runOrientationModel(float[][][] tensor) throws Exception {
    if (orientationModel == null) {
      orientationModel = new Interpreter(loadModelFile("chaoxiang_v2.tflite"));
    }
    float[][] outputSync = new float[1][1];
    orientationModel.run(tensor, outputSync);

    return outputSync[0][0];
  }

  /**
   * Same lazy load and single-output contract as runOrientationModel, for the movement model that
   * receives the delta tensor.
   */
  private float runModel(float[][][] tensor) throws Exception {
    if (model == null) {
      model = new Interpreter(loadModelFile("model.tflite"));
    }
    float[][] outputSync = new float[1][1];
    model.run(tensor, outputSync);

    return outputSync[0][0];
  }
  /**
   * Same lazy load and single-output contract, for the wear model that receives raw samples.
   */
  private float runWearCheckModel(float[][][] tensor) throws Exception {
    if (wearCheckModel == null) {
      wearCheckModel = new Interpreter(loadModelFile("peidaicuowupanduan_v8.tflite"));
    }
    float[][] outputSync = new float[1][1];
    wearCheckModel.run(tensor, outputSync);

    return outputSync[0][0];
  }

  /**
   * Lazily creates the one shared instance; the inner null check stops two threads that both saw
   * null from each creating one.
   */
  public static MaiBoDeviceMoveCalcUtil getInstance() {
    if (instance == null) {
      synchronized (MaiBoDeviceMoveCalcUtil.class) {
        if (instance == null) {
          instance = new MaiBoDeviceMoveCalcUtil();
        }
      }
    }
    return instance;
  }

  /**
   * Movement decides first: a moveValue of 0.5 or more gives MOVING, and only a still window
   * consults wearCheckValue. For example 0.2 and 0.7 give STILLNESS_AND_WEAR_WRONG, while 0.6
   * gives MOVING whatever the wear value.
   */
  private MaiBoDeviceMoveResultEnum resolveResult(float moveValue, float wearCheckValue, float orientationValue) throws Exception {
    MaiBoDeviceMoveResultEnum moveResultEnum = classifyStillness(moveValue);
    if (moveResultEnum == MaiBoDeviceMoveResultEnum.STILLNESS) {
      return isWearCorrect(wearCheckValue)
          ? MaiBoDeviceMoveResultEnum.STILLNESS_AND_WEAR_RIGHT
          : MaiBoDeviceMoveResultEnum.STILLNESS_AND_WEAR_WRONG;
    } else {
      return MaiBoDeviceMoveResultEnum.MOVING;
    }
  }

  private MaiBoDeviceMoveResultEnum classifyStillness(float data) {
    return isStill(data)
        ? MaiBoDeviceMoveResultEnum.STILLNESS
        : MaiBoDeviceMoveResultEnum.MOVING;
  }

  /**
   * Memory-maps only the asset's region inside the package, from its start offset for its declared
   * length; the mapping stays valid after the stream and descriptor close. openFd requires the
   * asset to be stored uncompressed.
   */
  private MappedByteBuffer loadModelFile(String path) throws Exception {
    try (AssetFileDescriptor fileDescriptor = App.instance.getAssets().openFd(path);
         FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
      FileChannel fileChannel = inputStream.getChannel();
      long startOffset = fileDescriptor.getStartOffset();
      long declaredLength = fileDescriptor.getDeclaredLength();
      return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }
  }

  /**
   * Runs all three models on the current twenty samples and calls onResult synchronously on the
   * caller's thread.
   */
  private void runInference() {
    float[][][] deltaInputData = buildDeltaTensor(gravityPositions);
    float[][][] wearCheckInputData = buildRawTensor(gravityPositions);
    float[][][] orientationCheckTensor = buildPositionTensor(gravityPositions);
    try {
      // 执行推理
      float modelOutput = runModel(deltaInputData);
      float wearCheckOutput = runWearCheckModel(wearCheckInputData);
      float orientationCheckOutPut = runOrientationModel(orientationCheckTensor);

      JSONArray inputArray = new JSONArray(deltaInputData);
      AppLogger.i(logTag,"doTFMeasureAndFireListener","doTFMeasureAndFireListener Log: Input Value = "+ inputArray +" TF Measure Value = " + modelOutput);

      if (listener != null)
        listener.onResult(resolveResult(modelOutput, wearCheckOutput, orientationCheckOutPut), modelOutput, wearCheckOutput, orientationCheckOutPut);
    } catch (Exception e) {
      AppLogger.e(logTag,"doTFMeasureAndFireListener",e.getMessage());
      // Clearing here makes the trimBuffer call that follows return early, so after a failure the
      // next window needs twenty fresh samples.
      gravityPositions.clear();
      if (listener != null) listener.onError();
    }
  }

  // keeps the newest 10 samples so consecutive windows overlap
  private void trimBuffer() {
    // The list is empty here only after a failed inference; otherwise it holds twenty and subList
    // keeps indices 10 to 19. With fewer than ten items the start index would be negative and
    // subList would throw.
    if (gravityPositions == null || gravityPositions.isEmpty()) return;
    gravityPositions = new ArrayList<>(gravityPositions.subList(
        gravityPositions.size() - 10,
        gravityPositions.size()
    ));
  }

  /**
   * Equality is enough because addData checks before each append, so the size cannot pass twenty.
   */
  private boolean isBufferFull(int size) {
    return size == WINDOW_SIZE;
  }

  public void addData(float x, float y, float z) {
    AppLogger.i(logTag,"addData","addData Log: x = "+x+" y = "+y+" z = "+z);
    if (gravityPositions == null) {
      gravityPositions = new ArrayList<>();
    }
    // The check comes before the append, so the twenty-first call runs inference, trims to ten and
    // stores its own sample, leaving eleven; the next run comes on the thirty-first call.
    if (isBufferFull(gravityPositions.size())) {
      AppLogger.i(logTag,"addData","addData Log: 满足一次测量的数据量 Size = "+ gravityPositions.size());
      runInference();
      trimBuffer();
    }
    gravityPositions.add(new MaiBoGravityPosition(x, y, z));
  }

  /**
   * Closes each loaded interpreter before dropping it, so the next inference reloads models from
   * assets; clearing the listener stops results until setListener is called again.
   */
  public void reset() {
    listener = null;
    if (model != null) model.close();
    if (wearCheckModel != null) wearCheckModel.close();
    if (orientationModel != null) orientationModel.close();
    model = null;
    wearCheckModel = null;
    orientationModel = null;
    gravityPositions.clear();
  }

  private boolean isMoving(float value) {
    return value >= 0.5;
  }

  private boolean isStill(float value) {
    return value < 0.5;
  }

  /**
   * Shares the 0.5 cut with isStill: outputs below it count as correct wear.
   */
  private boolean isWearCorrect(float value) {
    return value < 0.5;
  }

  public boolean hasListener() {
    return listener != null;
  }

// 定义结果类型枚举
  public enum MaiBoDeviceMoveResultEnum {
    /**
     * resolveResult returns only MOVING, STILLNESS_AND_WEAR_RIGHT or STILLNESS_AND_WEAR_WRONG;
     * STILLNESS appears only as classifyStillness's intermediate value.
     */
    MOVING(1),  // 移动中
    STILLNESS(2),  // 静止
    STILLNESS_AND_WEAR_RIGHT(3),  // 静止且佩戴正确
    STILLNESS_AND_WEAR_WRONG(4),  // 静止但佩戴错误
    WEAR_RIGHT_AND_CHAOXIANG_RIGHT(5),  // 穿戴正确且朝向正确
    WEAR_RIGHT_AND_CHAOXIANG_WRONG(6);  // 穿戴正确但朝向错误

    private final int result;

    MaiBoDeviceMoveResultEnum(int result) {
      this.result = result;
    }

    public int getResult() {
      return this.result;
    }
  }

  // 定义结果监听器接口
  public interface MeasureListener {
    /**
     * Called on the thread that called addData; onError follows any model load or run failure,
     * after the buffer is cleared.
     */
    void onResult(
        MaiBoDeviceMoveResultEnum result,
        float modelOutput,
        float wearCheckOutput,
        float orientationCheckOutPut
    );

    void onError();
  }

  /**
   * A new listener receives results from the next window onward; null silences both results and
   * errors.
   */
  public void setListener(MeasureListener listener) {
    this.listener = listener;
  }

}
