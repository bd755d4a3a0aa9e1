/*
 * Sends a delete request for one hourly data entry in the selected field season and reports the
 * result to whichever edit screen is open. delete() stores the context and entry, then runs the
 * AsyncTask at once. When DateMethods reports an expired token, it first starts AutomaticLogin and
 * waits for AppDelegate's relogging flag to clear. doInBackground builds the URL and calls
 * HTTPDataHandler with AppDelegate's delete method, and onPostExecute reads the reply on the main
 * thread. A reply holding a "data" object counts as success, and any other outcome gives a failure
 * callback unless a relogin is in progress.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDataEntry extends AsyncTask<String, Void, String>{

    /**
     * These fields are filled by delete() before execute runs, and doInBackground reads them, so
     * the task must be started through delete() and never by calling execute directly.
     */
    Context mContext;
    DateMethods dateMethods;
    HourlyOutput hourlyOutput;


    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Call once per instance on the main thread. The Handler binds to the calling thread's Looper,
     * and an AsyncTask can be executed only once.
     */
    public void delete(Context context, HourlyOutput hourlyOutput){
        mContext = context;
        this.hourlyOutput = hourlyOutput;
        dateMethods = new DateMethods(mContext);
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            //Execute delete later so the token can be generated first
            final DeleteDataEntry entry = this;
            final Handler mHandler = new Handler();
            // Waits in 500 ms steps until the login is no longer in progress, so the request goes
            // out with the new token.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        mHandler.postDelayed(this, 500);
                    } else {
                        // Example: if the flag is true at the 500 ms and 1000 ms checks and false
                        // at 1500 ms, the request starts about 1.5 s after delete was called.
                        entry.execute("");
                    }
                }
            }, 500);
        } else{
            execute("");
        }

    }

    @Override
    protected String doInBackground(String... args) {

        // With base URL B, entry id 7 and field season id 3, the URL is B/entries/7/3.
        // getFieldSeasonSelected() must return a season here or this line throws.
        String urlString = appDelegate.getDefaultUrl() + "/entries/"+hourlyOutput.getId()+"/"+ appDelegate.getFieldSeasonSelected().getFieldSeasonId();

        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        // The body is an empty JSON object, so the target entry is given only by the URL.
        JSONObject jsonObjectParent = new JSONObject();

        String jsonData = hh.PostHTTPData(urlString, jsonObjectParent, AppDelegate.getDeleteMethod());

        return jsonData;
    }

    @Override
    protected void onPostExecute(String stream) {

        // A null reply from HTTPDataHandler is handled as a failure in the outer else branch.
        if (stream != null) {

            try {
                JSONObject json = new JSONObject(stream);

                if(json!=null){
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, so such replies go to the catch block.
                    JSONObject fieldSeasonObj = json.getJSONObject("data");

                    if(fieldSeasonObj!=null){

                        // Only the first screen whose getActivityInstance() is non-null gets the
                        // callback, checked in the order irrigation, soil moisture, temperature.
                        if(EditIrrigationViewController.getActivityInstance()!=null) {
                            EditIrrigationViewController.getActivityInstance().dataEntryDeleted();
                        } else if(EditSoilMoistureViewController.getActivityInstance()!=null){
                            EditSoilMoistureViewController.getActivityInstance().dataEntryDeleted();
                        } else if(EditTemperatureViewController.getActivityInstance()!=null){
                            EditTemperatureViewController.getActivityInstance().dataEntryDeleted();
                        }
                    } else{
                        // Failure callbacks are held back while AppDelegate reports a relogin in
                        // progress. The success callback above is not gated this way.
                        if(!appDelegate.getRelogging()) {
                            if (EditIrrigationViewController.getActivityInstance() != null) {
                                EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
                            }  else if(EditSoilMoistureViewController.getActivityInstance()!=null){
                                EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
                            } else if(EditTemperatureViewController.getActivityInstance()!=null){
                                EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
                            }

                        }
                    }

                } else{
                    if(!appDelegate.getRelogging()) {
                        if (EditIrrigationViewController.getActivityInstance() != null) {
                            EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
                        }
                        else if(EditSoilMoistureViewController.getActivityInstance()!=null){
                            EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
                        } else if(EditTemperatureViewController.getActivityInstance()!=null){
                            EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Replies that are not valid JSON, or that lack a "data" object, end here and
                // follow the same relogging rule.
                if(!appDelegate.getRelogging()) {
                    if (EditIrrigationViewController.getActivityInstance() != null) {
                        EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
                    } else if(EditSoilMoistureViewController.getActivityInstance()!=null){
                        EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
                    } else if(EditTemperatureViewController.getActivityInstance()!=null){
                        EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
                    }
                }
                e.printStackTrace();
            }

        } else{
            // No reply text at all takes the same failure path, again in irrigation, soil
            // moisture, temperature order.
            if(!appDelegate.getRelogging()) {
                if (EditIrrigationViewController.getActivityInstance() != null) {
                    EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
                }
                else if(EditSoilMoistureViewController.getActivityInstance()!=null){
                    EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
                } else if(EditTemperatureViewController.getActivityInstance()!=null){
                    EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
                }
            }
        }
    }

}
