/*
 * Fetches the commodity list from the server's /commodities endpoint and stores it in AppDelegate,
 * re-logging in first when the token has expired, in the same way as the other loaders. Unlike
 * them it notifies no screen: callers see the result only by reading appDelegate.getCommodities
 * later, and failures are only printed.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Commodity;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommodities extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    DateMethods dateMethods;

    public void get(Context context) {
        mContext = context;

        dateMethods = new DateMethods(mContext);
        boolean hasExpired = dateMethods.checkIfTokenExpired(context);

        if (hasExpired) {
            new AutomaticLogin().automaticLogingIn(context);
            final GetCommodities commodities = this;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        commodities.execute("");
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

        // urls is ignored; a null reply from GetHTTPData skips parsing entirely and leaves the
        // previous commodity list untouched.
        String JsonDATA = "";

        String API_per = "/commodities";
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

                    JSONArray jsonArray = json.getJSONArray("data");

                    // The list is reset only after data was read as an array; a bad element
                    // mid-loop leaves only the commodities before it.
                    appDelegate.setCommodities(new ArrayList<Commodity>());

                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Commodity commodity = new Commodity();
                            commodity.setCommodityId(jsonObject.getInt("id"));
                            commodity.setName(jsonObject.getString("name"));
                            // The reply's maxAvailableWater value is what gets stored through
                            // setMaxRootDepth.
                            commodity.setMaxRootDepth(jsonObject.getInt("maxAvailableWater"));
                            // getInt throws JSONException when a field is missing or not numeric,
                            // which ends the loop.
                            commodity.setSeasonLength(jsonObject.getInt("seasonLength"));

                            appDelegate.getCommodities().add(commodity);
                        }
                    }
                }
            } catch (JSONException e) {
                // Errors are only printed, and no failure callback runs.
                e.printStackTrace();
            }
        }

    }

}
