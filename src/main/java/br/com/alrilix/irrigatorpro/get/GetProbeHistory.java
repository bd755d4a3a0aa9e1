/*
 * Downloads the historical readings of the selected farm and rebuilds AppDelegate's probe history
 * as a list of dated groups, each holding its readings. get prepares the helpers and starts the
 * task, after an automatic login if the token has expired. doInBackground builds the URL from the
 * selected farm id and the bridge source abbreviation and performs the request. onPostExecute
 * turns each entry into a ProbeData inside a ProbeHistory and tells the ProbeDataViewController
 * instance, if one exists, whether the history loaded or the load failed.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.ProbeHistory;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.ProbeDataViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProbeHistory extends AsyncTask<String, Void, String>
{
    /**
     * Set only in get and read by both task callbacks, so the task must be started through get,
     * once per instance.
     */
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    ConversionMethods conversionMethods;

    public void get(Context context)
    {
        mContext = context;
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);

        // The token refresh uses the same wait as the other loaders: the request runs once the
        // login has finished, checked every 500 ms.
        if(dateMethods.checkIfTokenExpired(mContext))
        {
            new AutomaticLogin().automaticLogingIn(mContext);

            // Give the automatic login time to refresh the token before requesting
            final GetProbeHistory history = this;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        history.execute("");
                    }
                }
            }, 500);
        }
        else
        {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Runs on the background thread and requires a selected farm in AppDelegate.
        String urlString = appDelegate.getDefaultUrl() + "/entries/historical/" + appDelegate.getFarmSelected().getFarmId() + "/" + appDelegate.getSourceBridgeAbrev();

        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        return hh.GetHTTPData(urlString, false);
    }

    @Override
    protected void onPostExecute(String stream)
    {
        if(stream != null)
        {
            try
            {
                JSONObject json = new JSONObject(stream);

                // A response whose data is absent or null is reported as a failed load, and any
                // previous history is left in place.
                if(!json.isNull("data"))
                {
                    JSONArray jsonArray = json.getJSONArray("data");
                    // The list is replaced before parsing, so if a required key is missing later,
                    // the JSONException leaves in AppDelegate the groups that were completed up to
                    // that point.
                    appDelegate.setProbeHistory(new ArrayList<ProbeHistory>());

                    if(jsonArray != null)
                    {
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json0 = jsonArray.getJSONObject(i);
                            ProbeHistory history = new ProbeHistory();
                            // Group dates use the API format, while each entry date below uses
                            // getDatePersistFormatHourSecond; both date and entries are required
                            // keys.
                            history.setDate(dateMethods.stringToDate(json0.getString("date"), appDelegate.getDateFormatApi()));
                            JSONArray json1 = json0.getJSONArray("entries");

                            if(json1 != null)
                            {
                                for(int j = 0; j < json1.length(); j++)
                                {
                                    JSONObject json2 = json1.getJSONObject(j);
                                    ProbeData probeData = new ProbeData();

                                    // id, date, radioId, the three soil potentials and both
                                    // battery values are required, and any one of them missing
                                    // fails the whole load.
                                    probeData.setId(json2.getInt("id"));
                                    probeData.setDate(dateMethods.stringToDate(json2.getString("date"), appDelegate.getDatePersistFormatHourSecond()));
                                    probeData.setNodeAddr(json2.getString("radioId"));
                                    // The depth-numbered potentials fill sm1 to sm3 in ascending
                                    // order: 8 goes to sm1, 16 to sm2 and 24 to sm3.
                                    probeData.setSm1(json2.getDouble("soilPotential8"));
                                    probeData.setSm2(json2.getDouble("soilPotential16"));
                                    probeData.setSm3(json2.getDouble("soilPotential24"));
                                    probeData.setBattLife(json2.getDouble("batteryLife"));
                                    probeData.setBatt(json2.getDouble("batteryPower"));

                                    // The maximum temperature goes to temp1 and the minimum to
                                    // temp2, and each is converted to Fahrenheit only when
                                    // positive; otherwise the field is left unset.
                                    if(json2.getDouble("maxTemperature") > 0)
                                        probeData.setTemp1(conversionMethods.celciusToFahrenheit(json2.getDouble("maxTemperature")));

                                    if(json2.getDouble("minTemperature") > 0)
                                        probeData.setTemp2(conversionMethods.celciusToFahrenheit(json2.getDouble("minTemperature")));

                                    // The descriptive names are optional and are set only when the
                                    // key is present and not null.
                                    if(!json2.isNull("user"))
                                        probeData.setUserName(json2.getString("user"));

                                    if(!json2.isNull("farm"))
                                        probeData.setFarmName(json2.getString("farm"));

                                    if(!json2.isNull("field"))
                                        probeData.setFieldName(json2.getString("field"));

                                    if(!json2.isNull("probe"))
                                        probeData.setProbeName(json2.getString("probe"));

                                    history.getProbeDatas().add(probeData);
                                }
                            }

                            // A group is added only after all of its entries have parsed.
                            appDelegate.getProbeHistory().add(history);
                        }

                        // probeHistoryLoaded is called even when data is an empty array, which
                        // leaves an empty history.
                        if(ProbeDataViewController.getActivityInstance() != null)
                            ProbeDataViewController.getActivityInstance().probeHistoryLoaded();
                    }
                    else
                    {
                        if(!appDelegate.getRelogging())
                        {
                            if(ProbeDataViewController.getActivityInstance() != null)
                                ProbeDataViewController.getActivityInstance().probeHistoryLoadFailed();
                        }
                    }
                }
                else
                {
                    if(!appDelegate.getRelogging())
                    {
                        if(ProbeDataViewController.getActivityInstance() != null)
                            ProbeDataViewController.getActivityInstance().probeHistoryLoadFailed();
                    }
                }
            }
            catch(JSONException e)
            {
                // Failures stay silent while AppDelegate reports relogging.
                if(!appDelegate.getRelogging())
                {
                    if(ProbeDataViewController.getActivityInstance() != null)
                        ProbeDataViewController.getActivityInstance().probeHistoryLoadFailed();
                }

                e.printStackTrace();
            }
        }
        else
        {
            if(!appDelegate.getRelogging())
            {
                if(ProbeDataViewController.getActivityInstance() != null)
                    ProbeDataViewController.getActivityInstance().probeHistoryLoadFailed();
            }
        }
    }
}
