/*
 * Runs the screen for editing a field's name, area, irrigation capacity and soil type, all of
 * which are read from and written to the shared temp field held by AppDelegate. setupList builds a
 * fixed list of rows whose views are made in the adapter's getView, where the two stepper rows get
 * their plus and minus handlers from setupStepper and setupStepperIrrigation. A long press on a
 * stepper button starts a chain of Runnables posted every 50 ms on one Handler, which keeps
 * stepping while the shared auto-increment or auto-decrement flag stays set and stops once a
 * touch-up clears it. Save validates the temp field and sends it through EditField, delete goes
 * through a bottom sheet and DeleteField, and the result methods then update the selection,
 * refresh the other screens and close this one. Editing actions check the selected farm's admin
 * flag and show an access-denied message when it is not set.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.delete.DeleteField;
import br.com.alrilix.irrigatorpro.edit.EditField;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFieldBottomSheetFragment;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInputCentered;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSelectSoilType;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStepper;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import com.google.android.gms.maps.GoogleMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditFieldViewController extends AppCompatActivity {
    /**
     * Static reference to the live screen, set in configureView and cleared whenever the screen
     * finishes; the isShown checks before every message go through it, and getActivityInstance
     * exposes it.
     */
    private static EditFieldViewController activityInstance;

    AppDelegate appDelegate;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    MessageMethods messageMethods;
    ValidationMethods validationMethods;

    Context mContext;
    ListView listView;
    ProgressBar progress;

    ArrayAdapter adapter;
    ArrayList<Item> items;

    ProgressDialog pg;
    Menu mainMenu;

    DeleteFieldBottomSheetFragment bottomSheetFragment;

    private GoogleMap map;
    View vMap;

    /**
     * Handler() with no arguments binds to the looper of the constructing thread; activities are
     * constructed on the main thread, so the stepper Runnables posted here run there and may
     * update views.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Shared by both steppers and both Runnable classes: set by a long press, cleared on touch-up
     * or cancel. A pending Runnable that finds both flags false does not repost, which ends the
     * repeat chain.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Written by handleTouch on every touch of a stepper row and read by onItemClick; true means
     * the touch landed on the button area, so that tap must not open the typed-value dialog.
     */
    Boolean shouldCancelClick = false;

    /**
     * The helpers made here are given the activity itself; MessageMethods and ValidationMethods
     * are built later in configureView from mContext.
     */
    public EditFieldViewController() {
        this.appDelegate = AppDelegate.getInstance();
        this.descriptionMethods = new DescriptionMethods(this);
        this.conversionMethods = new ConversionMethods(this);
        this.items = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_fields);

        configureView();
    }

    /**
     * Called from onCreate after setContentView, which the findViewById lookups below depend on.
     */
    public void configureView() {
        this.mContext = this;
        activityInstance = this;

        this.listView = (ListView) findViewById(R.id.list);
        this.progress = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner shows while the list is built and is hidden again at the end of setupList.
        progress.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.messageMethods = new MessageMethods(mContext);
        this.validationMethods = new ValidationMethods(mContext);

        changeTitle(this.mContext.getString(R.string.action_edit_field));

        // initializeData must run before setupList, because the soil row's label is chosen from
        // the soil type selection that initializeData seeds.
        initializeData();
        setupList();
        // Logs the opening of this screen with the selected field's id; getFieldSelected is used
        // here without a null check, so a field must already be selected when the screen starts.
        prepareLog("Fi_e", this.appDelegate.getFieldSelected().getFieldId());
    }

    /**
     * Rebuilds the row list from scratch and attaches a new adapter, so it can be called again, as
     * soilTypesLoaded does, to refresh every label from the temp field and the soil selection. The
     * nine rows are, in order: name header, name input, area header, area stepper, capacity
     * header, capacity stepper, soil header, soil picker and a blank row.
     */
    public void setupList() {
        items = new ArrayList<>();

        ListItemSection listItemSectionName = new ListItemSection();
        listItemSectionName.setFirstText(this.mContext.getString(R.string.action_name));
        items.add(new Item(listItemSectionName, listItemSectionName.getType()));

        ListItemInputCentered listItemInputName = new ListItemInputCentered();
        listItemInputName.setSecondText(this.mContext.getString(R.string.type_name));
        items.add(new Item(listItemInputName, listItemInputName.getType()));

        ListItemSection listItemSectionArea = new ListItemSection();
        listItemSectionArea.setFirstText(this.mContext.getString(R.string.area));
        items.add(new Item(listItemSectionArea, listItemSectionArea.getType()));

        ListItemStepper listItemStepper = new ListItemStepper();
        // The stepper's starting value comes from the temp field, which the +/- handlers and
        // display also read, so edits made before a rebuild are kept.
        listItemStepper.setValue(appDelegate.getTempField().getArea());
        listItemStepper.setDecimals("#.#");
        listItemStepper.setMaximumValue(appDelegate.getFieldAreaMaximumValue());
        listItemStepper.setMinimumValue(appDelegate.getFieldAreaMinimumValue());
        listItemStepper.setStepValue(appDelegate.getFieldAreaStepValue());
        // Tag 0 sends this row to setupStepper in getView and to the area dialog type in
        // onItemClick.
        listItemStepper.setTag(0);
        items.add(new Item(listItemStepper, listItemStepper.getType()));

        ListItemSection listItemSectionCapacity = new ListItemSection();
        listItemSectionCapacity.setFirstText(this.mContext.getString(R.string.irrigation_capacity));
        items.add(new Item(listItemSectionCapacity, listItemSectionCapacity.getType()));

        ListItemStepper listItemStepperIrrigation = new ListItemStepper();
        listItemStepperIrrigation.setSuffix(this.mContext.getString(R.string.inches));
        listItemStepperIrrigation.setValue(appDelegate.getTempField().getIrrigationCapacity());
        listItemStepperIrrigation.setDecimals("0.00#");
        listItemStepperIrrigation.setMaximumValue(appDelegate.getIrrigationCapacityMaximumValue());
        listItemStepperIrrigation.setMinimumValue(appDelegate.getIrrigationCapacityMinimumValue());
        listItemStepperIrrigation.setStepValue(appDelegate.getIrrigationCapacityStepValue());
        // Tag 1 selects setupStepperIrrigation and the irrigation capacity dialog type; getView
        // treats any tag other than 0 as irrigation.
        listItemStepperIrrigation.setTag(1);
        items.add(new Item(listItemStepperIrrigation, listItemStepperIrrigation.getType()));

        ListItemSection listItemSectionSoilType = new ListItemSection();
        listItemSectionSoilType.setFirstText(this.mContext.getString(R.string.soil_type));
        items.add(new Item(listItemSectionSoilType, listItemSectionSoilType.getType()));

        ListItemSelectSoilType listItemSelectSoilType = new ListItemSelectSoilType();

        // Without a selection the row shows a prompt text, which getView then greys out.
        if (appDelegate.getSoilTypeSelected() != null) {
            listItemSelectSoilType.setFirstText(this.appDelegate.getSoilTypeSelected().getName());
        } else {
            listItemSelectSoilType.setFirstText(this.mContext.getString(R.string.tap_to_select_soil_type));
        }

        items.add(new Item(listItemSelectSoilType, listItemSelectSoilType.getType()));

        // A trailing blank row; getView makes it clickable so a tap on it triggers no item click.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // Every getView call inflates a new row rather than reusing convertView, so the stepper
        // listeners and the name watcher are attached again to each new row view, and all of them
        // write to the shared temp field.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_edit_farm, R.id.text1, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);

                View v;

                // The case labels are resource integer ids, compared against the type each Item
                // was created with in setupList.
                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();

                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());

                        // A clickable row takes the touch itself, which keeps the list's highlight
                        // and onItemClick off that row.
                        v.setClickable(listItemSection.getHideTapEffect());

                        break;
                    case R.integer.list_item_select_soil_type:
                        ListItemSelectSoilType listItemSelectSoilType = (ListItemSelectSoilType) item.getItem();

                        v = vi.inflate(R.layout.list_item_select_soil_type, null);

                        TextView text1a = (TextView) v.findViewById(R.id.main_text);

                        // Both branches show the same text; only the colour differs, grey for the
                        // prompt and black for a chosen soil type.
                        if (appDelegate.getSoilTypeSelected() == null) {
                            text1a.setText(listItemSelectSoilType.getFirstText());
                            text1a.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                        } else {
                            text1a.setText(listItemSelectSoilType.getFirstText());
                            text1a.setTextColor(mContext.getResources().getColor(R.color.Black));
                        }

                        v.setClickable(listItemSelectSoilType.getHideTapEffect());
                        break;
                    case R.integer.list_item_stepper:
                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                        v = vi.inflate(R.layout.list_item_stepper, null);
                        // This row-level listener records where the touch fell before the list
                        // decides on an item click.
                        v.setOnTouchListener(handleTouch);

                        // getTag returns an Integer, so equals(0) compares it against a boxed
                        // zero.
                        if (listItemStepper.getTag().equals(0)) {
                            setupStepper(listItemStepper, v);
                        } else {
                            setupStepperIrrigation(listItemStepper, v);
                        }

                        // Leaving the stepper row unclickable lets a tap on its label reach
                        // onItemClick, which opens the typed-value dialog.
                        v.setClickable(false);
                        break;
                    case R.integer.list_item_input_centered:
                        final ListItemInputCentered listItemInput = (ListItemInputCentered) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_centered, null);

                        final TextView text1b = (TextView) v.findViewById(R.id.main_text);
                        final TextView text2 = (TextView) v.findViewById(R.id.second_text);

                        text1b.setVisibility(View.GONE);
                        text2.setVisibility(View.GONE);

                        // Admins get an editable name; others see the name as plain black text in
                        // a separate view, and tapping that row gives the access-denied message.
                        if (appDelegate.getFarmSelected().getAdmin()) {
                            text1b.setVisibility(View.VISIBLE);
                            // Text input that capitalises each word as it is typed.
                            text1b.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            text1b.setHint(listItemInput.getSecondText());
                            text1b.setText(appDelegate.getTempField().getName());

                            // A new watcher is added each time this row is inflated, matching the
                            // fresh inflate on every getView call.
                            text1b.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable e) {
                                    // Every change writes the name and mirrors it into the title,
                                    // so the temp field already holds the typed text when Save is
                                    // pressed.
                                    appDelegate.getTempField().setName(text1b.getText().toString());
                                    appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
                                }
                            });
                        } else {
                            text2.setVisibility(View.VISIBLE);
                            text2.setTextColor(Color.BLACK);
                            text2.setText(appDelegate.getTempField().getName());
                        }

                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };

        // The click listener reads items by position, so it depends on the order built above.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                // Each branch checks the row type on its own; a row matches at most one of the
                // three types handled here.
                if (item.getType() == R.integer.list_item_input_centered) {
                    if (!appDelegate.getFarmSelected().getAdmin()) {
                        // Messages are shown only while the window's root view is visible, so a
                        // tap arriving while another screen covers this one shows nothing.
                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                            // The access-denied text joins localized strings with the selected
                            // farm user's email and the farm's name.
                            MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                        }
                    }
                }

                if (item.getType() == R.integer.list_item_select_soil_type) {
                    if (appDelegate.getFarmSelected().getAdmin()) {
                        ListItemSelectSoilType item1 = (ListItemSelectSoilType) item.getItem();

                        // The picker is started with no extras; this screen's soil label reads
                        // AppDelegate's selected soil type when the list is built.
                        Intent intent = new Intent(mContext, SelectSoilTypeViewController.class);
                        startActivity(intent);
                    } else {
                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                            MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                        }
                    }
                }

                if (item.getType() == R.integer.list_item_stepper) {
                    if (appDelegate.getFarmSelected().getAdmin()) {
                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                        // Tags other than 0 and 1 match no case and open nothing.
                        switch (listItemStepper.getTag()) {
                            case 0:
                                // Skipped when handleTouch saw this touch on the button area, so a
                                // tap on plus or minus runs only the button's own click.
                                // inputDataValueSet treats "A" as area and any other type as
                                // irrigation capacity.
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "A", listItemStepper);
                                }
                                break;
                            case 1:
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "IC", listItemStepper);
                                }
                                break;
                        }
                    } else {
                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                            MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                        }
                    }
                }
            }
        });

        // Hidden right after the adapter and click listener are attached.
        progress.setVisibility(View.GONE);
    }

    // Marks touches on the right-hand stepper area so the row click is ignored there
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();

            Float width = (float) v.getWidth();

            // scaledDensity converts 100 scaled pixels into physical pixels, the width kept at the
            // row's right edge for the buttons.
            float scale = getResources().getDisplayMetrics().scaledDensity;
            float valueConverted = (100*scale);

            // Example: a row 1080 px wide with scaledDensity 3 has its cut-off at 1080 − 300 =
            // 780, so a touch at x = 800 sets the flag and one at x = 500 clears it.
            if (x > width-valueConverted) {
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }

            // Returning false passes the event on, so the row's normal click handling still
            // follows after the flag is set.
            return false;
        }
    };

    /**
     * Wires the area stepper row: a tap steps the temp field's area once, a long press starts the
     * repeat chain, touch-up or cancel stops it, and the label starts from the current area.
     * tableDataSt's value is kept equal to the temp area so the next long press starts from the
     * latest value.
     */
    public void setupStepper(final ListItemStepper tableDataSt, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        final Button minus = (Button)v.findViewById(R.id.minus_button);
        final Button plus = (Button)v.findViewById(R.id.plus_button);

        final DecimalFormat df = new DecimalFormat(tableDataSt.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    mAutoDecrement = true;
                    // The chain starts from the stepper item's value and heads toward the minimum;
                    // StepperMethods serves both directions, and which flag is set decides the
                    // direction on each run.
                    repeatUpdateHandler.post(new StepperMethods(tableDataSt.getValue(), tableDataSt.getMinimumValue(), mainText, tableDataSt));
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }

                // Returning false leaves the long press unconsumed, so Android still delivers a
                // click when the finger lifts, which adds one more single step after the repeat.
                return false;
            }
        });

        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling the touch ends the decrement chain; the Runnable sees the
                // flag false on its next run and stops reposting.
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)  && mAutoDecrement){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    // Rounding to one place first clears drift from earlier floating-point steps;
                    // for instance 0.1 added three times gives 0.30000000000000004, which rounds
                    // back to 0.3 before the comparison.
                    appDelegate.getTempField().setArea(round(appDelegate.getTempField().getArea(), 1));

                    // The value is only stepped while it is above the minimum, and is clamped to
                    // it afterwards, so a step bigger than the gap stops at the minimum.
                    if (appDelegate.getTempField().getArea() > tableDataSt.getMinimumValue()) {
                        appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() - tableDataSt.getStepValue());
                        if (appDelegate.getTempField().getArea() < tableDataSt.getMinimumValue()) {
                            appDelegate.getTempField().setArea(tableDataSt.getMinimumValue());
                        }
                        tableDataSt.setValue(appDelegate.getTempField().getArea());
                        // The label is formatted with setDescriptionAcres, the same formatter the
                        // Runnable and the initial label use.
                        mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                    }
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    mAutoIncrement = true;
                    repeatUpdateHandler.post(new StepperMethods(tableDataSt.getValue(), tableDataSt.getMaximumValue(), mainText, tableDataSt));
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }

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

        plus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    // The area is rounded the same way before the maximum check, then stepped up
                    // while below the maximum, with the item value and the label following it.
                    appDelegate.getTempField().setArea(round(appDelegate.getTempField().getArea(), 1));

                    if (appDelegate.getTempField().getArea() < tableDataSt.getMaximumValue()) {
                        appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() + tableDataSt.getStepValue());
                        tableDataSt.setValue(appDelegate.getTempField().getArea());
                        mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                    }
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }
            }
        });

        // The label is set when the temp field has an area; with a null area the layout's own text
        // stays.
        if (appDelegate.getTempField().getArea() != null) {
            mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
        }
    }

    /**
     * Same wiring as setupStepper for irrigation capacity, except that values are rounded to two
     * places, clamped at both the minimum and the maximum, and shown with AppDelegate's
     * two-decimal precision format plus the stepper suffix.
     */
    public void setupStepperIrrigation(final ListItemStepper item, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        final Button minus = (Button)v.findViewById(R.id.minus_button);
        final Button plus = (Button)v.findViewById(R.id.plus_button);

        final DecimalFormat df = new DecimalFormat(item.getDecimals());

        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    mAutoDecrement = true;
                    // StepperMethodsIrrigation writes irrigation capacity rather than area on each
                    // repeat.
                    repeatUpdateHandler.post(new StepperMethodsIrrigation(item.getValue(), item.getMinimumValue(), mainText, item));
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }

                return false;
            }
        });

        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)  && mAutoDecrement){
                    mAutoDecrement = false;
                }

                return false;
            }
        });

        minus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    // Rounding to two places clears float drift before the minimum check, as in
                    // the area stepper.
                    appDelegate.getTempField().setIrrigationCapacity(round(appDelegate.getTempField().getIrrigationCapacity(), 2));

                    if (appDelegate.getTempField().getIrrigationCapacity() > item.getMinimumValue()) {
                        appDelegate.getTempField().setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity() - item.getStepValue());

                        if (appDelegate.getTempField().getIrrigationCapacity() < item.getMinimumValue()) {
                            appDelegate.getTempField().setIrrigationCapacity((item.getMinimumValue()));
                        }

                        item.setValue(appDelegate.getTempField().getIrrigationCapacity());

                        mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                    }
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));

                    }
                }
            }
        });

        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    mAutoIncrement = true;
                    repeatUpdateHandler.post(new StepperMethodsIrrigation(item.getValue(), item.getMaximumValue(), mainText, item));
                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }

                return false;
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)  && mAutoIncrement){
                    mAutoIncrement = false;
                }

                return false;
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appDelegate.getFarmSelected().getAdmin()) {
                    appDelegate.getTempField().setIrrigationCapacity(round(appDelegate.getTempField().getIrrigationCapacity(), 2));

                        if (appDelegate.getTempField().getIrrigationCapacity() < item.getMaximumValue()) {
                            appDelegate.getTempField().setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity() + item.getStepValue());

                            // An overshoot is pulled back to the maximum; with a maximum of 2 and
                            // a step of 0.25, 1.9 becomes 2.15 and is then set to 2.
                            if (appDelegate.getTempField().getIrrigationCapacity() > item.getMaximumValue()) {
                                appDelegate.getTempField().setIrrigationCapacity((item.getMaximumValue()));
                            }

                            item.setValue(appDelegate.getTempField().getIrrigationCapacity());
                            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                        }

                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
                }
            }
        });

        // A capacity of exactly 1.0 gets the singular unit string instead of the item's suffix;
        // the tap and long-press handlers append the suffix for every value.
        if (appDelegate.getTempField().getIrrigationCapacity() == 1.0) {
            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inch));
        } else {
            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
        }
    }

    /**
     * Repeat step for the area stepper. Each run moves value one step toward valueLimit if it has
     * not reached it, writes the result to the item and the temp area, refreshes the label, and
     * posts a fresh copy of itself 50 ms later carrying the new value; when neither flag is set
     * the run does nothing and the chain ends.
     */
    class StepperMethods implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethods(Double value, Double valueLimit, TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            // df is built from the item's decimal pattern; the label text itself comes from
            // DescriptionMethods.
            this.df = new DecimalFormat(item.getDecimals());
        }

        /**
         * Example: with mAutoIncrement set, value 4.0, limit 10 and step 0.5, successive runs show
         * 4.5, 5.0 and so on every 50 ms; once value reaches 10 it stays there, but the run keeps
         * reposting until the flag clears.
         */
        public void run() {
            if (mAutoIncrement) {
                // Rounding to one place on each tick keeps repeated float additions from drifting
                // past the limit check.
                value = round(value, 1);

                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    item.setValue(value);
                    appDelegate.getTempField().setArea(value);
                    title.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                }
                repeatUpdateHandler.postDelayed( new StepperMethods(value, valueLimit, title, item), 50);
            } else if (mAutoDecrement) {
                value = round(value, 1);

                if (value > valueLimit) {
                    value = value - item.getStepValue();
                    item.setValue(value);
                    appDelegate.getTempField().setArea(value);
                    title.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                }

                repeatUpdateHandler.postDelayed( new StepperMethods(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Irrigation version of the repeat step: values are rounded to two places, each step is
     * clamped to valueLimit in both directions, and irrigation capacity is written instead of
     * area.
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
            this.df = new DecimalFormat(item.getDecimals());
        }

        public void run() {
            if (mAutoIncrement) {
                // Example: limit 2, step 0.25, value 1.9 gives 2.15 after the step, which is
                // clamped to 2; the next run finds 2 not below 2 and leaves it.
                value = round(value, 2);

                if (value < valueLimit) {
                    value = value + item.getStepValue();

                    if (value > valueLimit) {
                        value = valueLimit;
                    }

                    item.setValue(value);
                    appDelegate.getTempField().setIrrigationCapacity(value);
                    title.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                }

                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item), 50);
            } else if (mAutoDecrement) {
                // When decrementing, the rounding happens inside the limit check; with limit 0.5,
                // step 0.25 and value 0.6 the result 0.35 is clamped to 0.5, and later runs leave
                // it there.
                if (value > valueLimit) {
                    value = round(value, 2);
                    value = value - item.getStepValue();

                    if (value < valueLimit) {
                        value = valueLimit;
                    }

                    item.setValue(value);
                    appDelegate.getTempField().setIrrigationCapacity(value);
                    title.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                }

                // Reposting even at the limit keeps the chain alive until touch-up clears the
                // flag.
                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item), 50);
            }
        }
    }

    /**
     * Rounds through the exact binary value of the double with HALF_UP; a negative places throws
     * IllegalArgumentException. Example: 0.125 is exactly representable, so round(0.125, 2) gives
     * 0.13.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_field, menu);

        mainMenu = menu;
        // mainMenu is kept so enableMenuButtons and disableMenuButton can reach items 0 and 1
        // later; item 0 is made visible here.
        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true so the event goes no further; unhandled ones fall to super.
        int id = item.getItemId();

        boolean superBoolean = true;

        switch (id) {
            case android.R.id.home:
                finish();
                // The static instance is cleared after finishing so getActivityInstance returns
                // null once the screen is left.
                setActivityInstance(null);
                break;
            case R.id.action_delete:
                showBottomSheetDialog();
                break;
            case R.id.action_save:
                setData();
                break;
            default:
                superBoolean = super.onOptionsItemSelected(item);
                break;
        }

        return superBoolean;
    }

    /**
     * Called once soil types arrive. It copies the soil type picked into the temp field, so the pick
     * stands when this form is opened again in the same edit, and rebuilds the list so the label
     * updates.
     */
    public void soilTypesLoaded() {
        if (appDelegate.getSoilTypes() != null && appDelegate.getFieldSelected() != null) {
            appDelegate.getTempField().setSoilType(appDelegate.getSoilTypeSelected());
            setupList();
        }
    }

    public void soilTypesFailed() {

    }

    // Actions
    public void fieldEdited() {
        // Re-enables the menu items that setData disabled when the request was sent.
        enableMenuButtons();

        // The edited temp object becomes the selected field before the temp slot is replaced at
        // the end, so the screens refreshed below see the edited values and the new blank Field
        // does not touch the selection.
        appDelegate.setFieldSelected(appDelegate.getTempField());
        // Clearing the soil selection stops it from seeding the next edit; initializeData seeds it
        // again from the temp or selected field.
        appDelegate.setSoilTypeSelected(null);

        // FieldsViewController and DetailViewController instances are used without null checks, so
        // both screens must still be alive when an edit succeeds; the location editor is checked
        // and closed only if it is open.
        FieldsViewController.getActivityInstance().refreshData();

        if (EditFieldLocationViewController.getActivityInstance() != null) {
            EditFieldLocationViewController.getActivityInstance().finish();
            EditFieldLocationViewController.setActivityInstance(null);
        }

        DetailViewController.getActivityInstance().refreshData();

        // A blank temp field is left for the next edit.
        appDelegate.setTempField(new Field());

        finish();
        setActivityInstance(null);
    }

    /**
     * The menu comes back so the user can retry; the temp field keeps the unsaved edits because it
     * is not reset on this path.
     */
    public void fieldEditFailed() {
        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void fieldDeleted() {
        enableMenuButtons();

        // The spinner shown by deleteField is closed on success here and on failure in
        // fieldDeleteFailed.
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        // The log reads the selected field's id, so it has to be sent before the selection is
        // cleared on the next step.
        prepareLog("Fi_e_d", this.appDelegate.getFieldSelected().getFieldId());

        appDelegate.setFieldSelected(null);

        // The detail screen for the deleted field is finished and its static reference cleared,
        // together with the location editor if open, before the fields list is told about the
        // deletion.
        DetailViewController.getActivityInstance().finish();
        DetailViewController.setActivityInstance(null);

        if (EditFieldLocationViewController.getActivityInstance() != null) {
            EditFieldLocationViewController.getActivityInstance().finish();
            EditFieldLocationViewController.setActivityInstance(null);
        }

        FieldsViewController.getActivityInstance().fieldDeleted();

        // The temp slot is reset and the screen closed, as after a successful edit.
        appDelegate.setTempField(new Field());

        finish();
        setActivityInstance(null);
    }

    /**
     * Same menu and dialog cleanup as fieldDeleted, but the screen stays open and a connection
     * error is shown.
     */
    public void fieldDeleteFailed() {
        enableMenuButtons();

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Applies a value typed into a stepper's dialog: "A" updates the area, any other type updates
     * irrigation capacity, each clamped to AppDelegate's limits, and the stepper item is set to
     * the clamped value. Example: with an area maximum of 100, typing 150 stores 100.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper) {
        switch (type) {
            case "A":
                appDelegate.getTempField().setArea(value);

                if (appDelegate.getTempField().getArea() > appDelegate.getFieldAreaMaximumValue()) {
                    appDelegate.getTempField().setArea(appDelegate.getFieldAreaMaximumValue());
                } else if (appDelegate.getTempField().getArea() < appDelegate.getFieldAreaMinimumValue()) {
                    appDelegate.getTempField().setArea(appDelegate.getFieldAreaMinimumValue());
                }

                stepper.setValue(appDelegate.getTempField().getArea());
                break;
            default:
                appDelegate.getTempField().setIrrigationCapacity(value);

                if (appDelegate.getTempField().getIrrigationCapacity() > appDelegate.getIrrigationCapacityMaximumValue()) {
                    appDelegate.getTempField().setIrrigationCapacity(appDelegate.getIrrigationCapacityMaximumValue());
                } else if (appDelegate.getTempField().getIrrigationCapacity() < appDelegate.getIrrigationCapacityMinimumValue()) {
                    appDelegate.getTempField().setIrrigationCapacity(appDelegate.getIrrigationCapacityMinimumValue());
                }

                stepper.setValue(appDelegate.getTempField().getIrrigationCapacity());
                break;
        }

        // notifyDataSetChanged makes the list call getView again, and each new row reads its label
        // from the temp field, so the clamped value is shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Disables the menu and shows a spinner that cannot be cancelled until fieldDeleted or
     * fieldDeleteFailed dismisses it; the delete request carries the temp field.
     */
    public void deleteField() {
        disableMenuButton();

        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.deleting_field));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.setCancelable(false);

        DeleteField generic = new DeleteField();
        generic.delete(mContext, appDelegate.getTempField());
    }

    public void showBottomSheetDialog() {
        if (appDelegate.getFarmSelected().getAdmin()) {
            // Any earlier sheet is dismissed first, so a second tap does not stack another delete
            // sheet on top.
            if (bottomSheetFragment != null) {
                bottomSheetFragment.dismiss();
            }

            bottomSheetFragment = new DeleteFieldBottomSheetFragment();
            bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
        } else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
            }
        }
    }

    /**
     * Seeds the soil selection from the temp field, which holds a pick already made in this edit,
     * or else from the field being edited. If neither has a soil type, whatever selection already
     * exists is kept.
     */
    public void initializeData() {
        if (appDelegate.getFieldSelected() != null) {
            if (appDelegate.getTempField().getSoilType() != null) {
                appDelegate.setSoilTypeSelected(appDelegate.getTempField().getSoilType());
            } else if (appDelegate.getFieldSelected().getSoilType() != null) {
                appDelegate.setSoilTypeSelected(appDelegate.getFieldSelected().getSoilType());
            }
        }
    }

    /**
     * Fills in the temp field before validation: the selected farm, the current soil selection and
     * the selected field's season are copied in, while name, area and capacity already hold what
     * the rows wrote. Nothing is sent unless the farm's admin flag is set and validation passes.
     */
    public void setData() {
        if (appDelegate.getFarmSelected().getAdmin()) {
            appDelegate.getTempField().setName(appDelegate.getTempField().getName());
            appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
            appDelegate.getTempField().setFarm(appDelegate.getFarmSelected());
            appDelegate.getTempField().setSoilType(appDelegate.getSoilTypeSelected());
            appDelegate.getTempField().setArea(appDelegate.getTempField().getArea());
            appDelegate.getTempField().setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity());
            appDelegate.getTempField().setFieldSeason(appDelegate.getFieldSelected().getFieldSeason());

            ValidationReturn validationReturn = validationMethods.validateField(appDelegate.getTempField());

            if (validationReturn.getValid()) {
                // The menu items stay disabled while the request is in flight; fieldEdited or
                // fieldEditFailed turns them back on.
                disableMenuButton();

                EditField generic = new EditField();
                generic.edit(mContext, appDelegate.getTempField());
            } else {
                // An invalid field shows the validator's message and no request is sent.
                if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                    MessageMethods.showMessage(mContext, validationReturn.getMessage());
                }
            }
        } else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
            }
        }
    }

    public void enableMenuButtons() {
        // Before onCreateOptionsMenu runs mainMenu is null and the call does nothing.
        if (mainMenu != null) {
            MenuItem item = mainMenu.getItem(0);
            item.setEnabled(true);

            MenuItem item1 = mainMenu.getItem(1);
            item1.setEnabled(true);
        }
    }

    public void disableMenuButton() {
        // Same null guard as enableMenuButtons, for the same two menu items.
        if (mainMenu != null) {
            MenuItem item = mainMenu.getItem(0);
            item.setEnabled(false);

            MenuItem item1 = mainMenu.getItem(1);
            item1.setEnabled(false);
        }
    }

    /**
     * Builds a log record stamped with the current time, the given type code and content id, and
     * the device, user language, OS version and user id from AppDelegate, then hands it to SetLog.
     */
    public void prepareLog(String type, Integer content) {
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(this.appDelegate.getDevice());
        logData.setLanguageUser(this.appDelegate.getLanguageUser());
        logData.setOs(this.appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(this.appDelegate.getUser_2().getUserId());

        SetLog log = new SetLog();
        log.set(mContext, logData);

    }

    // Back Button Device
    @Override
    public void onBackPressed() {
        // After the default back handling, the screen is finished and the static instance cleared,
        // as for the home button.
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
     * Returns the screen set in configureView, or null once it was left through home, back, or a
     * finished save or delete.
     */
    public static EditFieldViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Called with null whenever this screen finishes, and by other code holding the reference.
     */
    public static void setActivityInstance(EditFieldViewController newInstance) {
        activityInstance = newInstance;
    }
}
