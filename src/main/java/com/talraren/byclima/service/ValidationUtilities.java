/*
 * Static checks for text typed into Android EditText fields: empty or non-empty keys, WEP key
 * format, dotted IPv4 addresses, device names, short codes, phone numbers and pins. Each check
 * trims the text first. On failure it moves focus to the field, sets a localized error on it and
 * returns false, so callers can stop at the first bad field. On success most checks clear the
 * field's error, but the two device-name checks set nothing. The device-name check also asks
 * DaoService whether the name is already taken.
 */
package com.talraren.byclima.service;

import android.content.Context;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.service.database.DaoService;

public class ValidationUtilities {

    /**
     * Only static methods; the private constructor blocks instances.
     */
    private ValidationUtilities() {
    }

    /**
     * Passes only when the trimmed text is empty, so "   " passes and "a" fails with the not-empty
     * message.
     */
    public static boolean checkKeyEmpty(Context context, EditText editText) {
        String key = editText.getText().toString().trim();
        if (key.isEmpty()) {
            editText.setError(null);
            return true;
        } else {
            editText.requestFocus();
            editText.setError(context.getString(R.string.validation_key_notempty));
            return false;
        }
    }

    /**
     * Whitespace-only input counts as empty here: "  " fails, " x " passes.
     */
    public static boolean checkKeyNotEmpty(Context context, EditText editText) {
        String key = editText.getText().toString().trim();
        if (key.isEmpty()) {
            editText.requestFocus();
            editText.setError(context.getString(R.string.validation_key_empty));
            return false;
        } else {
            editText.setError(null);
            return true;
        }
    }

    /**
     * Accepts exactly 10 or 26 hex digits, either case. With isEmptyValid an empty key passes too.
     */
    public static boolean checkValidWepKey(Context context, EditText editText, boolean isEmptyValid) {

        // When empty is not allowed, an empty field fails here with the "empty" message instead of
        // the WEP-format message.
        if (!isEmptyValid) {
            if (!checkKeyNotEmpty(context, editText)) {
                return false;
            }
        }

        String key = editText.getText().toString().trim();
        // Length must be exactly 10 or 26 hex digits: "0123456789" passes, while 12 hex digits or
        // a 10-character key containing "g" fails.
        if ((isEmptyValid && key.isEmpty()) || key.matches("^([0-9a-fA-F]{10}|[0-9a-fA-F]{26})$")) {
            editText.setError(null);
            return true;
        } else {
            editText.requestFocus();
            editText.setError(context.getString(R.string.validation_key_invalid_wep));
            return false;
        }
    }

    public static boolean checkIp(Context context, EditText editText) {
        String ip = editText.getText().toString().trim();
        if (ip.matches("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$")) {
            editText.setError(null);
            return true;
        } else {
            editText.requestFocus();
            editText.setError(context.getString(R.string.validation_ip));
            return false;
        }
    }

    /**
     * checkedId is passed unchanged to the DAO's name-in-use query. A failure picks one of three
     * messages: required (empty), length (too long) or used (taken).
     */
    public static boolean checkDeviceName(Context context, EditText editText, long checkedId) {
        boolean result = false;
        // Default message for the too-long case, because no branch replaces it when the length is
        // over the maximum.
        int textRes = R.string.validation_device_name_length;

        String deviceName = editText.getText().toString().trim();
        int deviceNameLength = deviceName.length();
        int maxNameLength = context.getResources().getInteger(R.integer.maxlength_name);

        if (deviceNameLength == 0) {
            textRes = R.string.validation_device_name_required;
        } else if (deviceNameLength <= maxNameLength) {

            // The database is queried only for names between 1 and maxlength_name characters long.
            boolean nameAlreadyUsed = DaoService.getInstance(context).isDeviceNameAlreadyUsed(deviceName, checkedId);

            if (!nameAlreadyUsed) {
                result = true;
            } else {
                textRes = R.string.validation_device_name_used;
            }
        }

        if (!result) {
            editText.requestFocus();
            editText.setError(context.getString(textRes));
        }

        return result;
    }

    /**
     * Same length rules as checkDeviceName, with no uniqueness lookup.
     */
    public static boolean checkDeviceRemoteName(Context context, EditText editText) {
        boolean result = false;
        int textRes = R.string.validation_device_name_length;

        String deviceName = editText.getText().toString().trim();
        int deviceNameLength = deviceName.length();
        int maxNameLength = context.getResources().getInteger(R.integer.maxlength_name);

        if (deviceNameLength == 0) {
            textRes = R.string.validation_device_name_required;
        } else if (deviceNameLength <= maxNameLength) {
            result = true;
        }

        if (!result) {
            editText.requestFocus();
            editText.setError(context.getString(textRes));
        }

        return result;
    }

    public static boolean checkPinCode(Context context, EditText editText) {
        int pinCodeRes = R.string.validation_pin_code_length;

        String pinCodeString = editText.getText().toString().trim();

        int pinCodeLen = pinCodeString.length();

        // Only the length is checked: "abc" passes, while "12" or "1234" fails.
        if (pinCodeLen != 3) {
            editText.requestFocus();
            editText.setError(context.getString(pinCodeRes));
            return false;
        } else {
            editText.setError(null);
        }

        return true;
    }

    /**
     * Uses a minimum length of 10 characters.
     */
    public static boolean checkPhoneNumber(Context context, EditText editText) {
        return checkPhoneNumber(context, editText, 10);
    }

    public static boolean checkPhoneNumber(Context context, EditText editText, int minLen) {
        int pinCodeRes = R.string.validation_device_phone_number_length;

        String pinCodeString = editText.getText().toString().trim();

        int pinCodeLen = pinCodeString.length();

        // There is only a lower bound: any text of at least minLen characters passes, whatever its
        // characters.
        if (pinCodeLen < minLen) {
            editText.requestFocus();
            editText.setError(context.getString(pinCodeRes));
            return false;
        } else {
            editText.setError(null);
        }

        return true;
    }

    /**
     * The pin defaults to required.
     */
    public static boolean checkPin(Context context, EditText editText) {
        return checkPin(context, editText, true);
    }


    public static boolean checkPin(Context context, EditText editText, boolean required) {
        int pinRes = R.string.validation_device_pin_length;

        String pinString = editText.getText().toString().trim();

        // Trace: required=false with length 0 passes; length 3 fails; length 11 fails; lengths 4
        // to 10 pass whether or not the pin is required.
        int pinLen = pinString.length();

        // An empty pin is accepted only when not required
        if ((required || pinLen > 0) && (pinLen < 4 || pinLen > 10)) {
            editText.requestFocus();
            editText.setError(context.getString(pinRes));
            return false;
        } else {
            editText.setError(null);
        }

        return true;
    }


}
