/*
 * Caches a TelephonyManager and a SensorManager in init and offers a device ID plus accelerometer
 * shake detection; init must run first, since the shake methods use sm directly. addShakeListener
 * returns an opaque handle that the Object overload registers again and removeShakeListener
 * unregisters, so callers can pause and resume detection.
 */
package androidx.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;

import androidx.ui.event.ActionListener;

import java.util.List;

public class DeviceUtil
{
	private static TelephonyManager tm;
	private static SensorManager sm;

	public static void init(Activity activity)
	{
		PackageManager pm = activity.getPackageManager();
		String pkgName = activity.getPackageName();
		// tm is kept only when READ_PHONE_STATE is granted; otherwise it is null and getDeviceID
		// skips the TelephonyManager call.
		if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, pkgName) == PackageManager.PERMISSION_GRANTED)
		{
			tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
		} else
		{
			tm = null;
		}

		sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	public static String getDeviceID()
	{
		return (tm != null) ? tm.getDeviceId() : "";
	}

	public static Object addShakeListener(final ActionListener listener)
	{
		final List<Sensor> list = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
		
		SensorEventListener sensorListener = null;
		
		// Without an accelerometer nothing is registered and the returned handle is null.
		if (list.size() > 0)
		{
			sensorListener = new SensorEventListener()
			{
				private long lastUpdate;
				private float lastX, lastY, lastZ;

				@Override
				public void onSensorChanged(SensorEvent event)
				{
					if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
					{
						long curTime = System.currentTimeMillis();

						// Samples within 100 ms of the last accepted one are ignored.
						if (curTime - lastUpdate > 100)
						{
							long dt = (curTime - lastUpdate);
							lastUpdate = curTime;

							float x = event.values[0];
							float y = event.values[1];
							float z = event.values[2];

							float dx = lastX - x;
							float dy = lastY - y;
							float dz = lastZ - z;

							// The change per ms, times 10000, must exceed 1000. A change of 1.5
							// over 120 ms gives 1.5/120*10000 = 125, which is no shake, while 15
							// over 120 ms gives 1250, which is a shake. The first sample has dt
							// equal to the full clock time because lastUpdate starts at 0, so it
							// never triggers. The listener receives a null component.
							if ((Math.sqrt(dx*dx + dy*dy + dz*dz) / dt * 10000) > 1000)
								listener.actionPerformed(null);

							lastX = x;
							lastY = y;
							lastZ = z;
						}
					}
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy)
				{
					// do nothing
				}
			};
			sm.registerListener(sensorListener, list.get(0), SensorManager.SENSOR_DELAY_GAME);
		}
		
		return sensorListener;
	}
	
	public static void addShakeListener(Object shake)
	{
		List<Sensor> list = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
		
		if (list.size() > 0)
			sm.registerListener((SensorEventListener) shake, list.get(0), SensorManager.SENSOR_DELAY_GAME);
	}
	
	public static void removeShakeListener(Object shake)
	{
		sm.unregisterListener((SensorEventListener) shake);
	}
}
