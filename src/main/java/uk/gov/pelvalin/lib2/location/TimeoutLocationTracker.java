package uk.gov.pelvalin.lib2.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib2.BaseApp;

public class TimeoutLocationTracker {

	private LocationManager locationManager;
	private Location location;

	private OnLocationChangedListener listener;

	/**
	 * A last known fix no older than maxAge is delivered straight from the constructor, and no
	 * updates are requested. Otherwise network and GPS updates are requested and timeout is the
	 * delay in ms before onLocationTimeout. If neither provider is enabled, onLocationTimeout
	 * fires at once.
	 */
	public TimeoutLocationTracker(Activity activity, final long timeout, long maxAge, OnLocationChangedListener listener) {

		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		location = getLastKnown(locationManager, maxAge);
		if (location != null) {
			listener.onLocationChanged(location);

		} else {
			List<String> providers = locationManager.getProviders(true);
			if (providers.indexOf(LocationManager.NETWORK_PROVIDER) != -1) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			}
			if (providers.indexOf(LocationManager.GPS_PROVIDER) != -1) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
			if (providers.indexOf(LocationManager.NETWORK_PROVIDER) != -1 || providers.indexOf(LocationManager.GPS_PROVIDER
					) != -1) {
				// Whichever fires first, a fix or this timeout, unregisters the location updates.
				BaseApp.getHandler().postDelayed(timeoutTask, timeout);
				this.listener = listener;

			} else {
				// only passive - don't bother waiting
				BaseApp.logi("no known location providers except probably \"passive\" - don't bother waiting");
				if (listener != null) {
					listener.onLocationTimeout();
				}
			}
		}
	}

	/**
	 * Cancels the pending timeout and all update requests. Call it if the caller goes away before
	 * either callback arrives.
	 */
	public void stop() {
		BaseApp.getHandler().removeCallbacks(timeoutTask);
		locationManager.removeUpdates(locationListener);
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Both providers share this listener. The first fix from either wins, and stop
			// unregisters both.
			BaseApp.getHandler().removeCallbacks(timeoutTask);
			listener.onLocationChanged(location);
			stop();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			locationManager.removeUpdates(locationListener);
			listener.onLocationTimeout();
		}
	};

	/** Determines whether one Location reading is better than the current Location fix
	 @param location  The new Location that you want to evaluate
	 @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 @return true if left location is better */
	private static boolean isBetterLocation(Location location, Location currentBestLocation, long maxAge) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// maxAge also serves as the freshness window here. With maxAge 60000, a fix more than a
		// minute newer wins regardless of accuracy.
		boolean isSignificantlyNewer = timeDelta > maxAge;
		boolean isSignificantlyOlder = timeDelta < -maxAge;
		boolean isNewer = timeDelta > 0;
		// If it's been more than maxAge then use the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than maxAge older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true; // more accurate, use it
		}
		if (isNewer && !isLessAccurate) {
			return true; // newer, and not less accurate, use it
		}
		// A newer fix that is up to 200 m less accurate is accepted only from the same provider.
		return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
		void onLocationTimeout();
	}

	/** @param maxAge in milliseconds */
	public static Location getLastKnown(LocationManager locationManager, long maxAge) {
		// Queries every provider, enabled or not, and skips any that return no cached fix.
		List<String> providerNames = locationManager.getAllProviders();
		BaseApp.log("providerNames: " + providerNames);
		List<Location> lastKnown = new ArrayList<Location>();
		for (String providerName : providerNames) {
			Location lastKnownLocation = locationManager.getLastKnownLocation(providerName);
			if (lastKnownLocation == null) {
				BaseApp.log("No location returned from " + providerName);
				continue;
			}
			BaseApp.log("Got last known location from " + providerName + " with accuracy " + lastKnownLocation.getAccuracy());
			lastKnown.add(lastKnownLocation);
		}
		if (lastKnown.isEmpty()) {
			return null;
		}
		// Starts from the first fix and switches to any later one judged better, so the result can
		// depend on provider order.
		Location result = lastKnown.get(0);
		for (Location location : lastKnown) {
			if (isBetterLocation(location, result, maxAge)) {
				result = location;
			}
		}
		long now = System.currentTimeMillis();
		// Even the best fix is dropped if it is older than maxAge by the device clock. With maxAge
		// 300000, anything over five minutes old gives null.
		if (now - result.getTime() > maxAge) {
			// most accurate last known location is too old
			return null;
		}
		return result;
	}
}
