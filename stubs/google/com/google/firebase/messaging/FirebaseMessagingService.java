package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: a plain service the app extends to receive
 * push messages. There is no push service, so onMessageReceived is only called by whoever
 * delivers a message (a test, for instance).
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /**
     * Called with each push message; the app overrides it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
