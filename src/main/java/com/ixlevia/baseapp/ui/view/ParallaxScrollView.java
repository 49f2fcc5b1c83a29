/*
 * Stretches the scroll view vertically when the user drags past its top or bottom edge, then
 * springs it back. onInterceptTouchEvent records the start point and claims the gesture once the
 * finger moves beyond the touch slop in a direction the content can no longer scroll. onTouchEvent
 * then turns the drag distance into a damped scaleY, pivoted at the edge being pulled. On release,
 * animateRelease eases the scale back to 1, and its animating flag makes the intercept step hand
 * touches to the base class until a new press ends the animation.
 */
package com.ixlevia.baseapp.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixlevia.baseapp.R;

public class ParallaxScrollView extends NestedScrollView {

    /**
     * Id of the finger whose Y is tracked; ACTION_UP and ACTION_CANCEL in the intercept step set
     * it to -1, which sends later moves to the base class.
     */
    private int activePointerId;
    /**
     * Y where the gesture started, set on ACTION_DOWN in onInterceptTouchEvent and shifted when a
     * new finger takes over; onTouchEvent measures drag distance from it.
     */
    private float downY;
    private int touchSlop;
    /**
     * Set once the intercept step sees a move past the slop toward an edge; while true,
     * onInterceptTouchEvent returns true so the gesture reaches onTouchEvent.
     */
    private boolean dragging;

    /**
     * True from start to end of the release animation; during that time the intercept step defers
     * to the base class.
     */
    private boolean animating;
    private ValueAnimator releaseAnimator;

    /**
     * Signed distance of the last move from downY, reset on ACTION_DOWN; on release it decides
     * whether to animate back and, when the content fits, which edge to use.
     */
    private float dragDistance;
    /**
     * Current scaleY, between 1 and 1.2 as dampenDistance gives it, and the start value of the
     * release animation.
     */
    private float stretch;
    /**
     * 是否可以上拉
     */
    private boolean canPush;

    public ParallaxScrollView(@NonNull Context context) {
        this(context, null);
    }

    public ParallaxScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView, defStyleAttr, 0);
        // Bottom stretching stays off unless the layout sets this attribute.
        canPush = typedArray.getBoolean(R.styleable.ParallaxScrollView_wms_canPush, false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        typedArray.recycle();
    }

    //是否到达顶部
    private boolean isAtTop() {
        // canScrollVertically(-1) is false once no more upward scrolling is possible; when the
        // content fits in the view, both this and isAtBottom are true.
        return !ViewCompat.canScrollVertically(this, -1);
    }

    //是否到达底部
    private boolean isAtBottom() {
        return !ViewCompat.canScrollVertically(this, 1);
    }

    private void animateRelease(final boolean fromTop) {
        // Animates from the current stretch back to 1 over 300 ms; releaseAnimator is kept so a
        // new touch can end it early.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(stretch, 1);
        releaseAnimator = valueAnimator;
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator(2));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The pivot must match the edge that was pulled, or the view would jump as it
                // shrinks.
                if (fromTop) {
                    scaleFromTop(animatedValue);
                } else {
                    scaleFromBottom(animatedValue);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private float dampenDistance(float dragDistance) {
        // Drag is normalised to screen height and capped at 1, then eased by 2m - m², which rises
        // fast and flattens near 1. For a 2000 px screen and a 500 px drag, m = 0.25, val =
        // 0.4375, and the result is 1 + 0.4375/5 ≈ 1.0875; a drag of a full screen or more gives
        // 1.2, and one under the slop gives 1.
        float minDimen = Math.min(1f, dragDistance / getResources().getDisplayMetrics().heightPixels);
        float val = 2 * minDimen - (float) Math.pow(minDimen, 2);
        //除法用于积分调节的位移，以达到阻尼滚动的效果
        return Math.abs(dragDistance) < touchSlop ? 1f : val / 5f + 1f;
    }

    private float getPointerY(MotionEvent ev) {
        int i = ev.findPointerIndex(activePointerId);
        // Returns -1 as the not-found marker when the tracked pointer is not in this event;
        // callers check for it.
        return i < 0 ? -1 : ev.getY(i);
    }

    private void scaleFromTop(float scale) {
        // Pivot at the top edge so the view stretches downward from it.
        setPivotY(0f);
        setScaleY(scale);
    }

    private void scaleFromBottom(float scale) {
        // Without canPush the bottom edge is never stretched, so the bottom release animation
        // changes nothing.
        if (!canPush) return;
        setPivotY(getHeight());
        setScaleY(scale);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // If the lifted finger was the tracked one, tracking moves to the other of the first
            // two pointers.
            activePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        float pointY;
        // A new touch ends a running release animation at scale 1, so the user can grab the view
        // again at once.
        if (animating && action == MotionEvent.ACTION_DOWN) {
            if (releaseAnimator != null) {
                releaseAnimator.end();
            }
            animating = false;
        }
        // Only a view at an edge can be stretched; in the middle of the content, during the
        // animation or when disabled, normal scrolling handles the touch.
        if (!isEnabled() || animating || (!isAtTop() && !isAtBottom())) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return super.onInterceptTouchEvent(ev);
                }
                pointY = getPointerY(ev);
                // Moves within the slop are not intercepted, so child views still receive them.
                if (Math.abs(pointY - downY) < touchSlop) {
                    return false;
                }
                if (pointY == -1) {
                    return super.onInterceptTouchEvent(ev);
                }
                // Each edge only claims drags pointing away from it: a downward finger move at the
                // top, an upward one at the bottom, and either direction when the content fits.
                if (isAtTop() && !isAtBottom()) {
                    if (pointY - downY > touchSlop && !dragging) {
                        dragging = true;
                    }
                } else if (!isAtTop() && isAtBottom()) {
                    if (downY - pointY > touchSlop && !dragging) {
                        dragging = true;
                    }
                } else if (isAtTop() && isAtBottom()) {
                    if (Math.abs(pointY - downY) > touchSlop && !dragging) {
                        dragging = true;
                    }
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_DOWN:

                // The first finger starts the gesture; dragging is cleared so a previous drag does
                // not carry over.
                activePointerId = ev.getPointerId(0);
                dragging = false;
                pointY = getPointerY(ev);
                if (pointY == -1) {
                    return super.onInterceptTouchEvent(ev);
                }
                downY = pointY;
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = -1;
                break;
        }

        // Once dragging is set, the rest of the gesture goes to onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            int index = 0;
            int action = MotionEventCompat.getActionMasked(ev);
            float pointY;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // downY is not set here; it comes from the intercept step's ACTION_DOWN.
                    activePointerId = ev.getPointerId(0);
                    dragging = false;
                    dragDistance = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    pointY = getPointerY(ev);
                    if (isAtTop() && !isAtBottom()) {
                        dragDistance = pointY - downY;
                        // A negative distance at the top means the finger moved up, so the content
                        // scrolls normally instead.
                        if (dragDistance < 0) {
                            return super.onTouchEvent(ev);
                        }
                        stretch = dampenDistance(dragDistance);
                        scaleFromTop(stretch);
                        return true;
                    } else if (!isAtTop() && isAtBottom()) {
                        dragDistance = downY - pointY;
                        if (dragDistance < 0) {
                            return super.onTouchEvent(ev);
                        }
                        stretch = dampenDistance(dragDistance);
                        scaleFromBottom(stretch);
                        return true;
                    } else if (isAtTop() && isAtBottom()) {
                        // When the content fits, the sign of the drag picks the edge: positive
                        // pulls the top, negative the bottom, and the magnitude is damped.
                        dragDistance = pointY - downY;
                        if (dragDistance > 0) {
                            stretch = dampenDistance(dragDistance);
                            scaleFromTop(stretch);
                        } else {
                            stretch = dampenDistance(-dragDistance);
                            scaleFromBottom(stretch);
                        }
                        return true;
                    } else {
                        return super.onTouchEvent(ev);
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    index = MotionEventCompat.getActionIndex(ev);
                    // The newest finger becomes the one that is tracked; downY shifts with it so
                    // the drag distance carries over.
                    float oldY = getPointerY(ev);
                    if (oldY != -1) {
                        // For example, with the tracked finger at 400, downY at 300 (distance 100)
                        // and a new finger at 600, downY becomes 500, so the distance stays 100.
                        downY += ev.getY(index) - oldY;
                    }
                    activePointerId = ev.getPointerId(index);
                    break;

                case MotionEventCompat.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A release after a drag beyond the slop springs back from the edge that was
                    // pulled; after starting the animation, this case runs on to the final call to
                    // the base class.
                    if (Math.abs(dragDistance) > touchSlop) {
                        if (isAtTop() && !isAtBottom()) {
                            animateRelease(true);
                        } else if (!isAtTop() && isAtBottom()) {
                            animateRelease(false);
                        } else if (isAtTop() && isAtBottom()) {
                            if (dragDistance > 0) {
                                animateRelease(true);
                            } else {
                                animateRelease(false);
                            }
                        } else {
                            return super.onTouchEvent(ev);
                        }
                    } else {
                        return super.onTouchEvent(ev);
                    }
            }
        } catch (Exception e) {
            // Any exception in the handling is printed, and the event still goes to the base class
            // below.
            e.printStackTrace();
        }
        return super.onTouchEvent(ev);
    }

}
