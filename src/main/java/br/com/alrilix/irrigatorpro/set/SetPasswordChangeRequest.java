/*
 * Posts the email entered on the login screen to the server's forgotPassword endpoint in the
 * background and reports the outcome to the login activity. set stores the email and context and
 * starts the task. doInBackground builds the JSON body and performs the POST. onPostExecute then
 * reads the data.message field of the reply on the UI thread. A "Found" message also records the
 * email on the shared user in AppDelegate before the login view is told, and any other message
 * gets the not-found callback.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.LoginViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordChangeRequest extends AsyncTask<String, Void, String> {

    /**
     * Set by set before execute, so doInBackground can read it from the worker thread; it is used
     * to build the HTTP handler.
     */
    Context mContext;
    /**
     * The same value is passed to execute, but both the request body and the later setEmail call
     * read this field, not the varargs.
     */
    String email;
    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetPasswordChangeRequest(){
        super();
    }

    //-- Force asynchronous operating
    public void set (Context context, String email){
        this.email = email;
        // Call once per instance: AsyncTask.execute throws IllegalStateException on a second run,
        // so each request needs a new SetPasswordChangeRequest.
        mContext = context;

        // perform long running operation operation
        this.execute(email);

    }

    @Override
    protected String doInBackground(String... arg0) {

        //-- Preparing url
        String urlString = appDelegate.getDefaultUrl() + "/forgotPassword";

        //-- Creating HTTPDataHandler
        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        //-- Creating JSONObject with user data
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed, and the POST still goes out with whatever the
        // object holds.
        try {

            jsonObject.put("email", email);

        } catch (JSONException exp) {
            exp.printStackTrace();
        }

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

                if (json != null) {

                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // so such replies end in the catch below and take the failure path.
                    JSONObject userObj = json.getJSONObject("data");

                    if (userObj != null){

                        if (userObj.has("message")){

                            // This is an exact, case-sensitive match; any other message text
                            // counts as email not found.
                            if (userObj.getString("message").equals("Found")){

                                // Stored on the shared user before the callback, so the login
                                // activity can read the email when userFound runs.
                                appDelegate.getUser_2().setEmail(email);

                                // The activity's static instance can be null once the screen is
                                // gone, and then the result is dropped without notice.
                                if (LoginViewController.getActivityInstance() != null) {
                                    LoginViewController.getActivityInstance().userFound();
                                }

                            } else {

                                if (LoginViewController.getActivityInstance() != null)
                                    LoginViewController.getActivityInstance().emailNotFound();

                            }

                            //-- Password change request failed
                        } else {
                            // While AppDelegate reports a relogin in progress, failure callbacks
                            // are suppressed here and in every failure branch below, but the found
                            // and not-found callbacks above run regardless.
                            if (!appDelegate.getRelogging()) {
                                if (LoginViewController.getActivityInstance() != null)
                                    LoginViewController.getActivityInstance().userPasswordChangeRequestFailed();
                            }

                        }

                        //-- Password change request failed
                    } else {
                        if (!appDelegate.getRelogging()) {
                            if (LoginViewController.getActivityInstance() != null)
                                LoginViewController.getActivityInstance().userPasswordChangeRequestFailed();
                        }

                    }

                //-- Password change request failed
                } else {
                    if (!appDelegate.getRelogging()) {
                        if (LoginViewController.getActivityInstance() != null)
                            LoginViewController.getActivityInstance().userPasswordChangeRequestFailed();
                    }

                }

                //-- Password change request failed
            } catch (JSONException e) {
                // Covers a body that is not valid JSON and a reply without a data object alike.
                if (!appDelegate.getRelogging()) {
                    if (LoginViewController.getActivityInstance() != null)
                        LoginViewController.getActivityInstance().userPasswordChangeRequestFailed();
                }

                //-- Json parse error
                e.printStackTrace();

            }

        //-- Password change request failed
        } else {
            // A null stream from PostHTTPData is treated as a failed request under the same
            // relogin rule.
            if (!appDelegate.getRelogging()) {
                if (LoginViewController.getActivityInstance() != null)
                    LoginViewController.getActivityInstance().userPasswordChangeRequestFailed();
            }

        }

    }
}
