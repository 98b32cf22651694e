/*
 * Same second network step as on creation, but its Next button ends in
 * WiFiSubstitutionEndWizardFragment, still with the network-configured flag set.
 */
package com.talraren.byclima.ui.fragments.device.connect;

public class OnSubstitutionMoreNetworkSettingsFragment
	extends OnCreationMoreNetworkSettingsFragment {

    @Override
    protected WiFiEndWizardFragment createEndWizardFragmentInstance() {
        return new WiFiSubstitutionEndWizardFragment();
    }

}
