/*
 * Deletes one field on the server and reports the outcome to the field edit screen. delete()
 * records the context and field and executes the AsyncTask immediately. When DateMethods says the
 * token has expired, it first starts AutomaticLogin and waits for AppDelegate's relogging flag to
 * clear. doInBackground sends the request for the field id with AppDelegate's delete method.
 * onPostExecute, on the main thread, calls fieldDeleted for a reply with a "data" object, and
 * otherwise calls fieldDeleteFailed unless a relogin is in progress.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditFieldViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteField extends AsyncTask<String, Void, String>{

    Context mContext;
    DateMethods dateMethods;
    Field field;


    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Call once per instance from the main thread: the Handler uses the calling thread's Looper,
     * and execute may run only once.
     */
    public void delete(Context context, Field field){
        mContext = context;
        dateMethods = new DateMethods(mContext);
        this.field = field;
        // When the token has expired, a login is started and the delete waits, checking every
        // 500 ms, until the login has finished and the new token is in place.
        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
            //Execute delete later so the token can be generated first
            final DeleteField deleteField = this;
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appDelegate.getRelogging()) {
                        mHandler.postDelayed(this, 500);
                    } else {
                        // Example: with the flag true at 500 ms and false at 1000 ms, the delete
                        // starts about 1 s after the call.
                        deleteField.execute("");
                    }
                }
            }, 500);
        } else{
            execute("");
        }

    }

    @Override
    protected String doInBackground(String... args) {

        // Example: field id 9 gives the default URL followed by /fields/delete/9. The JSON body
        // sent with it is empty.
        String urlString = appDelegate.getDefaultUrl() + "/fields/delete/"+ field.getFieldId();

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
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, routing the reply to the catch block.
                    JSONObject fieldObj = json.getJSONObject("data");

                    if(fieldObj!=null){
                        // If the edit screen instance is null, the success is not reported
                        // anywhere.
                        if(EditFieldViewController.getActivityInstance()!=null) {
                            EditFieldViewController.getActivityInstance().fieldDeleted();
                        }
                    } else{
                        // No failure callback is made while AppDelegate reports a relogin, whereas
                        // success is always passed on when the screen exists.
                        if(!appDelegate.getRelogging()) {
                            if (EditFieldViewController.getActivityInstance() != null) {
                                EditFieldViewController.getActivityInstance().fieldDeleteFailed();
                            }
                        }
                    }

                } else{
                    if(!appDelegate.getRelogging()) {
                        if (EditFieldViewController.getActivityInstance() != null) {
                            EditFieldViewController.getActivityInstance().fieldDeleteFailed();
                        }
                    }
                }

            } catch (JSONException e) {
                // Bad JSON and a missing "data" object land here under the same relogging rule.
                if(!appDelegate.getRelogging()) {
                    if (EditFieldViewController.getActivityInstance() != null) {
                        EditFieldViewController.getActivityInstance().fieldDeleteFailed();
                    }
                }
                e.printStackTrace();
            }

        } else{
            // A null reply from HTTPDataHandler takes the failure path.
            if(!appDelegate.getRelogging()) {
                if (EditFieldViewController.getActivityInstance() != null) {
                    EditFieldViewController.getActivityInstance().fieldDeleteFailed();
                }
            }
        }
    }

}
