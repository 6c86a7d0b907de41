package uk.gov.pelvalin.lib2.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A WGS84 latitude and longitude pair.
 */
public class Coordinate {

	private final double latitude;
	private final double longitude;

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Coordinate(Location location) {
		this(location.getLatitude(), location.getLongitude());
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Null when the bundle holds nothing under the key.
	 */
	public static Coordinate fromBundle(Bundle bundle, String key) {
		double[] values = bundle.getDoubleArray(key);
		return values == null ? null : new Coordinate(values[0], values[1]);
	}

	/**
	 * Stored as one array, latitude first, which fromBundle reads back.
	 */
	public void putToBundle(Bundle bundle, String key) {
		bundle.putDoubleArray(key, new double[]{latitude, longitude});
	}
}
