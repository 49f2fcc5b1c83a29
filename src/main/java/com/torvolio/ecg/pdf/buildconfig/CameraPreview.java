package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds exactly one preview target. Each constructor rejects null, so one field is set and the
 * other stays null.
 */
public class CameraPreview {

    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;

    public CameraPreview(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalArgumentException("surfaceHolder may not be null");
        }
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * The holder is checked first. The texture is used only when this preview was built from a
     * SurfaceTexture.
     */
    public void attachToCamera(Camera camera) throws IOException {
        if (surfaceHolder != null) {
            camera.setPreviewDisplay(this.surfaceHolder);
            return;
        }
        camera.setPreviewTexture(this.surfaceTexture);
    }

    public CameraPreview(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture may not be null");
        }
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Returns the {@link SurfaceHolder} used by this CameraPreview, if it is a
     * surface-based preview.  Can be null if texture-based.
     *
     * @return the {@link SurfaceHolder} or null if not surface-based
     */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    /**
     * Returns the {@link SurfaceTexture} used by this CameraPreview, if it is a
     * texture-based preview.  Can be null if surface-based.
     *
     * @return the {@link SurfaceTexture} or null if not texture-based
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


}
