/*
 * Generates a PDF report for AppStorage.ecgMeasureData and shows it, with an export button that
 * shares the file. onCreate starts generatePdf, which runs createPdf on an IO thread. The PDF
 * helper reports back through the PdfListener callbacks. onShowPdf stores the file path and calls
 * loadPdf. After the viewer reports a load, the progress bar is hidden and the view shown 500 ms
 * later. A failure thrown while creating the PDF ends in onError, which shows the exception text.
 * Until onShowPdf has run, filePath is empty and export does nothing.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.com.elvodor.omronplus.R;
import cn.com.elvodor.omronplus.utils.ecg.EcgAliveConfigUtil;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EvdaBexKitLite;
import com.evdabex.ecg.record.EvdaBexPdfHelper;
import com.github.barteksc.pdfviewer.PDFView;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;
import com.torvolio.ecg.pdf.buildconfig.EcgPdfUtils;
import com.torvolio.ecg.pdf.buildconfig.LoadingDialogUtil;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PdfView extends AppCompatActivity implements EvdaBexPdfHelper.PdfListener {

    private static final String TAG = "PdfView";
    private LinearLayout backLayout;
    private LinearLayout exportLayout;
    private PDFView pdfView;
    private TextView errorText;
    private ProgressBar progressBar;
    private Dialog loadingDialog;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic before widening to long, so
     * there is no overflow.
     */
    private final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    /**
     * Stays empty until onShowPdf; shareReport returns early while it is.
     */
    private String filePath = "";
    /**
     * Updated by onPageChanged and passed into the viewer builder in loadPdf.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_pdf_view);
        initView();
        generatePdf();
    }

    @Override
    public void onShowPdf(@NonNull File file) {
        // The absolute path is kept so both loadPdf and shareReport can reopen the same file.
        filePath = file.getAbsolutePath();
        loadPdf();
    }

    @Override
    public void onEncryptPdf(@NonNull File file, @NonNull String key) {
    }

    @Override
    public void onError() {
    }

    private void onPdfLoaded(int page) {
        // The delayed hide also makes the PDF view visible, so the view only appears after a load
        // has been reported.
        hideProgressDelayed();
    }

    private void onPageChanged(int page, int pageCount) {
        currentPage = page;
    }

    // ── View Init ────────────────────────────────────────────────────────────

    private void initView() {
        backLayout = findViewById(R.id.back_ly);
        exportLayout = findViewById(R.id.export_ly);
        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.error_message_tv);
        bindClickListeners();
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(this::onBackClicked);
        // Only the first export click in each second reaches shareReport.
        RxView.clicks(exportLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onExportClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onExportClicked(Unit clickEvent) throws Throwable {
        shareReport();
    }

    // ── Window ───────────────────────────────────────────────────────────────

    private void setupWindow() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.state_bar_color));
        }
    }

    // ── PDF Generation ───────────────────────────────────────────────────────

    private void generatePdf() {
        // subscribeOn(io) runs createPdf off the main thread. There is no observeOn, so the
        // observer callbacks run on that thread too, which is why onError switches to the UI
        // thread.
        Observable.<String>create(this::createPdf)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "PDF creation failed", e);
                        // View changes must run on the UI thread, while this callback runs on the
                        // IO thread.
                        runOnUiThread(() -> {
                            hideProgress();
                            showError(e.toString());
                        });
                    }

                    @Override
                    public void onComplete() {
                        // The subscription is disposed once complete and the reference dropped.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                });
    }

    private void createPdf(ObservableEmitter emitter) throws Throwable {
        EvdaBexEcg evdaBexEcg = AppStorage.ecgMeasureData;
        // The file is named AppStorage.ackUuid plus ".pdf", inside the ECG's files directory.
        File pdfFile = new File(evdaBexEcg.getFilesDirectory(), AppStorage.ackUuid + ".pdf");
        // The report uses A4 only when paperSize equals the A_4 server type; any other value gives
        // Letter.
        EvdaBexPdfHelper.Size size = AppStorage.paperSize == EcgAliveConfigUtil.PaperSize.A_4.getServerType()
                ? EvdaBexPdfHelper.Size.A_4
                : EvdaBexPdfHelper.Size.LETTER;

        // new Date(x).getTime() returns x unchanged, so the recording time in milliseconds is what
        // gets logged.
        Log.d("时间戳 是", String.valueOf(new Date(evdaBexEcg.getRecordedAtMs()).getTime()));

        long birthday = AppStorage.birthDayTimeStamp;
        // A birthday of 0 is passed on as 0; any other value gets one day added, e.g.
        // 1,000,000,000,000 becomes 1,000,086,400,000.
        if (birthday != 0) {
            birthday += ONE_DAY_MS;
        }

        EvdaBexPdfHelper.PatientInfo patientInfo =
                new EvdaBexPdfHelper.PatientInfo(AppStorage.memberName, "", birthday, AppStorage.memberId + "");

        // The activity is passed as context and again as the PdfListener, so the helper's results
        // come back through onShowPdf, onEncryptPdf or onError.
        EvdaBexKitLite.get().getPdfHelper().createPdfWithEncryptionPrompt(
                this, evdaBexEcg, size, pdfFile,
                "images/evdabex_logo.png", patientInfo, "", "", this, false, false);

        // Completion is emitted once the helper call returns; an exception thrown by the helper
        // skips this and reaches the observer's onError instead.
        emitter.onComplete();
    }

    // ── PDF Loading ──────────────────────────────────────────────────────────

    private void loadPdf() {
        // Reads the file at filePath, which onShowPdf sets just before calling this.
        pdfView.fromFile(new File(filePath))
                .g(true)
                .C(false)
                .b(currentPage)
                .o(this::onPdfLoaded)
                .q(this::onPageChanged)
                .j();
    }

    private void hideProgressDelayed() {
        // A new Timer per call. Its task cancels the timer, so the timer thread ends after this
        // single run. The UI work is posted with runOnUiThread because the task runs on the
        // timer's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(() -> {
                    hideProgress();
                    pdfView.setVisibility(View.VISIBLE);
                });
            }
        }, 500);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showError(String msg) {
        // A null or empty message hides the error text rather than showing a blank line.
        if (!TextUtils.isEmpty(msg)) {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        // A dialog is only created when none is held, so repeated calls show a single loading
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtil.create(this, "正在生成分享文件");
            loadingDialog.show();
        }
    }

    // ── Share ────────────────────────────────────────────────────────────────

    private void shareReport() {
        // Before onShowPdf has delivered a file there is nothing to share.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File pdfFile = new File(filePath);
        // The file's absolute path and AppStorage.reportAlias are handed to
        // EcgPdfUtils.shareEcgPdf under the keys "path" and "reportAlias".
        Map<String, String> data = new HashMap<>();
        data.put("path", pdfFile.getAbsolutePath());
        data.put("reportAlias", AppStorage.reportAlias);
        EcgPdfUtils.shareEcgPdf(this, data);
    }
}
