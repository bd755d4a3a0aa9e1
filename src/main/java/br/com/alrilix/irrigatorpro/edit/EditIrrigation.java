/*
 * Posts a manual rain and irrigation entry for the selected probe and field season to the entries
 * endpoint, then tells the irrigation edit screen whether it was saved. edit takes the hourly
 * output, builds its helpers, and either runs the task directly or waits for a relogin to finish
 * first. doInBackground turns the hourly values into the JSON body, and onPostExecute routes the
 * reply to the screen's current instance. The probe's radio id, user id, field season, formats and
 * relogin flag come from the shared AppDelegate singleton, so they must be set before the task
 * runs.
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
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class EditIrrigation extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	HourlyOutput hourlyOutput;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;

	/**
	 * Must be called on a Looper thread because of the Handler below, and a new instance is needed
	 * per call since an AsyncTask runs only once.
	 */
	public void edit(HourlyOutput hourlyOutput) {
		this.hourlyOutput = hourlyOutput;
		this.descriptionMethods = new DescriptionMethods(mContext);
		this.conversionMethods = new ConversionMethods(mContext);
		this.dateMethods = new DateMethods(mContext);
		
		if (dateMethods.checkIfTokenExpired(mContext)) {
			new AutomaticLogin().automaticLogingIn(mContext);
			// The task is held in a final local so the Runnable, where this means the Runnable,
			// can still execute it once relogging ends.
			final EditIrrigation irrigation = this;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(appDelegate.getRelogging()){
	            		handler.postDelayed(this, 500);
	            	}else{
	            		irrigation.execute("");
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
			
			// The date uses the log date format, unlike the API date format used for stage start
			// dates.
			jsonObjectHourlyOutput.put("date", this.dateMethods.dateToString(this.hourlyOutput.getDate(), this.appDelegate.getDateLogFormat()));
			jsonObjectHourlyOutput.put("source", this.hourlyOutput.getSource());
			// Rain is sent under the key precipitation; both rain and irrigation are rounded with
			// the getPrecisionFormatTwo pattern and parsed back to doubles.
			jsonObjectHourlyOutput.put("precipitation", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.hourlyOutput.getRain(), this.appDelegate.getPrecisionFormatTwo())));
			jsonObjectHourlyOutput.put("irrigation", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.hourlyOutput.getIrrigation(), this.appDelegate.getPrecisionFormatTwo())));
			jsonObjectHourlyOutput.put("radioId", this.appDelegate.getProbeSelected().getRadioId());
			jsonObjectHourlyOutput.put("comment", this.hourlyOutput.getObservation());
			// getUser_2 is read without a null check, so a user must be present before this task
			// runs, unlike the probe edit, which tests for it.
			jsonObjectHourlyOutput.put("user", this.appDelegate.getUser_2().getUserId());

			jsonObjectFieldSeason.put("id", this.appDelegate.getFieldSeasonSelected().getFieldSeasonId());
			jsonObjectHourlyOutput.put("fieldSeason", jsonObjectFieldSeason);
			
			// The entry is linked to its model output through the hourly output's model-output id,
			// nested as an object with an id field.
			jsonObjectModelOutput.put("id", this.hourlyOutput.getModelOutputId());
			jsonObjectHourlyOutput.put("modelOutput", jsonObjectModelOutput);

		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		// The body is sent with POST to /entries, whereas the field-season edits use PUT.
		return hh.PostHTTPData(urlString, jsonObjectHourlyOutput, AppDelegate.getPostMethod());
	}	
	
	@Override
	protected void onPostExecute(String stream) {
		if(stream!=null) {
			try {
				JSONObject json=new JSONObject(stream);
				
				if(json!=null) {
					// getJSONObject throws JSONException if the reply lacks a data object, which
					// sends that case to the catch and reports failure.
					JSONObject entryObj=json.getJSONObject("data");
					
					if (entryObj!=null){
						if(EditIrrigationViewController.getActivityInstance()!=null) {
							EditIrrigationViewController.getActivityInstance().irrigationEdited();
						}
					} else {
						// No failure is reported while a relogin is under way.
						if(!this.appDelegate.getRelogging()) {
							if(EditIrrigationViewController.getActivityInstance()!=null) {
								EditIrrigationViewController.getActivityInstance().irrigationEditFailed();
							}
						}
					}
				} else {
					if(!this.appDelegate.getRelogging()) {
						if(EditIrrigationViewController.getActivityInstance()!=null) {
							EditIrrigationViewController.getActivityInstance().irrigationEditFailed();
						}
					}
				}	
			} catch (JSONException e) {
				if(!this.appDelegate.getRelogging()) {
					if(EditIrrigationViewController.getActivityInstance()!=null) {
						EditIrrigationViewController.getActivityInstance().irrigationEditFailed();
					}
				}
				e.printStackTrace();
			}
		} else {
			if(!this.appDelegate.getRelogging()) {
				if(EditIrrigationViewController.getActivityInstance()!=null) {
					EditIrrigationViewController.getActivityInstance().irrigationEditFailed();
				}
			}
		}
	}
}
