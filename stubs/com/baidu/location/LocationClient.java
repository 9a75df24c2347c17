// Stand-in for the Baidu location SDK's LocationClient: reports once the fix Android's
// LocationManager holds (GPS, then network), or a failed location (62) when it holds none;
// started from start() until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	/**
	 * Reports once and ignores scanSpan; the SDK relocates every scanSpan milliseconds when it is
	 * 1000 or more.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation loc = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}

	/**
	 * Gives Android's WGS-84 coordinates unconverted, ignoring coorType; the SDK converts them to
	 * gcj02 or bd09ll.
	 */
	private BDLocation locate() {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.openGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			Location l = null;
			try {
				l = lm == null ? null : lm.getLastKnownLocation(p);
			} catch (SecurityException e) {
				// no location permission: like no fix
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
			if (l != null) {
				int type = LocationManager.GPS_PROVIDER.equals(p) ? BDLocation.TypeGpsLocation
						: BDLocation.TypeNetWorkLocation;
				return new BDLocation(type, l.getLatitude(), l.getLongitude(), l.getAccuracy());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE,
				Double.MIN_VALUE, 0f);
	}
}
