/*
 * Records the measured ECG view height in the shared observer. It hooks the fragment's invert
 * label to the activity. Like DescriptionPreDrawListener, it resizes the result container once
 * both heights are known.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class EcgViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final FragmentLifecycleObserver observer;
    final FrameLayout layout;

    EcgViewPreDrawListener(FragmentLifecycleObserver observer, FrameLayout layout) {
        this.observer = observer;
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        // Removed at once so the invert watcher is added and the height taken only once.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        // The invert label lives inside this ECG layout, so it can only be found once the layout
        // exists.
        observer.activity.addInvertListener(layout);
        observer.ecgHeight = layout.getMeasuredHeight();

        // If the description height is still zero, the container size is left for the description
        // listener to set.
        if (observer.ecgHeight != 0 && observer.descriptionHeight != 0) {
            ViewGroup.LayoutParams lp = observer.activity.resultContainer.getLayoutParams();
            lp.height = observer.ecgHeight + observer.descriptionHeight;
            observer.activity.resultContainer.setLayoutParams(lp);
        }
        return false;
    }
}
