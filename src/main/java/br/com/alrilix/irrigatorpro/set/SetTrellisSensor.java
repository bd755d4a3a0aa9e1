/*
 * Registers a trellis-type probe with the server and reports the result to whichever of two season
 * screens is open. set stores the context and probe, then starts the task at once, or, when the
 * stored token has expired, starts an automatic login and polls the shared relogging flag before
 * starting. doInBackground builds a JSON body from the probe's radio id and posts it to the probes
 * endpoint. onPostExecute copies the returned id into the same Probe object and calls back the
 * select-season and edit-season screens, holding back failure callbacks while a relogin is
 * running.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditSeasonViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTrellisSensor extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods;
    Context mContext;
    Probe trellisSensor;

    /**
     * An AsyncTask can be executed only once, so each instance serves a single call of this
     * method.
     */
    public void set(Context context, Probe trellisSensor){

        mContext = context;
        dateMethods = new DateMethods(mContext);

        this.trellisSensor = trellisSensor;

        if(dateMethods.checkIfTokenExpired(mContext)){

            // Log in again, then run the request once the login has finished
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);

            // Inside the anonymous Runnable, this refers to the Runnable, so the task is captured
            // here to be executed later.
            final SetTrellisSensor setTrellisSensor = this;

            // A Handler built without a Looper binds to the calling thread's looper, so set has to
            // be called from a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The first check runs 500 ms after login starts; while the flag stays set,
                    // the Runnable re-posts itself every 500 ms, and the task starts on the first
                    // check that finds it cleared.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        setTrellisSensor.execute("");
                    }
                }
            }, 500);

        }else {
            // The empty string is only there to satisfy execute; doInBackground never reads its
            // parameters.
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String urlString = appDelegate.getDefaultUrl() + "/probes";

        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        JSONObject jsonObject = new JSONObject();

        try {
            // The name is the localized sensor string, a space, then the radio id, so radio id
            // 1234 gives that string followed by " 1234".
            jsonObject.put("name",mContext.getString(R.string.sensor) + " " + trellisSensor.getRadioId());
            // Calling put with a null value removes the key, so the body carries no description.
            jsonObject.put("description",null);
            jsonObject.put("radioId",trellisSensor.getRadioId());
            // Type, active, leader and two-inch temperature are fixed for every trellis sensor;
            // only the name and radio id vary.
            jsonObject.put("type","T");
            jsonObject.put("active",true);
            jsonObject.put("leader",false);
            jsonObject.put("twoInchesTemp",false);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        // The response text becomes the stream argument of onPostExecute, which treats null as a
        // failed request.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {
            try {
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    // getJSONObject throws when "data" is missing or is not an object, which sends
                    // control to the catch block below.
                    JSONObject jsonObject = json.getJSONObject("data");
                    if(jsonObject != null) {
                        if (jsonObject.has("id")) {
                            // This changes the caller's Probe instance, so the screens receive the
                            // same object that was passed to set, now carrying the server id.
                            trellisSensor.setProbeId(jsonObject.getInt("id"));

                            // Each screen is checked on its own, so one, both or neither may be
                            // notified.
                            if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                                SelectFieldSeasonViewController.getActivityInstance().trellisSensorSet(trellisSensor);
                            }
                            if (EditSeasonViewController.getActivityInstance() != null) {
                                EditSeasonViewController.getActivityInstance().trellisSensorSet(trellisSensor);
                            }
                        } else{
                            // A data object without an id counts as a failure, but nothing is
                            // reported while a relogin is in progress.
                            if (!appDelegate.getRelogging()) {
                                if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                                    SelectFieldSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                                }
                                if (EditSeasonViewController.getActivityInstance() != null) {
                                    EditSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                                }
                            }
                        }
                    } else if (!appDelegate.getRelogging()) {
                        if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                            SelectFieldSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                        }
                        if (EditSeasonViewController.getActivityInstance() != null) {
                            EditSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                        }
                    }
                } else if (!appDelegate.getRelogging()) {
                    if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                        SelectFieldSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                    }
                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                    }
                }
            }catch (JSONException e){

                // A response that cannot be parsed is reported the same way as a missing id.
                if (!appDelegate.getRelogging()) {
                    if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                        SelectFieldSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                    }
                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().trellisSensorSetFailed();
                    }
                }
                e.printStackTrace();
            }
        } else if(!appDelegate.getRelogging()) {
            if(SelectFieldSeasonViewController.getActivityInstance() != null) {
                SelectFieldSeasonViewController.getActivityInstance().trellisSensorSetFailed();
            }
            if(EditSeasonViewController.getActivityInstance() != null) {
                EditSeasonViewController.getActivityInstance().trellisSensorSetFailed();
            }
        }
    }
}
