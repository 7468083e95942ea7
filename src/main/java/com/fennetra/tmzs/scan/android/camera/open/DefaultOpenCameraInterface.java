/*
 * Default OpenCameraInterface that opens the device's default camera through Camera.open().
 */
package com.fennetra.tmzs.scan.android.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
