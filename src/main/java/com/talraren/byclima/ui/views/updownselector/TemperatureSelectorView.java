/*
 * Float selector for temperatures that keeps values in one unit and converts to Fahrenheit only
 * while formatting, optionally as a relative difference. Two sentinels, Float.MIN_VALUE and
 * Float.MAX_VALUE, act as extra choices at either end once setExtraValues gives them labels. The
 * up and down listeners step onto a sentinel when the ordinary range is exhausted and step back to
 * the matching range end. Formatting, range checks, getValue and text sizing all special-case the
 * sentinels, and each setter changes state under the object's lock before refreshing the views.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.service.TemperatureUtilities;

public class TemperatureSelectorView extends AbstractFloatSelectorView {
    protected static final float EXTRA_MIN_VALUE = Float.MIN_VALUE;
    protected static final float EXTRA_MAX_VALUE = Float.MAX_VALUE;

    /**
     * With Celsius, values are formatted as stored, without conversion.
     */
    private SoundAspectSettings.TemperatureMeasurementUnit measurementUnit = SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS;
    private String extraMinValueLabel = null;
    private String extraMaxValueLabel = null;
    /**
     * Passed unchanged to TemperatureUtilities.convertToFahrenheit.
     */
    private boolean relative = false;

    public TemperatureSelectorView(Context context) {
        super(context);
    }

    public TemperatureSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFormattedValue(Float value) {
        // A sentinel shows its label only when one is set; without a label it falls through and is
        // formatted as a number.
        if (extraMinValueLabel != null && value == EXTRA_MIN_VALUE)
            return extraMinValueLabel;
        if (extraMaxValueLabel != null && value == EXTRA_MAX_VALUE)
            return extraMaxValueLabel;

        String format = "%1$.1f%2$s";
        // Example: step 1.0, min 16.0 and max 30.0 select "%1$.0f", so 21.0 shows as 21 followed
        // by the unit symbol; a step of 0.5 keeps one decimal. Fahrenheit always keeps one
        // decimal.
        if (measurementUnit == SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS)
            if (step == step.intValue() && minValue == minValue.intValue() && maxValue == maxValue.intValue())
                format = "%1$.0f%2$s";

        // Only the parameter is reassigned, so the stored value stays in the internal unit.
        if (measurementUnit == SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT)
            value = TemperatureUtilities.convertToFahrenheit(value, relative);

        // The view's configured locale decides the decimal separator.
        return String.format(getContext().getResources().getConfiguration().locale,
                format, value, measurementUnit.getSymbol(getContext()));
    }

    public void setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit) {
        // Re-rendering is skipped when the unit does not change.
        if (this.measurementUnit != measurementUnit) {
            synchronized (this) {
                this.measurementUnit = measurementUnit;
            }
            updateViews();
        }
    }

    public void setRelative(boolean relative) {
        if (this.relative != relative) {
            synchronized (this) {
                this.relative = relative;
            }
            updateViews();
        }
    }

    public void setExtraValues(String labelMin, String labelMax) {
        // Both labels are replaced together; a null label disables its sentinel for formatting,
        // range checks and the button listeners.
        synchronized (this) {
            extraMinValueLabel = labelMin;
            extraMaxValueLabel = labelMax;
        }

        updateViews();
    }

    @Override
    protected OnRepeatingTouchListener createUpButtonListener() {
        return new OnRepeatingTouchListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From the lower sentinel, one press up lands on minValue instead of
                        // stepping from the sentinel.
                        if (value == EXTRA_MIN_VALUE)
                            setValue(minValue);
                        else {
                            if (canStepUp())
                                setValue(getNextValue());
                            else {
                                // At the top of the range, a press moves to the upper sentinel if
                                // it has a label; otherwise it returns without refreshing the
                                // views.
                                if (extraMaxValueLabel != null)
                                    setValue(EXTRA_MAX_VALUE);
                                else
                                    return;
                            }
                        }

                        updateViews();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Called by the touch listener when the finger is lifted.
                        fireOnSettledEvent();
                    }
                });
    }

    @Override
    protected OnRepeatingTouchListener createDownButtonListener() {
        return new OnRepeatingTouchListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the up listener: from the upper sentinel, one press down lands
                        // on maxValue.
                        if (value == EXTRA_MAX_VALUE)
                            setValue(maxValue);
                        else {
                            if (canStepDown())
                                setValue(getPreviousValue());
                            else {
                                // At the bottom of the range, a press moves to the lower sentinel
                                // only if it has a label.
                                if (extraMinValueLabel != null)
                                    setValue(EXTRA_MIN_VALUE);
                                else
                                    return;
                            }
                        }

                        updateViews();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fireOnSettledEvent();
                    }
                });
    }

    @Override
    protected boolean isLowerThanBottomRange(Float value) {
        // A labelled sentinel is exempt from the base range check, so assigning it is not treated
        // as out of range.
        boolean extraMinValue = extraMinValueLabel != null && value == EXTRA_MIN_VALUE;
        return super.isLowerThanBottomRange(value) && !extraMinValue;
    }

    @Override
    protected boolean isHigherThanTopRange(Float value) {
        boolean extraMaxValue = extraMaxValueLabel != null && value == EXTRA_MAX_VALUE;
        return super.isHigherThanTopRange(value) && !extraMaxValue;
    }

    @Override
    public Float getValue() {
        // Sentinels are returned unchanged without going through the base implementation.
        if (value == EXTRA_MAX_VALUE || value == EXTRA_MIN_VALUE)
            return value;
        else
            return super.getValue();
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Runs after the base refresh so the text size matches the value just shown: medium for a
        // sentinel label, big for a number.
        if (value == EXTRA_MAX_VALUE || value == EXTRA_MIN_VALUE)
            setValueTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_medium));
        else
            setValueTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_big));
    }
}
