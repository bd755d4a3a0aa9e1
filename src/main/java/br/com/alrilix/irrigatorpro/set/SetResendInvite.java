/*
 * Asks the server to resend a farm invitation to one farm user and reports the result to the farm
 * users screen. set stores the context and the chosen FarmUser and starts the task. doInBackground
 * posts the selected farm's id, the user's email and the current user's id to the resend endpoint.
 * onPostExecute inspects data.message on the UI thread. Each failure branch calls
 * resendInviteFailed whenever the activity instance exists, with no relogin check.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetResendInvite extends AsyncTask<String, Void, String> {

    Context mContext;
    /**
     * Read in doInBackground for the email and in onPostExecute to mark the selected farm user, so
     * it must stay set for the task's lifetime.
     */
    FarmUser farmUser;

    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetResendInvite(){
        super();
    }

    //-- Force asynchronous operating
    public void set (Context context, FarmUser farmUser){

        // Runs on the caller's thread; AsyncTask allows one execute per instance, so each resend
        // needs a new object.
        mContext = context;
        this.farmUser = farmUser;

        //-- Resend invite
        this.execute();

    }

    @Override
    protected String doInBackground(String... arg0) {

        String urlString = appDelegate.getDefaultUrl() + "/farms/users/resend";

        //-- Creating HTTPDataHandler
        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        //-- Creating JSONObject with invite data
        JSONObject jsonObject = new JSONObject();

        // The farm object carries only the id of AppDelegate's selected farm, while userInvited
        // carries the id of the logged-in user; the invited person's email goes at the top level.
        JSONObject jsonObjectFarm = new JSONObject();

        JSONObject jsonObjectUserInvited = new JSONObject();

        // Any JSONException is swallowed without a trace, so a partly built body can still be
        // posted.
        try{

            //-- Preparing farm to be sent
            jsonObjectFarm.put("id", appDelegate.getFarmSelected().getFarmId());

            //-- Putting farm on jsonObject to be sent
            jsonObject.put("farm", jsonObjectFarm);

            //-- Adding email
            jsonObject.put("email", farmUser.getEmail());

            //-- Preparing current user to be sent
            jsonObjectUserInvited.put("id", appDelegate.getUser_2().getUserId());

            //-- Putting user on jsonObject to be sent
            jsonObject.put("userInvited", jsonObjectUserInvited);

        } catch (JSONException e){}

        //-- Performing HTTP request
        String stream = hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());

        //-- Returning stream
        return stream;

    }

    @Override
    protected void onPostExecute(String stream) {

        // process message

        if (stream != null) {

            try {

                //-- Creating data object with response
                JSONObject json = new JSONObject(stream);

                if (json != null){

                    // A missing data object makes getJSONObject throw, and the catch turns that
                    // into resendInviteFailed.
                    JSONObject userObj = json.getJSONObject("data");

                    if (userObj != null){

                        if (userObj.has("message")){

                            // The user is recorded as selected whenever a message exists, before
                            // the Success check, so the selection changes even when the reply is
                            // not Success.
                            appDelegate.setFarmUserSelected(farmUser);

                            // A message other than exactly "Success" triggers neither callback.
                            if (userObj.getString("message").equals("Success")) {

                                if (FarmUsersViewController.getActivityInstance() != null)
                                    FarmUsersViewController.getActivityInstance().resendInviteSuccess();

                            }

                        } else {

                            // A data object without a message counts as a failed resend.
                            if (FarmUsersViewController.getActivityInstance() != null)
                                FarmUsersViewController.getActivityInstance().resendInviteFailed();

                        }

                    } else {

                        //-- Resend failed
                        if (FarmUsersViewController.getActivityInstance() != null)
                            FarmUsersViewController.getActivityInstance().resendInviteFailed();

                    }

                } else {

                    //-- Resend failed
                    if (FarmUsersViewController.getActivityInstance() != null)
                        FarmUsersViewController.getActivityInstance().resendInviteFailed();

                }

            } catch (JSONException e){

                //-- Resend failed
                if (FarmUsersViewController.getActivityInstance() != null)
                    FarmUsersViewController.getActivityInstance().resendInviteFailed();

                e.printStackTrace();

            }

        } else {

            //-- Resend failed
            if (FarmUsersViewController.getActivityInstance() != null)
                FarmUsersViewController.getActivityInstance().resendInviteFailed();

        }

    }
}
