/*
 * Removes one user from a farm on the server and reports the outcome to the farm users screen.
 * delete() stores the context and farm user and runs the AsyncTask right away. When the token has
 * expired, it first starts AutomaticLogin and waits for AppDelegate's relogging flag.
 * doInBackground addresses the request by the user's id, and onPostExecute, on the main thread,
 * calls farmUserDeleted when the reply holds a "data" object. It calls farmUserDeleteFailed in
 * every other case, but only while no relogin is in progress.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFarmUser extends AsyncTask<String, Void, String>{

    DateMethods dateMethods;
    Context mContext;
    FarmUser farmUser;

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Must run once per instance on a thread with a Looper, normally the main thread, because of
     * the Handler and the one-shot AsyncTask.
     */
    public void delete(Context context, FarmUser farmUser){
        mContext = context;
        dateMethods = new DateMethods(mContext);
        this.farmUser = farmUser;
        // When the token has expired, a login is started and the request waits, checking every
        // 500 ms, until the login has finished.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            //Execute delete later so the token can be generated first
            final DeleteFarmUser user = this;
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        mHandler.postDelayed(this, 500);
                    } else {
                        // Example: if the login is still running at the 500 ms check and done at
                        // 1000 ms, the request starts about 1 s after delete was called.
                        user.execute("");
                    }
                }
            }, 500);
        } else{
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... args) {

        // Unlike the farm and field URLs, this path has no delete segment, so the value from
        // AppDelegate.getDeleteMethod() is all that marks the request as a delete. Example: id 5
        // gives the default URL followed by /farms/users/5.
        String urlString = appDelegate.getDefaultUrl() + "/farms/users/"+farmUser.getId();

        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        JSONObject jsonObjectParent = new JSONObject();

        String jsonData = hh.PostHTTPData(urlString, jsonObjectParent, AppDelegate.getDeleteMethod());

        return jsonData;
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {

            try {
                JSONObject json = new JSONObject(stream);

                if(json!=null){
                    // getJSONObject throws JSONException if "data" is missing or not an object, so
                    // such replies are handled in the catch block.
                    JSONObject userObj = json.getJSONObject("data");

                    if(userObj!=null){
                        // A null screen instance means no one is told of the success.
                        if(FarmUsersViewController.getActivityInstance()!=null) {
                            FarmUsersViewController.getActivityInstance().farmUserDeleted();
                        }
                    } else{
                        // Error callbacks are suppressed while AppDelegate reports a relogin, and
                        // the success callback is not.
                        if(!appDelegate.getRelogging()) {
                            if (FarmUsersViewController.getActivityInstance() != null) {
                                FarmUsersViewController.getActivityInstance().farmUserDeleteFailed();
                            }
                        }
                    }

                } else{
                    if(!appDelegate.getRelogging()) {
                        if (FarmUsersViewController.getActivityInstance() != null) {
                            FarmUsersViewController.getActivityInstance().farmUserDeleteFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Invalid JSON and missing "data" both end here and follow the same relogging
                // rule.
                if(!appDelegate.getRelogging()) {
                    if (FarmUsersViewController.getActivityInstance() != null) {
                        FarmUsersViewController.getActivityInstance().farmUserDeleteFailed();
                    }
                }
                e.printStackTrace();
            }

        } else{
            // A null reply from HTTPDataHandler is reported as a failure.
            if(!appDelegate.getRelogging()) {
                if (FarmUsersViewController.getActivityInstance() != null) {
                    FarmUsersViewController.getActivityInstance().farmUserDeleteFailed();
                }
            }
        }
    }

}
