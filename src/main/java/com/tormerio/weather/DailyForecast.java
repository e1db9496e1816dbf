/*
 * Parses one day of a forecast list into condition, low and high temperatures in both units,
 * chance of precipitation and date. The condition comes from the icon, and from the condition text
 * when the icon maps to UNKNOWN. Each temperature is validated on its own and then as a low/high
 * pair per unit, and a failed pair check clears both bounds. Temperatures, month and day start at
 * UNKNOWN_VALUE, so a missing sub-object leaves them there.
 */
package com.tormerio.weather;

import org.json.JSONObject;

/**
 * Contains forecast info of a particular day
 */
public class DailyForecast {

	protected HSWeatherQueryResult.Condition mCondition;
	protected String mConditionDescription;

	protected int mHighTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
	protected int mLowTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
	protected int mHighTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
	protected int mLowTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
	/**
	 * Has no initializer but is always assigned in the constructor.
	 */
	protected int mPop;

	protected int mMonth = HSWeatherQueryResult.UNKNOWN_VALUE;
	protected int mDay = HSWeatherQueryResult.UNKNOWN_VALUE;
	protected String mWeekday;

	public HSWeatherQueryResult.Condition getCondition() {
		return mCondition;
	}
	public String getConditionDescription() {
		return mConditionDescription;
	}
	public int getHighCelsius() {
		return mHighTempC;
	}
	public int getHighFahrenheit() {
		return mHighTempF;
	}
	public int getLowCelsius() {
		return mLowTempC;
	}
	public int getLowFahrenheit() {
		return mLowTempF;
	}
	public int getPop() {
		return mPop;
	}
	public int getMonth() {
		return mMonth;
	}
	public int getDay() {
		return mDay;
	}
	public String getWeekday() {
		return mWeekday;
	}

	/**
	 * Creates a DailyForecast object from a daily forecast entry
	 * @param data the daily forecast entry
	 */
	public DailyForecast(JSONObject data) {

		// parse weather description and condition
		String icon = data.optString("icon");
		mCondition = HSWeatherQueryResult.Condition.getConditionFromIcon(icon);
		mConditionDescription = data.optString("conditions");

		if (mCondition == HSWeatherQueryResult.Condition.UNKNOWN) {
			// The description is consulted only when the icon gives UNKNOWN, so a recognised icon
			// always wins over the text.
			mCondition = HSWeatherQueryResult.Condition.getConditionFromDescription(mConditionDescription);
		}

		// parse low temp
		JSONObject low = data.optJSONObject("low");
		// If low or high is missing, its fields stay UNKNOWN_VALUE, which the range check below
		// lets pass.
		if (low != null) {
			// Within "low" and "high", Celsius and Fahrenheit are validated separately, so one
			// unit can be kept while the other is cleared.
			mLowTempC = low.optInt("celsius", HSWeatherQueryResult.UNKNOWN_VALUE);
			if (!Validator.validateTemperatureCelsius(mLowTempC)) {
				mLowTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
			}
			mLowTempF = low.optInt("fahrenheit", HSWeatherQueryResult.UNKNOWN_VALUE);
			if (!Validator.validateTemperatureFahrenheit(mLowTempF)) {
				mLowTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
			}
		}

		// parse high temp
		JSONObject high = data.optJSONObject("high");
		if (high != null) {
			mHighTempC = high.optInt("celsius", HSWeatherQueryResult.UNKNOWN_VALUE);
			if (!Validator.validateTemperatureCelsius(mHighTempC)) {
				mHighTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
			}
			mHighTempF = high.optInt("fahrenheit", HSWeatherQueryResult.UNKNOWN_VALUE);
			if (!Validator.validateTemperatureFahrenheit(mHighTempF)) {
				mHighTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
			}
		}

		// validate temperature range
		if (!Validator.validateTemperatureRangeCelsius(mLowTempC, mHighTempC)) {
			mLowTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
			mHighTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
		}
		// Fahrenheit gets its own pair check, so its outcome does not depend on the Celsius
		// result.
		if (!Validator.validateTemperatureRangeFahrenheit(mLowTempF, mHighTempF)) {
			mLowTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
			mHighTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse percentage of precipitation
		mPop = data.optInt("pop", HSWeatherQueryResult.UNKNOWN_VALUE);
		if (!Validator.validatePercentage(mPop)) {
			mPop = HSWeatherQueryResult.UNKNOWN_VALUE;
		}

		// parse date
		JSONObject dateJson = data.optJSONObject("date");
		// A missing date leaves month and day at UNKNOWN_VALUE and weekday null.
		if (dateJson != null) {
			mMonth = dateJson.optInt("month", HSWeatherQueryResult.UNKNOWN_VALUE);
			mDay = dateJson.optInt("day", HSWeatherQueryResult.UNKNOWN_VALUE);
			// Month and day are cleared together so a half-valid date never remains.
			if (!Validator.validateDate(mMonth, mDay)) {
				mMonth = HSWeatherQueryResult.UNKNOWN_VALUE;
				mDay = HSWeatherQueryResult.UNKNOWN_VALUE;
			}
			// The weekday is read even when month and day were rejected; an absent key gives an
			// empty string.
			mWeekday = dateJson.optString("weekday");
		}
	}

	@Override
	public String toString() {
		// High temperatures and pop are not included in this text.
		return "Condition: " + mCondition + " desc: " + mConditionDescription + " lowTempC: " + mLowTempC + " lowTempF: " + mLowTempF;
	}
}
