/*
 * Signs in to the Trellis service on a background thread by posting the user's Trellis email and
 * password as JSON to the Trellis login endpoint. On success the returned token is stored with a
 * "Bearer " prefix on AppDelegate's second user, UpdateTrellisToken is started to save it, and the
 * TrellisLoginViewController instance is told through userLoaded. A null response or a body
 * without a token calls userLoadFailed instead, unless a re-login is running. get() must start the
 * task because it sets the Context used by the network handler.
 */
package br.com.alrilix.irrigatorpro.get;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.edit.UpdateTrellisToken;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.TrellisLoginViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrellisUser extends AsyncTask<String, Void, String>{

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();

    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    User user;

    /**
     * Passes the email first and the password second, the order that doInBackground reads them
     * back as params[0] and params[1].
     */
    public void get(Context context, User user){
        mContext = context;

        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        this.user = user;

        execute(user.getTrellisEmail(), user.getTrellisPassword());
    }

    @Override
    protected String doInBackground(String... params) {

        String urlString = appDelegate.getDefaultTrellisUrl() + "/login";

        //Create a new network handler:
        HTTPDataHandler hh = new HTTPDataHandler(mContext);


        // If a put fails, the exception is only printed and the request is still posted without
        // that field.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", params[0]);
            jsonObject.put("password", params[1]);

        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        // The HTTP method comes from AppDelegate.getPostMethod() rather than being fixed here.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }

    @Override
    protected void onPostExecute(String stream) {
        if(stream != null) {
            try {
                JSONObject json = new JSONObject(stream);

                // getString throws JSONException when "token" is absent, so a response without a
                // token goes to the catch block and reports userLoadFailed.
                String token      = json.getString("token");

                if(token != null) {

                    // The token goes onto AppDelegate.getUser_2(), not onto the User passed to
                    // get(), which only supplies the credentials.
                    appDelegate.getUser_2().setTrellisToken("Bearer " + token);

                    // Started after the token is set, so the edit task can read the new value from
                    // AppDelegate.
                    new UpdateTrellisToken().edit();

                    if(TrellisLoginViewController.getActivityInstance() != null){
                        TrellisLoginViewController.getActivityInstance().userLoaded();
                    }
                }
                else{
                    if(!appDelegate.getRelogging()) {
                        if(TrellisLoginViewController.getActivityInstance() != null){
                            TrellisLoginViewController.getActivityInstance().userLoadFailed();
                        }
                    }
                }
            } catch (JSONException e) {

                if(!appDelegate.getRelogging()) {
                    if (TrellisLoginViewController.getActivityInstance() != null) {
                        TrellisLoginViewController.getActivityInstance().userLoadFailed();
                    }
                }
                e.printStackTrace();
            }
        }
        else{
            if(!appDelegate.getRelogging()) {
                if(TrellisLoginViewController.getActivityInstance() != null){
                    TrellisLoginViewController.getActivityInstance().userLoadFailed();
                }
            }
        }
    }
}
