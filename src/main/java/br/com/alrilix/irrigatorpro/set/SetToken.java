/*
 * Registers a push token for the logged-in user by posting it to the tokens endpoint. The body
 * carries the language, user language, platform, and the user's id, name, last name and email. set
 * stores the context and Token and starts the task at once, with no expired-token check. The reply
 * is only parsed: nothing is stored, no screen is notified, and a parse error is just printed.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.model.Token;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetToken extends AsyncTask<String, Void, String> {

    Context mContext;
    DateMethods dateMethods;
    /**
     * Supplies language, languageUser, token and platform to the body, so it must be non-null when
     * doInBackground runs.
     */
    Token token;

    AppDelegate appDelegate = AppDelegate.getInstance();

    public SetToken(){
        super();
    }

    /**
     * AsyncTask runs once per instance, so each registration needs a new SetToken.
     */
    public void set (Context mContext, Token token){

        this.mContext = mContext;

        this.dateMethods = new DateMethods(mContext);

        this.token = token;

        //-- Send token
        this.execute();

    }

    @Override
    protected String doInBackground(String... arg0) {

        //-- Preparing url
        String urlString = appDelegate.getDefaultUrl() + "/tokens";

        //-- Creating HTTPDataHandler
        HTTPDataHandler hh = new HTTPDataHandler(mContext);

        //-- Creating JSONObject with token data
        JSONObject jsonObject = new JSONObject();

        //-- Creating JSONObject with user data
        JSONObject jsonObjectUser = new JSONObject();

        try{

            // User fields are read from AppDelegate's shared user when the background work runs,
            // not when set was called.
            jsonObjectUser.put("id", appDelegate.getUser_2().getUserId());
            jsonObjectUser.put("name", appDelegate.getUser_2().getName());
            jsonObjectUser.put("lastname", appDelegate.getUser_2().getLastName());
            jsonObjectUser.put("email", appDelegate.getUser_2().getEmail());

            jsonObject.put("language", token.getLanguage());
            jsonObject.put("languageUser", token.getLanguageUser());
            jsonObject.put("token", token.getToken());
            jsonObject.put("platform", token.getPlatform());
            jsonObject.put("user", jsonObjectUser);

        } catch (JSONException exp){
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

            // The parsed object is discarded; parsing only checks that the reply is valid JSON.
            try {

                //-- Parsing response
                new JSONObject(stream);

            } catch (JSONException e) {

                //-- Json parse error
                e.printStackTrace();

            }

        }

    }
}
