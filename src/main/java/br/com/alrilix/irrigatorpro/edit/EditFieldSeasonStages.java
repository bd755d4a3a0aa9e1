/*
 * Sends the start dates of every growth stage of a field season to the server in one PUT, along
 * with a flag that asks the server to rerun the model when the newly chosen current stage differs
 * from the stage in the selected field's model output. edit stores the season and starts the task,
 * first waiting out a relogin if the token has expired. doInBackground builds the body, and
 * onPostExecute tells the stage-date screen whether the update succeeded. The current-stage
 * choice, selected field, formats and relogin state are read from the shared AppDelegate
 * singleton.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.EditStageDateViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFieldSeasonStages extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	FieldSeason fieldSeason;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;

	public void edit(Context context, FieldSeason fieldSeason) {
		this.mContext=context;
		// Early Instances
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);

		this.fieldSeason=fieldSeason;
		
		// This follows the same wait-for-relogin pattern as the probe edit: the token check needs
		// the context set above, and polling every 500 ms ends only when getRelogging returns
		// false.
		if (dateMethods.checkIfTokenExpired(mContext)) {
			new AutomaticLogin().automaticLogingIn(mContext);
			final EditFieldSeasonStages stages = this;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(appDelegate.getRelogging()){
	            		handler.postDelayed(this, 500);
	            	}else{
	            		stages.execute("");
	            	}
	            }
	        }, 500L);
		}else{
			this.execute("");
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String urlString=appDelegate.getDefaultUrl()+"/stages/update";
		HTTPDataHandler hh=new HTTPDataHandler(mContext);
		
		JSONObject jsonObjectStages=new JSONObject();
		JSONArray phenologies = new JSONArray();
		
		// Growth stages are sent in list order as phenologies entries, each holding the stage id
		// and its start date in the API date format; an empty list sends an empty array.
		for (int i = 0; i < this.fieldSeason.getGrowthStages().size(); i++) {
			GrowthStage growthStage = (GrowthStage) this.fieldSeason.getGrowthStages().get(i);
			JSONObject jsonObjectGrowthStage=new JSONObject();
			
			try {
				
				jsonObjectGrowthStage.put("growthStageId", growthStage.getGrowthStagesId());
				jsonObjectGrowthStage.put("startDate", this.dateMethods.dateToString(growthStage.getStartDate(), this.appDelegate.getDateFormatApi()));
				
			} catch (JSONException exp) {
				// A failed put only logs, and the possibly partial stage object is still added to
				// the array.
				exp.printStackTrace();
			}
			
			phenologies.put(jsonObjectGrowthStage);
		}
		
		JSONObject jsonObjectFieldSeason=new JSONObject();
		try {

			jsonObjectFieldSeason.put("id",this.fieldSeason.getFieldSeasonId());

		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		
		Boolean runModel = false;
		
		// runModel becomes true only when the new current stage id differs from the model output's
		// stage id, e.g. different ids give true and equal ids leave it false; equals is called on
		// the new stage's id, so that id must be non-null.
		if (!this.appDelegate.getNewCurrentGrowthStage().getGrowthStagesId().equals(this.appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getGrowthStagesId())) {
			runModel = true;
		}
			
		
		try {
			
			jsonObjectStages.put("phenologies", phenologies);
			jsonObjectStages.put("fieldSeason", jsonObjectFieldSeason);
			jsonObjectStages.put("runModel", runModel);

		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		
		// The body goes by PUT to the fixed /stages/update path rather than to a per-season URL,
		// so the season id travels only in the body.
		return hh.PostHTTPData(urlString, jsonObjectStages, AppDelegate.getPutMethod());
	}	
	
	@Override
	protected void onPostExecute(String stream) {
		if(stream!=null) {
			try {
				JSONObject json=new JSONObject(stream);
				
				if(json!=null) {
					// getJSONObject throws JSONException when the reply has no data object, so
					// that case goes to the catch and reports failure.
					JSONObject fieldSeasonObj=json.getJSONObject("data");
					
					if (fieldSeasonObj!=null){
						if(EditStageDateViewController.getActivityInstance()!=null) {
							EditStageDateViewController.getActivityInstance().seasonStagesDateEdited();
						}
					} else {
						// Failures are held back while a relogin is running, so a token refresh
						// does not surface as a failed stage edit.
						if(!this.appDelegate.getRelogging()) {
							if(EditStageDateViewController.getActivityInstance()!=null) {
								EditStageDateViewController.getActivityInstance().seasonStagesDateEditFailed();
							}
						}
					}
				} else {
					if(!this.appDelegate.getRelogging()) {
						if(EditStageDateViewController.getActivityInstance()!=null) {
							EditStageDateViewController.getActivityInstance().seasonStagesDateEditFailed();
						}
					}
				}	
			} catch (JSONException e) {
				if(!this.appDelegate.getRelogging()) {
					if(EditStageDateViewController.getActivityInstance()!=null) {
						EditStageDateViewController.getActivityInstance().seasonStagesDateEditFailed();
					}
				}
				e.printStackTrace();
			}
		} else {
			if(!this.appDelegate.getRelogging()) {
				if(EditStageDateViewController.getActivityInstance()!=null) {
					EditStageDateViewController.getActivityInstance().seasonStagesDateEditFailed();
				}
			}
		}
	}
}
