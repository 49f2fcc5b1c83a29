/*
 * Static guards that throw when a condition fails: checkNotNull uses Objects.requireNonNull and
 * returns the reference for inline use, while the checkState methods throw IllegalStateException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class Preconditions {

    private Preconditions() {}

    /**
     * 检查对象不为 null，否则抛出 NullPointerException
     */
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    /**
     * 表达式为假时抛出 IllegalStateException
     * @param expression boolean
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * 表达式为假时抛出带消息的 IllegalStateException
     * @param expression boolean
     * @param errorMessage 对象
     */
    public static void checkStateWithMessage(
            boolean expression,
            @Nullable Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
