package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: a plain service the app extends to hear
 * about a new push token. Nothing refreshes the token here, so onTokenRefresh is only called by
 * whoever drives the service (a test, for instance).
 */
public class FirebaseInstanceIdService extends Service {

    public FirebaseInstanceIdService() {
    }

    /**
     * Called when the push token has changed; the app overrides it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
