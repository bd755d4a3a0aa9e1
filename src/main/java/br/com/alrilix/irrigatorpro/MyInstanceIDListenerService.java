/*
 * Handles Firebase instance-ID token refreshes. onTokenRefresh asks FirebaseInstanceId for the
 * current token, then checks whether AppDelegate's getUser_2() returns a user.
 */
package br.com.alrilix.irrigatorpro;

import android.content.Context;

import br.com.alrilix.irrigatorpro.util.AppDelegate;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    Context context;
    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        if(appDelegate.getUser_2()!=null) {
        }
    }
}
