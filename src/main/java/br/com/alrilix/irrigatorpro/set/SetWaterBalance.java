/*
 * Posts a request to the water-balance endpoint for one field season, renewing the login first
 * when the stored token has expired. set uses the same expiry check and 500 ms polling of the
 * relogging flag as the other request tasks before starting. doInBackground posts an empty JSON
 * object to a URL that ends in the season id. onPostExecute only parses the response: no screen is
 * notified, and parse errors are printed.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWaterBalance extends AsyncTask<String, Void, String>{

    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    FieldSeason fieldSeason;
    Context mContext;

    public void set(Context context, FieldSeason fieldSeason) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        this.fieldSeason = fieldSeason;

        if(dateMethods.checkIfTokenExpired(mContext)){

            // Log in again, then run the request after a short delay
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);

            // Captured because this inside the Runnable refers to the Runnable, not to the task.
            final SetWaterBalance setWaterBalance = this;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        // Keeps checking every 500 ms until the relogin clears the flag, then
                        // executes the task once.
                        handler.postDelayed(this, 500);
                    } else {
                        setWaterBalance.execute("");
                    }
                }
            }, 500);

        }else {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // For season id 42 the request goes to the default URL followed by
        // "/entries/waterbalance/42".
        String urlString = appDelegate.getDefaultUrl()+"/entries/waterbalance/"+fieldSeason.getFieldSeasonId();

        // Built with the no-argument constructor, whereas the other tasks pass their context.
        HTTPDataHandler hh = new HTTPDataHandler();

        // The body stays empty; the season is identified only by the URL.
        JSONObject jsonObjectFieldSeason = new JSONObject();

        return hh.PostHTTPData(urlString, jsonObjectFieldSeason, AppDelegate.getPostMethod());

    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {
            try {

                JSONObject json = new JSONObject(stream);

                if (json != null) {

                    // The returned object is discarded; the call only matters because it throws
                    // when "data" is missing, and that exception is caught and printed.
                    json.getJSONObject("data");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
