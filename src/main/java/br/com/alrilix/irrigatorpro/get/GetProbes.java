/*
 * Loads the probe list from the server's "/probes" path and publishes it in the shared AppDelegate
 * singleton for the probe-selection screen. get() is the entry point: it stores the context,
 * checks the login token, and either runs the task at once or first starts an automatic login.
 * doInBackground fetches the raw response off the main thread. onPostExecute then runs on the main
 * thread, rebuilds the shared probe list and tells SelectProbeViewController whether loading
 * worked. AsyncTask runs an instance only once, so each request needs a new GetProbes.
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

public class GetProbes extends AsyncTask<String, Void, String> {

    /**
     * Assigned only in get() before execute, so both doInBackground and onPostExecute find it set
     * when the task is started through get().
     */
    Context                       mContext;
    AppDelegate                   appDelegate = AppDelegate.getInstance();
    /**
     * Assigned only in get(); onPostExecute needs it to parse latestUpdate values.
     */
    DateMethods                   dateMethods;

    public void get(Context context) {

        mContext = context;
        dateMethods = new DateMethods(mContext);
        // When the token has expired, a login is started and the request is deferred in 500 ms
        // steps until the relogin flag is cleared, so it goes out after the login has finished.
        if (dateMethods.checkIfTokenExpired(mContext)){
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);


            final GetProbes probes = this;
            // new Handler() binds to the calling thread's Looper, so get() must run on a thread
            // that has one. The retry then runs on that same thread, and AsyncTask.execute must be
            // called from the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                // Reposting this same runnable keeps polling every 500 ms with no upper limit, for
                // as long as the flag stays set.
                if (appDelegate.getRelogging()) {
                    handler.postDelayed(this, 500);
                } else {
                    probes.execute("");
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
        // The raw response body; onPostExecute treats a null result as a failed load.
        String stream = hh.GetHTTPData(url, false);
        return stream;
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {
            try{
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    // getJSONArray throws JSONException when "data" is missing or is not an array,
                    // which sends control to the catch block.
                    JSONArray jsonArray = json.getJSONArray("data");
                    // The shared list is replaced before the loop, so probes from an earlier load
                    // are dropped even if a later entry fails to parse and leaves the list only
                    // partly filled.
                    appDelegate.setProbes(new ArrayList<Probe>());

                    if (jsonArray != null) {

                        for (int i=0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Only entries whose type is present and equal to "U" become probes.
                            // Example: entries typed "U", null and "X" yield a list of one probe.
                            if ((!jsonObject.isNull("type")) && ((jsonObject.getString("type")).equals("U"))) {
                                    Probe probe = new Probe();
                                    probe.setProbeId(jsonObject.getInt("id"));
                                    probe.setName(jsonObject.getString("name"));
                                    probe.setRadioId(jsonObject.getString("radioId"));
                                    probe.setType(jsonObject.getString("type"));

                                // latestUpdate is optional; when it is absent or null,
                                // setLatestUpdate is never called for that probe.
                                if ((!jsonObject.isNull("latestUpdate"))) {
                                    probe.setLatestUpdate(dateMethods.stringToDate(jsonObject.getString("latestUpdate") , appDelegate.getDatePersistFormatHourSecond()));

                                }
                                appDelegate.getProbes().add(probe);
                            }
                        }
                        // The screen is notified only when it has a live instance; otherwise the
                        // list is still stored and no callback runs.
                        if (SelectProbeViewController.getActivityInstance() != null) {
                            SelectProbeViewController.getActivityInstance().probesLoaded();
                        }
                    } else {

                        // Failure is reported only when no relogin is running, so a load that
                        // fails while the token is being renewed stays silent.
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

                // A missing id, name or radioId in a "U" entry also ends up here, after the
                // entries parsed before it were already added to the list.
                if (!appDelegate.getRelogging()) {
                    if (SelectProbeViewController.getActivityInstance() != null) {
                        SelectProbeViewController.getActivityInstance().probesFailed();
                    }
                }
                e.printStackTrace();
            }

        } else {

            // A null response is handled like a parse failure, with the same relogin guard.
            if (!appDelegate.getRelogging()) {
                if (SelectProbeViewController.getActivityInstance() != null) {
                    SelectProbeViewController.getActivityInstance().probesFailed();
                }
            }
        }
    }
}
