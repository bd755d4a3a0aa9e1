/*
 * Renews the user's login on the server and replaces AppDelegate's user with the one returned.
 * automaticLogingIn sets the relogging flag before execute, so tasks that poll the flag see the
 * login in progress from their first check. onPostExecute clears the flag before parsing, so
 * waiting tasks resume on success and on failure alike. Any reply without a usable "data" object
 * logs the user out through the fields screen, if that screen is open.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a fresh token by sending a PUT to /automaticLogin and stores the resulting User in
 * AppDelegate. AppDelegate's relogging flag is set while it runs; callers retry their own request
 * every 500 ms until the flag is cleared.
 */
public class AutomaticLogin extends AsyncTask<String, Void, String>{
	
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;  
	SavePreferencesMethods savePreferences = new SavePreferencesMethods();
	Md5Encrypt md5Encrypt = new Md5Encrypt();
	
	/**
	 * Call this from the UI thread. Each AutomaticLogin instance can run once, so a new one is
	 * needed for every re-login.
	 */
	public void automaticLogingIn(Context context){
		this.mContext = context;
		this.dateMethods = new DateMethods(mContext);
		this.descriptionMethods = new DescriptionMethods(mContext);
		this.conversionMethods = new ConversionMethods(mContext);
		appDelegate.setRelogging(true);
		execute("");
	}
	
	@Override
	protected String doInBackground(String... urls) {	
		String urlString = appDelegate.getDefaultUrl() + "/automaticLogin";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);	
		JSONObject jsonObject = new JSONObject();
		
		
		// Sends an empty JSON body with the PUT method. The urls argument is not read.
		return hh.PostHTTPData(urlString, jsonObject, AppDelegate.getPutMethod());
	}
	
	@Override
	protected void onPostExecute(String stream) {
		// Cleared before anything below can throw, so the flag does not stay set after a malformed
		// reply.
		appDelegate.setRelogging(false);
		JSONObject userObj;
		if(stream != null){
			try {
				JSONObject json = new JSONObject(stream);
				if(json != null){
					userObj = json.getJSONObject("data");
					if(userObj != null){
						User user = new User();
						// getInt and getString throw JSONException when a key is missing, which
						// leads to the logout branch, and the user is then not replaced.
						user.setUserId(userObj.getInt("id"));
						user.setName(userObj.getString("name"));
						user.setEmail(userObj.getString("email"));
						user.setToken(userObj.getString("token"));
						// The token date is stored as now plus three days in the hour persist
						// format. A login at noon on Monday stores Thursday at noon.
						String dateThreeDaysFromNow = dateMethods.dateToString(dateMethods.datePlusDays(new Date(), 3), appDelegate.getDatePersistFormatHour());
						user.setTokenDate(dateThreeDaysFromNow);
						
						appDelegate.setUser(user);						
						
					}else{
						if(FieldsViewController.getActivityInstance() != null){
							FieldsViewController.getActivityInstance().logoutAndRedirectToLogin();
						}
					}	
				} else {
					if(FieldsViewController.getActivityInstance() != null){
						FieldsViewController.getActivityInstance().logoutAndRedirectToLogin();
					}
				}
			} catch (JSONException e) {
				if(FieldsViewController.getActivityInstance() != null){
					FieldsViewController.getActivityInstance().logoutAndRedirectToLogin();
				}
				e.printStackTrace();
			}		
		} else {
			if(FieldsViewController.getActivityInstance() != null){
				FieldsViewController.getActivityInstance().logoutAndRedirectToLogin();
			}
		}
		
		
	}
			
}
