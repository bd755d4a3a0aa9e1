/*
 * Invites a user by email to the currently selected farm and passes the server's answer to the
 * farm users screen. set stores the farm user and either executes the task at once or, when the
 * token has expired, starts an automatic login and polls every 500 ms until it finishes.
 * doInBackground posts the farm id, the email and the inviting user's id to /farms/users.
 * onPostExecute reads the "message" string inside "data" and calls the matching screen callback.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFarmUser extends AsyncTask<String, Void, String> {

	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DateMethods dateMethods;
	FarmUser farmUser;
	
	public SetFarmUser() {}
	
	public void set(Context context, FarmUser farmUser_) {
		
		farmUser = farmUser_;
		mContext = context;
		dateMethods = new DateMethods(mContext);
		
		// On an expired token a login is started, and the request waits until the relogging flag
		// clears, checked every 500 ms.
		if (dateMethods.checkIfTokenExpired(mContext)) { //automatic logging in
			AutomaticLogin al = new AutomaticLogin();
			al.automaticLogingIn(mContext);
			
			final Handler handler = new Handler();
			// The task is held in a local so the Runnable can execute it, since this inside the
			// Runnable is the Runnable.
			final SetFarmUser user = this;		
			handler.postDelayed(new Runnable() {
			
				public void run() {
					if(appDelegate.getRelogging()){
						handler.postDelayed(this, 500);
					}else{
						user.execute("");
					}
				 }
	     
			}, 500);
		}
		else {
			this.execute("");
		}
	}
		
	
	@Override
    protected String doInBackground(String... params) {
		
        String urlString = appDelegate.getDefaultUrl() + "/farms/users";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectFarm = new JSONObject();
        JSONObject jsonObjectUserInvited = new JSONObject();
        
        try {
        	// The farm id comes from the app-wide selected farm, not from farmUser, so a farm must
        	// be selected before this runs.
        	jsonObjectFarm.put("id", appDelegate.getFarmSelected().getFarmId());
        	jsonObject.put("farm", jsonObjectFarm);
        	jsonObject.put("email", farmUser.getEmail());
        	// The inviting user's id is taken from appDelegate.getUser_2(), which must be non-null
        	// here.
        	jsonObjectUserInvited.put("id", appDelegate.getUser_2().getUserId());
			jsonObject.put("userInvited", jsonObjectUserInvited);
		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		
        return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
     }
	
		
	protected void onPostExecute(String stream) {
	
		boolean parsingFail = false;
		
		if (stream !=null) {
		
			try {
				JSONObject json = new JSONObject(stream);
				
				if (json != null) {
				
					JSONObject userObj = json.getJSONObject("data");
					
					if (userObj != null) { //ok
						
						// A "data" object without "message" counts as a failure.
						if (userObj.has("message")) {
							// farmUser becomes the selected farm user whenever a message is
							// present, before its value is checked.
							appDelegate.setFarmUserSelected(farmUser);
							String message = userObj.getString("message");
							
							// Only four message values have a callback. Any other value, for
							// example "Pending", calls nothing and leaves parsingFail false, so
							// the screen hears nothing at all.
							if (message.equals("Success")) {
								if (FarmUsersViewController.getActivityInstance() != null)
									FarmUsersViewController.getActivityInstance().farmUserSet();
							}
							else if (message.equals("UserPresent")) {
								if (FarmUsersViewController.getActivityInstance() != null)
									FarmUsersViewController.getActivityInstance().farmUserAlreadyRegistered();
							}
							else if (message.equals("EmailPresent")) {
								if (FarmUsersViewController.getActivityInstance() != null)
									FarmUsersViewController.getActivityInstance().farmUserInvitationAlreadySent();
							}
							else if (message.equals("EmailInvalid")) {
								if (FarmUsersViewController.getActivityInstance() != null)
									FarmUsersViewController.getActivityInstance().farmUserInvalidEmail();
							}
						}
						else
							parsingFail = true;
					}
					else
						parsingFail = true;
				}
				else
					parsingFail = true;
			}
			catch (JSONException e) {
				parsingFail = true;
				e.printStackTrace();
			}
		}
		else
			parsingFail = true;
		
		if (parsingFail) {
			// Failures are reported only when no relogin is running.
			if (!appDelegate.getRelogging()) {
				if (FarmUsersViewController.getActivityInstance() != null)
					FarmUsersViewController.getActivityInstance().farmUserSetFailed();
			}
		}
	}
}
