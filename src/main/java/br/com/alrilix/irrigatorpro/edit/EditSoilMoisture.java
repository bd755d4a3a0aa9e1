/*
 * Posts a manual soil-potential entry for the selected probe and field season to the entries
 * endpoint and tells the soil-moisture edit screen whether it was saved. edit keeps the hourly
 * output and starts the task either now or after a running relogin ends. doInBackground builds the
 * body from the three soil-potential readings and the shared selections, and onPostExecute routes
 * the reply to the screen's current instance. The radio id, user id, field season, formats and
 * relogin flag are read from the shared AppDelegate singleton when the task runs.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSoilMoisture extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	HourlyOutput hourlyOutput;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;

	/**
	 * Must be called on a thread with a Looper because of the Handler below; each instance can be
	 * executed once, so a fresh one is needed for every save.
	 */
	public void edit(HourlyOutput hourlyOutput) {
		this.hourlyOutput = hourlyOutput;
		this.descriptionMethods = new DescriptionMethods(mContext);
		this.conversionMethods = new ConversionMethods(mContext);
		this.dateMethods = new DateMethods(mContext);
		
		
		// An expired token starts a relogin, and the Runnable polls every 500 ms, re-posting
		// itself until getRelogging is false, before executing the captured task.
		if (this.dateMethods.checkIfTokenExpired(mContext)) {
			new AutomaticLogin().automaticLogingIn(mContext);
			final EditSoilMoisture moisture = this;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(appDelegate.getRelogging()){
	            		handler.postDelayed(this, 500);
	            	}else{
	            		moisture.execute("");
	            	}
	            }
	        }, 500L);
		}else{
			this.execute("");
		}
	}
	@Override
	protected String doInBackground(String... params) {
		String urlString=appDelegate.getDefaultUrl()+"/entries";
		HTTPDataHandler hh=new HTTPDataHandler();
		
		JSONObject jsonObjectHourlyOutput=new JSONObject();
		JSONObject jsonObjectFieldSeason=new JSONObject();
		JSONObject jsonObjectModelOutput=new JSONObject();

		try {
			
			jsonObjectHourlyOutput.put("date", this.dateMethods.dateToString(this.hourlyOutput.getDate(), this.appDelegate.getDateLogFormat()));
			jsonObjectHourlyOutput.put("source", this.hourlyOutput.getSource());
			// The readings from getSp8, getSp16 and getSp24 go out as soilPotential8,
			// soilPotential16 and soilPotential24, each rounded with the getPrecisionFormatOne
			// pattern and parsed back to a double.
			jsonObjectHourlyOutput.put("soilPotential8", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.hourlyOutput.getSp8(), this.appDelegate.getPrecisionFormatOne())));
			jsonObjectHourlyOutput.put("soilPotential16", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.hourlyOutput.getSp16(), this.appDelegate.getPrecisionFormatOne())));
			jsonObjectHourlyOutput.put("soilPotential24", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.hourlyOutput.getSp24(), this.appDelegate.getPrecisionFormatOne())));
			jsonObjectHourlyOutput.put("radioId", this.appDelegate.getProbeSelected().getRadioId());
			jsonObjectHourlyOutput.put("comment", this.hourlyOutput.getObservation());
			// getUser_2 has no null check here, so a logged-in user must exist before the task
			// runs.
			jsonObjectHourlyOutput.put("user", this.appDelegate.getUser_2().getUserId());

			jsonObjectFieldSeason.put("id", this.appDelegate.getFieldSeasonSelected().getFieldSeasonId());
			jsonObjectHourlyOutput.put("fieldSeason", jsonObjectFieldSeason);
			
			// The model-output id from the hourly output ties this entry to an existing model
			// output, nested as an object with an id field.
			jsonObjectModelOutput.put("id", this.hourlyOutput.getModelOutputId());
			jsonObjectHourlyOutput.put("modelOutput", jsonObjectModelOutput);

		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		// The body is sent with POST to the same /entries path as the irrigation entry; only the
		// measured fields differ.
		return hh.PostHTTPData(urlString, jsonObjectHourlyOutput, AppDelegate.getPostMethod());
	}	
	
	@Override
	protected void onPostExecute(String stream) {
		if(stream!=null) {
			try {
				JSONObject json=new JSONObject(stream);
				
				if(json!=null) {
					// getJSONObject throws JSONException when data is missing or not an object, so
					// that case ends in the catch with a failure callback.
					JSONObject entryObj=json.getJSONObject("data");
					
					if (entryObj!=null){
						if(EditSoilMoistureViewController.getActivityInstance()!=null) {
							EditSoilMoistureViewController.getActivityInstance().soilMoistureEdited();
						}
					} else {
						// Failure callbacks are skipped while relogging, so a token refresh is not
						// shown to the user as a failed save.
						if(!this.appDelegate.getRelogging()) {
							if(EditSoilMoistureViewController.getActivityInstance()!=null) {
								EditSoilMoistureViewController.getActivityInstance().soilMoistureEditFailed();
							}
						}
					}
				} else {
					if(!this.appDelegate.getRelogging()) {
						if(EditSoilMoistureViewController.getActivityInstance()!=null) {
							EditSoilMoistureViewController.getActivityInstance().soilMoistureEditFailed();
						}
					}
				}	
			} catch (JSONException e) {
				if(!this.appDelegate.getRelogging()) {
					if(EditSoilMoistureViewController.getActivityInstance()!=null) {
						EditSoilMoistureViewController.getActivityInstance().soilMoistureEditFailed();
					}
				}
				e.printStackTrace();
			}
		} else {
			if(!this.appDelegate.getRelogging()) {
				if(EditSoilMoistureViewController.getActivityInstance()!=null) {
					EditSoilMoistureViewController.getActivityInstance().soilMoistureEditFailed();
				}
			}
		}
	}
}
