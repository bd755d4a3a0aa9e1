/*
 * Deletes one observation note on the server and reports the outcome to the observation screen, if
 * it is open. delete stores the entry and, when the token has expired, waits for a re-login before
 * execute. doInBackground sends an empty JSON body with the delete method, and onPostExecute calls
 * noteDeleted or noteDeleteFailed on the UI thread.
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
import br.com.alrilix.irrigatorpro.view.AddObservationViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteNote extends AsyncTask<String, Void, String>{
	
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	DateMethods dateMethods;
	HourlyOutput hourlyOutput;
	
	/**
	 * Same expired-token path as the other tasks: the re-login is started and the request follows
	 * once the login is no longer in progress, checked every 500 ms.
	 */
	public void delete(final Context context, HourlyOutput hourlyOutput){
		this.mContext = context;
		this.dateMethods = new DateMethods(mContext);
		this.hourlyOutput = hourlyOutput;		
		if(dateMethods.checkIfTokenExpired(mContext)){
			new AutomaticLogin().automaticLogingIn(mContext);
			
			final DeleteNote note = this;
			// Binds to the calling thread's Looper, so delete must be called from a thread that
			// has one.
			final Handler h = new Handler();
			Runnable r = new Runnable() {
			    public void run() {
			    	if(appDelegate.getRelogging()){
			    		h.postDelayed(this, 500);
			    	}else{
			    		note.execute("");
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
		// The note is addressed by the entry's model output id, so model output id 15 gives a URL
		// ending in "/entries/observation/15".
		String urlString = appDelegate.getDefaultUrl() + "/entries/observation/"+hourlyOutput.getModelOutputId();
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
					// getJSONObject throws when "data" is absent or is not an object, so
					// noteDeleted runs only for a reply that carries a "data" object.
					fieldSeasonObj = json.getJSONObject("data");
					if(fieldSeasonObj != null){
						if(AddObservationViewController.getActivityInstance() != null){
							AddObservationViewController.getActivityInstance().noteDeleted();
						}
					}else{
						// A failure is reported only when no re-login is in progress and the
						// observation screen is still open.
						if(!appDelegate.getRelogging() && AddObservationViewController.getActivityInstance() != null){
							AddObservationViewController.getActivityInstance().noteDeleteFailed();
						}
					}	
				} else {
					if(!appDelegate.getRelogging() && AddObservationViewController.getActivityInstance() != null){
						AddObservationViewController.getActivityInstance().noteDeleteFailed();
					}
				}
			} catch (JSONException e) {
				if(!appDelegate.getRelogging() && AddObservationViewController.getActivityInstance() != null){
					AddObservationViewController.getActivityInstance().noteDeleteFailed();
				}
				e.printStackTrace();
			}		
		} else {
			if(!appDelegate.getRelogging() && AddObservationViewController.getActivityInstance() != null){
				AddObservationViewController.getActivityInstance().noteDeleteFailed();
			}
		}
	}
		

}
