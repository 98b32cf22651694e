/*
 * Stand-in for Firebase's messaging service base class (firebase-messaging is not served here):
 * a plain Service whose callbacks the app overrides. A push is delivered by calling
 * onMessageReceived with a RemoteMessage, as the Firebase runtime would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
