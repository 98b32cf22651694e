/*
 * Stores one device record's multifunctional-input mode and a night reduction amount, and carries
 * them between Android components as a Parcelable. The mode travels as its int code and is rebuilt
 * with MultifunctionalIn.getFromValue, so the write order in writeToParcel and the read order in
 * the Parcel constructor must match.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class MultifunctionalInputSettings extends DatabaseObject implements Parcelable {
	/**
	 * Starts as OFF, so a freshly created object parcels a valid code.
	 */
	private MultifunctionalIn multifunctionalIn = MultifunctionalIn.OFF;
	private float nightReduction;

	public enum MultifunctionalIn {
		OFF (0),
		REDUCTION (1),
		COM_TEL (2),
		HEATING_COOLING (3);

		private int value;

		MultifunctionalIn (int value) {
			this.value = value;
		}

		public int getValue () {
			return value;
		}

		/**
		 * Turns a parcelled int back into a mode. 0 and any value outside 1–3 give OFF, so 7, for
		 * example, becomes OFF.
		 */
		public static MultifunctionalIn getFromValue (int value) {
			switch (value) {
				case 1:
					return REDUCTION;
				case 2:
					return COM_TEL;
				case 3:
					return HEATING_COOLING;
				case 0:
				default:
					return OFF;
			}
		}
	}

	public MultifunctionalInputSettings () {
	}

	public MultifunctionalIn getMultifunctionalIn () {
		return multifunctionalIn;
	}

	public void setMultifunctionalIn (MultifunctionalIn multifunctionalIn) {
		this.multifunctionalIn = multifunctionalIn;
	}

	public float getNightReduction () {
		return nightReduction;
	}

	public void setNightReduction (float nightReduction) {
		this.nightReduction = nightReduction;
	}

	/**
	 * Reads the id, the mode code and the night reduction in the order writeToParcel writes them.
	 */
	protected MultifunctionalInputSettings (Parcel in) {
		setId(in.readLong());
		multifunctionalIn = MultifunctionalIn.getFromValue(in.readInt());
		nightReduction = in.readFloat();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeInt(multifunctionalIn.getValue());
		dest.writeFloat(nightReduction);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<MultifunctionalInputSettings> CREATOR = new Parcelable.Creator<MultifunctionalInputSettings>() {
		@Override
		public MultifunctionalInputSettings createFromParcel (Parcel in) {
			return new MultifunctionalInputSettings(in);
		}

		@Override
		public MultifunctionalInputSettings[] newArray (int size) {
			return new MultifunctionalInputSettings[size];
		}
	};
}
