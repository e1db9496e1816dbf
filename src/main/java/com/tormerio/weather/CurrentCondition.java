/*
 * Builds a snapshot of the current weather from a weather query response. It reads most values
 * from its "current_observation" object and sunrise and sunset from a sibling "sun_phase" object.
 * Each value that is missing or that a Validator check rejects becomes
 * HSWeatherQueryResult.UNKNOWN_VALUE. Once built, optimize can be called with the latest
 * HourlyForecast to overwrite a temperature that disagrees with it, or an UNKNOWN condition. It
 * returns bit flags saying which of the two it changed.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;

import java.util.Date;

import org.json.JSONObject;

/**
 * Represents the current weather condition
 */
public class CurrentCondition {

	/**
	 * The flags are separate bits so optimize can OR them together: a result of 3 means both
	 * temperature and condition were replaced.
	 */
	static final int OPTIMIZE_FLAG_TEMPERATURE_CONSISTENCY = 1; // 0000...0001
	static final int OPTIMIZE_FLAG_CONDITION = 1<<1; // 0000...0010
	/**
	 * Threshold in degrees Celsius, passed to HSConfig.optFloat as the fallback for the
	 * "libWeather" / "TemperatureConsistencyThreshold" setting.
	 */
	private static final float DEFAULT_TEMPERATURE_CONSISTENCY_THRESHOLD = 3.0f;

	private HSWeatherQueryResult.Condition mCondition;
	private String mConditionDescription;

	private int mCelsius;
	private int mFahrenheit;
	private HSWeatherQueryResult.Direction mWindDirection;
	private String mWindDirectionDescription;
	private double mWindSpeedKph;
	private double mWindSpeedMph;
	private double mVisibilityKm;
	private double mVisibilityMi;
	private double mHumidity;

	/**
	 * Sunrise and sunset fields are left at 0, not UNKNOWN_VALUE, when "sun_phase" or its
	 * "sunrise"/"sunset" object is absent.
	 */
	private int mSunriseHours;
	private int mSunriseMinutes;
	private int mSunsetHours;
	private int mSunsetMinutes;

	private int mFeelsLikeCelsius;
	private int mFeelsLikeFahrenheit;

	private String mCityName;

	/**
	 * Converted from "local_epoch" seconds by multiplying by 1000; a missing key gives 0, so the
	 * Date sits at the epoch origin.
	 */
	private Date mCurrentDate; // actually local epoch
	/**
	 * Built the same way from "observation_epoch".
	 */
	private Date mObservationDate;

	public HSWeatherQueryResult.Condition getCondition() {
		return mCondition;
	}
	public String getConditionDescription() {
		return mConditionDescription;
	}
	public int getCelsius() {
		return mCelsius;
	}
	public int getFahrenheit() {
		return mFahrenheit;
	}
	public HSWeatherQueryResult.Direction getWindDirection() {
		return mWindDirection;
	}
	public double getWindSpeedKph() {
		return mWindSpeedKph;
	}
	public double getWindSpeedMph() {
		return mWindSpeedMph;
	}
	public double getVisibilityKm() {
		return  mVisibilityKm;
	}
	public double getVisibilityMi() {
		return mVisibilityMi;
	}
	public double getHumidity() {
		return mHumidity;
	}
	public int getSunriseHours() {
		return mSunriseHours;
	}
	public int getSunriseMinutes() {
		return mSunriseMinutes;
	}
	public int getSunsetHours() {
		return mSunsetHours;
	}
	public int getSunsetMinutes() {
		return mSunsetMinutes;
	}
	public int getFeelsLikeCelsius() {
		return mFeelsLikeCelsius;
	}
	public int getFeelsLikeFahrenheit() {
		return mFeelsLikeFahrenheit;
	}
	public String getCityName() {
		return mCityName;
	}

	public Date getLocalTime() {
		return mCurrentDate;
	}
	public Date getObservationTime() {
		return mObservationDate;
	}

	/**
	 * Creates a CurrentCondition object from a weather query response
	 * @param data the weather query response
	 */
	public CurrentCondition(JSONObject data) {

		JSONObject currentObservation = data.optJSONObject("current_observation");
		if (currentObservation == null) {
			HSLog.w("Weather.ResponseParse", "No current_observation found in weather query response");
			// Returning here also skips "sun_phase", so every field keeps its Java default (null
			// objects, 0 numbers) rather than UNKNOWN_VALUE, and getCelsius returns 0.
			return;
		}

		// parse weather description and condition
		mConditionDescription = currentObservation.optString("weather");

		String icon = currentObservation.optString("icon");
		// A missing "icon" gives an empty string, which is still passed to the mapping in
		// HSWeatherQueryResult.Condition.
		mCondition = HSWeatherQueryResult.Condition.getConditionFromIcon(icon);

		// parse temperature
		mFahrenheit = currentObservation.optInt("temp_f", HSWeatherQueryResult.UNKNOWN_VALUE);
		// Fahrenheit and Celsius are checked independently, so one unit can end up unknown while
		// the other keeps its value.
		if (!Validator.validateTemperatureFahrenheit(mFahrenheit)) {
			mFahrenheit = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		mCelsius = currentObservation.optInt("temp_c", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validateTemperatureCelsius(mCelsius)) {
			mCelsius = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse wind direction and wind speed
		mWindDirectionDescription = currentObservation.optString("wind_dir");
		// The direction is parsed before the speeds because both speed checks take it as an input.
		mWindDirection = HSWeatherQueryResult.Direction.getDirection(mWindDirectionDescription);
		mWindSpeedKph = currentObservation.optDouble("wind_kph", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validateWindSpeedKph(mWindSpeedKph, mWindDirection)) {
			mWindSpeedKph = HSWeatherQueryResult.UNKNOWN_VALUE;
		}
		mWindSpeedMph = currentObservation.optDouble("wind_mph", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validateWindSpeedMph(mWindSpeedMph, mWindDirection)) {
			mWindSpeedMph = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse visibility
		mVisibilityKm = currentObservation.optDouble("visibility_km", HSWeatherQueryResult.UNKNOWN_VALUE);
		mVisibilityMi = currentObservation.optDouble("visibility_mi", HSWeatherQueryResult.UNKNOWN_VALUE);
		// Both units go through the same validateVisibility check; there is no separate range per
		// unit.
		if (!Validator.validateVisibility(mVisibilityKm)) {
			mVisibilityKm = HSWeatherQueryResult.UNKNOWN_VALUE;
		}
		if (!Validator.validateVisibility(mVisibilityMi)) {
			mVisibilityMi = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse sunrise and sunset time
		JSONObject sunPhase = data.optJSONObject("sun_phase");
		// Unlike the other values, "sun_phase" is read from the top-level response, not from
		// "current_observation".
		if (sunPhase != null) {
			JSONObject sunrise = sunPhase.optJSONObject("sunrise");
			if (sunrise != null) {
				mSunriseHours = sunrise.optInt("hour", HSWeatherQueryResult.UNKNOWN_VALUE);
				mSunriseMinutes = sunrise.optInt("minute", HSWeatherQueryResult.UNKNOWN_VALUE);
				// Hour and minute are reset together, so a time is never left half valid.
				if (!Validator.validateSunriseTime(mSunriseHours, mSunriseMinutes)) {
					mSunriseHours = HSWeatherQueryResult.UNKNOWN_VALUE;
					mSunriseMinutes = HSWeatherQueryResult.UNKNOWN_VALUE;
				}
			}
			JSONObject sunSet = sunPhase.optJSONObject("sunset");
			if (sunSet != null) {
				mSunsetHours = sunSet.optInt("hour", HSWeatherQueryResult.UNKNOWN_VALUE);
				mSunsetMinutes = sunSet.optInt("minute", HSWeatherQueryResult.UNKNOWN_VALUE);
				if (!Validator.validateSunsetTime(mSunsetHours, mSunsetMinutes)) {
					mSunsetHours = HSWeatherQueryResult.UNKNOWN_VALUE;
					mSunsetMinutes = HSWeatherQueryResult.UNKNOWN_VALUE;
				}
			}
		}

		// parse real feeling temperature
		mFeelsLikeFahrenheit = currentObservation.optInt("feelslike_f", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validateTemperatureFahrenheit(mFeelsLikeFahrenheit)) {
			mFeelsLikeFahrenheit = HSWeatherQueryResult.UNKNOWN_VALUE;
		}
		mFeelsLikeCelsius = currentObservation.optInt("feelslike_c", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validateTemperatureCelsius(mFeelsLikeCelsius)) {
			mFeelsLikeCelsius = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		//parse humidity
		String humidityString = currentObservation.optString("relative_humidity");
		String[] percentageSymbolArray = {"%"};
		// Removes every "%", so "65%" becomes "65" and parses to 65.0. A missing key gives an
		// empty string, which skips parsing and yields UNKNOWN_VALUE.
		CharSequence newHumidityString = TextUtils.replace(humidityString, percentageSymbolArray, new String[]{""});
		try {
			// Text that is still not numeric after the "%" is removed, such as "N/A", throws
			// NumberFormatException and lands in the catch below.
			mHumidity = TextUtils.isEmpty(newHumidityString) ? HSWeatherQueryResult.UNKNOWN_VALUE : Double.parseDouble(newHumidityString.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mHumidity = HSWeatherQueryResult.UNKNOWN_VALUE;
		}
		if (!Validator.validatePercentage(mHumidity)) {
			mHumidity = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse city
		JSONObject displayLocationJson = currentObservation.optJSONObject("display_location");
		if (displayLocationJson != null) {
			// If "display_location" is missing, mCityName stays null.
			mCityName = displayLocationJson.optString("city");
		}

		// parse current date
		mCurrentDate = new Date((long)(currentObservation.optDouble("local_epoch", 0)*1000));

		// parse observation time
		mObservationDate = new Date((long)(currentObservation.optDouble("observation_epoch", 0)*1000));
	}

	/**
	 * Optimizes temperature and condition of the calling instance using the given {@link HourlyForecast} instance.
	 * Generate a optimization/validation flag to be used in optimizing other part of weather data.
	 * @param mostRecentHour the most recent {@link HourlyForecast} object
	 * @return an integer which can be used to vaidate temperature and condition among weather data
	 */
	int optimize(HourlyForecast mostRecentHour) {
		// Must run after the constructor, because it compares against and overwrites the parsed
		// values; 0 means nothing was changed.
		int optFlags = 0;
		// optimize temperature
		int hourlyCelsius = mostRecentHour.getCelsius();
		// The threshold is read from config on every call, so a changed setting takes effect on
		// the next optimize.
		float threshold = HSConfig.optFloat(DEFAULT_TEMPERATURE_CONSISTENCY_THRESHOLD, "libWeather", "TemperatureConsistencyThreshold");
		int oldCelsius = getCelsius();
		// With threshold 3.0, an hourly 20 against a current 16 differs by 4, so both units are
		// replaced; a difference of exactly 3 keeps the current value.
		if (Math.abs(hourlyCelsius - oldCelsius) > threshold) {
			mCelsius = mostRecentHour.getCelsius();
			// Fahrenheit is copied from the same hour instead of being compared, so both units
			// always come from one source.
			mFahrenheit = mostRecentHour.getFahrenheit();
			optFlags |= OPTIMIZE_FLAG_TEMPERATURE_CONSISTENCY;
		}
		// optimize condition
		if (mCondition == HSWeatherQueryResult.Condition.UNKNOWN) {
			mCondition = mostRecentHour.getCondition();
			optFlags |= OPTIMIZE_FLAG_CONDITION;
		}

		return optFlags;
	}

	@Override
	public String toString() {
		return "Condition: " + mCondition + " desc: " + mConditionDescription + " celsius: " + mCelsius;
	}
}
