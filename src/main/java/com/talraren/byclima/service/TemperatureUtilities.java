/*
 * Converts Celsius readings to Fahrenheit and formats them for display in the chosen unit; every
 * temperature given to these methods is taken to be in Celsius.
 */
package com.talraren.byclima.service;

import android.content.Context;

import com.talraren.byclima.model.settings.SoundAspectSettings;

public class TemperatureUtilities {
	private TemperatureUtilities() {
	}

	public static float convertToFahrenheit(float temperatureInCelsius) {
		return convertToFahrenheit(temperatureInCelsius, false);
	}

	public static String getFormattedTemperature(Context context, float temperature, SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit) {
		return getFormattedTemperature(context, temperature, temperatureUnit, true, false);
	}

	/**
	 * The decimals are chosen from the Celsius input before conversion. In Celsius, whole values
	 * print with no decimals (20.0 gives "20") and others with one (20.5 gives "20.5"). In
	 * Fahrenheit, one decimal is printed unless fahrenheitIntegerAllowed is set, in which case the
	 * value is rounded: 20.5 becomes 68.9 and prints "69". The resources' locale decides the
	 * decimal separator.
	 */
	public static String getFormattedTemperature(Context context, float temperature, SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit, boolean includeSymbol, boolean fahrenheitIntegerAllowed) {
		String formatString;

		if ((temperatureUnit == SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS && temperature == (int)temperature) ||
			(temperatureUnit == SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT && fahrenheitIntegerAllowed)) {
			formatString = "%1$.0f%2$s";
		}
		else {
			formatString = "%1$.1f%2$s";
		}

		if (temperatureUnit == SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT) {
			temperature = convertToFahrenheit(temperature);
		}

		String symbol = "";
		if (includeSymbol) {
			symbol = temperatureUnit.getSymbol(context);
		}

		return String.format(context.getResources().getConfiguration().locale, formatString, temperature, symbol);
	}

	/**
	 * isDelta is for temperature differences, which leave out the 32 offset: a 5 degree Celsius
	 * difference is 9 degrees Fahrenheit, not 41.
	 */
	public static float convertToFahrenheit(float temperatureInCelsius, boolean isDelta) {
		float temperatureInFahrenheit;

		if (isDelta) {
			temperatureInFahrenheit = temperatureInCelsius * 1.8f;
		}
		else {
			temperatureInFahrenheit = temperatureInCelsius * 1.8f + 32;
		}

		return temperatureInFahrenheit;
	}
}
