/*
 * Stand-in for the login settings class of the AppAuth WebView library
 * (com.velvonex.appauthwebview), whose code is not in the tree and can't be had here. It holds the
 * values the app sets.
 */
package com.velvonex.appauthwebview;

public class AppAuthWebViewData {
    private String clientId;
    private String scope;
    private String clientSecret;
    private String authorizationEndpointUri;
    private String redirectLoginUri;
    private String redirectLogoutUri;
    private String tokenEndpointUri;
    private String endSessionEndpointUri;
    private String responseType;
    private String registrationEndpointUri;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAuthorizationEndpointUri() {
        return authorizationEndpointUri;
    }

    public void setAuthorizationEndpointUri(String authorizationEndpointUri) {
        this.authorizationEndpointUri = authorizationEndpointUri;
    }

    public String getRedirectLoginUri() {
        return redirectLoginUri;
    }

    public void setRedirectLoginUri(String redirectLoginUri) {
        this.redirectLoginUri = redirectLoginUri;
    }

    public String getRedirectLogoutUri() {
        return redirectLogoutUri;
    }

    public void setRedirectLogoutUri(String redirectLogoutUri) {
        this.redirectLogoutUri = redirectLogoutUri;
    }

    public String getTokenEndpointUri() {
        return tokenEndpointUri;
    }

    public void setTokenEndpointUri(String tokenEndpointUri) {
        this.tokenEndpointUri = tokenEndpointUri;
    }

    public String getEndSessionEndpointUri() {
        return endSessionEndpointUri;
    }

    public void setEndSessionEndpointUri(String endSessionEndpointUri) {
        this.endSessionEndpointUri = endSessionEndpointUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getRegistrationEndpointUri() {
        return registrationEndpointUri;
    }

    public void setRegistrationEndpointUri(String registrationEndpointUri) {
        this.registrationEndpointUri = registrationEndpointUri;
    }
}
