/*
 * Adapts a CloseableResource to ResourceCloser: closeResource ignores its CloseRequest, reads the
 * static MobileVisionBase.g field, then closes the wrapped resource.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

public final class ClosingCallback implements ResourceCloser {
    public final CloseableResource resource;

    public ClosingCallback(CloseableResource closeableResource) {
        this.resource = closeableResource;
    }

    @Override
    public final void closeResource(CloseRequest closeRequest) {
        int i = MobileVisionBase.g;
        this.resource.close();
    }
}
