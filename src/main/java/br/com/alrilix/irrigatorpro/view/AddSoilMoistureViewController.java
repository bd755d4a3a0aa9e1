/*
 * Implements a data-entry screen where the user sets three soil potential readings in kPa (sp8,
 * sp16, sp24), an entry time, an optional date and free-text notes, then validates and submits
 * them as one HourlyOutput. onCreate calls configureView, which puts the entry time into the
 * shared AppDelegate, sets the title and subtitle, builds the list rows with setupList and sends
 * an input log. The adapter inflates each row by its item type. Stepper rows get plus and minus
 * buttons from setupStepperSp8, setupStepperSp16 or setupStepperSp24: a tap moves the value one
 * step, and a long press starts a Runnable chain that repeats every 50 ms while a shared flag
 * stays set. The current readings and notes live in fields rather than in the rows, so rebuilding
 * the list keeps them. save validates and sends the entry; soilMoistureSet then refreshes the
 * other screens and closes, while soilMoistureSetFailed re-enables saving and shows a connection
 * error.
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
import br.com.alrilix.irrigatorpro.set.SetSoilMoisture;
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
 * Extends AppCompatActivity so getSupportActionBar can supply the title, the subtitle and the up
 * arrow handled in onOptionsItemSelected.
 */
public class AddSoilMoistureViewController extends AppCompatActivity {

    // Model instances
    AppDelegate appDelegate = AppDelegate.getInstance();

    // Setups
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();
    /**
     * This field and validationMethods are only assigned in configureView because they need the
     * activity context, so they are null until onCreate has run.
     */
    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    /**
     * Set in onCreateOptionsMenu; enableMenuButtons and disableMenuButton use its first item, so
     * they need the menu to have been created.
     */
    Menu mainMenu;
    /**
     * Rebuilt on every setupList call, because the anonymous adapter captures the items list
     * current at that moment.
     */
    ArrayAdapter adapter;
    ListView listView;
    /**
     * Rows in display order; getView and the item click listener both look items up here by
     * position, so the two must always agree with the adapter's list.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    // Input variables
    Double sp8;
    /**
     * Together with sp8 these hold the current readings, which are the values save sends. They
     * stay null until setupList loads the AppDelegate defaults, and afterwards every stepper
     * action and dialog input writes to them.
     */
    Double sp16;
    Double sp24;
    /**
     * One instance reused across save attempts; save overwrites every field it sends, and resets
     * the date, before validating.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();
    /**
     * Notes text, kept in step with the notes field by its TextWatcher so it survives list
     * rebuilds and reaches save.
     */
    String observations;
    // Control and aux variables
    Context mContext;
    /**
     * Created while the activity is constructed on the main thread, so the stepper Runnables
     * posted here run on the UI thread and may update TextViews directly.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * This flag and mAutoDecrement are set by a long press and cleared on ACTION_UP or
     * ACTION_CANCEL. A Runnable only reposts itself while one of them is true, so clearing both
     * ends the repeat. Both are shared by all three steppers.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Written by handleTouch before the row click arrives; when true, a tap on a stepper row does
     * not open the numeric input dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * Static handle that lets other screens reach the live instance; every exit path in this class
     * resets it to null.
     */
    private static AddSoilMoistureViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before configureView looks up R.id.list.
        setContentView(R.layout.view_data_entry);
        configureView();
    }

    /**
     * Order matters here. mContext must be set before the helper objects and strings that depend
     * on it, and setTime must run before setupList so the time row can show the entry time.
     */
    public void configureView() {

        // Initializations
        mContext = this;
        setActivityInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView)findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        // Sets the action bar title to the soil moisture label.
        changeTitle(mContext.getString(R.string.soil_moisture));
        setTime();

        // Setup subtitle based on entry being made before field creation or not
        if (!appDelegate.getEntryBeforeFieldCreation()) {
            // Normal entry shows the field name and the selected day; getDailyOutputSelected must
            // be non-null on this path.
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));
        } else {
            // Entry made before the field exists has no selected day, so the season name is shown
            // instead.
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
        }

        // Setup list items
        setupList();

        // Set input log
        prepareLog("I_s", appDelegate.getProbeSelected().getProbeId());
    }

    /**
     * Builds the complete row list and a new adapter, then reattaches the item click listener. It
     * runs on first display and again from setNewTime, so each reading keeps its field value and
     * only falls back to its default while still null.
     */
    public void setupList() {
        // Initialize list items
        items = new ArrayList<Item>();

        // Add first section
        if (appDelegate.getEntryBeforeFieldCreation()) {
            // The date picker row is added only when the entry is made before field creation. The
            // option tags used here are 1 for date and 2 for time, and both getView and the click
            // listener switch on these tags.
            ListItemSection entryBeforeFieldCreationSection = new ListItemSection();
            entryBeforeFieldCreationSection.setFirstText(mContext.getString(R.string.date_section));
            items.add(new Item(entryBeforeFieldCreationSection, entryBeforeFieldCreationSection.getType()));

            ListItemOptionAction dateOption = new ListItemOptionAction();
            dateOption.setFirstText(mContext.getString(R.string.tap_to_select_date));
            dateOption.setTag(1);
            items.add(new Item(dateOption, dateOption.getType()));
        }

        // Add time section
        ListItemSection timeSection = new ListItemSection();
        timeSection.setFirstText(mContext.getString(R.string.time));
        items.add(new Item(timeSection, timeSection.getType()));

        ListItemOptionAction timeOption = new ListItemOptionAction();
        timeOption.setFirstText(mContext.getString(R.string.tap_to_select_time));
        timeOption.setTag(2);
        // Tag 2 marks this as the time row.
        items.add(new Item(timeOption, timeOption.getType()));

        // Add soil potential section
        ListItemSection humiditySection = new ListItemSection();
        humiditySection.setFirstText(mContext.getString(R.string.soil_potential_section));
        items.add(new Item(humiditySection, humiditySection.getType()));

        // Add the steppers
        ListItemStepper sp8Stepper = new ListItemStepper();
        if (sp8 == null) {
            // The default applies only on the first build; later rebuilds show whatever the user
            // has already entered.
            sp8 = appDelegate.getSp8DefaultValue();
        }
        sp8Stepper.setValue(sp8);
        // Pattern later given to DecimalFormat in the setup methods and Runnables; sp24 uses "#"
        // while the other two use "##".
        sp8Stepper.setDecimals("##");
        sp8Stepper.setMaximumValue(appDelegate.getSp8MaximumValue());
        sp8Stepper.setMinimumValue(appDelegate.getSp8MinimumValue());
        sp8Stepper.setStepValue(appDelegate.getSp8StepValue());
        // Stepper tag 0, 1 or 2 selects both the setup method in getView and the "SP8", "SP16" or
        // "SP24" key passed to the input dialog.
        sp8Stepper.setTag(0);
        items.add(new Item(sp8Stepper, sp8Stepper.getType()));

        ListItemStepper sp16Stepper = new ListItemStepper();
        if (sp16 == null) {
            sp16 = appDelegate.getSp16DefaultValue();
        }
        sp16Stepper.setValue(sp16);
        sp16Stepper.setDecimals("##");
        sp16Stepper.setMaximumValue(appDelegate.getSp16MaximumValue());
        sp16Stepper.setMinimumValue(appDelegate.getSp16MinimumValue());
        sp16Stepper.setStepValue(appDelegate.getSp16StepValue());
        sp16Stepper.setTag(1);
        items.add(new Item(sp16Stepper, sp16Stepper.getType()));

        ListItemStepper sp24Stepper = new ListItemStepper();
        if (sp24 == null) {
            sp24 = appDelegate.getSp24DefaultValue();
        }
        sp24Stepper.setValue(sp24);
        sp24Stepper.setDecimals("#");
        sp24Stepper.setMaximumValue(appDelegate.getSp24MaximumValue());
        sp24Stepper.setMinimumValue(appDelegate.getSp24MinimumValue());
        sp24Stepper.setStepValue(appDelegate.getSp24StepValue());
        sp24Stepper.setTag(2);
        items.add(new Item(sp24Stepper, sp24Stepper.getType()));

        // Add the notes section
        ListItemSection notesSection = new ListItemSection();
        notesSection.setFirstText(mContext.getString(R.string.notes_section));
        items.add(new Item(notesSection, notesSection.getType()));

        final ListItemObservation listItemObservation = new ListItemObservation();
        // Restores typed notes when the list is rebuilt.
        if (observations != null) {
            listItemObservation.setFirstText(observations);
        }
        items.add(new Item(listItemObservation, listItemObservation.getType()));

        // Trailing blank row, inflated as clickable in getView's default branch.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        adapter = new ArrayAdapter(mContext,
                R.layout.list_item_data_entry,
                R.id.text1,
                items) {

            // Inflates a fresh view on every call and ignores convertView, so listeners and labels
            // are bound again each time a row is drawn. This is also how notifyDataSetChanged
            // makes a stepper show an updated value.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Fill the view
                View v = null;
                Item item = items.get(position);

                // The row type is an R.integer resource id stored in the Item, and each value
                // picks a different layout.
                switch (item.getType()) {
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView hintTextView = (TextView) v.findViewById(R.id.main_label);
                        hintTextView.setHint(listItemOptionAction.getFirstText());
                        hintTextView.setTextColor(Color.GRAY);
                        // While the entry time is null, only the gray hint is shown. Otherwise
                        // both option rows format the same Date: tag 1 with the date format and
                        // tag 2 with the hour format.
                        if (appDelegate.getDataEntryTimeSelected() != null) {
                            switch (listItemOptionAction.getTag()) {
                                case 1:
                                    hintTextView.setTextColor(Color.BLACK);
                                    hintTextView.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormat()));
                                    break;
                                case 2:
                                    hintTextView.setTextColor(Color.BLACK);
                                    hintTextView.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormatHour()));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.integer.list_item_observation:
                        ListItemObservation listItemObservation = (ListItemObservation) item.getItem();
                        v = vi.inflate(R.layout.list_item_observation, null);

                        // Fills the field from the observations field rather than from the row
                        // item, so the text shown is always the latest edit.
                        final TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(observations);

                        text1.addTextChangedListener(new TextWatcher() {

                            // Copies every edit back into observations.
                            public void afterTextChanged(Editable s) {
                                observations = text1.getText().toString();
                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }
                        });
                        // While the finger is down, the list is asked not to intercept touches so
                        // the notes field can scroll its own text. The request is lifted on
                        // ACTION_UP, and returning false lets the text field still handle the
                        // touch normally.
                        text1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                if (view.getId() == R.id.text1) {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_UP:
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            break;
                                    }
                                }
                                return false;
                            }
                        });
                        break;
                    case R.integer.list_item_stepper:
                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                        v = vi.inflate(R.layout.list_item_stepper, null);

                        // Lets handleTouch see where on the row the touch landed before the list
                        // dispatches the item click.
                        v.setOnTouchListener(handleTouch);

                        // Any tag other than 0 or 1 is treated as sp24.
                        switch (listItemStepper.getTag()) {
                            case 0:
                                setupStepperSp8(listItemStepper, v);
                                break;
                            case 1:
                                setupStepperSp16(listItemStepper, v);
                                break;
                            default:
                                setupStepperSp24(listItemStepper, v);
                        }
                        // A clickable row view would take the tap itself; keeping it non-clickable
                        // lets the list's item click listener run for stepper rows.
                        v.setClickable(false);
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView sectionTextView = (TextView) v.findViewById(R.id.text1);
                        sectionTextView.setText(listItemSection.getFirstText());
                        // Section rows whose getHideTapEffect is true become clickable, which
                        // keeps the list's tap handling from reaching them.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };
        listView.setAdapter(adapter);

        // Handles taps on date and time option rows and on stepper rows; every other row type is
        // ignored here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item item = items.get(position);

                if (item.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();

                    // Before field creation, tag 1 opens a date picker and tag 2 a time picker,
                    // both input variants. Otherwise any option row, which can only be the time
                    // row, opens the plain time picker.
                    if (appDelegate.getEntryBeforeFieldCreation()) {
                        switch (listItemOptionAction.getTag()) {
                            case 1:
                                DialogFragment newFragment = new PickerMethods.DatePickerInputFragment();
                                newFragment.show(getFragmentManager(), "datePicker");
                                break;
                            case 2:
                                DialogFragment newTimeFragment = new PickerMethods.TimePickerInputFragment();
                                newTimeFragment.show(getFragmentManager(), "timePicker");
                                break;
                            default:
                                break;
                        }

                    } else {
                        DialogFragment newTimeFragment = new PickerMethods.TimePickerFragment();
                        newTimeFragment.show(getFragmentManager(), "timePicker");
                    }
                }
                if (item.getType()== R.integer.list_item_stepper) {
                    ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                    switch (listItemStepper.getTag()) {
                        case 0:
                            // The numeric input dialog opens only while the window is shown and
                            // the touch was not in the button area; inputDataValueSet receives the
                            // same "SP8" key back.
                            if (AddSoilMoistureViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                                if (!shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "SP8", listItemStepper);
                                }
                            }
                            break;
                        case 1:
                            if (AddSoilMoistureViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                                if (!shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "SP16", listItemStepper);
                                }
                            }

                            break;
                        case 2:
                            if (AddSoilMoistureViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                                if (!shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "SP24", listItemStepper);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Wires one stepper row to the sp8 field. A tap on minus or plus moves sp8 one step within the
     * row's limits and updates the label. A long press posts a StepperMethodsSp8 that starts from
     * the item's stored value and runs toward the minimum or maximum.
     */
    public void setupStepperSp8(ListItemStepper tableDataSt, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        Button minus = (Button) v.findViewById(R.id.minus_button);
        Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Setting the flag before posting is required, because the Runnable checks it on
                // its first run and would do nothing without it.
                mAutoDecrement = true;
                repeatUpdateHandler.post( new StepperMethodsSp8(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        // Release or cancel clears the flag, which stops the Runnable chain. Returning false keeps
        // the button's own click and long-click handling working.
        minus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                    mAutoDecrement = false;
                }

                return false;
            }
        });
        minus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                round(sp8, 0);
                // Steps only while above the minimum, then clamps the field. For example, with a
                // minimum of 0, a step of 5 and sp8 at 3, the result is 3 - 5 = -2, which is
                // clamped to 0.
                if( sp8 > tableDataSt.getMinimumValue() ) {
                    sp8 = sp8 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp8);
                    if (sp8 < tableDataSt.getMinimumValue()) {
                        sp8 = tableDataSt.getMinimumValue();
                    }
                    // The label shows the name, the value in the zero-precision format and the kPa
                    // unit.
                    mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble( sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        plus.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoIncrement = true;
                repeatUpdateHandler.post( new StepperMethodsSp8(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        plus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                    mAutoIncrement = false;
                }

                return false;
            }
        });
        plus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                round(sp8, 0);
                // Mirror of the minus button: steps only while below the maximum and clamps down
                // to it.
                if( sp8 < tableDataSt.getMaximumValue() ) {
                    sp8 = sp8 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp8);
                    if (sp8 > tableDataSt.getMaximumValue()) {
                        sp8 = tableDataSt.getMaximumValue();
                    }
                    mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble( sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        // Shows the current value as soon as the row is bound.
        mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble( sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    /**
     * Same wiring as setupStepperSp8, but it reads and writes sp16, uses the sp16 label and posts
     * StepperMethodsSp16.
     */
    public void setupStepperSp16(ListItemStepper tableDataSt, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        Button minus = (Button) v.findViewById(R.id.minus_button);
        Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;

                // Starts the repeat from the item's stored value with the minimum as the limit.
                repeatUpdateHandler.post( new StepperMethodsSp16(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        minus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                    mAutoDecrement = false;
                }

                return false;
            }
        });
        minus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit checks and clamping match the sp8 stepper, using this row's own
                // minimum, maximum and step.
                round(sp16, 0);
                if( sp16 > tableDataSt.getMinimumValue() ) {
                    sp16 = sp16 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp16);
                    if (sp16 < tableDataSt.getMinimumValue()) {
                        sp16 = tableDataSt.getMinimumValue();
                    }
                    mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble( sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        plus.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoIncrement = true;

                repeatUpdateHandler.post( new StepperMethodsSp16(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        plus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                    mAutoIncrement = false;
                }

                return false;
            }
        });
        plus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                round(sp16, 0);
                if( sp16 < tableDataSt.getMaximumValue() ) {
                    sp16 = sp16 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp16);
                    if (sp16 > tableDataSt.getMaximumValue()) {
                        sp16 = tableDataSt.getMaximumValue();
                    }
                    mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble( sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble( sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    /**
     * Same wiring as setupStepperSp8, but it reads and writes sp24, uses the sp24 label and posts
     * StepperMethodsSp24.
     */
    public void setupStepperSp24(ListItemStepper tableDataSt, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        Button minus = (Button) v.findViewById(R.id.minus_button);
        Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;

                repeatUpdateHandler.post( new StepperMethodsSp24(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        minus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                    mAutoDecrement = false;
                }

                return false;
            }
        });
        minus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                round(sp24, 0);
                if( sp24 > tableDataSt.getMinimumValue() ) {
                    sp24 = sp24 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp24);
                    if (sp24 < tableDataSt.getMinimumValue()) {
                        sp24 = tableDataSt.getMinimumValue();
                    }
                    mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble( sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        plus.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoIncrement = true;

                // Starts the repeat with the maximum as the limit.
                repeatUpdateHandler.post( new StepperMethodsSp24(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });
        plus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                    mAutoIncrement = false;
                }

                return false;
            }
        });
        plus.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                round(sp24, 0);
                // Steps only while below the maximum, then clamps sp24 down to it.
                if( sp24 < tableDataSt.getMaximumValue() ) {
                    sp24 = sp24 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp24);
                    if (sp24 > tableDataSt.getMaximumValue()) {
                        sp24 = tableDataSt.getMaximumValue();
                    }
                    mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble( sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });
        mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble( sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    // Touches on the right side of a stepper row (the buttons area) must not open the input dialog
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getX();
            if (x > ((float) (v.getWidth()-(100 * getResources().getDisplayMetrics().scaledDensity)))) {
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }

            return false;
        }
    };

    /**
     * One repeat tick of a held sp8 button. Each run applies at most one step, copies the result
     * into sp8 and the item, and posts a fresh instance carrying the new value 50 ms later.
     * valueLimit is the maximum when the plus button started the repeat and the minimum when minus
     * did. Once at the limit, it keeps reposting without changing anything until the flag is
     * cleared.
     */
    class StepperMethodsSp8 implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp8(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;

            df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            // Increment is checked first. Because each instance reads the shared flags when it
            // runs, releasing the button ends the chain on the next tick, when nothing is
            // reposted.
            if (mAutoIncrement) {
                round(value, 0);
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);
                    // The field gets the stepped value and is then clamped. For example, a limit
                    // of 200, a step of 15 and a value of 190 give 205, so sp8 is set to 200.
                    sp8 = value;
                    if (sp8 > valueLimit) {
                        sp8 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble( sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                // Reposts even when no step was taken, so the chain lives exactly as long as the
                // flag.
                repeatUpdateHandler.postDelayed( new StepperMethodsSp8(value, valueLimit, title, item), 50);
            } else if ( mAutoDecrement ) {
                round(value, 0);
                // Decrement mirror: steps only while above the minimum held in valueLimit, then
                // clamps sp8 up to it.
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);
                    sp8 = value;
                    if (sp8 < valueLimit) {
                        sp8 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble( sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                repeatUpdateHandler.postDelayed( new StepperMethodsSp8(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Same repeat logic as StepperMethodsSp8, applied to sp16 and its label.
     */
    class StepperMethodsSp16 implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp16(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;

            df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            // Each tick reads the shared flags, so releasing the button stops the chain at the
            // next run.
            if (mAutoIncrement) {
                round(value, 0);
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);
                    sp16 = value;
                    if (sp16 > valueLimit) {
                        sp16 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble( sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                // Reschedules itself every 50 ms for as long as the increment flag is set.
                repeatUpdateHandler.postDelayed( new StepperMethodsSp16(value, valueLimit, title, item), 50);
            } else if ( mAutoDecrement ) {
                round(value, 0);
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);
                    sp16 = value;
                    if (sp16 < valueLimit) {
                        sp16 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble( sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                repeatUpdateHandler.postDelayed( new StepperMethodsSp16(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Same repeat logic as StepperMethodsSp8, applied to sp24 and its label.
     */
    class StepperMethodsSp24 implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp24(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;

            df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                round(value, 0);
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);
                    // The sp24 field gets the stepped value and is then clamped to the limit held
                    // by this chain.
                    sp24 = value;
                    if (sp24 > valueLimit) {
                        sp24 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble( sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                repeatUpdateHandler.postDelayed( new StepperMethodsSp24(value, valueLimit, title, item), 50);
            } else if ( mAutoDecrement ) {
                round(value, 0);
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);
                    sp24 = value;
                    if (sp24 < valueLimit) {
                        sp24 = valueLimit;
                    }
                    title.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble( sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
                // Reschedules itself every 50 ms for as long as the decrement flag is set.
                repeatUpdateHandler.postDelayed( new StepperMethodsSp24(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Rounds half up through BigDecimal built from the exact binary value of the double. For
     * example, round(2.5, 0) gives 3.0 and round(-2.5, 0) gives -3.0, because HALF_UP rounds away
     * from zero. A negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Keeps the menu so its first item can be enabled or disabled around a save, and forces that
     * item visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data_entry, menu);
        mainMenu = menu;

        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow clears the selected hourly output and the entry time in AppDelegate so
            // the next screen starts clean, then closes and drops the static instance.
            case android.R.id.home:
                appDelegate.setHourlyOutputSelected(null);
                appDelegate.setDataEntryTimeSelected(null);
                finish();
                AddSoilMoistureViewController.setActivityInstance(null);
                return true;
            case R.id.action_save:
                save();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enables the first menu item and reloads the hourly and daily screens only if they are
     * live. FieldsViewController is reloaded without a null check, so its instance must exist when
     * this runs. Shared selection state is then cleared before closing.
     */
    public void soilMoistureSet() {

        enableMenuButtons();
        if (HourlyOutputViewController.getActivityInstance() != null) {
            HourlyOutputViewController.getActivityInstance().reloadData();
        }
        if (DailyOutputViewController.getActivityInstance() != null) {
            DailyOutputViewController.getActivityInstance().reloadData();
        }

        FieldsViewController.getActivityInstance().reloadOutputData();

        appDelegate.setHourlyOutputSelected(null);
        appDelegate.setDataEntryTimeSelected(null);
        finish();
        AddSoilMoistureViewController.setActivityInstance(null);
    }

    public void soilMoistureSetFailed() {
        enableMenuButtons();
        // A message is shown only while this window is visible.
        if (getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Stores a value typed in the input dialog. "SP8" and "SP16" select their fields, and any
     * other key selects sp24. Only the maximum is enforced here: for example, an input of 250
     * against a maximum of 200 stores 200. notifyDataSetChanged then redraws the rows, so the
     * label shows the new value.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper) {
        switch (type) {
            case "SP8":
                sp8 = value;
                if (sp8 > appDelegate.getSp8MaximumValue()) {
                    sp8 = appDelegate.getSp8MaximumValue();
                }
                stepper.setValue(sp8);
                break;
            case "SP16":
                sp16 = value;
                if (sp16 > appDelegate.getSp16MaximumValue()) {
                    sp16 = appDelegate.getSp16MaximumValue();
                }
                stepper.setValue(sp16);
                break;
            default:
                sp24 = value;
                if (sp24 > appDelegate.getSp24MaximumValue()) {
                    sp24 = appDelegate.getSp24MaximumValue();
                }
                stepper.setValue(sp24);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * For a normal entry, the selected day's date is combined with the current hour, minute and
     * second. For example, a selected day D at a clock time of 14:37:09 gives D at 14:37:09.
     */
    public void setTime() {
        if (!appDelegate.getEntryBeforeFieldCreation()) {
            Calendar cal = Calendar.getInstance();
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minuteOfDay = cal.get(Calendar.MINUTE);
            cal.setTime(appDelegate.getDailyOutputSelected().getDate());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minuteOfDay);
            cal.set(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND));
            appDelegate.setDataEntryTimeSelected(cal.getTime());
        } else {
            // Before field creation there is no day to use, so the time is cleared and the
            // date-selected flag reset; the user must then pick both from the option rows.
            appDelegate.setDataEntryTimeSelected(null);
            appDelegate.setEntryBeforeFieldCreationSelectedDate(false);
        }
    }

    /**
     * Builds the entry from the fields, with the fixed source "U_s", and checks it with
     * validateSoilMoistureEntry. An entry added from the hourly action sheet skips the date range
     * check. Otherwise the first element of getModelOutputs serves as the latest entry, or an
     * empty DailyOutput when the list is empty, and validateDataEntry must also pass before
     * anything is sent.
     */
    public void save() {
        // Resetting the date first means a cleared entry time reaches validation as null, not as a
        // date left from an earlier attempt.
        hourlyOutput.setDate(null);
        // Set date
        if (appDelegate.getDataEntryTimeSelected() != null) {
            hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        }

        hourlyOutput.setSp8(sp8);
        hourlyOutput.setSp16(sp16);
        hourlyOutput.setSp24(sp24);
        hourlyOutput.setSource("U_s");
        hourlyOutput.setObservation(observations);

        ValidationReturn validationReturn = validationMethods.validateSoilMoistureEntry(hourlyOutput);

        // Verify if entry is valid
        if (validationReturn.getValid()) {
            // Skip date validation when adding from the hourly action sheet
            if (appDelegate.getAddingObservationInHourlyActionSheet()) {
                // Disable menu button
                disableMenuButton();

                // Set soil moisture entry
                SetSoilMoisture setSoilMoisture = new SetSoilMoisture();
                setSoilMoisture.set(mContext, hourlyOutput);
            } else {
                // Identify date of latest entry
                DailyOutput latestModelOutput = new DailyOutput();
                if (appDelegate.getModelOutputs().size() > 0) {
                    latestModelOutput = appDelegate.getModelOutputs().get(0);
                }
                ValidationReturn validateDataEntry = validationMethods.validateDataEntry(hourlyOutput, latestModelOutput.getDate(), appDelegate.getPagesCount());

                // Validate if the entry date is within a valid range
                if (validateDataEntry.getValid()) {
                    // Disable menu button
                    disableMenuButton();

                    // Set soil moisture entry
                    SetSoilMoisture setSoilMoisture = new SetSoilMoisture();
                    setSoilMoisture.set(mContext, hourlyOutput);
                } else {
                    if (getWindow().getDecorView().getRootView().isShown()) {
                        // A failed range check shows the dedicated date-range message instead of
                        // the generic one.
                        MessageMethods.showMessageDataEntryThirdyDays(mContext, hourlyOutput);
                    }
                }
            }
        } else {
            if (getWindow().getDecorView().getRootView().isShown()) {
                // An invalid entry shows the validator's own message, and only while this window
                // is visible.
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    public void enableMenuButtons() {
        // Uses the first menu item, so onCreateOptionsMenu must already have run.
        mainMenu.getItem(0).setEnabled(true);
    }

    public void disableMenuButton() {
        mainMenu.getItem(0).setEnabled(false);
    }

    /**
     * Rebuilds the rows so the option rows show the entry time now stored in AppDelegate; the
     * readings and notes survive because they live in fields.
     */
    public void setNewTime() {
        setupList();
    }

    /**
     * Builds a usage record stamped with the current time, the given type and content id, device,
     * language, OS version, platform 2 and the user's id, then sends it through SetLog.
     * AppDelegate must hold a user and an OS version, since both are dereferenced here.
     */
    public void prepareLog(String type, Integer content) {
        // Create log
        LogData log = new LogData();

        log.setDate(new Date());
        log.setContentId(content);
        log.setDevice(appDelegate.getDevice());
        log.setLanguageUser(appDelegate.getLanguageUser());
        log.setOs(appDelegate.getOsVersion().toString());
        log.setType(type);
        log.setPlatform(2);
        log.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLogMethods = new SetLog();
        setLogMethods.set(mContext, log);
    }

    /**
     * Unlike the up arrow, the back key leaves the selected hourly output and entry time in
     * AppDelegate as they are; it only closes and drops the static instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        AddSoilMoistureViewController.setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns the live screen, or null after any exit path has cleared it.
     */
    public static AddSoilMoistureViewController getActivityInstance() {
        return activityInstance;
    }
    public static void setActivityInstance(AddSoilMoistureViewController activityInstance) {
        AddSoilMoistureViewController.activityInstance = activityInstance;
    }
}
