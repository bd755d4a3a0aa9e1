/*
 * Provides the data-entry screen where a user records a maximum and minimum soil temperature, an
 * optional time or date, and free-text notes for the selected field and probe. configureView sets
 * the entry time, the action bar texts and the list rows, then logs the visit. The list rows hold
 * two stepper cells bound to the maxTemp and minTemp fields. Tapping a step button changes the
 * value by one step; holding it posts a repeating Runnable every 50 ms until the finger lifts.
 * save validates the values and sends them through SetTemperature, temperatureSet and
 * temperatureSetFailed close or re-enable the screen after that, and the static activityInstance
 * lets other screens reach the live instance.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemObservation;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStepper;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetTemperature;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.PickerMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of a view for AddTemperatureViewController
 */
public class AddTemperatureViewController extends AppCompatActivity
{
	// Static instance of the activity, in case an action is needed to be performed in another views
	private static AddTemperatureViewController activityInstance;
	// Context for the activity
	Context						mContext;
	// Menu
	Menu mainMenu;
	// ListView for the activity
	ListView listView;
	// Adapter for the view that populated the ListView with the items
	ArrayAdapter adapter;
	// Library of methods to show messages
	MessageMethods			messageMethods;
	// Library of methods to validate data entries
	ValidationMethods		validationMethods;
	// Application delegate instance
	AppDelegate				appDelegate	= AppDelegate.getInstance();
	// Library of methods that gives description for entities attributes
	DescriptionMethods descriptionMethods	= new DescriptionMethods(this);
	// Library of methods to convert between unit values
	ConversionMethods conversionMethods	= new ConversionMethods(this);
	// Library of methods that affect dates
	DateMethods	dateMethods		= new DateMethods();
	// Hour output for data entry
	HourlyOutput hourlyOutput = new HourlyOutput();
	
	/**
	 * Current maximum temperature; it stays null until setupList fills in the default, and it
	 * survives list rebuilds so earlier input is kept.
	 */
	Double maxTemp;
	Double minTemp;
	/**
	 * Notes text; the row's TextWatcher rewrites it on every edit, and it stays null if the user
	 * never types.
	 */
	String observations;
	
	// List with the items that will be shown in the ListView
	ArrayList<Item>       items         = new ArrayList<Item>();
	// Object to contain various methods for date operations
	Calendar                cal                 = Calendar.getInstance();
	// Format to use for the hour
	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
	
	// Handlers and booleans to perform operations in the AddValue and SubtractValue button, checking how long the user is holding it
	private Handler repeatUpdateHandler = new Handler();
	/**
	 * Set by a long press on a plus or minus button and cleared on touch up or cancel; each
	 * stepper Runnable checks these flags to decide whether to step again and repost itself.
	 */
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;
	
	// Boolean to determine if action should be cancelled 
	Boolean shouldCancelClick = false;
	
	/**
	 * Decides, for each touch on a stepper row, whether the later item click should open the input
	 * dialog; touches within the rightmost 100 scaled pixels (where the step buttons sit) cancel
	 * it.
	 */
	private View.OnTouchListener handleTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Example: with scaledDensity 2.0, viewSize is 200 px, so on a 1080 px wide row any x
			// above 880 sets shouldCancelClick to true.
			int x = (int) event.getX();
			Float width = (float)v.getWidth();
			
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			float viewSize = 100.0F * scaledDensity;
			
			// Cancel the item click when the touch is over the stepper buttons at the right side
			if (x > width - viewSize)
				shouldCancelClick = true;
			else
				shouldCancelClick = false;
			
			// Returning false leaves the event unconsumed, so the ListView still detects the click
			// and calls onItemClick.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before configureView, which looks up R.id.list inside it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_data_entry);

		configureView();
	}

	public void configureView()
	{
		mContext = this;
		// Published statically so other screens can reach this instance; it is set back to null
		// whenever the screen finishes.
		activityInstance = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listView = (ListView)findViewById(R.id.list);
		
		messageMethods = new MessageMethods(mContext);
		validationMethods = new ValidationMethods(mContext);

		// Set the data entry time
		setTime();
		
		changeTitle(mContext.getString(R.string.soil_temperature));
		
		setTime();
		// An entry for an existing daily output shows that output's date in the subtitle; an entry
		// made before the field exists has no daily date, so the season name is shown instead.
		if (!appDelegate.getEntryBeforeFieldCreation())
			changeSubtitle(appDelegate.getFieldSelected().getName()+ " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));
		else
			changeSubtitle(appDelegate.getFieldSelected().getName()+ " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
		
		setupList();
		
		// Records this visit with the type code "I_t" and the selected probe's id, so a probe must
		// already be selected on appDelegate.
		prepareLog("I_t", appDelegate.getProbeSelected().getProbeId());
	}
	
	/**
	 * Function to create the list that will be presented to the user
	 */
	public void setupList()
	{
		// The list is rebuilt from scratch on every call, which is how setNewTime refreshes the
		// rows; the temperature and notes values live in fields, so they are not lost.
		items = new ArrayList<Item>();
		
		// Only an entry made before field creation gets a date row (tag 1); the time row (tag 2)
		// is always present.
		if (appDelegate.getEntryBeforeFieldCreation())
		{
			// Section for date header
			ListItemSection listItemSectionDate = new ListItemSection();
			listItemSectionDate.setFirstText(mContext.getString(R.string.date_section));
			items.add(new Item(listItemSectionDate, listItemSectionDate.getType()));
			
			// Cell to select the date
			ListItemOptionAction listItemOptionActionDate = new ListItemOptionAction();
			listItemOptionActionDate.setFirstText(mContext.getString(R.string.tap_to_select_date));
			listItemOptionActionDate.setTag(1);
			items.add(new Item(listItemOptionActionDate, listItemOptionActionDate.getType()));
		}
		
		// Section for time header
		ListItemSection listItemSectionTime = new ListItemSection();
		listItemSectionTime.setFirstText(mContext.getString(R.string.time));
		items.add(new Item(listItemSectionTime, listItemSectionTime.getType()));
		
		// Cell to select the time
		ListItemOptionAction listItemOptionActionTime = new ListItemOptionAction();
		listItemOptionActionTime.setFirstText(mContext.getString(R.string.tap_to_select_time));
		listItemOptionActionTime.setTag(2);
		items.add(new Item(listItemOptionActionTime, listItemOptionActionTime.getType()));
		
		// Section for header of temperatures
		ListItemSection listItemSectionTemperature = new ListItemSection();
		listItemSectionTemperature.setFirstText(mContext.getString(R.string.temperature_section));
		items.add(new Item(listItemSectionTemperature, listItemSectionTemperature.getType()));
		
		// Add maximum temperature stepper control
		ListItemStepper listItemStepperMaxTemp = new ListItemStepper();
		// The null check applies the default only on the first build, so a later rebuild, for
		// example after a new time is picked, keeps the value the user set.
		if (maxTemp == null)
			maxTemp = appDelegate.getMaxTemperatureDefaultValue();
		listItemStepperMaxTemp.setValue(maxTemp);
		listItemStepperMaxTemp.setDecimals("0.0#");
		listItemStepperMaxTemp.setMaximumValue(appDelegate.getMaxTemperatureMaximumValue());
		listItemStepperMaxTemp.setMinimumValue(appDelegate.getMaxTemperatureMinimumValue());
		listItemStepperMaxTemp.setStepValue(appDelegate.getMaxTemperatureStepValue());
		// Tag 0 marks the maximum stepper; getView and onItemClick switch on it, and tag 1 below
		// marks the minimum.
		listItemStepperMaxTemp.setTag(0);
		items.add(new Item(listItemStepperMaxTemp, listItemStepperMaxTemp.getType()));
		
		// Add minimum temperature stepper control
		ListItemStepper listItemStepperMinTemp = new ListItemStepper();
		if (minTemp == null)
			minTemp = appDelegate.getMinTemperatureDefaultValue();
		listItemStepperMinTemp.setValue(minTemp);
		listItemStepperMinTemp.setDecimals("#.#");
		listItemStepperMinTemp.setMaximumValue(appDelegate.getMinTemperatureMaximumValue());
		listItemStepperMinTemp.setMinimumValue(appDelegate.getMinTemperatureMinimumValue());
		listItemStepperMinTemp.setStepValue(appDelegate.getMinTemperatureStepValue());
		listItemStepperMinTemp.setTag(1);
		items.add(new Item(listItemStepperMinTemp, listItemStepperMinTemp.getType()));
		
		// Section for header of notes
		ListItemSection listItemSectionObservation = new ListItemSection();
		listItemSectionObservation.setFirstText(mContext.getString(R.string.notes_section));
		items.add(new Item(listItemSectionObservation, listItemSectionObservation.getType()));
		
		// Observation field
		ListItemObservation listItemObservation = new ListItemObservation();
		if (observations != null)
			listItemObservation.setFirstText(observations);
		items.add(new Item(listItemObservation, listItemObservation.getType()));
		
		// Empty cell to be seen at the bottom
		ListItemBlank listItemBlank = new ListItemBlank();
		items.add(new Item(listItemBlank, listItemBlank.getType()));
		
		// Create adapter for ListView
		adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_data_entry, R.id.text1, items)
		{
			// Function to return the cell/row for each item
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Load inflater to add the UI elements in the XML
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row view is inflated on every call instead of reusing convertView, so
				// every listener below is attached again each time the list redraws.
				View v;
				Item item = items.get(position);
                // The switch keys on the item's layout-type resource id; any type not listed, such
                // as the blank bottom cell, falls to the default branch.
                switch (item.getType()) {
		    	// Blank item
                default: {
                    v = vi.inflate(R.layout.list_item_blank, null);
                    v.setClickable(true);
                    break;
                }
                // Observation
                case R.integer.list_item_observation: {
                    ListItemObservation listItemObservation = (ListItemObservation) item.getItem();
                    v = vi.inflate(R.layout.list_item_observation, null);
                    final TextView text1 = (TextView) v.findViewById(R.id.text1);

                    // The text comes from the observations field rather than from the list item,
                    // so a redrawn row still shows whatever the user has typed.
                    text1.setText(observations);
                    text1.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        public void afterTextChanged(Editable e) {
                            // The watcher keeps observations current on every edit, so save reads
                            // the latest notes without needing a handle on the view.
                            observations = text1.getText().toString();
                        }
                    });
                    text1.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            if (view.getId() == R.id.text1) {
                                // While a finger is on the notes box, the parent ListView is told
                                // not to take over the touch, so the text box can scroll on its
                                // own; the block is lifted on ACTION_UP.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_UP:
                                        view.getParent().requestDisallowInterceptTouchEvent(false);
                                        break;
                                }
                            }
                            // Returning false lets the text view go on with its own handling of
                            // the touch, such as focus and cursor placement.
                            return false;
                        }
                    });
                    break;
                }
                // Option and action item
                case R.integer.list_item_option_action: {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                    v = vi.inflate(R.layout.list_item_option_action, null);
                    final TextView text1 = (TextView) v.findViewById(R.id.main_label);

                    // The row first shows its label as a gray hint; once a data entry time exists,
                    // tag 1 shows its date and tag 2 its hour in black, each in the app's
                    // configured format.
                    text1.setHint(listItemOptionAction.getFirstText());
                    text1.setTextColor(Color.GRAY);
                    if (appDelegate.getDataEntryTimeSelected() != null) {
                        switch (listItemOptionAction.getTag()) {
                            case 1:
                                text1.setTextColor(Color.BLACK);
                                text1.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormat()));
                                break;
                            case 2:
                                text1.setTextColor(Color.BLACK);
                                text1.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormatHour()));
                                break;
                        }
                    }
                    break;
                }
                // Section
                case R.integer.list_item_section: {
                    ListItemSection listItemSection = (ListItemSection) item.getItem();
                    v = vi.inflate(R.layout.list_item_section, null);
                    TextView text1 = (TextView) v.findViewById(R.id.text1);

                    text1.setText(listItemSection.getFirstText());

                    // If should not have tap effect
                    v.setClickable(listItemSection.getHideTapEffect());
                    break;
                }
                // Stepper
                case R.integer.list_item_stepper: {
                    final ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                    v = vi.inflate(R.layout.list_item_stepper, null);
                    // handleTouch sees the touch events that come before the row's click, so
                    // shouldCancelClick is already set when onItemClick checks it.
                    v.setOnTouchListener(handleTouch);

                    // Tag 0 binds the row to maxTemp; every other tag binds it to minTemp.
                    switch (listItemStepper.getTag()) {
                        // Maximum temperature stepper
                        case 0:
                            setupStepperMaxTemp(listItemStepper, v);
                            break;
                        default:
                            // Minimum temperature stepper
                            setupStepperMinTemp(listItemStepper, v);
                    }

                    // Making the row itself non-clickable leaves the click to the ListView, so
                    // onItemClick still fires for taps on the label part of the row.
                    v.setClickable(false);
                    break;
                }
            }

                return v;
			};
		};
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long newPosition)
			{
				// Clicks are routed by item type: option rows open a picker and stepper rows open
				// a numeric input dialog.
				Item item = items.get(position);
			    // Option and action item
                if (item.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();

                    // If the entry is before field creation, both date and time can be selected
                    if (appDelegate.getEntryBeforeFieldCreation()) {
                        switch (listItemOptionAction.getTag()) {
                            case 1:
                                DialogFragment dateFragment = new PickerMethods.DatePickerInputFragment();
                                dateFragment.show(getFragmentManager(), "datePicker");
                                break;
                            case 2:
                                DialogFragment timeFragment = new PickerMethods.TimePickerInputFragment();
                                timeFragment.show(getFragmentManager(), "timePicker");
                                break;
                        }
                    } else {
                        DialogFragment timeFragment = new PickerMethods.TimePickerFragment();
                        timeFragment.show(getFragmentManager(), "timePicker");
                    }
                }

			    // Stepper
                if (item.getType() == R.integer.list_item_stepper) {
                    final ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                    switch (listItemStepper.getTag()) {
                        // Maximum temperature stepper
                        case 0:
                            // The dialog opens only while the window is on screen and the touch
                            // was not over the step buttons; "MAT" and "MIT" are the same codes
                            // that inputDataValueSet tells apart.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown())
                                if (!shouldCancelClick)
                                    messageMethods.inputDataMessage(mContext, "MAT", listItemStepper);
                            break;
                        // Minimum temperature stepper
                        case 1:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown())
                                if (!shouldCancelClick)
                                    messageMethods.inputDataMessage(mContext, "MIT", listItemStepper);
                            break;
                    }
                }
			}
		});
	}
	
	/**
	 * Wires the minus and plus buttons and label of the maximum stepper row. A tap moves maxTemp
	 * one step and clamps it to the item's limits. A long press sets the matching auto flag and
	 * starts a StepperMethodsMaxTemp chain from the item's stored value toward the limit, and the
	 * touch listeners clear the flag on release, which ends the chain.
	 */
	public void setupStepperMaxTemp(final ListItemStepper tableDataSt, View v)
	{
		final TextView mainText = (TextView)v.findViewById(R.id.main_label);
		final Button notCheckedButton = (Button)v.findViewById(R.id.minus_button);
		final Button checkedButton = (Button)v.findViewById(R.id.plus_button);
		new DecimalFormat(tableDataSt.getDecimals());
		
		notCheckedButton.setOnLongClickListener(new View.OnLongClickListener() {
       	 
			@Override
			public boolean onLongClick(View arg0) {
				mAutoDecrement = true;
				// The chain starts from the stepper item's own value, which every tap and repeat
				// step keeps in sync, with the item's minimum as the limit to step down to.
				repeatUpdateHandler.post(new StepperMethodsMaxTemp(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
				return false;
			}
		});
		
		// This listener only watches for release; returning false keeps the normal click and
		// long-click detection running.
		notCheckedButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) 
		                && mAutoDecrement ){
		                mAutoDecrement = false;
		            }
				return false;
			}
       	 });
		
		notCheckedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				round(maxTemp, 0);
				
				// A step is taken only while the value is above the minimum. Example: minimum 0,
				// step 5, maxTemp 3 gives -2, which is then clamped to 0.
				if (maxTemp > tableDataSt.getMinimumValue()) {
					maxTemp = maxTemp - tableDataSt.getStepValue();
					tableDataSt.setValue(maxTemp);
					
					if (maxTemp < tableDataSt.getMinimumValue()) {
						maxTemp = tableDataSt.getMinimumValue();
					}
					
					// The label is rebuilt with zero-decimal precision and the Fahrenheit unit
					// string after each step.
					mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
			}
		});
		
		checkedButton.setOnLongClickListener(new View.OnLongClickListener() {
          	 
			@Override
			public boolean onLongClick(View arg0) {
				mAutoIncrement = true;
				repeatUpdateHandler.post(new StepperMethodsMaxTemp(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
				return false;
			}
		});
		
		checkedButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) 
		                && mAutoIncrement ){
		                mAutoIncrement = false;
		            }
				return false;
			}
          	 });
		
		checkedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				round(maxTemp, 0);
				
				// Example: maximum 120, step 5, maxTemp 118 gives 123, which is then clamped to
				// 120; at 120 further taps do nothing.
				if (maxTemp < tableDataSt.getMaximumValue()) {
					maxTemp = maxTemp + tableDataSt.getStepValue();
					tableDataSt.setValue(maxTemp);
					
					if (maxTemp > tableDataSt.getMaximumValue()) {
						maxTemp = tableDataSt.getMaximumValue();
					}
					
					mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
			}
          });
		
		// Sets the label when the row is first drawn so it shows the current maxTemp before any
		// tap.
		mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
	}
	
	/**
	 * Same wiring as setupStepperMaxTemp, but it drives minTemp and uses StepperMethodsMinTemp for
	 * held buttons, with the limits taken from this row's stepper item.
	 */
	public void setupStepperMinTemp(final ListItemStepper tableDataSt, View v)
	{
		final TextView mainText = (TextView)v.findViewById(R.id.main_label);
		final Button notCheckedButton = (Button)v.findViewById(R.id.minus_button);
		final Button checkedButton = (Button)v.findViewById(R.id.plus_button);
		new DecimalFormat(tableDataSt.getDecimals());
		
		notCheckedButton.setOnLongClickListener(new View.OnLongClickListener() {
       	 
			@Override
			public boolean onLongClick(View arg0) {
				mAutoDecrement = true;
				repeatUpdateHandler.post(new StepperMethodsMinTemp(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
				return false;
			}
		});
		
		notCheckedButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) 
		                && mAutoDecrement ){
		                mAutoDecrement = false;
		            }
				return false;
			}
       	 });
		
		notCheckedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				round(minTemp, 0);
				
				// Steps down only while above the item's minimum, then clamps any overshoot back
				// to that minimum.
				if (minTemp > tableDataSt.getMinimumValue()) {
					minTemp = minTemp - tableDataSt.getStepValue();
					tableDataSt.setValue(minTemp);
					
					if (minTemp < tableDataSt.getMinimumValue()) {
						minTemp = tableDataSt.getMinimumValue();
					}
					
					mainText.setText(mContext.getString(R.string.min_temp)  + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
			}
		});
		
		checkedButton.setOnLongClickListener(new View.OnLongClickListener() {
          	 
			@Override
			public boolean onLongClick(View arg0) {
				mAutoIncrement = true;
				repeatUpdateHandler.post(new StepperMethodsMinTemp(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
				return false;
			}
		});
		
		checkedButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) 
		                && mAutoIncrement ){
		                mAutoIncrement = false;
		            }
				return false;
			}
          	 });
		
		checkedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				round(minTemp, 0);
				
				// Steps up only while below the item's maximum, then clamps any overshoot back to
				// that maximum.
				if (minTemp < tableDataSt.getMaximumValue()) {
					minTemp = minTemp + tableDataSt.getStepValue();
					tableDataSt.setValue(minTemp);
					
					if (minTemp > tableDataSt.getMaximumValue()) {
						minTemp = tableDataSt.getMaximumValue();
					}
					
					mainText.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
			}
          });
		
		mainText.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
	}
	
	/**
	 * Rounds half up through BigDecimal. Example: round(2.5, 0) gives 3.0 and round(-2.5, 0) gives
	 * -3.0. Because new BigDecimal(double) keeps the exact binary value, round(2.675, 2) gives
	 * 2.67. A negative places value throws IllegalArgumentException.
	 */
	public static double round(double value, final int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_data_entry, menu);
		
		// The menu reference is kept so enableMenuButtons and disableMenuButton can toggle the
		// first item later; it stays null until this callback runs.
		mainMenu = menu;
		mainMenu.getItem(0).setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		boolean ret = true;

		// Save starts validation and sending; Home clears the shared hourly output and time
		// selection before closing; any other item goes to the superclass.
		switch (item.getItemId())
		{
		case R.id.action_save:
			save();
			break;
		case android.R.id.home:
			// Clear hourly output selected
			appDelegate.setHourlyOutputSelected(null);
			// Clear data entry time selected
			appDelegate.setDataEntryTimeSelected(null);
			finish();
			setActivityInstance(null);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Runs after a successful save: it re-enables the menu, reloads the daily and hourly screens
	 * only if they are alive, and reloads the fields screen without a null check, so that screen
	 * must exist. It then clears the shared selections and closes this screen.
	 */
	public void temperatureSet()
	{
		enableMenuButtons();
		
		// Reload data of the daily output activity
		if (DailyOutputViewController.getActivityInstance() != null)
			DailyOutputViewController.getActivityInstance().reloadData();
		
		if (HourlyOutputViewController.getActivityInstance() != null)
			HourlyOutputViewController.getActivityInstance().reloadData();
		
		// Reload output data of the fields activity
		FieldsViewController.getActivityInstance().reloadOutputData();
		
		// Clear hourly output selected
		appDelegate.setHourlyOutputSelected(null);
		// Clear data entry time selected
		appDelegate.setDataEntryTimeSelected(null);
		finish();
		setActivityInstance(null);
	}
	
	/**
	 * Runs after a failed save: it re-enables the menu so the user can retry, and shows the
	 * connection error only while this window is on screen.
	 */
	public void temperatureSetFailed()
	{
		enableMenuButtons();
		
		if (getWindow().getDecorView().getRootView().isShown())
			MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
	}
	
	/**
	 * Applies a typed value: "MAT" sets maxTemp and any other type sets minTemp, each clamped to
	 * the appDelegate limits. Example: a maximum limit of 120 and input 130 store 120.
	 * notifyDataSetChanged then redraws the rows, whose labels read these fields.
	 */
	public void inputDataValueSet(String type, Double value, ListItemStepper stepper)
	{
		switch (type)
		{
		case "MAT":
			maxTemp = value;
			
			if (maxTemp > appDelegate.getMaxTemperatureMaximumValue())
				maxTemp = appDelegate.getMaxTemperatureMaximumValue();
			else if (maxTemp < appDelegate.getMaxTemperatureMinimumValue()) {
				maxTemp = appDelegate.getMaxTemperatureMinimumValue();
			}
			
			stepper.setValue(maxTemp);
			break;
		default:
			minTemp = value;
			
			if (minTemp > appDelegate.getMinTemperatureMaximumValue())
				minTemp = appDelegate.getMinTemperatureMaximumValue();
			else if (minTemp < appDelegate.getMinTemperatureMinimumValue()) {
				minTemp = appDelegate.getMinTemperatureMinimumValue();
			}
			
			stepper.setValue(minTemp);
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Function to set the time for the output
	 */
	public void setTime()
	{
		// For an existing daily output, the entry time is that output's day combined with the
		// current hour, minute and second. For example, a clock reading of 14:35:20 gives that day
		// at 14:35:20.
		if (!appDelegate.getEntryBeforeFieldCreation())
		{
			// Get the current hour and minute
			Calendar cal = Calendar.getInstance();
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			int minuteOfDay = cal.get(Calendar.MINUTE);
			cal.setTime(appDelegate.getDailyOutputSelected().getDate());
			// Set the current hour and minute on the selected daily output date
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minuteOfDay);
			cal.set(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND));
			// Set new time in object
			appDelegate.setDataEntryTimeSelected(cal.getTime());
		}
		else
		{
			// Clear data entry time selected
			appDelegate.setDataEntryTimeSelected(null);
			appDelegate.setEntryBeforeFieldCreationSelectedDate(false);
		}
	}
	
	/**
	 * Builds the hourly output from the screen state and validates it; on success it disables the
	 * menu and sends it with SetTemperature. Entries added from the hourly action sheet skip the
	 * entry-date check; other entries are also checked against the latest model output date and
	 * the page count.
	 */
	public void save()
	{
		// Verify if token is expired
		if (dateMethods.checkIfTokenExpired(mContext))
			// Call async method to automatically log in user
			new AutomaticLogin().automaticLogingIn(mContext);
				
		// The same hourlyOutput object is reused across save attempts, so its date is reset first;
		// with no time selected it stays null and validation sees that.
		hourlyOutput.setDate(null);
		
		if (appDelegate.getDataEntryTimeSelected() != null)
			hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
		
		hourlyOutput.setMaxTemp(maxTemp);
		hourlyOutput.setMinTemp(minTemp);
		// "U_t" is the source code stored with every temperature entry saved here.
		hourlyOutput.setSource("U_t");
		hourlyOutput.setObservation(observations);
		
		ValidationReturn validationReturn = validationMethods.validateTemperatureEntry(hourlyOutput);
		
		if (validationReturn.getValid())
		{
			// If adding from the hourly action sheet, save without validating the data entry date
			if (appDelegate.getAddingObservationInHourlyActionSheet())
			{
				disableMenuButton();
				new SetTemperature().set(mContext, hourlyOutput);
			}
			else
			{
				// When there are no model outputs, a new DailyOutput's date is passed to
				// validateDataEntry instead of a real latest date.
				DailyOutput latestModelOutput = new DailyOutput();
				
				// If model output count is greater than 0, get first value as the latest
				if (appDelegate.getModelOutputs().size() > 0)
					latestModelOutput = appDelegate.getModelOutputs().get(0);
				
				ValidationReturn validateDataEntry = validationMethods.validateDataEntry(hourlyOutput, latestModelOutput.getDate(), appDelegate.getPagesCount());
				
				if (validateDataEntry.getValid())
				{
					// The menu stays disabled while the request is outstanding; temperatureSet or
					// temperatureSetFailed turns it back on.
					disableMenuButton();
					new SetTemperature().set(mContext, hourlyOutput);
				}
				else
				{
					if (getWindow().getDecorView().getRootView().isShown())
						MessageMethods.showMessageDataEntryThirdyDays(mContext, hourlyOutput);
				}
			}
		}
		else
		{
			if (getWindow().getDecorView().getRootView().isShown())
				MessageMethods.showMessage(mContext, validationReturn.getMessage());
		}
	}
	
	public void enableMenuButtons()
	{
		// mainMenu is null until onCreateOptionsMenu runs, so both toggles silently do nothing
		// before then.
		if (mainMenu != null)
			mainMenu.getItem(0).setEnabled(true);
	}
	
	public void disableMenuButton()
	{
		if (mainMenu != null)
			mainMenu.getItem(0).setEnabled(false);
	}
	
	/**
	 * Called after a new time or date is chosen; rebuilding the list makes the option rows reread
	 * the data entry time.
	 */
	public void setNewTime()
	{
		// Set new time to items
		setupList();
	}
	
	/**
	 * Builds a usage log entry with the current time, the given type and content id, device,
	 * language, OS version, platform 2 and the user id, and sends it with SetLog; a user must be
	 * set on appDelegate.
	 */
	public void prepareLog(String type, Integer content)
	{
		LogData logData = new LogData();
		logData.setDate(new Date());
		logData.setContentId(content);
		logData.setDevice(appDelegate.getDevice());
		logData.setLanguageUser(appDelegate.getLanguageUser());
		logData.setOs(appDelegate.getOsVersion().toString());
		logData.setType(type);
		logData.setPlatform(2);
		logData.setUser(appDelegate.getUser_2().getUserId());
		
		new SetLog().set(mContext, logData);
	}
	
	/**
	 * Unlike the Home button, Back clears only the static instance and leaves the shared hourly
	 * output and time selection in place.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		setActivityInstance(null);
	}
	
	/**
	 * Sets new title upon method call.
	 * @param newTitle Indicates the new title value to be displayed.
	 */
	public void changeTitle(String newTitle)
	{
		this.getSupportActionBar().setTitle(newTitle);
	}
	
	/**
	 * Sets new subtitle upon method call.
	 * @param newSubtitle Indicates the new subtitle value to be displayed.
	 */
	public void changeSubtitle(String newSubtitle)
	{
		this.getSupportActionBar().setSubtitle(newSubtitle);
	}
	
	public static AddTemperatureViewController getActivityInstance()
	{
		return activityInstance;
	}
	public static void setActivityInstance(AddTemperatureViewController activityInstance)
	{
		AddTemperatureViewController.activityInstance = activityInstance;
	}
	
	/**
	 * One tick of a held minimum-temperature button. Each run reads the auto flags, moves value
	 * one step toward valueLimit, writes it to the item and to minTemp, and posts a new instance
	 * carrying the updated value after 50 ms. The chain stops only when both flags are false, so
	 * it keeps ticking at the limit without changing the value until release.
	 */
	class StepperMethodsMinTemp implements Runnable {
		Double value;
		Double valueLimit;
		TextView title;
		ListItemStepper item;
		DecimalFormat df;

		public StepperMethodsMinTemp(Double value, Double valueLimit, TextView title, ListItemStepper item) {
			this.value = value;
			this.valueLimit = valueLimit;
			this.title = title;
			this.item = item;
			this.df = new DecimalFormat(item.getDecimals());
		}

		@Override
		public void run() {
			// Increment is checked first, so if both flags were ever true the value would go up.
			if (mAutoIncrement) {
				round(value, 0);
				
				if (value < valueLimit) {
					value = value + item.getStepValue();
					
					item.setValue(value);
					minTemp = value;
					if (minTemp > valueLimit) {
						minTemp = valueLimit;
					}
					
					title.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
				
				// Example: starting at 40 with step 1 and limit 100, about 20 reposts happen per
				// second, so after one second of holding the value is near 60.
				repeatUpdateHandler.postDelayed(new StepperMethodsMinTemp(value, valueLimit, title, item), 50);
			} else if (mAutoDecrement) {
				round(value, 0);
				
				if (value > valueLimit) {
					value = value - item.getStepValue();
					
					item.setValue(value);
					minTemp = value;
					if (minTemp < valueLimit) {
						minTemp = valueLimit;
					}
					
					title.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero() + " " + mContext.getString(R.string.fahrenheit)));
				}
				
 				repeatUpdateHandler.postDelayed(new StepperMethodsMinTemp(value, valueLimit, title, item), 50);
			}
		}
		
	}
	
	/**
	 * The same repeating tick as StepperMethodsMinTemp, but it updates maxTemp and the max label;
	 * valueLimit is the item's maximum when going up and its minimum when going down.
	 */
	class StepperMethodsMaxTemp implements Runnable {
		Double value;
		Double valueLimit;
		TextView title;
		ListItemStepper item;
		DecimalFormat df;
		
		public StepperMethodsMaxTemp(Double value, Double valueLimit, TextView title, ListItemStepper item) {
			this.value = value;
			this.valueLimit = valueLimit;
			this.title = title;
			this.item = item;
			this.df = new DecimalFormat(item.getDecimals());
		}

		@Override
		public void run() {
			if (mAutoIncrement) {
				round(value, 0);
				
				// Steps only while short of the limit, then clamps maxTemp. Example: value 118,
				// step 5, limit 120 stores 123 in the item and 120 in maxTemp.
				if (value < valueLimit) {
					value = value + item.getStepValue();
					
					item.setValue(value);
					maxTemp = value;
					if (maxTemp > valueLimit) {
						maxTemp = valueLimit;
					}
					
					title.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
				
				repeatUpdateHandler.postDelayed(new StepperMethodsMaxTemp(value, valueLimit, title, item), 50);
			} else if (mAutoDecrement) {
				round(value, 0);
				
				if (value > valueLimit) {
					value = value - item.getStepValue();
					
					item.setValue(value);
					maxTemp = value;
					if (maxTemp < valueLimit) {
						maxTemp = valueLimit;
					}
					
					title.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
				}
				
 				// Reposts even when the limit was already reached, so the chain keeps running
 				// until the touch listener clears mAutoDecrement.
 				repeatUpdateHandler.postDelayed(new StepperMethodsMaxTemp(value, valueLimit, title, item), 50);
			}
		}
	}
}
