/*
 * Compound view that shows a title above three horizontal selectors, each offering the same
 * sixteen characters. setValue and getValue move a three-character value in and out of the
 * selectors: index 0 maps to selector1, index 1 to selector2 and index 2 to selector3.
 */
package com.talraren.byclima.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;

public class CalibrationSelectorView extends FrameLayout {
    private TextView titleView;
    private HorizontalList value1Selector;
    private HorizontalList value2Selector;
    private HorizontalList value3Selector;

    public CalibrationSelectorView(Context context) {
        super(context);
        initLayout();
    }

    public CalibrationSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    protected void initLayout() {
        // The inflated layout must hold text1 and selector1 to selector3. Each selector gets its
        // own adapter instance.
        inflate(getContext(), R.layout.view_calibration_selector, this);
        titleView = (TextView) this.findViewById(android.R.id.text1);
        value1Selector = (HorizontalList) this.findViewById(R.id.selector1);
        value1Selector.setAdapter(new HexHorizontalListAdapter(getContext()));
        value2Selector = (HorizontalList) this.findViewById(R.id.selector2);
        value2Selector.setAdapter(new HexHorizontalListAdapter(getContext()));
        value3Selector = (HorizontalList) this.findViewById(R.id.selector3);
        value3Selector.setAdapter(new HexHorizontalListAdapter(getContext()));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * newValue needs at least three entries. Extra entries are ignored, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setValue(char[] newValue) {
        value1Selector.setSelectedItem(newValue[0]);
        value2Selector.setSelectedItem(newValue[1]);
        value3Selector.setSelectedItem(newValue[2]);
    }

    /**
     * Builds a new three-element array on each call from the current selections; the selectors
     * themselves are not changed.
     */
    public char[] getValue() {
        return new char[] {(char) value1Selector.getSelectedItem(),
                (char) value2Selector.getSelectedItem(),
                (char) value3Selector.getSelectedItem()};
    }

    /**
     * Supplies the fixed list of sixteen Character items shared by every selector, each drawn with
     * the cell_calibration layout.
     */
    private static class HexHorizontalListAdapter extends AbstractHorizontalListAdapter<Character> {
        public HexHorizontalListAdapter(Context context) {
            super(context, R.layout.cell_calibration, new Character[] {
                    (char) 0x30, (char) 0x31, (char) 0x32, (char) 0x33,
                    (char) 0x34, (char) 0x35, (char) 0x36, (char) 0x37,
                    (char) 0x38, (char) 0x39, (char) 0x41, (char) 0x42,
                    (char) 0x43, (char) 0x44, (char) 0x45, (char) 0x46
            });
        }

        @Override
        protected String getStringForItem(Character item) {
            // Each item is shown as its single character.
            return Character.toString(item);
        }
    }
}
