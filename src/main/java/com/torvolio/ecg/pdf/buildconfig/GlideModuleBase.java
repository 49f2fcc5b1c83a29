/*
 * Abstract ComponentRegistrar whose registerComponents does nothing with the context, Glide
 * instance or Registry; subclasses may override it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideModuleBase implements ComponentRegistrar{

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
