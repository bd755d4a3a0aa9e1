/*
 * Loads grouped soil types from "/soilTypes" and stores them in AppDelegate as SoilTypeGroup
 * objects for the soil-type selection screen. get() checks the token and either executes at once
 * or starts an automatic login and polls every 500 ms until the relogin flag clears.
 * doInBackground performs only the HTTP request. onPostExecute runs on the main thread, builds
 * each group with its list of SoilType entries and notifies SelectSoilTypeViewController of the
 * outcome. Every failure path shares the same guard: nothing is reported while a relogin is in
 * progress.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.SoilType;
import br.com.alrilix.irrigatorpro.model.SoilTypeGroup;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectSoilTypeViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSoilTypes extends AsyncTask<String, Void, String> {

   Context       mContext;
   AppDelegate   appDelegate = AppDelegate.getInstance();
   DateMethods   dateMethods;

   public void get(Context context) {

      mContext = context;
      dateMethods = new DateMethods(mContext);
      // When the token has expired, a login is started and the request is deferred in 500 ms
      // steps until the login has finished.
      if (dateMethods.checkIfTokenExpired(mContext)) {
         AutomaticLogin automaticLogin = new AutomaticLogin();
         automaticLogin.automaticLogingIn(mContext);

         final GetSoilTypes types = this;
         // new Handler() uses the calling thread's Looper, so get() needs a thread that has one,
         // normally the main thread.
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (appDelegate.getRelogging()) {
                   handler.postDelayed(this, 500);
               } else {
                   types.execute("");
               }
            }
         }, 500);
      } else {

         execute("");

      }
   }

   @Override
   protected String doInBackground(String... params) {

      String url = appDelegate.getDefaultUrl() + "/soilTypes";
      HTTPDataHandler hh = new HTTPDataHandler(mContext);
      // The raw response body, or null, which onPostExecute reports as a failed load.
      String stream = hh.GetHTTPData(url, false);
      return stream;
   }

   @Override
   protected void onPostExecute(String stream) {
      if (stream != null) {
         try {
            JSONObject json = new JSONObject(stream);
            if (json != null) {

               // A missing or non-array "data" throws JSONException and goes to the catch block.
               JSONArray jsonArray = json.getJSONArray("data");
               // Groups from an earlier load are dropped before parsing begins.
               appDelegate.setSoilTypeGroups(new ArrayList<SoilTypeGroup>());

               if (jsonArray != null) {

                  for (int i=0; i < jsonArray.length(); i++) {
                     JSONObject jsonObject = jsonArray.getJSONObject(i);
                     SoilTypeGroup soilTypeGroup = new SoilTypeGroup();

                     // A group whose name is null or absent is still kept; only setName is
                     // skipped.
                     if (!jsonObject.isNull("name")) {
                        soilTypeGroup.setName(jsonObject.getString("name"));
                     }

                     // Each group gets its own fresh list, so types are never shared between
                     // groups.
                     soilTypeGroup.setSoilTypes(new ArrayList<SoilType>());
                     // Each group must have a "soilTypes" array, otherwise the load fails; an
                     // empty array yields a group with no types.
                     JSONArray regionSoilTypesArray = jsonObject.getJSONArray("soilTypes");
                     for (int j = 0; j < regionSoilTypesArray.length(); j++) {
                        JSONObject soilTypeObject = regionSoilTypesArray.getJSONObject(j);
                        SoilType soilType = new SoilType();
                        soilType.setSoilId(soilTypeObject.getInt("id"));
                        soilType.setName(soilTypeObject.getString("name"));

                        // maxAvailableWater is optional and is set only when present and not null.
                        if ((!soilTypeObject.isNull("maxAvailableWater"))) {
                           soilType.setMaxAvailableWater(soilTypeObject.getDouble("maxAvailableWater"));
                        }
                        // The stored index is the group's position i, not the type's position j,
                        // so all types in one group share it. Example: every type in the second
                        // group gets index 1.
                        soilType.setIndex(i);
                        soilTypeGroup.getSoilTypes().add(soilType);
                     }
                     // A group is added only after all its types parse, so an error partway
                     // through a group leaves that whole group out.
                     appDelegate.getSoilTypeGroups().add(soilTypeGroup);
                  }
                  // The success callback runs only if the screen currently has an instance.
                  if (SelectSoilTypeViewController.getActivityInstance() != null) {
                     SelectSoilTypeViewController.getActivityInstance().soilTypesLoaded();
                  }
               } else {

                  if (!appDelegate.getRelogging()) {
                     if (SelectSoilTypeViewController.getActivityInstance() != null) {
                        SelectSoilTypeViewController.getActivityInstance().soilTypesLoadFailed();
                     }
                  }
               }
            } else {

               if (!appDelegate.getRelogging()) {
                  if (SelectSoilTypeViewController.getActivityInstance() != null) {
                     SelectSoilTypeViewController.getActivityInstance().soilTypesLoadFailed();
                  }
               }
            }
         }
         catch (JSONException e) {

            // A missing id or name in any soil type ends here, with groups added before the error
            // still kept.
            if (!appDelegate.getRelogging()) {
               if (SelectSoilTypeViewController.getActivityInstance() != null) {
                  SelectSoilTypeViewController.getActivityInstance().soilTypesLoadFailed();
               }
            }
            e.printStackTrace();
         }

      } else {

         if (!appDelegate.getRelogging()) {
            if (SelectSoilTypeViewController.getActivityInstance() != null) {
               SelectSoilTypeViewController.getActivityInstance().soilTypesLoadFailed();
            }
         }
      }
   }
}
