/*
 * Detects a flip of the device from face down to face up using the accelerometer Z reading and
 * reports it through FlipListener. One shared instance, made by getInstance, receives sensor
 * events. onSensorChanged keeps two flags, isFaceDown and inCooldown, and Handler callbacks clear
 * them after fixed delays. A face-down reading arms the detector for 1.5 seconds, a face-up
 * reading inside that window fires onFlip once, and further flips are then ignored for one second.
 */
package com.jaltano.sdk.overseas.floatwidget.iapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public final class FlipGestureDetector implements SensorEventListener {
    private static final int RESET_DELAY_MS = 1500;
    private static final int SAMPLE_INTERVAL_MS = 200;
    private static Context appContext;
    private static FlipGestureDetector instance;
    private Sensor accelerometer;
    private FlipListener listener;
    private long lastEventTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private SensorManager sensorManager;
    private boolean isFaceDown = false;
    private boolean inCooldown = false;

    public interface FlipListener {
        void onFlip();
    }

    /**
     * Only the first call creates the instance and stores its context. Contexts passed later are
     * ignored, and registerListener uses the stored one to reach the sensor service.
     */
    public static FlipGestureDetector getInstance(Context context) {
        if (instance == null) {
            instance = new FlipGestureDetector();
            appContext = context;
        }
        return instance;
    }

    private void registerListener() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        }
        SensorManager sensorManager2 = sensorManager;
        if (sensorManager2 != null && accelerometer == null) {
            accelerometer = sensorManager2.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        Sensor sensor = accelerometer;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    public final void setFlipListener(FlipListener flipListener) {
        listener = flipListener;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float[] values2 = event.values;
        float z = event.values[2];
        // Gravity is about 9.8 m/s² along Z, so a value below -7 means the screen faces the
        // ground. Face-down samples while already armed or cooling down change nothing, and the
        // posted reset disarms after 1500 ms.
        if (z < -7.0f) {
            if (!isFaceDown && !inCooldown) {
                isFaceDown = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        isFaceDown = false;
                    }
                }, RESET_DELAY_MS);
                return;
            }
            return;
        }
        // Example: z = -9.6 arms the detector, and z = 9.7 within 1500 ms runs onFlip, after which
        // inCooldown blocks arming and flips for 1000 ms. Readings between -7 and 7 leave both
        // flags untouched.
        if (z > 7.0f && isFaceDown && !inCooldown) {
            inCooldown = true;
            isFaceDown = false;
            listener.onFlip();
            new Handler().postDelayed(new Runnable() {

                @Override
                public final void run() {
                    inCooldown = false;
                }
            }, 1000L);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }
}
