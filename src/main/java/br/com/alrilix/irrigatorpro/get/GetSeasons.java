/*
 * Fetches seasons, each with its commodity and growth stages, from "/seasons/stages" and rebuilds
 * the shared season list in AppDelegate for the field-season screen. get() checks the token and
 * either executes at once or starts an automatic login and polls until the relogin flag clears.
 * doInBackground only performs the HTTP request. On the main thread, onPostExecute turns each
 * entry into a Season holding a Commodity whose stages keep their server order, passes the stage
 * list through DateMethods.setDateStages, and stores the season. SelectFieldSeasonViewController
 * hears about success or failure whenever it has a live instance.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Commodity;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSeasons extends AsyncTask<String, Void, String> {

   Context mContext;
   AppDelegate appDelegate = AppDelegate.getInstance();
   DateMethods dateMethods;

   public void get(Context context) {

      mContext = context;
      dateMethods = new DateMethods(mContext);
      // When the token has expired, a login is started and the request is deferred in 500 ms
      // steps until the login has finished.
      if (dateMethods.checkIfTokenExpired(mContext)) {
         AutomaticLogin automaticLogin = new AutomaticLogin();
         automaticLogin.automaticLogingIn(mContext);

         final GetSeasons seasons = this;
         // Bound to the calling thread's Looper, so get() must be called from a thread that has
         // one, normally the main thread.
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Polls again every 500 ms with no limit until the relogin flag is cleared.
               if (appDelegate.getRelogging()) {
                   handler.postDelayed(this, 500);
               } else {
                   seasons.execute("");
               }
            }
         }, 500);

      } else {

         execute("");

      }
   }

   @Override
   protected String doInBackground(String... params) {

      String url = appDelegate.getDefaultUrl() + "/seasons/stages";
      HTTPDataHandler hh = new HTTPDataHandler(mContext);
      // The raw response, or null, which onPostExecute reports as a failure.
      String stream = hh.GetHTTPData(url, false);
      return stream;
   }

   @Override
   protected void onPostExecute(String stream) {

      if (stream != null) {
         try {
            JSONObject json = new JSONObject(stream);
            if (json != null) {

               // getJSONArray throws JSONException when "data" is missing or not an array, so
               // control moves to the catch block.
               JSONArray jsonArray = json.getJSONArray("data");
               // The old season list is discarded before parsing, so an error partway through
               // leaves only the seasons parsed before it.
               appDelegate.setSeasons(new ArrayList<Season>());

               if (jsonArray != null) {

                  for (int i = 0; i < jsonArray.length(); i++) {
                     JSONObject jsonObject = jsonArray.getJSONObject(i);

                     Season season = new Season();
                     season.setSeasonId(jsonObject.getInt("id"));
                     season.setName(jsonObject.getString("name"));
                     // startDate and endDate are required and are parsed with the app's date
                     // format; a missing key throws JSONException and aborts the rest of the load.
                     season.setStartDate(dateMethods.stringToDate(jsonObject.getString("startDate"), appDelegate.getDateFormat()));
                     season.setEndDate(dateMethods.stringToDate(jsonObject.getString("endDate"), appDelegate.getDateFormat()));

                     // getJSONObject throws JSONException when "commodity" is missing or null, so
                     // each season entry must carry one.
                     JSONObject jCommodity = jsonObject.getJSONObject("commodity");
                     if (jCommodity != null){
                        Commodity commodity = new Commodity();

                        commodity.setCommodityId(jCommodity.getInt("id"));
                        commodity.setName(jCommodity.getString("name"));
                        // maxRootDepth and seasonLength are read as ints, and a missing key aborts
                        // the load.
                        commodity.setMaxRootDepth(jCommodity.getInt("maxRootDepth"));
                        commodity.setSeasonLength(jCommodity.getInt("seasonLength"));

                        ArrayList<GrowthStage> stagesArray = new ArrayList<GrowthStage>();
                        JSONArray jsonStagesArray = jCommodity.getJSONArray("stages");
                        if (stagesArray != null) {
                           // Stages are read in array order, which fixes both the index each one
                           // gets and the order of both lists.
                           for (int j = 0; j < jsonStagesArray.length(); j++) {
                              JSONObject jStages = jsonStagesArray.getJSONObject(j);

                              GrowthStage stage = new GrowthStage();
                              stage.setGrowthStagesId(jStages.getInt("id"));
                              stage.setName(jStages.getString("name"));
                              stage.setDescr(jStages.getString("description"));
                              stage.setAbbreviation(jStages.getString("abbreviation"));
                              stage.setDwu(jStages.getDouble("dwu"));
                              stage.setDuration(jStages.getInt("duration"));
                              stage.setKeyEvent(jStages.getBoolean("keyEvent"));
                              // The index is the stage's position j among all of the commodity's
                              // stages, not its position among key events.
                              stage.setIndex(j);

                              // Key-event stages go into both lists, and other stages go only into
                              // the full list. Example: keyEvent values false, true, false, true
                              // give four stages indexed 0 to 3 and a main list with the stages at
                              // 1 and 3.
                              if (stage.isKeyEvent()){
                                 commodity.getMainGrowthStages().add(stage);
                              }

                              commodity.getGrowthStages().add(stage);
                           }
                        }
                        // The first key-event stage is read only when at least one stage has
                        // keyEvent set; otherwise stage stays null.
                        GrowthStage stage = commodity.getMainGrowthStages().isEmpty() ? null : commodity.getMainGrowthStages().get(0);
                        // setDateStages receives the full stage list in server order, and the list
                        // it returns replaces the commodity's stages; mainGrowthStages is not
                        // rebuilt at this point.
                        commodity.setGrowthStages(dateMethods.setDateStages(commodity.getGrowthStages()));
                        stage = commodity.getMainGrowthStages().isEmpty() ? null : commodity.getMainGrowthStages().get(0);
                        season.setCommodity(commodity);
                     }

                     // Every parsed season is added, whether or not its commodity has key-event
                     // stages.
                     appDelegate.getSeasons().add(season);
                  }

                  // Success is signalled only when the screen has a live instance; the seasons
                  // stay in AppDelegate either way.
                  if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                     SelectFieldSeasonViewController.getActivityInstance().seasonLoaded();
                  }

               } else {

                  // The failure callback is suppressed while a relogin is in progress.
                  if (!appDelegate.getRelogging()) {
                     if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                        SelectFieldSeasonViewController.getActivityInstance().seasonFailed();
                     }
                  }
               }
            } else {

               if (!appDelegate.getRelogging()) {
                  if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                     SelectFieldSeasonViewController.getActivityInstance().seasonFailed();
                  }
               }
            }
         }
         catch (JSONException e) {

            // Any missing key at any level, whether season, commodity or stage, ends here with the
            // same relogin guard.
            if (!appDelegate.getRelogging()) {
               if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                  SelectFieldSeasonViewController.getActivityInstance().seasonFailed();
               }
            }
            e.printStackTrace();
         }

      } else {

         // A null response from the helper is reported as a failure unless a relogin is running.
         if (!appDelegate.getRelogging()) {
            if (SelectFieldSeasonViewController.getActivityInstance() != null) {
               SelectFieldSeasonViewController.getActivityInstance().seasonFailed();
            }
         }
      }
   }
}
