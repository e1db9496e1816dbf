/*
 * Checks how HSWeatherQueryResult and its CurrentCondition, DailyForecast and HourlyForecast parts
 * turn a weather JSON answer into values. It covers a round trip through the saved JSON, readings
 * that are rejected and become UNKNOWN_VALUE, the icon outranking the text when a Condition is
 * picked, and post-processing that may put the first hourly forecast in place of the current
 * reading. Post-processing is steered by libWeather system properties, which tests change only
 * through mProperties, and the @After hook puts them back before the next test. An error object
 * under response is expected to surface as ResponseParseException.
 */
package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tormerio.weather.HSWeatherQueryResult.Condition;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSWeatherQueryResultTest {
	/**
	 * Short alias; each getter is expected to return this sentinel in place of a rejected or
	 * missing value.
	 */
	private static final int UNKNOWN = HSWeatherQueryResult.UNKNOWN_VALUE;

	/**
	 * Keeps each property's value from before its first change, so restoreProperties can undo
	 * everything a test set.
	 */
	private final SavedProperties mProperties = new SavedProperties();

	@After
	public void restoreProperties() {
		// Runs after every test, passed or failed, so a raised threshold or disabled
		// post-processing cannot leak into later tests.
		mProperties.restore();
	}

	// A weather answer whose current reading is currentCelsius under currentIcon, and whose
	// first hourly forecast is 24 C, 75 F and rain.
	private static JSONObject weather(int currentCelsius, String currentIcon) throws Exception {
		// Keys without quotes and single-quoted strings rely on org.json's lenient parser; only
		// the current temperature and icon vary, while temp_f stays 68.
		return new JSONObject("{location:{l:'/q/zmw:94102.1.99999',tz_long:'America/Los_Angeles'},"
				+ "current_observation:{icon:'" + currentIcon + "',temp_c:" + currentCelsius + ",temp_f:68,"
				+ "feelslike_c:19,wind_dir:'WNW',wind_kph:14.5,relative_humidity:'65%'},"
				+ "sun_phase:{sunrise:{hour:7,minute:12},sunset:{hour:16,minute:53}},"
				+ "forecast:{simpleforecast:{forecastday:[{icon:'clear',high:{celsius:21},low:{celsius:12},"
				+ "date:{month:12,day:16,weekday:'Wednesday'}}]}},"
				+ "hourly_forecast:[{icon:'rain',temp:{metric:24,english:75},FCTTIME:{hour:14}}]}");
	}

	@Test
	public void rebuildsTheSameResultFromItsSavedJson() throws Exception {
		// Serialises with getJSONInfoString and parses that text back, so every field asserted
		// below must survive the saved form, not only the network answer.
		String saved = new HSWeatherQueryResult(weather(20, "clear")).getJSONInfoString();
		HSWeatherQueryResult result = new HSWeatherQueryResult(new JSONObject(saved));

		assertEquals("/q/zmw:94102.1.99999", result.getCityId());
		assertEquals("America/Los_Angeles", result.getTimeZone());
		CurrentCondition current = result.getCurrentCondition();
		assertEquals(Condition.CLEAR, current.getCondition());
		assertEquals(19, current.getFeelsLikeCelsius());
		assertEquals(HSWeatherQueryResult.Direction.WNW, current.getWindDirection());
		assertEquals(14.5, current.getWindSpeedKph(), 0);
		// The string '65%' is expected to come back as the number 65.
		assertEquals(65, current.getHumidity(), 0);
		assertEquals(16, current.getSunsetHours());
		DailyForecast day = result.getDailyForecasts().get(0);
		assertEquals(21, day.getHighCelsius());
		assertEquals("Wednesday", day.getWeekday());
		assertEquals(14, result.getHourlyForecasts().get(0).getHour());
	}

	@Test
	public void rejectedReadingsBecomeUnknown() throws Exception {
		// Celsius 80 is expected to be rejected while temp_f 68 stays, so each scale is judged on
		// its own; wind_kph 0 with direction N, humidity 'n/a' and a 13:00 sunrise also become
		// UNKNOWN, sunrise hour and minute together.
		CurrentCondition current = new CurrentCondition(new JSONObject(
				"{current_observation:{temp_c:80,temp_f:68,wind_dir:'N',wind_kph:0,relative_humidity:'n/a'},"
						+ "sun_phase:{sunrise:{hour:13,minute:0}}}"));
		assertEquals(UNKNOWN, current.getCelsius());
		assertEquals(68, current.getFahrenheit());
		assertEquals(UNKNOWN, current.getWindSpeedKph(), 0);
		assertEquals(UNKNOWN, current.getHumidity(), 0);
		assertEquals(UNKNOWN, current.getSunriseHours());
		assertEquals(UNKNOWN, current.getSunriseMinutes());

		DailyForecast day = new DailyForecast(new JSONObject(
				"{low:{celsius:30,fahrenheit:50},high:{celsius:20,fahrenheit:70},pop:120,date:{month:2,day:30}}"));
		assertEquals(UNKNOWN, day.getLowCelsius());
		assertEquals(UNKNOWN, day.getHighCelsius());
		assertEquals(50, day.getLowFahrenheit());
		assertEquals(UNKNOWN, day.getPop());
		assertEquals(UNKNOWN, day.getMonth());

		// a forecast entry without its temperature object
		HourlyForecast hour = new HourlyForecast(new JSONObject("{icon:'rain',FCTTIME:{hour:14}}"));
		assertEquals(UNKNOWN, hour.getCelsius());
		assertEquals(UNKNOWN, hour.getFahrenheit());
		// Only the high object is given, so both low readings are expected to be UNKNOWN.
		day = new DailyForecast(new JSONObject("{high:{celsius:20,fahrenheit:70}}"));
		assertEquals(UNKNOWN, day.getLowCelsius());
		assertEquals(UNKNOWN, day.getLowFahrenheit());
	}

	@Test
	public void iconDecidesTheConditionAndDescriptionIsTheFallback() throws Exception {
		// A known icon wins over a conflicting text; with an empty icon the condition text 'Fog'
		// is used.
		assertEquals(Condition.RAIN, new HourlyForecast(new JSONObject("{icon:'rain',condition:'Fog'}")).getCondition());
		assertEquals(Condition.FOG, new HourlyForecast(new JSONObject("{icon:'',condition:'Fog'}")).getCondition());
		// Daily entries take their text from conditions, not condition; with icon 'nt_odd' the
		// expected result matches that text.
		assertEquals(Condition.CHANCE_OF_FLURRY,
				new DailyForecast(new JSONObject("{icon:'nt_odd',conditions:'Chance Of Flurries'}")).getCondition());
		// Neither icon nor text known gives Condition.UNKNOWN rather than null.
		assertEquals(Condition.UNKNOWN, new DailyForecast(new JSONObject("{icon:'',conditions:'Odd'}")).getCondition());
	}

	@Test
	public void postProcessingTakesTheFirstHourlyForecast() throws Exception {
		// Current 20 C is 4 below the hourly 24 C, past the default threshold of 3, and its icon
		// is 'unknown', so the hourly 24 C, 75 F and RAIN are expected to take over.
		CurrentCondition current = new HSWeatherQueryResult(weather(20, "unknown")).getCurrentCondition();
		assertEquals(24, current.getCelsius());
		assertEquals(75, current.getFahrenheit());
		assertEquals(Condition.RAIN, current.getCondition());

		// a gap within the default threshold of 3 is kept
		assertEquals(22, new HSWeatherQueryResult(weather(22, "clear")).getCurrentCondition().getCelsius());

		// With a threshold of 5, the same 4-degree gap that was replaced above is kept, so 20
		// stays.
		mProperties.set("libWeather.TemperatureConsistencyThreshold", "5");
		assertEquals(20, new HSWeatherQueryResult(weather(20, "clear")).getCurrentCondition().getCelsius());

		// With post-processing off, even a 14-degree gap and an unknown icon leave the reading as
		// given.
		mProperties.set("libWeather.ResultPostProcessingEnabled", "false");
		current = new HSWeatherQueryResult(weather(10, "unknown")).getCurrentCondition();
		assertEquals(10, current.getCelsius());
		assertEquals(Condition.UNKNOWN, current.getCondition());
	}

	@Test
	public void errorUnderResponseThrowsWithItsDescription() throws Exception {
		try {
			// Only the error description is expected to reach the exception message; the type is
			// not checked.
			new HSWeatherQueryResult(new JSONObject(
					"{response:{error:{type:'querynotfound',description:'No cities match your search query'}}}"));
			fail("no ResponseParseException");
		} catch (HSWeatherQueryResult.ResponseParseException e) {
			assertEquals("No cities match your search query", e.getMessage());
		}
	}
}
