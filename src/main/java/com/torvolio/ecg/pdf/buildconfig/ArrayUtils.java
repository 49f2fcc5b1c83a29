/*
 * Static helpers for arrays: membership tests, conversion between int arrays and Integer arrays or
 * collections, concatenation, element removal, and comma-separated appending to a StringBuilder.
 * The methods hold no state. removeElements relies on containsElement when more than one value is
 * removed, and the other helpers stand alone.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

@KeepForSdk
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Returns true if the specified integer array contains the specified value.
     */
    @KeepForSdk
    public static boolean containsInt(@Nullable int[] a, int value) {
        // A null array counts as empty and gives false. The scan stops at the first match.
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                if (a[i] == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the specified array contains the specified value.
     */
    @KeepForSdk
    public static <T> boolean containsElement(@NonNull T[] a, @Nullable T value) {
        // A null array gives size 0, so the loop is skipped and the result is false. Objects.equal
        // lets a null value match a null element.
        final int size = a != null ? a.length : 0;
        for (int i = 0; i < size; i++) {
            if (Objects.equal(a[i], value)) {
                return i >= 0;
            }
        }
        return false;
    }

    @NonNull
    @KeepForSdk
    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    @Nullable
    @KeepForSdk
    public static Integer[] boxIntArray(@Nullable int[] src) {
        // Null input gives null, while an empty array gives a new empty Integer array.
        if (src == null) {
            return null;
        }

        final int size = src.length;
        final Integer[] dst = new Integer[size];

        for (int i = 0; i < size; i++) {
            // Each int is autoboxed to an Integer.
            dst[i] = src[i];
        }

        return dst;
    }

    /**
     * Concatenates the given byte arrays into a new array.
     */
    @NonNull
    @KeepForSdk
    public static byte[] concatBytes(@NonNull byte[]... arrays) {
        // With no arguments the result is a new zero-length array rather than null.
        if (arrays.length == 0) {
            return new byte[0];
        }
        int size = 0;
        for (int i = 0; i < arrays.length; i++) {
            size += arrays[i].length;
        }
        // copyOf copies the first array and pads it with zeros up to the total length, so only
        // arrays from index 1 need copying, and strPos tracks where the next one goes. Example:
        // {1,2} and {3} give size 3 and the copy {1,2,0}, then 3 is written at position 2.
        byte[] result = Arrays.copyOf(arrays[0], size);
        int strPos = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, strPos, arrays[i].length);
            strPos += arrays[i].length;
        }
        return result;
    }

    /**
     * Concatenates the given arrays into a new array.
     */
    @NonNull
    @KeepForSdk
    public static <T> T[] concatArrays(@NonNull T[]... arrays) {
        if (arrays.length == 0) {
            return (T[]) Array.newInstance(arrays.getClass(), 0);
        }
        int size = 0;
        for (int i = 0; i < arrays.length; i++) {
            size += arrays[i].length;
        }
        // This uses the same two-phase copy as concatBytes. The result keeps the runtime type of
        // the first array, so elements of later arrays must be assignable to it, or arraycopy
        // throws ArrayStoreException.
        T[] result = Arrays.copyOf(arrays[0], size);
        int strPos = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, strPos, arrays[i].length);
            strPos += arrays[i].length;
        }
        return result;
    }

    /**
     * Remove the indicated elements from an array, returning the filtered version.
     *
     * @param original The original array passed into the method
     */
    @Nullable
    @KeepForSdk
    public static <T> T[] removeElements(@NonNull T[] original, @NonNull T... remove) {
        if (original == null) {
            return null;
        }
        if (remove == null || remove.length == 0) {
            // When there is nothing to remove, a copy is returned rather than the original array.
            return Arrays.copyOf(original, original.length);
        }
        // The buffer takes its element type from the remove array and starts at full length.
        // outIndex counts the kept elements.
        final T[] result = (T[]) Array.newInstance(
                remove.getClass().getComponentType(), original.length);
        int outIndex = 0;
        // A single value is compared directly instead of scanning remove for each element. Every
        // occurrence of it is dropped.
        if (remove.length == 1) {
            T toRemove = remove[0];
            for (int i = 0, n = original.length; i < n; i++) {
                T point = original[i];
                if (!Objects.equal(toRemove, point)) {
                    result[outIndex++] = point;
                }
            }
        } else {
            for (int i = 0, n = original.length; i < n; i++) {
                T point = original[i];
                if (!containsElement(remove, point)) {
                    result[outIndex++] = point;
                }
            }
        }
        // The buffer is trimmed only when something was removed. Example: {a,b,a,c} minus a keeps
        // b and c, outIndex is 2, and a 2-element copy is returned.
        if (outIndex != result.length) {
            return Arrays.copyOf(result, outIndex);
        }

        return result;
    }

    @NonNull
    @KeepForSdk
    public static <T> ArrayList<T> toArrayList(@NonNull T[] a) {
        final int elementCount = a.length;
        // The list is presized to the array length, and elements are added in array order.
        final ArrayList<T> result = new ArrayList<T>(elementCount);
        for (int i = 0; i < elementCount; i++) {
            result.add(a[i]);
        }
        return result;
    }

    @NonNull
    @KeepForSdk
    public static int[] toIntArray(@Nullable Collection<Integer> collection) {
        // Null and empty input both give a new empty array.
        if (collection == null || collection.isEmpty()) {
            return new int[0];
        }
        final int[] array = new int[collection.size()];
        int index = 0;
        for (Integer element : collection) {
            // Auto-unboxing throws NullPointerException for a null element. The array follows the
            // collection's iteration order.
            array[index++] = element;
        }
        return array;
    }

    @KeepForSdk
    public static void appendDoubles(@NonNull StringBuilder builder, @NonNull double[] arr) {
        // A comma goes before every element except the first, with no spaces or brackets. Example:
        // {1.5, 2.0} appends 1.5,2.0, and an empty array appends nothing.
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(arr[i]);
        }
    }

    @KeepForSdk
    public static void appendFloats(@NonNull StringBuilder builder, @NonNull float[] arr) {
        // Joins values with commas in the same way as appendDoubles.
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(arr[i]);
        }
    }

    @KeepForSdk
    public static void appendInts(@NonNull StringBuilder builder, @NonNull int[] arr) {
        // Joins values with commas in the same way as appendDoubles.
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(arr[i]);
        }
    }

    @KeepForSdk
    public static void appendLongs(@NonNull StringBuilder builder, @NonNull long[] arr) {
        // Joins values with commas in the same way as appendDoubles.
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(arr[i]);
        }
    }

    @KeepForSdk
    public static <T> void appendObjects(@NonNull StringBuilder builder,
                                         @NonNull T[] arr) {
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            // Elements go through StringBuilder.append(Object), so a null element appends the text
            // null.
            builder.append(arr[i]);
        }
    }

    @KeepForSdk
    public static void appendBooleans(@NonNull StringBuilder builder, @NonNull boolean[] arr) {
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(arr[i]);
        }
    }

    /**
     * Appends Strings to builder adding quotes between Strings and separating them with commas.
     */
    @KeepForSdk
    public static void appendQuotedStrings(@NonNull StringBuilder builder, @NonNull String[] arr) {
        for (int i = 0, c = arr.length; i < c; i++) {
            if (i != 0) {
                builder.append(",");
            }
            // Each element is wrapped in double quotes without escaping. Example: {a,b} appends
            // "a","b", and a null element appears as "null".
            builder.append("\"").append(arr[i]).append("\"");
        }
    }
}
