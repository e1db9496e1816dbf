package com.tormerio.weather;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Weather query result object. The Query result object contains current condition, daily forecasts and hourly
 * forecasts. Call corresponding methods of this class or its subclasses to get current condition and forecasts.
 */
@SuppressWarnings({"WeakerAccess"})
public final class HSWeatherQueryResult {

    private static final String TAG = HSWeatherQueryResult.class.getSimpleName();
    private static final String PARSE_TAG = TAG + ".ResponseParse";

    /**
     * This value is returned when certain fields in weather query result is unknown or invalid.
     */
    public static int UNKNOWN_VALUE = -999;

    private String mCityId; // ID of the city.
    private String mTimeZoneOlson; // Time zone.
    private CurrentCondition mCurrentCondition; // Current condition.

    // Capacities are sizing hints only. Both lists grow to whatever the server sends and keep its
    // order.
    private List<DailyForecast> mDailyForecasts = new ArrayList<>(10); // Daily forecasts.
    private List<HourlyForecast> mHourlyForecasts = new ArrayList<>(24); // Hourly forecasts.

    // The raw "data" object, kept for getJSONInfoString().
    private JSONObject mJsonInfo;


    /**
     * Get the ID of the city this query result belongs to.
     *
     * @return The city ID. If the city ID is unknown, an empty string is returned.
     */
    public String getCityId() {
        return mCityId;
    }

    /**
     * Get the time zone name of the city this query result belongs to.
     *
     * @return The time zone name. If the olson is unknown, an empty string is returned.
     */
    public String getTimeZone() {
        return mTimeZoneOlson;
    }

    /**
     * Get current weather condition.
     *
     * @return The current condition.
     */
    public CurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    /**
     * Get daily forecasts for the next several days.
     *
     * @return Daily forecasts for the next several days. Could be empty but never null.
     */
    @NonNull
    public List<DailyForecast> getDailyForecasts() {
        // Returns the internal list itself, so changes made by a caller show up in this result.
        return mDailyForecasts;
    }

    /**
     * Get the hourly forecasts for the next several hours.
     *
     * @return Hourly forecasts for the next several hours. Could be empty but never null.
     */
    @NonNull
    public List<HourlyForecast> getHourlyForecasts() {
        // Like the daily forecasts, this is the internal list, not a copy.
        return mHourlyForecasts;
    }

    /**
     * Construct a query result object from JSON data fetched from weather server.
     *
     * @param queryData The query data returned by weather server.
     * @throws ResponseParseException if parsing of the response failed. The exception contains error message send from server.
     */
    public HSWeatherQueryResult(JSONObject queryData) throws ResponseParseException {
        // Stored before the null check, so a null input gives "" from getJSONInfoString().
        mJsonInfo = queryData;
        // A null input yields an empty result with a null current condition rather than an
        // exception.
        if (queryData == null) {
            HSLog.w(PARSE_TAG, "Data is null, query may have failed");
            return;
        }

        JSONObject response = queryData.optJSONObject("response");
        if (response != null) {
            // Only an object-valued "error" throws here. Its "description" becomes the message, or
            // "" if absent.
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                String errorMessage = error.optString("description");
                throw new ResponseParseException(errorMessage);
            }
        }

        JSONObject location = queryData.optJSONObject("location");
        if (location != null) {
            mCityId = location.optString("l");
            mTimeZoneOlson = location.optString("tz_long");
        }

        // Built before any forecast check, so a response without forecasts still carries a current
        // condition.
        mCurrentCondition = new CurrentCondition(queryData);

        // A missing part below is taken as empty, so the hourly forecasts, which sit at the top
        // level of the data, not under "forecast", and the post-processing still follow.
        JSONObject forecastDict = queryData.optJSONObject("forecast");
        if (forecastDict == null) {
            HSLog.w(PARSE_TAG, "No forecast found in weather query response");
            forecastDict = new JSONObject();
        }

        JSONObject simpleForecast = forecastDict.optJSONObject("simpleforecast");
        if (simpleForecast == null) {
            HSLog.w(PARSE_TAG, "No simpleforecast found under forecast object");
            simpleForecast = new JSONObject();
        }

        JSONArray forecastDays = simpleForecast.optJSONArray("forecastday");
        if (forecastDays == null) {
            HSLog.w(PARSE_TAG, "No forecastday found under simpleforecast object");
            forecastDays = new JSONArray();
        }

        int forecastDayCount = forecastDays.length();
        HSLog.i(PARSE_TAG, "Daily forecast contains " + forecastDayCount + " items");
        // Entries are added in the order the server sends them.
        for (int i = 0; i < forecastDayCount; i++) {
            JSONObject forecastDayData = forecastDays.optJSONObject(i);
            DailyForecast dailyForecast = new DailyForecast(forecastDayData);
            mDailyForecasts.add(dailyForecast);
        }

        // Read from the top level of the data object, unlike the daily forecasts.
        JSONArray forecastHours = queryData.optJSONArray("hourly_forecast");
        if (forecastHours == null) {
            HSLog.w(PARSE_TAG, "No forecastday found under simpleforecast object");
        } else {
            for (int i = 0; i < forecastHours.length(); i++) {
                JSONObject forecastHourData = forecastHours.optJSONObject(i);
                HourlyForecast hourlyForecast = new HourlyForecast(forecastHourData);
                mHourlyForecasts.add(hourlyForecast);
            }
        }

        // Post-processing is on unless the config turns it off, and it needs at least one hourly
        // forecast.
        boolean resultPostProcessingEnabled = HSConfig.optBoolean(true, "libWeather", "ResultPostProcessingEnabled");
        if (resultPostProcessingEnabled && !mHourlyForecasts.isEmpty()) {
            // Use the earliest hourly forecast to check the consistency of current condition.
            HourlyForecast mostRecentHour = mHourlyForecasts.get(0);
            // The returned flags are used here only for logging. With 3, both messages are
            // written.
            int optFlags = mCurrentCondition.optimize(mostRecentHour);
            // Bit 1: temperature corrected, bit 2: condition corrected
            if ((optFlags & CurrentCondition.OPTIMIZE_FLAG_TEMPERATURE_CONSISTENCY) != 0) {
                HSLog.w(TAG, "Temperature inconsistency detected, use most recent hourly forecast temperature as current temperature");
            }
            if ((optFlags & CurrentCondition.OPTIMIZE_FLAG_CONDITION) != 0) {
                HSLog.w(TAG, "Unknown Current condition, use most recent hourly forecast condition as current condition");
            }
        }
    }

    // Returns the "data" object as JSON text, or "" when the result was built from null.
    public String getJSONInfoString() {
        if (mJsonInfo != null) {
            return mJsonInfo.toString();
        }

        return "";
    }

    @Override
    public String toString() {
        return "Current condition: " + mCurrentCondition + ", daily forecasts: " + mDailyForecasts + ", hourly forecasts: "
                + mHourlyForecasts;
    }

    // Parsed wind direction. Lookup accepts both abbreviations and full names, and descriptions
    // use the full names.
    public enum Direction {
        // N stands for north
        N,
        // E stands for east
        E,
        // S stands for south
        S,
        // W stands for west
        W,
        // NE stands for northeast
        NE,
        // SE stands for southeast
        SE,
        // NW stands for northwest
        NW,
        // SW stands for southwest
        SW,
        // NNE stands for north-northeast
        NNE,
        // ENE stands for east-northeast
        ENE,
        // SSE stands for south-southeast
        SSE,
        // ESE stands for east-southeast
        ESE,
        // NNW stands for north-northwest
        NNW,
        // WNW stands for west-northwest
        WNW,
        // SSW stands for south-southwest
        SSW,
        // WSW stands for west-southwest
        WSW;

        /**
         * Both maps must be kept in step with the constants. A constant missing from
         * descriptionMap gives a null description, and one missing from directionMap can never be
         * parsed.
         */
        static Map<String, Direction> directionMap = new HashMap<>(16);
        static HashMap<Direction, String> descriptionMap = new HashMap<>(16);

        static {
            directionMap.put("N", N);
            directionMap.put("E", E);
            directionMap.put("S", S);
            directionMap.put("W", W);
            directionMap.put("NE", NE);
            directionMap.put("SE", SE);
            directionMap.put("NW", NW);
            directionMap.put("SW", SW);
            directionMap.put("NNE", NNE);
            directionMap.put("ENE", ENE);
            directionMap.put("SSE", SSE);
            directionMap.put("ESE", ESE);
            directionMap.put("NNW", NNW);
            directionMap.put("WNW", WNW);
            directionMap.put("SSW", SSW);
            directionMap.put("WSW", WSW);
            directionMap.put("North", N);
            directionMap.put("East", E);
            directionMap.put("South", S);
            directionMap.put("West", W);
            directionMap.put("Northeast", NE);
            directionMap.put("Southeast", SE);
            directionMap.put("Northwest", NW);
            directionMap.put("Southwest", SW);
            directionMap.put("North-northeast", NNE);
            directionMap.put("East-northeast", ENE);
            directionMap.put("South-southeast", SSE);
            directionMap.put("East-southeast", ESE);
            directionMap.put("North-northwest", NNW);
            directionMap.put("West-northwest", WNW);
            directionMap.put("South-southwest", SSW);
            directionMap.put("West-southwest", WSW);

            descriptionMap.put(N, "North");
            descriptionMap.put(E, "East");
            descriptionMap.put(S, "South");
            descriptionMap.put(W, "West");
            descriptionMap.put(NE, "Northeast");
            descriptionMap.put(SE, "Southeast");
            descriptionMap.put(NW, "Northwest");
            descriptionMap.put(SW, "Southwest");
            descriptionMap.put(NNE, "North-northeast");
            descriptionMap.put(ENE, "East-northeast");
            descriptionMap.put(SSE, "South-southeast");
            descriptionMap.put(ESE, "East-southeast");
            descriptionMap.put(NNW, "North-northwest");
            descriptionMap.put(WNW, "West-northwest");
            descriptionMap.put(SSW, "South-southwest");
            descriptionMap.put(WSW, "West-southwest");
        }

        /**
         * Exact, case-sensitive match. "NNE" and "North-northeast" give NNE, while "north" gives
         * null. Null input also gives null.
         */
        public static Direction getDirection(String directionString) {
            return directionMap.get(directionString);
        }

        /**
         * Returns the full name, such as "North-northeast" for NNE, not the abbreviation.
         */
        public String getDescription() {
            return descriptionMap.get(this);
        }

    }

    /**
     * Exception thrown when parsing of a response returned from weather server failed.
     */
    public static class ResponseParseException extends Exception {
        public ResponseParseException(String detailMessage) {
            super(detailMessage);
        }
    }

    // Weather condition parsed from an icon code or a description. Anything unmatched becomes
    // UNKNOWN.
    public enum Condition {
        UNKNOWN,
        SUNNY,
        MOSTLY_SUNNY,
        PARTLY_SUNNY,
        CLOUDY,
        MOSTLY_CLOUDY,
        PARTLY_CLOUDY,
        RAIN,
        CHANCE_OF_RAIN,
        RAIN_SHOWER,
        SNOW,
        CHANCE_OF_SNOW,
        SNOW_SHOWER,
        STORM,
        CHANCE_OF_STORM,
        THUNDERSTORM,
        CHANCE_OF_THUNDERSTORM,
        SCATTERED_THUNDERSTORM,
        FLURRIES,
        CHANCE_OF_FLURRY,
        SLEET,
        CHANCE_OF_SLEET,
        DRIZZLE,
        CHANCE_OF_DRIZZLE,
        FROZEN_MIX,
        CHANCE_OF_FROZEN_MIX,
        HAZY,
        SMOKE,
        FOG,
        DUST,
        ICY,
        MIST,
        FAIR,
        CLEAR,
        WINDY,
        HOT,
        WARM,
        COLD,
        RAIN_SNOW,
        OVERCAST,
        ;

        @NonNull
        static Condition getConditionFromIcon(String condition) {
            String mapped = iconConditionMap.get(condition);
            if (TextUtils.isEmpty(mapped)) {
                return UNKNOWN;
            }

            return getConditionFromDescription(mapped);
        }

        @NonNull
        static Condition getConditionFromDescription(String description) {
            Condition result = conditionMap.get(description);
            if (result == null) {
                return UNKNOWN;
            }

            return result;
        }

        /**
         * Keys are display text, not constant names, so "Chance Of Flurries" maps to
         * CHANCE_OF_FLURRY.
         */
        static HashMap<String, Condition> conditionMap = new HashMap<>();

        static {
            conditionMap.put("Unknown", UNKNOWN);
            conditionMap.put("Sunny", SUNNY);
            conditionMap.put("Mostly Sunny", MOSTLY_SUNNY);
            conditionMap.put("Partly Sunny", PARTLY_SUNNY);
            conditionMap.put("Cloudy", CLOUDY);
            conditionMap.put("Mostly Cloudy", MOSTLY_CLOUDY);
            conditionMap.put("Partly Cloudy", PARTLY_CLOUDY);
            conditionMap.put("Rain", RAIN);
            conditionMap.put("Chance Of Rain", CHANCE_OF_RAIN);
            conditionMap.put("Rain Shower", RAIN_SHOWER);
            conditionMap.put("Snow", SNOW);
            conditionMap.put("Chance Of Snow", CHANCE_OF_SNOW);
            conditionMap.put("Snow Shower", SNOW_SHOWER);
            conditionMap.put("Storm", STORM);
            conditionMap.put("Chance Of Storm", CHANCE_OF_STORM);
            conditionMap.put("Thunderstorm", THUNDERSTORM);
            conditionMap.put("Chance Of Thunderstorm", CHANCE_OF_THUNDERSTORM);
            conditionMap.put("Scattered Thunderstorm", SCATTERED_THUNDERSTORM);
            conditionMap.put("Flurries", FLURRIES);
            conditionMap.put("Chance Of Flurries", CHANCE_OF_FLURRY);
            conditionMap.put("Sleet", SLEET);
            conditionMap.put("Chance Of Sleet", CHANCE_OF_SLEET);
            conditionMap.put("Drizzle", DRIZZLE);
            conditionMap.put("Chance Of Drizzle", CHANCE_OF_DRIZZLE);
            conditionMap.put("Frozen Mix", FROZEN_MIX);
            conditionMap.put("Chance Of Frozen Mix", CHANCE_OF_FROZEN_MIX);
            conditionMap.put("Hazy", HAZY);
            conditionMap.put("Smoke", SMOKE);
            conditionMap.put("Fog", FOG);
            conditionMap.put("Dust", DUST);
            conditionMap.put("Icy", ICY);
            conditionMap.put("Mist", MIST);
            conditionMap.put("Fair", FAIR);
            conditionMap.put("Clear", CLEAR);
            conditionMap.put("Windy", WINDY);
            conditionMap.put("Hot", HOT);
            conditionMap.put("Warm", WARM);
            conditionMap.put("Cold", COLD);
            conditionMap.put("Rain Snow", RAIN_SNOW);
            conditionMap.put("Overcast", OVERCAST);
        }

        /**
         * Icon codes cover only some of the conditions. The rest can only be reached through
         * getConditionFromDescription.
         */
        static HashMap<String, String> iconConditionMap = new HashMap<>();

        static {
            iconConditionMap.put("chanceflurries", "Chance Of Flurries");
            iconConditionMap.put("chancerain", "Chance Of Rain");
            iconConditionMap.put("chancesleet", "Chance Of Sleet");
            iconConditionMap.put("chancesnow", "Chance Of Snow");
            iconConditionMap.put("chancetstorms", "Chance Of Thunderstorm");
            iconConditionMap.put("clear", "Clear");
            iconConditionMap.put("cloudy", "Cloudy");
            iconConditionMap.put("flurries", "Flurries");
            iconConditionMap.put("fog", "Fog");
            iconConditionMap.put("hazy", "Hazy");
            iconConditionMap.put("mostlycloudy", "Mostly Cloudy");
            iconConditionMap.put("mostlysunny", "Mostly Sunny");
            iconConditionMap.put("partlycloudy", "Partly Cloudy");
            iconConditionMap.put("partlysunny", "Partly Sunny");
            iconConditionMap.put("rain", "Rain");
            iconConditionMap.put("sleet", "Sleet");
            iconConditionMap.put("snow", "Snow");
            iconConditionMap.put("sunny", "Sunny");
            iconConditionMap.put("tstorms", "Thunderstorm");
            iconConditionMap.put("unknown", "Unknown");
        }
    }
}
