/*
 * Loads the cities of the state selected in AppDelegate from the server and stores them on that
 * state, then tells the city-selection screen, if open, whether it worked. get checks the token,
 * re-logging in and polling every 500 ms before executing when it has expired, as the other
 * loaders do. doInBackground builds the URL from the selected state's id, so a state must be
 * selected before get is called.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectCityViewController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCities extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    DateMethods dateMethods;

    public void get(Context context) {
        mContext = context;

        dateMethods = new DateMethods(mContext);
        boolean hasExpired = dateMethods.checkIfTokenExpired(context);

        if (hasExpired) {
            new AutomaticLogin().automaticLogingIn(context);
            final GetCities cities = this;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        cities.execute("");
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

        String JsonDATA = "";

        // The selected state is read on the worker thread; for example, a state id of 12 gives the
        // path /states/12/cities.
        String API_per = "/states/" + appDelegate.getStateSelected().getStateId() + "/cities";
        String urlString = appDelegate.getDefaultUrl() + API_per;
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JsonDATA = hh.GetHTTPData(urlString, false);
        return JsonDATA;
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {

            try {

                JSONObject json = new JSONObject(stream);

                if (json != null) {
                    JSONArray statesArray = json.getJSONArray("data");

                    if (statesArray != null) {

                        // Cities are stored on the selected State object itself, replacing its
                        // previous list; since getJSONArray has already succeeded here, a reply
                        // without data keeps the old list, while a bad element mid-loop leaves
                        // only the cities before it.
                        appDelegate.getStateSelected().setCities(new ArrayList<City>());
                        for (int i = 0; i < statesArray.length(); i++) {

                            JSONObject jsonObject = statesArray.getJSONObject(i);
                            City city = new City();
                            city.setCityId(jsonObject.getInt("id"));
                            city.setName(jsonObject.getString("name"));
                            // Each city gets a new State holding only the abbreviation from the
                            // reply, not a reference to the selected state.
                            city.setState(new State());
                            city.getState().setAbbreviation(jsonObject.getString("state"));
                            // index records the city's position in the reply, so the third city
                            // gets 2.
                            city.setIndex(i);

                            appDelegate.getStateSelected().getCities().add(city);
                        }
                        // Success is reported even when the reply's array is empty.
                        if (SelectCityViewController.getActivityInstance() != null){
                            SelectCityViewController.getActivityInstance().citiesLoaded();
                        }
                    }
                    else {
                        if (!appDelegate.getRelogging()) {
                            if (SelectCityViewController.getActivityInstance() != null) {
                                SelectCityViewController.getActivityInstance().citiesFailed();
                            }
                        }
                    }
                }
                else {
                    if (!appDelegate.getRelogging()) {
                        if (SelectCityViewController.getActivityInstance() != null) {
                            SelectCityViewController.getActivityInstance().citiesFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Parse errors and a null reply report citiesFailed only when no re-login is
                // running.
                if (!appDelegate.getRelogging()) {
                    if (SelectCityViewController.getActivityInstance() != null) {
                        SelectCityViewController.getActivityInstance().citiesFailed();
                    }
                }
                e.printStackTrace();
            }
        } else {
            if (!appDelegate.getRelogging()) {
                if (SelectCityViewController.getActivityInstance() != null) {
                    SelectCityViewController.getActivityInstance().citiesFailed();
                }
            }
        }

    }
}
