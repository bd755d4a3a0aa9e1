/*
 * Fetches countries with their states from "/states", keeps only the states of the entry whose
 * abbreviation is "US", and stores them in AppDelegate for the state-selection screen. get()
 * checks the token and either executes at once or starts an automatic login and polls every 500 ms
 * until the relogin flag clears. doInBackground performs only the HTTP request, and onPostExecute
 * builds the State list on the main thread. It then tells SelectStateViewController whether
 * loading worked, reporting failure only when no relogin is in progress.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectStateViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStates extends AsyncTask<String, Void, String> {

   Context mContext;
   AppDelegate appDelegate = AppDelegate.getInstance();
   DateMethods dateMethods;

   public void get(Context context){

      mContext = context;
      dateMethods = new DateMethods(mContext);
      // When the token has expired, a login is started and the request is deferred in 500 ms
      // steps until the login has finished. The request does not confirm that the login succeeded.
      if (dateMethods.checkIfTokenExpired(mContext)) {
         AutomaticLogin automaticLogin = new AutomaticLogin();
         automaticLogin.automaticLogingIn(mContext);

         final GetStates states = this;
         // Bound to the calling thread's Looper, so get() must be called where one exists,
         // normally the main thread.
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (appDelegate.getRelogging()) {
                   handler.postDelayed(this, 500);
               } else {
                   states.execute("");
               }
            }
         }, 500);
      } else {
         execute("");

      }
   }

   @Override
   protected String doInBackground(String... params) {

      String url = appDelegate.getDefaultUrl() + "/states";
      HTTPDataHandler hh = new HTTPDataHandler(mContext);
      // Null here leads to the failure branch in onPostExecute.
      String stream = hh.GetHTTPData(url, false);
      return stream;
   }

   @Override
   protected void onPostExecute(String stream) {

      if (stream != null) {
         try {
            JSONObject json = new JSONObject(stream);

            if (json != null) {

               // getJSONArray throws JSONException when "data" is missing or not an array.
               JSONArray statesArray = json.getJSONArray("data");
               // The state list is emptied before parsing, so an error keeps only the states added
               // before it.
               appDelegate.setStates(new ArrayList<State>());

               if (statesArray != null) {
                  for (int i = 0; i < statesArray.length(); i++) {
                     JSONObject jsonObject = statesArray.getJSONObject(i);
                     // Entries are checked in order and the first "US" entry wins; break skips all
                     // later entries, including any second "US" entry. An entry without an
                     // abbreviation throws and ends the load. When no entry matches, the list
                     // stays empty and statesLoaded is still called.
                     if ((jsonObject.getString("abbreviation")).equals("US")) {
                        JSONArray USstatesArray = jsonObject.getJSONArray("states");
                        for (int j = 0; j < USstatesArray.length(); j++) {
                           JSONObject stateObject = USstatesArray.getJSONObject(j);

                           State state = new State();
                           // id, name and abbreviation are all required for each state; a missing
                           // one aborts the load.
                           state.setStateId(stateObject.getInt("id"));
                           state.setName(stateObject.getString("name"));
                           state.setAbbreviation(stateObject.getString("abbreviation"));
                           // The index set is the state's own position (j) in the US list.
                           state.setIndex(j);
                           appDelegate.getStates().add(state);

                        }
                        break;
                     }
                  }

                  // Success is signalled even for an empty list, as long as the screen has a live
                  // instance.
                  if (SelectStateViewController.getActivityInstance() != null) {
                     SelectStateViewController.getActivityInstance().statesLoaded();
                  }

               } else {
                  // Failure callbacks are suppressed while a relogin is running.
                  if (!appDelegate.getRelogging()) {
                     if (SelectStateViewController.getActivityInstance() != null) {
                        SelectStateViewController.getActivityInstance().statesLoadFailed();
                     }
                  }
               }
            } else {
               if (!appDelegate.getRelogging()) {
                  if (SelectStateViewController.getActivityInstance() != null) {
                     SelectStateViewController.getActivityInstance().statesLoadFailed();
                  }
               }
            }
         }
         catch (JSONException e) {

            // Any missing key ends here, with the same relogin guard as the other failure paths.
            if (!appDelegate.getRelogging()) {
               if (SelectStateViewController.getActivityInstance() != null) {
                  SelectStateViewController.getActivityInstance().statesLoadFailed();
               }
            }
            e.printStackTrace();
         }

      } else {
         if (!appDelegate.getRelogging()) {
            if (SelectStateViewController.getActivityInstance() != null) {
               SelectStateViewController.getActivityInstance().statesLoadFailed();
            }
         }
      }
   }
}
