/*
 * Runs the screen for editing one saved hourly soil-temperature entry: the time, the maximum and
 * minimum temperature and a free-text note. setupList builds a fixed list of typed rows, and its
 * adapter wires stepper buttons, long-press auto-repeat and tap-to-type dialogs to the activity
 * fields maxTemp, minTemp and observations. These fields start from the hourly output selected in
 * AppDelegate and then hold the user's edits, so the list can be rebuilt without losing them. save
 * validates the values and hands them to EditTemperature, and delete hands the entry to
 * DeleteDataEntry. The success and failure handlers re-enable the menu, refresh the other screens
 * through their static instances, and close this one.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.DialogFragment;
import android.content.Context;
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
import br.com.alrilix.irrigatorpro.delete.DeleteDataEntry;
import br.com.alrilix.irrigatorpro.edit.EditTemperature;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteTemperatureBottomSheetFragment;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemObservation;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStepper;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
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

public class EditTemperatureViewController extends AppCompatActivity {

    //CLASSES----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Helpers built during field initialisation with this activity as their context;
     * descriptionMethods formats every temperature label on the stepper rows.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();

    //VIEW ELEMENTS----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    ListView listView;

    //VARIABLES----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    ValidationMethods validationMethods;
    /**
     * Set to this activity in configureView, so it is null until onCreate has run; every view,
     * string and dialog call below goes through it.
     */
    Context mContext;
    /**
     * Rows in display order; setupList replaces the whole list each time, and getView and
     * onItemClick both look rows up by position in it.
     */
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    /**
     * 12-hour clock with an AM/PM marker, so a time of 14:30 is shown on the time row as 02:30 PM.
     */
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    /**
     * Reused by every save call; save overwrites each of its fields before validation.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();
    /**
     * Posts the long-press repeat runnables on the thread that created the activity, so they can
     * change the row labels directly.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Shared by both steppers: set by a long press on a plus or minus button and cleared on
     * touch-up or cancel, which stops the repeat chain at its next tick.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Written by handleTouch before the row click is handled; true means the touch landed near the
     * stepper buttons, so the row must not open the typing dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * Null until setupList first loads it from the selected hourly output; after that it holds the
     * edited value and is what save sends.
     */
    Double maxTemp;
    Double minTemp;
    /**
     * Kept current by the note field's TextWatcher, so a rebuild of the list shows the text typed
     * so far.
     */
    String observations;
    /**
     * Null until onCreateOptionsMenu runs, which is why enableMenuButtons and disableMenuButtons
     * check it first.
     */
    Menu mainMenu;

    /**
     * Static reference that lets other classes reach the open editor; it is cleared each time this
     * screen finishes.
     */
    private static EditTemperatureViewController activityInstance;

    MessageMethods messageMethods;
    /**
     * Holds the last delete sheet shown, so showBottomSheetDialog can dismiss it before opening a
     * new one.
     */
    DeleteTemperatureBottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before configureView, because configureView looks up the list
        // view inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_data_entry);
        configureView();
    }

    /**
     * Order matters: the context and static instance are set first, and the entry time is copied
     * into AppDelegate before setupList, because the time row formats that value. The log call
     * runs last and uses the selected probe's id.
     */
    public void configureView(){
        //Init variables
        mContext = this;
        activityInstance = this;

        //Init toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Instantiate view elements
        listView = (ListView) findViewById(R.id.list);

        //Init classes
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        //Change the title of the view
        changeTitle(mContext.getString(R.string.edit_soil_temperature));
        // Subtitle is the field name and the day, joined by " | ", for example "Field A | <day in
        // the user's date format>".
        changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));

        //Set data entry time
        appDelegate.setDataEntryTimeSelected(appDelegate.getHourlyOutputSelected().getDate());

        //Setup list
        setupList();

        //Prepare Log
        prepareLog("E_t", appDelegate.getProbeSelected().getProbeId());
    }

    /**
     * Builds eight rows in a fixed order: 0 time header, 1 time, 2 temperature header, 3 max
     * stepper, 4 min stepper, 5 notes header, 6 note, 7 blank. It then installs a new adapter and
     * click listener. It is called again from setNewTime, and because each temperature and note
     * field is reloaded only when it is null, a rebuild keeps the user's edits.
     */
    public void setupList(){

        //Creates list array
        items = new ArrayList<>();



        //TIME ROW----------------------------------------------------------------------------------------------------------------------------------
        //Create ListItemSection
        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.time));

        //Add it to list
        items.add(new Item(listItemSection, listItemSection.getType()));

        //Create OptionActionItem
        final ListItemOptionAction listItemOptionAction = new ListItemOptionAction();
        // Formats the time now stored in AppDelegate, so a rebuild after the time picker shows the
        // newly chosen time.
        listItemOptionAction.setFirstText(sdf.format(appDelegate.getDataEntryTimeSelected()));

        //Add it to list
        items.add(new Item(listItemOptionAction, listItemOptionAction.getType()));



        //TEMPERATURE ROW----------------------------------------------------------------------------------------------------------------------------------
        //Create ListItemSection
        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.temperature_section));

        //Add it to list
        items.add(new Item(listItemSection, listItemSection.getType()));

        //Create stepperMaxTemperature
        final ListItemStepper listItemStepperMaxTemp = new ListItemStepper();
        // Loaded from the selected entry only on the first build; later builds keep the value the
        // user has set.
        if(maxTemp == null) maxTemp = appDelegate.getHourlyOutputSelected().getMaxTemp();
        listItemStepperMaxTemp.setValue(maxTemp);
        // Each stepper takes its limits and step size from AppDelegate; the buttons, the repeat
        // runnables and inputDataValueSet clamp against these limits.
        listItemStepperMaxTemp.setDecimals("0.0#");
        listItemStepperMaxTemp.setMaximumValue(appDelegate.getMaxTemperatureMaximumValue());
        listItemStepperMaxTemp.setMinimumValue(appDelegate.getMaxTemperatureMinimumValue());
        listItemStepperMaxTemp.setStepValue(appDelegate.getMaxTemperatureStepValue());
        // Tag 0 marks the maximum stepper; getView sends tag 0 to setupStepperMaxTemp and any
        // other tag to setupStepperMinTemp, and onItemClick maps tags 0 and 1 to the "MAT" and
        // "MIT" dialogs.
        listItemStepperMaxTemp.setTag(0);

        //Add it to list
        items.add(new Item(listItemStepperMaxTemp, listItemStepperMaxTemp.getType()));

        //Create stepperMinTemperature
        final ListItemStepper listItemStepperMinTemp = new ListItemStepper();
        if(minTemp == null) minTemp = appDelegate.getHourlyOutputSelected().getMinTemp();
        listItemStepperMinTemp.setValue(minTemp);
        listItemStepperMinTemp.setDecimals("#.#");
        listItemStepperMinTemp.setMaximumValue(appDelegate.getMinTemperatureMaximumValue());
        listItemStepperMinTemp.setMinimumValue(appDelegate.getMinTemperatureMinimumValue());
        listItemStepperMinTemp.setStepValue(appDelegate.getMinTemperatureStepValue());
        // Tag 1 marks the minimum stepper and selects the min-temperature code paths.
        listItemStepperMinTemp.setTag(1);

        //Add it to list
        items.add(new Item(listItemStepperMinTemp, listItemStepperMinTemp.getType()));



        //OBSERVATION ROW----------------------------------------------------------------------------------------------------------------------------------
        //Create ListItemSection
        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.notes_section));

        //Add it to list
        items.add(new Item(listItemSection, listItemSection.getType()));

        //Create ListItemObservation
        final ListItemObservation listItemObservation = new ListItemObservation();
        // A null note on the selected entry stays null here, so it is looked up again on each
        // rebuild until the user types.
        if(observations == null) observations = appDelegate.getHourlyOutputSelected().getObservation();
        listItemObservation.setFirstText(observations);

        //Add it to list
        items.add(new Item(listItemObservation, listItemObservation.getType()));



        //BLANK ROW----------------------------------------------------------------------------------------------------------------------------------
        //Create ListItemBlank
        ListItemBlank listItemBlank = new ListItemBlank();

        //Add it to list
        items.add(new Item(listItemBlank, listItemBlank.getType()));



        //SET LIST AND THEIR ACTIONS--------------------------------------------------------------------------------------------------------------
        //Sets content to list
        adapter = new ArrayAdapter(mContext, R.layout.list_item_edit_data_entry, R.id.text1, (ArrayList<Item>) items) {

            // Inflates a new view for each row and picks the layout from the row's type id, so
            // each row type in items needs a matching case here.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item currentItem = items.get(position);
                View view;

                switch (currentItem.getType()) {

                    // Header rows take their clickable state from the item; a clickable row view
                    // takes its own touches, so the list does not react when it is tapped.
                    case R.integer.list_item_section:

                        ListItemSection listItemSection = (ListItemSection) currentItem.getItem();

                        view = vi.inflate(R.layout.list_item_section, null);

                        TextView text1 = (TextView) view.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());

                        view.setClickable(listItemSection.getHideTapEffect());
                        break;

                    case R.integer.list_item_option_action:

                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) currentItem.getItem();

                        view = vi.inflate(R.layout.list_item_option_action, null);

                        TextView textView = (TextView) view.findViewById(R.id.main_label);
                        textView.setText(listItemOptionAction.getFirstText());
                        break;

                    // The stepper's plus and minus buttons get their listeners in
                    // setupStepperMaxTemp or setupStepperMinTemp, and the row's touch listener
                    // records where the finger landed.
                    case R.integer.list_item_stepper:

                        ListItemStepper dataUtilStepper = (ListItemStepper) currentItem.getItem();

                        view = vi.inflate(R.layout.list_item_stepper, null);
                        // Runs on each touch of the row, before the list's item click, so
                        // shouldCancelClick already holds the answer when onItemClick checks it.
                        view.setOnTouchListener(handleTouch);

                        switch (dataUtilStepper.getTag()){
                            case 0:
                                setupStepperMaxTemp(dataUtilStepper, view);
                                break;
                            default:
                                setupStepperMinTemp(dataUtilStepper, view);
                                break;
                        }

                        // Non-clickable, so taps on the row's label reach onItemClick and open the
                        // typing dialog.
                        view.setClickable(false);
                        break;

                    // Binds the field to observations rather than the item's own text, so the note
                    // shows what the user last typed even after a rebuild.
                    case R.integer.list_item_observation:

                        ListItemObservation listItemObservation = (ListItemObservation) currentItem.getItem();

                        view = vi.inflate(R.layout.list_item_observation, null);

                        final TextView text11 = (TextView) view.findViewById(R.id.text1);
                        text11.setText(observations);

                        text11.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {}

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Copies each change into observations, which is the value save
                                // sends.
                                observations = text11.getText().toString();
                            }
                        });

                        // Lets the note field scroll its own text inside the ListView: the parent
                        // is told not to intercept while the finger is down, and is released again
                        // on ACTION_UP.
                        text11.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (v.getId() ==R.id.text1) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction()&MotionEvent.ACTION_MASK){
                                        case MotionEvent.ACTION_UP:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            break;
                                    }
                                }
                                // Returning false leaves the touch to the text field's normal
                                // handling, such as cursor placement and typing.
                                return false;
                            }
                        });

                        break;

                    default:

                        view = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable blank row takes its own taps, so tapping it does nothing.
                        view.setClickable(true);
                        break;

                }

                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the time row and the two stepper rows react; header, note and blank rows
                // fall through both checks.
                Item currentItem = items.get(position);

                if(currentItem.getType() == R.integer.list_item_option_action){
                    // Opens the time picker; setNewTime rebuilds the list so the time row shows
                    // the time then stored in AppDelegate.
                    DialogFragment newFragment = new PickerMethods.EditTimePickerFragment();
                    newFragment.show(getFragmentManager(), "timePicker");
                }

                if(currentItem.getType() == R.integer.list_item_stepper){
                    final ListItemStepper listItemStepper = (ListItemStepper) currentItem.getItem();

                    switch (listItemStepper.getTag()){
                        case 0:
                            // The dialog opens only while the window is on screen and the touch
                            // was not in the button area; inputDataValueSet treats "MAT" as the
                            // maximum and any other tag as the minimum.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                messageMethods.inputDataMessage(mContext, "MAT", listItemStepper);

                            }
                            break;
                        case 1:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                messageMethods.inputDataMessage(mContext, "MIT", listItemStepper);
                            }
                            break;
                    }
                }

            }
        });

    }

    //Cancels the row click when the touch lands on the stepper buttons area
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        // Marks any touch within 100 scaled pixels of the row's right edge. For example, with a
        // row 1080 px wide and a scaled density of 3, the cutoff is 1080 - 300 = 780, so a touch
        // at x = 800 sets shouldCancelClick and one at x = 500 clears it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getX();
            Float width = (float) v.getWidth();
            float density = getResources().getDisplayMetrics().scaledDensity;
            float scaledPixels = 100 * density;

            if(x > (width - scaledPixels)){
                shouldCancelClick = true;
            }else{
                shouldCancelClick = false;
            }

            // Returning false keeps the touch flowing to the row and its buttons; this listener
            // only records the position.
            return false;
        }
    };

    /**
     * Wires the maximum stepper's buttons. A tap moves maxTemp by one step and clamps it to the
     * item's limits, and a long press starts a StepperMethodsMaxTemp chain that repeats until
     * release. The label is set once at the end from maxTemp, so each redraw shows the current
     * field value.
     */
    public void setupStepperMaxTemp(final ListItemStepper tableDataSt, View v){
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);

        Button minusButton = (Button) v.findViewById(R.id.minus_button);
        Button plusButton = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());


        //minus
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;
                // The chain starts from the item's stored value and walks toward the minimum
                // limit; mAutoDecrement must be true first, or the first run does nothing.
                repeatUpdateHandler.post( new StepperMethodsMaxTemp(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the flag on release or cancel is the only way the repeat chain stops;
                // the runnable checks it on each tick.
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Round the value, to prevent some problems with incrementation of double numbers
                round(maxTemp, 0);
                //If the value is not of lowest value
                if(maxTemp > tableDataSt.getMinimumValue()) {
                    //Decrement its value to the value of the Step Value that is set
                    maxTemp = (maxTemp - tableDataSt.getStepValue());
                    //Set the value to the object
                    tableDataSt.setValue(maxTemp);
                    //If after the subtraction the value is lesser than it should
                    if (maxTemp < tableDataSt.getMinimumValue()) {
                        //It is fixed to the value it should be
                        maxTemp = tableDataSt.getMinimumValue();
                    }
                    //Set the value and the subtitle of the object
                    mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
                }
            }
        });

        //plus
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new StepperMethodsMaxTemp(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Round the value, to prevent some problems with incrementation of double numbers
                round(maxTemp, 0);
                //If the value is not of highest value
                if(maxTemp < tableDataSt.getMaximumValue()) {
                    //Add its value to the value of the Step Value that is set
                    maxTemp = maxTemp + tableDataSt.getStepValue();
                    //Set the value to the object
                    tableDataSt.setValue(maxTemp);
                    //If after the addition the value is greater than it should
                    if (maxTemp > tableDataSt.getMaximumValue()) {
                        //It is fixed to the value it should be
                        maxTemp = tableDataSt.getMaximumValue();
                    }
                    //Set the value and the subtitle of the object
                    mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

                }
            }
        });

        // The label is "<max temp>: <value> <fahrenheit>", with the value formatted by
        // AppDelegate's zero-precision format.
        mainText.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
    }

    /**
     * Same wiring as setupStepperMaxTemp, but it reads and writes minTemp, uses the
     * min-temperature label, and starts StepperMethodsMinTemp chains.
     */
    public void setupStepperMinTemp(final ListItemStepper tableDataSt, View v){
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);

        Button minusButton = (Button) v.findViewById(R.id.minus_button);
        Button plusButton = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());


        //minus
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                mAutoDecrement = true;
                // Posts the first tick at once; later ticks are posted by the runnable itself.
                repeatUpdateHandler.post( new StepperMethodsMinTemp(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                return false;
            }
        });
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Round the value, to prevent some problems with incrementation of double numbers
                round(minTemp, 0);
                //If the value is not of lowest value
                if(minTemp > tableDataSt.getMinimumValue()) {
                    //Decrement its value to the value of the Step Value that is set
                    minTemp = (minTemp - tableDataSt.getStepValue());
                    //Set the value to the object
                    tableDataSt.setValue(minTemp);
                    //If after the subtraction the value is lesser than it should
                    if (minTemp < tableDataSt.getMinimumValue()) {
                        //It is fixed to the value it should be
                        minTemp = tableDataSt.getMinimumValue();
                    }
                    //Set the value and the subtitle of the object
                    mainText.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
                }
            }
        });

        //plus
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                // The plus chain uses the item's maximum as its limit, so the same runnable class
                // counts upward.
                repeatUpdateHandler.post(new StepperMethodsMinTemp(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Round the value, to prevent some problems with incrementation of double numbers
                round(minTemp, 0);
                //If the value is not of highest value
                if(minTemp < tableDataSt.getMaximumValue()) {
                    //Add its value to the value of the Step Value that is set
                    minTemp = minTemp + tableDataSt.getStepValue();
                    //Set the value to the object
                    tableDataSt.setValue(minTemp);
                    //If after the addition the value is greater than it should
                    if (minTemp > tableDataSt.getMaximumValue()) {
                        //It is fixed to the value it should be
                        minTemp = tableDataSt.getMaximumValue();
                    }
                    //Set the value and the subtitle of the object
                    mainText.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
                }
            }
        });

        // Sets the starting label from minTemp, which inputDataValueSet may have just clamped
        // before the adapter redraw.
        mainText.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));
    }

    /**
     * Rounds to the given decimal places with HALF_UP on the double's exact binary value, so
     * round(2.5, 0) is 3.0, round(-2.5, 0) is -3.0, and round(1.005, 2) is 1.0, because 1.005 is
     * stored as slightly less than that. Negative places throw IllegalArgumentException.
     */
    public static double round(double d, int places){
        if(places<0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * One tick of the minimum stepper's long-press repeat. It carries its own running value and
     * limit, and each tick posts a new instance holding the updated value. The limit is the
     * maximum when counting up and the minimum when counting down.
     */
    class StepperMethodsMinTemp implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsMinTemp(Double value, Double valueLimit, TextView title, ListItemStepper item){

            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            // The formatter is built from the item's decimals pattern when the runnable is
            // created.
            this.df = new DecimalFormat(item.getDecimals());

        }

        @Override
        public void run() {
            // Increment is checked first, so if both shared flags were set the chain would count
            // up.
            if(mAutoIncrement) {

                round(value, 0);

                // Steps only while short of the limit; minTemp is clamped, so a max of 100 with
                // step 1 and value 99.5 leaves minTemp at 100.
                if(value < valueLimit) {
                    value = (value + item.getStepValue());
                    item.setValue(value);
                    minTemp = value;

                    if (minTemp > valueLimit) {
                        minTemp = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

                }


                // Re-posts every 50 ms, about 20 ticks a second, even once the limit is reached.
                // It idles there until the touch listener clears the flag, after which the next
                // tick posts nothing and the chain ends.
                repeatUpdateHandler.postDelayed( new StepperMethodsMinTemp(value, valueLimit, title, item), 50);
            }else
            if(mAutoDecrement) {
                round(value, 0);
                // Counting down uses valueLimit as the floor; minTemp is clamped up to it when the
                // step overshoots.
                if(value > valueLimit) {
                    value = (value - item.getStepValue());

                    item.setValue(value);
                    minTemp = value;

                    if (minTemp < valueLimit) {
                        minTemp = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(minTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

                }
                // Keeps the downward chain going at 50 ms intervals while mAutoDecrement stays
                // true.
                repeatUpdateHandler.postDelayed( new StepperMethodsMinTemp(value, valueLimit, title, item), 50);
            }
        }

    }

    /**
     * Long-press repeat for the maximum stepper, identical to StepperMethodsMinTemp except that it
     * writes maxTemp and the max-temperature label.
     */
    class StepperMethodsMaxTemp implements Runnable {
       Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsMaxTemp(Double value, Double valueLimit, TextView title, ListItemStepper item){

            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;

            this.df = new DecimalFormat(item.getDecimals());

        }

        @Override
        public void run() {
            if(mAutoIncrement) {

                round(value, 0);

                // Steps up only while below the limit, then clamps maxTemp to that limit and
                // refreshes the row label.
                if(value < valueLimit) {
                    value = (value + item.getStepValue());
                    item.setValue(value);
                    maxTemp = value;

                    if (maxTemp > valueLimit) {
                        maxTemp = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

                }


                // Each tick hands the updated value to a fresh runnable, so the chain does not
                // read maxTemp back between ticks.
                repeatUpdateHandler.postDelayed( new StepperMethodsMaxTemp(value, valueLimit, title, item), 50);
            }else
            if(mAutoDecrement) {
                round(value, 0);
                // Steps down only while above the floor passed in at the long press.
                if(value > valueLimit) {
                    value = (value - item.getStepValue());

                    item.setValue(value);
                    maxTemp = value;

                    if (maxTemp < valueLimit) {
                        maxTemp = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(maxTemp, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

                }
                // The chain ends only when mAutoDecrement is cleared by the minus button's release
                // or cancel.
                repeatUpdateHandler.postDelayed( new StepperMethodsMaxTemp(value, valueLimit, title, item), 50);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stores the menu so the save and delete items can be disabled during server calls; item 0
        // is forced visible.
        getMenuInflater().inflate(R.menu.menu_edit_data_entry, menu);
        mainMenu = menu;

        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()){
                // Clears the chosen entry time before closing, so the next editor does not inherit
                // it, and drops the static instance.
                case android.R.id.home:
                    appDelegate.setDataEntryTimeSelected(null);
                    this.finish();
                    setActivityInstance(null);
                    return true;
                case R.id.action_delete:
                    // Delete is not immediate: it opens a confirmation sheet.
                    showBottomSheetDialog();
                    return true;
                case R.id.action_save:
                    save();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }


    }

    /**
     * Success path after an edit. It requires FieldsViewController, HourlyOutputViewController and
     * DailyOutputViewController each to have a live static instance, since all three are refreshed
     * before this screen clears the entry time and closes.
     */
    public void temperatureEdited(){
        //ACTION PERFORMED IF ALL THE TASKS IN THREAD WERE SUCCESSFULL---------------------------------

        //Set the menu buttons to available mode
        enableMenuButtons();

        //Refreshes data in fields view controller instance
        FieldsViewController.getActivityInstance().refreshData();

        //Refreshes data in hourly output view controller instance
        HourlyOutputViewController.getActivityInstance().getData();

        //Refreshes data in daily output view controller instance
        DailyOutputViewController.getActivityInstance().getData();

        //Sets the data entry time to null
        appDelegate.setDataEntryTimeSelected(null);

        //Finishes activity
        this.finish();
        setActivityInstance(null);

    }

    /**
     * Failure path after an edit: the menu is re-enabled so the user can retry, and the error
     * appears only while the screen is visible.
     */
    public void temperatureEditFailed(){
        //ACTION PERFORMED IF NOT ALL THE TASKS IN THREAD WERE SUCCESSFULL------------------------------

        //Set the menu buttons to available mode
        enableMenuButtons();

        //Show message of server error
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {

            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

        }
    }

    /**
     * Success path after a delete. It calls the reload methods, not the refresh ones, on the three
     * other screens, which must be open, then clears the time and closes.
     */
    public void dataEntryDeleted(){
        //ACTION PERFORMED IF ALL THE TASKS IN THREAD WERE SUCCESSFUL------------------------------

        //Enable buttons
        enableMenuButtons();

        //Refresh data
        DailyOutputViewController.getActivityInstance().reloadData();
        HourlyOutputViewController.getActivityInstance().reloadData();
        FieldsViewController.getActivityInstance().reloadOutputData();

        //Set data entry to null
        appDelegate.setDataEntryTimeSelected(null);

        //Close Activity
        this.finish();
        setActivityInstance(null);

    }

    /**
     * Failure path after a delete: the screen stays open with the menu re-enabled and a connection
     * error is shown.
     */
    public void dataEntryDeleteFailed(){
        //ACTION PERFORMED IF TASKS IN THREAD WERE NOT SUCCESSFUL------------------------------

        //Enable buttons
        enableMenuButtons();

        //Show message of error
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {

            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

        }
    }

    /**
     * Applies a typed value. "MAT" clamps it into the max-temperature limits and stores it in
     * maxTemp, and any other tag does the same for minTemp. For example, with a maximum limit of
     * 120, an entry of 130 becomes 120. The adapter then redraws, and the stepper labels read the
     * updated field.
     */
    public void inputDataValueSet(String tag, Double valueSet, ListItemStepper stepper){

        switch (tag){
            case "MAT":
                maxTemp = valueSet;

                //Changes value if a value limit is passed
                if (maxTemp > appDelegate.getMaxTemperatureMaximumValue()) {
                    maxTemp = appDelegate.getMaxTemperatureMaximumValue();
                } else if (maxTemp < appDelegate.getMaxTemperatureMinimumValue()) {
                    maxTemp = appDelegate.getMaxTemperatureMinimumValue();
                }
                stepper.setValue(maxTemp);

                break;
            default:
                minTemp = valueSet;

                //Changes value if a value limit is passed
                if (minTemp > appDelegate.getMinTemperatureMaximumValue()) {
                    minTemp = appDelegate.getMinTemperatureMaximumValue();
                } else if (minTemp < appDelegate.getMinTemperatureMinimumValue()) {
                    minTemp = appDelegate.getMinTemperatureMinimumValue();
                }
                stepper.setValue(minTemp);

                break;
        }



        //Notify the changes in dataadapter
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the entry from the edited fields on the selected entry's model output id. The date is
     * null unless an entry time is chosen, and the source is marked "U_t". The entry is sent only
     * if validation passes, and the menu stays disabled until temperatureEdited or
     * temperatureEditFailed re-enables it.
     */
    public void save(){

        //Set hourly output to save
        hourlyOutput.setModelOutputId(appDelegate.getHourlyOutputSelected().getModelOutputId());
        // Reset first, because the same hourlyOutput object is reused across saves.
        hourlyOutput.setDate(null); //If user edited date it is added to the hourly output
        if(appDelegate.getDataEntryTimeSelected() != null) hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        hourlyOutput.setMaxTemp(maxTemp);
        hourlyOutput.setMinTemp(minTemp);
        hourlyOutput.setSource("U_t");
        hourlyOutput.setObservation(observations);

        //Validates temperature entry
        ValidationReturn validationReturn = validationMethods.validateTemperatureEntry(hourlyOutput);

        //If it is valid it attempts to save the data
        if (validationReturn.getValid().booleanValue() == true) {

            // Disabled before the edit starts, so save and delete cannot be pressed again while it
            // runs.
            disableMenuButtons();

            //Creates object that edits data in main operation
            EditTemperature editTemperature = new EditTemperature();

            //Attempts to edit the data
            editTemperature.edit(hourlyOutput);

        } else {

            //If while being on screen it shows the message
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {

                // The validation message explains what was rejected; nothing is sent and the menu
                // stays enabled.
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }

        }
    }

    /**
     * Indices 0 and 1 are the two actions from the menu resource, and both are toggled together.
     */
    public void enableMenuButtons(){
        if(mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
        }

    }

    public void disableMenuButtons(){
        if(mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
        }
    }

    /**
     * Disables the menu, then asks DeleteDataEntry to remove the selected hourly output;
     * dataEntryDeleted or dataEntryDeleteFailed re-enable it.
     */
    public void delete(){
        disableMenuButtons();

        //Creates object that deletes data in main operation
        DeleteDataEntry deleteDataEntry = new DeleteDataEntry();

        //Attempts to delete the data
        deleteDataEntry.delete(mContext, appDelegate.getHourlyOutputSelected());
    }

    /**
     * Dismissing any earlier sheet first keeps at most one delete sheet from this screen on
     * display.
     */
    public void showBottomSheetDialog(){
        // Show bottom sheet dialog
        if(bottomSheetFragment != null){
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new DeleteTemperatureBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Rebuilds every row so the time row shows the time now stored in AppDelegate; the edited
     * temperatures and note are kept because they are no longer null.
     */
    public void setNewTime(){
        setupList();
    }

    //Log data is prepared and sent to api
    public void prepareLog(String type, Integer content){

        // Records when the editor opened, the content id passed in, the device, language, OS and
        // user from AppDelegate, and a fixed platform code, then passes the record to SetLog.
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        //Creates object that sends log
        SetLog setLog = new SetLog();

        //Attempts to send the log
        setLog.set(mContext, logData);
    }

    @Override
    public void onBackPressed() {

        // The static instance is cleared after the back action so other classes no longer reach
        // this closed screen.
        super.onBackPressed();
        this.finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null whenever no editor is open, so callers must check before use.
     */
    public static EditTemperatureViewController getActivityInstance()
    {
        return activityInstance;
    }

    public static void setActivityInstance(EditTemperatureViewController activityInstance)
    {
        EditTemperatureViewController.activityInstance = activityInstance;
    }
}
