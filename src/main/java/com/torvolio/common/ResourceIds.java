package com.torvolio.common;

/**
 * The common module's resources under the names its screens and bindings use.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Layout2 {
        public static final int include_top_navigation = R.layout.include_top_navigation;
        public static final int layout_empty = R.layout.layout_empty;
        public static final int layout_loading = R.layout.layout_loading;
        public static final int layout_timeout = R.layout.layout_timeout;
    }

    public static final class Id {
        public static final int title_bar = R.id.title_bar;
        public static final int back_title = R.id.back_title;
    }

    public static final class Drawable2 {
        public static final int icon_back = R.drawable.icon_back;
        public static final int ic_fold_collapsed = R.drawable.ic_fold_collapsed;
        public static final int ic_fold_expanded = R.drawable.ic_fold_expanded;
    }

    public static final class Styleables {
        public static final int[] FoldTextView = R.styleable.FoldTextView;
        public static final int FoldTextView_maxLines = R.styleable.FoldTextView_maxLines;
        public static final int FoldTextView_tipClickable = R.styleable.FoldTextView_tipClickable;
        public static final int FoldTextView_tipColor = R.styleable.FoldTextView_tipColor;
        public static final int FoldTextView_tipMode = R.styleable.FoldTextView_tipMode;
    }

    public static final class GenderKeys {
        public static final int GENDER_ONE_LABEL = R.string.gender_male;
        public static final int OTHER_GENDER_LABEL = R.string.gender_female;
    }
}
