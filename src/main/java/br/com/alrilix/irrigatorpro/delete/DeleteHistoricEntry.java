/*
 * Deletes one historic data entry on the server for the selected field season and tells whichever
 * edit screen is open whether it worked. delete stores the context and entry, then either runs the
 * task at once or, when the token has expired, starts AutomaticLogin and waits on AppDelegate's
 * relogging flag. doInBackground sends an empty JSON body with the delete method, and
 * onPostExecute reads the reply on the UI thread. An AsyncTask can be executed only once, so each
 * delete needs a new instance.
 */
package br.com.alrilix.irrigatorpro.delete;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHistoricEntry extends AsyncTask<String, Void, String>{
	
	/**
	 * Shared singleton that supplies the base URL, the selected field season and the relogging
	 * flag. The request uses whatever that state holds when the background step runs.
	 */
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DateMethods dateMethods;
	/**
	 * Set by delete before execute and read by doInBackground, so delete must be the only way this
	 * task is started.
	 */
	HourlyOutput hourlyOutput;
	
	/**
	 * If the token has expired, a re-login is started first and this delete runs once the
	 * re-login has finished, checked every 500 ms.
	 */
	public void delete(final Context context, HourlyOutput hourlyOutput){
		this.mContext = context;
		this.dateMethods = new DateMethods(mContext);
		this.hourlyOutput = hourlyOutput;
		if(dateMethods.checkIfTokenExpired(mContext)){
			new AutomaticLogin().automaticLogingIn(mContext);
			
			final DeleteHistoricEntry entry = this;
			// new Handler() binds to the calling thread's Looper, so delete must be called from a
			// thread that has one, normally the UI thread.
			final Handler h = new Handler();
			Runnable r = new Runnable() {
			    public void run() {
			    	if(appDelegate.getRelogging()){
			    		h.postDelayed(this, 500);
			    	}else{
			    		// Runs once the flag clears, whether the login succeeded or not, because
			    		// AutomaticLogin clears the flag before it parses its reply.
			    		entry.execute("");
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
		// An entry with id 42 in field season 7 gives defaultUrl + "/entries/historic/42/7". The
		// urls argument is not read.
		String urlString = appDelegate.getDefaultUrl() + "/entries/historic/"+hourlyOutput.getId()+"/"+ appDelegate.getFieldSeasonSelected().getFieldSeasonId();
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObjectParent = new JSONObject();
		return hh.PostHTTPData(urlString, jsonObjectParent, AppDelegate.getDeleteMethod());
	}
	
	@Override
	protected void onPostExecute(String stream) {
		JSONObject fieldSeasonObj;
		if(stream != null){
			try {
				JSONObject json = new JSONObject(stream);
				if(json != null){
					// getJSONObject throws JSONException when "data" is missing or is not an
					// object, so such replies end in the catch and are reported as failures.
					fieldSeasonObj = json.getJSONObject("data");
					if(fieldSeasonObj != null){
						// Only the first open screen is told, checked in the order irrigation,
						// soil moisture, temperature. If none is open, the result is dropped.
						if(EditIrrigationViewController.getActivityInstance() != null){
							EditIrrigationViewController.getActivityInstance().dataEntryDeleted();
						}else if(EditSoilMoistureViewController.getActivityInstance() != null){
							EditSoilMoistureViewController.getActivityInstance().dataEntryDeleted();
						}else if(EditTemperatureViewController.getActivityInstance() != null){
							EditTemperatureViewController.getActivityInstance().dataEntryDeleted();
						}
					}else{
						// No failure is shown while the relogging flag is set.
						if(!appDelegate.getRelogging()){
							if(EditIrrigationViewController.getActivityInstance() != null){
								EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
							}else if(EditSoilMoistureViewController.getActivityInstance() != null){
								EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
							}else if(EditTemperatureViewController.getActivityInstance() != null){
								EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
							}
						}
					}	
				} else {
					if(!appDelegate.getRelogging()){
						if(EditIrrigationViewController.getActivityInstance() != null){
							EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
						}else if(EditSoilMoistureViewController.getActivityInstance() != null){
							EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
						}else if(EditTemperatureViewController.getActivityInstance() != null){
							EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
						}
					}
				}
			} catch (JSONException e) {
				if(!appDelegate.getRelogging()){
					if(EditIrrigationViewController.getActivityInstance() != null){
						EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
					}else if(EditSoilMoistureViewController.getActivityInstance() != null){
						EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
					}else if(EditTemperatureViewController.getActivityInstance() != null){
						EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
					}
				}
				e.printStackTrace();
			}		
		} else {
			// A null stream from PostHTTPData is reported like any other failure.
			if(!appDelegate.getRelogging()){
				if(EditIrrigationViewController.getActivityInstance() != null){
					EditIrrigationViewController.getActivityInstance().dataEntryDeleteFailed();
				}else if(EditSoilMoistureViewController.getActivityInstance() != null){
					EditSoilMoistureViewController.getActivityInstance().dataEntryDeleteFailed();
				}else if(EditTemperatureViewController.getActivityInstance() != null){
					EditTemperatureViewController.getActivityInstance().dataEntryDeleteFailed();
				}
			}
		}
	}
		

}
