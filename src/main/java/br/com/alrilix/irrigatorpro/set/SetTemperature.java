/*
 * Sends one manual temperature entry, held in an HourlyOutput, to the entries endpoint and reports
 * the outcome to the add-temperature screen. set builds the helpers and runs the task, or, on an
 * expired token, starts an automatic login and checks the shared relogging flag every 500 ms until
 * it clears before executing. doInBackground posts the date, source, max and min temperatures,
 * selected probe radio id, comment, user and field season id. onPostExecute replaces AppDelegate's
 * daily or hourly output marker from the reply, then calls temperatureSet, or temperatureSetFailed
 * on a failure outside a relogin.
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
import br.com.alrilix.irrigatorpro.view.AddTemperatureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTemperature extends AsyncTask<String, Void, String> {

    Context mContext;
    /**
     * The entry being sent; its date, source, max and min temperatures and observation fill the
     * body.
     */
    HourlyOutput hourlyOutput;

    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetTemperature(){
        super();
    }

    /**
     * Single use per instance. The expired-token Handler attaches to the caller's Looper, so call
     * this from a thread that has one, such as the main thread.
     */
    public void set (Context mContext, HourlyOutput hourlyOutput){

        this.mContext = mContext;
        this.hourlyOutput = hourlyOutput;

        //-- Creating description methods object
        descriptionMethods = new DescriptionMethods(mContext);

        //-- Creating conversion methods object
        conversionMethods = new ConversionMethods(mContext);

        //-- Creating date methods object
        dateMethods = new DateMethods(mContext);

        //-- Verifying updated time
        if (dateMethods.checkIfTokenExpired(mContext)) {

            // When the token has expired, a login is started and the post waits, checking every
            // 500 ms, until the login has finished.
            new AutomaticLogin().automaticLogingIn(mContext);

            // Captured here because this, inside the Runnable, refers to the Runnable.
            final SetTemperature temperature = this;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps re-posting at 500 ms intervals while relogging is true; execute runs
                    // on the first check that finds it false.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        temperature.execute("");
                    }
                }
            }, 500);

        } else {
            // perform long running operation operation
            this.execute("");
        }

    }

    @Override
    protected String doInBackground(String... arg0) {

        //-- Preparing url
        String urlString = appDelegate.getDefaultUrl() + "/entries";

        //-- Creating HTTPDataHandler
        HTTPDataHandler hh = new HTTPDataHandler();

        //-- Creating JSONObject with entry data
        JSONObject jsonObject = new JSONObject();

        //-- Creating JSONObject with field season
        JSONObject jsonObjectFieldSeason = new JSONObject();

        // Any JSONException is swallowed without a trace, so a failed put leaves that field out of
        // the posted body.
        try{

            //-- Creating entry data to be sent
            jsonObject.put("date", dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
            jsonObject.put("source", hourlyOutput.getSource());
            // Both temperatures go through fahrenheitToCelcius before sending, with no precision
            // formatting, unlike the soil potentials in the moisture entry.
            jsonObject.put("maxTemperature", conversionMethods.fahrenheitToCelcius(hourlyOutput.getMaxTemp()));
            jsonObject.put("minTemperature", conversionMethods.fahrenheitToCelcius(hourlyOutput.getMinTemp()));
            // radioId is read from AppDelegate's selected probe, so a probe must be selected
            // before the task runs.
            jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
            jsonObject.put("comment", hourlyOutput.getObservation());
            jsonObject.put("user", appDelegate.getUser_2().getUserId());

            //-- Preparing field season to be sent
            jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());

            //-- Putting fieldSeason on jsonObject to be sent
            jsonObject.put("fieldSeason", jsonObjectFieldSeason);

        } catch (JSONException e){}

        //-- Performing HTTP request
        String stream = hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());

        //-- Returning stream
        return stream;

    }

    @Override
    protected void onPostExecute(String stream) {

        // process message

        if (stream != null) {

            try {

                //-- Creating data object with response
                JSONObject json = new JSONObject(stream);

                if (json != null){

                    // A reply without a data object makes getJSONObject throw and ends in the
                    // catch.
                    JSONObject data = json.getJSONObject("data");

                    if (data != null){

                        // When false, the daily marker is reset with the reply's date; when true,
                        // the hourly marker is reset with the reply's id.
                        if (!appDelegate.getDataEntryFromHourlyOutputView()){

                            appDelegate.setDailyOutputAlreadyScrolled(false);
                            appDelegate.setDailyOutputSet(new DailyOutput());
                            // Parsed with the timezone-aware persist format, not the log format
                            // used when sending.
                            appDelegate.getDailyOutputSet().setDate(dateMethods.stringToDate(data.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));

                        } else {

                            appDelegate.setHourlyOutputSetAlreadyScrolled(false);
                            appDelegate.setHourlyOutputSet(new HourlyOutput());
                            // getInt throws on a missing id, which turns an accepted entry into a
                            // reported failure.
                            appDelegate.getHourlyOutputSet().setId(data.getInt("id"));

                        }

                        // Called after the marker update, so the view reads the new state.
                        if (AddTemperatureViewController.getActivityInstance() != null)
                            AddTemperatureViewController.getActivityInstance().temperatureSet();

                    } else {

                        // A relogin in progress suppresses this callback and each failure callback
                        // below.
                        if (!appDelegate.getRelogging()){

                            //-- Error setting temperature
                            if (AddTemperatureViewController.getActivityInstance() != null)
                                AddTemperatureViewController.getActivityInstance().temperatureSetFailed();

                        }

                    }

                } else {

                    if (!appDelegate.getRelogging()){

                        //-- Error setting temperature
                        if (AddTemperatureViewController.getActivityInstance() != null)
                            AddTemperatureViewController.getActivityInstance().temperatureSetFailed();

                    }

                }

            } catch (JSONException e){

                if (!appDelegate.getRelogging()){

                    //-- Error setting temperature
                    if (AddTemperatureViewController.getActivityInstance() != null)
                        AddTemperatureViewController.getActivityInstance().temperatureSetFailed();

                }

                e.printStackTrace();

            }

        } else {

            // A null reply from PostHTTPData takes the same failure path.
            if (!appDelegate.getRelogging()){

                //-- Error setting temperature
                if (AddTemperatureViewController.getActivityInstance() != null)
                    AddTemperatureViewController.getActivityInstance().temperatureSetFailed();

            }

        }

    }
}
