package com.talraren.byclima.ui.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Text field for a dotted IPv4 address. Only digits and dots are typed, and an edit is refused when
 * the text would stop being the start of an address: at most four groups of at most three digits,
 * each no higher than 255. ValidationUtilities.checkIp checks the complete address.
 */
public class IpEditText extends EditText {

    /**
     * Up to four dot-separated groups of up to three digits, any of them empty, so text being
     * typed such as "", "10." or "10..2" still matches.
     */
    private static final Pattern PARTIAL_IP = Pattern.compile("^\\d{0,3}(\\.\\d{0,3}){0,3}$");

    public IpEditText(Context context) {
        super(context);
        init();
    }

    public IpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        setFilters(new InputFilter[]{new IpInputFilter()});
    }

    private static class IpInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text as it would read after the edit: the kept start, the new characters and the
            // kept end.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());

            if (!PARTIAL_IP.matcher(result).matches()) {
                // Returning the replaced text unchanged refuses the edit; returning null accepts
                // it.
                return dest.subSequence(dstart, dend);
            }
            for (String group : result.split("\\.")) {
                // The pattern allows at most three digits per group, so parseInt cannot overflow;
                // "256" is refused, while empty groups are skipped.
                if (!group.isEmpty() && Integer.parseInt(group) > 255) {
                    return dest.subSequence(dstart, dend);
                }
            }
            return null;
        }
    }
}
