package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.Options;
import androidx.annotation.NonNull;

import java.io.File;

/**
 * Generic contract for writing a value of type T to a file with Glide options, returning a
 * boolean.
 */
public interface ResourceEncoder<T> {

    boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
