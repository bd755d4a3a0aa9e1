/*
 * Deletes one field season on the server and reports the result to the season edit screen.
 * delete() stores the context and season and runs the AsyncTask at once, or after an automatic
 * login when the token has expired. doInBackground sends the request for the season id through
 * HTTPDataHandler with AppDelegate's delete method. onPostExecute runs on the main thread: a reply
 * with a "data" object calls fieldSeasonDeleted, and any other reply, or no reply, calls
 * fieldSeasonDeleteFailed, but only while AppDelegate reports no relogin.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditSeasonViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFieldSeason extends AsyncTask<String, Void, String>{

    DateMethods dateMethods;
    Context mContext;
    FieldSeason fieldSeason;

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Call this once per instance on the main thread, since the Handler takes the caller's Looper
     * and an AsyncTask executes only once.
     */
    public void delete(Context context, FieldSeason fieldSeason){
        mContext = context;
        dateMethods = new DateMethods(mContext);
        this.fieldSeason = fieldSeason;
        // When the token has expired, a login is started and the request waits, checking every
        // 500 ms, until the login has finished.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            //Execute delete later so the token can be generated first
            final DeleteFieldSeason season = this;
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        mHandler.postDelayed(this, 500);
                    } else {
                        // Example: true at the 500, 1000 and 1500 ms checks and false at 2000 ms
                        // starts the request about 2 s after delete was called.
                        season.execute("");
                    }
                }
            }, 500);
        } else{
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... args) {

        // Example: season id 4 gives the default URL followed by /fieldseasons/delete/4, and the
        // request body is an empty JSON object.
        String urlString = appDelegate.getDefaultUrl() + "/fieldseasons/delete/"+ fieldSeason.getFieldSeasonId();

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
                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // so such replies go to the catch block.
                    JSONObject fieldSeasonObj = json.getJSONObject("data");

                    if(fieldSeasonObj!=null){
                        // When the season edit screen instance is null, the success result is
                        // dropped.
                        if(EditSeasonViewController.getActivityInstance()!=null) {
                            EditSeasonViewController.getActivityInstance().fieldSeasonDeleted();
                        }
                    } else{
                        // Failures are not passed on while a relogin is running, but success is
                        // not held back by that flag.
                        if(!appDelegate.getRelogging()) {
                            if (EditSeasonViewController.getActivityInstance() != null) {
                                EditSeasonViewController.getActivityInstance().fieldSeasonDeleteFailed();
                            }
                        }
                    }

                } else{
                    if(!appDelegate.getRelogging()) {
                        if (EditSeasonViewController.getActivityInstance() != null) {
                            EditSeasonViewController.getActivityInstance().fieldSeasonDeleteFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Replies that fail to parse, or that lack a "data" object, are reported here
                // under the same relogging rule.
                if(!appDelegate.getRelogging()) {
                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().fieldSeasonDeleteFailed();
                    }
                }
                e.printStackTrace();
            }

        } else{
            // A null reply from HTTPDataHandler is treated as a failed delete.
            if(!appDelegate.getRelogging()) {
                if (EditSeasonViewController.getActivityInstance() != null) {
                    EditSeasonViewController.getActivityInstance().fieldSeasonDeleteFailed();
                }
            }
        }
    }

}
