package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

/**
 * A listener for failed connections.
 */
@ExportedAnnotation
public interface ConnectionListener {

    /**
   * Called when a connection attempt fails.
   */
  @ExportedAnnotation
  @ListenerCallback
  void onConnectionFailed(@NonNull ConnectionResult result);
}
