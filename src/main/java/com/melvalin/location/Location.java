/*
 * Immutable latitude and longitude pair that is written to and read back from a JSON string under
 * the latitude and longitude keys, so toJSON output passed to parseLocation gives an equal
 * Location.
 */
package com.melvalin.location;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";

	private double mLatitude;
	private double mLongitude;

	private Location(final double latitude, final double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public static Location create(final double latitude, final double longitude) {
		return new Location(latitude, longitude);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_LATITUDE, mLatitude);
		json.put(KEY_LONGITUDE, mLongitude);
		return json.toString();
	}

	/**
	 * Malformed JSON, or a missing or non-numeric key, becomes an IllegalArgumentException
	 * carrying the JSONException.
	 */
	public static Location parseLocation(final String state) {
		Location location;
		try {
			JSONObject json = new JSONObject(state);
			final double latitude = json.getDouble(KEY_LATITUDE);
			final double longitude = json.getDouble(KEY_LONGITUDE);
			location = create(latitude, longitude);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}

		return location;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(mLatitude);
		// Folds each 64-bit pattern into 32 bits by XOR-ing its high and low halves, the same way
		// Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mLongitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Location other = (Location) obj;
		// Compares raw bit patterns rather than using ==, so 0.0 and -0.0 differ while NaN equals
		// NaN, which keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(mLatitude) != Double
				.doubleToLongBits(other.mLatitude))
			return false;
		if (Double.doubleToLongBits(mLongitude) != Double
				.doubleToLongBits(other.mLongitude))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Location [latitude=" + mLatitude + ", longitude=" + mLongitude
				+ "]";
	}
}
