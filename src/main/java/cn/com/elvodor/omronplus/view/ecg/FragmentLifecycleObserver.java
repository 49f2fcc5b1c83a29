/*
 * Connects the result fragment's lifecycle to layout work in LastResultActivity. On start it fixes
 * the text sizes of the fragment's description section. On the first resume after the activity set
 * needsLayoutSetup, it registers two one-shot pre-draw listeners. Both listeners write into
 * ecgHeight and descriptionHeight here. Each checks both values and applies their sum to the
 * activity's resultContainer, so the call order between them does not matter.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.com.elvodor.omronplus.R;

class FragmentLifecycleObserver implements DefaultLifecycleObserver {
    final LastResultActivity activity;
    final Fragment fragment;
    /**
     * Both heights start at 0, meaning not yet measured; the listeners only resize the container
     * once neither is 0.
     */
    int ecgHeight;
    int descriptionHeight;

    FragmentLifecycleObserver(LastResultActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.ecgHeight = 0;
        this.descriptionHeight = 0;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // The flag is set true in the activity's initView and cleared below, so later resumes of
        // the same fragment do not register the listeners again.
        if (!activity.needsLayoutSetup) return;

        FrameLayout ecgFl = fragment.getView().findViewById(R.id.frag_ecg_result_ecg_view);
        ecgFl.getViewTreeObserver().addOnPreDrawListener(new EcgViewPreDrawListener(this, ecgFl));

        ScrollView bottomView = fragment.getView().findViewById(R.id.bottom_view);
        bottomView.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, bottomView));

        // Cleared after registration, so returning to this screen, e.g. from the PDF screen, does
        // not measure and resize again.
        activity.needsLayoutSetup = false;
    }

    /**
     * onStart runs before onResume, so these text sizes (16, 14 and 12 dip) are in place before
     * the pre-draw listeners measure the same views.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        ScrollView bottomView = fragment.getView().findViewById(R.id.bottom_view);
        TextView descriptionTv = bottomView.findViewById(R.id.frag_ecg_result_description);
        descriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        TextView learnMoreTv = bottomView.findViewById(R.id.frag_ecg_result_learn_more);
        learnMoreTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        TextView disclaimerTv = bottomView.findViewById(R.id.frag_ecg_result_disclaimer);
        disclaimerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
    }
}
