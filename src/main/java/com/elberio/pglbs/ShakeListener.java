/*
 * Detects shakes from the accelerometer and calls a single OnShakeListener callback. The
 * constructor registers for sensor updates right away. pause unregisters and clears the manager,
 * and resume registers again only when no manager is held, so the owning activity can pair them
 * with its own lifecycle. Each event is turned into a total force in units of gravity, compared
 * with a threshold, and accepted only with a time gap after the previous shake.
 */
package com.elberio.pglbs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
    /**
     * A reading counts as a shake when the total force exceeds 1.9 g; a device at rest reads about
     * 1 g.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 1.9F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
 
    public static final int sensorType = Sensor.TYPE_ACCELEROMETER;
    private OnShakeListener mShakeListener;
    private Context mContext;
    private float x;
    private float y;
    private float z;
    
    private float last_x;
    private float last_y;
    private float last_z;
    private long lastUpdate = -1;
    private final int SHAKE_THRESHOLD = 850;
    private long mShakeTimestamp;
    private int mShakeCount;
    
    private SensorManager sm;
 
    public ShakeListener(Context context) {
        mContext = context;
        resume();
    }
 
    public void setOnShakeListener(OnShakeListener listener) {
        this.mShakeListener = listener;
    }
 

    public void pause() {
    	if (sm != null) {
            sm.unregisterListener(this);
            sm=null;
        }
    }
 
    public void resume(){
        if (sm != null) {
            return; // already registered: a second registerListener would fail
        }
        sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            // Thrown when no sensor service exists, including during construction.
            throw new UnsupportedOperationException("Sensors not supported");
        }
        boolean supported = sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if (!supported) {
            sm.unregisterListener(this);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }
    
    public interface OnShakeListener {
        public void onShake();
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
    public void onSensorChanged(SensorEvent event) {
		x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        float Gx = x /SensorManager.GRAVITY_EARTH;  
        float Gy = y /SensorManager.GRAVITY_EARTH;  
        float Gz = z /SensorManager.GRAVITY_EARTH;  
        
        // Example: (0, 0, 9.81) gives about 1.0 g and is ignored, while (15, 10, 9.81) gives about
        // sqrt(1.53²+1.02²+1.0²) ≈ 2.09 g and counts.
        float gForce = (float) Math.sqrt(Gx * Gx + Gy * Gy + Gz * Gz);  
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {  
            final long now = System.currentTimeMillis();  
            // ignore shakes that come too close to the previous one
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {  
                return;  
            }  
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {  
                // If more than 3000 ms have passed since the last accepted shake, the count
                // restarts at zero. The count is kept but never passed to the callback.
                mShakeCount = 0;  
            }  
  
            mShakeTimestamp = now;  
            mShakeCount++;  
            // A listener must be set before the first strong reading, because it is called without
            // a null check.
            mShakeListener.onShake();
        }
    }
}
