/*
 * Logs in the main account on a background thread by posting email and password as JSON to the
 * login endpoint of the default URL. onPostExecute copies id, name, lastname, email and token from
 * the response's "data" object into the User passed to get(). It then stamps a token date three
 * days ahead, stores the user in AppDelegate and calls LoginViewController's userLoaded. A parse
 * error reports userNotFound and a null response reports userFailed; both reports are skipped
 * while a re-login is in progress.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.view.LoginViewController;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUser extends AsyncTask<String, Void, String>{

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    Md5Encrypt md5Encrypt = new Md5Encrypt();

    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    User user;

    /**
     * Keeps the User so onPostExecute fills in that same object, and also sets the Context needed
     * before execute runs.
     */
    public void get(Context context, User user){
        mContext = context;

        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        this.user = user;

        execute(user.getEmail(), user.getPassword());
    }

    @Override
    protected String doInBackground(String... params) {

        String urlString = appDelegate.getDefaultUrl() + "/login";

        //Create a new network handler:
        HTTPDataHandler hh = new HTTPDataHandler(mContext);


        // A failed put is only printed, so the request is then sent without that field.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", params[0]);
            jsonObject.put("password", params[1]);

        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream) {
        if(stream != null) {
            try {
                JSONObject json = new JSONObject(stream);

                if(json != null) {
                    // getJSONObject throws when "data" is missing or is not an object, so that
                    // case ends up in the catch block as userNotFound.
                    JSONObject userObj = json.getJSONObject("data");

                    if(userObj != null) {
                        // Each getter throws when its key is missing, and fields set before that
                        // point stay changed on the user even though the login is then reported as
                        // userNotFound.
                        user.setUserId(userObj.getInt("id"));
                        user.setName(userObj.getString("name"));
                        user.setLastName(userObj.getString("lastname"));
                        user.setEmail(userObj.getString("email"));
                        user.setToken(userObj.getString("token"));

                        // The expiry is counted from the moment of login, so a login at noon gets
                        // a token date three days later at noon, written in the persist format
                        // that includes the hour.
                        Date dateThreeDaysFromNow = dateMethods.datePlusDays(new Date(), 3);
                        String dateThreeDaysFromNowString = dateMethods.dateToString(dateThreeDaysFromNow, appDelegate.getDatePersistFormatHour());

                        user.setTokenDate(dateThreeDaysFromNowString);

                        // The same User object passed to get() becomes AppDelegate's current user,
                        // so the caller's reference sees every field set above.
                        appDelegate.setUser(user);

                        if(LoginViewController.getActivityInstance() != null){
                            LoginViewController.getActivityInstance().userLoaded();
                        }
                    } else {
                        if(LoginViewController.getActivityInstance() != null){
                            LoginViewController.getActivityInstance().userNotFound();
                        }
                    }
                } else {
                    if(!appDelegate.getRelogging()) {
                        if(LoginViewController.getActivityInstance() != null){
                            LoginViewController.getActivityInstance().userFailed();
                        }
                    }
                }
            } catch (JSONException e) {

                // A malformed body is reported as userNotFound, while a null body below is
                // reported as userFailed.
                if(!appDelegate.getRelogging()) {
                    if(LoginViewController.getActivityInstance() != null){
                        LoginViewController.getActivityInstance().userNotFound();
                    }
                }
                e.printStackTrace();
            }
        }
        else{
            if(!appDelegate.getRelogging()) {
                if(LoginViewController.getActivityInstance() != null){
                    LoginViewController.getActivityInstance().userFailed();
                }
            }
        }
    }
}
