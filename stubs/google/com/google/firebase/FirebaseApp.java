package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: there is no push service to connect to, so initializing
 * only makes the one app instance kept for the process.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Returns the process's one FirebaseApp, made on the first call.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here; Firebase returns null when the app's resources hold no Firebase
        // options.
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
