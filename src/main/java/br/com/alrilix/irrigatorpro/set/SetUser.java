/*
 * Registers a new user account on the server. set hashes the password with Md5Encrypt and passes
 * name, last name, email and the hash as the task's four parameters; doInBackground posts them,
 * with a fixed OPERATOR profile, to the register endpoint. onPostExecute stores the returned id on
 * the User, makes it the current user in AppDelegate and tells the registration screen which
 * outcome occurred. Unlike the other request tasks, no token expiry check or relogin is done
 * before sending.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.view.RegistrationViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUser extends AsyncTask<String, Void, String>{

    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    Context mContext;
    DescriptionMethods descriptionMethods;
    Md5Encrypt md5Encrypt = new Md5Encrypt();
    User user;

    public void set(Context context, User user){
        this.user = user;
        mContext = context;
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        // doInBackground reads the parameters by position, so this order must match indices 0 to 3
        // there; the request body holds the hash, never the plain password.
        execute(user.getName(),user.getLastName(),user.getEmail(),md5Encrypt.md5(user.getPassword()));
    }

    @Override
    protected String  doInBackground(String... params) {

        String urlString = appDelegate.getDefaultUrl()+"/register";

        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name",params[0]);
            jsonObject.put("lastname",params[1]);
            jsonObject.put("email",params[2]);
            jsonObject.put("password",params[3]);
            // Every account registered through this task gets the OPERATOR profile.
            jsonObject.put("profile","OPERATOR");
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        // The response text, or null, goes to onPostExecute on the main thread.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());

    }

    @Override
    protected void onPostExecute(String stream) {

        if (stream != null) {
            try {

                JSONObject json = new JSONObject(stream);

                if (json != null) {

                    // getJSONObject throws when "data" is absent or not an object, and the catch
                    // block then reports failure.
                    JSONObject userObj = json.getJSONObject("data");

                    if (userObj != null) {

                        if(userObj.has("id")) {

                            // The id is set before the user is stored in AppDelegate, so the
                            // shared user already carries its server id when the screen is
                            // notified.
                            user.setUserId(userObj.getInt("id"));
                            appDelegate.setUser(user);

                            if(RegistrationViewController.getActivityInstance() != null) {
                                RegistrationViewController.getActivityInstance().userSet();
                            }

                        }else{

                            // A data object without an id is reported through
                            // userAlreadyRegistered, and this branch does not check the relogging
                            // flag.
                            if(RegistrationViewController.getActivityInstance() != null) {
                                RegistrationViewController.getActivityInstance().userAlreadyRegistered();
                            }

                        }
                    } else if(!appDelegate.getRelogging()){

                        if(RegistrationViewController.getActivityInstance() != null) {
                            RegistrationViewController.getActivityInstance().userSetFailed();
                        }

                    }
                }else if(!appDelegate.getRelogging()){

                    if(RegistrationViewController.getActivityInstance() != null) {
                        RegistrationViewController.getActivityInstance().userSetFailed();
                    }

                }
            } catch (JSONException e) {

                // Parse errors are reported as failure unless a relogin is in progress.
                if(!appDelegate.getRelogging()){
                    if(RegistrationViewController.getActivityInstance() != null) {
                        RegistrationViewController.getActivityInstance().userSetFailed();
                    }
                }
                e.printStackTrace();
            }

        }else if(!appDelegate.getRelogging()){

            if(RegistrationViewController.getActivityInstance() != null) {
                RegistrationViewController.getActivityInstance().userSetFailed();
            }
        }
    }
}
