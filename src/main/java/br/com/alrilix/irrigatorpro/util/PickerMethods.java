package br.com.alrilix.irrigatorpro.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.alrilix.irrigatorpro.view.AddIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.AddObservationViewController;
import br.com.alrilix.irrigatorpro.view.AddSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.AddTemperatureViewController;
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PickerMethods
{

	/**
	 * Shared across every picker fragment, which read and write the selected entry time through it
	 * instead of passing values in arguments. It is captured once when the class loads.
	 */
	static AppDelegate appDelegate = AppDelegate.getInstance();
	
	/**
	 * Time picker for editing an existing entry. A time later than now on today's date is replaced
	 * by the current moment.
	 */
	public static class EditTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener 
	{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
	    Calendar cal = Calendar.getInstance();
	    if(appDelegate.getDataEntryTimeSelected() != null)
	    {
	    cal.setTime(appDelegate.getDataEntryTimeSelected());
	    }
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);	   
	  
	    // The false argument shows the clock in 12-hour AM/PM form; hourOfDay in onTimeSet is
	    // still 0-23.
	    TimePickerDialog timePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hour, minute, false);
	    return timePicker; 
	  }
	  
	  @Override
	  public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	  {
		  Calendar cal = Calendar.getInstance(); 
		  Calendar currentCal = Calendar.getInstance();
		  // getDailyOutputSelected() must be non-null here. Its date supplies the day, and the
		  // picker replaces only the hour and minute.
		  cal.setTime(appDelegate.getDailyOutputSelected().getDate());
		  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		  cal.set(Calendar.MINUTE, minute);
		  
		  //Add Seconds
		  int seconds = Calendar.getInstance().get(Calendar.SECOND);
		  // Seconds come from the current clock, so two entries picked for the same minute still
		  // get different timestamps. Milliseconds are left as they were in the source date.
		  cal.set(Calendar.SECOND, seconds);
		  
		  //Is the selected date today?
		  
		  if(DateUtils.isToday(appDelegate.getDailyOutputSelected().getDate().getTime()))
		  {
			  //Check the time
			  if(cal.getTime().before(currentCal.getTime()) || cal.getTime().equals(currentCal.getTime()))
			  {
				  //the entry didn't occur in the future
				  appDelegate.setDataEntryTimeSelected(cal.getTime());
			  }
			  else
			  {
				  //An entry is not allowed to be in the future
				 appDelegate.setDataEntryTimeSelected(currentCal.getTime());
			  }
		  }
		  else 
		  {
			  appDelegate.setDataEntryTimeSelected(cal.getTime());
		  }

		  // The menu index picks which edit screen gets refreshed: 0 is irrigation, 1 is soil
		  // moisture, 2 is temperature, and any other value goes to the observation screen. That
		  // screen's getActivityInstance() must return a live instance, or setNewTime() throws.
		  switch(appDelegate.getMenuIndex())
		  {
		   case 0: EditIrrigationViewController editIrrigation = EditIrrigationViewController.getActivityInstance(); 
				   editIrrigation.setNewTime(); 
				   break;
		   case 1: EditSoilMoistureViewController editSoilMoisture = EditSoilMoistureViewController.getActivityInstance();
			       editSoilMoisture.setNewTime();
			       break;
		   case 2: EditTemperatureViewController editTemperature = EditTemperatureViewController.getActivityInstance();
		   		   editTemperature.setNewTime();
		   		   break;
		   default:AddObservationViewController addObservation = AddObservationViewController.getActivityInstance();
		   		   addObservation.setNewTime();
		   		   break;
		  }
	  }
	  
	}
	
	
	/**
	 * Time picker for a new entry. Every branch clamps the result so it is never after the current
	 * moment.
	 */
	public static class TimePickerInputFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener 
	{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
	    Calendar cal = Calendar.getInstance();
	    if(appDelegate.getDataEntryTimeSelected() != null)
	    {
	    cal.setTime(appDelegate.getDataEntryTimeSelected());
	    }
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);	   
	  
	    TimePickerDialog timePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hour, minute, false);
	    return timePicker; 
	  }
	  
	  @Override
	  public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	  {
		  Calendar cal = Calendar.getInstance(); 
		  Calendar currentCal = Calendar.getInstance();
		  
		  //Case where the user inputs an entry being before field creation
		  if(appDelegate.getEntryBeforeFieldCreation())
		  {
			  if(appDelegate.getDataEntryTimeSelected() != null)
			  {
				  cal.setTime(appDelegate.getDataEntryTimeSelected());
				  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				  cal.set(Calendar.MINUTE, minute);
			  
				  //Add Seconds
				  int seconds = Calendar.getInstance().get(Calendar.SECOND);
				  cal.set(Calendar.SECOND, seconds);
			  
				  //Check if the time input is valid
				if(cal.getTime().before(currentCal.getTime()) || cal.getTime().equals(currentCal.getTime()))
				{
					//the entry didn't occur in the future
					appDelegate.setDataEntryTimeSelected(cal.getTime());
				}
			  	else
			  	{
			  		//An entry is not allowed to be in the future
			  		appDelegate.setDataEntryTimeSelected(currentCal.getTime());
			  	}
			 }
			 else{
				 // With no stored time yet, the picked hour and minute are applied to today's
				 // date.
				 cal.setTime(new Date());
				 cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				 cal.set(Calendar.MINUTE, minute);
				 
				 //Add Seconds
				  int seconds = Calendar.getInstance().get(Calendar.SECOND);
				  cal.set(Calendar.SECOND, seconds);
				  
				//Check if the time input is valid
				if(cal.getTime().before(currentCal.getTime()) || cal.getTime().equals(currentCal.getTime()))
				{
					//the entry didn't occur in the future
					appDelegate.setDataEntryTimeSelected(cal.getTime());
				}
			  	else
			  	{
				//An entry is not allowed to be in the future
				appDelegate.setDataEntryTimeSelected(currentCal.getTime());
			  	}
			  }
			}
		  
		  //All the other cases from an entry inside a Line Subset
		  else 
		  {
			  // Inside a line subset the day comes from the selected daily output, so
			  // getDailyOutputSelected() must be non-null here.
			  cal.setTime(appDelegate.getDailyOutputSelected().getDate());
			  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			  cal.set(Calendar.MINUTE, minute);
				  
			  //Add Seconds
			  int seconds = Calendar.getInstance().get(Calendar.SECOND);
			  cal.set(Calendar.SECOND, seconds);
				  
			  //Check if the time input is valid
			  if(cal.getTime().before(currentCal.getTime()) || cal.getTime().equals(currentCal.getTime()))
			  {
				//the entry didn't occur in the future
				appDelegate.setDataEntryTimeSelected(cal.getTime());
			  }
			  else
			 {
				//An entry is not allowed to be in the future
				appDelegate.setDataEntryTimeSelected(currentCal.getTime());
			 }
		  }
	
		  // Dispatches to the Add screens, unlike the edit picker above; the index meaning is the
		  // same.
		  switch(appDelegate.getMenuIndex())
		  {
		   case 0: 	AddIrrigationViewController addIrrigation = AddIrrigationViewController.getActivityInstance(); 
				   	addIrrigation.setNewTime(); 
				   	break;
		   case 1: 	AddSoilMoistureViewController addSoilMoisture = AddSoilMoistureViewController.getActivityInstance();
			       	addSoilMoisture.setNewTime();
			       	break;
		   case 2: 	AddTemperatureViewController addTemperature = AddTemperatureViewController.getActivityInstance();
		   		   	addTemperature.setNewTime();
		   		   	break;
		   default:	AddObservationViewController addObservation = AddObservationViewController.getActivityInstance();
		   		   	addObservation.setNewTime();
		   		   	break;
		  }
     }
  
	}

	
	/**
	 * Date picker for a new entry. The earliest selectable day is January 1 of last year and the
	 * latest is today.
	 */
	public static class DatePickerInputFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
	{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
		
		Integer maxYear = new GregorianCalendar().get(GregorianCalendar.YEAR);
		Integer maxMonth = 11;
		Integer maxDay = 31;
		Integer minYear = Calendar.getInstance().get(Calendar.YEAR);
		maxYear = maxYear + 1;
		
		Calendar maxDate = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		//Go back one year
		maxDate.add(Calendar.YEAR, -1); 
		
		//Start from the first day of that year
		maxDate.set(Calendar.DAY_OF_YEAR, 1);
		
		//set the maxDate time to the first possible second
		maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMinimum(Calendar.HOUR_OF_DAY));
		maxDate.set(Calendar.MINUTE, maxDate.getMinimum(Calendar.MINUTE));
		maxDate.set(Calendar.SECOND, maxDate.getMinimum(Calendar.SECOND));
		maxDate.set(Calendar.MILLISECOND, maxDate.getMinimum(Calendar.MILLISECOND));
		
		//set the currentDate time to the last possible second of said day
		currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getMaximum(Calendar.HOUR_OF_DAY));
		currentDate.set(Calendar.MINUTE, currentDate.getMaximum(Calendar.MINUTE));
		currentDate.set(Calendar.SECOND, currentDate.getMaximum(Calendar.SECOND));
		currentDate.set(Calendar.MILLISECOND, currentDate.getMaximum(Calendar.MILLISECOND));
		
		//Create the calendar and set a default view
	    Calendar cal = Calendar.getInstance();
	    // Opens on the previously chosen date when there is one, otherwise on today.
	    if(appDelegate.getDataEntryTimeSelected() != null)
	    {
	    cal.setTime(appDelegate.getDataEntryTimeSelected());
	    }
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	   
	    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
	    // setMaxDate and setMinDate take epoch milliseconds, hence the Date-to-long conversion.
	    datePicker.getDatePicker().setMaxDate(currentDate.getTime().getTime()); //Not able to select a date that has not occured yet
	    datePicker.getDatePicker().setMinDate(maxDate.getTime().getTime()); //Not allowed to select a date before the minimum
	    
	    return datePicker; 
	  }
	  
	  @Override
	  public void onDateSet(DatePicker view, int year, int month, int day) 
	  {
		  //Instantiate the calendar
		  Calendar cal = Calendar.getInstance();
		   
		  // Keeping the stored time means a date change preserves the hour and minute already
		  // chosen. With no stored value, the current time of day is used.
		  if(appDelegate.getDataEntryTimeSelected() != null)
		  {
			  //Start from the previously selected date and time
			  cal.setTime(appDelegate.getDataEntryTimeSelected());
	      }
	       
		  //Set the date typed by the user
		  cal.set(Calendar.YEAR, year);
		  // No future check is done here; the picker's max date is the only thing preventing
		  // future days.
		  cal.set(Calendar.MONTH, month); // month is 0-based, as given by the picker
		  cal.set(Calendar.DAY_OF_MONTH, day);
	       
		  //get the current seconds and then set the calendar to it. In other words, the date will have the current seconds.
		  int seconds = Calendar.getInstance().get(Calendar.SECOND);
	      cal.set(Calendar.SECOND, seconds);	      
	      // The stored value is shared, so the time picker opened next starts from this date.
	      appDelegate.setDataEntryTimeSelected(cal.getTime());
	    
		  switch(appDelegate.getMenuIndex())
		  {
		   case 0: 	AddIrrigationViewController addIrrigation = AddIrrigationViewController.getActivityInstance(); 
		   			addIrrigation.setNewTime(); 
		   			break;
		   case 1: 	AddSoilMoistureViewController addSoilMoisture = AddSoilMoistureViewController.getActivityInstance();
		   			addSoilMoisture.setNewTime();
		   			break;
		   case 2: 	AddTemperatureViewController addTemperature = AddTemperatureViewController.getActivityInstance();
		   			addTemperature.setNewTime();
		   			break;
		   default:	AddObservationViewController addObservation = AddObservationViewController.getActivityInstance();
		   			addObservation.setNewTime();
		   			break;
		  }
	  }
	}
	
	/**
	 * Same as the input date picker, except the upper bound reaches the end of next year, so
	 * future dates can be picked.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
	{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
		
		Integer maxYear = new GregorianCalendar().get(GregorianCalendar.YEAR);
		Integer maxMonth = 11;
		Integer maxDay = 31;
		Integer minYear = Calendar.getInstance().get(Calendar.YEAR);
		maxYear = maxYear + 1;
		
		Calendar maxDate = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		//Go back one year
		maxDate.add(Calendar.YEAR, -1); 
		
		//Start from the first day of that year
		maxDate.set(Calendar.DAY_OF_YEAR, 1);
		
		//set the maxDate time to the first possible second
		maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMinimum(Calendar.HOUR_OF_DAY));
		maxDate.set(Calendar.MINUTE, maxDate.getMinimum(Calendar.MINUTE));
		maxDate.set(Calendar.SECOND, maxDate.getMinimum(Calendar.SECOND));
		maxDate.set(Calendar.MILLISECOND, maxDate.getMinimum(Calendar.MILLISECOND));
		
		//Upper limit is the last moment of December 31 of next year
		currentDate.set(maxYear, maxMonth, maxDay);
		currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getMaximum(Calendar.HOUR_OF_DAY));
		currentDate.set(Calendar.MINUTE, currentDate.getMaximum(Calendar.MINUTE));
		currentDate.set(Calendar.SECOND, currentDate.getMaximum(Calendar.SECOND));
		currentDate.set(Calendar.MILLISECOND, currentDate.getMaximum(Calendar.MILLISECOND));
		
		//Create the calendar and set a default view
	    Calendar cal = Calendar.getInstance();
	    if(appDelegate.getDataEntryTimeSelected() != null)
	    {
	    cal.setTime(appDelegate.getDataEntryTimeSelected());
	    }
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	   
	    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
	    // The bound comes from the year-end calendar above, not from today.
	    datePicker.getDatePicker().setMaxDate(currentDate.getTime().getTime());
	    datePicker.getDatePicker().setMinDate(maxDate.getTime().getTime()); //Not allowed to select a date before the minimum
	    
	    return datePicker; 
	  }
	  
	  @Override
	  public void onDateSet(DatePicker view, int year, int month, int day) 
	  {
		  //Instantiate the calendar
		  Calendar cal = Calendar.getInstance();
		   
		  if(appDelegate.getDataEntryTimeSelected() != null)
		  {
			  //Start from the previously selected date and time
			  cal.setTime(appDelegate.getDataEntryTimeSelected());
	      }
	       
		  //Set the date typed by the user
		  cal.set(Calendar.YEAR, year);
		  cal.set(Calendar.MONTH, month); // month is 0-based, as given by the picker
		  cal.set(Calendar.DAY_OF_MONTH, day);
	       
		  //get the current seconds and then set the calendar to it. In other words, the date will have the current seconds.
		  int seconds = Calendar.getInstance().get(Calendar.SECOND);
	      cal.set(Calendar.SECOND, seconds);	      
	      appDelegate.setDataEntryTimeSelected(cal.getTime());
	    
		  switch(appDelegate.getMenuIndex())
		  {
		   case 0: 	AddIrrigationViewController addIrrigation = AddIrrigationViewController.getActivityInstance(); 
		   			addIrrigation.setNewTime(); 
		   			break;
		   case 1: 	AddSoilMoistureViewController addSoilMoisture = AddSoilMoistureViewController.getActivityInstance();
		   			addSoilMoisture.setNewTime();
		   			break;
		   case 2: 	AddTemperatureViewController addTemperature = AddTemperatureViewController.getActivityInstance();
		   			addTemperature.setNewTime();
		   			break;
		   default:	AddObservationViewController addObservation = AddObservationViewController.getActivityInstance();
		   			addObservation.setNewTime();
		   			break;
		  }
	  }
	}
	
	/**
	 * Time picker for new entries that does no future check. Any hour and minute is accepted on
	 * the chosen day.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener 
	{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) 
	  {
	    Calendar cal = Calendar.getInstance();
	    if(appDelegate.getDataEntryTimeSelected() != null)
	    {
	    cal.setTime(appDelegate.getDataEntryTimeSelected());
	    }
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);	   
	  
	    TimePickerDialog timePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hour, minute, false);
	    return timePicker; 
	  }
	  
	  @Override
	  public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	  {
		  Calendar cal = Calendar.getInstance(); 
		  
		  //Case where the user inputs an entry being before field creation
		  if(appDelegate.getEntryBeforeFieldCreation())
		  {
			  if(appDelegate.getDataEntryTimeSelected() != null)
			  {
				  cal.setTime(appDelegate.getDataEntryTimeSelected());
				  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				  cal.set(Calendar.MINUTE, minute);
			  
				  //Add Seconds
				  int seconds = Calendar.getInstance().get(Calendar.SECOND);
				  cal.set(Calendar.SECOND, seconds);
							  
				  appDelegate.setDataEntryTimeSelected(cal.getTime());
				  }
				  else
				  {
					  cal.setTime(new Date());
					  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					  cal.set(Calendar.MINUTE, minute);
					  
					  //Add Seconds
					  int seconds = Calendar.getInstance().get(Calendar.SECOND);
					  cal.set(Calendar.SECOND, seconds);
								  
					  appDelegate.setDataEntryTimeSelected(cal.getTime());
					  
					  
				  }
		  }
		  //All the other cases from a entry inside a Line Subset
		  else {
			  // Outside that case the day comes from the selected daily output, which must be
			  // non-null here.
			  cal.setTime(appDelegate.getDailyOutputSelected().getDate());
			  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			  cal.set(Calendar.MINUTE, minute);
				  
			  //Add Seconds
			  int seconds = Calendar.getInstance().get(Calendar.SECOND);
			  cal.set(Calendar.SECOND, seconds);
				  
			  appDelegate.setDataEntryTimeSelected(cal.getTime());
		  }
		  	 
		  // Dispatches to the Add screens using the same menu index meaning as the other pickers.
		  switch(appDelegate.getMenuIndex())
		  {
		   case 0:	AddIrrigationViewController addIrrigation = AddIrrigationViewController.getActivityInstance(); 
		   			addIrrigation.setNewTime(); 
		   			break;
		   case 1:	AddSoilMoistureViewController addSoilMoisture = AddSoilMoistureViewController.getActivityInstance();
		   			addSoilMoisture.setNewTime();
		   			break;
		   case 2:	AddTemperatureViewController addTemperature = AddTemperatureViewController.getActivityInstance();
		   			addTemperature.setNewTime();
		   			break;
		   default:	AddObservationViewController addObservation = AddObservationViewController.getActivityInstance();
		   			addObservation.setNewTime();
		   			break;
		  }
     }
	}
}
