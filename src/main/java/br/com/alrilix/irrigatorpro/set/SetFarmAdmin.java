/*
 * Sends a farm user's admin flag to the server and tells the farm users screen how it went. set
 * stores the farm user and either executes the task at once or, on an expired token, starts an
 * automatic login and polls every 500 ms until it finishes. doInBackground posts the user's id and
 * admin flag to /farms/users/admin. onPostExecute calls farmUserAdminSet when the response has a
 * "data" object, and otherwise calls farmUserAdminSetFailed unless a relogin is running.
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

public class SetFarmAdmin extends AsyncTask<String, Void, String> {

	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DateMethods dateMethods;
	FarmUser farmUser;
	
	public SetFarmAdmin() {}
	
	public void set(Context context, FarmUser farmUser_) {
		
		farmUser = farmUser_;
		mContext = context;
		dateMethods = new DateMethods(mContext);
		
		// Same expired-token path as the other setters: the login is started and the request
		// follows once it has finished, checked every 500 ms.
		if (dateMethods.checkIfTokenExpired(mContext)) { //automatic logging in
			AutomaticLogin al = new AutomaticLogin();
			al.automaticLogingIn(mContext);
			
			final Handler handler = new Handler();
			// The task is captured in a local because this inside the Runnable refers to the
			// Runnable.
			final SetFarmAdmin farmAdmin = this;		
			handler.postDelayed(new Runnable() {
			
				public void run() {
					if(appDelegate.getRelogging()){
						handler.postDelayed(this, 500);
					}else{
						farmAdmin.execute("");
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
		
		String urlString = appDelegate.getDefaultUrl() + "/farms/users/admin";
		
		HTTPDataHandler hh = new HTTPDataHandler(mContext);
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			// The body is flat, {"id": ..., "admin": ...}, taken straight from the FarmUser passed
			// to set.
			jsonObject.put("id", farmUser.getId());
			jsonObject.put("admin", farmUser.getAdmin());
		}
		catch (JSONException e) {}
		
		return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPostMethod());
	}
	
	@Override
	protected void onPostExecute(String stream) {
	
		boolean parsingFail = false;
		
		if (stream !=null) {
		
			try {
				JSONObject json = new JSONObject(stream);
				
				if (json != null) {
				
					// Only the presence of a "data" object counts as success; its contents are not
					// read. A missing "data" throws and is marked as a failure in the catch.
					JSONObject userObj = json.getJSONObject("data");
					
					if (userObj != null) //ok
					{	
						if (FarmUsersViewController.getActivityInstance() != null)
							FarmUsersViewController.getActivityInstance().farmUserAdminSet();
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
			// Failures are not reported while a relogin is running.
			if (!appDelegate.getRelogging()) {
				if (FarmUsersViewController.getActivityInstance() != null)
					FarmUsersViewController.getActivityInstance().farmUserAdminSetFailed();
			}
		}
	}
}
