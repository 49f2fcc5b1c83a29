/*
 * Null, blank and exactly "null" give false; "NULL" and " null " give true, because the "null"
 * check is case-sensitive and untrimmed.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class StringUtils {
    public static Boolean isNonEmpty(String content) {
        // 为空、全是空格或为"null"时返回false
        return !(content == null || content.length() == 0 || content.trim().length() == 0 ||
                "null".equals(content) || content.equals(""));
    }
}
