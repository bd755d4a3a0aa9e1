/*
 * Sends a PUT to the server that updates one field-season probe with its name, rounded
 * coordinates, probe and field-season ids and temperature-reading flag, then tells the edit-season
 * screen whether it worked. Callers use edit, which stores the inputs and starts the task either
 * at once or after a pending relogin ends. doInBackground builds the JSON body off the main
 * thread, and onPostExecute turns the reply into a success or failure callback on the screen's
 * current instance. The base URL, formats, selected field, user and relogin state all come from
 * the shared AppDelegate singleton.
 */
package br.com.alrilix.irrigatorpro.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.view.EditSeasonViewController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AsyncTask, each instance can be executed only once, so a new EditFieldSeasonProbe is
 * needed for every edit.
 */
public class EditFieldSeasonProbe extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	Probe probe;
	Boolean temperatureReadingsEnabled;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	Md5Encrypt md5Encrypt = new Md5Encrypt();

	/**
	 * Must be called on a thread with a Looper, normally the main thread, because the Handler
	 * created below binds to the current thread's looper; the context must be non-null since all
	 * three helpers and the token check use it.
	 */
	public void edit(Context context, Probe probe, Boolean temperatureReadingsEnabled) {
		this.mContext=context;
		// Early Instances
		conversionMethods = new ConversionMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		
		this.temperatureReadingsEnabled = temperatureReadingsEnabled;
		this.probe = probe;
		
		// When the token has expired, a login is started and the request waits, checking every
		// 500 ms, until the login has finished, so the PUT carries the refreshed token.
		if (dateMethods.checkIfTokenExpired(mContext)) {
			new AutomaticLogin().automaticLogingIn(mContext);
			// The task is captured in a final local so the anonymous Runnable can call execute on
			// it, because inside run the word this refers to the Runnable itself.
			final EditFieldSeasonProbe fieldSeasonProbe = this;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(appDelegate.getRelogging()){
	            		// Re-posting the same Runnable keeps polling every 500 ms with no retry
	            		// cap, so the request runs only once getRelogging reports false.
	            		handler.postDelayed(this, 500);
	            	}else{
	            		fieldSeasonProbe.execute("");
	            	}
	            }
	        }, 500L);
		}else{
			this.execute("");
		}
		
	}
	@Override
	protected String doInBackground(String... params) {
		// The probe's field-season id goes both in the URL path and in the body's id, e.g. id 42
		// gives the base URL followed by /fieldseasonprobes/42.
		String urlString=appDelegate.getDefaultUrl()+"/fieldseasonprobes/"+this.probe.getFieldSeasonProbeId();
		HTTPDataHandler hh=new HTTPDataHandler(mContext);
		
		JSONObject jsonObjectData=new JSONObject();
		JSONObject jsonObjectFieldSeason=new JSONObject();
		JSONObject jsonObjectProbe=new JSONObject();
		
		// Trellis credentials are added to the body only when the user object, its token and its
		// email are all non-null; otherwise the same body is sent without token and username.
		if (appDelegate.getUser_2() == null || appDelegate.getUser_2().getTrellisToken() == null || appDelegate.getUser_2().getTrellisEmail() == null) {
		
			try {
				
				jsonObjectData.put("id",this.probe.getFieldSeasonProbeId());
				// Coordinates are formatted with the shared coordinate precision and parsed back
				// to doubles, so the JSON carries rounded numbers rather than text;
				// Double.parseDouble throws NumberFormatException, not JSONException, if that text
				// cannot be parsed, so it would escape this catch.
				jsonObjectData.put("latitude", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.probe.getLatitude(), this.appDelegate.getPrecisionFormatCoordinate())));
				jsonObjectData.put("longitude", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.probe.getLongitude(), this.appDelegate.getPrecisionFormatCoordinate())));
				jsonObjectData.put("name", this.probe.getName());

				jsonObjectProbe.put("id", this.probe.getProbeId());
				jsonObjectData.put("probe", jsonObjectProbe);

				jsonObjectFieldSeason.put("id", this.appDelegate.getFieldSelected().getFieldSeason().getFieldSeasonId());
				jsonObjectData.put("fieldSeason", jsonObjectFieldSeason);
				
				jsonObjectData.put("temperatureReading", this.temperatureReadingsEnabled);

			} catch (JSONException exp) {
				// A JSONException here only logs; the request is still sent with whatever fields
				// were put before it.
				exp.printStackTrace();
			}
		} else {
		
			try {
					
				jsonObjectData.put("id", this.probe.getFieldSeasonProbeId());
				jsonObjectData.put("latitude", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.probe.getLatitude(), this.appDelegate.getPrecisionFormatCoordinate())));
				jsonObjectData.put("longitude", Double.parseDouble(this.descriptionMethods.setDescriptionDouble(this.probe.getLongitude(), this.appDelegate.getPrecisionFormatCoordinate())));
				jsonObjectData.put("token", this.appDelegate.getUser_2().getTrellisToken());
				// The email is hashed with md5 and sent under username rather than sent as it is.
				jsonObjectData.put("username", md5Encrypt.md5(this.appDelegate.getUser_2().getTrellisEmail()));
				jsonObjectData.put("name", this.probe.getName());

				jsonObjectProbe.put("id", this.probe.getProbeId());
				jsonObjectData.put("probe", jsonObjectProbe);

				jsonObjectFieldSeason.put("id", this.appDelegate.getFieldSelected().getFieldSeason().getFieldSeasonId());
				jsonObjectData.put("fieldSeason", jsonObjectFieldSeason);
				
				jsonObjectData.put("temperatureReading", this.temperatureReadingsEnabled);

			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		}
		// The PUT verb comes from AppDelegate.getPutMethod, and the returned string, which may be
		// null, is handed to onPostExecute on the main thread.
		return hh.PostHTTPData(urlString, jsonObjectData, AppDelegate.getPutMethod());
	}	
	
	@Override
	protected void onPostExecute(String stream) {
		if(stream!=null) {
			try {
				JSONObject json=new JSONObject(stream);
				
				if(json!=null) {
					// getJSONObject throws JSONException when the reply has no data object, so
					// that case falls into the catch below and is reported as a failure.
					JSONObject fieldSeasonObj=json.getJSONObject("data");
					
					if (fieldSeasonObj!=null){
						if(EditSeasonViewController.getActivityInstance()!=null) {
							// Callbacks go to whichever edit-season activity instance is current;
							// if none is alive, the result is dropped.
							EditSeasonViewController.getActivityInstance().fieldSeasonProbeEdited();
						}
					} else {
						// Failures are not reported while a relogin is in progress, so the screen
						// is not told of a failure during a token refresh.
						if(!this.appDelegate.getRelogging()) {
							if(EditSeasonViewController.getActivityInstance()!=null) {
								EditSeasonViewController.getActivityInstance().fieldSeasonProbeEditFailed();
							}
						}
					}
				} else {
					if(!this.appDelegate.getRelogging()) {
						if(EditSeasonViewController.getActivityInstance()!=null) {
							EditSeasonViewController.getActivityInstance().fieldSeasonProbeEditFailed();
						}
					}
				}	
			} catch (JSONException e) {
				if(!this.appDelegate.getRelogging()) {
					if(EditSeasonViewController.getActivityInstance()!=null) {
						EditSeasonViewController.getActivityInstance().fieldSeasonProbeEditFailed();
					}
				}
				e.printStackTrace();
			}
		} else {
			if(!this.appDelegate.getRelogging()) {
				if(EditSeasonViewController.getActivityInstance()!=null) {
					EditSeasonViewController.getActivityInstance().fieldSeasonProbeEditFailed();
				}
			}
		}
	}
}
