package com.fennetra.tmzs.scan.android.camera.open;

import com.fennetra.tmzs.scan.android.common.PlatformSupportManager;

/**
 * Public accessor for the platform support-specific implementation of {@link OpenCameraInterface}.
 * 
 */
public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

  /**
   * Gives the superclass the interface type and the implementation that uses Camera.open().
   */
  public OpenCameraManager() {
    super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
  }

}
