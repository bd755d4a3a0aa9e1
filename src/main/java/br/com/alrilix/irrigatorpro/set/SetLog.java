/*
 * Sends one usage log record to /logs/register. `set` starts an automatic login when the token has
 * expired, then executes, and `doInBackground` posts a record built from the LogData. No
 * `onPostExecute` is defined, so the server's response is discarded and no caller learns of
 * success or failure.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLog extends AsyncTask<String, Void, String>
{
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * set replaces this object with the caller's LogData before the task runs.
     */
    LogData logData = new LogData();
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;

    public void set(Context context, LogData logData)
    {
        this.mContext = context;
        this.logData = logData;
        // Must be called once per instance on a thread with a Looper, since it creates a Handler
        // and ends in execute.
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            final SetLog setLog = this;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (appDelegate.getRelogging()) {
                        handler.postDelayed(this, 500);
                    } else {
                        setLog.execute("");
                    }
                }
            }, 500);
        }
        else {
            execute("");
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        String urlString = appDelegate.getDefaultUrl() + "/logs/register";
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectUser = new JSONObject();
        // A missing content id is sent as 0 rather than left out.
        Integer contentId = 0;
        if (logData.getContentId() != null)
            contentId = logData.getContentId();

        // Without a user id the "user" key is still sent, holding an empty object.
        if (logData.getUser() != null) {
            try {
                jsonObjectUser.put("id", logData.getUser());
            }
            catch (JSONException exp) {
                exp.printStackTrace();
            }
        }

        try {
            jsonObject.put("contentId", contentId);
            jsonObject.put("date", dateMethods.dateToString(logData.getDate(), appDelegate.getDateLogFormat()));
            // The device text is the LogData device, then " | Android ", then the OS release
            // string of the running device.
            jsonObject.put("device", logData.getDevice() + " | Android " + Build.VERSION.RELEASE);
            jsonObject.put("languageUser", logData.getLanguageUser());
            jsonObject.put("os", logData.getOs());
            jsonObject.put("platform", logData.getPlatform());
            // The app version is sent as this fixed literal, not read from the build.
            jsonObject.put("version", "2.0.5");
            jsonObject.put("type", logData.getType());
            jsonObject.put("user", jsonObjectUser);
        }
        catch (JSONException exp) {
            exp.printStackTrace();
        }

        // The response string is returned, but with no onPostExecute nothing reads it.
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
    }
}
