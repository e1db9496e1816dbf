package com.tormerio.weather;

import org.json.JSONObject;

/**
 * Hourly forecast data of a specific hour.
 */
public class HourlyForecast {
    protected HSWeatherQueryResult.Condition mCondition; // The weather condition.
    protected String mConditionDescription; // The description of the weather condition.
    protected int mTempC = HSWeatherQueryResult.UNKNOWN_VALUE; // The temperature, in Celsius degree.
    protected int mTempF = HSWeatherQueryResult.UNKNOWN_VALUE; // The temperature, in Fahrenheit degree.
    protected int mPop; // Probability of precipitation, ranging from 0 to 100.
    protected int mHour = HSWeatherQueryResult.UNKNOWN_VALUE; // Hour of the forecast. [0, 23]

    /**
     * Get current weather condition.
     *
     * @return The weather condition. If the condition is unknown or invalid,
     * {@link com.tormerio.weather.HSWeatherQueryResult.Condition#UNKNOWN} is returned.
     */
    public HSWeatherQueryResult.Condition getCondition() {
        return mCondition;
    }

    /**
     * Get the description of current weather condition.
     *
     * @return The weather condition description. If the description is unknown or invalid, an empty string is returned.
     */
    public String getConditionDescription() {
        return mConditionDescription;
    }

    /**
     * Get temperature in Celsius degree.
     *
     * @return The temperature, in Celsius degree. If the temperature is unknown or invalid,
     * {@link HSWeatherQueryResult#UNKNOWN_VALUE} is returned.
     */
    public int getCelsius() {
        return mTempC;
    }

    /**
     * Get temperature in Fahrenheit degree.
     *
     * @return The temperature, in Fahrenheit degree. If the temperature is unknown or invalid,
     * {@link HSWeatherQueryResult#UNKNOWN_VALUE} is returned.
     */
    public int getFahrenheit() {
        return mTempF;
    }

    /**
     * Get Probability of precipitation.
     *
     * @return Probability of Precipitation, ranging from 0 to 100. If probability of precipitation is unknown or invalid,
     * {@link HSWeatherQueryResult#UNKNOWN_VALUE} is returned.
     */
    public int getPop() {
        return mPop;
    }

    /**
     * Get hour of the forecast.
     *
     * @return The hour of the forecast. It ranges from 0 to 23.
     */
    public int getHour() {
        return mHour;
    }

    /**
     * Create a hourly forecast instance with weather forecast data from server.
     *
     * @param jsonInfo The forecast data from server.
     */
    public HourlyForecast(JSONObject jsonInfo) {
        // The icon decides the condition first, and the description is only a fallback. An empty
        // icon with the description "Fog" gives FOG.
        String weatherConditionIcon = jsonInfo.optString("icon");
        mCondition = HSWeatherQueryResult.Condition.getConditionFromIcon(weatherConditionIcon);

        // The description is kept as sent, even when the icon decided the condition.
        mConditionDescription = jsonInfo.optString("condition");
        if (mCondition == HSWeatherQueryResult.Condition.UNKNOWN) {
            mCondition = HSWeatherQueryResult.Condition.getConditionFromDescription(mConditionDescription);
        }

        JSONObject curTemp = jsonInfo.optJSONObject("temp");
        if (curTemp != null) {
            // optInt also accepts numeric strings and truncates decimals, so "21.7" gives 21. A
            // missing or non-numeric value falls back to -999, which the validator then rejects as
            // well.
            mTempC = curTemp.optInt("metric", HSWeatherQueryResult.UNKNOWN_VALUE);
            if (!Validator.validateTemperatureCelsius(mTempC)) {
                mTempC = HSWeatherQueryResult.UNKNOWN_VALUE;
            }

            // Checked independently of Celsius, so one unit can be UNKNOWN_VALUE while the other
            // is valid.
            mTempF = curTemp.optInt("english", HSWeatherQueryResult.UNKNOWN_VALUE);
            if (!Validator.validateTemperatureFahrenheit(mTempF)) {
                mTempF = HSWeatherQueryResult.UNKNOWN_VALUE;
            }
        }

        // Values outside 0 to 100, such as 120, become UNKNOWN_VALUE.
        mPop = jsonInfo.optInt("pop", HSWeatherQueryResult.UNKNOWN_VALUE);
        if (!Validator.validatePercentage(mPop)) {
            mPop = HSWeatherQueryResult.UNKNOWN_VALUE;
        }

        // The date info is under "FCTTIME" attribute in the returned JSON.
        JSONObject dateInfo = jsonInfo.optJSONObject("FCTTIME");
        if (dateInfo != null) {
            // The hour must lie in 0 to 23, so 24 becomes UNKNOWN_VALUE.
            mHour = dateInfo.optInt("hour", HSWeatherQueryResult.UNKNOWN_VALUE);
            if (!Validator.validateHour(mHour)) {
                mHour = HSWeatherQueryResult.UNKNOWN_VALUE;
            }
        }
    }

    @Override
    public String toString() {
        return "Condition: " + mCondition + " desc: " + mConditionDescription + " tempC: " + mTempC + " tempF: " + mTempF;
    }
}
