package com.talraren.byclima.model.device;

import android.content.Context;

import com.talraren.byclima.R;

/**
 * Languages for device SMS messages; the int value is the stored code, not the ordinal.
 */
public enum Language
{

    /**
     * English.
     */
    ENGLISH(0),

    /**
     * Italian
     */
    ITALIAN(1),

    /**
     * Spanish
     */
    SPANISH(2),

    /**
     * French
     */
    FRENCH(3),

    /**
     * German
     */
    GERMAN(4);


    /**
     * Codes 0 to 4; getFromValue must map each one back to the same constant.
     */
    private int value;


    private Language(int value)
    {
        this.value = value;
    }


    /**
     * Returns the value associated to this language.
     */
    public int getValue()
    {
        return value;
    }


    /**
     * Returns the {@link Language} instance corresponding to the given value.
     *
     * @param value The value associated to a language.
     *
     * @return the {@link Language} instance corresponding to the given value,
     *         or {@link Language#ENGLISH} if it does not match any Language
     */
    public static Language getFromValue(int value)
    {
        // Any out-of-range code, including negatives, falls back to ENGLISH rather than failing.
        switch (value)
        {
            case 0:
            default:
                return ENGLISH;

            case 1:
                return ITALIAN;

            case 2:
                return SPANISH;

            case 3:
                return FRENCH;

            case 4:
                return GERMAN;
        }
    }


    /**
     * Returns the human-readable name of this Language.
     */
    public String getDisplayName(Context context)
    {
        // The default branch is unreachable for current constants; it only satisfies the
        // compiler's need for a return.
        switch (this)
        {
            case ENGLISH:
            default:
                return context.getString(R.string.smslanguage_english);

            case ITALIAN:
                return context.getString(R.string.smslanguage_italian);

            case SPANISH:
                return context.getString(R.string.smslanguage_spanish);

            case FRENCH:
                return context.getString(R.string.smslanguage_french);

            case GERMAN:
                return context.getString(R.string.smslanguage_german);
        }
    }
}
