/*
 * Wraps a RemoteModelSource as a custom-type remote model. The source's model name is handed to
 * BaseRemoteModel, and the source itself is kept for getRemoteModel. The nested Builder checks the
 * source for null once and then creates the model with no ModelOptions.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.mlkit.common.sdkinternal.ModelType;

public final class CustomRemoteModel extends BaseRemoteModel {

    private final RemoteModelSource remoteModel;

    CustomRemoteModel(RemoteModelSource remoteModelSource, ModelOptions modelOptions) {
        // A null or empty model name is replaced by "no_model_name", so this constructor never
        // passes an empty name up.
        super(
                TextUtils.isEmpty(remoteModelSource.getModelName()) ? "no_model_name" : remoteModelSource.getModelName(),
                null,
                ModelType.CUSTOM
        );
        this.remoteModel = remoteModelSource;
    }

    @ExportedAnnotation
    @NonNull
    public RemoteModelSource getRemoteModel() {
        return remoteModel;
    }

    public static class Builder {
        @NonNull
        private final RemoteModelSource remoteModel;

        public Builder(@NonNull RemoteModelSource remoteModelSource) {
            Checks.checkNotNull(remoteModelSource);
            remoteModel = remoteModelSource;
        }

        @NonNull
        public CustomRemoteModel build() {
            return new CustomRemoteModel(remoteModel, null);
        }
    }
}
