/*
 * Runs an OpenID Connect login in an embedded WebView through the AppAuthWebView helper, then
 * passes the resulting access token to the voice assistant menu. reloadData builds the
 * authorization settings and the helper once. If a stored AuthState is already authorized it logs
 * out first; otherwise it starts the login. onLogoutFinish removes the "AuthState" preference
 * entry and starts the login, so the token handed on comes from a new sign-in. The other listener
 * callbacks switch the WebView, the error overlay and a progress dialog.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.velvonex.appauthwebview.AppAuthWebView;
import com.velvonex.appauthwebview.AppAuthWebViewData;
import com.velvonex.appauthwebview.IAppAuthWebViewListener;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

import net.openid.appauth.AuthState;

public class VocalAssistanceSetupVCloudLoginFragment  extends AbstractDeviceEditorFragment implements IAppAuthWebViewListener {
    /**
     * Client id and scope sent with the authorization request; the "openid" scope asks for an
     * OpenID Connect login.
     */
    private static String CLIENT_ID = "YOUR_CLIENT_ID";
    private static String OAUTH_SCOPE = "openid";

    private AppAuthWebView appAuthWebView;
    /**
     * Non-null after the first reloadData call; this guard keeps later reloads from rebuilding the
     * settings and restarting the login.
     */
    private AppAuthWebViewData data;
    private WebView webView;
    private ProgressDialog progressDialog;
    private RelativeLayout errorOverlay;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_vocal_assistant);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_vocal_assistance_login;
    }

    @Override
    protected void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);
        webView = (WebView) fragmentView.findViewById(R.id.webView);
        errorOverlay = (RelativeLayout)fragmentView.findViewById(R.id.error_overlay_RL);
    }

    @Override
    protected void reloadData() {
        // All endpoints use the same host and realm path, which comes from a string resource.
        String authorizationEndpointUri = String.format("https://%s/auth/realms/vimaruser/protocol/openid-connect/auth", getString(R.string.vcloud_base_url));
        String tokenEndpointUri = String.format("https://%s/auth/realms/vimaruser/protocol/openid-connect/token", getString(R.string.vcloud_base_url));
        String endSessionEndpointUri = String.format("https://%s/auth/realms/vimaruser/protocol/openid-connect/logout", getString(R.string.vcloud_base_url));


        if (data == null)
        {

            data = new AppAuthWebViewData();
            data.setClientId(CLIENT_ID);
            data.setScope(OAUTH_SCOPE);
            data.setClientSecret("");
            data.setAuthorizationEndpointUri(authorizationEndpointUri);
            // The login and logout redirects use the same URI under the app's custom scheme, so
            // both flows return to the app through the same redirect.
            data.setRedirectLoginUri(String.format("%s:/oauth2redirect/keycloak",getString(R.string.vcloud_redirect_url_schema)));
            data.setRedirectLogoutUri((String.format("%s:/oauth2redirect/keycloak",getString(R.string.vcloud_redirect_url_schema))));
            data.setTokenEndpointUri(tokenEndpointUri);
            data.setEndSessionEndpointUri(endSessionEndpointUri);
            // Uses the authorization-code flow: the WebView gets a code, which is then exchanged
            // at the token endpoint.
            data.setResponseType("code");
            data.setRegistrationEndpointUri(String.format("https://%s/auth/realms/vimaruser/clients-registrations/openid-connect", getString(R.string.vcloud_base_url)));


            if (appAuthWebView == null) {
                appAuthWebView = new AppAuthWebView.Builder()
                        .webView(webView)
                        .authData(data)
                        .listener(this)
                        .build();
            }

            // Reads the AuthState kept for this activity; null means no earlier login has been
            // saved.
            AuthState state = AppAuthWebView.getAuthState(getActivity());
            if (state != null  && state.isAuthorized()) {
                appAuthWebView.performLogoutRequest(); // forza il logout prima di ripartire
            }
            else
            {
                appAuthWebView.performLoginRequest();
            }
        }
    }



    @Override
    public boolean validate(boolean ignoreWarnings) {
        return true;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return null;
    }

    @Override
    public void commit(boolean modal) {

    }

    @Override
    public void onUserAuthorize(AuthState authState) {
        // The WebView is hidden before pushing the menu so that the redirect page is not shown.
        webView.setVisibility(View.GONE);
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        try {
            VocalAssistanceSetupMenuFragment nextFragment = new VocalAssistanceSetupMenuFragment();
            Bundle args = new Bundle();
            // Only the access token is handed on; the menu fragment sends it as the bearer header.
            args.putString(VocalAssistanceSetupMenuFragment.ARG_AUTH_TOKEN, authState.getAccessToken());
            nextFragment.setArguments(args);
            pushEditorFragment(nextFragment);
        }
        catch (Exception e) {
            Log.e("ERROR", e.getMessage());
            showConnectionErrorLayout();
        }
    }

    /**
     * Hides both the dialog and the WebView so that only the error overlay is visible.
     */
    @Override
    public void showConnectionErrorLayout() {
        hideLoadingLayout();
        errorOverlay.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void hideConnectionErrorLayout() {
        webView.setVisibility(View.VISIBLE);
        errorOverlay.setVisibility(View.GONE);
    }

    /**
     * Shares the create-once, re-show-later pattern of the menu fragment's dialog, with a fixed
     * loading message.
     */
    @Override
    public void showLoadingLayout() {
        webView.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.loading), true, false, null);
        }
        else {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoadingLayout() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLogoutFinish() {
        // Removes the "AuthState" preference entry and then starts a new login, so the next
        // sign-in begins without the earlier state.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().remove("AuthState").apply();
        hideLoadingLayout();
        appAuthWebView.performLoginRequest();
    }
}
