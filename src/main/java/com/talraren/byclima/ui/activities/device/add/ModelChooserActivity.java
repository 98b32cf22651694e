/*
 * Hosts the model chooser in the shared fragment-activity shell and supplies the fragment to show.
 */
package com.talraren.byclima.ui.activities.device.add;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;
import com.talraren.byclima.ui.fragments.device.add.ModelChooserFragment;

public class ModelChooserActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createContainedFragment() {
        return new ModelChooserFragment();
    }
}
