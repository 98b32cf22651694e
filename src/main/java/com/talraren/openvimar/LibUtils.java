/*
 * Stateless static helpers for formatting durations, checking dotted IPv4 text, reading screen
 * state, hex dumps and little-endian conversion between byte arrays and numbers. The
 * toShort/toInt/toUint readers and the toBytes writers share one layout, with the least
 * significant byte at index 0, so each writer's output can be read back by its matching reader.
 */
package com.talraren.openvimar;

import android.content.Context;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LibUtils {

	private static final int DEVICE_TABLET = 0;
	private static final int DEVICE_SMARTPHONE = 1;
	private static final String PREF_DEVICE_TYPE = "device_type";
	/**
	 * Each octet accepts 0 to 255, including zero-padded forms such as "001" or "099", and anchors
	 * force the whole string to match.
	 */
	private static final String PATTERN =
			"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
					"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	
	/**
	 * Example: 3,723,000 ms gives 3723 s, 62 min, 1 h, so "01:02:03"; 125,000 ms has zero hours
	 * and prints "02:05". Hours are dropped whenever they are zero, even after a day, so
	 * 86,400,000 ms prints "1d 00:00".
	 */
	public static String formatTime(long milliseconds) {

		long seconds = milliseconds / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 24;

		String sec = String.valueOf(seconds);
		String min = String.valueOf(minutes);
		String hrs = String.valueOf(hours);

		if (seconds < 10) {
			sec = "0" + seconds;
		}
		if (minutes < 10) {
			min = "0" + minutes;
		}
		if (hours < 10) {
			hrs = "0" + hours;
		}
		String d = "";
		if (days > 0) {
			d = days + "d ";
		}
		String h = "";
		if (hours > 0) {
			h = hrs + ":";
		}
		return d + h + min + ":" + sec;
	}

	public static boolean validate(final String ip) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(ip);
		return matcher.matches();  	  	    	
	}


	public static boolean isScreenOn(Context context) {
		PowerManager lPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return lPM.isScreenOn();
	}


	public static String intToIp(int i) {

		return ( i & 0xFF) + "." +
				((i >>> 8) & 0xFF) + "." +
				((i >>> 16) & 0xFF) + "." +
				( i >>> 24 & 0xFF) ;

	}
	public static byte[] toByteArray (Vector <Byte> byteVector){
		byte[] byteArray = new byte [byteVector.size()];

		for (int index = 0; index < byteArray.length; index ++){

			// Unboxing throws NullPointerException if the vector holds a null element.
			byteArray[index] = byteVector.get(index);
		}

		return byteArray;
	}
	// bytes to a String of hexadecimal characters 
	public static String toHex(byte byt) {
		String out = "";
		out = out + String.format("%02X", byt);
		return out;
	}
	public static String toHex(short sht) {
		String out = "";
		out = out + String.format("%04X", sht);
		return out;
	}

	public static String toHex(int intByt) {
		String out = "";
		out = out + String.format("%08X", intByt);
		return out;
	}

	public static String toHex(byte bytes[]) {
		String out = "";
		for (int j = 0; j < bytes.length; j++) {
			// Every byte is followed by two spaces, so the result ends with trailing spaces.
			out = out + String.format("%02X  ", bytes[j]);
		}
		return out;
	}

	public static String toHex(byte bytes[], int length) {
		String out = "";
		// The length is clamped to the array, and a zero or negative length yields an empty
		// string.
		if (length > bytes.length)
			length = bytes.length;
		for (int j = 0; j < length; j++) {
			out = out + String.format("%02X  ", bytes[j]);
		}
		return out;
	}

	/**
	 * Little-endian: {0x34, 0x12} gives 0x1234; needs at least two bytes.
	 */
	public static short toShort(byte[] transitionBuf) {
		short hi = (short)(transitionBuf[1] & 0xff);
		hi <<= 8;
		hi &= 0xff00;
		short lo = (short)(transitionBuf[0] & 0xff);
		lo <<= 0;
		lo &= 0x00ff;
		return (short)(hi | lo);   
	}

	/**
	 * Little-endian over four bytes: {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and a last byte of
	 * 0x80 or more makes the result negative.
	 */
	public static int toInt(byte[] transitionBuf) {
		int hi = (transitionBuf[3] & 0xff);
		hi <<= 8;
		hi &= 0xff00;
		hi |= (transitionBuf[2] & 0xff);
		hi <<= 8;
		hi &= 0xffff00;
		hi |= (transitionBuf[1] & 0xff);
		hi <<= 8;
		hi &= 0xffffff00;
		int lo = (transitionBuf[0] & 0xff);
		lo <<= 0;
		lo &= 0x000000ff;
		return (hi | lo);   
	}
	/**
	 * Same layout as toInt but kept in a long, so {0, 0, 0, 0x80} gives 2147483648 rather than a
	 * negative value.
	 */
	public static long toUint(byte[] transitionBuf) {
		long hi = (transitionBuf[3] & 0xff);
		hi <<= 8;
		hi &= 0xff00;
		hi |= (transitionBuf[2] & 0xff);
		hi <<= 8;
		hi &= 0xffff00;
		hi |= (transitionBuf[1] & 0xff);
		hi <<= 8;
		hi &= 0xffffff00;
		long lo = (transitionBuf[0] & 0xff);
		lo <<= 0;
		lo &= 0x000000ff;
		return (hi | lo);   
	}
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined without separators, so newlines vanish; on an IOException the text
			// read so far is still returned.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

	/**
	 * Inverse of toInt: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] toBytes(int i) {
		byte[] result = new byte[4];

		result[0] = (byte) (i & 0x000000FF);
		result[1] = (byte) ((i & 0x0000FF00) >> 8);
		result[2] = (byte) ((i & 0x00FF0000) >> 16);
		result[3] = (byte) ((i & 0xFF000000) >> 24);

		return result;
	}


	public static byte[] toBytes(short s) {
		byte[] result = new byte[2];

		result[0] = (byte) (s & 0x00FF);
		result[1] = (byte) ((s & 0xFF00) >> 8);

		return result;
	}

	/**
	 * Keeps only the low 16 bits: 70000 (0x11170) becomes {0x70, 0x11}.
	 */
	public static byte[] toBytesAsShort(int i) {
		byte[] result = new byte[2];

		result[0] = (byte) (i & 0x000000FF);
		result[1] = (byte) ((i & 0x0000FF00) >> 8);

		return result;
	}

}
