/*
 * Fetches the Trellis sensor list on a background thread and turns each JSON array entry into a
 * Probe stored in the shared AppDelegate. get() must be the entry point, because it sets the
 * Context that doInBackground needs. If the token has expired, get() starts an automatic login and
 * polls AppDelegate's relogging flag before executing; otherwise it executes at once.
 * onPostExecute runs on the UI thread, rebuilds the sensor list and tells the
 * SelectProbeViewController instance, if one exists, whether loading succeeded. A failure is
 * reported only while no re-login is in progress.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectProbeViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrellisSensors extends AsyncTask<String, Void, String>{

    /**
     * Set only by get(), so calling execute directly would leave doInBackground building its
     * HTTPDataHandler with a null Context.
     */
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods;

    private static final String TAG = GetTrellisSensors.class.getSimpleName();

    public void get(Context context){
        mContext = context;

        dateMethods = new DateMethods(mContext);
        if(dateMethods.checkIfTokenExpired(mContext)){
            new AutomaticLogin().automaticLogingIn(mContext);

            // Captures the task itself, because inside the anonymous Runnable the word this refers
            // to the Runnable that reposts itself.
            final GetTrellisSensors sensors = this;

            // The request waits, checking every 500 ms, until the re-login has finished.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        // Only one of the two branches reaches execute for a given call of get(),
                        // which matters because an AsyncTask can be executed only once.
                        sensors.execute("");
                    }

                }
            }, 500);
        }
        else {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        String urlString = appDelegate.getDefaultTrellisUrl() + "/sensors";

        //Create a new network handler:
        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        return hh.GetHTTPData(urlString, true);
    }

    @Override
    protected void onPostExecute(String stream) {
        if(stream != null) {
            try {
                JSONArray json = new JSONArray(stream);

                if(json != null) {
                    // The shared list is replaced before parsing, so sensors from an earlier load
                    // are dropped even if no entry passes the filter below.
                    appDelegate.setTrellisSensors(new ArrayList<Probe>());

                    for(int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        Probe probe = new Probe();
                        if(!jsonObject.isNull("id")) {
                            probe.setRadioId(jsonObject.getString("id"));
                        }
                        // The id is the entry's position in the response, not a server value, and
                        // filtered entries still use up an index: if entry 1 lacks data access,
                        // the next kept probe has id 2 and none has id 1.
                        probe.setProbeId(i);

                        if(!jsonObject.isNull("name")) {
                            probe.setTrellisName(jsonObject.getString("name"));
                        }

                        if(!jsonObject.isNull("battery")) {
                            probe.setBattery(jsonObject.getDouble("battery"));
                        }

                        if(!jsonObject.isNull("rssi")) {
                            probe.setRssi(jsonObject.getInt("rssi"));
                        }
                        if(!jsonObject.isNull("current_tension")) {
                            probe.setCurrentTension(jsonObject.getInt("current_tension"));
                        }
                        // Every probe built here gets type "T".
                        probe.setType("T");

                        // A missing or null hasDataAccess counts as false, so such sensors are
                        // never added to the list.
                        Boolean hasDataAccess = false;
                        if(!jsonObject.isNull("hasDataAccess")) {
                            hasDataAccess = jsonObject.getBoolean("hasDataAccess");
                        }
                        if(hasDataAccess)
                            appDelegate.getTrellisSensors().add(probe);
                    }

                    // The activity reference can be null when the screen is not open, in which
                    // case the loaded list just stays in AppDelegate.
                    if(SelectProbeViewController.getActivityInstance() != null){
                        SelectProbeViewController.getActivityInstance().trellisSensorsLoaded();
                    }
                }
                else{
                    if(!appDelegate.getRelogging()) {
                        if(SelectProbeViewController.getActivityInstance() != null){
                            SelectProbeViewController.getActivityInstance().trellisSensorsLoadFailed();
                        }
                    }
                }
            } catch (JSONException e) {

                // An entry that fails to parse stops the loop, so the shared list keeps only the
                // probes added before that entry while the screen is told that loading failed.
                if(!appDelegate.getRelogging()) {
                    if(SelectProbeViewController.getActivityInstance() != null){
                        SelectProbeViewController.getActivityInstance().trellisSensorsLoadFailed();
                    }
                }
                e.printStackTrace();
            }
        }
        else{
            // A null stream means the request produced no body, and this is handled the same way
            // as a parse failure.
            if(!appDelegate.getRelogging()) {
                if(SelectProbeViewController.getActivityInstance() != null){
                    SelectProbeViewController.getActivityInstance().trellisSensorsLoadFailed();
                }
            }
        }
    }
}
