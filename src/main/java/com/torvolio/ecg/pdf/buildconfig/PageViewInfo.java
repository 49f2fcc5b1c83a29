/*
 * Describes a page by tag, class and parameters. Equality depends on the tag alone.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.TextUtils;

public class PageViewInfo {

    public final String tag;/*页面标志*/
    public final Class<?> pageClass;/*页面class*/
    public final PageParams pageParams;/*页面传递参数*/

    public PageViewInfo(String tag, Class<?> pageClass, PageParams pageParams) {
        this.tag = tag;
        this.pageClass = pageClass;
        this.pageParams = pageParams;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PageViewInfo)) {
            return false;
        }
        PageViewInfo other = (PageViewInfo)obj;
        // TextUtils.equals is null-safe, so two null tags compare equal.
        return TextUtils.equals(tag, other.tag);
    }

    @Override
    public String toString() {
        return "[" + "PageViewInfo " + tag + "," + pageClass + ", " + pageParams + "]";
    }
}
