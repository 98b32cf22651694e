/*
 * At process start, deletes the Firebase Cloud Messaging token and then stores a flag in the app's
 * private preferences, so later launches skip the deletion; normal application start-up follows.
 */
package com.talraren.byclima;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Main application class. <br>
 */
public class ByClimaApplication extends Application {

    public static final String PROPERTY_SHOULD_CLEAN_FCM_TOKEN = "PROPERTY_SHOULD_CLEAN_FCM_TOKEN";

    @Override
    public void onCreate() {

        // Invalidate FCM Token on the Firebase side
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared app data triggers the deletion.
        boolean shouldCleanToken = preferences.getBoolean(PROPERTY_SHOULD_CLEAN_FCM_TOKEN, true);
        if (shouldCleanToken) {
            FirebaseMessaging.getInstance().deleteToken();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PROPERTY_SHOULD_CLEAN_FCM_TOKEN, false);
            editor.commit();
        }

        super.onCreate();
    }
}
