/*
 * Runs HSCitySearchQuery and HSWeatherQuery over HTTP against WeatherServer. The server is
 * launched once per class as a separate java process from the project root, and its first output
 * line gives the port. Before each test the libCommons Domain and AppID properties point the
 * queries at it. Recorder implements both listeners, counts calls and keeps the last success flag
 * and result. Asynchronous starts are awaited by idling the main looper, while startSync and
 * start(true) are checked straight away, so the tests expect those to call the listener before
 * they return.
 */
package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.weather.HSWeatherQueryResult.Condition;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The network queries against the stand-in back end, started once for the class as README says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class WeatherServerQueryTest {
	private static final String SAN_FRANCISCO = "/q/zmw:94102.1.99999";

	private static Process sServer;
	private static String sDomain;

	private final SavedProperties mProperties = new SavedProperties();

	// Records the calls of either listener.
	private static class Recorder implements HSCitySearchListener, HSWeatherQueryListener {
		/**
		 * Zero means no call yet; tests that expect silence assert it is still 0 after waiting.
		 */
		int mCalls;
		boolean mSuccess;
		Object mResult;

		@Override
		public void onQueryFinished(boolean success, HSCitySearchResult cityResult) {
			record(success, cityResult);
		}

		@Override
		public void onQueryFinished(boolean isQuerySucceeded, HSWeatherQueryResult queryResult) {
			record(isQuerySucceeded, queryResult);
		}

		private void record(boolean success, Object result) {
			mCalls++;
			mSuccess = success;
			mResult = result;
		}

		// Idles the main looper until the listener is called or the time is up.
		Recorder await(long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (mCalls == 0 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs the source file with the same JDK's java launcher and port 0, so the server picks a
		// free port; redirectErrorStream merges its stderr into the stream read below.
		sServer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/WeatherServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
		assertNotNull("the server did not start", line);
		sDomain = "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Waits for the process to exit, so its port and files are released before the next test
		// class runs.
		sServer.destroy();
		sServer.waitFor();
	}

	@Before
	public void pointAtServer() {
		// Set per test rather than per class because @After restores them, and one test points
		// Domain elsewhere.
		mProperties.set("libCommons.Domain", sDomain);
		mProperties.set("libCommons.AppID", "12");
	}

	@After
	public void restoreProperties() {
		mProperties.restore();
	}

	@Test
	public void findsCitiesForAPartialName() throws Exception {
		Recorder recorder = new Recorder();
		new HSCitySearchQuery("san", recorder).start();
		assertTrue(recorder.await(10000).mSuccess);

		List<CityInfo> cities = ((HSCitySearchResult) recorder.mResult).getCandidateCities();
		// The server matches names by case-insensitive prefix in table order, so 'san' is expected
		// to give two cities, San Francisco first.
		assertEquals(2, cities.size());
		assertEquals("San Francisco", cities.get(0).getCityName());
		assertEquals(SAN_FRANCISCO, cities.get(0).getIdentifier());
		assertEquals("US", cities.get(0).getCountryCode());
		assertEquals(-122.4194, cities.get(0).getLongitude(), 1e-9);
		assertEquals("San Diego", cities.get(1).getCityName());
	}

	@Test
	public void weatherByIdentifier() throws Exception {
		Recorder recorder = new Recorder();
		new HSWeatherQuery(SAN_FRANCISCO, recorder).startSync();
		// startSync returns with the listener called
		assertTrue(recorder.mSuccess);

		HSWeatherQueryResult result = (HSWeatherQueryResult) recorder.mResult;
		assertEquals(SAN_FRANCISCO, result.getCityId());
		assertEquals("San Francisco", result.getCurrentCondition().getCityName());
		assertEquals(Condition.PARTLY_CLOUDY, result.getCurrentCondition().getCondition());
		assertEquals(13, result.getCurrentCondition().getCelsius());
		assertEquals(3, result.getDailyForecasts().size());
		assertEquals(Condition.RAIN, result.getDailyForecasts().get(1).getCondition());
		assertEquals(3, result.getHourlyForecasts().size());
		assertEquals(57, result.getHourlyForecasts().get(1).getFahrenheit());
	}

	@Test
	public void weatherByCoordinates() throws Exception {
		Recorder recorder = new Recorder();
		// These coordinates go to the table city nearest by great-circle angle, whose weather file
		// gives the Europe/London zone.
		new HSWeatherQuery(51.47, -0.45, recorder).start();
		assertTrue(recorder.await(10000).mSuccess);

		HSWeatherQueryResult result = (HSWeatherQueryResult) recorder.mResult;
		assertEquals("Europe/London", result.getTimeZone());
		assertEquals(3, result.getCurrentCondition().getFeelsLikeCelsius());
		assertEquals(HSWeatherQueryResult.Direction.SW, result.getCurrentCondition().getWindDirection());
		assertEquals(Condition.FOG, result.getDailyForecasts().get(2).getCondition());
	}

	@Test
	public void failuresReachTheListenerAsFalseAndNull() throws Exception {
		Recorder unknownCity = new Recorder();
		// An identifier missing from the table gets an error under response, which is expected to
		// reach the listener once, as false with a null result.
		new HSWeatherQuery("/q/zmw:nowhere", unknownCity).startSync();
		assertEquals(1, unknownCity.mCalls);
		assertEquals(false, unknownCity.mSuccess);
		assertNull(unknownCity.mResult);

		// Binding port 0 and closing the socket leaves a port that is very likely free, so a
		// connection there is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			mProperties.set("libCommons.Domain", "http://127.0.0.1:" + socket.getLocalPort());
		}
		Recorder unreachable = new Recorder();
		// Checked without waiting, so start(true) is expected to report the refused connection
		// before it returns.
		new HSCitySearchQuery("san", unreachable).start(true);
		assertEquals(1, unreachable.mCalls);
		assertEquals(false, unreachable.mSuccess);
		assertNull(unreachable.mResult);
	}

	@Test
	public void sendsNothingWithoutDomain() throws Exception {
		// With no Domain, neither query is expected to reach the listener, sync or async, even
		// after half a second of idling.
		mProperties.set("libCommons.Domain", null);
		Recorder recorder = new Recorder();
		new HSWeatherQuery(SAN_FRANCISCO, recorder).startSync();
		new HSCitySearchQuery("san", recorder).start(true);
		assertEquals(0, recorder.await(500).mCalls);
	}

	@Test
	public void emptyKeywordAnswersAtOnceWithNoCities() {
		Recorder recorder = new Recorder();
		// The empty keyword is answered without a request: one successful call with an empty list,
		// checked without idling.
		new HSCitySearchQuery("", recorder).start();
		assertEquals(1, recorder.mCalls);
		assertTrue(recorder.mSuccess);
		assertTrue(((HSCitySearchResult) recorder.mResult).getCandidateCities().isEmpty());
	}

	@Test
	public void cancelRightAfterStartSilencesTheListener() throws Exception {
		Recorder recorder = new Recorder();
		HSWeatherQuery query = new HSWeatherQuery(SAN_FRANCISCO, recorder);
		query.start();
		// Cancelling before the main looper runs the posted callback is expected to keep the
		// listener from ever being called.
		query.cancel();
		assertEquals(0, recorder.await(1500).mCalls);
	}
}
