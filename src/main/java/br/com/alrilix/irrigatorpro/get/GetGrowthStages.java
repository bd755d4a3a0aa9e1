/*
 * Loads the growth stages of one field season from the server and stores them on the season of the
 * currently selected field in AppDelegate. get stores the context and season, waits for any
 * automatic re-login, then executes the task. doInBackground fetches the stages by the season's
 * id, and onPostExecute parses each entry, derives its end date and notifies the growth-stages
 * screen, if open, of success or failure. Failure is not reported while a re-login is still
 * running.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.GrowthStagesViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGrowthStages extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    FieldSeason fieldSeason;
    DateMethods dateMethods;

    /**
     * Must be used to start the task, since doInBackground and onPostExecute depend on the
     * fieldSeason and dateMethods set here; while a re-login runs, the Handler on the calling
     * thread's Looper re-checks every 500 ms and executes once getRelogging turns false.
     */
    public void get(final Context context, FieldSeason fieldSeason_local) {
        mContext = context;
        dateMethods = new DateMethods(context);
        final GetGrowthStages stages = this;
        this.fieldSeason = fieldSeason_local;
        if (dateMethods.checkIfTokenExpired(context)) {
            new AutomaticLogin().automaticLogingIn(context);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        stages.execute("");
                    }
                }
            }, 500);
        } else {
            stages.execute("");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // The request uses the season passed to get, but the parsed stages are written to the
        // season of appDelegate's selected field, whatever season was passed.
        String stringUrl = appDelegate.getDefaultUrl() + "/stages/fieldSeason/" + fieldSeason.getFieldSeasonId();
        HTTPDataHandler hh = new HTTPDataHandler();
        String stream = hh.GetHTTPData(stringUrl, false);
        return stream;
    }

    @Override
    protected void onPostExecute(String stream) {
        JSONObject json;
        JSONArray jsonArray;
        JSONObject jData, jSup;
        GrowthStage growthStage;

        if (stream != null) {
            try {
                json = new JSONObject(stream);
                if (json != null) {
                    jsonArray = json.getJSONArray("data");
                    // The list is replaced before parsing, so an empty data array leaves it empty
                    // and a parse error part-way leaves only the stages read before the bad entry.
                    appDelegate.getFieldSelected().getFieldSeason().setGrowthStages(new ArrayList<GrowthStage>());
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jData = jsonArray.getJSONObject(i);
                            growthStage = new GrowthStage();
                            // id is the field's phenology record, while the nested growthStage
                            // object holds the stage definition; every field read from either
                            // object is required, and a missing one throws JSONException.
                            growthStage.setStartDate(dateMethods.stringToDate(jData.getString("startDate"), appDelegate.getDateFormatApi()));
                            growthStage.setFieldPhenologyId(jData.getInt("id"));
                            jSup = jData.getJSONObject("growthStage");
                            growthStage.setGrowthStagesId(jSup.getInt("id"));
                            growthStage.setName(jSup.getString("name"));
                            growthStage.setDescr(jSup.getString("description"));
                            growthStage.setAbbreviation(jSup.getString("abbreviation"));
                            growthStage.setDwu(jSup.getDouble("dailyWaterUse"));
                            growthStage.setDuration(jSup.getInt("duration"));
                            growthStage.setKeyEvent(jSup.getBoolean("keyEvent"));
                            // The end date is the start date plus duration days, so a stage
                            // starting on the 1st with a duration of 10 ends on the 11th.
                            growthStage.setEndDate(dateMethods.datePlusDays(growthStage.getStartDate(), growthStage.getDuration()));
                            // index equals the entry's position in the data array and in the
                            // season's list.
                            growthStage.setIndex(i);
                            appDelegate.getFieldSelected().getFieldSeason().getGrowthStages().add(growthStage);
                        }
                        if (GrowthStagesViewController.getActivityInstance() != null) {
                            GrowthStagesViewController.getActivityInstance().stagesLoaded();
                       }
                    }else{
                        if (!appDelegate.getRelogging() && GrowthStagesViewController.getActivityInstance()!=null){
                            GrowthStagesViewController.getActivityInstance().stagesFailed();
                        }
                    }
                }else{
                    if (!appDelegate.getRelogging() && GrowthStagesViewController.getActivityInstance()!=null){
                        GrowthStagesViewController.getActivityInstance().stagesFailed();
                    }
                }
            } catch (JSONException e) {
                // Reached on malformed JSON or a missing required field; the screen is not told
                // while a re-login is in progress.
                if (!appDelegate.getRelogging() && GrowthStagesViewController.getActivityInstance()!=null){
                    GrowthStagesViewController.getActivityInstance().stagesFailed();
                }
                e.printStackTrace();
            }
        }else{
            if (!appDelegate.getRelogging() && GrowthStagesViewController.getActivityInstance()!=null){
                GrowthStagesViewController.getActivityInstance().stagesFailed();
            }
        }
    }
}
