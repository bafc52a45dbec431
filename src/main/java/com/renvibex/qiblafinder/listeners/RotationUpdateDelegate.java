package com.renvibex.qiblafinder.listeners;

/**
 * Receives the device rotation matrix each time MagAccelListener can compute one.
 */
public interface RotationUpdateDelegate {
    void onRotationUpdate(float[] rotationMatrix);
}
