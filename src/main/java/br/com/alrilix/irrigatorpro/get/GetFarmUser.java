/*
 * Fetches the member list of the currently selected farm from the server and rebuilds the shared
 * farm-user list held by AppDelegate. get checks the token first, possibly waiting for an
 * automatic login, then executes the task. doInBackground performs the HTTP GET off the main
 * thread, and onPostExecute parses the JSON "data" array on the main thread, replaces the list and
 * tells the farm-users screen, if one is open, whether loading worked. A separate helper sorts any
 * farm-user list by its admin flag.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFarmUser extends AsyncTask<String, Void, String> {
    private static final String TAG = "GetFarmUser";
    /**
     * AppDelegate is the shared state here: it supplies the base URL and selected farm, and it
     * receives the parsed users, which other screens then read from it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;

    DateMethods dateMethods = new DateMethods();

    /**
     * An AsyncTask runs only once, so each call to get needs a new GetFarmUser. When the token has
     * expired, a re-login is started and the request waits, checking every 500 ms, until the
     * login has finished.
     */
    public void get(final Context context) {
        // doInBackground reads mContext, so the task has to be started through get rather than by
        // calling execute directly.
        mContext = context;
        final GetFarmUser user = this;
        dateMethods = new DateMethods(context);
        if (dateMethods.checkIfTokenExpired(context)) {
            new AutomaticLogin().automaticLogingIn(context);
            // new Handler() binds to the calling thread's Looper, so get must run on a thread that
            // has one, normally the main thread, which AsyncTask.execute also requires.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        user.execute("");
                    }
                }
            }, 500);
        } else {
            user.execute("");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // The farm is read when the background work starts, not when get was called; for a farm id
        // of 7 the path ends in /farms/7/users.
        String stringUrl = appDelegate.getDefaultUrl() + "/farms/" + appDelegate.getFarmSelected().getFarmId() + "/users";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        String stream = hh.GetHTTPData(stringUrl, false);
        return stream;
    }

    @Override
    protected void onPostExecute(String stream) {
        JSONObject json;
        JSONArray jsonArray;
        JSONObject jsonObject, jData;
        FarmUser farmUser;

        if (stream != null) {
            try {
                json = new JSONObject(stream);
                if (json != null) {
                    jsonArray = json.getJSONArray("data");
                    // The list is replaced before the loop, so an empty data array leaves it
                    // empty, and a JSONException part-way leaves it holding only the users parsed
                    // before the bad entry.
                    appDelegate.setFarmUsers(new ArrayList<FarmUser>());
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            farmUser = new FarmUser();
                            farmUser.setId(jsonObject.getInt("id"));
                            // user, lastname and active are optional and left unset when null or
                            // absent; name, email, admin, owner and accepted are required, and a
                            // missing one throws JSONException and ends in the failure branch.
                            if (!jsonObject.isNull("user")) {
                                jData = jsonObject.getJSONObject("user");
                                if (jData != null) {
                                    farmUser.setUserId(jData.getInt("id"));
                                }
                            }
                            farmUser.setName(jsonObject.getString("name"));
                            if (!jsonObject.isNull("lastname")) {
                                farmUser.setLastname(jsonObject.getString("lastname"));
                            }
                            farmUser.setEmail(jsonObject.getString("email"));
                            farmUser.setAdmin(jsonObject.getBoolean("admin"));
                            farmUser.setOwner(jsonObject.getBoolean("owner"));
                            farmUser.setAccepted(jsonObject.getBoolean("accepted"));
                            if (!jsonObject.isNull("active")) {
                                farmUser.setActive(jsonObject.getBoolean("active"));
                            }
                            appDelegate.getFarmUsers().add(farmUser);
                            // index equals the entry's position in the data array, which is also
                            // its position in the shared list.
                            farmUser.setIndex(i);
                        }
                        // The success callback is sent even while a re-login runs, whereas every
                        // failure callback below stays silent while getRelogging is true.
                        if (FarmUsersViewController.getActivityInstance() != null) {
                            FarmUsersViewController.getActivityInstance().farmUsersLoaded();
                        }
                    } else {
                        if (!appDelegate.getRelogging() && FarmUsersViewController.getActivityInstance() != null) {
                            FarmUsersViewController.getActivityInstance().farmUsersLoadFailed();
                        }
                    }
                } else {
                    if (!appDelegate.getRelogging() && FarmUsersViewController.getActivityInstance() != null) {
                        FarmUsersViewController.getActivityInstance().farmUsersLoadFailed();
                    }
                }
            } catch (JSONException e) {
                if (!appDelegate.getRelogging() && FarmUsersViewController.getActivityInstance() != null) {
                    FarmUsersViewController.getActivityInstance().farmUsersLoadFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (!appDelegate.getRelogging() && FarmUsersViewController.getActivityInstance() != null) {
                FarmUsersViewController.getActivityInstance().farmUsersLoadFailed();
            }
        }
    }

    /**
     * Sorts the given list in place by the natural order of getAdmin values (for Boolean, false
     * before true) and returns that same list; Collections.sort is stable, so users with equal
     * flags keep their previous order.
     */
    public ArrayList<FarmUser> orderFarmUsersByAdmin(ArrayList<FarmUser> fields){

        Collections.sort(fields, new Comparator<FarmUser>() {
            public int compare(FarmUser o1, FarmUser o2) {
                return o1.getAdmin().compareTo(o2.getAdmin());
            }
        });
        return fields;
    }
}
