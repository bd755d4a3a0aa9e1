/*
 * Registers a new field under a farm on the server and updates the app-wide field state when the
 * server returns its id. set stores the context and field, builds the helpers and starts the task,
 * either at once or after an automatic login has finished. doInBackground turns the field into
 * JSON with nested farm and soil-type references and posts it to /fields/register. onPostExecute
 * puts the returned id into the temp field and a fresh fieldSet, then calls fieldSet on the
 * selection screen, or fieldSetFailed.
 */
package br.com.alrilix.irrigatorpro.set;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.HTTPDataHandler;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class SetField extends AsyncTask<String, Void, String> {

	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;
	Field field;
	
	public SetField() {}
	
	public void set(Context context, Field field_) {
		
		mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		field = field_;
		
		// On an expired token, a login is started and the request is executed once the relogin has
		// finished, checked every 500 ms.
		if (dateMethods.checkIfTokenExpired(mContext)) { //automatic logging in
			AutomaticLogin al = new AutomaticLogin();
			al.automaticLogingIn(mContext);
			
			final Handler handler = new Handler();
			// This local shadows the field member of the same name. It holds the task so that the
			// Runnable can execute it.
			final SetField field = this;
			handler.postDelayed(new Runnable() {
			
				public void run() {
					if (appDelegate.getRelogging())
						handler.postDelayed(this, 500);
					else
						field.execute("");
				 }
	     
			}, 500);
		}
		else {
			this.execute("");
		}
	}
	
	
	@Override
    protected String doInBackground(String... params) {
		
        String urlString = appDelegate.getDefaultUrl() + "/fields/register";
        HTTPDataHandler hh = new HTTPDataHandler(mContext);
        JSONObject jsonObjectField = new JSONObject();
        JSONObject jsonObjectFarm = new JSONObject();
        JSONObject jsonObjectSoilType = new JSONObject();
        
        try {
        	jsonObjectField.put("name", field.getName());
			// The field's area is sent under the key "acres".
			jsonObjectField.put("acres", field.getArea());
	    	// Each coordinate is formatted to the app's coordinate precision and parsed back to a
	    	// double. A NumberFormatException from parseDouble is not caught by the JSONException
	    	// handler.
	    	jsonObjectField.put("latitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(field.getLatitude(), appDelegate.getPrecisionFormatCoordinate())));
	    	jsonObjectField.put("longitude", Double.parseDouble(descriptionMethods.setDescriptionDouble(field.getLongitude(), appDelegate.getPrecisionFormatCoordinate())));
			jsonObjectField.put("irrigationCapacity", field.getIrrigationCapacity());
			// Both getFarm and getSoilType must be non-null, because only their ids are sent, as
			// {"id": ...}.
			jsonObjectFarm.put("id", field.getFarm().getFarmId());
    		jsonObjectSoilType.put("id", field.getSoilType().getSoilId());
			jsonObjectField.put("farm", jsonObjectFarm);
			jsonObjectField.put("soilType", jsonObjectSoilType);
		} catch (JSONException exp) {
			// After a JSONException the partly filled body is still posted.
			exp.printStackTrace();
		}
        
    	return hh.PostHTTPData(urlString, jsonObjectField, AppDelegate.getPostMethod());
     }
	
		
	protected void onPostExecute(String stream) {
	
		boolean parsingFail = false;
		
		if (stream !=null) {
		
			try {
				JSONObject json = new JSONObject(stream);
				
				if (json != null) {
				
					// If "data" is missing or not an object, getJSONObject throws, and the catch
					// marks the call as a failure.
					JSONObject fieldObj = json.getJSONObject("data");
					
					if (fieldObj != null) { //ok
						
						// After a successful register, the selected soil type is cleared and the
						// scroll flag is reset.
						appDelegate.setSoilTypeSelected(null);
						appDelegate.getTempField().setFieldId(fieldObj.getInt("id"));
						appDelegate.setFieldSetAlreadyScrolled(false);
						// fieldSet is replaced by a new Field that holds only the returned id,
						// copied from the temp field. Any other data in the earlier fieldSet is
						// dropped.
						appDelegate.setFieldSet(new Field());
						appDelegate.getFieldSet().setFieldId(appDelegate.getTempField().getFieldId());
						
						// The screen is notified only after the app-wide state has been updated,
						// so fieldSet can read the new id.
						if (SelectFieldSeasonViewController.getActivityInstance() != null) {
							SelectFieldSeasonViewController.getActivityInstance().fieldSet();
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
			// Failures are not reported while a relogin is running.
			if (!appDelegate.getRelogging()) {
				if (SelectFieldSeasonViewController.getActivityInstance() != null)
					SelectFieldSeasonViewController.getActivityInstance().fieldSetFailed();
			}
		}
	}
}
