/*
 * Keeps the parameters for temperature regulation (a period, a proportional band, on/off or
 * proportional regulation, an offset, a thermic switch value and a heating or cooling mode) and
 * carries them through an Android Parcel. Fields are written and read in the same order: id,
 * period, band, regulation type code, offset, thermic switch, mode code. Both nested enums turn an
 * int code into a constant and back, and they fall back to their first constant for unknown codes.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class TempRegulationSettings extends DatabaseObject implements Parcelable {

	private int period;

	private float propBand;

	/**
	 * Starts as ON_OFF; thermoregulationMode has no initializer and is null until it is set or
	 * restored from a Parcel.
	 */
	private RegulationType regulationType = RegulationType.ON_OFF;

	private float tempOffset;

	private float thermicSwitch;

	private ThermoregulationType thermoregulationMode;

	public TempRegulationSettings() {

	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public float getPropBand() {
		return propBand;
	}

	public void setPropBand(float propBand) {
		this.propBand = propBand;
	}

	public RegulationType getRegulationType() {
		return regulationType;
	}

	public void setRegulationType(RegulationType regulationType) {
		this.regulationType = regulationType;
	}

	public float getTempOffset() {
		return tempOffset;
	}

	public void setTempOffset(float tempOffset) {
		this.tempOffset = tempOffset;
	}

	public float getThermicSwitch() {
		return thermicSwitch;
	}

	public void setThermicSwitch(float thermicSwitch) {
		this.thermicSwitch = thermicSwitch;
	}

	public ThermoregulationType getThermoregulationMode() {
		return thermoregulationMode;
	}

	public void setThermoregulationMode(ThermoregulationType thermoregulationMode) {
		this.thermoregulationMode = thermoregulationMode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(getId());
		out.writeInt(period);
		out.writeFloat(propBand);
		out.writeInt(regulationType.getValue());
		out.writeFloat(tempOffset);
		out.writeFloat(thermicSwitch);
		// The codes written here come from getValue, so they must match the cases in each
		// getFromValue for a round trip to give back the same constant.
		out.writeInt(thermoregulationMode.getValue());
	}

	protected TempRegulationSettings(Parcel in) {
		setId(in.readLong());
		this.period = in.readInt();
		this.propBand = in.readFloat();
		this.regulationType = RegulationType.getFromValue(in.readInt());
		this.tempOffset = in.readFloat();
		this.thermicSwitch = in.readFloat();
		this.thermoregulationMode = ThermoregulationType.getFromValue(in.readInt());
	}

	public static final Parcelable.Creator<TempRegulationSettings> CREATOR = new Parcelable.Creator<TempRegulationSettings>() {
		@Override
		public TempRegulationSettings createFromParcel(Parcel in) {
			return new TempRegulationSettings(in);
		}

		@Override
		public TempRegulationSettings[] newArray(int size) {
			return new TempRegulationSettings[size];
		}
	};

	public static enum ThermoregulationType {
		HEATING(0), COOLING(1);

		private int value;

		private ThermoregulationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Starts from HEATING, so only 1 gives COOLING; 0 and any other code, such as 2 or -1,
		 * give HEATING.
		 */
		public static ThermoregulationType getFromValue(int value) {
			ThermoregulationType enumValue = HEATING;
			switch (value) {
			case 0:
				enumValue = HEATING;
				break;
			case 1:
				enumValue = COOLING;
				break;
			}
			return enumValue;
		}
	}

	public static enum RegulationType {
		ON_OFF(0), PROPORTIONAL(1);

		private int value;

		private RegulationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Uses the same pattern: 1 gives PROPORTIONAL and every other code gives ON_OFF.
		 */
		public static RegulationType getFromValue(int value) {
			RegulationType enumValue = ON_OFF;
			switch (value) {
			case 0:
				enumValue = ON_OFF;
				break;
			case 1:
				enumValue = PROPORTIONAL;
				break;
			}
			return enumValue;
		}
	}
}
