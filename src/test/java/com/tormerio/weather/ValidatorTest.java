/*
 * Exercises the static Validator checks that decide whether a parsed weather reading is plausible,
 * each taking raw values and returning a boolean. First, everyday values pass and UNKNOWN_VALUE
 * fails; then come the exact range ends, the rules that tie two values together, and the Direction
 * lookup by code or by description.
 */
package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormerio.weather.HSWeatherQueryResult.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	private static final int UNKNOWN = HSWeatherQueryResult.UNKNOWN_VALUE;

	@Test
	public void acceptsOrdinaryReadingsAndRejectsTheUnknownSentinel() {
		assertTrue(Validator.validateTemperatureCelsius(21));
		assertTrue(Validator.validateTemperatureFahrenheit(70));
		assertTrue(Validator.validateTemperatureRangeCelsius(12, 21));
		assertTrue(Validator.validateWindSpeedKph(14.5, Direction.WNW));
		assertTrue(Validator.validateVisibility(16.1));
		assertTrue(Validator.validatePercentage(65));
		assertTrue(Validator.validateSunriseTime(6, 42));
		assertTrue(Validator.validateSunsetTime(19, 5));
		assertTrue(Validator.validateDate(12, 16));
		assertTrue(Validator.validateHour(14));

		assertFalse(Validator.validateTemperatureCelsius(UNKNOWN));
		assertFalse(Validator.validateTemperatureFahrenheit(UNKNOWN));
		// The sentinel fails here even with a null direction, where a calm 0 would pass.
		assertFalse(Validator.validateWindSpeedMph(UNKNOWN, null));
		assertFalse(Validator.validateVisibility(UNKNOWN));
		assertFalse(Validator.validatePercentage(UNKNOWN));
		assertFalse(Validator.validateSunriseTime(UNKNOWN, 0));
		assertFalse(Validator.validateHour(UNKNOWN));
	}

	@Test
	public void boundaries() {
		// inclusive ends
		assertTrue(Validator.validateTemperatureCelsius(-93));
		assertTrue(Validator.validateTemperatureCelsius(68));
		assertFalse(Validator.validateTemperatureCelsius(69));
		assertTrue(Validator.validateTemperatureFahrenheit(154));
		assertFalse(Validator.validateTemperatureFahrenheit(-137));
		// 253 mph is about 407.2 km/h, just under the 408.1 km/h that fails, so both units meet a
		// similar ceiling.
		assertTrue(Validator.validateWindSpeedMph(253, Direction.N));
		assertFalse(Validator.validateWindSpeedKph(408.1, Direction.N));
		assertTrue(Validator.validateVisibility(0));
		assertTrue(Validator.validatePercentage(100));
		// 100.5 fails, so the percentage is judged as a double and not rounded down to 100.
		assertFalse(Validator.validatePercentage(100.5));
		assertFalse(Validator.validateHour(24));
		// an inverted pair fails only when both ends are known
		assertFalse(Validator.validateTemperatureRangeCelsius(30, 20));
		// One unknown end skips the order check, so a day with only a high still passes.
		assertTrue(Validator.validateTemperatureRangeCelsius(UNKNOWN, 20));
		assertFalse(Validator.validateTemperatureRangeFahrenheit(80, 70));
		// zero wind is calm only without a direction
		assertTrue(Validator.validateWindSpeedKph(0, null));
		// Zero speed with a direction contradicts itself and fails; a negative speed fails either
		// way.
		assertFalse(Validator.validateWindSpeedKph(0, Direction.N));
		assertFalse(Validator.validateWindSpeedMph(-1, null));
		// sunrise before noon, sunset from noon on
		assertTrue(Validator.validateSunriseTime(11, 59));
		// 12:05 fails as a sunrise and 12:00 passes as a sunset, so noon itself counts as
		// afternoon; minute 60 is out of range.
		assertFalse(Validator.validateSunriseTime(12, 5));
		assertTrue(Validator.validateSunsetTime(12, 0));
		assertFalse(Validator.validateSunsetTime(11, 59));
		assertFalse(Validator.validateSunsetTime(18, 60));
		// dates are parsed strictly
		assertFalse(Validator.validateDate(2, 30));
		assertFalse(Validator.validateDate(13, 1));
		assertTrue(Validator.validateDate(2, 5));
	}

	@Test
	public void namesWindDirections() {
		assertEquals(Direction.NNE, Direction.getDirection("NNE"));
		// Both the code and the full description are accepted, but case must match exactly, so
		// 'north' gives null.
		assertEquals(Direction.NNE, Direction.getDirection("North-northeast"));
		assertNull(Direction.getDirection("north"));
		assertEquals("North-northeast", Direction.NNE.getDescription());
		// Each constant's description must map back to that constant, so descriptions must stay
		// unique.
		for (Direction direction : Direction.values()) {
			assertEquals(direction, Direction.getDirection(direction.getDescription()));
		}
	}
}
