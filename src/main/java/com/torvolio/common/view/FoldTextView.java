/*
 * Shows text that, when collapsed, is cut after maxLines lines with an ellipsis, and draws a fold
 * or unfold icon at the right of the last line; tapping near that icon toggles the state. setText
 * keeps the full text in content, and while collapsed it defers folding to the first pre-draw,
 * then calls applyText, which lays out the full text and has ellipsize replace it with a truncated
 * copy and set overflowed. onDraw recomputes the icon rectangle on each draw, and onTouchEvent
 * hit-tests against that rectangle, so a tap relies on an earlier draw. onMeasure adds height when
 * the expanded last line leaves no room for the icon.
 */
package com.torvolio.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvolio.common.ResourceIds;

public class FoldTextView extends AppCompatTextView {

    private static final String TAG = "FoldTextView===";


    private static final int DEFAULT_MAX_LINES = 4;
    /**
     * The two trailing spaces are part of the ellipsis, and their width is reserved when space is
     * measured in the default mode.
     */
    private static final String ELLIPSIS = "...  ";
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, that is, opaque white, and it is used as the getColor
     * default.
     */
    private static final int NO_COLOR = -1;
    private static final int DEFAULT_MODE = 0;
    private int ellipsizeMode;
    private int tipColor;
    /**
     * This flag is separate from View.isClickable(); it gates all the custom tap handling in
     * onTouchEvent.
     */
    private boolean clickable;

    private boolean expanded;

    /**
     * A value of 0 turns folding off in setText.
     */
    private int maxLines = DEFAULT_MAX_LINES;

    /**
     * Set only by ellipsize; onDraw draws the icon only while it is true.
     */
    private boolean overflowed;
    /**
     * False until the first pre-draw callback runs; after that, applyText runs immediately from
     * setText.
     */
    private boolean layoutReady;
    /**
     * Always the full text last passed to setText, even while TextView is showing the truncated
     * copy.
     */
    private CharSequence content;

    private long touchDownTime;

    private OnTipClickListener tipClickListener;
    /**
     * Target icon width in pixels, with no density scaling; it is also subtracted from the space
     * left for text.
     */
    int iconWidth = 40;
    private Paint paint;
    /**
     * The icon rectangle, written in onDraw and read by isInTipRange.
     */
    float foldLeft;
    float foldTop;
    float foldRight;
    float foldBottom;
    /**
     * Recomputed from the icon paint's font metrics in onDraw; 40 applies only before the first
     * draw.
     */
    float lineHeight = 40;
    /**
     * Set by ellipsize from the full layout; onDraw uses its own local variable of the same name.
     */
    int lineCount;

    public FoldTextView(Context context) {
        this(context, null);
    }

    public FoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.FoldTextView);

            maxLines = a.getInt(ResourceIds.Styleables.FoldTextView_maxLines, DEFAULT_MAX_LINES);
            ellipsizeMode = a.getInt(ResourceIds.Styleables.FoldTextView_tipMode, DEFAULT_MODE);
            tipColor = a.getColor(ResourceIds.Styleables.FoldTextView_tipColor, NO_COLOR);
            clickable = a.getBoolean(ResourceIds.Styleables.FoldTextView_tipClickable, false);
            // Recycling is needed once reading is done; every attribute has already been copied
            // into fields.
            a.recycle();
        }
        // This separate paint draws only the icon. Its text size is copied once here, so a later
        // setTextSize does not reach it. Without attrs, tipColor stays 0, not NO_COLOR.
        paint = new Paint();
        paint.setTextSize(getTextSize());
        paint.setColor(tipColor);
    }

    /**
     * Only flips the flag; the shown text changes on the next setText call.
     */
    public FoldTextView setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public FoldTextView setOnTipClickListener(OnTipClickListener tipClickListener) {
        this.tipClickListener = tipClickListener;
        return this;
    }


    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    private void applyText(final BufferType type) {

        Layout layout = getLayout();

        // The full content is set again only when there is no layout, or when the layout's text
        // differs from content, for example because an earlier fold truncated it.
        if (layout == null || !layout.getText().equals(content)) {
            super.setText(content, type);
            layout = getLayout();
        }

        if (layout == null) {
            // With no layout yet, folding waits one global layout pass and is skipped if the view
            // was expanded in the meantime.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!expanded) {
                        ellipsize(getLayout(), type);
                    }
                }
            });
        } else {
            ellipsize(layout, type);
        }
    }

    private float measureTextWidth(String text) {
        TextPaint paint = getPaint();
        return paint.measureText(text);
    }

    /**
     * Scales both axes by the smaller ratio so the result fits inside newWidth by newHeight and
     * keeps its aspect ratio; for example, 80x40 scaled into 40x30 gives ratios 0.5 and 0.75, so
     * it becomes 40x20.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        float minScale = Math.min(scaleHeight, scaleWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(minScale, minScale);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    private boolean isInTipRange(float x, float y) {
        // The hit area is the icon rectangle grown by 30px on every side; for example, a left of
        // 500 and a right of 540 accept x from 470 to 570.
        boolean isInRange = x >= foldLeft - 30 && x <= foldRight + 30
                && y >= foldTop - 30 && y <= foldBottom + 30;
        Log.d(TAG, "isInRange: " + isInRange);
        return isInRange;
    }

    private void ellipsize(Layout layout, BufferType type) {
        lineCount = layout.getLineCount();
        // Text is only cut when the full layout has more lines than maxLines; lineStart and
        // lineEnd then bound the last visible line, at index maxLines - 1.
        if (lineCount > maxLines) {
            overflowed = true;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int lineEnd = layout.getLineEnd(maxLines - 1);
            int lineStart = layout.getLineStart(maxLines - 1);
            if (ellipsizeMode == DEFAULT_MODE) {
                TextPaint paint = getPaint();
                float tipwidth = paint.measureText(ELLIPSIS);
                // In the default mode the last line is shortened so that the text, the ellipsis
                // and the icon share it. For example, width 600, padding 20+20, iconWidth 40 and
                // an ellipsis of 30 leave 490px, and breakText counts how many characters from
                // lineStart fit.
                float width = getWidth() - getPaddingLeft() - getPaddingRight() - iconWidth - tipwidth;
                float[] measuredWidth = new float[]{0};
                int charsCount = paint.breakText(content, lineStart, lineEnd, true, width, measuredWidth);
                lineEnd = lineStart + charsCount;
            }

            builder.append(content.subSequence(0, lineEnd));
            builder.append(ELLIPSIS);
            if (ellipsizeMode != DEFAULT_MODE) {
                // The other modes add a newline, which makes an empty last line; onDraw places the
                // icon using that line's bounds.
                builder.append("\n");
            }

            // This calls the superclass directly, so content keeps the full text.
            super.setText(builder, type);
        } else {
            overflowed = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: 原始文字位置 left=" + getLeft() + " ,mTop" + getTop() + " ,right=" + getRight() + " ,bottom=" + getBottom());

        // Line height is taken from the icon paint's descent minus ascent and then sets the icon's
        // height.
        lineHeight = (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
        int lineCount = getLayout().getLineCount();
        Rect lastLineBounds = new Rect();
        // The bounds are those of the last line of the text currently shown, which may be the
        // truncated copy.
        getLayout().getLineBounds(lineCount - 1, lastLineBounds);

        // The icon sits against the right padding with 20px more margin; paddingTop is added
        // because line bounds are relative to the layout.
        foldLeft = getWidth() - iconWidth - getPaddingRight() - 20;
        foldTop = lastLineBounds.top + getPaddingTop();
        foldRight = foldLeft + iconWidth;
        foldBottom = foldTop + lineHeight;

        if (overflowed) {
            if (!expanded) {//收起
                Log.d(TAG, "onDraw: 收起");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_fold_collapsed);
                bitmap = scaleBitmap(bitmap, iconWidth, (int) lineHeight);
                // Centers the scaled bitmap vertically within one line height.
                float top = foldTop + (lineHeight / 2 - bitmap.getHeight() / 2);
                canvas.drawBitmap(bitmap, foldLeft, top, paint);
            } else {//展开
                Log.d(TAG, "onDraw: 展开");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_fold_expanded);
                bitmap = scaleBitmap(bitmap, iconWidth, (int) lineHeight);

                //处理末尾字显示在中间并跟图标重叠的问题
                int iconWidth = bitmap.getWidth();
                int indexEnd = getLayout().getLineEnd(lineCount - 1);
                float end = getLayout().getPrimaryHorizontal(indexEnd);
                // If the end of the last line plus the icon would pass the content width, the
                // rectangle moves down one line, into the extra height that onMeasure added.
                if (end + iconWidth > getWidth() - getPaddingLeft() - getPaddingRight()) {
                    foldTop += lineHeight;
                    foldBottom += lineHeight;
                }
                float top = foldTop + (lineHeight / 2 - bitmap.getHeight() / 2);
                canvas.drawBitmap(bitmap, foldLeft, top, paint);
            }
        }
        Log.d(TAG, "onDraw: left=" + foldLeft + " ,top=" + foldTop + " ,right=" + foldRight + " ,bottom=" + foldBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = getMeasuredHeight();
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // When expanded and the last line leaves no room for the icon, the height grows by twice
        // the font's top-to-bottom height, so the icon can be drawn below.
        if (expanded) {
            // 判断最后一行的末尾位置加上展开图标的宽度是否超出展开宽度，如果超出则需要换行
            int indexEnd = layout.getLineEnd(layout.getLineCount() - 1);
            float end = layout.getPrimaryHorizontal(indexEnd);
            float height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            if (end + iconWidth > maxWidth - getPaddingLeft() - getPaddingRight()) {
                setMeasuredDimension(maxWidth, (int) (maxHeight + height * 2));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When clickable is false, every event goes straight to the superclass.
        if (clickable) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    // DOWN is consumed only when the view is not clickable and the touch lies near
                    // the icon, so that the following UP still reaches this view.
                    if (!isClickable() && isInTipRange(event.getX(), event.getY())) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    long time = System.currentTimeMillis() - touchDownTime;
                    touchDownTime = 0;//一次点击判断结束 重新初始化
                    // A tap counts only when it is shorter than the system tap timeout and the UP
                    // lies in range; CANCEL goes through the same check.
                    if (time < ViewConfiguration.getTapTimeout() && isInTipRange(event.getX(), event.getY())) {
                        expanded = !expanded;
                        // Setting the full content again either folds it or shows it whole,
                        // depending on the new state; the listener is told afterwards.
                        setText(content);
                        if (tipClickListener != null) tipClickListener.onExpandChanged(expanded);
                        return true;
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // content is stored before any branch, so the full text survives any later truncation.
        this.content = text;

        // Empty text, or maxLines of 0, is shown as is; overflowed is left unchanged.
        if (TextUtils.isEmpty(text) || maxLines == 0) {
            super.setText(text, type);
            return;
        }

        if (expanded) {
            super.setText(content, type);
        } else {
            // 等到绘制前再计算折叠
            if (!layoutReady) {
                // The first collapsed setText waits for the pre-draw pass, when the width and
                // layout are known; returning true lets that draw go ahead.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        layoutReady = true;
                        applyText(type);
                        return true;
                    }
                });
            } else {
                applyText(type);
            }
        }
    }

    public interface OnTipClickListener {
        /**
         * Called after each tap toggles the state, with the new expanded value.
         */
        void onExpandChanged(boolean expand);
    }
}
