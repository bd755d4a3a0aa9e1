/*
 * Sends an edited farm to the server and tells the edit-farm screen the result. edit stores the
 * farm and, when the token has expired, waits for AutomaticLogin before execute. doInBackground
 * builds the farm JSON with nested city and user objects and sends it with the PUT method.
 * onPostExecute calls farmEdited or farmEditFailed on the UI thread.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditFarmViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFarm extends AsyncTask<String, Void, String>{
	
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DescriptionMethods descriptionMethods;
	DateMethods dateMethods;
	ConversionMethods conversionMethods;
	Farm farm; 
	
	public void edit(final Context context, Farm farm){
		this.mContext = context;
		this.conversionMethods = new ConversionMethods(mContext);
		this.descriptionMethods = new DescriptionMethods(mContext);
		this.dateMethods = new DateMethods(mContext);
		this.farm = farm;

		// If the token has expired, a re-login is started and the update runs once the login has
		// finished, checked every 500 ms.
		if(dateMethods.checkIfTokenExpired(mContext)){
			new AutomaticLogin().automaticLogingIn(mContext);
			
			final EditFarm editFarm = this;
			// Binds to the calling thread's Looper, so edit must be called from a thread that has
			// one, normally the UI thread.
			final Handler h = new Handler();
			Runnable r = new Runnable() {
			    public void run() {
			    	if(appDelegate.getRelogging()){
			    		h.postDelayed(this, 500);
			    	}else{
			    		editFarm.execute("");
			    	}
			    }
			};
			h.postDelayed(r, 500);
		}else{
			execute("");
		}
		
	}
	
	@Override
	protected String doInBackground(String... urls) {	
		// A farm with id 3 gives defaultUrl + "/farms/update/3". The id is also repeated in the
		// body.
		String urlString = appDelegate.getDefaultUrl() + "/farms/update/"+ farm.getFarmId();
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObjectFarm = new JSONObject();
        JSONObject jsonObjectUser = new JSONObject();
        JSONObject jsonObjectCity = new JSONObject();
        
		try {
			jsonObjectFarm.put("id", farm.getFarmId());
			jsonObjectFarm.put("name", farm.getName());
			
			// A null or blank address leaves the "address" key out of the body entirely instead of
			// sending null. Zip code is handled the same way.
			if(farm.getAddress() != null && !farm.getAddress().trim().isEmpty()){
				jsonObjectFarm.put("address", (farm.getAddress() != null && !farm.getAddress().trim().isEmpty()) ? farm.getAddress() : JSONObject.NULL);
			}
			
			if(farm.getZipCode() != null && !farm.getZipCode().trim().isEmpty()){
				jsonObjectFarm.put("zipcode", (farm.getZipCode() != null && !farm.getZipCode().trim().isEmpty()) ? farm.getZipCode() : JSONObject.NULL);
			}
			
			// Each coordinate is formatted with the coordinate precision and parsed back to a
			// double before it is put in the body.
			jsonObjectFarm.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(farm.getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
			jsonObjectFarm.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(farm.getLongitude(), appDelegate.getPrecisionFormatCoordinate())));			
			// Built as {"id": cityId}, but attached below only when both the city and its id are
			// present. Otherwise "city" is sent as JSON null.
			jsonObjectCity.put("id", (farm.getCity() != null && farm.getCity().getCityId() != null) ?  farm.getCity().getCityId() : JSONObject.NULL);
						
			// getUser() must return a user here; the body always carries the owner as an object
			// holding only its id.
			jsonObjectUser.put("id", farm.getUser().getUserId());
			
			jsonObjectFarm.put("city", (farm.getCity() != null && farm.getCity().getCityId() != null) ? jsonObjectCity : JSONObject.NULL);
			jsonObjectFarm.put("user", jsonObjectUser);
			// Every update sends the farm as active.
			jsonObjectFarm.put("active", true);
	        
		}catch(JSONException exp){
			exp.printStackTrace();
		}
		
		return hh.PostHTTPData(urlString, jsonObjectFarm, AppDelegate.getPutMethod());
	}
	
	@Override
	protected void onPostExecute(String stream) {
		JSONObject fieldObj;
		if(stream != null){
			try {
				JSONObject json = new JSONObject(stream);
				if(json != null){
					// getJSONObject throws when "data" is missing or is not an object, so only a
					// reply with a "data" object reaches farmEdited.
					fieldObj = json.getJSONObject("data");
					if(fieldObj != null){
						if(EditFarmViewController.getActivityInstance() != null){
							EditFarmViewController.getActivityInstance().farmEdited();
						}
					}else{
						// A failure is reported only when no re-login is in progress and the
						// edit-farm screen is still open.
						if(!appDelegate.getRelogging() && EditFarmViewController.getActivityInstance() != null){
							EditFarmViewController.getActivityInstance().farmEditFailed();
						}
					}	
				} else {
					if(!appDelegate.getRelogging() && EditFarmViewController.getActivityInstance() != null){
						EditFarmViewController.getActivityInstance().farmEditFailed();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(!appDelegate.getRelogging() && EditFarmViewController.getActivityInstance() != null){
					EditFarmViewController.getActivityInstance().farmEditFailed();
				}
			}		
		} else {
			if(!appDelegate.getRelogging() && EditFarmViewController.getActivityInstance() != null){
				EditFarmViewController.getActivityInstance().farmEditFailed();
			}
		}
		
	}
			
}
