/*
 * Registers a field season with the server. `set` builds the helpers, starts an automatic login if
 * the token has expired and then runs the AsyncTask. `doInBackground` builds one JSON body and
 * posts it to /fieldseasons/register; the body holds the field id, the season id, a phenology
 * entry for each growth stage of the season's commodity and an entry for each probe.
 * `onPostExecute` runs on the UI thread, stores the returned id on the new field season held by
 * AppDelegate and tells the field-season selection screen whether it worked. Call `set` once per
 * instance on a thread with a Looper, because it creates a Handler and AsyncTask allows `execute`
 * only once.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFieldSeason extends AsyncTask<String, Void, String>
{
    /**
     * Shared application state that supplies the server URL, date and precision formats, the
     * user's credentials, the relogging flag and the field season that receives the returned id.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    FieldSeason fieldSeason;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    /**
     * Used only for probes of type "T", to hash the stored account email that is sent as the
     * username.
     */
    Md5Encrypt md5Encrypt = new Md5Encrypt();

    /**
     * The helpers are built first because the token check below already needs dateMethods, and
     * doInBackground later needs dateMethods and descriptionMethods.
     */
    public void set(FieldSeason fieldSeason, Context context)
    {
        conversionMethods = new ConversionMethods(context);
        descriptionMethods = new DescriptionMethods(context);
        dateMethods = new DateMethods(context);
        mContext = context;
        this.fieldSeason = fieldSeason;

        // With an expired token the request waits, checking every 500 ms, until the automatic
        // login has finished, so it goes out with the refreshed session.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            final SetFieldSeason setFieldSeason = this;
            // The Handler binds to the calling thread's Looper, so the polling Runnable and the
            // later execute run on that thread; creating it on a thread without a Looper throws.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        // Inside the anonymous Runnable, this is the Runnable, so the task is
                        // reached through the captured outer instance.
                        setFieldSeason.execute("");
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
        // Runs on a background thread and reads fieldSeason and AppDelegate from there; the
        // response string from PostHTTPData is passed unchanged to onPostExecute.
        String urlString = appDelegate.getDefaultUrl() + "/fieldseasons/register";
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObjectFieldSeason = new JSONObject();
        JSONObject jsonObjectField = new JSONObject();
        JSONObject jsonObjectSeason = new JSONObject();
        JSONArray phenologies = new JSONArray();
        // One index serves both loops, and each for header resets it to 0.
        int i;
        for (i = 0; i < fieldSeason.getSeason().getCommodity().getGrowthStages().size(); i++) {
            GrowthStage growthStage = fieldSeason.getSeason().getCommodity().getGrowthStages().get(i);
            JSONObject jsonObjectPhenologies = new JSONObject();
            try {
                // Each growth stage becomes an object with startDate, written in the API date
                // format, and growthStageId; an empty growth stage list gives an empty phenologies
                // array.
                jsonObjectPhenologies.put("startDate", dateMethods.dateToString(growthStage.getStartDate(), appDelegate.getDateFormatApi()));
                jsonObjectPhenologies.put("growthStageId", growthStage.getGrowthStagesId());
            }
            catch (JSONException exp) {
                exp.printStackTrace();
            }
            // The object is appended even when a put failed, so the array has one entry per growth
            // stage, possibly incomplete.
            phenologies.put(jsonObjectPhenologies);
        }

        JSONArray probes = new JSONArray();
        for (i = 0; i < fieldSeason.getProbes().size(); i++) {
            Probe probe = fieldSeason.getProbes().get(i);
            JSONObject jsonObjectProbe = new JSONObject();
            // Type "T" probes also carry the user's stored token and hashed email, while every
            // other type gets only id, name and coordinates.
            switch (probe.getType()) {
                case "T":
                    // A null or empty name is replaced by a default name; every branch ends in
                    // break, so a "T" probe never continues into the default case.
                    if (probe.getName() != null && !probe.getName().isEmpty()) {
                        try {
                            jsonObjectProbe.put("probeId", probe.getProbeId());
                            jsonObjectProbe.put("name", probe.getName());
                            // The field's coordinates are formatted to the coordinate precision
                            // and parsed back to a double, so the JSON holds the rounded number;
                            // every probe gets the field's position, not one of its own.
                            jsonObjectProbe.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("token", appDelegate.getUser_2().getTrellisToken());
                            jsonObjectProbe.put("username", md5Encrypt.md5(appDelegate.getUser_2().getTrellisEmail()));
                            break;
                        }
                        catch (JSONException exp) {
                            exp.printStackTrace();
                            break;
                        }
                    }
                    else {
                        try {
                            jsonObjectProbe.put("probeId", probe.getProbeId());
                            // The default name joins the localized sensor label and the radio id
                            // with a space, so radio id 12 gives the label followed by " 12".
                            jsonObjectProbe.put("name", mContext.getString(R.string.trellis_sensor) + " " + probe.getRadioId());
                            jsonObjectProbe.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("token", appDelegate.getUser_2().getTrellisToken());
                            jsonObjectProbe.put("username", md5Encrypt.md5(appDelegate.getUser_2().getTrellisEmail()));
                            break;
                        }
                        catch (JSONException exp) {
                            exp.printStackTrace();
                            break;
                        }
                    }
                default:
                    if (probe.getName() != null && !probe.getName().isEmpty()) {
                        try {
                            jsonObjectProbe.put("probeId", probe.getProbeId());
                            jsonObjectProbe.put("name", probe.getName());
                            jsonObjectProbe.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
                            break;
                        }
                        catch (JSONException exp) {
                            exp.printStackTrace();
                            break;
                        }
                    }
                    else {
                        try {
                            jsonObjectProbe.put("probeId", probe.getProbeId());
                            // Every unnamed probe that is not of type "T" gets the same localized
                            // soil moisture label, so several such probes share one name.
                            jsonObjectProbe.put("name", mContext.getString(R.string.soil_moisture));
                            jsonObjectProbe.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
                            jsonObjectProbe.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(fieldSeason.getField().getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
                            break;
                        }
                        catch (JSONException exp) {
                            exp.printStackTrace();
                            break;
                        }
                    }
            }

            // As with phenologies, a probe object is added even if one of its puts failed.
            probes.put(jsonObjectProbe);
        }

        try {
            // Field and season are sent as nested objects that hold only their ids.
            jsonObjectField.put("id", fieldSeason.getField().getFieldId());
            jsonObjectSeason.put("id", fieldSeason.getSeason().getSeasonId());
            jsonObjectFieldSeason.put("field", jsonObjectField);
            jsonObjectFieldSeason.put("season", jsonObjectSeason);
            jsonObjectFieldSeason.put("phenologies", phenologies);
            jsonObjectFieldSeason.put("probes", probes);
        }
        catch (JSONException exp) {
            exp.printStackTrace();
        }

        // The body goes out with the method from getPostMethod; the returned string, which may be
        // null, decides success or failure in onPostExecute.
        return hh.PostHTTPData(urlString, jsonObjectFieldSeason, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream)
    {
        // A null response counts as a failure.
        if (stream != null) {
            try {
                JSONObject json = new JSONObject(stream);
                if (json != null) {
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, so such a response reaches the catch block and is reported as a
                    // failure.
                    JSONObject fieldSeasonObj = json.getJSONObject("data");
                    if (fieldSeasonObj != null) {
                        // The id is written to the field season that AppDelegate holds as the new
                        // one, not to the object passed to set; a missing or non-integer "id" also
                        // throws into the catch.
                        appDelegate.getNewFieldSeason().setFieldSeasonId(fieldSeasonObj.getInt("id"));
                        // The screen is reached through a static instance, and when that instance
                        // is null the result is dropped without notice.
                        if (SelectFieldSeasonViewController.getActivityInstance() != null)
                            SelectFieldSeasonViewController.getActivityInstance().fieldSeasonSet();
                    }
                    else {
                        // No failure callback fires while getRelogging is true; the success path
                        // above does not check the flag.
                        if (!appDelegate.getRelogging()) {
                            if (SelectFieldSeasonViewController.getActivityInstance() != null)
                                SelectFieldSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
                        }
                    }
                }
                else {
                    if (!appDelegate.getRelogging()) {
                        if (SelectFieldSeasonViewController.getActivityInstance() != null)
                            SelectFieldSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
                    }
                }
            }
            catch (JSONException e) {
                if (!appDelegate.getRelogging()) {
                    if (SelectFieldSeasonViewController.getActivityInstance() != null)
                        SelectFieldSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
                }
                e.printStackTrace();
            }
        }
        else {
            if (!appDelegate.getRelogging()) {
                if (SelectFieldSeasonViewController.getActivityInstance() != null)
                    SelectFieldSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
            }
        }
    }
}
