/*
 * Maps a mobile operator to a fixed CreditProfile describing how to ask for remaining credit: by
 * SMS or by call, the number to contact, and the message text when SMS is used.
 */
package com.talraren.byclima.service;

import com.talraren.byclima.model.settings.GSMSettings;

public class MobileOperatorCreditProfileManager {
	private MobileOperatorCreditProfileManager() {
	}

	/**
	 * CUSTOM gives the call method with an empty number. Any operator without a case gets a
	 * profile whose three fields are all null.
	 */
	public static CreditProfile getCreditProfile(GSMSettings.MobileOperator mobileOperator) {
		switch (mobileOperator) {
			case TIM:
				return new CreditProfile(GSMSettings.CreditQueryMethod.SMS, "40916", "PRE CRE SIN");
			case VODAFONE:
				return new CreditProfile(GSMSettings.CreditQueryMethod.CALL, "404", null);
			case WIND:
				return new CreditProfile(GSMSettings.CreditQueryMethod.CALL, "*123#", null);
			case UNO_MOBILE:
				return new CreditProfile(GSMSettings.CreditQueryMethod.CALL, "*5002#", null);
			case CUSTOM:
				return new CreditProfile(GSMSettings.CreditQueryMethod.CALL, "", null);
			default:
				return new CreditProfile(null, null, null);
		}
	}

	/**
	 * Read-only holder whose fields are set once in the constructor; creditSmsText is null for
	 * every profile that uses a call.
	 */
	public static class CreditProfile {
		public final GSMSettings.CreditQueryMethod creditQueryMethod;
		public final String creditPhoneNumber;
		public final String creditSmsText;

		public CreditProfile(GSMSettings.CreditQueryMethod creditQueryMethod, String creditPhoneNumber, String creditSmsText) {
			this.creditQueryMethod = creditQueryMethod;
			this.creditPhoneNumber = creditPhoneNumber;
			this.creditSmsText = creditSmsText;
		}
	}
}
