/*
 * Loads the list of seasons from the server into the shared AppDelegate and tells the fields and
 * seasons screens, when open, whether loading worked. get checks the login token first; if it has
 * expired it starts a re-login and defers execution, otherwise it runs the task at once.
 * doInBackground makes the HTTP request off the main thread, and onPostExecute parses the reply on
 * the main thread and updates the shared state. Like any AsyncTask, an instance can be executed
 * only once, so each load needs a new object.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SeasonsViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableSeasons extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    DateMethods dateMethods;

    /**
     * Must run on a thread with a Looper, usually the main thread, since new Handler() binds to
     * the calling thread's looper.
     */
    public void get(Context context) {
        mContext = context;

        dateMethods = new DateMethods(mContext);
        boolean hasExpired = dateMethods.checkIfTokenExpired(context);

        // An expired token triggers a re-login first, and the request waits, checking every
        // 500 ms, until the login has finished and the new token is in place.
        if (hasExpired) {
            new AutomaticLogin().automaticLogingIn(context);
            final GetAvailableSeasons seasons = this;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        // The runnable reposts itself every 500 ms with no retry cap, so execute
                        // happens only after getRelogging turns false.
                        handler.postDelayed(this, 500);
                    } else {
                        seasons.execute("");
                    }
                }
            }, 500);
        }
        else {
            execute("");
        }

    }


    @Override
    protected String doInBackground(String... urls) {

        // The urls argument is ignored because the request path is fixed, and a null result from
        // GetHTTPData is passed on for onPostExecute to report as a failure.
        String JsonDATA = "";

        String API_per = "/seasons/all";
        String urlString = appDelegate.getDefaultUrl() + API_per  ;
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JsonDATA = hh.GetHTTPData(urlString, false);
        return JsonDATA;    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {

            try {

                JSONObject json = new JSONObject(stream);

                if (json != null) {

                    // getJSONArray throws if data is missing or is not an array, which routes the
                    // reply to the catch block as a failure.
                    JSONArray jsonArray = json.getJSONArray("data");

                    // The shared list is replaced before parsing, so old seasons are dropped; if
                    // an element fails mid-loop, the list keeps only the seasons parsed before it.
                    appDelegate.setAvailableSeasons(new ArrayList<Season>());

                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Season season = new Season();
                            season.setName(jsonObject.getString("name"));
                            season.setYear(jsonObject.getInt("year"));

                            appDelegate.getAvailableSeasons().add(season);

                            // Example: with no prior selection and a reply of seasons A then B, A
                            // becomes selected; an existing selection is kept even if the new list
                            // lacks it.
                            if (appDelegate.getAvailableSeasonSelected() == null) {
                                appDelegate.setAvailableSeasonSelected(season);
                            }
                        }

                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().availableSeasonsLoaded();
                        }
                        if (SeasonsViewController.getActivityInstance() != null) {
                            SeasonsViewController.getActivityInstance().availableSeasonsLoaded();
                        }
                    } else {
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().availableSeasonsLoadFailed();
                        }

                        if (SeasonsViewController.getActivityInstance() != null) {
                            SeasonsViewController.getActivityInstance().availableSeasonsLoadFailed();
                        }
                    }
                } else {
                    if (!appDelegate.getRelogging()) {
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().availableSeasonsLoadFailed();
                        }

                        if (SeasonsViewController.getActivityInstance() != null) {
                            SeasonsViewController.getActivityInstance().availableSeasonsLoadFailed();
                        }
                    }
                }
            } catch (JSONException e) {
                // Failures are not shown while a re-login is in progress; the stack trace is
                // printed either way.
                if (!appDelegate.getRelogging()) {
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().availableSeasonsLoadFailed();
                    }

                    if (SeasonsViewController.getActivityInstance() != null) {
                        SeasonsViewController.getActivityInstance().availableSeasonsLoadFailed();
                    }
                }
                e.printStackTrace();
            }
        } else {
            if (!appDelegate.getRelogging()) {
                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().availableSeasonsLoadFailed();
                }

                if (SeasonsViewController.getActivityInstance() != null) {
                    SeasonsViewController.getActivityInstance().availableSeasonsLoadFailed();
                }
            }
        }

    }

}
