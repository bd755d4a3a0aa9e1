/*
 * Deletes one farm on the server and tells the farm edit screen whether it worked. delete() saves
 * the context and farm, then runs the AsyncTask at once, or after an automatic login when
 * DateMethods finds the token expired. doInBackground sends the request to the farm delete path
 * through HTTPDataHandler, using AppDelegate's delete method. onPostExecute reads the reply on the
 * main thread: a "data" object calls farmDeleted, and any other outcome calls farmDeleteFailed
 * unless AppDelegate reports a relogin in progress.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditFarmViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFarm extends AsyncTask<String, Void, String>{

    DateMethods dateMethods;
    Context mContext;
    Farm farm;

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Call once per instance on the main thread. The Handler attaches to the caller's Looper, and
     * an AsyncTask cannot be executed twice.
     */
    public void delete(Context context, Farm farm){
        mContext = context;
        this.farm = farm;
        dateMethods = new DateMethods(mContext);
        // When the token has expired, a login is started and the delete waits, checking every
        // 500 ms, until the relogin has finished and the new token is available.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            //Execute delete later so the token can be generated first
            final DeleteFarm deleteFarm = this;
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        mHandler.postDelayed(this, 500);
                        // Returning here stops execute from running until the flag clears. For
                        // example, true at the 500 and 1000 ms checks and false at 1500 ms starts
                        // the delete at about 1.5 s.
                        return;
                    }
                    deleteFarm.execute("");
                }
            }, 500);
        } else{
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... args) {

        // Example: farm id 12 gives the default URL followed by /farms/delete/12. The empty JSON
        // body below carries nothing, so the farm is named only by the path.
        String urlString = appDelegate.getDefaultUrl() + "/farms/delete/"+farm.getFarmId();

        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        JSONObject jsonObjectParent = new JSONObject();

        String jsonData = hh.PostHTTPData(urlString, jsonObjectParent, AppDelegate.getDeleteMethod());

        return jsonData;
    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {

            try {
                JSONObject json = new JSONObject(stream);

                if(json!=null){
                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // which sends the reply to the catch block.
                    JSONObject farmObj = json.getJSONObject("data");

                    if(farmObj!=null){
                        // If the edit screen is no longer registered, the success result is
                        // dropped without any callback.
                        if(EditFarmViewController.getActivityInstance()!=null) {
                            EditFarmViewController.getActivityInstance().farmDeleted();
                        }
                    } else{
                        // Failures are not reported while a relogin is running, but success is
                        // reported regardless of the flag.
                        if(!appDelegate.getRelogging()) {
                            if (EditFarmViewController.getActivityInstance() != null) {
                                EditFarmViewController.getActivityInstance().farmDeleteFailed();
                            }
                        }
                    }

                } else{
                    if(!appDelegate.getRelogging()) {
                        if (EditFarmViewController.getActivityInstance() != null) {
                            EditFarmViewController.getActivityInstance().farmDeleteFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Unparseable replies and replies without a "data" object are reported here under
                // the same relogging rule.
                if(!appDelegate.getRelogging()) {
                    if (EditFarmViewController.getActivityInstance() != null) {
                        EditFarmViewController.getActivityInstance().farmDeleteFailed();
                    }
                }
                e.printStackTrace();
            }

        } else{
            // A null reply from HTTPDataHandler counts as a failure.
            if(!appDelegate.getRelogging()) {
                if (EditFarmViewController.getActivityInstance() != null) {
                    EditFarmViewController.getActivityInstance().farmDeleteFailed();
                }
            }
        }
    }

}
