package com.renvibex.qiblafinder.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer and magnetometer readings and, once both are known, hands the
 * rotation matrix built from them to the delegate.
 */
public class MagAccelListener implements SensorEventListener {

    private final RotationUpdateDelegate rotationUpdateDelegate;
    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotationMatrix = new float[9];

    public MagAccelListener(RotationUpdateDelegate rotationUpdateDelegate) {
        this.rotationUpdateDelegate = rotationUpdateDelegate;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values.clone();

        // getRotationMatrix returns false while the device is in free fall.
        if (gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic))
            rotationUpdateDelegate.onRotationUpdate(rotationMatrix);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
