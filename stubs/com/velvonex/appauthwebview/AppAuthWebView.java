/*
 * Stand-in for the AppAuth WebView library (com.velvonex.appauthwebview), whose code is not in the
 * tree and can't be had here; it is written from the app's calls over the real net.openid.appauth.
 * It runs the OAuth 2.0 authorization-code login in the given WebView: the authorization URL is
 * loaded, the redirect to the login redirect URI is caught, its code is exchanged at the token
 * endpoint by a plain form POST, and the AuthState (as JSON) is kept under "AuthState" in the
 * default shared preferences. Logout loads the end-session endpoint and clears that entry when the
 * service redirects back. Everything is reported through IAppAuthWebViewListener.
 */
package com.velvonex.appauthwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppAuthWebView {

    private static final String TAG = "AppAuthWebView";
    private static final String PREFERENCE_AUTH_STATE = "AuthState";
    private static final int TIMEOUT_MS = 15000;

    private final WebView webView;
    private final AppAuthWebViewData data;
    private final IAppAuthWebViewListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AuthorizationRequest authorizationRequest;
    private boolean loggingOut;
    private boolean redirected;

    private AppAuthWebView(WebView webView, AppAuthWebViewData data, IAppAuthWebViewListener listener) {
        this.webView = webView;
        this.data = data;
        this.listener = listener;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient());
    }

    /**
     * The stored state, or null when none is stored or it can't be read.
     */
    public static AuthState getAuthState(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_AUTH_STATE, null);
        if (json == null) {
            return null;
        }
        try {
            return AuthState.jsonDeserialize(json);
        } catch (JSONException e) {
            Log.e(TAG, "Stored AuthState can't be read", e);
            return null;
        }
    }

    public void performLoginRequest() {
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                getConfiguration(), data.getClientId(), data.getResponseType(), Uri.parse(data.getRedirectLoginUri()));
        if (data.getScope() != null) {
            builder.setScope(data.getScope());
        }
        authorizationRequest = builder.build();
        loggingOut = false;
        load(authorizationRequest.toUri().toString());
    }

    public void performLogoutRequest() {
        AuthState authState = getAuthState(webView.getContext());
        Uri.Builder uri = Uri.parse(data.getEndSessionEndpointUri()).buildUpon();
        if (authState != null && authState.getIdToken() != null) {
            uri.appendQueryParameter("id_token_hint", authState.getIdToken());
        }
        uri.appendQueryParameter("client_id", data.getClientId());
        uri.appendQueryParameter("post_logout_redirect_uri", data.getRedirectLogoutUri());
        loggingOut = true;
        load(uri.build().toString());
    }

    private AuthorizationServiceConfiguration getConfiguration() {
        return new AuthorizationServiceConfiguration(
                Uri.parse(data.getAuthorizationEndpointUri()),
                Uri.parse(data.getTokenEndpointUri()),
                data.getRegistrationEndpointUri() != null ? Uri.parse(data.getRegistrationEndpointUri()) : null,
                data.getEndSessionEndpointUri() != null ? Uri.parse(data.getEndSessionEndpointUri()) : null);
    }

    private void load(String url) {
        redirected = false;
        listener.hideConnectionErrorLayout();
        listener.showLoadingLayout();
        webView.loadUrl(url);
    }

    /**
     * True when the URL is the redirect of the current request, which is then handled here.
     */
    private boolean handleRedirect(String url) {
        String redirectUri = loggingOut ? data.getRedirectLogoutUri() : data.getRedirectLoginUri();
        if (redirectUri == null || !url.startsWith(redirectUri)) {
            return false;
        }
        redirected = true;
        webView.stopLoading();

        if (loggingOut) {
            PreferenceManager.getDefaultSharedPreferences(webView.getContext()).edit().remove(PREFERENCE_AUTH_STATE).apply();
            listener.onLogoutFinish();
            return true;
        }

        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("error") != null || uri.getQueryParameter("code") == null) {
            Log.e(TAG, "Login refused: " + uri.getQueryParameter("error"));
            listener.showConnectionErrorLayout();
            return true;
        }
        AuthorizationResponse response = new AuthorizationResponse.Builder(authorizationRequest).fromUri(uri).build();
        if (authorizationRequest.state != null && !authorizationRequest.state.equals(response.state)) {
            Log.e(TAG, "Login redirect with a foreign state");
            listener.showConnectionErrorLayout();
            return true;
        }
        exchangeCode(response);
        return true;
    }

    private void exchangeCode(final AuthorizationResponse authorizationResponse) {
        listener.showLoadingLayout();
        final Context context = webView.getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TokenRequest tokenRequest = authorizationResponse.createTokenExchangeRequest();
                    Map<String, String> form = new LinkedHashMap<>(tokenRequest.getRequestParameters());
                    form.put("client_id", data.getClientId());
                    if (data.getClientSecret() != null && !data.getClientSecret().isEmpty()) {
                        form.put("client_secret", data.getClientSecret());
                    }
                    String body = post(data.getTokenEndpointUri(), form);
                    TokenResponse tokenResponse = new TokenResponse.Builder(tokenRequest).fromResponseJsonString(body).build();

                    final AuthState authState = new AuthState(authorizationResponse, null);
                    authState.update(tokenResponse, null);
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(PREFERENCE_AUTH_STATE, authState.jsonSerializeString()).apply();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.hideLoadingLayout();
                            listener.onUserAuthorize(authState);
                        }
                    });
                } catch (IOException | JSONException | RuntimeException e) {
                    Log.e(TAG, "Token exchange failed", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.showConnectionErrorLayout();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * POSTs the form and returns the body of a 2xx answer; any other answer throws.
     */
    private static String post(String url, Map<String, String> form) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] requestBody = encoded.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestBody);
            }

            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = in != null ? readAll(in) : "";
            if (status / 100 != 2) {
                throw new IOException("Token endpoint answered " + status + ": " + responseBody);
            }
            return responseBody;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleRedirect(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Some WebViews start the redirect as a page instead of asking first.
            if (!redirected) {
                handleRedirect(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirected) {
                listener.hideLoadingLayout();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && !redirected) {
                listener.showConnectionErrorLayout();
            }
        }
    }

    public static class Builder {
        private WebView webView;
        private AppAuthWebViewData authData;
        private IAppAuthWebViewListener listener;

        public Builder webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder authData(AppAuthWebViewData authData) {
            this.authData = authData;
            return this;
        }

        public Builder listener(IAppAuthWebViewListener listener) {
            this.listener = listener;
            return this;
        }

        public AppAuthWebView build() {
            return new AppAuthWebView(webView, authData, listener);
        }
    }
}
