/*
 * Holds display and sound preferences (a color mode with a custom hue, a brightness level, a
 * temperature unit and an alert switch) and carries them through an Android Parcel. writeToParcel
 * and the Parcel constructor must stay in step, because both handle the id, hue, brightness, color
 * mode code, unit code and alert flag in that exact order. The nested enums supply the int codes
 * and map them back, and they settle unknown codes on CUSTOM and CELSIUS.
 */
package com.talraren.byclima.model.settings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.DatabaseObject;

public class SoundAspectSettings extends DatabaseObject implements Parcelable {

	private int customColorHue;

	private int displayBrightness;

	/**
	 * Starts as WHITE, so a new object has a color mode at once; measurementUnit has no
	 * initializer and stays null until it is set or read from a Parcel.
	 */
	private DisplayColorMode displayColorMode = DisplayColorMode.WHITE;

	private TemperatureMeasurementUnit measurementUnit;

	private boolean soundAlertsEnabled;

	public SoundAspectSettings() {

	}

	protected SoundAspectSettings(Parcel in) {
		setId(in.readLong());
		this.customColorHue = in.readInt();
		this.displayBrightness = in.readInt();
		this.displayColorMode = DisplayColorMode.getFromValue(in.readInt());
		this.measurementUnit = TemperatureMeasurementUnit.getFromValue(in.readInt());
		// Only a stored 1 reads as true; any other int reads as false.
		this.soundAlertsEnabled = in.readInt() == 1 ? true : false;
	}

	public int getCustomColorHue() {
		return customColorHue;
	}

	public void setCustomColorHue(int customColorHue) {
		this.customColorHue = customColorHue;
	}

	public int getDisplayBrightness() {
		return displayBrightness;
	}

	/**
	 * Out-of-range input is clamped into 0 to 7 instead of being rejected: -3 is stored as 0, 9 as
	 * 7, and 4 is kept as is.
	 */
	public void setDisplayBrightness(int displayBrightness) {
		if (displayBrightness < 0) {
			displayBrightness = 0;
		} else if (displayBrightness > 7) {
			displayBrightness = 7;
		}
		this.displayBrightness = displayBrightness;
	}

	public DisplayColorMode getDisplayColorMode() {
		return displayColorMode;
	}

	public void setDisplayColorMode(DisplayColorMode displayColorMode) {
		this.displayColorMode = displayColorMode;
	}

	public TemperatureMeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	public void setMeasurementUnit(TemperatureMeasurementUnit measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public boolean isSoundAlertsEnabled() {
		return soundAlertsEnabled;
	}

	public void setSoundAlertsEnabled(boolean soundAlertsEnabled) {
		this.soundAlertsEnabled = soundAlertsEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format, and the Parcel constructor reads the same
		// six values in the same order, so adding or moving a field means changing both places
		// together.
		dest.writeLong(getId());
		dest.writeInt(this.customColorHue);
		dest.writeInt(this.displayBrightness);
		dest.writeInt(this.displayColorMode.getValue());
		dest.writeInt(this.measurementUnit.getValue());
		dest.writeInt(this.soundAlertsEnabled ? 1 : 0);
	}

	public static final Parcelable.Creator<SoundAspectSettings> CREATOR = new Parcelable.Creator<SoundAspectSettings>() {
		@Override
		public SoundAspectSettings createFromParcel(Parcel in) {
			return new SoundAspectSettings(in);
		}

		@Override
		public SoundAspectSettings[] newArray(int size) {
			return new SoundAspectSettings[size];
		}
	};

	public static enum DisplayColorMode {
		ECOMETER(0), WHITE(1), BLUE(2), ORANGE(3), GREEN(4), CUSTOM(5);

		private int value;

		private DisplayColorMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Starts from CUSTOM and replaces it only for codes 0 to 4, so 5 and any unmapped code,
		 * such as -1 or 12, come back as CUSTOM.
		 */
		public static DisplayColorMode getFromValue(int value) {
			DisplayColorMode enumValue = CUSTOM;
			switch (value) {
			case 0:
				enumValue = ECOMETER;
				break;
			case 1:
				enumValue = WHITE;
				break;
			case 2:
				enumValue = BLUE;
				break;
			case 3:
				enumValue = ORANGE;
				break;
			case 4:
				enumValue = GREEN;
				break;
			}
			return enumValue;
		}
	}

	public static enum TemperatureMeasurementUnit {
		CELSIUS(0), FAHRENHEIT(1);

		private int value;

		private TemperatureMeasurementUnit(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Picks a localized label from string resources: CELSIUS gets the celsius string and any
		 * other constant gets the fahrenheit one. getSymbol makes the same choice for the short
		 * form.
		 */
		public String getName(Context context) {
			if (this == CELSIUS) {
				return context.getString(R.string.temperature_measurementunit_celsius);
			} else {
				return context.getString(R.string.temperature_measurementunit_fahreneit);
			}
		}

		public String getSymbol(Context context) {
			if (this == CELSIUS) {
				return context.getString(R.string.temperature_measurementunit_celsius_abbr);
			} else {
				return context.getString(R.string.temperature_measurementunit_fahreneit_abbr);
			}
		}

		/**
		 * Only 1 maps to FAHRENHEIT; 0 and every other code fall through to CELSIUS.
		 */
		public static TemperatureMeasurementUnit getFromValue(int value) {
			TemperatureMeasurementUnit measurementUnit;
			switch (value) {
			case 1:
				measurementUnit = FAHRENHEIT;
				break;
			case 0:
			default:
				measurementUnit = CELSIUS;
				break;
			}
			return measurementUnit;
		}
	}
}
