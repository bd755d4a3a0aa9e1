/*
 * Registers a new farm with the server in the background and reports the result to the farm
 * screens. The caller creates the task and calls set. set stores the context and farm, builds the
 * helpers and then starts the task, either at once or after an automatic login has finished.
 * doInBackground turns the farm into a JSON body and posts it to /farms/register. onPostExecute
 * runs on the UI thread, writes the returned id into the app-wide temp farm and calls farmSet on
 * the open screens, or calls farmSetFailed. An AsyncTask can be executed only once, so each
 * registration needs a new instance.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.AddFarmViewController;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFarm extends AsyncTask<String, Void, String> {

	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;
	Farm farm;
			
	public SetFarm() {}
	
	public void set(Context context, Farm farm_) {
		
		mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		farm = farm_;
		
		// When the token has expired, a background login is started and the request is sent once
		// the login has finished, checked every 500 ms.
		if (dateMethods.checkIfTokenExpired(mContext)) { //automatic logging in
			AutomaticLogin al = new AutomaticLogin();
			al.automaticLogingIn(mContext);
			
			final Handler handler = new Handler();
			// Inside the anonymous Runnable, this is the Runnable, so the task is kept in a local
			// to be executed from there.
			final SetFarm farm = this;
			handler.postDelayed(new Runnable() {
			
				public void run() {
					if(appDelegate.getRelogging()){
						// Reposting this schedules the same Runnable again. No attempt count is
						// kept, so polling goes on for as long as getRelogging returns true.
						handler.postDelayed(this, 500);
					}else{
						farm.execute("");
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
		
        String urlString = appDelegate.getDefaultUrl() + "/farms/register";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObjectFarm = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject jsonObjectUser = new JSONObject();
        
        try {
        	jsonObjectFarm.put("name", farm.getName());
        	// A null, empty or whitespace-only address is sent as JSON null, so "  " becomes null.
        	// A non-blank address is sent as it is, without trimming.
        	jsonObjectFarm.put("address", ((farm.getAddress() != null) && (!farm.getAddress().trim().isEmpty()) ? farm.getAddress() : JSONObject.NULL));
    		jsonObjectFarm.put("zipcode", ((farm.getZipCode() != null) && (!farm.getZipCode().trim().isEmpty()) ? farm.getZipCode() : JSONObject.NULL));
        	// The coordinate is formatted to the app's coordinate precision and parsed back to a
        	// double. If parsing fails, the NumberFormatException is not caught by the
        	// JSONException handler below.
        	jsonObjectFarm.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(farm.getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
        	jsonObjectFarm.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(farm.getLongitude(), appDelegate.getPrecisionFormatCoordinate())));	
    		// The nested city object is only used when both the city and its id are non-null, as
    		// the check for "city" below repeats.
    		object.put("id", ((farm.getCity()) != null && ((farm.getCity().getCityId()) != null) ?
    					(farm.getCity().getCityId()) : JSONObject.NULL));
			// getUser must return a non-null user, or this line throws a NullPointerException.
			jsonObjectUser.put("id", farm.getUser().getUserId());
			jsonObjectFarm.put("city", ((farm.getCity()) == null ||
							((farm.getCity().getCityId()) == null) ? JSONObject.NULL : object));
			jsonObjectFarm.put("user", jsonObjectUser);
		} catch (JSONException exp) {
			// After a JSONException the body is still posted, holding only the keys that were put
			// before the failure.
			exp.printStackTrace();
		}
        
    	// Returns the response text. onPostExecute treats a null result as a failure.
    	return hh.PostHTTPData(urlString, jsonObjectFarm, AppDelegate.getPostMethod());
     }
	
		
	protected void onPostExecute(String stream) {
	
		boolean parsingFail = false;
		
		if (stream !=null) {
		
			try {
				JSONObject json = new JSONObject(stream);
				
				if (json != null) {
				
					// getJSONObject throws when "data" is missing or is not an object, so that
					// case reaches the catch block and is marked as a failure.
					JSONObject farmObj = json.getJSONObject("data");
					
					if (farmObj != null) { //ok
						
						// The new id goes to appDelegate.getTempFarm(), not to the farm passed to
						// set, so the temp farm must already be set before this runs.
						appDelegate.getTempFarm().setFarmId(farmObj.getInt("id"));
						
						// Both screens are notified only while the add-farm screen is open, and
						// the farms list is notified before the add-farm screen.
						if (AddFarmViewController.getActivityInstance() != null) {
							if (FarmsViewController.getActivityInstance() != null)
								FarmsViewController.getActivityInstance().farmSet();
							
							AddFarmViewController.getActivityInstance().farmSet();
						}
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
			// While a relogin is running, failures are not reported, so the screen gets no
			// farmSetFailed call for a request that failed because of the login.
			if (!appDelegate.getRelogging()) {
				if (AddFarmViewController.getActivityInstance() != null)
					AddFarmViewController.getActivityInstance().farmSetFailed();
			}
		}
	}
}
