/*
 * Sends the signed-in user's Trellis token to the server in a background GET, with the md5 hash of
 * the Trellis email and the token both placed in the URL path.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;

public class UpdateTrellisToken extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();

    Md5Encrypt md5Encrypt = new Md5Encrypt();

    public void edit(){
        execute("");
    }

    @Override
    protected String doInBackground(String... params) {
        // Any "Bearer " prefix is removed so that only the bare token goes into the path.
        String token = appDelegate.getUser_2().getTrellisToken().replace("Bearer ","");
        String urlString = appDelegate.getDefaultUrl() + "/fieldseasonprobes/trellis/" + md5Encrypt.md5(appDelegate.getUser_2().getTrellisEmail()) + "/" + token;

        HTTPDataHandler hh = new HTTPDataHandler();
        String response = hh.GetHTTPData(urlString,false);
        return response;
    }
}
