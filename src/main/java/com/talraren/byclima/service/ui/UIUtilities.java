/*
 * Static helpers for views. One builds a circle drawable, tinted with a color the caller gives,
 * that changes shape with the enabled, checked and pressed states. Others put an icon in place of
 * a ToggleButton's text, and three alpha values are shared for drag-and-drop feedback. The helpers
 * keep no state: each call loads and tints new drawables or spans from the given context.
 */
package com.talraren.byclima.service.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.ToggleButton;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.talraren.byclima.R;

public class UIUtilities {

    private UIUtilities() {
    }

    /**
     * Alpha levels on the 0 to 1 scale used during drag and drop: 0.2 leaves a view mostly
     * transparent, 0.5 half transparent, and 1.0 fully opaque.
     */
    public static final float DRAG_SOURCE_ALPHA = 0.2f;
    public static final float DRAG_NORMAL_ALPHA = 1.0f;
    public static final float DRAG_SELECTED_ALPHA = 0.5f;

    /**
     * Returns a StateListDrawable whose four entries are separate copies of layered circle
     * resources, each with its color layer set to color. A StateListDrawable shows the first entry
     * whose states all match, so the order decides ties: a view that is disabled and checked shows
     * the disabled circle. The empty state set added last matches anything and serves as the
     * fallback.
     */
    public static Drawable getCheckableCircleDrawable(
            Context context,
            @ColorInt int color) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        // mutate() gives this copy its own state, so setting its color does not change other
        // drawables loaded from the same resource, such as the pressed copy loaded below.
        LayerDrawable layerDisabled = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.shape_circle_mutablecolor_disabled).mutate();
        applyColorToLayer(layerDisabled, color);
        // A negative attribute matches when that state is absent, so this entry applies to any
        // disabled view.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, layerDisabled);

        LayerDrawable layerChecked = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.shape_circle_mutablecolor_selected).mutate();
        applyColorToLayer(layerChecked, color);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerChecked);

        LayerDrawable layerPressed = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.shape_circle_mutablecolor_selected).mutate();
        applyColorToLayer(layerPressed, color);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerPressed);

        LayerDrawable layerNormal = (LayerDrawable) ContextCompat
                .getDrawable(context, R.drawable.shape_circle_mutablecolor).mutate();
        applyColorToLayer(layerNormal, color);
        // An empty set matches every state, so it must come last or it would hide the entries
        // after it.
        stateListDrawable.addState(new int[]{}, layerNormal);

        return stateListDrawable;
    }

    /**
     * Recolors the layer with id layer_color_preview, so each resource passed in must contain that
     * layer as a GradientDrawable; otherwise the cast or the setColor call throws.
     */
    private static void applyColorToLayer(LayerDrawable layerDrawable, @ColorInt int color) {
        GradientDrawable gradientDrawable =
                (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer_color_preview);
        gradientDrawable.setColor(color);
    }

    /**
     * Builds a one-character string whose only character is covered by an ImageSpan, so the icon
     * is drawn in place of the letter; the exclusive-exclusive flag keeps text inserted at either
     * edge outside the span.
     */
    private static SpannableString getSpannableStringWithIcon(
            Context context,
            int iconResId) {
        ImageSpan imageSpan = new ImageSpan(context, iconResId);
        SpannableString spannableString = new SpannableString("X");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Uses the same icon string for the current, off and on texts, so the button shows one icon in
     * both checked states.
     */
    public static void setToggleButtonIcon(Context context, ToggleButton toggleButton, int iconResId) {
        SpannableString spannableString = getSpannableStringWithIcon(context, iconResId);

        toggleButton.setText(spannableString);
        toggleButton.setTextOff(spannableString);
        toggleButton.setTextOn(spannableString);
    }

    /**
     * The current text starts as the off icon; the button shows the on icon once its checked state
     * turns on.
     */
    public static void setToggleButtonIcons(Context context, ToggleButton toggleButton,
                                            int iconResIdOff, int iconResIdOn) {
        SpannableString spannableStringOff = getSpannableStringWithIcon(context, iconResIdOff);
        SpannableString spannableStringOn = getSpannableStringWithIcon(context, iconResIdOn);

        toggleButton.setText(spannableStringOff);
        toggleButton.setTextOff(spannableStringOff);
        toggleButton.setTextOn(spannableStringOn);
    }

}
