/*
 * Sends one manual soil-moisture entry, held in an HourlyOutput, to the server's entries endpoint
 * and hands the result to the add-soil-moisture screen. set creates the helper objects and then
 * either runs the task at once or, when DateMethods says the token has expired, starts an
 * automatic login and polls the shared relogging flag before executing. doInBackground formats the
 * three soil potentials and attaches the date, source, selected probe's radio id, comment, user
 * and field season. onPostExecute stores a fresh daily or hourly output marker in AppDelegate and
 * then notifies the view.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.AddSoilMoistureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSoilMoisture extends AsyncTask<String, Void, String> {

    /**
     * Only passed to the helper constructors and the token check.
     */
    Context mContext;
    /**
     * The entry being sent; its date, source, three potentials and observation fill the request
     * body.
     */
    HourlyOutput hourlyOutput;

    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetSoilMoisture(){
        super();
    }

    /**
     * Call once per instance, from a thread with a Looper. The Handler built on the expired-token
     * path binds to the calling thread's Looper, and AsyncTask refuses a second execute.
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

            // Inside the anonymous Runnable, this refers to the Runnable itself, so the task is
            // captured here to call execute from inside it.
            final SetSoilMoisture moisture = this;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Runnable re-posts itself every 500 ms for as long as relogging stays
                    // true; the first check comes 500 ms after the login starts.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        moisture.execute("");
                    }
                }
            }, 500);

        } else {
            // perform long running operation operation
            this.execute("");
        }

    }

    /**
     * The probe read below is never used in the body; it stays null if the selected field season
     * has no probes.
     */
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

        //-- Creating probe variable
        Probe probe;

        //-- Getting probe
        probe = appDelegate.getFieldSeasonSelected().getProbes().isEmpty() ? null : appDelegate.getFieldSeasonSelected().getProbes().get(0);

        // Outgoing dates use dateLogFormat, while the reply's date is read back with a different,
        // timezone-aware format in onPostExecute.
        try{

            //-- Creating entry data to be sent
            jsonObject.put("date", dateMethods.dateToString(hourlyOutput.getDate(), appDelegate.getDateLogFormat()));
            jsonObject.put("source", hourlyOutput.getSource());
            // Each potential is formatted through setDescriptionDouble with AppDelegate's
            // precision format and parsed back, so the JSON number carries that format's rounding;
            // with a one-decimal format, 12.34 would be sent as 12.3.
            jsonObject.put("soilPotential8", Double.parseDouble(descriptionMethods.setDescriptionDouble(hourlyOutput.getSp8(), appDelegate.getPrecisionFormatOne())));
            jsonObject.put("soilPotential16", Double.parseDouble(descriptionMethods.setDescriptionDouble(hourlyOutput.getSp16(), appDelegate.getPrecisionFormatOne())));
            jsonObject.put("soilPotential24", Double.parseDouble(descriptionMethods.setDescriptionDouble(hourlyOutput.getSp24(), appDelegate.getPrecisionFormatOne())));
            // The radio id comes from AppDelegate's selected probe, not from the probe read above,
            // so a probe must be selected before set is called.
            jsonObject.put("radioId", appDelegate.getProbeSelected().getRadioId());
            jsonObject.put("comment", hourlyOutput.getObservation());
            jsonObject.put("user", appDelegate.getUser_2().getUserId());

            //-- Preparing field season to be sent
            jsonObjectFieldSeason.put("id", appDelegate.getFieldSeasonSelected().getFieldSeasonId());

            //-- Putting fieldSeason to JSONObject
            jsonObject.put("fieldSeason", jsonObjectFieldSeason);

        } catch (JSONException exp){
            // The error is only printed; the request still goes out with the fields put before the
            // failure.
            exp.printStackTrace();
        }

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

                    // getJSONObject throws when the reply has no data object, which sends control
                    // to the catch.
                    JSONObject data = json.getJSONObject("data");

                    if (data != null){

                        // The flag tells which screen started the entry. When false, the daily
                        // output marker is reset; when true, the hourly one is reset. The other
                        // marker is left as it is.
                        if (!appDelegate.getDataEntryFromHourlyOutputView()){

                            appDelegate.setDailyOutputAlreadyScrolled(false);
                            appDelegate.setDailyOutputSet(new DailyOutput());
                            // Only the date of the new DailyOutput is set, parsed with the
                            // timezone-aware persist format; a missing date throws and reports
                            // failure instead of success.
                            appDelegate.getDailyOutputSet().setDate(dateMethods.stringToDate(data.getString("date"), appDelegate.getDatePersistFormatHourSecondWithTimezone()));

                        } else {

                            appDelegate.setHourlyOutputSetAlreadyScrolled(false);
                            appDelegate.setHourlyOutputSet(new HourlyOutput());
                            // Only the id from the reply is copied; getInt throws if the id is
                            // missing, which ends in the failure path.
                            appDelegate.getHourlyOutputSet().setId(data.getInt("id"));

                        }

                        // Runs after the shared markers are replaced, so the view sees the new
                        // entry when soilMoistureSet is called.
                        if (AddSoilMoistureViewController.getActivityInstance() != null)
                            AddSoilMoistureViewController.getActivityInstance().soilMoistureSet();

                    } else {

                        // Failure callbacks are skipped while a relogin is in progress, here and
                        // in the branches below.
                        if (!appDelegate.getRelogging()){

                            //-- Error setting soil moisture
                            if (AddSoilMoistureViewController.getActivityInstance() != null)
                                AddSoilMoistureViewController.getActivityInstance().soilMoistureSetFailed();

                        }

                    }

                } else {

                    if (!appDelegate.getRelogging()){

                        //-- Error setting soil moisture
                        if (AddSoilMoistureViewController.getActivityInstance() != null)
                            AddSoilMoistureViewController.getActivityInstance().soilMoistureSetFailed();

                    }

                }

            } catch (JSONException e){

                if (!appDelegate.getRelogging()){

                    //-- Error setting soil moisture
                    if (AddSoilMoistureViewController.getActivityInstance() != null)
                        AddSoilMoistureViewController.getActivityInstance().soilMoistureSetFailed();

                }

                e.printStackTrace();

            }

        } else {

            // A null reply from PostHTTPData is handled like any other failure.
            if (!appDelegate.getRelogging()){

                //-- Error setting soil moisture
                if (AddSoilMoistureViewController.getActivityInstance() != null)
                    AddSoilMoistureViewController.getActivityInstance().soilMoistureSetFailed();

            }

        }

    }
}
