/*
 * Sends an edited field to the server and tells the edit-field screen the result. edit stores the
 * field and, when the token has expired, waits for AutomaticLogin before execute. doInBackground
 * builds the field JSON with nested farm and soil type objects and sends it with the PUT method.
 * onPostExecute calls fieldEdited or fieldEditFailed on the UI thread.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditFieldViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class EditField extends AsyncTask<String, Void, String>{
	
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DescriptionMethods descriptionMethods;
	DateMethods dateMethods;
	ConversionMethods conversionMethods;
	Field field; 
	
	public void edit(final Context context, Field field){
		this.mContext = context;
		this.conversionMethods = new ConversionMethods(mContext);
		this.descriptionMethods = new DescriptionMethods(mContext);
		this.dateMethods = new DateMethods(mContext);
		this.field = field;
		
		// If the token has expired, a re-login is started and the update is retried once the login
		// has finished, checked every 500 ms.
		if(dateMethods.checkIfTokenExpired(mContext)){
			new AutomaticLogin().automaticLogingIn(mContext);
			
			final EditField editField = this;
			// Binds to the calling thread's Looper, so edit must be called from a thread that has
			// one.
			final Handler h = new Handler();
			Runnable r = new Runnable() {
			    public void run() {
			    	if(appDelegate.getRelogging()){
			    		h.postDelayed(this, 500);
			    	}else{
			    		editField.execute("");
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
		// A field with id 12 gives defaultUrl + "/fields/update/12". The urls argument is not
		// read.
		String urlString = appDelegate.getDefaultUrl() + "/fields/update/"+field.getFieldId();
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObjectField = new JSONObject();
        JSONObject jsonObjectFarm = new JSONObject();
        JSONObject jsonObjectSoil = new JSONObject();
        
		try {
			jsonObjectField.put("id", field.getFieldId());
			jsonObjectField.put("name", field.getName());			
			// The field's area is sent under the key "acres".
			jsonObjectField.put("acres", field.getArea());
			// Each coordinate is formatted with the coordinate precision and parsed back to a
			// double before sending.
			jsonObjectField.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(field.getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
			jsonObjectField.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(field.getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
			jsonObjectField.put("irrigationCapacity", field.getIrrigationCapacity());
			// getFarm() and getSoilType() must not return null. Farm and soil type are each sent
			// as an object holding only its id.
			jsonObjectFarm.put("id", field.getFarm().getFarmId());
			
			jsonObjectSoil.put("id", field.getSoilType().getSoilId());
			
			jsonObjectField.put("farm", jsonObjectFarm);
			jsonObjectField.put("soilType", jsonObjectSoil);
			// Every update sends the field as active.
			jsonObjectField.put("active", true);
	        
		}catch(JSONException exp){
			exp.printStackTrace();
		}
		
		return hh.PostHTTPData(urlString, jsonObjectField, AppDelegate.getPutMethod());
	}
	
	@Override
	protected void onPostExecute(String stream) {
		JSONObject fieldObj;
		if(stream != null){
			try {
				JSONObject json = new JSONObject(stream);
				if(json != null){
					// getJSONObject throws when "data" is missing or is not an object, so only a
					// reply with a "data" object reaches fieldEdited.
					fieldObj = json.getJSONObject("data");
					if(fieldObj != null){
						if(EditFieldViewController.getActivityInstance() != null){
							EditFieldViewController.getActivityInstance().fieldEdited();
						}
					}else{
						// A failure is reported only when no re-login is in progress and the
						// edit-field screen is still open.
						if(!appDelegate.getRelogging() && EditFieldViewController.getActivityInstance() != null){
							EditFieldViewController.getActivityInstance().fieldEditFailed();
						}
					}	
				} else {
					if(!appDelegate.getRelogging() && EditFieldViewController.getActivityInstance() != null){
						EditFieldViewController.getActivityInstance().fieldEditFailed();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(!appDelegate.getRelogging() && EditFieldViewController.getActivityInstance() != null){
					EditFieldViewController.getActivityInstance().fieldEditFailed();
				}
			}		
		} else {
			if(!appDelegate.getRelogging() && EditFieldViewController.getActivityInstance() != null){
				EditFieldViewController.getActivityInstance().fieldEditFailed();
			}
		}
		
	}
			
}
