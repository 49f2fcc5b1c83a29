package cn.com.elvodor.omronplus.view.ecg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.com.elvodor.omronplus.R;
import cn.com.elvodor.omronplus.utils.ecg.EcgAliveConfigUtil;

import com.evdabex.api.EvdaBexDevice;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EvdaBexKitLite;
import com.evdabex.api.FilterType;
import com.evdabex.api.LeadConfiguration;
import com.evdabex.api.RecordingConfiguration;
import com.evdabex.ecg.record.InvalidArgumentException;
import com.evdabex.ecg.record.RecordEkgFragment;
import com.evdabex.ecg.record.RecordEkgListener;
import com.evdabex.ecg.record.RecordingError;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;
import com.torvolio.ecg.pdf.buildconfig.RecordingOptions;
import com.torvolio.ecg.pdf.buildconfig.SdkOptionStore;

/**
 * 心電図測定
 */


public class EcgSyncActivity extends AppCompatActivity implements RecordEkgListener {

   /**
    * Set only when a recording completes. onDestroy then keeps AppStorage.ecgBpUiType for the
    * result screen.
    */
   private boolean recordCompleted = false;
   private static final String TAG = "EcgSyncActivity";
   public static final String EXTRA_ECG_TYPE = "ecg_type";
   public static final String EXTRA_DEVICE_TYPE = "deviceType";

   /**
    * Clears the shared device type when leaving by cancel, settings or back. It is kept on a
    * destroy that is not finishing, such as a configuration change, and after a completed
    * recording.
    */
   private void clearDeviceType() {
      if (isFinishing() && !recordCompleted) {
         AppStorage.ecgBpUiType = "";
      }
   }

   private RecordEkgFragment createRecordFragment(@NonNull EvdaBexDevice device) {

      Log.d(TAG, "心电 Version is " + EvdaBexKitLite.getVersion());

      LeadConfiguration leadConfiguration = LeadConfiguration.SINGLE;

      // Set up device configuration that will be used to launch the RecordFragment.
      RecordingConfiguration config = new RecordingConfiguration(device, leadConfiguration);

      // Set the proper device in config
      config.setDevice(device);

      config.setLeads(leadConfiguration);

      //配置滤波方式
      int lvBoTypeCode = (int) SdkOptionStore.get(this, "ecg_lvbo_type", EcgAliveConfigUtil.LvBoType.ENHANCED.getType());
      // Any type other than ORIGINAL, including an unrecognised code, records with the enhanced
      // filter.
      EcgAliveConfigUtil.LvBoType lvBoType = EcgAliveConfigUtil.LvBoType.getType(lvBoTypeCode);
      if (lvBoType == EcgAliveConfigUtil.LvBoType.ORIGINAL) {//原始
         config.setFilterType(FilterType.ORIGINAL);
      } else {//增强
         config.setFilterType(FilterType.ENHANCED);
      }

      //配置测试时长
      int durationCode = (int) SdkOptionStore.get(this, "ecg_time", EcgAliveConfigUtil.DurationSeconds.SECONDS_30.getType());
      // The stored value is an option code, converted to seconds by DurationSeconds.
      EcgAliveConfigUtil.DurationSeconds duration = EcgAliveConfigUtil.DurationSeconds.getType(durationCode);
      // This is the maximum duration of the recording in seconds.
      config.setMaxDurationSeconds(duration.getDurationSeconds());

      config.setResetDurationSeconds(10);

      //配置滤波器
      int mainsFrequencyCode = (int) SdkOptionStore.get(this, "ecg_lvbo", EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_50Hz.getType());
      EcgAliveConfigUtil.LvBo mainsFrequency = EcgAliveConfigUtil.LvBo.getType(mainsFrequencyCode);
      // Only the 60 Hz option gives 60. Every other option records with 50.
      if (mainsFrequency == EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_60Hz) {
         config.setMainsFrequency(60); // 60Hz
      } else {
         config.setMainsFrequency(50); // 50Hz
      }

      // The display name follows the device: IXDADEX_COMPLETE gets one string, every other device
      // the other.
      config.setOverrideDeviceName(device == EvdaBexDevice.IXDADEX_COMPLETE ? getString(R.string.ecg_sakruone_device_name) : getString(R.string.ecg_alive_device_name));

      RecordEkgFragment fragment = null;
      try {
         fragment = RecordEkgFragment.newInstance(config, RecordingOptions.defaults(), false, null);
         Log.d(TAG, "心电 Version is 222");
      } catch (InvalidArgumentException e) {
         Log.e(TAG, "Error creating Record Fragment!!", e);
         return null;
      }

      // Listen for callbacks from the fragment
      fragment.addListener(this);
      return fragment;

   }

   private void readDeviceTypeExtra() {
      if (getIntent() != null) {
         String deviceType = getIntent().getStringExtra(EXTRA_DEVICE_TYPE);
         // An empty or missing extra keeps whatever AppStorage.ecgBpUiType already holds, possibly
         // from an earlier screen.
         if (!TextUtils.isEmpty(deviceType)) {
            AppStorage.ecgBpUiType = deviceType;
         }
      }
   }

   private void configureStatusBar() {
      if (getWindow() != null) {
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.state_bar_color));
      }
   }

   public int getEcgType() {
      Intent intent = getIntent();
      return intent.getIntExtra(EcgSyncActivity.EXTRA_ECG_TYPE, EcgAliveConfigUtil.MeasureType.SAKURAONE.getType());
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      configureStatusBar();
      readDeviceTypeExtra();

      setContentView(R.layout.activity_ecg_sync);

      Log.d(TAG, "心电 Version is " + EvdaBexKitLite.getVersion());

      RecordEkgFragment r;
      // Only the ALIVE type uses TRIANGLE. Every other value, including the default SAKURAONE,
      // uses IXDADEX_COMPLETE.
      if (getEcgType() == EcgAliveConfigUtil.MeasureType.ALIVE.getType()) {
         r = createRecordFragment(EvdaBexDevice.TRIANGLE);
      } else {
         r = createRecordFragment(EvdaBexDevice.IXDADEX_COMPLETE);
      }

      if (r == null) {
         finish();
         return;
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_record_container, r).commit();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      clearDeviceType();
   }

   @Override
   public void onRecordCompleted(EvdaBexEcg recordingData) {
      // Must be set before finish so that clearDeviceType in onDestroy leaves
      // AppStorage.ecgBpUiType in place for the result screen.
      recordCompleted = true;

      Intent intent = new Intent(this, EcgResultActivity.class);
      intent.putExtra("ResultEcg", recordingData);
      intent.putExtra(EcgSyncActivity.EXTRA_ECG_TYPE, getEcgType());
      intent.putExtra(EXTRA_DEVICE_TYPE, AppStorage.ecgBpUiType);
      startActivity(intent);
      finish();
   }

   @Override
   public void onBPMUpdated(String bpm) {

   }

   @Override
   public void onLeadConfigUpdated(LeadConfiguration newConfiguration) {

   }

   @Override
   public void onChangeDevice() {
   }

   @Override
   public void onUserCancel() {
      finish();
   }

   @Override
   public void onRecordSettings() {
      Intent intent = new Intent();
      intent.setAction("openAliveSettingPage");
      // The value is copied into the broadcast before finish. onDestroy then clears
      // AppStorage.ecgBpUiType, because no recording completed. The type key here is "ecgType", not
      // EXTRA_ECG_TYPE.
      intent.putExtra(EXTRA_DEVICE_TYPE, AppStorage.ecgBpUiType);
      intent.putExtra("ecgType", getEcgType());
      sendBroadcast(intent);
      finish();
   }

   @Override
   public void onRecordError(RecordingError error) {

   }

}
