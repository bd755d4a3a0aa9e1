/*
 * Fetches readings from the "/probes" path and writes them into one Probe object supplied by the
 * caller. get() stores the context and probe, checks the token, and either executes at once or
 * starts an automatic login and polls until the relogin flag clears. doInBackground performs the
 * HTTP request, passing true as the helper's second argument. onPostExecute runs on the main
 * thread: it replaces the shared probe list in AppDelegate, copies each entry's time, measurement
 * number, tensions, temperature and rainfall into that one probe, and adds it to the list.
 * SelectProbeViewController receives the same success and failure callbacks as for the plain probe
 * list.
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

public class GetTrellisSensorData extends AsyncTask<String, Void, String> {

    Context                mContext;
    /**
     * The probe passed to get(); onPostExecute writes the readings of every entry into this single
     * object.
     */
    Probe                  probe;
    AppDelegate            appDelegate = AppDelegate.getInstance();
    DateMethods            dateMethods;

    public void get(Context context, Probe p) {

        mContext = context;
        dateMethods = new DateMethods(mContext);
        probe = p;
        // When the token has expired, a login is started and the request is deferred in 500 ms
        // steps until the login has finished.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);


            final GetTrellisSensorData data = this;
            // new Handler() needs a Looper on the calling thread, so get() is meant to run on the
            // main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps polling every 500 ms with no limit while the relogin flag stays set.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        data.execute("");
                    }
                }
            }, 500);
        } else {

            execute("");

        }
    }

    @Override
    protected String doInBackground(String... params) {

        String url = appDelegate.getDefaultUrl() + "/probes";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        // The raw response, or null, which onPostExecute treats as a failure.
        String stream = hh.GetHTTPData(url, true);
        return stream;
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {
            try{
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    // The shared list is replaced, so any probes from an earlier load are removed
                    // before the readings are added.
                    appDelegate.setProbes(new ArrayList<Probe>());

                    if (jsonArray != null) {

                        for (int i=0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each field is set only when present and not null. Because every
                            // entry writes into the same object, a field missing from a later
                            // entry keeps the value set by an earlier one.
                            if (!jsonObject.isNull("time")) {
                                // time is read as a long and converted by
                                // DateMethods.timeStampToDate.
                                probe.setDate(dateMethods.timeStampToDate(jsonObject.getLong("time")));
                            }

                            if (!jsonObject.isNull("meas_no")) {
                                probe.setMeasNo(jsonObject.getInt("meas_no"));
                            }

                            if (!jsonObject.isNull("tensions")) {
                                JSONArray tensions = jsonObject.getJSONArray("tensions");
                                if (tensions != null) {
                                    // A new list is created each time tensions are present, so
                                    // tensions from different entries never merge. Example:
                                    // entries with [10.0, 12.5] and then [9.0] leave the probe
                                    // holding [9.0].
                                    probe.setTension(new ArrayList<Double>());
                                    for (int j = 0; j < tensions.length(); j++) {
                                        Double tension = tensions.getDouble(j);
                                        probe.getTension().add(tension);
                                    }
                                }
                            }

                            if (!jsonObject.isNull("temp")) {
                                probe.setTemp(jsonObject.getDouble("temp"));
                            }
                            if (!jsonObject.isNull("rainfall")) {
                                probe.setRainFall(jsonObject.getDouble("rainfall"));
                            }

                            // The same object is added once per entry. Example: three entries give
                            // a list of size 3 whose elements all refer to this probe and show the
                            // last values written.
                            appDelegate.getProbes().add(probe);
                        }
                        // The same callback as the plain probe load is used, and it runs only when
                        // the screen has a live instance.
                        if (SelectProbeViewController.getActivityInstance() != null) {
                            SelectProbeViewController.getActivityInstance().probesLoaded();
                        }
                    } else {

                        // Failure is reported only when no relogin is in progress.
                        if (!appDelegate.getRelogging()) {
                            if (SelectProbeViewController.getActivityInstance() != null) {
                                SelectProbeViewController.getActivityInstance().probesFailed();
                            }
                        }
                    }
                } else {

                    if (!appDelegate.getRelogging()) {
                        if (SelectProbeViewController.getActivityInstance() != null) {
                            SelectProbeViewController.getActivityInstance().probesFailed();
                        }
                    }
                }
            }
            catch (JSONException e) {

                // A value of the wrong type, such as a non-numeric tension, ends here after the
                // earlier entries have already been added.
                if (!appDelegate.getRelogging()) {
                    if (SelectProbeViewController.getActivityInstance() != null) {
                        SelectProbeViewController.getActivityInstance().probesFailed();
                    }
                }
                e.printStackTrace();
            }

        } else {

            if (!appDelegate.getRelogging()) {
                if (SelectProbeViewController.getActivityInstance() != null) {
                    SelectProbeViewController.getActivityInstance().probesFailed();
                }
            }
        }
    }
}
