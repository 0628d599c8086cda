// Stand-in for the Baidu location SDK's LocationClient, written for this project.
// It hands on to Android's LocationManager: each delivery reads the last known GPS fix, else the
// network fix, and gives it to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final int MIN_SCAN_SPAN = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliverOnce = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable deliverRepeating = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			int span = option.scanSpan;
			if (started && span >= MIN_SCAN_SPAN) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** The option is copied; a later change to it needs another setLocOption. */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = new LocationClientOption(option);
		}
	}

	/** Delivers a first fix, then again every scan span while the span is 1000 ms or more. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliverRepeating);
	}

	/** Stops any further delivery, including ones already queued. */
	public void stop() {
		started = false;
		handler.removeCallbacks(deliverRepeating);
		handler.removeCallbacks(deliverOnce);
	}

	public boolean isStarted() {
		return started;
	}

	/** Queues one delivery; returns 0, or 1 without delivering when the client is not started. */
	public int requestLocation() {
		// Only 0 or 1 come back here; the Baidu SDK also returns 2 when no listener is registered
		// and 6 when requests come too close together.
		if (!started) {
			return 1;
		}
		handler.post(deliverOnce);
		return 0;
	}

	private void deliver() {
		BDLocation location = locate();
		List<BDLocationListener> copy = new ArrayList<BDLocationListener>(listeners);
		for (BDLocationListener listener : copy) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeCriteriaException;
		if (manager != null) {
			if (option.openGps) {
				// Only the cached last-known fix is read and no provider is asked for a new one,
				// unlike the Baidu SDK, which locates actively and gets its address from Baidu's
				// own service rather than Geocoder.
				fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
				if (fix != null) {
					type = BDLocation.TypeGpsLocation;
				}
			}
			if (fix == null) {
				fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
				if (fix != null) {
					type = BDLocation.TypeNetWorkLocation;
				}
			}
		}
		result.setLocType(type);
		if (fix == null) {
			return result;
		}
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		if (option.isNeedAddress) {
			fillAddress(result);
		}
		return result;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private void fillAddress(BDLocation location) {
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				location.setAddrStr(address.getAddressLine(0));
				location.setCity(address.getLocality());
			}
		} catch (IOException e) {
			// No geocoder service or no network: the fix goes out without an address.
		} catch (IllegalArgumentException e) {
			// Coordinates out of range: likewise no address.
		}
	}
}
