package com.fennetra.tmzs.scan.android.camera.open;

import android.hardware.Camera;

/**
 * When running on a newer (gingerbread+) device, it's possible to access more than one camera. By
 * default though, {@link Camera#open()} opens the "first" or "default" camera, which is usually the
 * back camera.
 * 
 */
public interface OpenCameraInterface {

  /**
   * The returned Camera stays held until the caller calls release() on it.
   */
  public Camera open();

}
