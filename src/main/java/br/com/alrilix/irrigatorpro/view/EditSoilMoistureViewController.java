/*
 * Lets the user edit one hourly soil-moisture entry: a time, three soil-potential readings (sp8,
 * sp16, sp24) and a note, shown as ListView rows built by setupList. The fields sp8, sp16, sp24
 * and observations hold the unsaved edits. They are seeded from the selected hourly output on the
 * first list build, then changed by the stepper buttons, the long-press Runnables,
 * inputDataValueSet and the note's TextWatcher. save validates these into an HourlyOutput for
 * EditSoilMoisture, and delete sends the selected entry to DeleteDataEntry. The public result
 * callbacks re-enable the menu, and the success ones refresh other screens and close this one.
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
import br.com.alrilix.irrigatorpro.edit.EditSoilMoisture;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteSoilMoistureBottomSheetFragment;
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

/**
 * Screen state lives in instance fields shared by the list adapter, the row listeners and the
 * repeat Runnables, which all reach it through click, touch and Handler callbacks.
 */
public class EditSoilMoistureViewController extends AppCompatActivity {

    /**
     * Static handle to the live screen, set in configureView and cleared when the screen closes;
     * the item-click and failure handlers use it to check that the window is shown before opening
     * dialogs or messages, and other code reaches the screen through getActivityInstance.
     */
    private static EditSoilMoistureViewController activityInstance;

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * Kept from onCreateOptionsMenu so enableMenuButtons and disableMenuButtons can toggle items 0
     * and 1; those methods need the menu to exist first.
     */
    Menu mainMenu;

    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();
    ListView listView;
    ArrayAdapter adapter;
    /**
     * Rows in display order, rebuilt from scratch on every setupList call; the adapter and the
     * item-click listener both index into this list by position.
     */
    ArrayList<Item> items = new ArrayList<>();
    DeleteSoilMoistureBottomSheetFragment bottomSheetFragment;

    Calendar cal = Calendar.getInstance();
    /**
     * 12-hour clock with an AM/PM marker for the time row, e.g. 14:05 shows as 02:05 PM (the
     * marker text follows the default locale).
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    MessageMethods messageMethods;
    /**
     * Reused by save as the object sent for editing; each save overwrites all the fields it sets
     * before validating.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();

    /**
     * Current note text; null until setupList seeds it from the selected hourly output, then kept
     * in step with the note box by its TextWatcher.
     */
    String observations;
    ValidationMethods validationMethods;

    /**
     * Current edited soil-potential values; null until the first setupList seeds them, so later
     * rebuilds keep the user's unsaved changes. Written by the plus/minus taps, the long-press
     * Runnables and inputDataValueSet, and read by save.
     */
    Double sp8, sp16, sp24;

    /**
     * Runs the long-press repeat Runnables; it is created with the activity, so posted steps run
     * on the same thread as the buttons' touch callbacks.
     */
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Long-press flags shared by all three steppers: a long click sets one, ACTION_UP or
     * ACTION_CANCEL on the same button clears it, and each Runnable keeps reposting only while its
     * flag is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    // Set when the stepper row is touched in its rightmost 100sp (the buttons area), so the row click is ignored.
    Boolean shouldCancelClick = false;

    /**
     * Attached to each stepper row; it never consumes the event (returns false) and only records
     * whether the touch landed in the rightmost 100sp, so onItemClick can skip the value dialog
     * for taps aimed at the plus and minus buttons.
     */
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            Float width = (float) v.getWidth();

            // Converts 100sp to pixels with the font scale: with scaledDensity 2.0 the zone is
            // 200px, so on a 1080px-wide row any touch with x above 880 sets shouldCancelClick.
            float scale = getResources().getDisplayMetrics().scaledDensity;
            float viewSize = 100 * scale;

            if (x > width - viewSize) {
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_data_entry);
        configureView();
    }

    /**
     * Wires the screen to the current selections in AppDelegate; the field, daily output, hourly
     * output and probe selections must already be set, because each is read here.
     */
    public void configureView() {
        mContext = this;
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        changeTitle(mContext.getString(R.string.edit_soil_moisture));
        // Subtitle reads as the field name, a bar, then the daily output's date in the app's
        // chosen date format.
        changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));

        // The time row starts at the hourly output's own time; this must precede setupList, which
        // formats this value for the time row.
        appDelegate.setDataEntryTimeSelected(appDelegate.getHourlyOutputSelected().getDate());

        setupList();

        // Records that this edit screen was opened, passing the type code as given and the
        // selected probe's id to prepareLog.
        prepareLog("E_s", appDelegate.getProbeSelected().getProbeId());
    }

    /**
     * Builds nine rows in a fixed order: time section, time, soil-potential section, the sp8, sp16
     * and sp24 steppers (tags 0, 1, 2), notes section, note and a blank row. It then installs a
     * fresh adapter and click listener. setNewTime calls it again, so each rebuild reformats the
     * selected time while the edits stay in the fields.
     */
    public void setupList() {
        items = new ArrayList<>();

        ListItemSection listItemSectionTime = new ListItemSection();
        listItemSectionTime.setFirstText(mContext.getString(R.string.time));
        items.add(new Item(listItemSectionTime, listItemSectionTime.getType()));

        ListItemOptionAction listItemOptionActionTime = new ListItemOptionAction();
        listItemOptionActionTime.setFirstText(sdf.format(appDelegate.getDataEntryTimeSelected()));
        items.add(new Item(listItemOptionActionTime, listItemOptionActionTime.getType()));

        ListItemSection listItemSectionSoilPotential = new ListItemSection();
        listItemSectionSoilPotential.setFirstText(mContext.getString(R.string.soil_potential_section));
        items.add(new Item(listItemSectionSoilPotential, listItemSectionSoilPotential.getType()));

        ListItemStepper listItemStepperSp8 = new ListItemStepper();

        // Seeds from the selected hourly output only on the first build; later calls keep the
        // edited value.
        if (sp8 == null) {
            sp8 = appDelegate.getHourlyOutputSelected().getSp8();
        }
        listItemStepperSp8.setValue(sp8);
        listItemStepperSp8.setDecimals("##");
        listItemStepperSp8.setMaximumValue(appDelegate.getSp8MaximumValue());
        listItemStepperSp8.setMinimumValue(appDelegate.getSp8MinimumValue());
        listItemStepperSp8.setStepValue(appDelegate.getSp8StepValue());
        // The tag picks the value field in getView and onItemClick: 0 for sp8, 1 for sp16, 2 for
        // sp24.
        listItemStepperSp8.setTag(0);
        items.add(new Item(listItemStepperSp8, listItemStepperSp8.getType()));

        ListItemStepper listItemStepperSm16 = new ListItemStepper();

        if (sp16 == null) {
            sp16 = appDelegate.getHourlyOutputSelected().getSp16();
        }
        listItemStepperSm16.setValue(sp16);
        listItemStepperSm16.setDecimals("##");
        listItemStepperSm16.setMaximumValue(appDelegate.getSp16MaximumValue());
        listItemStepperSm16.setMinimumValue(appDelegate.getSp16MinimumValue());
        listItemStepperSm16.setStepValue(appDelegate.getSp16StepValue());
        listItemStepperSm16.setTag(1);
        items.add(new Item(listItemStepperSm16, listItemStepperSm16.getType()));

        ListItemStepper listItemStepperSm24 = new ListItemStepper();

        if (sp24 == null) {
            sp24 = appDelegate.getHourlyOutputSelected().getSp24();
        }
        listItemStepperSm24.setValue(sp24);
        listItemStepperSm24.setDecimals("##");
        listItemStepperSm24.setMaximumValue(appDelegate.getSp24MaximumValue());
        listItemStepperSm24.setMinimumValue(appDelegate.getSp24MinimumValue());
        listItemStepperSm24.setStepValue(appDelegate.getSp24StepValue());
        listItemStepperSm24.setTag(2);
        items.add(new Item(listItemStepperSm24, listItemStepperSm24.getType()));

        ListItemSection listItemSectionObservation = new ListItemSection();
        listItemSectionObservation.setFirstText(mContext.getString(R.string.notes_section));
        items.add(new Item(listItemSectionObservation, listItemSectionObservation.getType()));

        ListItemObservation listItemObservation = new ListItemObservation();

        // Same rule as the steppers: the saved note is used only while no edit has been captured.
        if (observations == null) {
            observations = appDelegate.getHourlyOutputSelected().getObservation();
        }
        listItemObservation.setFirstText(observations);
        items.add(new Item(listItemObservation, listItemObservation.getType()));

        // Trailing blank row; getView makes it clickable, so a tap on it is consumed by the row
        // view and never reaches onItemClick.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // Each getView call inflates a new view for the row's type and ignores convertView, so
        // listeners are attached to every freshly built row; rows are dispatched on the type id
        // stored with each Item.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_edit_data_entry, R.id.text1, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v;

                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_observation:
                        final ListItemObservation listItemObservation = (ListItemObservation) item.getItem();

                        v = vi.inflate(R.layout.list_item_observation, null);
                        final TextView text1 = (TextView) v.findViewById(R.id.text1);
                        // Shows the field value rather than the item's text, so a rebuilt row
                        // shows the latest typed note.
                        text1.setText(observations);
                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Copies every change back to observations, which is what save
                                // sends.
                                observations = text1.getText().toString();
                            }
                        });

                        text1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {

                                if (view.getId() == R.id.text1) {
                                    // While a finger is on the note box the ListView is told not
                                    // to intercept the gesture, so dragging scrolls the text
                                    // instead of the list; the block is released on ACTION_UP.
                                    // Returning false leaves normal text handling intact.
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
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();

                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView text2 = (TextView) v.findViewById(R.id.main_label);
                        text2.setText(listItemOptionAction.getFirstText());
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();

                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text3 = (TextView) v.findViewById(R.id.text1);
                        text3.setText(listItemSection.getFirstText());
                        // A clickable row view consumes taps itself, so a section row whose
                        // hide-tap flag is true never reaches onItemClick.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_stepper:
                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                        v = vi.inflate(R.layout.list_item_stepper, null);
                        // Records where the touch lands before the click is dispatched, which
                        // feeds shouldCancelClick.
                        v.setOnTouchListener(handleTouch);

                        // Tags 0 and 1 pick sp8 and sp16; every other tag falls through to sp24.
                        switch (listItemStepper.getTag()) {
                            case 0:
                                setupStepperSp8(listItemStepper, v);
                                break;
                            case 1:
                                setupStepperSp16(listItemStepper, v);
                                break;
                            default:
                                setupStepperSp24(listItemStepper, v);
                                break;
                        }

                        // Left non-clickable so a tap on the row body reaches onItemClick and can
                        // open the value dialog.
                        v.setClickable(false);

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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                // The time row opens a time picker fragment under the tag timePicker.
                if (item.getType() == R.integer.list_item_option_action) {
                    DialogFragment timeFragment = new PickerMethods.EditTimePickerFragment();
                    timeFragment.show(getFragmentManager(), "timePicker");
                }
                if (item.getType() == R.integer.list_item_stepper) {
                    ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                    switch (listItemStepper.getTag()) {
                        case 0:
                            // A value dialog opens only while the window is shown and the touch
                            // did not fall in the buttons zone; the label passed is the same one
                            // inputDataValueSet switches on.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false) {
                                messageMethods.inputDataMessage(mContext, "SP8", listItemStepper);
                            }
                            break;
                        case 1:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false) {
                                messageMethods.inputDataMessage(mContext, "SP16", listItemStepper);
                            }
                            break;
                        case 2:
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false) {
                                messageMethods.inputDataMessage(mContext, "SP24", listItemStepper);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Binds one sp8 stepper row: plain taps change sp8 by one step with clamping, long presses
     * start a StepperMethodsSp8 loop, and touch-up or cancel ends that loop.
     */
    public void setupStepperSp8(ListItemStepper tableDataSt, View v) {
        final TextView mainText;
        final Button minus, plus;

        mainText = (TextView) v.findViewById(R.id.main_label);
        minus = (Button) v.findViewById(R.id.minus_button);
        plus = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoDecrement = true;
                // The loop starts from the row item's stored value and moves toward the minimum;
                // it keeps running until this button's touch listener clears mAutoDecrement.
                repeatUpdateHandler.post(new StepperMethodsSp8(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                return false;
            }
        });

        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ends the repeat loop when the finger lifts or the gesture is cancelled;
                // returning false lets the button still handle the event as a click or long click.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp8, 0);

                // No step once sp8 is at or below the minimum. Example with step 5 and minimum 0:
                // 3 becomes -2, is raised back to 0 below, and the label shows 0 kPa.
                if (sp8 > tableDataSt.getMinimumValue()) {
                    sp8 = sp8 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp8);

                    // Check if the decreased value is less than the minimum...
                    if (sp8 < tableDataSt.getMinimumValue()) {
                        sp8 = tableDataSt.getMinimumValue();
                    }

                    // The label is the field name, the value in the app's zero-decimal precision
                    // format, and the kPa unit.
                    mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new StepperMethodsSp8(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp8, 0);

                // Mirror of the minus tap: with step 5 and maximum 200, 198 becomes 203 and is
                // lowered to 200.
                if (sp8 < tableDataSt.getMaximumValue()) {
                    sp8 = sp8 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp8);

                    if (sp8 > tableDataSt.getMaximumValue()) {
                        sp8 = tableDataSt.getMaximumValue();
                    }

                    mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        // Shows the current field value whenever the row is built or rebuilt, e.g. after
        // inputDataValueSet calls notifyDataSetChanged.
        mainText.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    /**
     * Same wiring as setupStepperSp8, applied to sp16 with its own limits and label.
     */
    public void setupStepperSp16(ListItemStepper tableDataSt, View v) {
        final TextView mainText;
        final Button minus, plus;

        mainText = (TextView) v.findViewById(R.id.main_label);
        minus = (Button) v.findViewById(R.id.minus_button);
        plus = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new StepperMethodsSp16(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                return false;
            }
        });

        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp16, 0);

                // Example with step 5 and minimum 0: a tap at 3 takes sp16 to -2, then the clamp
                // below sets it to 0.
                if (sp16 > tableDataSt.getMinimumValue()) {
                    sp16 = sp16 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp16);

                    // Check if the decreased value is less than the minimum...
                    if (sp16 < tableDataSt.getMinimumValue()) {
                        sp16 = tableDataSt.getMinimumValue();
                    }

                    mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new StepperMethodsSp16(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp16, 0);

                if (sp16 < tableDataSt.getMaximumValue()) {
                    sp16 = sp16 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp16);

                    if (sp16 > tableDataSt.getMaximumValue()) {
                        sp16 = tableDataSt.getMaximumValue();
                    }

                    mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        mainText.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    /**
     * Same wiring as setupStepperSp8, applied to sp24 with its own limits and label.
     */
    public void setupStepperSp24(ListItemStepper tableDataSt, View v) {
        final TextView mainText;
        final Button minus, plus;

        mainText = (TextView) v.findViewById(R.id.main_label);
        minus = (Button) v.findViewById(R.id.minus_button);
        plus = (Button) v.findViewById(R.id.plus_button);

        DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new StepperMethodsSp24(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                return false;
            }
        });

        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp24, 0);

                if (sp24 > tableDataSt.getMinimumValue()) {
                    sp24 = sp24 - tableDataSt.getStepValue();
                    tableDataSt.setValue(sp24);

                    // Check if the decreased value is less than the minimum...
                    if (sp24 < tableDataSt.getMinimumValue()) {
                        sp24 = tableDataSt.getMinimumValue();
                    }

                    mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new StepperMethodsSp24(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valueDouble = round(sp24, 0);

                // Example with step 5 and maximum 200: a tap at 198 takes sp24 to 203, then the
                // clamp below sets it to 200.
                if (sp24 < tableDataSt.getMaximumValue()) {
                    sp24 = sp24 + tableDataSt.getStepValue();
                    tableDataSt.setValue(sp24);

                    if (sp24 > tableDataSt.getMaximumValue()) {
                        sp24 = tableDataSt.getMaximumValue();
                    }

                    mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }
            }
        });

        mainText.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
    }

    /**
     * One step of the sp8 long-press repeat. Each run reads the direction from the shared flags
     * and moves value one step toward valueLimit, which is the maximum when incrementing and the
     * minimum when decrementing. It writes the result to the item and sp8, refreshes the label,
     * then posts a new instance with the updated value 50 ms later. Once neither flag is set, run
     * does nothing and the chain stops.
     */
    class StepperMethodsSp8 implements Runnable {
        Double value, valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp8(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                double valueDouble = round(value, 0);

                // At the limit the value stays put, but the chain still reposts every 50 ms until
                // the button is released. Example with step 1 and limit 12, starting from 10: 11,
                // 12, then 12 repeatedly.
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);

                    sp8 = value;

                    // Check if the increased value is greater than the maximum...
                    if (sp8 > valueLimit) {
                        sp8 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                // A new instance is posted rather than this one, so each step carries its own
                // value forward.
                repeatUpdateHandler.postDelayed(new StepperMethodsSp8(value, valueLimit, title, item), 50);
            } else if (mAutoDecrement) {
                double valueDouble = round(value, 0);

                // Example with step 5 and minimum 0, starting from 7: 2, then -3, which sp8 shows
                // as 0, then no further change because value is no longer above the limit.
                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);

                    sp8 = value;

                    // Check if the decreased value is less than the minimum...
                    if (sp8 < valueLimit) {
                        sp8 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(sp8, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                repeatUpdateHandler.postDelayed(new StepperMethodsSp8(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Same repeat logic as StepperMethodsSp8, writing sp16 and its label.
     */
    class StepperMethodsSp16 implements Runnable {
        Double value, valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp16(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                double valueDouble = round(value, 0);

                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);

                    sp16 = value;

                    // Check if the increased value is greater than the maximum...
                    if (sp16 > valueLimit) {
                        sp16 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                repeatUpdateHandler.postDelayed(new StepperMethodsSp16(value, valueLimit, title, item), 50);
            } else if (mAutoDecrement) {
                double valueDouble = round(value, 0);

                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);

                    sp16 = value;

                    // Check if the decreased value is less than the minimum...
                    if (sp16 < valueLimit) {
                        sp16 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(sp16, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                repeatUpdateHandler.postDelayed(new StepperMethodsSp16(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Same repeat logic as StepperMethodsSp8, writing sp24 and its label.
     */
    class StepperMethodsSp24 implements Runnable {
        Double value, valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethodsSp24(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if (mAutoIncrement) {
                double valueDouble = round(value, 0);

                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);

                    sp24 = value;

                    // Check if the increased value is greater than the maximum...
                    if (sp24 > valueLimit) {
                        sp24 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                repeatUpdateHandler.postDelayed(new StepperMethodsSp24(value, valueLimit, title, item), 50);
            } else if (mAutoDecrement) {
                double valueDouble = round(value, 0);

                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);

                    sp24 = value;

                    // Check if the decreased value is less than the minimum...
                    if (sp24 < valueLimit) {
                        sp24 = valueLimit;
                    }

                    title.setText(mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(sp24, appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.kPa));
                }

                repeatUpdateHandler.postDelayed(new StepperMethodsSp24(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Rounds half up (away from zero on ties) through BigDecimal, e.g. round(2.5, 0) is 3.0 and
     * round(-2.5, 0) is -3.0. Because new BigDecimal(double) keeps the exact binary value,
     * round(1.005, 2) gives 1.0, not 1.01. A negative place count throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Inflates the menu and keeps it for enableMenuButtons and disableMenuButtons; item 0 is made
     * visible here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_data_entry, menu);
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    /**
     * Save validates and submits, delete asks first through the bottom sheet, and the up button
     * clears the selected entry time before closing and dropping the static instance.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                break;
            case R.id.action_delete:
                showBottomSheetDialog();
                break;
            case android.R.id.home:
                appDelegate.setDataEntryTimeSelected(null);
                finish();
                setActivityInstance(null);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Success path for the edit: it re-enables the menu, asks the fields, hourly and daily screens
     * to reload through their static instances, clears the selected time, then closes this screen.
     * All three of those instances must be set when this runs.
     */
    public void soilMoistureEdited() {
        enableMenuButtons();

        FieldsViewController.getActivityInstance().refreshData();
        HourlyOutputViewController.getActivityInstance().getData();
        DailyOutputViewController.getActivityInstance().getData();

        appDelegate.setDataEntryTimeSelected(null);

        finish();
        setActivityInstance(null);
    }

    /**
     * Failure path for the edit: the buttons come back so the user can retry, and the connection
     * error shows only if the window is still visible.
     */
    public void soilMoistureEditFailed() {
        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Success path for delete, shaped like soilMoistureEdited but calling the reload methods on
     * the daily, hourly and fields screens.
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

    public void dataEntryDeleteFailed() {
        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Applies a value typed in the input dialog: type SP8 or SP16 selects that field, and any
     * other type goes to sp24. A value above the field's maximum is lowered to it (250 with
     * maximum 200 gives 200) and stored on the stepper item. notifyDataSetChanged then rebuilds
     * the rows, so the labels read the new field values.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper) {
        switch (type) {
            case "SP8":
                sp8 = value;

                // Check if the increased value is greater than the maximum...
                if (sp8 > appDelegate.getSp8MaximumValue()) {
                    sp8 = appDelegate.getSp8MaximumValue();
                }

                stepper.setValue(sp8);
                break;
            case "SP16":
                sp16 = value;

                // Check if the increased value is greater than the maximum...
                if (sp16 > appDelegate.getSp16MaximumValue()) {
                    sp16 = appDelegate.getSp16MaximumValue();
                }

                stepper.setValue(sp16);
                break;
            default:
                sp24 = value;

                // Check if the increased value is greater than the maximum...
                if (sp24 > appDelegate.getSp24MaximumValue()) {
                    sp24 = appDelegate.getSp24MaximumValue();
                }

                stepper.setValue(sp24);
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the entry from the current edits: the selected hourly output's model id, the selected
     * entry time (null if none), the three readings, the source code as given and the note.
     * Nothing is sent unless validation passes. The menu is disabled while the request runs, and
     * soilMoistureEdited and soilMoistureEditFailed both re-enable it.
     */
    public void save() {
        hourlyOutput.setModelOutputId(appDelegate.getHourlyOutputSelected().getModelOutputId());
        hourlyOutput.setDate(null);
        if (appDelegate.getDataEntryTimeSelected() != null) {
            hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        }

        hourlyOutput.setSp8(sp8);
        hourlyOutput.setSp16(sp16);
        hourlyOutput.setSp24(sp24);

        hourlyOutput.setSource("U_s");
        hourlyOutput.setObservation(observations);

        ValidationReturn validationReturn = validationMethods.validateSoilMoistureEntry(hourlyOutput);

        if (validationReturn.getValid()) {
            disableMenuButtons();

            EditSoilMoisture editSoilMoisture = new EditSoilMoisture();
            editSoilMoisture.edit(hourlyOutput);
        } else {
            // Validation messages appear only while the window is shown.
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Items 0 and 1 are toggled together; onCreateOptionsMenu must have set mainMenu before this
     * runs.
     */
    public void enableMenuButtons() {
        mainMenu.getItem(0).setEnabled(true);
        mainMenu.getItem(1).setEnabled(true);
    }

    public void disableMenuButtons() {
        mainMenu.getItem(0).setEnabled(false);
        mainMenu.getItem(1).setEnabled(false);
    }

    /**
     * Disables the menu and requests deletion of the selected hourly output; dataEntryDeleted and
     * dataEntryDeleteFailed both re-enable it.
     */
    public void delete() {
        disableMenuButtons();

        DeleteDataEntry deleteDataEntry = new DeleteDataEntry();
        deleteDataEntry.delete(mContext, appDelegate.getHourlyOutputSelected());
    }

    /**
     * Dismisses any sheet already held before showing a new one, so repeated delete taps do not
     * stack sheets.
     */
    public void showBottomSheetDialog() {
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }

        bottomSheetFragment = new DeleteSoilMoistureBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Rebuilding the list reformats the time row from the selected time, while sp8, sp16, sp24 and
     * observations keep their edits.
     */
    public void setNewTime() {
        setupList();
    }

    /**
     * Builds a usage log record stamped with the current time, the device, the language, the OS
     * version, the fixed platform value and the current user id, then passes it with the context
     * to SetLog.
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
     * Besides the default back handling, it clears the static instance so getActivityInstance no
     * longer returns this screen.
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
     * Returns null once the screen has closed through back, up or a success callback.
     */
    public static EditSoilMoistureViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditSoilMoistureViewController activityInstance) {
        EditSoilMoistureViewController.activityInstance = activityInstance;
    }
}
