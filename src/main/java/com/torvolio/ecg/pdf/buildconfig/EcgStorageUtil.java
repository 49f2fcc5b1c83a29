package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.api.EvdaBexEcg;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps recorded ECGs in the app's files: a recording's raw and enhanced samples go to
 * files/ecgs/ecg-&lt;uuid&gt;.atc and files/ecgs/ecg-enhanced-&lt;uuid&gt;.atc, where the ecg channel
 * finds them again by uuid, and the ECG is pointed at them.
 */
public class EcgStorageUtil {
    private static EcgStorageUtil instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;

    public static synchronized EcgStorageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EcgStorageUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Saves in the background; the result is true once both files are kept, false if not. */
    public LiveData<Boolean> saveEcg(EvdaBexEcg ecg) {
        MutableLiveData<Boolean> saved = new MutableLiveData<>();
        File ecgDir = new File(context.getFilesDir(), "ecgs");
        executor.execute(() -> {
            File raw = new File(ecgDir, "ecg-" + ecg.getUuid() + ".atc");
            File enhanced = new File(ecgDir, "ecg-enhanced-" + ecg.getUuid() + ".atc");
            boolean ok = ecg.getRawAtcPath() != null && ecg.getEnhancedAtcPath() != null
                    && (raw.getAbsolutePath().equals(ecg.getRawAtcPath()) || FileCopyUtil.copy(ecg.getRawAtcPath(), raw.getAbsolutePath()))
                    && (enhanced.getAbsolutePath().equals(ecg.getEnhancedAtcPath()) || FileCopyUtil.copy(ecg.getEnhancedAtcPath(), enhanced.getAbsolutePath()));
            if (ok) {
                ecg.setFilesDirectory(ecgDir);
                ecg.setRawAtcPath(raw.getAbsolutePath());
                ecg.setEnhancedAtcPath(enhanced.getAbsolutePath());
            }
            saved.postValue(ok);
        });
        return saved;
    }
}
