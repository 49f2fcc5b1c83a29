/*
 * Works out the height of the result fragment's text section once it has been laid out. The height
 * is stored in the shared FragmentLifecycleObserver. EcgViewPreDrawListener does the same for the
 * ECG view. Whichever of the two listeners runs last sees both heights set and sizes the
 * activity's result container to their sum.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import cn.com.elvodor.omronplus.R;

class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final FragmentLifecycleObserver observer;
    final ScrollView view;

    DescriptionPreDrawListener(FragmentLifecycleObserver observer, ScrollView view) {
        this.observer = observer;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering first means the measurement runs only on the first pre-draw pass after
        // onResume added this listener.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        int descHeight = view.findViewById(R.id.frag_ecg_result_description).getMeasuredHeight();
        int learnMoreHeight = view.findViewById(R.id.frag_ecg_result_learn_more).getMeasuredHeight();
        int disclaimerHeight = view.findViewById(R.id.frag_ecg_result_disclaimer).getMeasuredHeight();

        // The section height is the sum of three measured children, e.g. 300 + 48 + 120 = 468 px.
        observer.descriptionHeight = descHeight + learnMoreHeight + disclaimerHeight;

        // A zero height means the ECG listener has not stored its value yet (or measured nothing),
        // so the container is left untouched.
        if (observer.ecgHeight != 0 && observer.descriptionHeight != 0) {
            ViewGroup.LayoutParams lp = observer.activity.resultContainer.getLayoutParams();
            lp.height = observer.ecgHeight + observer.descriptionHeight;
            observer.activity.resultContainer.setLayoutParams(lp);
        }
        return false;
    }
}
