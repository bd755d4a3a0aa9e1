/*
 * Edits one hourly water-intake record (time, rain, irrigation and notes) that was picked on
 * another screen and is held in the shared AppDelegate singleton. configureView reads the selected
 * field, daily output, hourly output and probe from AppDelegate, seeds the editable time, builds
 * the list and writes a log entry. setupList rebuilds a ListView of section headers, a time row,
 * two stepper rows and a notes row, and each row writes back into the rain, irrigation and
 * observations fields. Those fields change on a tap of a stepper button, through Runnables that
 * repost themselves on a Handler while a long press is held, or through inputDataValueSet after
 * the pop-up dialog. save validates an HourlyOutput built from them and passes it to
 * EditIrrigation. The public completion methods re-enable the menu, refresh the other screens
 * through their static instances and close this one.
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
import br.com.alrilix.irrigatorpro.edit.EditIrrigation;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteIrrigationBottomSheetFragment;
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

public class EditIrrigationViewController extends AppCompatActivity {
    
    Context mContext;

    /**
     * Shared singleton that supplies the selected field, daily and hourly outputs, the stepper
     * limits and step sizes, and the date and precision formats; setupList and the button handlers
     * read it again on each use.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    ListView listView;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    Menu mainMenu;

    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    DeleteIrrigationBottomSheetFragment bottomSheetFragment;

    /**
     * Set in configureView and cleared whenever the screen closes. The click and error paths check
     * that this window is shown before they open a dialog or show a message.
     */
    private static EditIrrigationViewController activityInstance;

    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();

    Calendar cal = Calendar.getInstance();
    /**
     * The 12-hour pattern with an AM/PM marker renders a 14:05 time as "02:05 PM" in the time row.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    /**
     * rain, irrigation and observations stay null until the first setupList fills them from the
     * selected hourly output. After that they hold the user's edits, and save reads them.
     */
    Double rain;
    Double irrigation;
    String observations;

    /**
     * A single instance reused by every save; each call overwrites all the fields it sets before
     * validation.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_data_entry);
        configureView();
    }

    public void configureView() {
        mContext = this;
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        changeTitle(mContext.getString(R.string.edit_rain_irrigation));
        changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));
        // Seeds the editable time from the record's own date, because setupList formats this value
        // in the time row and needs it to be set first.
        appDelegate.setDataEntryTimeSelected(appDelegate.getHourlyOutputSelected().getDate());
        setupList();
        // Records that this screen was opened, with type code "E_w" and the selected probe's id as
        // the content.
        prepareLog("E_w", appDelegate.getProbeSelected().getProbeId());
    }

    public void setupList() {

        // Starts from an empty list on every call, so a rebuild from setNewTime replaces the eight
        // rows instead of appending to them. The final order is: time header, time, water header,
        // rain, irrigation, notes header, notes, blank.
        items = new ArrayList<>();

        // The Time Picker Cell
        ListItemSection listItemSectionTime = new ListItemSection();
        listItemSectionTime.setFirstText(mContext.getString(R.string.time));
        items.add(new Item(listItemSectionTime, listItemSectionTime.getType()));

        ListItemOptionAction listItemOptionActionTime = new ListItemOptionAction();
        listItemOptionActionTime.setFirstText(sdf.format(appDelegate.getDataEntryTimeSelected()));
        items.add(new Item(listItemOptionActionTime, listItemOptionActionTime.getType()));

        // The Irrigation and Rain Cells
        ListItemSection listItemSectionRainIrrigation = new ListItemSection();
        listItemSectionRainIrrigation.setFirstText(mContext.getString(R.string.water_intake));
        items.add(new Item(listItemSectionRainIrrigation, listItemSectionRainIrrigation.getType()));

        ListItemStepper listItemStepperRain = new ListItemStepper();
        // Reads the stored record only when the field is still null, so values edited before a
        // rebuild are not lost.
        if (rain == null) {
            rain = appDelegate.getHourlyOutputSelected().getRain();
        }
        listItemStepperRain.setValue(rain);
        listItemStepperRain.setDecimals("0.0#");
        listItemStepperRain.setMaximumValue(appDelegate.getRainMaximumValue());
        listItemStepperRain.setMinimumValue(appDelegate.getRainMinimumValue());
        listItemStepperRain.setStepValue(appDelegate.getRainStepValue());
        // Tag 0 sends this row to setupStepperRain in getView and to the "R" pop-up in
        // onItemClick; tag 1 on the irrigation row selects the irrigation paths.
        listItemStepperRain.setTag(0);
        items.add(new Item(listItemStepperRain, listItemStepperRain.getType()));

        ListItemStepper listItemStepperIrrigation = new ListItemStepper();
        if (irrigation == null) {
            irrigation = appDelegate.getHourlyOutputSelected().getIrrigation();
        }
        listItemStepperIrrigation.setValue(irrigation);
        listItemStepperIrrigation.setDecimals("#.#");
        listItemStepperIrrigation.setMaximumValue(appDelegate.getIrrigationMaximumValue());
        listItemStepperIrrigation.setMinimumValue(appDelegate.getIrrigationMinimumValue());
        listItemStepperIrrigation.setStepValue(appDelegate.getIrrigationStepValue());
        listItemStepperIrrigation.setTag(1);
        items.add(new Item(listItemStepperIrrigation, listItemStepperIrrigation.getType()));

        // The Notes Cells
        ListItemSection listItemSectionObservation = new ListItemSection();
        listItemSectionObservation.setFirstText(mContext.getString(R.string.notes_section));
        items.add(new Item(listItemSectionObservation, listItemSectionObservation.getType()));

        ListItemObservation listItemObservation = new ListItemObservation();
        if (observations == null) {
            observations = appDelegate.getHourlyOutputSelected().getObservation();
        }
        listItemObservation.setFirstText(observations);
        items.add(new Item(listItemObservation, listItemObservation.getType()));

        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // getView builds every row itself and never calls super, so the layout and text id passed
        // here only satisfy the constructor.
        adapter = new ArrayAdapter (mContext, R.layout.list_item_edit_data_entry, R.id.text1, items) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                View v;
                // A fresh view is inflated on every call and convertView is ignored, so every row
                // gets new listeners and reads the current fields each time the list redraws.
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Item item = (Item) items.get(position);

                // Row types are the R.integer identifiers that each list item reports through
                // getType.
                switch (item.getType()) {
                    case R.integer.list_item_option_action:
                        final ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);

                        final TextView text1 = (TextView) v.findViewById(R.id.main_label);
                        text1.setText(listItemOptionAction.getFirstText());
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView text1SecH = (TextView) v.findViewById(R.id.text1);
                        text1SecH.setText(listItemSection.getFirstText());
                        // A clickable row consumes its own taps, so the ListView neither
                        // highlights it nor calls onItemClick for it.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_observation:
                        final ListItemObservation listItemObservation = (ListItemObservation) item.getItem();
                        v = vi.inflate(R.layout.list_item_observation, null);
                        final TextView text1Note = (TextView) v.findViewById(R.id.text1);
                        // Shows the observations field rather than the item's text, so typed notes
                        // survive a rebuild of the list.
                        text1Note.setText(observations);

                        text1Note.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Copies the whole current text on every edit; save reads this
                                // field, so no separate commit step is needed.
                                observations = text1Note.getText().toString();
                            }

                        });

                        text1Note.setOnTouchListener(new View.OnTouchListener() {

                            public boolean onTouch(View view, MotionEvent event) {

                                // While a finger is down on the notes field, the ancestors are
                                // told not to intercept touches, so the field can handle the
                                // gesture itself. The block is released on ACTION_UP. Masking with
                                // ACTION_MASK removes the pointer index bits so that ACTION_UP is
                                // recognised.
                                if (view.getId() ==  R.id.text1) {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_UP:
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            break;
                                    }
                                }

                                // Return false to continue other actions
                                return false;
                            }

                        });
                        break;
                    case R.integer.list_item_stepper:
                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                        v = vi.inflate(R.layout.list_item_stepper, null);

                        // Touches near the right edge, where the buttons are, cancel the cell's click.
                        // Taps elsewhere on the cell show the input pop up.
                        v.setOnTouchListener(handleTouch);

                        // Tag 0 selects rain; any other tag falls through to the irrigation setup.
                        switch (listItemStepper.getTag()) {
                            case 0:
                                setupStepperRain(listItemStepper, v);
                                break;
                            default:
                                setupStepperIrrigation(listItemStepper, v);
                                break;
                        }

                        // Left non-clickable so a tap on the row body reaches the list's
                        // onItemClick, which opens the input pop-up. The plus and minus buttons
                        // handle their own taps.
                        v.setClickable(false);
                        break;
                    default:
                        // The trailing blank row is clickable, so it absorbs taps and never
                        // reaches onItemClick.
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };

        listView.setAdapter(adapter);

        // A tap on the time row opens the time picker. A tap on a stepper row opens the numeric
        // input dialog for rain ("R") or irrigation ("I"), but only when handleTouch did not mark
        // the touch as landing near the buttons.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item)items.get(position);

                if (item.getType() == R.integer.list_item_option_action) {
                    DialogFragment timeFragment = new PickerMethods.EditTimePickerFragment();
                    timeFragment.show(getFragmentManager(), "timePicker");
                }

                if (item.getType() == R.integer.list_item_stepper) {
                    ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                    switch (listItemStepper.getTag()) {
                        case 0:
                            // Depends on handleTouch having already run for this touch, because it
                            // sets shouldCancelClick before the ListView delivers the click.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                messageMethods.inputDataMessage(mContext, "R", listItemStepper);
                            }
                            break;
                        case 1:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                messageMethods.inputDataMessage(mContext, "I", listItemStepper);
                            }
                            break;
                    }

                }
            }
        });
    }

    /**
     * Written on every touch of a stepper row by handleTouch and read in onItemClick; true means
     * the touch landed in the button strip at the right edge.
     */
    Boolean shouldCancelClick = false;

    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Measures how far from the right edge the touch landed. With scaledDensity 2.0 the
            // strip is 200 px wide, so on a 1080 px row any x above 880 sets the flag. Returning
            // false lets the event carry on to the ListView and the buttons.
            int x = (int) event.getX();
            Float width = (float)v.getWidth();

            float scale = getResources().getDisplayMetrics().scaledDensity;
            float viewSize = 100 * scale;
            if(x > (width-viewSize)){
                shouldCancelClick = true;
            }
            else {
                shouldCancelClick = false;
            }
            return false;
        }
    };

    /**
     * Created while the activity is built on the main thread, so the posted stepper Runnables run
     * on the UI thread and can update the labels.
     */
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Shared by both steppers. A long press sets a flag and a touch up or cancel clears it. Each
     * Runnable tick checks the flags, and the chain stops reposting once both are false.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Wires the rain row's buttons to the rain field and the row's item, then writes the current
     * value into the label.
     */
    public void setupStepperRain(final ListItemStepper tableDataSt, View v) {

        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        Button minus = (Button) v.findViewById(R.id.minus_button);
        Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                // Starts a repeat from the item's current value toward the minimum; each tick
                // reposts a new Runnable after 50 ms until the press ends.
                repeatUpdateHandler.post(new StepperMethodsRain(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt) );
                // Returning false leaves the long press unhandled, so the button's click listener
                // still runs once when the finger lifts.
                return false;
            }
        });

        minus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only clears the auto-repeat flag; returning false keeps the button's normal
                // click and long-press handling working.
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                round(rain, 2);
                // Nothing changes once rain is at the minimum. Otherwise one step is subtracted
                // and the result is clamped: with rain 0.05, step 0.1 and minimum 0, the result
                // -0.05 becomes 0.
                if (rain > tableDataSt.getMinimumValue()) {
                    rain = rain - tableDataSt.getStepValue();
                    if (rain < tableDataSt.getMinimumValue()) {
                        rain = tableDataSt.getMinimumValue();
                    }
                    // Keeps the list item in step with the field, so the pop-up dialog and later
                    // redraws see the same value.
                    tableDataSt.setValue(rain);
                    mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                repeatUpdateHandler.post( new StepperMethodsRain(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt) );
                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                round(rain, 2);
                // Mirror of the minus handler. With rain 4.95, step 0.1 and maximum 5, the result
                // 5.05 is clamped to 5, and a tap at exactly 5 does nothing.
                if (rain < tableDataSt.getMaximumValue()) {
                    rain = rain + tableDataSt.getStepValue();
                    if (rain > tableDataSt.getMaximumValue()) {
                        rain = tableDataSt.getMaximumValue();
                    }
                    tableDataSt.setValue(rain);
                    mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
            }
        });

        // Initial label, built from the shared rain field with the two-decimal precision format
        // and the inches unit.
        mainText.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
    }

    /**
     * Same wiring as the rain stepper, but bound to the irrigation field, its limits and
     * StepperMethodsIrrigation.
     */
    public void setupStepperIrrigation(final ListItemStepper tableDataSt, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        Button minus = (Button) v.findViewById(R.id.minus_button);
        Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new StepperMethodsIrrigation(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                return false;
            }
        });

        minus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                round(irrigation, 2);
                // Subtracts one step while above the minimum, then clamps so irrigation never ends
                // below the configured floor.
                if (irrigation > tableDataSt.getMinimumValue()) {
                    irrigation = irrigation - tableDataSt.getStepValue();
                    if (irrigation < tableDataSt.getMinimumValue()) {
                        irrigation = tableDataSt.getMinimumValue();
                    }
                    tableDataSt.setValue(irrigation);
                    mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new StepperMethodsIrrigation(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                round(irrigation, 2);
                // Adds one step while below the maximum, then clamps so irrigation never ends
                // above the configured ceiling.
                if (irrigation < tableDataSt.getMaximumValue()) {
                    irrigation = irrigation + tableDataSt.getStepValue();
                    if (irrigation > tableDataSt.getMaximumValue()) {
                        irrigation = tableDataSt.getMaximumValue();
                    }
                    tableDataSt.setValue(irrigation);
                    mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
            }
        });

        mainText.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
    }

    /**
     * One tick of the irrigation auto-repeat. Each instance carries its own running value and
     * posts a successor with the updated value, so the count advances across ticks without reading
     * the field again.
     */
    class StepperMethodsIrrigation implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsIrrigation(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            super();
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            // Increment is checked first, so it wins if both flags are set. With value 1.9, step
            // 0.25 and limit 2, value becomes 2.15 and irrigation is clamped to 2. On the next
            // tick 2.15 is not below the limit, so only the repost happens.
            if(mAutoIncrement){
                round(value, 2);
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    irrigation = value;
                    if (irrigation > valueLimit) {
                        irrigation = valueLimit;
                    }
                    item.setValue(irrigation);
                    title.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                // Reposts even at the limit, so the chain ends only when the touch listener clears
                // the flag.
                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item), 50 );
            }  else if(mAutoDecrement){
                round(value, 2);
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    irrigation = value;
                    if (irrigation < valueLimit) {
                        irrigation = valueLimit;
                    }
                    item.setValue(irrigation);
                    title.setText(mContext.getString(R.string.irrigation) + ": " + descriptionMethods.setDescriptionDouble(irrigation, appDelegate.getPrecisionFormatTwo() + " " + mContext.getString(R.string.inches)));
                }
                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item), 50 );
            }
        }
    }

    /**
     * One tick of the rain auto-repeat, built the same way as StepperMethodsIrrigation but writing
     * to the rain field and label.
     */
    class StepperMethodsRain implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsRain(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            super();
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            // Increments toward the maximum and clamps rain at valueLimit, while the carried value
            // may run past it; decrement below mirrors this toward the minimum.
            if(mAutoIncrement){
                round(value, 2);
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    rain = value;
                    if (rain > valueLimit) {
                        rain = valueLimit;
                    }
                    item.setValue(rain);
                    title.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                // Schedules the next tick 50 ms later with the updated running value; this
                // continues until mAutoIncrement is cleared.
                repeatUpdateHandler.postDelayed( new StepperMethodsRain(value, valueLimit, title, item), 50 );
            }  else if(mAutoDecrement) {
                round(value, 2);
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    rain = value;
                    if (rain < valueLimit) {
                        rain = valueLimit;
                    }
                    item.setValue(rain);
                    title.setText(mContext.getString(R.string.rain) + ": " + descriptionMethods.setDescriptionDouble(rain, appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches));
                }
                repeatUpdateHandler.postDelayed(new StepperMethodsRain(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Rounds through BigDecimal from the exact binary value of the double, half up, to the given
     * number of decimal places; for example, round(1.2349, 2) gives 1.23. A negative places
     * argument throws IllegalArgumentException, and NaN or infinity makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_data_entry, menu);
        mainMenu = menu;
        // Menu items 0 and 1 are the two that enableMenuButtons and disableMenuButtons toggle;
        // storing the menu here is what lets those methods reach them.
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears the shared time selection before closing, so no other screen sees this
                // edit's time. The static instance is cleared as well.
                appDelegate.setDataEntryTimeSelected(null);
                finish();
                setActivityInstance(null);
                break;
            case R.id.action_save:
                save();
                break;
            case R.id.action_delete:
                showBottomSheetDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the three handled actions as consumed; other items go to the
        // superclass.
        return true;
    }

    /**
     * Success path after a save. It needs the fields, hourly and daily screens' static instances
     * to be set, because each is called directly and a null one would throw NullPointerException
     * before this screen closes.
     */
    public void irrigationEdited() {
        enableMenuButtons();
        FieldsViewController.getActivityInstance().refreshData();
        HourlyOutputViewController.getActivityInstance().getData();
        DailyOutputViewController.getActivityInstance().getData();
        appDelegate.setDataEntryTimeSelected(null);
        finish();
        setActivityInstance(null);
    }

    /**
     * Failure path after a save. It re-enables the menu so the user can retry, and shows a
     * connection error only while this window is visible.
     */
    public void irrigationEditFailed() {
        enableMenuButtons();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Success path after a delete. It reloads the daily, hourly and fields screens through their
     * static instances, clears the shared time and closes this screen.
     */
    public void dataEntryDeleted() {
        enableMenuButtons();
        DailyOutputViewController.getActivityInstance().reloadData();
        HourlyOutputViewController.getActivityInstance().reloadData();
        FieldsViewController.getActivityInstance().reloadOutputData();
        appDelegate.setDataEntryTimeSelected(null);
        finish();
        setActivityInstance(null);
    }

    /**
     * Failure path after a delete: the menu is re-enabled and a connection error is shown if the
     * window is visible.
     */
    public void dataEntryDeleteFailed() {
        enableMenuButtons();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Receives a value from the input dialog. "R" updates rain and any other type updates
     * irrigation, and each is capped at its AppDelegate maximum; with a maximum of 5, an entry of
     * 7.5 is stored as 5. notifyDataSetChanged makes getView redraw the stepper labels from the
     * fields.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper) {
        switch (type) {
            case "R":
                rain = value;
                if (rain > appDelegate.getRainMaximumValue()) {
                    rain = appDelegate.getRainMaximumValue();
                }
                stepper.setValue(rain);
                break;
            default:
                irrigation = value;
                if (irrigation > appDelegate.getIrrigationMaximumValue()) {
                    irrigation = appDelegate.getIrrigationMaximumValue();
                }
                stepper.setValue(irrigation);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    public void save () {
        // Reuses the selected record's id, so the edit targets that existing output.
        hourlyOutput.setModelOutputId(appDelegate.getHourlyOutputSelected().getModelOutputId());

        // Reset to null first, so a date from an earlier save cannot carry over when no time is
        // selected.
        hourlyOutput.setDate(null);
        if (appDelegate.getDataEntryTimeSelected() != null) {
            hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        }
        hourlyOutput.setRain(rain);
        hourlyOutput.setIrrigation(irrigation);
        hourlyOutput.setSource("U");
        hourlyOutput.setObservation(observations);

        // Validation runs before anything is sent. When it fails, only the validation message is
        // shown and the menu stays enabled.
        ValidationReturn validationReturn = validationMethods.validateIrrigationEntry(hourlyOutput);
        if (validationReturn.getValid()) {
            // Disables save and delete until one of the completion methods re-enables them, which
            // blocks repeated submissions while the edit is in flight.
            disableMenuButtons();
            EditIrrigation editIrrigation = new EditIrrigation();
            editIrrigation.edit(hourlyOutput);
        } else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Disables the menu before starting the delete of the selected hourly output; dataEntryDeleted
     * or dataEntryDeleteFailed re-enables it.
     */
    public void delete () {
        disableMenuButtons();
        DeleteDataEntry deleteDataEntry = new DeleteDataEntry();
        deleteDataEntry.delete(mContext, appDelegate.getHourlyOutputSelected());
    }

    /**
     * Dismisses any earlier sheet before showing a new one, so at most one delete confirmation
     * sheet is open.
     */
    public void showBottomSheetDialog () {
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new DeleteIrrigationBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * The menu is null until onCreateOptionsMenu runs, so both toggles do nothing before the menu
     * exists.
     */
    public void enableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
        }
    }

    public void disableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
        }
    }

    /**
     * Rebuilds the list so the time row shows the current shared time. Edited rain, irrigation and
     * notes are kept because those fields are no longer null.
     */
    public void setNewTime() {
        setupList();
    }

    /**
     * Builds a LogData entry stamped with the current time, the device, the user's language, the
     * OS version and the user id. The fixed platform value 2 is sent with it, and SetLog submits
     * the entry.
     */
    public void prepareLog(String type, Integer content) {
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLog = new SetLog();
        setLog.set(mContext, logData);
    }

    /**
     * The superclass handles the back navigation; the explicit finish and the cleared static
     * instance match the other ways this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null whenever the screen has been closed through one of the paths that clear the
     * instance.
     */
    public static EditIrrigationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditIrrigationViewController activityInstance) {
        EditIrrigationViewController.activityInstance = activityInstance;
    }
}
