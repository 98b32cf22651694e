/*
 * Temperature selector whose layout adds a leaf image. Each text refresh shows or hides the leaf
 * depending on which side of a threshold the value falls. setLeafBeahviour sets the threshold and
 * side, and refreshes only when either one changes.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talraren.byclima.R;

public class LeafTemperatureSelectorView extends TemperatureSelectorView {

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative, so by default the
     * leaf shows for values of zero or less.
     */
    private float leafThresholdValue = Float.MIN_VALUE;
    private boolean leafAppearsBelowThreshold = true;

    private ImageView leafImageView;

    public LeafTemperatureSelectorView(Context context) {
        super(context);
    }

    public LeafTemperatureSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Runs from the base constructor, so leafImageView must keep no field initializer; the
        // leaf layout must also contain image_leaf.
        leafImageView = (ImageView) findViewById(R.id.image_leaf);
    }

    public void setLeafBeahviour(float leafThresholdtValue, boolean leafBelow) {
        if (this.leafThresholdValue != leafThresholdtValue
            || this.leafAppearsBelowThreshold != leafBelow) {
            synchronized (this) {
                this.leafThresholdValue = leafThresholdtValue;
                this.leafAppearsBelowThreshold = leafBelow;
            }

            updateViews();
        }
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Both bounds are inclusive, so a value equal to the threshold shows the leaf on either
        // side.
        if ((leafAppearsBelowThreshold && getValue() <= leafThresholdValue)
            || (!leafAppearsBelowThreshold && getValue() >= leafThresholdValue)) {
            leafImageView.setVisibility(VISIBLE);
        } else {
            leafImageView.setVisibility(GONE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_updown_selector_leaf;
    }

}
