/*
 * Turns a Coordinate into a one-line address with the platform geocoder, asking for up to five
 * results but formatting only the first, its address lines joined by commas. Returns null for null
 * input or a failed lookup, and an empty string when nothing is found.
 */
package uk.gov.pelvalin.lib2.location;

import android.location.Address;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.gov.pelvalin.lib2.BaseApp;

public class Geocoder {
	private static final boolean DEBUG = false;

	public static String getStringLocation(Coordinate coordinate) {
		if (coordinate == null) {
			return null;
		}

		double latitude = coordinate.getLatitude();
		double longitude = coordinate.getLongitude();

		List<Address> addresses = new ArrayList<Address>();
		// Takes its context from the BaseApp singleton, so this must run after the application
		// object exists.
		android.location.Geocoder geocoder = new android.location.Geocoder(BaseApp.getBaseApp().getApplicationContext(),
				Locale.getDefault());
		try {
			List<Address> found = geocoder.getFromLocation(latitude, longitude, 5);
			if (found != null) {
				addresses.addAll(found);
			}
		} catch (IOException e) {
			BaseApp.log(Build.PRODUCT);
			// On the "google_sdk" product the message itself is returned in place of an address.
			if ("google_sdk".equals(Build.PRODUCT)) {
				BaseApp.logError("Geocoder doesn't work under emulation.");
				return "Geocoder doesn't work under emulation.";
			} else {
				BaseApp.logError("Failed to get address for lat=" + latitude + ", long=" + longitude);
				e.printStackTrace();
				return null;
			}
		}

		StringBuilder sb = new StringBuilder();
		if (addresses.size() > 0) {
			Address address = addresses.get(0);
			// The bound is inclusive; with lines "1 High St" and "London" the result is "1 High
			// St, London".
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (i != 0) {
					sb.append(", ");
					sb.append(address.getAddressLine(i));
				} else {
					sb.append(address.getAddressLine(i));
				}
			}
		}
		return sb.toString();
	}
}
