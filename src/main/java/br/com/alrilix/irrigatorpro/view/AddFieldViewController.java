/*
 * Builds the screen for entering a new field's name, area, irrigation capacity and soil type, and
 * keeps every entered value in the shared temporary field that AppDelegate holds. setupList fills
 * an item list that a custom ArrayAdapter turns into rows, and the row type chooses the layout and
 * wiring. Each stepper row changes its value in three ways: a button tap, a long press that
 * repeats through a Handler, or a tap on the row body that opens an input dialog whose value comes
 * back through inputDataValueSet. Saving copies the temporary values into a Field, validates it
 * and, if it passes, opens season selection.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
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
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import com.google.android.gms.maps.GoogleMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddFieldViewController extends AppCompatActivity {
    /**
     * Static handle to the running screen, set in configureView and cleared on home or back, so
     * other code can reach this activity; the row click handler checks through it whether the
     * window is showing.
     */
    private static AddFieldViewController activityInstance;

    ArrayAdapter adapter;
    Context mContext;
    Menu mainMenu;
    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    DateMethods dateMethods;

    /**
     * Shared app state: the temporary field being edited, the selected farm and soil type, and the
     * stepper limits all come from here, so values survive across screens and list rebuilds.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);

    ListView listView;
    /**
     * Rows in display order; the adapter and the item click listener both index this same list by
     * position, so they must stay in step.
     */
    ArrayList<Item> items = new ArrayList<>();

    ProgressBar progress;
    View vMap;
    /**
     * Target object that setData fills from the temporary field before validation; the same
     * instance is reused on every save attempt.
     */
    Field field = new Field();

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_fields);

        configureView();
    }

    public void configureView() {
        // Must run before the helper objects below are built, since they take mContext as their
        // context.
        mContext = this;
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        dateMethods = new DateMethods(mContext);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        // Shown while the screen is set up; setupList hides it again once the adapter is attached.
        progress.setVisibility(View.VISIBLE);

        this.changeTitle(mContext.getString(R.string.new_field));

        // Must come before setupList, because the steppers read area and irrigation capacity from
        // the temporary field and initializeData fills any null ones with defaults.
        initializeData();

        // Clears any season left over from an earlier flow, so the season step that follows a save
        // starts with nothing selected.
        appDelegate.setSeasonSelected(null);

        setupList();

        // Logs the view only when a farm is selected, since the log's content id is that farm's
        // id.
        if (appDelegate.getFarmSelected() != null) {
            prepareLog("Fi_a", appDelegate.getFarmSelected().getFarmId());
        }
    }

    /**
     * Setup list
     */
    public void setupList() {
        // Starts from a fresh list on each call, so calling it again, as soilTypesLoaded does,
        // rebuilds all rows instead of adding to them.
        items = new ArrayList<Item>();

        // Section for field's name.
        ListItemSection listItemSectionName = new ListItemSection();
        listItemSectionName.setFirstText(mContext.getString(R.string.action_name));
        items.add(new Item(listItemSectionName, listItemSectionName.getType() ));

        // Input data for field's name.
        ListItemInputCentered listItemInputName = new ListItemInputCentered();
        listItemInputName.setFirstText(mContext.getString(R.string.type_name));
        // Tag 0 marks the name input; getView and its text watcher switch on this tag.
        listItemInputName.setTag(0);
        items.add(new Item(listItemInputName, listItemInputName.getType() ));

        // Section for field's size.
        ListItemSection listItemSectionArea = new ListItemSection();
        listItemSectionArea.setFirstText(mContext.getString(R.string.area));
        items.add(new Item(listItemSectionArea, listItemSectionArea.getType() ));

        // Stepper for field's size.
        ListItemStepper listItemStepper = new ListItemStepper();
        // Builds the unit label from the current area value.
        listItemStepper.setSuffix(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
        listItemStepper.setValue(appDelegate.getTempField().getArea());
        // DecimalFormat patterns: one optional decimal place for area, and two fixed plus one
        // optional decimal place for irrigation capacity.
        listItemStepper.setDecimals("#.#");
        listItemStepper.setMaximumValue(appDelegate.getFieldAreaMaximumValue());
        listItemStepper.setMinimumValue(appDelegate.getFieldAreaMinimumValue());
        listItemStepper.setStepValue(appDelegate.getFieldAreaStepValue());
        // Stepper tag 0 means area and tag 1 means irrigation capacity; getView and the click
        // listener use these tags to choose the handlers and the dialog code.
        listItemStepper.setTag(0);
        items.add(new Item(listItemStepper, listItemStepper.getType() ));

        // Section for field's irrigation capacity.
        ListItemSection listItemSectionCapacity = new ListItemSection();
        listItemSectionCapacity.setFirstText(mContext.getString(R.string.irrigation_capacity));
        items.add(new Item(listItemSectionCapacity, listItemSectionCapacity.getType() ));

        // Stepper for field's irrigation capacity.
        ListItemStepper listItemStepperIrrigation = new ListItemStepper();
        listItemStepperIrrigation.setSuffix(mContext.getString(R.string.inches));
        listItemStepperIrrigation.setValue(appDelegate.getTempField().getIrrigationCapacity());
        listItemStepperIrrigation.setDecimals("0.00#");
        listItemStepperIrrigation.setMaximumValue(appDelegate.getIrrigationCapacityMaximumValue());
        listItemStepperIrrigation.setMinimumValue(appDelegate.getIrrigationCapacityMinimumValue());
        listItemStepperIrrigation.setStepValue(appDelegate.getIrrigationCapacityStepValue());
        listItemStepperIrrigation.setTag(1);
        items.add(new Item(listItemStepperIrrigation, listItemStepperIrrigation.getType() ));

        // Section for field's soil type.
        ListItemSection listItemSectionSoilType = new ListItemSection();
        listItemSectionSoilType.setFirstText(mContext.getString(R.string.soil_type));
        items.add(new Item(listItemSectionSoilType, listItemSectionSoilType.getType() ));

        // List item for select soil type.
        ListItemSelectSoilType listItemSelectSoilType = new ListItemSelectSoilType();

        // Verify if soil type was selected on previous action.
        if (appDelegate.getSoilTypeSelected() != null){
            listItemSelectSoilType.setFirstText(appDelegate.getSoilTypeSelected().getName());
        }
        else{
            listItemSelectSoilType.setFirstText(mContext.getString(R.string.tap_to_select_soil_type));
        }
        items.add(new Item(listItemSelectSoilType , listItemSelectSoilType.getType() ));

        // Trailing blank row; getView's default branch renders it as a clickable row, so taps on
        // it are consumed and never reach the item click listener.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType() ));

        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_add_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View v;

                LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                // Row types are resource integer ids used as type codes; each case inflates its
                // own layout and assigns v exactly once before the return.
                switch (item.getType()) {
                    case R.integer.list_item_input_centered: {
                        final ListItemInputCentered listItemInput = (ListItemInputCentered) item.getItem();

                        v = vi.inflate(R.layout.list_item_input_centered, null);

                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);

                        text1.setHint(listItemInput.getFirstText());

                        // Tag 0 sets word-capitalised text input; both branches prefill from the
                        // temporary field's name when it is not null.
                        switch (listItemInput.getTag()) {
                            case 0:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                if (appDelegate.getTempField().getName() != null) {
                                    text1.setText(appDelegate.getTempField().getName());
                                }
                                break;
                            default:
                                if (appDelegate.getTempField().getName() != null) {
                                    text1.setText(appDelegate.getTempField().getName());
                                }
                                break;
                        }

                        // Attached to the newly inflated view, so every keystroke writes straight
                        // into the temporary field and the name survives list rebuilds.
                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                switch (listItemInput.getTag()) {
                                    case 0:
                                        // Name and title are kept equal; setData copies the name
                                        // into both as well.
                                        appDelegate.getTempField().setName(text1.getText().toString());
                                        appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
                                        break;
                                    default:
                                        appDelegate.getTempField().setName(text1.getText().toString());
                                        appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
                                        break;
                                }
                            }
                        });
                        break;

                    }
                    case R.integer.list_item_map: {
                        v = vMap;
                    }
                    break;
                    case R.integer.list_item_section: {
                        final ListItemSection listItemSection = (ListItemSection) item.getItem();

                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());

                        // A clickable row root handles taps itself, so the list's item click
                        // listener does not fire for it.
                        v.setClickable(listItemSection.getHideTapEffect());

                    }
                    break;
                    case R.integer.list_item_select_soil_type: {
                        final ListItemSelectSoilType listItemSelectSoilType = (ListItemSelectSoilType) item.getItem();

                        v = vi.inflate(R.layout.list_item_select_soil_type, null);

                        TextView text1 = (TextView) v.findViewById(R.id.main_text);
                        // Grey text marks the placeholder prompt and black marks a real selection,
                        // following the same null check used in setupList.
                        if (appDelegate.getSoilTypeSelected() == null) {
                            text1.setText(listItemSelectSoilType.getFirstText());
                            text1.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                        }
                        else {
                            text1.setText(listItemSelectSoilType.getFirstText());
                            text1.setTextColor(mContext.getResources().getColor(R.color.Black));
                        }
                        v.setClickable(listItemSelectSoilType.getHideTapEffect());
                    }
                    break;
                    case R.integer.list_item_stepper: {
                        final ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                        v = vi.inflate(R.layout.list_item_stepper, null);
                        // Records where on the row a touch lands, so the item click listener can
                        // ignore taps near the plus button.
                        v.setOnTouchListener(handleTouch);
                        if (listItemStepper.getTag().equals(0)) {
                            setupStepper(listItemStepper, v);
                        }
                        else {
                            setupStepperIrrigation(listItemStepper, v);
                        }
                        // Left unclickable so a tap on the row body still reaches the list's item
                        // click listener, which opens the value input dialog.
                        v.setClickable(false);
                    }
                    break;
                    default: {
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);

                    }
                }
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Item item = items.get(position);

                // Soil type selection is done on a separate screen, which stores the choice in
                // AppDelegate for setupList and getView to read.
                if (item.getType().intValue() == R.integer.list_item_select_soil_type) {
                    ListItemSelectSoilType soilItem = (ListItemSelectSoilType) item.getItem();

                    Intent intent = new Intent(mContext, SelectSoilTypeViewController.class);
                    startActivity(intent);
                }

                if (item.getType().intValue() == R.integer.list_item_stepper) {
                    ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                    switch (listItemStepper.getTag()) {
                        case 0:
                            // The dialog opens only while the window is showing and the last touch
                            // was not in the right-hand area that handleTouch marks, so taps aimed
                            // at the plus button don't also open it.
                            if (AddFieldViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                                if (shouldCancelClick == false) {
                                    // "A" selects the area case in inputDataValueSet; any other
                                    // code, such as "IC", is handled there as irrigation capacity.
                                    messageMethods.inputDataMessage(mContext, "A", listItemStepper);
                                }
                            }
                            break;
                        case 1:
                            if (AddFieldViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                                if (shouldCancelClick == false) {
                                    messageMethods.inputDataMessage(mContext, "IC", listItemStepper);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        });
        progress.setVisibility(View.GONE);
    }

    // Private members
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Shared by both steppers: a long press sets a flag, and the flag is cleared on touch up or
     * cancel, which stops the repeating runnable from posting itself again.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Wires the area stepper: taps move the value one step, a long press repeats steps through
     * StepperMethods, and each change is written to both the temporary field and the list item.
     */
    public void setupStepper(ListItemStepper tableDataSt, View v) {
        final ListItemStepper tableDataStep = tableDataSt;
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        final Button minus = (Button) v.findViewById(R.id.minus_button);
        final Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(tableDataStep.getDecimals());

        minus.setOnLongClickListener(
                new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view){
                        mAutoDecrement = true;
                        // Starts the repeat from the item's current value, bounded by the minimum;
                        // StepperMethods then posts itself every 50 ms until the flag is cleared.
                        repeatUpdateHandler.post(new StepperMethods( tableDataStep.getValue(), tableDataStep.getMinimumValue(), mainText, tableDataStep ) );
                        return false;
                    }
                }
        );

        minus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the button still gets its normal click and long-click handling
                // after the flag is reset.
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Rounding to one place first removes drift from repeated double additions
                        // before the comparisons that follow.
                        appDelegate.getTempField().setArea(round(appDelegate.getTempField().getArea(), 1));
                        if (appDelegate.getTempField().getArea() > tableDataStep.getMinimumValue()) {
                            // Special steps around 0.1: from 0.1 the value drops to 0, and a
                            // result of exactly 0 is raised back to 0.1, so a value of 0 is not
                            // kept. With a step of 1, 1.0 goes to 0 and then to 0.1.
                            if (appDelegate.getTempField().getArea() == 0.1){
                                appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() - 0.1);
                            }
                            else {
                                appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() - tableDataStep.getStepValue());
                            }
                            if (appDelegate.getTempField().getArea() == 0){
                                appDelegate.getTempField().setArea(0.1);
                            }
                            tableDataStep.setValue(appDelegate.getTempField().getArea());
                            mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                        }
                    }
                });

        // plus button
        plus.setOnLongClickListener(
                new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view){
                        mAutoIncrement = true;
                        repeatUpdateHandler.post( new StepperMethods(tableDataStep.getValue(), tableDataStep.getMaximumValue(), mainText, tableDataStep ) );
                        return false;
                    }
                }
        );

        plus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        appDelegate.getTempField().setArea(round(appDelegate.getTempField().getArea(), 1));
                        if (appDelegate.getTempField().getArea() < tableDataStep.getMaximumValue()){
                            // From 0.1, adding step minus 0.1 lands on the step value; with a step
                            // of 1, 0.1 goes to 1.0 and not 1.1.
                            if (appDelegate.getTempField().getArea() == 0.1){
                                appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() + (tableDataStep.getStepValue() - 0.1));
                            }
                            else {
                                appDelegate.getTempField().setArea(appDelegate.getTempField().getArea() + tableDataStep.getStepValue());
                            }
                            tableDataStep.setValue(appDelegate.getTempField().getArea());
                            mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                        }
                    }
                });

        // Sets the starting label from the temporary field, which initializeData has already
        // filled.
        mainText.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
    }

    /**
     * Written by handleTouch on each touch of a stepper row and read by the item click listener
     * when the tap completes.
     */
    Boolean shouldCancelClick = false;
    /**
     * Returns false so the touch still goes on to normal list handling; it only records the flag.
     */
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();

            Float width = (float)v.getWidth();

            //getting screen pixel density
            float scale = getResources().getDisplayMetrics().scaledDensity;

            //size in pixels of the area on the right edge where taps don't open the input dialog
            float plusField = (100f * scale);

            // The excluded strip is 100 scaled pixels wide. With a scaledDensity of 2 and a row
            // 1080 pixels wide, the strip is 200 pixels, so touches with x above 880 set the flag.
            if (x > (width - plusField))
            {
                shouldCancelClick = true;
            }

            else
            {
                shouldCancelClick = false;
            }

            return false;
        }
    };

    /**
     * Widens the minus button's touch area through a TouchDelegate on the larger view.
     */
    public static void expandMinusTouchArea(View bigView, final View smallView) {
        bigView.setBackgroundColor(Color.RED);
        smallView.setBackgroundColor(Color.BLUE);
        // Posted so the bounds are read after layout, when the small view has a visible rectangle.
        bigView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                smallView.getGlobalVisibleRect(bounds);
                // Extends the area 300 pixels above and below the button and 10 pixels to its
                // left; the plus version extends to the right instead.
                bounds.top -= 300;
                bounds.left -= 10;
                bounds.right += 0;
                bounds.bottom += 300;

                bigView.setTouchDelegate(new TouchDelegate(bounds, smallView));
            }
        });
    }

    public static void expandPlusTouchArea(View bigView, final View smallView) {
        bigView.setBackgroundColor(Color.RED);
        smallView.setBackgroundColor(Color.BLUE);

        bigView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                smallView.getGlobalVisibleRect(bounds);
                bounds.top -= 300;
                bounds.left += 0;
                bounds.right += 10;
                bounds.bottom += 300;

                bigView.setTouchDelegate(new TouchDelegate(bounds, smallView));
            }
        });
    }

    /**
     * Wires the irrigation capacity stepper like the area one, but it rounds to two places and
     * clamps each step to the item's limits instead of special-casing 0.1.
     */
    public void setupStepperIrrigation(ListItemStepper item, View v) {
        final TextView mainText = (TextView) v.findViewById(R.id.main_label);
        final Button minus = (Button) v.findViewById(R.id.minus_button);
        final Button plus = (Button) v.findViewById(R.id.plus_button);
        DecimalFormat df = new DecimalFormat(item.getDecimals());

        minus.setOnLongClickListener(
                new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view){
                        mAutoDecrement = true;
                        // The item is captured straight from the parameter by the listeners and
                        // the runnable, so every change updates the same ListItemStepper the list
                        // holds.
                        repeatUpdateHandler.post( new StepperMethodsIrrigation( item.getValue(), item.getMinimumValue(), mainText, item ) );
                        return false;
                    }
                }
        );

        minus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement ){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        minus.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Round to two places, step, then clamp. For example, with a minimum of
                        // 0.05 and a step of 0.1, a value of 0.1 steps to 0.0 and is raised to
                        // 0.05.
                        appDelegate.getTempField().setIrrigationCapacity(round(appDelegate.getTempField().getIrrigationCapacity(), 2));
                        if (appDelegate.getTempField().getIrrigationCapacity() > item.getMinimumValue()){
                            appDelegate.getTempField().setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity() - item.getStepValue());
                            if (appDelegate.getTempField().getIrrigationCapacity() < item.getMinimumValue()){
                                appDelegate.getTempField().setIrrigationCapacity(item.getMinimumValue());
                            }
                            item.setValue(appDelegate.getTempField().getIrrigationCapacity());
                            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                        }
                    }
                });

        // plus button
        plus.setOnLongClickListener(
                new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view){
                        mAutoIncrement = true;
                        repeatUpdateHandler.post( new StepperMethodsIrrigation(item.getValue(), item.getMaximumValue(), mainText, item));
                        return false;
                    }
                }
        );

        plus.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement ){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        plus.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        appDelegate.getTempField().setIrrigationCapacity(round(appDelegate.getTempField().getIrrigationCapacity(), 2));
                        if (appDelegate.getTempField().getIrrigationCapacity() < item.getMaximumValue()){
                            appDelegate.getTempField().setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity() + item.getStepValue());
                            if (appDelegate.getTempField().getIrrigationCapacity() > item.getMaximumValue()){
                                appDelegate.getTempField().setIrrigationCapacity(item.getMaximumValue());
                            }
                            item.setValue(appDelegate.getTempField().getIrrigationCapacity());
                            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                        }
                    }
                });

        // Uses the singular unit string only when the starting value is exactly 1; later updates
        // always use the item's suffix.
        if (appDelegate.getTempField().getIrrigationCapacity() == 1){
            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inch));
        }
        else {
            mainText.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
        }
    }

    /**
     * Rounds half up to the given number of decimal places; a negative count throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Starts from the double's exact binary value, so round(1.2999999999999998, 1) gives 1.3.
        // A NaN or infinite value makes this constructor throw NumberFormatException.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Edit menu when view is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_field, menu);

        // Kept so other methods can reach the menu items after the menu is created.
        mainMenu = menu;

        // Shows the first menu item, which the inflated menu may start out hiding.
        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    /**
     * Menu item actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up clears the adding-first-farm flag before leaving this screen.
                appDelegate.setAddingFirstFarm(false);

                this.finish();
                // Clears the static handle so nothing keeps a reference to the finished activity.
                setActivityInstance(null);
                break;
            case R.id.action_save:
                setData();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * Reload the list after soil types are loaded.
     */
    public void soilTypesLoaded() {
        // Rebuilds the rows only once soil types are actually available.
        if (appDelegate.getSoilTypes() != null) {
            setupList();
        }
    }

    /**
     * Show a connection error when soil types fail to load.
     */
    public void soilTypesFailed() {
        // Verifica se a activity está aberta.
        if (getWindow().getDecorView().getRootView().isShown()) {
            // Shows the error only while the window is visible, so no message is raised for a
            // screen that is not shown.
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Return of call of input data value view controller.
     */
    public void inputDataValueSet(String type, Double value, ListItemStepper stepper) {
        // Applies a value typed into the input dialog: "A" sets and clamps the area, and any other
        // type sets and clamps irrigation capacity. Afterwards notifyDataSetChanged redraws the
        // rows, and because getView rebuilds each row, the stepper labels show the new temporary
        // field values.
        switch (type) {
            case "A":
                appDelegate.getTempField().setArea(value);

                if (appDelegate.getTempField().getArea() > appDelegate.getFieldAreaMaximumValue()) {
                    appDelegate.getTempField().setArea(appDelegate.getFieldAreaMaximumValue());
                }
                else if (appDelegate.getTempField().getArea() < appDelegate.getFieldAreaMinimumValue()) {
                    appDelegate.getTempField().setArea(appDelegate.getFieldAreaMinimumValue());
                }
                else if (appDelegate.getTempField().getArea().equals(appDelegate.getFieldAreaMinimumValue())){
                    appDelegate.getTempField().setArea(0.1);
                }
                stepper.setValue(appDelegate.getTempField().getArea());
                break;
            default:
                appDelegate.getTempField().setIrrigationCapacity(value);

                if (appDelegate.getTempField().getIrrigationCapacity() > appDelegate.getIrrigationCapacityMaximumValue()) {
                    appDelegate.getTempField().setIrrigationCapacity(appDelegate.getIrrigationCapacityMaximumValue());
                }
                else if (appDelegate.getTempField().getIrrigationCapacity() < appDelegate.getIrrigationCapacityMinimumValue()) {
                    appDelegate.getTempField().setIrrigationCapacity(appDelegate.getIrrigationCapacityMinimumValue());
                }
                stepper.setValue(appDelegate.getTempField().getIrrigationCapacity());
                break;
        }

        // Update adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Validate field data, link it with the farm and open season selection.
     */
    public void setData() {
        // Takes every value from the temporary field, including location that this screen never
        // edits.
        field.setName(appDelegate.getTempField().getName());
        field.setTitle(appDelegate.getTempField().getName());
        field.setArea(appDelegate.getTempField().getArea());
        field.setLatitude(appDelegate.getTempField().getLatitude());
        field.setLongitude(appDelegate.getTempField().getLongitude());
        field.setIrrigationCapacity(appDelegate.getTempField().getIrrigationCapacity());
        field.setFarm(appDelegate.getFarmSelected());

        // Soil type is copied only when one has been chosen; otherwise the field keeps whatever
        // soil type it already had.
        if (appDelegate.getSoilTypeSelected() != null) {
            field.setSoilType(appDelegate.getSoilTypeSelected());
        }

        // The validator decides whether the field is complete, and its message is shown to the
        // user on failure.
        ValidationReturn validationReturn = validationMethods.validateField(field);

        if (validationReturn.getValid()) {
            appDelegate.setAddingNewField(true);
            // Replaces the temporary field with the filled object, so the next screen reads the
            // values that passed validation.
            appDelegate.setTempField(field);

            // Redirect to season data view controller.
            Intent intentSaveField = new Intent(mContext, SelectFieldSeasonViewController.class);

            mContext.startActivity(intentSaveField);
        }
        else {
            // Verifica se a activity está aberta.
            if (getWindow().getDecorView().getRootView().isShown()) {
                messageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Initialize default values
     */
    public void initializeData() {
        // Fills only null values, so values entered earlier in the temporary field are kept when
        // the screen is opened again.
        if (appDelegate.getTempField().getArea() == null) {
            appDelegate.getTempField().setArea(appDelegate.getFieldAreaDefaultValue());
        }

        if (appDelegate.getTempField().getIrrigationCapacity() == null) {
            appDelegate.getTempField().setIrrigationCapacity(appDelegate.getIrrigationCapacityDefaultValue());
        }
    }

    /**
     * Sets and saves the log.
     *
     * Registers which content has been visualized.
     */
    public void prepareLog(String type, Integer content) {
        // Builds a usage log entry from the current device, language, OS version and user, stamped
        // with the current time, and hands it to SetLog to store.
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        // Requires a logged-in user in AppDelegate; the user's id is read without a null check.
        logData.setUser(appDelegate.getUser_2().getUserId());

        new SetLog().set(mContext, logData);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen and clears the static handle, as the home button does.
        super.onBackPressed();
        this.finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Static instance methods.
     */
    public static AddFieldViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddFieldViewController activityInstance) {
        // Passing null is how this screen drops its own static reference when it closes.
        AddFieldViewController.activityInstance = activityInstance;
    }

    /**
     * Inner class to run counters separately.
     */
    class StepperMethodsIrrigation implements Runnable {
        /**
         * Holds the value being stepped and the bound to stop at; each repeat passes the updated
         * value to a new instance, so the starting value is read from the item only once per long
         * press.
         */
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        /**
         * The DecimalFormat built from the item's pattern is stored but run does not use it;
         * labels are built with DescriptionMethods instead.
         */
        public StepperMethodsIrrigation(Double value, Double valueLimit, TextView title, ListItemStepper item){
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            // Steps only while a long-press flag is set; once neither flag is set, run returns
            // without posting again, which ends the repeat.
            if( mAutoIncrement ){
                // Rounding the number to avoid dirty numbers
                value = round(value, 2);
                // Clamped to the limit in both directions; for example, with a limit of 3.00 and a
                // step of 0.25, a value of 2.90 becomes 3.15 and then 3.00.
                if (value < valueLimit) {
                    value = value + item.getStepValue();
                    if (value > valueLimit) {
                        value = valueLimit;
                    }
                    item.setValue(value);
                    appDelegate.getTempField().setIrrigationCapacity(value);
                    title.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                }
                // Posts again 50 ms later even when the value is already at the limit, so the loop
                // keeps running until the finger is lifted.
                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item ), 50 );
            } else if( mAutoDecrement ){
                // Rounding the number to avoid dirty numbers
                value = round(value, 2);
                if( value > valueLimit ) {
                    value = value - item.getStepValue();
                    if( value < valueLimit ){
                        value = valueLimit;
                    }
                    item.setValue(value);
                    appDelegate.getTempField().setIrrigationCapacity(value);
                    title.setText(descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getIrrigationCapacity(), appDelegate.getPrecisionFormatTwo()) + " " + item.getSuffix());
                }
                repeatUpdateHandler.postDelayed( new StepperMethodsIrrigation(value, valueLimit, title, item ), 50 );
            }
        }
    }

    /**
     * Repeating runnable for the area stepper; it rounds to one place and applies the same 0.1
     * rules as the area button taps.
     */
    class StepperMethods implements Runnable {
        Double value;
        Double valueLimit;
        TextView title;
        ListItemStepper item;
        DecimalFormat df;

        public StepperMethods(Double value, Double valueLimit, TextView title, ListItemStepper item){
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        @Override
        public void run() {
            if( mAutoIncrement ){
                // Rounding the number to avoid dirty numbers
                value = round(value, 1);
                // The limit is compared with the value before the step is added; there is no clamp
                // after adding, unlike the irrigation runnable.
                if (value < valueLimit) {
                    // From 0.1, an increase lands on the step value and a decrease goes to 0,
                    // which the check below turns back into 0.1.
                    if (value == 0.1){
                        value = value + (item.getStepValue() - 0.1);
                    }
                    else {
                        value = value + item.getStepValue();
                    }
                    item.setValue(value);
                    appDelegate.getTempField().setArea(value);
                    title.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                }
                repeatUpdateHandler.postDelayed( new StepperMethods(value, valueLimit, title, item ), 50 );
            } else if( mAutoDecrement ){
                // Rounding the number to avoid dirty numbers
                value = round(value, 1);
                if( value > valueLimit ) {
                    if (value == 0.1){
                        value = value - 0.1;
                    }
                    else {
                        value = value - item.getStepValue();
                    }
                    // A result of exactly 0 becomes 0.1; with a step of 1, 1.0 goes to 0 and then
                    // to 0.1.
                    if (value == 0){
                        value = 0.1;
                    }
                    item.setValue(value);
                    appDelegate.getTempField().setArea(value);
                    title.setText(descriptionMethods.setDescriptionAcres(appDelegate.getTempField().getArea(), ""));
                }
                // Re-posts the next step 50 ms later, carrying the updated value, until the touch
                // listener clears mAutoDecrement.
                repeatUpdateHandler.postDelayed( new StepperMethods(value, valueLimit, title, item ), 50 );
            }
        }
    }
}
