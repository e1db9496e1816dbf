package com.tormerio.weather;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * This class contains methods to validate data returned from backend server.
 */
public class Validator {

    /**
     * Bounds are inclusive in all checks below. UNKNOWN_VALUE (-999) lies outside every range
     * here, so it never passes as a real reading.
     */
    private static final int LOWEST_TEMPERATURE_CELSIUS = -93;
    private static final int HIGHEST_TEMPERATURE_CELSIUS = 68;
    private static final int LOWEST_TEMPERATURE_FAHRENHEIT = -136;
    private static final int HIGHEST_TEMPERATURE_FAHRENHEIT = 154;
    private static final double HIGHEST_WIND_SPEED_MPH = 253;
    private static final double HIGHEST_WIND_SPEED_KPH = 408;
    private static final double HIGHEST_VISIBILITY = 200;

    /**
     * Check if a temperature value is a valid value between -93 and 68 in Celsius degree.
     *
     * @param temperature A temperature in Celsius degree.
     * @return True if the temperature is valid, false otherwise.
     */
    public static boolean validateTemperatureCelsius(int temperature) {
        // Inclusive, so 68 passes and 69 fails.
        return LOWEST_TEMPERATURE_CELSIUS <= temperature && temperature <= HIGHEST_TEMPERATURE_CELSIUS;
    }

    /**
     * Check if a temperature value is a valid value between -136 and 154 in Fahrenheit degree.
     *
     * @param temperature A temperature in Fahrenheit degree.
     * @return True if the temperature is valid, false otherwise.
     */
    public static boolean validateTemperatureFahrenheit(int temperature) {
        return LOWEST_TEMPERATURE_FAHRENHEIT <= temperature && temperature <= HIGHEST_TEMPERATURE_FAHRENHEIT;
    }

    /**
     * Check if a temperature range is a valid. The range is only rejected when both temperatures are inside [-93,68] and the low
     * temperature is higher than the high temperature.
     *
     * @param lowCelsius    Low temperature in Celsius degree.
     * @param highCelsius   High temperature in Celsius degree.
     * @return True if the temperature range is valid, false otherwise.
     */
    public static boolean validateTemperatureRangeCelsius(int lowCelsius, int highCelsius) {
        // Rejects only an inverted pair that is fully in range. (30, 20) fails, while (-999, 20)
        // passes because an unknown bound cannot be compared.
        return lowCelsius <= highCelsius || !validateTemperatureCelsius(lowCelsius) || !validateTemperatureCelsius(highCelsius);
    }

    /**
     * Check if a temperature range is a valid. The range is only rejected when both temperatures are inside [-136,154] and the low
     * temperature is higher than the high temperature.
     *
     * @param lowFahrenheit    Low temperature in Fahrenheit degree.
     * @param highFahrenheit   High temperature in Fahrenheit degree.
     * @return True if the temperature range is valid, false otherwise.
     */
    public static boolean validateTemperatureRangeFahrenheit(int lowFahrenheit, int highFahrenheit) {
        return lowFahrenheit <= highFahrenheit || !validateTemperatureFahrenheit(lowFahrenheit)
                || !validateTemperatureFahrenheit(highFahrenheit);
    }

    /**
     * Check if a wind speed value is a valid value between 0 and 253 MPH. A zero speed is only valid without a direction.
     *
     * @param speedMph             A wind speed in MPH unit
     * @param windSpeedDirection   Direction of wind.
     * @return True if both the wind speed and whid direction value are valid.
     */
    public static boolean validateWindSpeedMph(double speedMph, HSWeatherQueryResult.Direction windSpeedDirection) {
        // A zero speed passes only with no direction: (0, null) passes and (0, N) fails. Any
        // positive speed up to 253 passes with or without a direction, and negatives always fail.
        return (windSpeedDirection == null && speedMph == 0) || (speedMph > 0 && speedMph <= HIGHEST_WIND_SPEED_MPH);
    }

    /**
     * Check if a wind speed value is a valid value between 0 and 408 KPH. A zero speed is only valid without a direction.
     *
     * @param speedKph             A wind speed in KPH unit.
     * @param windSpeedDirection   Direction of wind.
     * @return True if both the wind speed and whid direction value are valid.
     */
    public static boolean validateWindSpeedKph(double speedKph, HSWeatherQueryResult.Direction windSpeedDirection) {
        return (windSpeedDirection == null && speedKph == 0) || (speedKph > 0 && speedKph <= HIGHEST_WIND_SPEED_KPH);
    }

    /**
     * Check if a visibility value is a valid value between 0 and 200.
     *
     * @param visibility Visbility value.
     * @return      True if the visibility value is valid.
     */
    public static boolean validateVisibility(double visibility) {
        // Both 0 and 200 pass.
        return visibility >= 0 && visibility <= HIGHEST_VISIBILITY;
    }

    /**
     * Check if a percentage value is a valid value between 0 and 100. This can be used for precipitation chance percentage, relative
     * humidity percentage etc.
     *
     * @param percentage A percentage value to check.
     * @return True if the percentage value is valid.
     */
    public static boolean validatePercentage(double percentage) {
        // Takes a double, so 99.5 passes.
        return percentage >= 0 && percentage <= 100;
    }

    /**
     * Check if the sunrise time is a valid time, in that the hour value should range from 0-11 (AM) and minute from 0 to 59.
     *
     * @param hour A hour value.
     * @param minute A minute value.
     * @return True if the given time is valid, false otherwise.
     */
    public static boolean validateSunriseTime(int hour, int minute) {
        // Sunrise must fall before noon, so 11:59 passes and 12:05 fails.
        return 0 <= hour && hour < 12 && 0 <= minute && minute < 60;
    }

    /**
     * Check if the sunset time is a valid time, in that the hour value should range from 12-23 (PM) and minute from 0 to 59.
     *
     * @param hour A hour value.
     * @param minute A minute value.
     * @return True if the given time is valid, false otherwise.
     */
    public static boolean validateSunsetTime(int hour, int minute) {
        // Sunset must fall at or after noon, so 12:00 passes and 11:59 fails.
        return 12 <= hour && hour < 24 && 0 <= minute && minute < 60;
    }

    /**
     * Check if the date given by the month and day numbers is valid. The check is done by parsing "month/day" using
     * <code>SimpleDateFormat("MM/dd")</code>. No parsing exception indicates that the month and day is valid, and vice versa.
     *
     * @param month Month number. [1, 12]
     * @param day Day number. [1, 31]
     * @return True if the if the date given by the month and day numbers is parsable, false otherwise.
     */
    @SuppressLint("DefaultLocale")
    public static boolean validateDate(int month, int day) {
        // A new formatter per call avoids sharing a SimpleDateFormat, whose instances are not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        // Non-lenient parsing rejects 2/30 instead of rolling it into March. With no year in the
        // pattern, the default year is not a leap year, so 2/29 is also rejected.
        dateFormat.setLenient(false);
        try {
            // "MM" and "dd" still parse unpadded numbers, so month 2 and day 5 give "2/5", which
            // passes.
            dateFormat.parse(String.format("%d/%d", month, day));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Check if a timer hour number is valid. Valid hour number should be between [0, 23].
     *
     * @param hour The hour number to check.
     * @return True if the hour number is valid, false otherwise.
     */
    public static boolean validateHour(int hour) {
        // 24 fails, since midnight is 0.
        return 0 <= hour && hour < 24;
    }
}
