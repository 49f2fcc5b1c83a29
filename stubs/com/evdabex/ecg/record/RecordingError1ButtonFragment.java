// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): an error screen of the recording
// screen with an icon, a title, a message, one action button and a help button.
package com.evdabex.ecg.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.alivecorkitlite.R;

public abstract class RecordingError1ButtonFragment extends Fragment {
    TextView title;
    TextView message;
    ImageView icon;
    Button actionBtn;
    Button helpBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.evdabex_fragment_recording_error, container, false);
        title = root.findViewById(R.id.evdabex_error_title);
        message = root.findViewById(R.id.evdabex_error_message);
        icon = root.findViewById(R.id.evdabex_error_icon);
        actionBtn = root.findViewById(R.id.evdabex_error_action);
        helpBtn = root.findViewById(R.id.evdabex_error_help);
        helpBtn.setOnClickListener(v -> onHelp());
        return root;
    }

    /** The recording session of the recording screen this error screen is shown in. */
    RecordingViewModel getViewModel() {
        return ((RecordEkgFragment) requireParentFragment()).getViewModel();
    }

    abstract void onHelp();
}
