/*
 * Static helpers for ECG PDF reports: copying a file into app storage, deep-copying serializable
 * objects, checking an ECG evaluation's heart rate and determination, and sharing a PDF through a
 * chooser. shareEcgPdf ties them together by running copyFile on an IO thread when the named copy
 * is missing, then building a content URI and starting the share intent on the main thread.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.R;
import cn.com.elvodor.omronplus.view.ecg.PdfView;

import com.evdabex.api.EvdaBexDetermination;
import com.evdabex.api.EvdaBexEcg;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class EcgPdfUtils {
    private static final String TAG = PdfView.class.getSimpleName();

    /**
     * 文件拷贝
     */
    public static File copyFile(String originPath, String destinationPath) {
        // The storage directory is removed when present and created again before the copy, so the
        // shared copy written by shareEcgPdf lands in a freshly made directory.
        String storageDir = AppStorage.storageDir;
        if (FileCopyUtil.exists(storageDir)) {
            FileCopyUtil.delete(storageDir);
        }
        FileCopyUtil.createDirectory(storageDir);
        FileCopyUtil.copy(originPath, destinationPath);
        return new File(destinationPath);
    }

    /**
     * Copies by serializing the object graph to a byte array and reading it back, so every nested
     * object must also be Serializable; on an IOException or ClassNotFoundException the same
     * instance is returned, so callers cannot count on a separate copy.
     */
    public static <T extends Serializable> T deepCopy(T object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return object;
        }
    }

    /**
     * 判断是否有心率
     */
    public static boolean isHeartRateMissing(EvdaBexEcg evdaBexEcg) {
        // Short-circuit order matters: each later call runs only after the earlier value is
        // non-null, so a missing evaluation or rate returns true without dereferencing null; a
        // rate of 0 also counts as missing.
        return evdaBexEcg.getEcgEvaluation() == null ||
                evdaBexEcg.getEcgEvaluation().getAverageHeartRate() == null ||
                evdaBexEcg.getEcgEvaluation().getAverageHeartRate().intValue() == 0;
    }

    /**
     * 判断determination
     */
    public static boolean isDeterminationValid(EvdaBexEcg evdaBexEcg) {
        // Expects getEcgEvaluation() to be non-null, as it is dereferenced directly; only the six
        // listed determinations return true, and any other value, including null, returns false.
        EvdaBexDetermination determination = evdaBexEcg.getEcgEvaluation().getDetermination();
        return determination == EvdaBexDetermination.NORMAL
                || determination == EvdaBexDetermination.UNCLASSIFIED
                || determination == EvdaBexDetermination.UNREADABLE
                || determination == EvdaBexDetermination.SHORT
                || determination == EvdaBexDetermination.LONG
                || determination == EvdaBexDetermination.NO_ANALYSIS;
    }

    /**
     * Expects arguments to hold a String under "path" and, optionally, under "reportAlias"; a null
     * path logs a warning and returns without sharing.
     */
    public static void shareEcgPdf(Context context, Map arguments) {
        String path = (String) arguments.get("path");
        String reportAlias = (String) arguments.get("reportAlias");
        if (path == null) {
            AppLogger.warn(TAG, "shareEcgPdfFile", "arguments not legal");
            return;
        }
        final File originFile = new File(path);
        // With an empty alias the original file is shared as is; with alias "report1" the shared
        // file is storageDir + "/report1.pdf".
        final File sharedFile = TextUtils.isEmpty(reportAlias) ? originFile : new File(AppStorage.storageDir + "/" + reportAlias + ".pdf");
        Observable.<String>create(emitter -> {
            AppLogger.info(TAG, "shareEcgPdfFile", "origin path: " + originFile.getAbsolutePath()
                    + " shared path: " + sharedFile.getAbsolutePath() + " exists: " + sharedFile.exists());

            // The copy runs only when the target is absent, so an existing file with the same
            // alias name is shared without refreshing it.
            if (!sharedFile.exists()){
                AppLogger.info(TAG, "shareEcgPdfFile", "copy start");
                copyFile(originFile.getAbsolutePath(), sharedFile.getAbsolutePath());
                AppLogger.info(TAG, "shareEcgPdfFile", "copy end");
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    io.reactivex.rxjava3.disposables.Disposable disposable;

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The authority is the package name plus ".fileprovider", which must match
                        // the FileProvider declared for the app, or no URI is produced.
                        Uri uriForFile = FileProvider.getUriForFile(
                                App.getAppContext(),
                                App.getAppContext().getPackageName() + ".fileprovider",
                                sharedFile);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        intent.setType("application/pdf");
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.ecg_pdf_share_title)));
                        // The subscription is disposed right after the chooser starts, since the
                        // observable has finished its single job.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                });
    }

    /**
     * Keeps only the text before the first dot, so "report.v2.pdf" gives "report", not
     * "report.v2".
     */
    public static String stripExtension(String s) {
        return s.contains(".") ? s.split("\\.")[0] : s;
    }
}
