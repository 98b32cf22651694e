/*
 * Stand-in for the listener interface of the AppAuth WebView library (com.velvonex.appauthwebview),
 * whose code is not in the tree and can't be had here. The methods are those the app implements.
 */
package com.velvonex.appauthwebview;

import net.openid.appauth.AuthState;

public interface IAppAuthWebViewListener {
    /** The login ended with tokens; the state is already stored. */
    void onUserAuthorize(AuthState authState);

    void showConnectionErrorLayout();

    void hideConnectionErrorLayout();

    void showLoadingLayout();

    void hideLoadingLayout();

    /** The sign-in service ended the session and the stored state is cleared. */
    void onLogoutFinish();
}
