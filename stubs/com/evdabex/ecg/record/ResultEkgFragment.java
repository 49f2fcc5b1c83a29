// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the result screen of one ECG. It
// draws the ECG's trace from its samples file, with an invert control, and below it the
// determination's description, a learn-more line and the disclaimer. A missing or unreadable
// samples file is reported as ResultError.ECG_FILE_NOT_FOUND.
package com.evdabex.ecg.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.alivecorkitlite.R;
import com.evdabex.api.EcgEvaluation;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.ecg.core.model.EcgSamples;
import com.torvolio.ecg.pdf.buildconfig.ResultFragmentOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResultEkgFragment extends Fragment {
    private static final String ARG_ECG = "ecg";
    private final List<ResultEkgListener> listeners = new ArrayList<>();
    private EvdaBexEcg ecg;

    public static ResultEkgFragment newInstance(EvdaBexEcg ecg, boolean showToolbar, ResultFragmentOptions options)
            throws InvalidArgumentException {
        if (ecg == null || ecg.getEcgEvaluation() == null) {
            throw new InvalidArgumentException("a result needs an ECG with its evaluation");
        }
        ResultEkgFragment fragment = new ResultEkgFragment();
        fragment.ecg = ecg;
        Bundle args = new Bundle();
        args.putSerializable(ARG_ECG, ecg);
        fragment.setArguments(args);
        return fragment;
    }

    public void addListener(ResultEkgListener listener) {
        listeners.add(listener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (ecg == null) {
            ecg = (EvdaBexEcg) requireArguments().getSerializable(ARG_ECG);
        }
        View root = inflater.inflate(R.layout.evdabex_fragment_result, container, false);
        EcgTraceView trace = root.findViewById(R.id.evdabex_result_trace);
        TextView invert = root.findViewById(R.id.frag_ecg_results_invert);
        TextView description = root.findViewById(R.id.frag_ecg_result_description);
        EcgEvaluation evaluation = ecg.getEcgEvaluation();
        trace.setInverted(evaluation.isInverted());
        invert.setText(evaluation.isInverted() ? R.string.evdabex_result_inverted : R.string.evdabex_result_invert);
        invert.setOnClickListener(v -> {
            boolean now = !evaluation.isInverted();
            invert.setText(now ? R.string.evdabex_result_inverted : R.string.evdabex_result_invert);
            evaluation.setInverted(now);
            trace.setInverted(now);
        });
        try {
            float[] samples = EcgSamples.readDisplayed(ecg);
            trace.setSamples(samples, samples.length);
            Float hr = evaluation.getAverageHeartRate();
            description.setText(getString(R.string.evdabex_result_description,
                    String.valueOf(evaluation.getDetermination()), hr == null ? "--" : String.valueOf(hr.intValue())));
            for (ResultEkgListener l : new ArrayList<>(listeners)) {
                l.onSuccess();
            }
        } catch (IOException e) {
            description.setText(R.string.evdabex_error_ecg_file);
            for (ResultEkgListener l : new ArrayList<>(listeners)) {
                l.onFailure(ResultError.ECG_FILE_NOT_FOUND);
            }
        }
        return root;
    }
}
