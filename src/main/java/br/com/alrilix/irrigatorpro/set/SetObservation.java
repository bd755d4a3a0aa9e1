/*
 * Posts a free-text observation to /entries/observation for the selected probe and field season.
 * `set` logs in again if the token has expired and then executes; `doInBackground` posts the body.
 * `onPostExecute` updates the daily or hourly output marker in AppDelegate and calls back the
 * add-observation screen. The observation is linked to a model output only when it is neither an
 * entry made before field creation nor one added from the hourly action sheet.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.AddObservationViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetObservation extends AsyncTask<String, Void, String>
{
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    HourlyOutput hourlyOutput;
    DateMethods dateMethods;

    /**
     * Call once per instance on a thread with a Looper; the Handler below and AsyncTask's single
     * execute both require it.
     */
    public void set(Context context, HourlyOutput hourlyOutput)
    {
        mContext = context;
        this.hourlyOutput = hourlyOutput;
        dateMethods = new DateMethods(mContext);

        // An expired token triggers an automatic login, and the post runs once it has finished,
        // checked every 500 ms.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            final SetObservation setObservation = this;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging())
                        handler.postDelayed(this, 500);
                    else
                        setObservation.execute("");
                }
            }, 500);
        }
        else {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        String urlString = appDelegate.getDefaultUrl() + "/entries/observation";
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectFieldSeason = new JSONObject();
        JSONObject jsonObjectModelOutput = new JSONObject();
        try {
            // Both branches build the same body except for modelOutput; this branch sends it as an
            // object holding hourlyOutput's model output id.
            if (!appDelegate.getEntryBeforeFieldCreation() && !appDelegate.getAddingObservationInHourlyActionSheet()) {
                jsonObject.put("date", dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
                jsonObject.put("source", hourlyOutput.getSource());
                // Radio id, user id and field season id come from AppDelegate's current
                // selections, not from hourlyOutput.
                jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
                jsonObject.put("comment", hourlyOutput.getObservation());
                jsonObject.put("user", appDelegate.getUser_2().getUserId());
                jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
                jsonObjectModelOutput.put("id", hourlyOutput.getModelOutputId());
                jsonObject.put("fieldSeason", jsonObjectFieldSeason);
                jsonObject.put("modelOutput", jsonObjectModelOutput);
            }
            else {
                jsonObject.put("date", dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
                jsonObject.put("source", hourlyOutput.getSource());
                jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
                jsonObject.put("comment", hourlyOutput.getObservation());
                jsonObject.put("user", appDelegate.getUser_2().getUserId());
                jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
                jsonObjectModelOutput.put("id", hourlyOutput.getModelOutputId());
                jsonObject.put("fieldSeason", jsonObjectFieldSeason);
                // Here modelOutput is sent as JSON null, so no model output is linked, whatever id
                // hourlyOutput holds.
                jsonObject.put("modelOutput", JSONObject.NULL);
            }
        }
        catch (JSONException exp) {
            exp.printStackTrace();
        }

        // A null result from PostHTTPData leads onPostExecute to report a failure.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream)
    {
        if (stream != null) {
            try {
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    // getJSONObject throws when "data" is missing or not an object, so control
                    // moves to the catch block and a failure is reported unless a relogin is
                    // running.
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        // The daily view gets a new DailyOutput holding only the entry date parsed
                        // with its timezone. The hourly view gets a new HourlyOutput holding only
                        // the returned id. Either way the matching scroll flag is cleared.
                        if (!appDelegate.getDataEntryFromHourlyOutputView()) {
                            appDelegate.setDailyOutputAlreadyScrolled(false);
                            appDelegate.setDailyOutputSet(new DailyOutput());
                            appDelegate.getDailyOutputSet().setDate(dateMethods.stringToDate(data.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));
                        }
                        else {
                            appDelegate.setHourlyOutputSetAlreadyScrolled(false);
                            appDelegate.setHourlyOutputSet(new HourlyOutput());
                            appDelegate.getHourlyOutputSet().setId(data.getInt("id"));
                        }
                        // Success is reported even during a relogin, and is dropped when the
                        // screen instance is null.
                        if (AddObservationViewController.getActivityInstance() != null)
                            AddObservationViewController.getActivityInstance().observationSet();
                    }
                    else {
                        // Failure callbacks are held back while getRelogging is true.
                        if (!appDelegate.getRelogging()) {
                            if (AddObservationViewController.getActivityInstance() != null)
                                AddObservationViewController.getActivityInstance().observationSetFailed();
                        }
                    }
                }
                else {
                    if (!appDelegate.getRelogging()) {
                        if (AddObservationViewController.getActivityInstance() != null)
                            AddObservationViewController.getActivityInstance().observationSetFailed();
                    }
                }
            }
            catch (JSONException e) {
                if (!appDelegate.getRelogging()) {
                    if (AddObservationViewController.getActivityInstance() != null)
                        AddObservationViewController.getActivityInstance().observationSetFailed();
                }
                e.printStackTrace();
            }
        }
        else {
            if (!appDelegate.getRelogging()) {
                if (AddObservationViewController.getActivityInstance() != null)
                    AddObservationViewController.getActivityInstance().observationSetFailed();
            }
        }
    }
}
