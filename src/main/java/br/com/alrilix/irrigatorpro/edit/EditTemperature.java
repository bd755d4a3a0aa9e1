/*
 * Sends an edited hourly temperature entry to the server's /entries endpoint off the main thread,
 * then reports the outcome to the EditTemperatureViewController screen. edit stores the
 * HourlyOutput and builds the helpers, then starts the task either at once or after an automatic
 * login has finished. doInBackground combines the entry with the probe, field season and user
 * selected in the shared AppDelegate into a JSON body and posts it. onPostExecute parses the reply
 * on the main thread and calls temperatureEdited or temperatureEditFailed.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTemperature extends AsyncTask<String, Void, String> {
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();

    HourlyOutput hourlyOutput;

    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    /**
     * Entry point for the task. doInBackground uses the dateMethods and conversionMethods created
     * here, so the task has to be started through this method rather than by calling execute
     * directly.
     */
    public void edit(HourlyOutput hourlyOutput){

        // Captured for the Runnable below, which starts the task through it once the relogin has
        // ended.
        final EditTemperature temperature = this;

        this.hourlyOutput = hourlyOutput;

        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        // When the token check reports expiry, an automatic login starts first and the request is
        // held back until AppDelegate stops reporting relogging.
        if(dateMethods.checkIfTokenExpired(mContext)){
            AutomaticLogin autoLogin = new AutomaticLogin();
            autoLogin.automaticLogingIn(mContext);

            // Give the automatic login a moment before sending the request
            final Handler handler = new Handler();
            // The request is sent once the login has finished, checked every 500 ms.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        temperature.execute("");
                    }
                }
            }, 500);
        }else{
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String urlString = appDelegate.getDefaultUrl() + "/entries";

        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectFieldSeason = new JSONObject();
        JSONObject jsonObjectModelOutput = new JSONObject();

        try {
            // The date is formatted with the app's log date format, and both temperatures are
            // passed through fahrenheitToCelcius before they are sent.
            jsonObject.put("date",dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
            jsonObject.put("source", hourlyOutput.getSource());
            jsonObject.put("maxTemperature", conversionMethods.fahrenheitToCelcius(hourlyOutput.getMaxTemp()));
            jsonObject.put("minTemperature", conversionMethods.fahrenheitToCelcius(hourlyOutput.getMinTemp()));
            // The probe, user and field season come from the selections held in AppDelegate, not
            // from hourlyOutput, so they must already be set when this runs.
            jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
            jsonObject.put("comment", hourlyOutput.getObservation());
            jsonObject.put("user", appDelegate.getUser_2().getUserId());

            // The field season and the model output are sent as nested objects that carry only an
            // id field.
            jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
            jsonObject.put("fieldSeason", jsonObjectFieldSeason);

            jsonObjectModelOutput.put("id", hourlyOutput.getModelOutputId());
            jsonObject.put("modelOutput", jsonObjectModelOutput);

        } catch (JSONException exp) {
            // A JSONException stops filling the body at the failing field, but the post below
            // still goes out with whatever was put in so far.
            exp.printStackTrace();
        }
        String response = hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
        return response;
    }

    @Override
    protected void onPostExecute(String stream) {
        // A null response, an unparsable body and a body with no object under data all end as
        // failures. getJSONObject throws JSONException when data is missing or is not an object,
        // so that case lands in the catch.
        if (stream != null) {
            JSONObject json;
            JSONObject entryObj;
            try {
                json = new JSONObject(stream);
                if (json != null) {
                    entryObj = json.getJSONObject("data");
                    if (entryObj != null) {
                        // Both callbacks go through the screen's static instance and are skipped
                        // when that instance is null.
                        if (EditTemperatureViewController.getActivityInstance() != null)
                            EditTemperatureViewController.getActivityInstance().temperatureEdited();
                    } else {
                        if (!appDelegate.getRelogging()) {
                            if (EditTemperatureViewController.getActivityInstance() != null)
                                EditTemperatureViewController.getActivityInstance().temperatureEditFailed();
                        }
                    }
                } else {
                    if (!appDelegate.getRelogging()) {
                        if (EditTemperatureViewController.getActivityInstance() != null)
                            EditTemperatureViewController.getActivityInstance().temperatureEditFailed();
                    }
                }
            } catch (JSONException e) {
                if (!appDelegate.getRelogging()) {
                    if (EditTemperatureViewController.getActivityInstance() != null)
                        EditTemperatureViewController.getActivityInstance().temperatureEditFailed();
                }
                e.printStackTrace();
            }

        } else {
            // Failure is reported only when no relogin is in progress. During a relogin the result
            // is dropped without telling the screen.
            if (!appDelegate.getRelogging())
                if (EditTemperatureViewController.getActivityInstance() != null)
                    EditTemperatureViewController.getActivityInstance().temperatureEditFailed();
        }
    }
}
