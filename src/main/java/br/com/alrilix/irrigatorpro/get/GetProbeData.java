/*
 * Requests the latest bridge readings for either one probe or every probe of the selected farm,
 * stores new readings and the bridge status in AppDelegate, and maintains a shared list of
 * placeholder entries for probes that sent nothing. get stores its arguments and helpers and
 * starts the task, after an automatic login if the token has expired, polling the relogging flag
 * every 500 ms. doInBackground picks the node URL and records in sendedRadioIds which radio ids
 * were requested. onPostExecute parses status and data, drops duplicate readings through
 * insertData, works out missing ids with probesWithoutResponse and fieldsWithoutResponse, and
 * calls back the ProbeConnectionViewController instance if one exists.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.ProbeStatus;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.ProbeConnectionViewController;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProbeData extends AsyncTask<String, Void, String>
{
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Becomes false only when the bridge answers status code 200 with no data, which sends the
     * result to probeDataNotAvailable instead of probeDataLoaded; because an AsyncTask runs once,
     * it never needs resetting.
     */
    Boolean dataAvailable = true;
    /**
     * True requests the single radioId; false requests the node string built by
     * DescriptionMethods.
     */
    Boolean especificProbeData;
    String radioId;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    ConversionMethods conversionMethods;
    /**
     * Radio ids that the request asked for; compared with the addresses in the response to find
     * probes that did not answer.
     */
    ArrayList<String> sendedRadioIds = new ArrayList<>();

    /**
     * Every field that the background and result steps read is set here before execute, and a new
     * instance is needed for each request because an AsyncTask executes only once.
     */
    public void get(Context context, Boolean especific, String radioId)
    {
        mContext = context;
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        this.especificProbeData = especific;
        this.radioId = radioId;

        if(dateMethods.checkIfTokenExpired(mContext))
        {
            new AutomaticLogin().automaticLogingIn(mContext);

            // Give the automatic login time to refresh the token before requesting
            final GetProbeData data = this;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        data.execute("");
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
        String urlString;
        HTTPDataHandler hh;

        if(especificProbeData)
        {
            urlString = appDelegate.getDefaultUrlBridge() + "/nodeData/" + radioId;
            // getSendedProbeRadioIds runs on the background thread and, in the farm-wide case,
            // reads the selected farm from AppDelegate.
            sendedRadioIds = getSendedProbeRadioIds(true, radioId);
        }
        else
        {
            urlString = appDelegate.getDefaultUrlBridge() + "/nodeData/" + descriptionMethods.genereteNodeString();
            sendedRadioIds = getSendedProbeRadioIds(false, "");
        }

        hh = new HTTPDataHandler(mContext);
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

                // A response without a status key is reported through probeDataFailed, the same
                // way as a parse error.
                if(json != null && json.has("status"))
                {
                    JSONObject json0 = json.getJSONObject("status");
                    ArrayList<String> radioIds = new ArrayList<String>();

                    if(json0 != null && json0.length() > 0)
                    {
                        // The shared status is cleared first, so a JSONException on date, message
                        // or code below leaves an empty ProbeStatus in AppDelegate rather than the
                        // previous one.
                        appDelegate.setProbeStatus(new ProbeStatus());

                        ProbeStatus status = new ProbeStatus();
                        status.setDate(dateMethods.stringToDate(json0.getString("date"), appDelegate.getDateFormat()));
                        status.setMessage(json0.getString("message"));
                        status.setCode(json0.getInt("code"));

                        if(status.getMessage().startsWith("R"))
                            status.setTimeLimit(46);
                        else
                            status.setTimeLimit(30);

                        appDelegate.setProbeStatus(status);

                        // probeStatusChanged fires only when a status was already selected and its
                        // message differs. Example: selected "A" and new "B" fire once, then "B"
                        // becomes the selected status, so another "B" on the next response does
                        // not fire.
                        if(appDelegate.getProbeStatusSelected() != null && !appDelegate.getProbeStatusSelected().getMessage().equals(appDelegate.getProbeStatus().getMessage()))
                        {
                            if(ProbeConnectionViewController.getActivityInstance() != null)
                                ProbeConnectionViewController.getActivityInstance().probeStatusChanged();
                        }

                        appDelegate.setProbeStatusSelected(appDelegate.getProbeStatus());
                    }

                    // A status key holding an empty object skips the block above, which leaves the
                    // previous status in AppDelegate for the code checks below.
                    if(!json.isNull("data") && json.getJSONArray("data") != null && json.getJSONArray("data").length() > 0)
                    {
                        JSONArray jsonArray = json.getJSONArray("data");

                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            // Elements that are not objects, and objects without an id, are
                            // skipped, and their addresses are not counted as answering.
                            if (jsonArray.get(i) instanceof JSONObject)
                            {
                                JSONObject data = jsonArray.getJSONObject(i);

                                if(data.has("id"))
                                {
                                    ProbeData probeData = new ProbeData();

                                    probeData.setId(data.getInt("id"));
                                    probeData.setSm3(data.getDouble("sm3"));
                                    probeData.setSm2(data.getDouble("sm2"));
                                    probeData.setSm1(data.getDouble("sm1"));
                                    probeData.setBattLife(data.getDouble("battLife"));

                                    // Temperatures are converted and stored only when positive, so
                                    // a reading of 0 °C or below leaves the field unset.
                                    if(data.getDouble("temp2") > 0)
                                        probeData.setTemp2(conversionMethods.celciusToFahrenheit(data.getDouble("temp2")));

                                    if(data.getDouble("temp1") > 0)
                                        probeData.setTemp1(conversionMethods.celciusToFahrenheit(data.getDouble("temp1")));

                                    probeData.setBatt(data.getDouble("batt"));
                                    probeData.setAwake(data.getDouble("awake"));
                                    // The reading is stamped with the device's current time,
                                    // because no date is read from the response.
                                    probeData.setDate(new Date());
                                    probeData.setBoardTemp(data.getDouble("boardTemp"));
                                    probeData.setNodeAddr(data.getString("nodeAddr"));

                                    // Every returned address counts as answering, even when
                                    // insertData then rejects the reading as a duplicate.
                                    radioIds.add(probeData.getNodeAddr());

                                    if(insertData(probeData))
                                        appDelegate.getProbeData().add(probeData);
                                }
                            }
                        }
                    }
                    else
                    {
                        // With code 200 and no data, radioIds is still empty here, so every
                        // requested id is treated as not answering. With any other code,
                        // dataAvailable stays true and the flow below calls probeDataLoaded
                        // without touching the placeholder list.
                        if(appDelegate.getProbeStatus().getCode().equals(200))
                        {
                            dataAvailable = false;

                            ArrayList<String> notAvailable = probesWithoutResponse(radioIds);
                            appDelegate.setFieldsWithoutResponse(fieldsWithoutResponse(notAvailable));

                            if(ProbeConnectionViewController.getActivityInstance() != null)
                                ProbeConnectionViewController.getActivityInstance().probeDataNotAvailable();
                        }
                    }

                    if(dataAvailable)
                    {
                        // With data present, requested ids missing from the response get
                        // placeholders, and ids that answered lose theirs.
                        if(appDelegate.getProbeStatus().getCode().equals(200))
                        {
                            ArrayList<String> notAvailable = probesWithoutResponse(radioIds);
                            appDelegate.setFieldsWithoutResponse(fieldsWithoutResponse(notAvailable));
                        }

                        if(ProbeConnectionViewController.getActivityInstance() != null)
                            ProbeConnectionViewController.getActivityInstance().probeDataLoaded();
                    }
                }
                else
                {
                    if(!appDelegate.getRelogging())
                    {
                        if(ProbeConnectionViewController.getActivityInstance() != null)
                            ProbeConnectionViewController.getActivityInstance().probeDataFailed();
                    }
                }
            }
            catch(JSONException e)
            {
                // Failures stay silent while AppDelegate reports relogging.
                if(!appDelegate.getRelogging())
                {
                    if(ProbeConnectionViewController.getActivityInstance() != null)
                        ProbeConnectionViewController.getActivityInstance().probeDataFailed();
                }

                e.printStackTrace();
            }
        }
        else
        {
            if(!appDelegate.getRelogging())
            {
                if(ProbeConnectionViewController.getActivityInstance() != null)
                    ProbeConnectionViewController.getActivityInstance().probeDataFailed();
            }
        }
    }

    // Returns false when an identical reading for the same node is already stored
    public boolean insertData(ProbeData probeData)
    {
        // Only the node address and the three sm values are compared, using Double.equals;
        // battery, temperature and date are ignored, and the whole shared list is scanned.
        // Example: a stored reading for node A with 10, 20, 30 blocks a new node A reading with
        // 10, 20, 30 even when its battery differs.
        Boolean result = true;

        for(int i = 0; i < appDelegate.getProbeData().size(); i++)
        {
            ProbeData data = appDelegate.getProbeData().get(i);

            if(data.getNodeAddr().equals(probeData.getNodeAddr()) &&
               data.getSm1().equals(probeData.getSm1()) &&
               data.getSm2().equals(probeData.getSm2()) &&
               data.getSm3().equals(probeData.getSm3()))
                result = false;
        }

        return result;
    }

    /**
     * In the farm-wide case, each field with a season contributes the radio id of its first probe,
     * so every season is assumed to hold at least one probe; fields without a season are skipped.
     * The sendedRadioIds field is reset here too, but the caller then assigns the returned list to
     * it.
     */
    public ArrayList<String> getSendedProbeRadioIds(Boolean especific, String radioId)
    {
        sendedRadioIds = new ArrayList<String>();
        ArrayList<String> probeRadioIds = new ArrayList<String>();

        if(!especific)
        {
            for(int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++)
            {
                Field field0 = appDelegate.getFarmSelected().getFields().get(i);

                if(field0.getFieldSeason() != null)
                {
                    Probe probe = field0.getFieldSeason().getProbes().get(0);
                    String probeRadioId = probe.getRadioId();
                    probeRadioIds.add(probeRadioId);
                }
            }
        }
        else
            probeRadioIds.add(radioId);

        return probeRadioIds;
    }

    /**
     * Returns the requested ids that are absent from radioIds, in requested order, and repeats
     * duplicates from the requested list. Example: requested [A, B, C] and returned [B] give [A,
     * C].
     */
    public ArrayList<String> probesWithoutResponse(ArrayList<String> radioIds)
    {
        ArrayList<String> stringTemp = new ArrayList<String>();

        for(int i = 0; i < sendedRadioIds.size(); i++)
        {
            Boolean hasId = false;
            String sendedRadioId = sendedRadioIds.get(i);

            for(int j = 0; j < radioIds.size(); j++)
            {
                String radioId0 = radioIds.get(j);

                if(sendedRadioId.equals(radioId0))
                    hasId = true;
            }

            if(!hasId)
                stringTemp.add(sendedRadioId);
        }

        return stringTemp;
    }

    /**
     * Adds or replaces one placeholder entry per non-responding radio id in the shared list, drops
     * the placeholders of sent ids that answered, and returns that same list, not a copy.
     */
    public ArrayList<ProbeData> fieldsWithoutResponse(ArrayList<String> notAvaliable)
    {
        // Walking backwards means remove(k) shifts only entries that were already visited. An
        // entry is dropped only when its id was requested this time and answered, so placeholders
        // for ids that were not requested, such as other probes during a single-probe request, are
        // kept.
        for(int k = appDelegate.getFieldsWithoutResponse().size() - 1; k >= 0; k--)
        {
            String nodeAddr = appDelegate.getFieldsWithoutResponse().get(k).getNodeAddr();

            if(sendedRadioIds.contains(nodeAddr) && !notAvaliable.contains(nodeAddr))
                appDelegate.getFieldsWithoutResponse().remove(k);
        }

        for(int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++)
        {
            Field field0 = appDelegate.getFarmSelected().getFields().get(i);

            for(int j = 0; j < notAvaliable.size(); j++)
            {
                String radioId = notAvaliable.get(j);

                // A placeholder is made only for a field whose first probe has this radio id, a
                // probe id other than 99999 and a type other than T; a missing id that matches no
                // such field gets none.
                if(field0.getFieldSeason() != null
                        && !field0.getFieldSeason().getProbes().get(0).getProbeId().equals(99999)
                        && field0.getFieldSeason().getProbes().get(0).getRadioId().equals(radioId)
                        && !field0.getFieldSeason().getProbes().get(0).getType().equals("T"))
                {
                    ProbeData data = new ProbeData();

                    data.setNodeAddr(radioId);
                    data.setDate(dateMethods.datePlusMilliseconds(new Date(), 5));

                    if(appDelegate.getFieldsWithoutResponse().size() > 0)
                    {
                        Boolean contains = false;
                        int index = 0;

                        // index always equals k, so set replaces the matching entry in place; when
                        // several fields share a radio id, the entry is simply replaced again and
                        // the list still holds one entry per address.
                        for(int k = 0; k < appDelegate.getFieldsWithoutResponse().size(); k++)
                        {
                            ProbeData probeData0 = appDelegate.getFieldsWithoutResponse().get(k);

                            if(probeData0.getNodeAddr().equals(data.getNodeAddr()))
                            {
                                contains = true;
                                // Replacing by address refreshes the date of an existing entry
                                // instead of adding a second one.
                                appDelegate.getFieldsWithoutResponse().set(index, data);
                            }

                            index++;
                        }

                        if(!contains)
                            appDelegate.getFieldsWithoutResponse().add(data);
                    }
                    else
                        appDelegate.getFieldsWithoutResponse().add(data);
                }
            }
        }

        return appDelegate.getFieldsWithoutResponse();
    }
}
