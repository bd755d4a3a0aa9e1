/*
 * Runs a screen where the user records rain and irrigation amounts, a time (plus a date when the
 * entry comes before the field exists) and free-text notes, then saves them as an HourlyOutput.
 * onCreate calls configureView, which stamps a default entry time into the shared AppDelegate,
 * sets the titles, builds the row list and logs the visit. Stepper rows change the rain and
 * irrigation fields by tap, by long-press auto-repeat (Handler runnables driven by two shared
 * flags) or through an input dialog. Picker rows write the time into AppDelegate, and save
 * validates the fields and hands them to SetIrrigation. A static instance lets other screens reach
 * this activity while it is open.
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
import android.util.DisplayMetrics;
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
import br.com.alrilix.irrigatorpro.set.SetIrrigation;
import br.com.alrilix.irrigatorpro.set.SetLog;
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

public class AddIrrigationViewController extends AppCompatActivity {


    /** Global, static instance */
    private static AddIrrigationViewController activityInstance;

    /**
     * Shared singleton holding selection state that this screen both reads (field, daily output,
     * probe, limits) and writes (entry time, selected hourly output).
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;

    ListView listView;

    DescriptionMethods descriptionMethods = new DescriptionMethods(this);

    ConversionMethods conversionMethods = new ConversionMethods(this);

    DateMethods dateMethods = new DateMethods();

    ArrayAdapter adapter;

    ArrayList<Item> items = new ArrayList<>();

    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

    MessageMethods messageMethods;

    ValidationMethods validationMethods;

    /**
     * One instance is reused by every save call, which is why save resets its date to null before
     * filling it again.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();

    Menu mainMenu;

    /**
     * Null until setupList first runs, when it takes the default from AppDelegate; it then keeps
     * the user's value across list rebuilds, and save reads it directly.
     */
    Double rain;

    Double irrigation;

    /**
     * Kept up to date by the notes row's TextWatcher and written back into that row each time it
     * is redrawn.
     */
    String observations;

    /**
     * Created with the activity, so it posts the auto-repeat runnables to the thread that built
     * the activity.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press on a plus or minus button and cleared when that button sees ACTION_UP or
     * ACTION_CANCEL; each runnable checks it before stepping and reposting. Both flags are shared
     * by the rain and irrigation rows.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Written by handleTouch when a stepper row is touched, before the row click arrives, and read
     * by onItemClick to decide whether to open the input dialog.
     */
    Boolean shouldCancelClick = false;

    // Touches within the rightmost 100 scaled dp (the stepper buttons) cancel the row click
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {

        // Compares the touch x with the row width minus 100 scaled dp. Example: a 1080 px row with
        // scaledDensity 3 gives a cutoff of 1080 - 300 = 780, so x = 800 cancels the click and x =
        // 500 allows it.
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int imgWidth = v.getWidth();

            Float testng = Float.valueOf((float) imgWidth);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float fpixels = metrics.scaledDensity;
            float fdp = fpixels * 100.0F;

            if (x > (testng-fdp)){
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }

            // Returns false so the touch is not consumed and the row still receives its normal
            // click and press handling.
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before configureView, because that method looks up the list
        // view with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_data_entry);
        configureView();
    }

    /**
     * Order matters here: mContext must be set before the helpers that take it, and setTime must
     * run before setupList so the time row can draw the default time.
     */
    public void configureView(){

        mContext = this;

        activityInstance = this;

        // The home arrow it shows is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        messageMethods = new MessageMethods(mContext);

        validationMethods = new ValidationMethods(mContext);

        changeTitle(mContext.getString(R.string.rain_irrigation));

        setTime();

        // In the normal flow the subtitle is the field name plus the selected day's date. When the
        // entry comes before field creation there is no selected day, so it shows the field
        // season's name instead.
        if (appDelegate.getEntryBeforeFieldCreation() == false){
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));
        } else {
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
        }

        setupList();

        // Records a log entry of type "I_w" for the currently selected probe each time the screen
        // is configured.
        prepareLog("I_w", appDelegate.getProbeSelected().getProbeId());

    }

    /**
     * Builds the row model from scratch on every call. In before-field-creation mode there are ten
     * rows: date section, date picker (tag 1), time section, time picker (tag 2), water section,
     * rain stepper, irrigation stepper, notes section, notes and a trailing blank. Otherwise the
     * two date rows are left out, giving eight. A new adapter is created and attached each time.
     */
    public void setupList(){

        Item item;

        // A fresh list is needed because the adapter created below captures it, and onItemClick
        // and getView look rows up in it by position.
        items = new ArrayList<>();

        if (appDelegate.getEntryBeforeFieldCreation()){

            ListItemSection listItemSectionDate = new ListItemSection();

            listItemSectionDate.setFirstText(mContext.getString(R.string.date_section));

            item = new Item(listItemSectionDate, listItemSectionDate.getType());

            items.add(item);

            ListItemOptionAction listItemOptionActionDate = new ListItemOptionAction();

            listItemOptionActionDate.setFirstText(mContext.getString(R.string.tap_to_select_date));

            // Tag 1 marks the date row. getView formats it with the date pattern and onItemClick
            // opens the date picker for it.
            listItemOptionActionDate.setTag(1);

            item = new Item(listItemOptionActionDate, listItemOptionActionDate.getType());

            items.add(item);

        }

        ListItemSection listItemSectionTime = new ListItemSection();

        listItemSectionTime.setFirstText(mContext.getString(R.string.time));

        item = new Item(listItemSectionTime, listItemSectionTime.getType());

        items.add(item);

        ListItemOptionAction listItemOptionActionTime = new ListItemOptionAction();

        listItemOptionActionTime.setFirstText(mContext.getString(R.string.tap_to_select_time));

        // Tag 2 marks the time row, formatted with the hour pattern and answered by the time
        // picker.
        listItemOptionActionTime.setTag(2);

        item = new Item(listItemOptionActionTime, listItemOptionActionTime.getType());

        items.add(item);

        ListItemSection listItemSectionRainIrrigation = new ListItemSection();

        listItemSectionRainIrrigation.setFirstText(mContext.getString(R.string.water_intake));

        item = new Item(listItemSectionRainIrrigation, listItemSectionRainIrrigation.getType());

        items.add(item);

        ListItemStepper listItemStepperRain = new ListItemStepper();

        // The default is only applied when no value exists yet, so a value the user already set
        // survives when setNewTime rebuilds the list.
        if (rain == null){
            rain = appDelegate.getRainDefaultValue();
        }

        listItemStepperRain.setValue(rain);

        // Decimal pattern for the stepper; the rain label itself is formatted with AppDelegate's
        // two-decimal precision format.
        listItemStepperRain.setDecimals("0.00#");

        listItemStepperRain.setMaximumValue(appDelegate.getRainMaximumValue());

        listItemStepperRain.setMinimumValue(appDelegate.getRainMinimumValue());

        listItemStepperRain.setStepValue(appDelegate.getRainStepValue());

        // Tag 0 sends this row to setupStepperRain in getView and makes onItemClick open the input
        // dialog with type "R".
        listItemStepperRain.setTag(0);

        item = new Item(listItemStepperRain, listItemStepperRain.getType());

        items.add(item);

        ListItemStepper listItemStepperIrrigation = new ListItemStepper();

        if (irrigation == null){
            irrigation = appDelegate.getIrrigationDefaultValue();
        }

        listItemStepperIrrigation.setValue(irrigation);

        listItemStepperIrrigation.setDecimals("0.00#");

        listItemStepperIrrigation.setMaximumValue(appDelegate.getIrrigationMaximumValue());

        listItemStepperIrrigation.setMinimumValue(appDelegate.getIrrigationMinimumValue());

        listItemStepperIrrigation.setStepValue(appDelegate.getIrrigationStepValue());

        // Any tag other than 0 is drawn by setupStepperIrrigation; tag 1 also makes onItemClick
        // open the dialog with type "I".
        listItemStepperIrrigation.setTag(1);

        item = new Item(listItemStepperIrrigation, listItemStepperIrrigation.getType());

        items.add(item);

        ListItemSection listItemSectionObservation = new ListItemSection();

        listItemSectionObservation.setFirstText(mContext.getString(R.string.notes_section));

        item = new Item(listItemSectionObservation, listItemSectionObservation.getType());

        items.add(item);

        ListItemObservation listItemObservation = new ListItemObservation();

        // An empty notes row is left untouched until the user has typed something.
        if (observations != null){
            listItemObservation.setFirstText(observations);
        }

        item = new Item(listItemObservation, listItemObservation.getType());

        items.add(item);

        // Extra row at the end of the list, drawn by the default branch of getView with the blank
        // layout.
        ListItemBlank listItemBlank = new ListItemBlank();

        item = new Item(listItemBlank, listItemBlank.getType());

        items.add(item);

        adapter = new ArrayAdapter(mContext, R.layout.list_item_data_entry, R.id.text1, items){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = null;
                Item i = items.get(position);
                switch (i.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) i.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());
                        // A clickable row view handles its own taps, so the ListView does not fire
                        // onItemClick for it.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) i.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView text1Option = (TextView) v.findViewById(R.id.main_label);
                        // The prompt goes in as a hint, so it only shows while no text is set.
                        // Both picker rows format the same stored Date, the date row with the date
                        // pattern and the time row with the hour pattern.
                        text1Option.setHint(listItemOptionAction.getFirstText());
                        text1Option.setTextColor(Color.GRAY);
                        // With no entry time selected, both rows keep their gray hint.
                        if (appDelegate.getDataEntryTimeSelected() != null) {
                            switch (listItemOptionAction.getTag()) {
                                case 1:
                                    text1Option.setTextColor(Color.BLACK);
                                    text1Option.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormat()));
                                    break;
                                case 2:
                                    text1Option.setTextColor(Color.BLACK);
                                    text1Option.setText(dateMethods.dateToString(appDelegate.getDataEntryTimeSelected(), appDelegate.getDateFormatHour()));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.integer.list_item_observation:
                        ListItemObservation listItemObservation = (ListItemObservation) i.getItem();
                        v = vi.inflate(R.layout.list_item_observation, null);
                        TextView text1Obs = (TextView) v.findViewById(R.id.text1);
                        // Restores the typed notes, because this view is inflated again on every
                        // redraw.
                        text1Obs.setText(observations);
                        text1Obs.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Copies each edit into the field right away, so save and later
                                // redraws see the latest text without reading the view.
                                observations = text1Obs.getText().toString();
                            }
                        });
                        // Lets the notes box scroll inside the ListView. While a finger is down
                        // the parent is told not to intercept, and on ACTION_UP interception is
                        // allowed again. Masking with ACTION_MASK removes the pointer-index bits
                        // before the comparison.
                        text1Obs.setOnTouchListener(new View.OnTouchListener() {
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
                        ListItemStepper listItemStepper = (ListItemStepper) i.getItem();
                        v = vi.inflate(R.layout.list_item_stepper, null);
                        // handleTouch runs on every touch of this row, so shouldCancelClick
                        // already reflects where the finger landed when onItemClick fires.
                        v.setOnTouchListener(handleTouch);
                        switch (listItemStepper.getTag()) {
                            case 0:
                                setupStepperRain(listItemStepper, v);
                                break;
                            default:
                                setupStepperIrrigation(listItemStepper, v);
                                break;
                        }
                        // Not clickable, so a tap on the row body reaches the ListView's item
                        // click and opens the value dialog; the plus and minus buttons handle
                        // their own taps.
                        v.setClickable(false);
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // Clickable, so taps on the blank row are absorbed and never reach
                        // onItemClick.
                        v.setClickable(true);
                        break;
                }
                return v;
            }

        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item i = items.get(position);
                if (i.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) i.getItem();
                    // Only before-field-creation mode has a date row, so only that mode routes by
                    // tag. In the normal flow the sole picker row is the time row, which always
                    // gets the time picker.
                    if (appDelegate.getEntryBeforeFieldCreation()){
                        switch (listItemOptionAction.getTag()) {
                            case 1:
                                DialogFragment dateFragment = new PickerMethods.DatePickerInputFragment();
                                dateFragment.show(getFragmentManager(), "datePicker");
                                break;
                            case 2:
                                DialogFragment timeFragment = new PickerMethods.TimePickerInputFragment();
                                timeFragment.show(getFragmentManager(), "timePicker");
                                break;
                            default:
                                break;
                        }
                    } else {
                        DialogFragment timeFragment = new PickerMethods.TimePickerInputFragment();
                        timeFragment.show(getFragmentManager(), "timePicker");
                    }
                }
                if (i.getType() == R.integer.list_item_stepper) {
                    ListItemStepper listItemStepper = (ListItemStepper) i.getItem();
                    switch (listItemStepper.getTag()) {
                        case 0:
                            // The dialog is shown only while the window is on screen, and only
                            // when the touch was left of the button area.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                                if (!shouldCancelClick){
                                    // The "R" and "I" type codes match the ones inputDataValueSet
                                    // switches on to pick rain or irrigation.
                                    messageMethods.inputDataMessage(mContext, "R", listItemStepper);
                                }
                            }
                            break;
                        case 1:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                                if  (!shouldCancelClick){
                                    messageMethods.inputDataMessage(mContext, "I", listItemStepper);
                                }
                            }
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * Wires one rain stepper row. A tap moves rain by one step and a long press starts a
     * StepperMethodsRain chain that keeps stepping every 50 ms. Each change is clamped to the
     * row's limits and shown as the rain label with two decimals and inches.
     */
    public void setupStepperRain(final ListItemStepper tableDataSt, View v){

        final TextView mainText = (TextView) v.findViewById(R.id.main_label);

        Button btnDecrement = (Button) v.findViewById(R.id.minus_button);

        Button btnIncrement = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat decimalFormat = new DecimalFormat(tableDataSt.getDecimals());

        btnDecrement.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;
                // The chain starts from the stepper's stored value with the minimum as its limit.
                // Because this returns false, releasing the button also delivers a normal click,
                // which applies one more step.
                repeatUpdateHandler.post( new StepperMethodsRain(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                return false;
            }
        });

        // Clearing the flag on release or cancel makes the next scheduled run do nothing and stop
        // reposting. It returns false so the button's own click and long-click handling still run.
        btnDecrement.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement){
                    mAutoDecrement = false;
                }
                return false;
            }
        });


        btnDecrement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                round(rain, 2);

                // A step is only taken above the minimum, and an overshoot is pulled back to it.
                // Example: minimum 0, step 0.05 and rain 0.03 gives -0.02, which is clamped to 0.
                if (rain > tableDataSt.getMinimumValue()){
                    rain -= tableDataSt.getStepValue();
                    if (rain < tableDataSt.getMinimumValue()){
                        rain = tableDataSt.getMinimumValue();
                    }
                    tableDataSt.setValue(rain);
                    mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }

            }
        });

        btnIncrement.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoIncrement = true;
                repeatUpdateHandler.post( new StepperMethodsRain(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });

        btnIncrement.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        btnIncrement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                round(rain, 2);

                // Mirror of the decrement. Example: maximum 10, step 0.05 and rain 9.98 gives
                // 10.03, which is clamped to 10.
                if (rain < tableDataSt.getMaximumValue()){
                    rain += tableDataSt.getStepValue();
                    if (rain > tableDataSt.getMaximumValue()){
                        rain = tableDataSt.getMaximumValue();
                    }
                    tableDataSt.setValue(rain);
                    mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }

            }
        });

        // Shows the current rain value as soon as the row is drawn, before any button is pressed.
        mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));

    }

    /**
     * Same wiring as setupStepperRain, but it reads and writes the irrigation field, uses
     * StepperMethodsIrrigation for long presses and labels the row as irrigation.
     */
    public void setupStepperIrrigation(final ListItemStepper tableDataSt, View v){

        final TextView mainText = (TextView) v.findViewById(R.id.main_label);

        Button btnDecrement = (Button) v.findViewById(R.id.minus_button);

        Button btnIncrement = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat decimalFormat = new DecimalFormat(tableDataSt.getDecimals());

        btnDecrement.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;
                repeatUpdateHandler.post( new StepperMethodsIrrigation(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                return false;
            }
        });

        btnDecrement.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement){
                    mAutoDecrement = false;
                }
                return false;
            }
        });


        btnDecrement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                round(irrigation, 2);

                // Steps only above the minimum and clamps an overshoot to it, exactly as in the
                // rain handler.
                if (irrigation > tableDataSt.getMinimumValue()){
                    irrigation -= tableDataSt.getStepValue();
                    if (irrigation < tableDataSt.getMinimumValue()){
                        irrigation = tableDataSt.getMinimumValue();
                    }
                    tableDataSt.setValue(irrigation);
                    mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }

            }
        });

        btnIncrement.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoIncrement = true;
                repeatUpdateHandler.post( new StepperMethodsIrrigation(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });

        btnIncrement.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        btnIncrement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                round(irrigation, 2);

                // Steps only below the maximum and clamps an overshoot to it.
                if (irrigation < tableDataSt.getMaximumValue()){
                    irrigation += tableDataSt.getStepValue();
                    if (irrigation > tableDataSt.getMaximumValue()){
                        irrigation = tableDataSt.getMaximumValue();
                    }
                    tableDataSt.setValue(irrigation);
                    mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }

            }
        });


        // Initial label from the irrigation field so the row shows its value as soon as it is
        // drawn.
        mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));

    }

    /**
     * Rounds half-up at the given number of decimal places. new BigDecimal(double) keeps the exact
     * binary value, so 2.345, stored as 2.34499999..., rounds to 2.34 rather than 2.35. A negative
     * place count throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Each run applies one step and then posts a new instance carrying the updated value 50 ms
     * later. The chain ends at the first run where neither flag is set, because nothing is posted
     * then. Increment is checked first, so if both flags were set it would step up.
     */
    class StepperMethodsRain implements Runnable {

        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsRain(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                round(value, 2);
                // The carried value is not clamped, only rain is. Example: value 9.98, step 0.05
                // and limit 10 gives value 10.03 and rain 10. Later runs skip the step but keep
                // reposting until release.
                if (value < valueLimit){
                    value += item.getStepValue();
                    rain = value;
                    if (rain > valueLimit){
                        rain = valueLimit;
                    }
                    item.setValue(rain);
                    title.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                // Reposts even when the limit has been reached, so the chain lives as long as the
                // flag stays set.
                repeatUpdateHandler.postDelayed(new StepperMethodsRain(value, valueLimit, title, item ), 50);
            } else if ( mAutoDecrement ) {
                round(value, 2);
                if ( value > valueLimit){
                    value -= item.getStepValue();
                    rain = value;
                    if (rain < valueLimit){
                        rain = valueLimit;
                    }
                    item.setValue(rain);
                    title.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                repeatUpdateHandler.postDelayed(new StepperMethodsRain(value, valueLimit, title, item ), 50);
            }
        }
    }

    /**
     * Same repeat chain as StepperMethodsRain, but it writes the irrigation field and label.
     */
    class StepperMethodsIrrigation implements Runnable {

        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsIrrigation(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                round(value, 2);
                // As in the rain chain, only the irrigation field is clamped; the carried value
                // may pass the limit, which stops further steps.
                if (value < valueLimit){
                    value += item.getStepValue();
                    irrigation = value;
                    if (irrigation > valueLimit){
                        irrigation = valueLimit;
                    }
                    item.setValue(irrigation);
                    title.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                repeatUpdateHandler.postDelayed(new StepperMethodsIrrigation(value, valueLimit, title, item ), 50);
            } else if ( mAutoDecrement ) {
                round(value, 2);
                if ( value > valueLimit){
                    value -= item.getStepValue();
                    irrigation = value;
                    if (irrigation < valueLimit){
                        irrigation = valueLimit;
                    }
                    item.setValue(irrigation);
                    title.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                // Keeps polling every 50 ms while the decrement flag is set, even at the limit.
                repeatUpdateHandler.postDelayed(new StepperMethodsIrrigation(value, valueLimit, title, item ), 50);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 0 of this menu is the one shown here and enabled or disabled around a save, so the
        // code expects the save action to sit first.
        getMenuInflater().inflate(R.menu.menu_data_entry, menu);
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    /**
     * Home clears the selected hourly output and entry time from AppDelegate, then finishes and
     * drops the static instance. Save delegates to save().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                appDelegate.setHourlyOutputSelected(null);
                appDelegate.setDataEntryTimeSelected(null);
                finish();
                setActivityInstance(null);
                return true;
            case R.id.action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Re-enables the save button, reloads any open hourly and daily screens and the fields screen
     * through their static instances, clears the shared selections and closes this screen.
     */
    public void dataEntrySet(){

        enableMenuButtons();

        if (HourlyOutputViewController.getActivityInstance() != null) {
            HourlyOutputViewController.getActivityInstance().reloadData();
        }

        if (DailyOutputViewController.getActivityInstance() != null){
            DailyOutputViewController.getActivityInstance().reloadData();
        }

        FieldsViewController.getActivityInstance().reloadOutputData();

        appDelegate.setHourlyOutputSelected(null);
        appDelegate.setDataEntryTimeSelected(null);

        finish();

        setActivityInstance(null);

    }

    /**
     * Turns the save button back on so the user can retry, and shows the connection error only
     * while the window is visible.
     */
    public void dataEntrySetFailed(){

        enableMenuButtons();

        if (getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    /**
     * Stores a value typed into the dialog: "R" goes to rain and any other code to irrigation.
     * Only the AppDelegate maximum is applied. Example: maximum 10 and input 12 stores 10.
     * notifyDataSetChanged redraws the rows so the label reads the new field.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper){

        switch (type){
            case "R":
                rain = value;
                if (rain > appDelegate.getRainMaximumValue()){
                    rain = appDelegate.getRainMaximumValue();
                }
                stepper.setValue(rain);
                break;
            default:
                irrigation = value;
                if (irrigation > appDelegate.getIrrigationMaximumValue()){
                    irrigation = appDelegate.getIrrigationMaximumValue();
                }
                stepper.setValue(irrigation);
                break;
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * In the normal flow the entry time is the selected day's date with the current hour, minute
     * and second. Example: at 14:37:05 it becomes that day at 14:37:05, keeping the milliseconds
     * of the stored date. Before field creation no time is preset, and the date-selected flag is
     * reset so both pickers start empty.
     */
    public void setTime(){

        if (appDelegate.getEntryBeforeFieldCreation() == false){

            Calendar cal = Calendar.getInstance();
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minuteOfDay = cal.get(Calendar.MINUTE);

            cal.setTime(appDelegate.getDailyOutputSelected().getDate());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minuteOfDay);
            cal.set(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND));

            appDelegate.setDataEntryTimeSelected(cal.getTime());

        } else {
            appDelegate.setDataEntryTimeSelected(null);
            appDelegate.setEntryBeforeFieldCreationSelectedDate(false);
        }

    }

    /**
     * Copies the fields into the shared HourlyOutput with source "U" and runs the irrigation
     * check. Entries added from the hourly action sheet then go straight to SetIrrigation; others
     * first pass validateDataEntry against the newest model output date and the page count. The
     * save button is disabled before each send and re-enabled by dataEntrySet or
     * dataEntrySetFailed.
     */
    public void save(){

        // Reset first so a date from an earlier save does not carry over when no entry time is
        // selected now.
        hourlyOutput.setDate(null);

        if (appDelegate.getDataEntryTimeSelected() != null){
            hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        }

        hourlyOutput.setRain(rain);
        hourlyOutput.setIrrigation(irrigation);
        hourlyOutput.setSource("U");
        hourlyOutput.setObservation(observations);

        ValidationReturn validationReturn = validationMethods.validateIrrigationEntry(hourlyOutput);

        if (validationReturn.getValid()) {

            if (appDelegate.getAddingObservationInHourlyActionSheet()){

                disableMenuButton();

                new SetIrrigation().set(mContext, hourlyOutput);

            } else {

                DailyOutput latestModelOutput = new DailyOutput();

                // Element 0 is used as the newest output. With an empty list a fresh DailyOutput
                // is passed, so its date is whatever that class starts with.
                if (appDelegate.getModelOutputs().size() > 0){
                    latestModelOutput = appDelegate.getModelOutputs().get(0);
                }

                ValidationReturn validateDataEntry = validationMethods.validateDataEntry(hourlyOutput, latestModelOutput.getDate(), appDelegate.getPagesCount());

                if (validateDataEntry.getValid()) {

                    disableMenuButton();

                    new SetIrrigation().set(mContext, hourlyOutput);

                } else {

                    // Rejected entries only get their message while the window is visible, and the
                    // hourly output is passed along to that dialog.
                    if (getWindow().getDecorView().getRootView().isShown()){
                        MessageMethods.showMessageDataEntryThirdyDays(mContext, hourlyOutput);
                    }

                }

            }

        } else {

            if (getWindow().getDecorView().getRootView().isShown()){
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }

        }

    }

    /**
     * mainMenu is null until onCreateOptionsMenu runs, so both toggles check it before touching
     * item 0.
     */
    public void enableMenuButtons(){

        if (mainMenu != null){
            mainMenu.getItem(0).setEnabled(true);
        }

    }

    public void disableMenuButton(){

        if (mainMenu != null){
            mainMenu.getItem(0).setEnabled(false);
        }

    }

    /**
     * Rebuilding the list redraws the picker rows with the newly stored entry time, while the
     * rain, irrigation and notes fields keep their values.
     */
    public void setNewTime(){

        setupList();

    }

    /**
     * Builds a log record from the current time, the content id, device and language data,
     * platform code 2 and the current user's id, then passes it to SetLog.
     */
    public void prepareLog(String type, Integer content){

        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        new SetLog().set(mContext,logData);

    }

    @Override
    public void onBackPressed() {
        // The superclass already finishes the activity here. Unlike the home button, this path
        // leaves the selected hourly output and entry time in AppDelegate unchanged.
        super.onBackPressed();

        finish();

        setActivityInstance(null);

    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String title){
        getSupportActionBar().setSubtitle(title);
    }

    /**
     * Returns the open instance, or null after any of the exit paths has cleared it.
     */
    public static AddIrrigationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddIrrigationViewController activityInstance) {
        AddIrrigationViewController.activityInstance = activityInstance;
    }

}
