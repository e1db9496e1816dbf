/*
 * Turns one entry of a city auto-complete response into an immutable record of identifier, name,
 * country code and coordinates. Missing text keys become empty strings with a logged warning, and
 * missing or non-numeric coordinates become -999.
 */
package com.tormerio.weather;

import com.tormerio.commons.utils.HSLog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Represents metadata of a city
 */

public class CityInfo {
	public static int UNKNOWN_VALUE = -999;

	private String mIdentifier;
	private String mCityName;
	private String mCountryCode;
	private double mLatitude;
	private double mLongitude;

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Creates a CityInfo object from an auto-complete city entry
	 */
	public CityInfo (JSONObject data) {
		// optString yields an empty string rather than null for an absent key, so the isEmpty
		// checks below catch missing keys too.
		mIdentifier = data.optString("l");
		if (mIdentifier.isEmpty()) {
			HSLog.w("Weather.ResponseParse", "No l found in auto-complete city info");
		}

		mCityName = data.optString("name");
		if (mCityName.isEmpty()) {
			HSLog.w("Weather.ResponseParse", "No city name found in auto-complete city info");
		}
		mCountryCode = data.optString("c");
		if (mCountryCode .isEmpty()) {
			HSLog.w("Weather.ResponseParse", "No country code found in auto-complete city info");
		}
		// -999 is outside every valid latitude and longitude range, so callers can tell an unknown
		// coordinate from a real one.
		mLatitude = data.optDouble("lat", UNKNOWN_VALUE);
		mLongitude = data.optDouble("lon", UNKNOWN_VALUE);
	}

	@Override
	public String toString() {
		// Uses the default locale, so in some locales a latitude of 31.2304 prints as "31,2304".
		return String.format(Locale.getDefault(), "%s: %s at (%.4f, %.4f)", mCityName, mIdentifier, mLatitude, mLongitude);
	}
}
