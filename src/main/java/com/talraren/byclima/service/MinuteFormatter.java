/*
 * Converts between a count of minutes since midnight and hour-minute text. Output is either "H:MM"
 * with a space-padded hour or the compact "HHMM". Only the four-digit compact form can be parsed
 * back, and bad input is reported as the checked MinuteFormatException.
 */
package com.talraren.byclima.service;

import java.util.Locale;

public class MinuteFormatter {
	private MinuteFormatter() {
	}

	public static String getFormattedMinute(int minute) {
		return getFormattedMinute(minute, true);
	}

	/**
	 * For example, 75 gives " 1:15" with the separator and "0115" without it. Hours are not
	 * wrapped at 24, so 1500 gives "25:00".
	 */
	public static String getFormattedMinute(int minute, boolean separator) {
		int hours = minute / 60;
		int minutes = minute % 60;

		if (separator) {
			return String.format(Locale.getDefault(), "%2d:%02d", hours, minutes);
		}
		else {
			return String.format(Locale.getDefault(), "%02d%02d", hours, minutes);
		}
	}

	/**
	 * Accepts only four characters forming hours 0–23 and minutes 0–59; for example "0130" returns
	 * 90, while "2400" and "12:3" throw.
	 */
	public static int parseFormattedMinute(String value) throws MinuteFormatException {
		if (value.length() != 4) {
			throw new MinuteFormatException();
		}

		try {
			int hours = Integer.parseInt(value.substring(0, 2));
			int minutes = Integer.parseInt(value.substring(2, 4));

			if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
				throw new MinuteFormatException();
			}

			return hours * 60 + minutes;
		}
		catch (NumberFormatException e) {
			throw new MinuteFormatException();
		}
	}

	public static class MinuteFormatException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
