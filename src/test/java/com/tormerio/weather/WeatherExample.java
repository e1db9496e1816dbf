/*
 * Runs two or three live queries one after another, each started and then awaited by waitForAnswer
 * before the next one begins. Both listeners store their answer in a field and raise mAnswered,
 * even on failure, when the result is null. The city search feeds the weather query by identifier;
 * the optional coordinate query uses startSync. print then walks CurrentCondition, the daily
 * forecasts and the hourly forecasts.
 */
package com.tormerio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's example: finds the cities for -Dkeyword and prints the weather of the first, then,
 * given -Dlat and -Dlon, the weather there. Left out of the plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class WeatherExample {
	private HSCitySearchResult mCities;
	private HSWeatherQueryResult mWeather;
	/**
	 * Raised by either listener and cleared by waitForAnswer, so one flag serves each query in
	 * turn.
	 */
	private boolean mAnswered;

	@Test
	public void run() throws InterruptedException {
		new HSCitySearchQuery(System.getProperty("keyword"), new HSCitySearchListener() {
			@Override
			public void onQueryFinished(boolean success, HSCitySearchResult cityResult) {
				mCities = cityResult;
				mAnswered = true;
			}
		}).start();
		waitForAnswer();
		// A null result means the search failed; the run then ends without failing the test.
		if (mCities == null || mCities.getCandidateCities().isEmpty()) {
			System.out.println("City search failed or found nothing");
			return;
		}
		for (CityInfo city : mCities.getCandidateCities()) {
			System.out.println("Candidate " + city);
		}

		// Only the first candidate's identifier is queried.
		new HSWeatherQuery(mCities.getCandidateCities().get(0).getIdentifier(), mWeatherListener).start();
		waitForAnswer();
		print(mWeather);

		if (System.getProperty("lat") != null && System.getProperty("lon") != null) {
			// If startSync has already called the listener, waitForAnswer finds mAnswered set,
			// returns at once and clears it.
			new HSWeatherQuery(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lon")),
					mWeatherListener).startSync();
			waitForAnswer();
			print(mWeather);
		}
	}

	private final HSWeatherQueryListener mWeatherListener = new HSWeatherQueryListener() {
		@Override
		public void onQueryFinished(boolean isQuerySucceeded, HSWeatherQueryResult queryResult) {
			mWeather = queryResult;
			mAnswered = true;
		}
	};

	// Listeners are called on the main thread, whose looper Robolectric keeps paused.
	private void waitForAnswer() throws InterruptedException {
		// After 15 seconds it returns anyway, and the result field keeps whatever it held before.
		long end = System.currentTimeMillis() + 15000;
		while (!mAnswered && System.currentTimeMillis() < end) {
			// Idling runs the listener callbacks posted to the main looper on this thread; the
			// sleep gives the request thread time between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		mAnswered = false;
	}

	private static void print(HSWeatherQueryResult weather) {
		if (weather == null) {
			System.out.println("Weather query failed");
			return;
		}
		CurrentCondition now = weather.getCurrentCondition();
		System.out.println("Weather in " + now.getCityName() + " (" + weather.getCityId() + ", " + weather.getTimeZone() + ")");
		System.out.printf("  now: %s (%s), %d C / %d F, feels like %d C / %d F%n", now.getCondition(),
				now.getConditionDescription(), now.getCelsius(), now.getFahrenheit(), now.getFeelsLikeCelsius(),
				now.getFeelsLikeFahrenheit());
		HSWeatherQueryResult.Direction direction = now.getWindDirection();
		// A null direction is shown as calm; %.0f%% prints the humidity as a whole percent.
		System.out.printf("  wind: %s at %.1f km/h (%.1f mph), humidity %.0f%%%n",
				direction == null ? "calm" : direction.getDescription(), now.getWindSpeedKph(), now.getWindSpeedMph(),
				now.getHumidity());
		System.out.printf("  sunrise %d:%02d, sunset %d:%02d%n", now.getSunriseHours(), now.getSunriseMinutes(),
				now.getSunsetHours(), now.getSunsetMinutes());
		for (DailyForecast day : weather.getDailyForecasts()) {
			System.out.printf("  %s %d/%d: %s, %d..%d C, rain %d%%%n", day.getWeekday(), day.getMonth(), day.getDay(),
					day.getCondition(), day.getLowCelsius(), day.getHighCelsius(), day.getPop());
		}
		for (HourlyForecast hour : weather.getHourlyForecasts()) {
			System.out.printf("  %02d:00 %s, %d C, rain %d%%%n", hour.getHour(), hour.getCondition(), hour.getCelsius(),
					hour.getPop());
		}
	}
}
