/*
 * Fluent builder that accumulates text in one SpannableStringBuilder and lays styling spans over
 * it, either at explicit start and end offsets or wherever a target string occurs in the current
 * text. The search goes through findMatches, which returns every occurrence. The All variants span
 * each hit, and the Match variants span only the hit at one zero-based index, doing nothing when
 * that index is out of range. Each span uses the current spanFlags, and applyTo hands the result
 * to a TextView with LinkMovementMethod so click and URL spans respond. Text must be appended
 * before any call that searches it or uses offsets into it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SpannableTextBuilder {
    /**
     * Holds the initial flag value; setSpanFlags changes spanFlags only, never this field.
     */
    private final int defaultFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    /**
     * Read at each setSpan call, so changing it affects only spans added afterwards. With the
     * default EXCLUSIVE_EXCLUSIVE, text inserted later right at a span's edge is not covered by
     * that span.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    /**
     * The single buffer that all offsets refer to. It is never replaced, so getText always hands
     * out this same object.
     */
    private SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Captured once when the builder is made. Only the resource, bitmap and uri ImageSpan
     * constructors use it.
     */
    private Context context = AppContextHolder.getApp().getApplicationContext();

    private SpannableTextBuilder() {

    }
    /**
     * The only way to get a builder, since the constructor is private.
     */
    public static SpannableTextBuilder create() {
        return new SpannableTextBuilder();
    }
    public SpannableTextBuilder append(CharSequence s) {
        // Appending after spans exist leaves those spans on their old offsets. findMatches sees
        // only the text appended so far.
        this.text.append(s);
        return this;
    }
    public SpannableTextBuilder strikeThroughRange(int start, int end) {
        // start and end are offsets into the current text; a range outside 0..length makes
        // SpannableStringBuilder throw.
        this.text.setSpan(new StrikethroughSpan(), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder strikeThroughAll(String target) {
        List<int[]> matchList = this.findMatches(target);
        // One StrikethroughSpan is added per occurrence, so overlapping hits give overlapping
        // spans.
        for (int[] match : matchList)
            strikeThroughRange(match[0], match[1]);
        return this;
    }
    /**
     * matchIndex is zero-based over findMatches(target). An out-of-range index changes nothing and
     * still returns this builder.
     */
    public SpannableTextBuilder strikeThroughMatch(String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        strikeThroughRange(matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder addImageSpan(ImageSpan imageSpan, int start, int end) {
        // The given span object is attached as is. Setting a span object that is already in this
        // text moves it rather than adding a second copy.
        this.text.setSpan(imageSpan, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageResourceAt(@DrawableRes int resId, int verticalAlignment, int start, int end) {
        // An ImageSpan draws its image in place of the characters from start to end, so those
        // characters are not shown.
        ImageSpan imageSpan = new ImageSpan(context, resId, verticalAlignment);
        this.text.setSpan(imageSpan, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageResourceRange(@DrawableRes int resId, int start, int end) {
        // Bottom alignment is the default for every method here that has no verticalAlignment
        // parameter.
        return addImageResourceAt(resId, ImageSpan.ALIGN_BOTTOM, start, end);
    }
    public SpannableTextBuilder addImageBitmapAt(Bitmap bitmap, int verticalAlignment, int start, int end) {
        ImageSpan imageSpan = new ImageSpan(context, bitmap, verticalAlignment);
        this.text.setSpan(imageSpan, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageBitmap(Bitmap bitmap, int start, int end) {
        return addImageBitmapAt(bitmap, ImageSpan.ALIGN_BOTTOM, start, end);
    }
    public SpannableTextBuilder addImageDrawableAt(Drawable drawable, int verticalAlignment, int start, int end) {
        // The drawable form needs no context. ImageSpan sizes the image from the drawable's own
        // bounds.
        ImageSpan imageSpan = new ImageSpan(drawable, verticalAlignment);
        this.text.setSpan(imageSpan, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageDrawable(Drawable drawable, int start, int end) {
        return addImageDrawableAt(drawable, ImageSpan.ALIGN_BOTTOM, start, end);
    }
    public SpannableTextBuilder addImageUriAt(Uri uri, int verticalAlignment, int start, int end) {
        ImageSpan imageSpan = new ImageSpan(context, uri, verticalAlignment);
        this.text.setSpan(imageSpan, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageUri(Uri uri, int start, int end) {
        return addImageUriAt(uri, ImageSpan.ALIGN_BOTTOM, start, end);
    }
    public SpannableTextBuilder addImageResourceToAll(@DrawableRes int resId, int verticalAlignment, String target) {
        // A fresh ImageSpan is built for each occurrence, so every hit gets its own span.
        for (int[] range : this.findMatches(target)) {
            addImageResourceAt(resId, verticalAlignment, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder addImageResourceToAllDefault(@DrawableRes int resId, String target) {
        return this.addImageResourceToAll(resId, ImageSpan.ALIGN_BOTTOM, target);
    }
    public SpannableTextBuilder addImageResourceToMatch(@DrawableRes int resId, int verticalAlignment, String target, int matchIndex) {
        // Matches are searched afresh on each call, so matchIndex counts occurrences in the text
        // as it is at that moment.
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        addImageResourceAt(resId, verticalAlignment, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder addImageResourceToMatchDefault(@DrawableRes int resId, String target, int matchIndex) {
        return this.addImageResourceToMatch(resId, ImageSpan.ALIGN_BOTTOM, target, matchIndex);
    }
    public SpannableTextBuilder addImageBitmapToAll(Bitmap bitmap, int verticalAlignment, String target) {
        for (int[] range : this.findMatches(target)) {
            addImageBitmapAt(bitmap, verticalAlignment, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder addImageBitmapToAllDefault(Bitmap bitmap, String target) {
        return this.addImageBitmapToAll(bitmap, ImageSpan.ALIGN_BOTTOM, target);
    }
    public SpannableTextBuilder addImageBitmapToMatch(Bitmap bitmap, int verticalAlignment, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        addImageBitmapAt(bitmap, verticalAlignment, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder addImageBitmapToMatchDefault(Bitmap bitmap, String target, int matchIndex) {
        return this.addImageBitmapToMatch(bitmap, ImageSpan.ALIGN_BOTTOM, target, matchIndex);
    }
    public SpannableTextBuilder addImageDrawableToAll(Drawable drawable, int verticalAlignment, String target) {
        for (int[] range : this.findMatches(target)) {
            addImageDrawableAt(drawable, verticalAlignment, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder addImageDrawableToAllDefault(Drawable drawable, String target) {
        return this.addImageDrawableToAll(drawable, ImageSpan.ALIGN_BOTTOM, target);
    }
    public SpannableTextBuilder addImageDrawableToMatch(Drawable drawable, int verticalAlignment, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        addImageDrawableAt(drawable, verticalAlignment, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder addImageDrawableToMatchDefault(Drawable drawable, String target, int matchIndex) {
        return this.addImageDrawableToMatch(drawable, ImageSpan.ALIGN_BOTTOM, target, matchIndex);
    }
    public SpannableTextBuilder addImageUriToAll(Uri uri, int verticalAlignment, String target) {
        for (int[] range : this.findMatches(target)) {
            addImageUriAt(uri, verticalAlignment, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder addImageUriToAllDefault(Uri uri, String target) {
        return this.addImageUriToAll(uri, ImageSpan.ALIGN_BOTTOM, target);
    }
    public SpannableTextBuilder addImageUriToMatch(Uri uri, int verticalAlignment, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        // Builds and sets the span inline, with the same result as addImageUriAt for that one
        // range.
        ImageSpan imageSpan = new ImageSpan(context, uri, verticalAlignment);
        this.text.setSpan(imageSpan, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1], this.spanFlags);
        return this;
    }
    public SpannableTextBuilder addImageUriToMatchDefault(Uri uri, String target, int matchIndex) {
        return this.addImageUriToMatch(uri, ImageSpan.ALIGN_BOTTOM, target, matchIndex);
    }
    public SpannableTextBuilder addImageSpanToAll(ImageSpan imageSpan, String target) {
        for (int[] range : this.findMatches(target)) {
            // Each hit gets a new ImageSpan that copies the drawable and alignment, because one
            // span object can hold only one range in a Spannable. The drawable itself is shared by
            // all the copies.
            addImageSpan(new ImageSpan(imageSpan.getDrawable(), imageSpan.getVerticalAlignment()),
                    range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder addImageSpanToMatch(ImageSpan imageSpan, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        // Unlike addImageSpanToAll, this attaches the passed span itself; if that span is already
        // in this text, it moves to this match.
        addImageSpan(imageSpan, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableStringBuilder getText() {
        // Returns the live buffer, not a copy, so later builder calls keep changing what the
        // caller holds.
        return text != null ? text : null;
    }
    public void applyTo(TextView textView) {
        if (textView != null) {
            // A null textView is ignored.
            textView.setText(text);
            // LinkMovementMethod routes touches to ClickableSpan and URLSpan; without it those
            // spans never receive clicks.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    // Start and end offsets of every occurrence of target, overlapping ones included.
    public List<int[]> findMatches(String target) {
        List<int[]> result = new ArrayList<>();
        String text = this.text.toString();
        // Empty text or an empty target gives an empty list. A null target with non-empty text
        // throws at target.isEmpty().
        if (TextUtils.isEmpty(text) || target.isEmpty()) {
            return result;
        }
        int index = text.indexOf(target);
        while (index != -1) {
            result.add(new int[]{index, index + target.length()});
            // Stepping one past the start of a hit, not past its end, is what finds overlaps. In
            // "aaaa" with target "aa" the hits are [0,2], [1,3] and [2,4].
            index++;
            index = text.indexOf(target, index);
        }
        return result;
    }
    public SpannableTextBuilder styleAll(int style, String target) {
        for (int[] range : this.findMatches(target)) {
            styleRange(style, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder styleRange(int style, int start, int end) {
        // style takes the Typeface style constants, such as Typeface.BOLD or Typeface.ITALIC.
        this.text.setSpan(new StyleSpan(style), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder styleMatch(int style, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        styleRange(style, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder backgroundColorAll(@ColorInt int color, String target) {
        for (int[] range : this.findMatches(target)) {
            backgroundColorRange(color, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder backgroundColorRange(@ColorInt int color, int start, int end) {
        this.text.setSpan(new BackgroundColorSpan(color), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder backgroundColorMatch(@ColorInt int color, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        backgroundColorRange(color, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder linkAll(@Nullable String url, String target) {
        for (int[] range : this.findMatches(target)) {
            linkRange(url, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder linkRange(@Nullable String url, int start, int end) {
        // A null url is accepted. With LinkMovementMethod set, a tap starts a view intent for the
        // url.
        this.text.setSpan(new URLSpan(url), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder linkMatch(@Nullable String url, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        linkRange(url, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder setSpanFlags(int spanFlags) {
        // Only spans added after this call use the new flags.
        this.spanFlags = spanFlags;
        return this;
    }
    public SpannableTextBuilder foregroundColorRange(@ColorInt int color, int start, int end) {
        this.text.setSpan(new ForegroundColorSpan(color), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder foregroundColorAll(@ColorInt int color, String target) {
        for (int[] range : this.findMatches(target)) {
            foregroundColorRange(color, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder foregroundColorMatch(@ColorInt int color, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        foregroundColorRange(color, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder absoluteSizeRange(int sizePx, int start, int end) {
        // sizePx is taken in pixels, because the AbsoluteSizeSpan(int) constructor does no dip
        // scaling.
        this.text.setSpan(new AbsoluteSizeSpan(sizePx), start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder absoluteSizeAll(int sizePx, String target) {
        for (int[] range : this.findMatches(target)) {
            absoluteSizeRange(sizePx, range[0], range[1]);
        }
        return this;
    }
    public SpannableTextBuilder absoluteSizeMatch(int sizePx, String target, int matchIndex) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        absoluteSizeRange(sizePx, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1]);
        return this;
    }
    public SpannableTextBuilder clickRangeColored(int start, int end, @ColorInt int color, SpanClickListener listener) {
        // Passes underlined as true, so the color is applied.
        return this.clickRangeStyled(start, end, true, color, listener);
    }
    public SpannableTextBuilder clickRangeUnderlined(int start, int end, SpanClickListener listener) {
        // Passes underlined as true; the text keeps the link color that ClickableSpan sets.
        return this.clickRangeUnderlineOnly(start, end, true, listener);
    }
    public SpannableTextBuilder clickRangeStyled(int start, int end, boolean underlined, @ColorInt int color, SpanClickListener listener) {
        this.text.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super sets the link color and underline. The lines after it override the
                // underline and, only when underlined, the color, so a span that is not underlined
                // keeps the link color.
                super.updateDrawState(ds);
                ds.setUnderlineText(underlined);
                if (underlined) {
                    ds.setColor(color);
                }
            }
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    // Range-based spans report -1 because they have no match index.
                    listener.onSpanClick(-1, widget);
                }
            }
        }, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder clickRangeUnderlineOnly(int start, int end, boolean underlined, SpanClickListener listener) {
        this.text.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underlined);
            }
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onSpanClick(-1, widget);
                }
            }
        }, start, end, this.spanFlags);
        return this;
    }
    public SpannableTextBuilder clickMatchColored(String target, int matchIndex, @ColorInt int color, SpanClickListener listener) {
        return this.clickMatchStyled(target, matchIndex, true, color, listener);
    }
    public SpannableTextBuilder clickAllColored(String target, @ColorInt int color, SpanClickListener listener) {
        return this.clickAllStyled(target, true, color, listener);
    }
    /**
     * The listener receives matchIndex, the zero-based position among the occurrences of target.
     */
    public SpannableTextBuilder clickMatchUnderlined(String target, int matchIndex, boolean underlined, SpanClickListener listener) {
        // Occurrences are counted afresh from the current text, so the matchIndex chosen here is
        // the same number the listener later receives.
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        this.text.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underlined);
            }
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onSpanClick(matchIndex, widget);
                }
            }
        }, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1], this.spanFlags);
        return this;
    }
    public SpannableTextBuilder clickMatchStyled(String target, int matchIndex, boolean underlined, @ColorInt int color, SpanClickListener listener) {
        List<int[]> matchList = this.findMatches(target);
        if (matchIndex < 0 || matchIndex >= matchList.size())
            return this;
        this.text.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underlined);
                if (underlined) {
                    ds.setColor(color);
                }
            }
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onSpanClick(matchIndex, widget);
                }
            }
        }, matchList.get(matchIndex)[0], matchList.get(matchIndex)[1], this.spanFlags);
        return this;
    }
    public SpannableTextBuilder clickAllUnderlined(String target, boolean underlined, SpanClickListener listener) {
        List<int[]> matchList = this.findMatches(target);
        for (int i = 0; i < matchList.size(); i++) {
            // A per-iteration copy is needed because the anonymous class can capture only
            // effectively final locals. Listeners get 0, 1, 2 and so on, in text order.
            int index = i;
            this.text.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underlined);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onSpanClick(index, widget);
                    }
                }
            }, matchList.get(i)[0], matchList.get(i)[1], this.spanFlags);
        }
        return this;
    }
    public SpannableTextBuilder clickAllStyled(String target, boolean underlined, @ColorInt int color, SpanClickListener listener) {
        List<int[]> matchList = this.findMatches(target);
        for (int i = 0; i < matchList.size(); i++) {
            // Copied for the same capture reason as in clickAllUnderlined.
            int index = i;
            this.text.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underlined);
                    if (underlined) {
                        ds.setColor(color);
                    }
                }

                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onSpanClick(index, widget);
                    }
                }
            }, matchList.get(i)[0], matchList.get(i)[1], this.spanFlags);
        }
        return this;
    }
    /**
     * spanIndex is -1 for range-based click spans and the zero-based match position for
     * target-based ones.
     */
    public interface SpanClickListener {
        void onSpanClick(int spanIndex, View widget);
    }
}
