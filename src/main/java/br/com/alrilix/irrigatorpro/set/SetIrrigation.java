/*
 * Posts a manual rain and irrigation entry for the selected probe and field season to /entries.
 * `set` checks the token, logs in again if needed and then executes; `doInBackground` builds and
 * posts the body. `onPostExecute` stores a fresh output marker in AppDelegate and notifies the
 * add-irrigation screen. Whether it stores a daily marker holding the entry's date or an hourly
 * marker holding the entry's id depends on whether the entry was started from the hourly output
 * view.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.AddIrrigationViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetIrrigation extends AsyncTask<String, Void, String>
{
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    HourlyOutput hourlyOutput;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;

    /**
     * Call once per instance from a thread with a Looper: it creates a Handler and ends in
     * execute, which AsyncTask allows only once.
     */
    public void set(Context context, HourlyOutput hourlyOutput)
    {
        mContext = context;
        this.hourlyOutput = hourlyOutput;
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            final SetIrrigation setIrrigation = this;

            final Handler handler = new Handler();
            // While AppDelegate reports a relogin, the Runnable reposts itself every 500 ms; the
            // first check runs 500 ms after the login starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        setIrrigation.execute("");
                    }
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
        String urlString = appDelegate.getDefaultUrl() + "/entries";
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectFieldSeason = new JSONObject();
        try {
            // Only date, source, amounts and comment come from hourlyOutput; the probe's radio id,
            // the user id and the field season id come from AppDelegate's current selections,
            // which must be set before the task runs.
            jsonObject.put("date", dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
            jsonObject.put("source", hourlyOutput.getSource());
            // Rain and irrigation are formatted with the precision from getPrecisionFormatTwo and
            // parsed back, so the rounded values are sent.
            jsonObject.put("precipitation", Double.parseDouble(descriptionMethods.setDescriptionDouble(hourlyOutput.getRain(), appDelegate.getPrecisionFormatTwo())));
            jsonObject.put("irrigation", Double.parseDouble(descriptionMethods.setDescriptionDouble(hourlyOutput.getIrrigation(), appDelegate.getPrecisionFormatTwo())));
            jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
            jsonObject.put("comment", hourlyOutput.getObservation());
            jsonObject.put("user", appDelegate.getUser_2().getUserId());
            jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
            jsonObject.put("fieldSeason", jsonObjectFieldSeason);
        }
        catch (JSONException exp) {
            exp.printStackTrace();
        }

        // A null result from PostHTTPData reaches onPostExecute and is reported as a failure.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream)
    {
        if (stream != null) {
            try {
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    // getJSONObject throws when "data" is absent or not an object, which sends
                    // control to the catch block.
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        // For the daily view, a new DailyOutput holding only the entry's date,
                        // parsed with its timezone, replaces the stored one and its scroll flag is
                        // cleared. For the hourly view, a new HourlyOutput holding only the
                        // returned id is stored instead.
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

                        // The success callback fires whether or not a relogin is running, but it
                        // is lost when the screen instance is null.
                        if (AddIrrigationViewController.getActivityInstance() != null)
                            AddIrrigationViewController.getActivityInstance().dataEntrySet();
                    }
                    else {
                        // Failure callbacks are held back while getRelogging is true.
                        if (!appDelegate.getRelogging()) {
                            if (AddIrrigationViewController.getActivityInstance() != null)
                                AddIrrigationViewController.getActivityInstance().dataEntrySetFailed();
                        }
                    }
                }
                else {
                    if (!appDelegate.getRelogging()) {
                        if (AddIrrigationViewController.getActivityInstance() != null)
                            AddIrrigationViewController.getActivityInstance().dataEntrySetFailed();
                    }
                }
            }
            catch (JSONException e) {
                if (!appDelegate.getRelogging()) {
                    if (AddIrrigationViewController.getActivityInstance() != null)
                        AddIrrigationViewController.getActivityInstance().dataEntrySetFailed();
                }
                e.printStackTrace();
            }
        }
        else {
            if (!appDelegate.getRelogging()) {
                if (AddIrrigationViewController.getActivityInstance() != null)
                    AddIrrigationViewController.getActivityInstance().dataEntrySetFailed();
            }
        }
    }
}
