package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.ProbeConnectionViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that uploads every buffered probe reading in one POST and tells the probe connection
 * and fields screens the outcome.
 */
public class SetProbeData extends AsyncTask<String, Void, String> {

    Context mContext;

    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetProbeData(){
        super();
    }

    /**
     * Sets up the helpers before any execute call, because doInBackground needs dateMethods and
     * conversionMethods.
     */
    public void set (Context mContext){

        //-- Set context
        this.mContext = mContext;

        //-- Creating conversion methods object
        conversionMethods = new ConversionMethods(mContext);

        //-- Creating description methods object
        descriptionMethods = new DescriptionMethods(mContext);

        //-- Creating date methods object
        dateMethods = new DateMethods(mContext);

        //-- Verifying updated time
        if (dateMethods.checkIfTokenExpired(mContext)) {

            // When the token has expired, a login is started first and the upload waits, checking
            // every 500 ms, until the login has finished, so it goes out with the new token.
            new AutomaticLogin().automaticLogingIn(mContext);

            final SetProbeData data = this;

            // Handler() binds to the calling thread's Looper, so set must be called from a thread
            // that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task is run once, either after the delay or straight away; an AsyncTask
                    // cannot be executed twice.
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        data.execute("");
                    }
                }
            }, 500);

        } else {
            // perform long running operation operation
            this.execute("");
        }

    }

    /**
     * An empty probe list still sends {"probes": []}.
     */
    @Override
    protected String doInBackground(String... arg0) {

        //-- Preparing url
        String urlString = appDelegate.getDefaultUrl() + "/entries/probes";

        //-- Creating HTTPDataHandler
        HTTPDataHandler hh = new HTTPDataHandler();

        //-- Creating JSONObject
        JSONObject jsonObjectData = new JSONObject();

        //-- Creating JSONArray with data
        JSONArray data = new JSONArray();

        //-- Creating JSONObject with probe data
        for (int i = 0; i < appDelegate.getProbeData().size(); i++){

            //-- Creating probe data object
            ProbeData probeData = appDelegate.getProbeData().get(i);

            //-- JSONObject for probe data
            JSONObject jsonObjectProbeData = new JSONObject();

            // A failing field leaves that entry partly filled, and the entry is still added to the
            // array.
            try {

                //-- Setting data to jsonObject
                jsonObjectProbeData.put("date", dateMethods.dateToString(probeData.getDate(), appDelegate.getDateLogFormat()));
                // Every probe entry is tagged with the fixed source "U_b".
                jsonObjectProbeData.put("source", "U_b");
                jsonObjectProbeData.put("radioId", probeData.getNodeAddr());
                jsonObjectProbeData.put("user", appDelegate.getUser_2().getUserId());
                jsonObjectProbeData.put("soilPotential8", probeData.getSm1());
                jsonObjectProbeData.put("soilPotential16", probeData.getSm2());
                jsonObjectProbeData.put("soilPotential24", probeData.getSm3());
                // Readings come from the probe in Fahrenheit and are converted to Celsius before
                // upload. A temperature left unset (at or below 0 °C) is sent as none.
                jsonObjectProbeData.put("maxTemperature", probeData.getTemp1() == null ? null : conversionMethods.fahrenheitToCelcius(probeData.getTemp1()));
                jsonObjectProbeData.put("minTemperature", probeData.getTemp2() == null ? null : conversionMethods.fahrenheitToCelcius(probeData.getTemp2()));
                jsonObjectProbeData.put("batteryPower", probeData.getBatt());
                jsonObjectProbeData.put("batteryLife", probeData.getBattLife());

            } catch (JSONException exp){
                exp.printStackTrace();
            }

            //-- Putting probe to JSONArray
            data.put(jsonObjectProbeData);

        }

        //-- Putting JSONArray with data to JSONObject
        try {

            jsonObjectData.put("probes", data);

        } catch (JSONException exp){
            exp.printStackTrace();
        }

        //-- Performing HTTP request
        String stream = hh.PostHTTPData(urlString, jsonObjectData, AppDelegate.getPostMethod());

        //-- Returning stream
        return stream;

    }

    @Override
    protected void onPostExecute(String stream) {

        // A null stream, a body that is not JSON, or a missing "data" object all count as a failed
        // send.
        if (stream != null) {

            try {

                //-- Creating data object with response
                JSONObject json = new JSONObject(stream);

                if (json != null) {

                    JSONObject probeDataObj = json.getJSONObject("data");

                    if (probeDataObj != null){

                        //-- Data sent successfully
                        if (ProbeConnectionViewController.getActivityInstance() != null)
                            ProbeConnectionViewController.getActivityInstance().dataSent();

                        // The fields screen is told of success only; failures go just to the probe
                        // connection screen.
                        if (FieldsViewController.getActivityInstance() != null)
                            FieldsViewController.getActivityInstance().dataSent();

                    } else {

                        // Failures are not shown while a relogin is in progress.
                        if (!appDelegate.getRelogging()){

                            //-- Probe data sent failed
                            if (ProbeConnectionViewController.getActivityInstance() != null)
                                ProbeConnectionViewController.getActivityInstance().dataSentFailed();

                        }

                    }

                } else {

                    if (!appDelegate.getRelogging()) {

                        //-- Probe data sent failed
                        if (ProbeConnectionViewController.getActivityInstance() != null)
                            ProbeConnectionViewController.getActivityInstance().dataSentFailed();

                    }

                }

            } catch (JSONException e) {

                if (!appDelegate.getRelogging()){

                    //-- Probe data sent failed
                    if (ProbeConnectionViewController.getActivityInstance() != null)
                        ProbeConnectionViewController.getActivityInstance().dataSentFailed();

                }

                e.printStackTrace();
            }

        } else {

            if (!appDelegate.getRelogging()) {

                //-- Probe data sent failed
                if (ProbeConnectionViewController.getActivityInstance() != null)
                    ProbeConnectionViewController.getActivityInstance().dataSentFailed();

            }

        }

    }

}
