package br.com.alrilix.irrigatorpro.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.delete.DeleteNote;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemObservation;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetObservation;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.PickerMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Note (observation) screen. Opened from the daily or hourly data-entry sheet it adds a note for a
 * chosen date and time. Opened from a row of the hourly list it adds a note at that row's time,
 * tied to the row's model output; when the row is itself a note ("U_o"), it shows that note and
 * offers only to delete it.
 */
public class AddObservationViewController extends AppCompatActivity {


    /** Global, static instance */
    private static AddObservationViewController activityInstance;

    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;

    ListView listView;

    DateMethods dateMethods = new DateMethods();

    ArrayAdapter adapter;

    ArrayList<Item> items = new ArrayList<>();

    ValidationMethods validationMethods;

    /**
     * A single instance is reused for every save attempt of this screen, so save resets its date
     * each time.
     */
    HourlyOutput hourlyOutput = new HourlyOutput();

    Menu mainMenu;

    String observations;

    /**
     * True when the screen was opened from a row of the hourly list. That is the only opening that
     * leaves both the entry-before-field-creation and the hourly-action-sheet flags false, and it
     * is also the case in which SetObservation ties the note to the row's model output.
     */
    Boolean fromHourlyRow = false;

    /**
     * True when the tapped hourly row is a note. Its text is then shown read-only and the only
     * action is delete.
     */
    Boolean noteRow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_data_entry);
        configureView();
    }

    public void configureView(){

        mContext = this;

        // Must be set before setupList, because the pickers and the request callbacks reach this
        // screen through activityInstance.
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        validationMethods = new ValidationMethods(mContext);

        fromHourlyRow = !appDelegate.getEntryBeforeFieldCreation() && !appDelegate.getAddingObservationInHourlyActionSheet();

        // && short-circuits, so the selected hourly output is read only for an hourly row. Its
        // type must not be null.
        noteRow = fromHourlyRow && appDelegate.getHourlyOutputSelected().getType().equals("U_o");

        changeTitle(mContext.getString(R.string.notes));

        // Must run before setupList, because the option rows and the note field read the time and
        // the note text that setTime sets.
        setTime();

        // The subtitle shows the selected day's date for an entry on an existing day, or the
        // season name when the entry comes before field creation.
        if (appDelegate.getEntryBeforeFieldCreation() == false){
            // For an entry on an existing day, the selected daily output and its date must be set.
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));
        } else {
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
        }

        setupList();

        // Logged once per opening of the screen, against the selected probe's id.
        if (noteRow){
            // Both branches read the selected probe, so it must be set for every opening,
            // including entries before field creation.
            prepareLog("E_o", appDelegate.getProbeSelected().getProbeId());
        } else {
            prepareLog("I_o", appDelegate.getProbeSelected().getProbeId());
        }

    }

    /**
     * Rebuilds the whole item list on every call, including on each new date or time pick. The
     * note text is kept in observations, so it survives a rebuild. Date rows appear only for
     * entries made before field creation. Option tags are 1 for date and 2 for time.
     */
    public void setupList(){

        Item item;

        // A new list, adapter and click listener are made on each rebuild, so nothing from the
        // previous list is kept.
        items = new ArrayList<>();

        if (appDelegate.getEntryBeforeFieldCreation()){

            ListItemSection listItemSectionDate = new ListItemSection();

            listItemSectionDate.setFirstText(mContext.getString(R.string.date_section));

            item = new Item(listItemSectionDate, listItemSectionDate.getType());

            items.add(item);

            ListItemOptionAction listItemOptionActionDate = new ListItemOptionAction();

            listItemOptionActionDate.setFirstText(mContext.getString(R.string.tap_to_select_date));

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

        listItemOptionActionTime.setTag(2);

        item = new Item(listItemOptionActionTime, listItemOptionActionTime.getType());

        items.add(item);

        ListItemSection listItemSectionObservation = new ListItemSection();

        listItemSectionObservation.setFirstText(mContext.getString(R.string.notes_section));

        item = new Item(listItemSectionObservation, listItemSectionObservation.getType());

        items.add(item);

        ListItemObservation listItemObservation = new ListItemObservation();

        // While observations is null, the note row starts with no text.
        if (observations != null){
            listItemObservation.setFirstText(observations);
        }

        item = new Item(listItemObservation, listItemObservation.getType());

        items.add(item);

        ListItemBlank listItemBlank = new ListItemBlank();

        item = new Item(listItemBlank, listItemBlank.getType());

        items.add(item);

        // getView reads items, so the list must be rebuilt after any change to it.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_data_entry, R.id.text1, items){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated for every position and convertView is ignored, so row
                // state comes only from the item objects.
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = null;
                Item i = items.get(position);
                switch (i.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) i.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());
                        // When getHideTapEffect is true, the section view takes the tap itself, so
                        // the list shows no press effect for it.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) i.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView text1Option = (TextView) v.findViewById(R.id.main_label);
                        text1Option.setHint(listItemOptionAction.getFirstText());
                        text1Option.setTextColor(Color.GRAY);
                        // Without a selected time the option rows show only their grey hint. With
                        // one, the tag chooses whether the date or the hour-formatted time is
                        // displayed.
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
                        // A note on an hourly row keeps the row's time, so there the clickable
                        // view absorbs the tap and no picker opens.
                        v.setClickable(fromHourlyRow);
                        break;
                    case R.integer.list_item_observation:
                        ListItemObservation listItemObservation = (ListItemObservation) i.getItem();
                        v = vi.inflate(R.layout.list_item_observation, null);
                        final TextView text1Obs = (TextView) v.findViewById(R.id.text1);
                        // setText with null shows an empty field.
                        text1Obs.setText(observations);
                        // A note that already exists can only be read or deleted.
                        text1Obs.setFocusable(!noteRow);
                        // The watcher is added after setText, so filling the field does not itself
                        // start a copy.
                        text1Obs.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Copied on every edit so that save and later list rebuilds see
                                // the current note text.
                                observations = text1Obs.getText().toString();
                            }
                        });
                        text1Obs.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View view, MotionEvent event) {
                                if (view.getId() == R.id.text1) {
                                    // Stops the ListView from intercepting the gesture while the
                                    // note field is touched, so the text field can scroll itself.
                                    // Interception is allowed again on ACTION_UP.
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_UP:
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            break;
                                    }
                                }
                                // Returning false lets the text field still handle the touch for
                                // focus and cursor placement.
                                return false;
                            }
                        });
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable view absorbs the tap, so the trailing blank row never
                        // reaches the item click listener.
                        v.setClickable(true);
                        break;
                }
                return v;
            }

        };

        listView.setAdapter(adapter);

        // Taps on section, note and blank rows do nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the entry is not before field creation, any option row opens only the time
                // picker, whatever its tag. The pickers report back through setNewTime, since the
                // sheets that open this screen set menu index 3.
                Item i = items.get(position);
                if (i.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) i.getItem();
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
            }
        });

    }

    /**
     * Item 0 is the save action. A note row shows only delete (item 1 of the edit menu), any other
     * hourly row only save.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fromHourlyRow){
            getMenuInflater().inflate(R.menu.menu_edit_data_entry, menu);
            mainMenu = menu;
            // fromHourlyRow and noteRow are set in configureView during onCreate, which runs
            // before the menu is built.
            mainMenu.getItem(0).setVisible(!noteRow);
            mainMenu.getItem(1).setVisible(noteRow);
        } else {
            getMenuInflater().inflate(R.menu.menu_data_entry, menu);
            mainMenu = menu;
            mainMenu.getItem(0).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears the shared selection in AppDelegate before leaving, so the next opening
                // of a data-entry screen starts without a leftover time or hourly output.
                appDelegate.setHourlyOutputSelected(null);
                appDelegate.setDataEntryTimeSelected(null);
                finish();
                // finish does not end the activity at once, so the static handle is cleared right
                // away to keep callbacks from reaching a finishing screen.
                setActivityInstance(null);
                return true;
            case R.id.action_save:
                save();
                return true;
            case R.id.action_delete:
                delete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Success path after SetObservation. It re-enables the menu, refreshes the open output and
     * field screens, and clears the shared selection before finishing.
     */
    public void observationSet(){

        enableMenuButtons();

        if (HourlyOutputViewController.getActivityInstance() != null) {
            HourlyOutputViewController.getActivityInstance().reloadData();
        }

        if (DailyOutputViewController.getActivityInstance() != null){
            DailyOutputViewController.getActivityInstance().reloadData();
        }

        // Unlike the two output screens above, the fields screen is not checked for null and must
        // still be open.
        FieldsViewController.getActivityInstance().reloadOutputData();

        appDelegate.setHourlyOutputSelected(null);
        appDelegate.setDataEntryTimeSelected(null);

        finish();

        setActivityInstance(null);

    }

    /**
     * Failure path after SetObservation. The menu is re-enabled so the user can retry, and the
     * error is shown only while the window is visible.
     */
    public void observationSetFailed(){

        enableMenuButtons();

        // The message is shown only while the window is visible, so no message is raised over a
        // screen that has gone away.
        if (getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    /**
     * Success path after DeleteNote. The note was opened from the hourly list, so the hourly and
     * daily screens are both open below this one.
     */
    public void noteDeleted(){

        enableMenuButtons();

        DailyOutputViewController.getActivityInstance().reloadData();

        HourlyOutputViewController.getActivityInstance().reloadData();

        FieldsViewController.getActivityInstance().reloadOutputData();

        appDelegate.setHourlyOutputSelected(null);
        appDelegate.setDataEntryTimeSelected(null);

        finish();

        setActivityInstance(null);

    }

    public void noteDeleteFailed(){

        enableMenuButtons();

        if (getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    /**
     * On an hourly row the note keeps the row's time, and a note row shows its own text. For an
     * entry on an existing day, the time is the selected day's date plus the current hour, minute
     * and second. Otherwise the time and the selected-date flag are cleared, so the user must pick
     * both on the date and time rows.
     */
    public void setTime(){

        if (fromHourlyRow){

            appDelegate.setDataEntryTimeSelected(appDelegate.getHourlyOutputSelected().getDate());

            if (noteRow){
                observations = appDelegate.getHourlyOutputSelected().getObservation();
            }

        } else if (appDelegate.getEntryBeforeFieldCreation() == false){

            Calendar cal = Calendar.getInstance();
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minuteOfDay = cal.get(Calendar.MINUTE);

            // Example: selected day 5 March, now 14:37:12 on 7 March, gives 5 March 14:37:12. The
            // milliseconds stay those of the daily output's date.
            cal.setTime(appDelegate.getDailyOutputSelected().getDate());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minuteOfDay);
            // A fresh Calendar is read for the seconds, so they can differ from the moment the
            // hour and minute were read.
            cal.set(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND));

            appDelegate.setDataEntryTimeSelected(cal.getTime());

        } else {
            appDelegate.setDataEntryTimeSelected(null);
            // Cleared together with the time, so an earlier date pick does not count for this
            // entry.
            appDelegate.setEntryBeforeFieldCreationSelectedDate(false);
        }

    }

    /**
     * Builds the note from the screen state. The date stays null unless a time was selected, and
     * the source is always "U_o". A note on an hourly row carries that row's model output id. Notes
     * on an hourly row or from the hourly action sheet skip the date-range check; the others are
     * checked against the first model output, or against an empty DailyOutput when there are none.
     */
    public void save(){

        // Reset first, so a date from an earlier attempt cannot carry over when no time is
        // selected now.
        hourlyOutput.setDate(null);

        if (appDelegate.getDataEntryTimeSelected() != null){
            hourlyOutput.setDate(appDelegate.getDataEntryTimeSelected());
        }

        hourlyOutput.setSource("U_o");
        hourlyOutput.setObservation(observations);

        if (fromHourlyRow){
            // Only a note on an hourly row gets a model output id. Other notes leave it as the new
            // HourlyOutput holds it.
            hourlyOutput.setModelOutputId(appDelegate.getHourlyOutputSelected().getModelOutputId());
        }

        // Validation runs with the date possibly null. It is the validator that rejects a note
        // without a time.
        ValidationReturn validationReturn = validationMethods.validateObservations(hourlyOutput.getDate(), observations);

        if (validationReturn.getValid()) {

            if (fromHourlyRow || appDelegate.getAddingObservationInHourlyActionSheet()){

                // The menu stays disabled until observationSet or observationSetFailed re-enables
                // it.
                disableMenuButtons();

                new SetObservation().set(mContext, hourlyOutput);

            } else {

                DailyOutput latestModelOutput = new DailyOutput();

                // Only index 0 of the model outputs is consulted for the date-range check.
                if (appDelegate.getModelOutputs().size() > 0){
                    latestModelOutput = appDelegate.getModelOutputs().get(0);
                }

                ValidationReturn validateDataEntry = validationMethods.validateDataEntry(hourlyOutput, latestModelOutput.getDate(), appDelegate.getPagesCount());

                if (validateDataEntry.getValid()) {

                    disableMenuButtons();

                    new SetObservation().set(mContext, hourlyOutput);

                } else {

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
     * Deletes the selected note row. The menu stays disabled until noteDeleted or
     * noteDeleteFailed turns it back on.
     */
    public void delete(){

        disableMenuButtons();

        // The selected hourly output must still be set here. It is cleared only in noteDeleted,
        // after the request succeeds.
        new DeleteNote().delete(mContext, appDelegate.getHourlyOutputSelected());

    }

    public void enableMenuButtons(){

        if (mainMenu != null){
            // Every item is enabled, hidden ones included. Visibility is set only in
            // onCreateOptionsMenu.
            for (int i = 0; i < mainMenu.size(); i++){
                mainMenu.getItem(i).setEnabled(true);
            }
        }

    }

    public void disableMenuButtons(){

        if (mainMenu != null){
            for (int i = 0; i < mainMenu.size(); i++){
                mainMenu.getItem(i).setEnabled(false);
            }
        }

    }

    /**
     * Rebuilds the list so that the option rows show the time now held in AppDelegate.
     */
    public void setNewTime(){

        setupList();

    }

    public void prepareLog(String type, Integer content){

        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        // A signed-in user is required, since getUser_2 is dereferenced for every log.
        logData.setUser(appDelegate.getUser_2().getUserId());

        new SetLog().set(mContext,logData);

    }

    @Override
    public void onBackPressed() {
        // Unlike the home button, back leaves the AppDelegate time and hourly selection as they
        // are, and only clears the static handle.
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
     * Static handle used by the pickers and the note requests to reach this activity. It is set in
     * configureView and cleared whenever the activity finishes.
     */
    public static AddObservationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddObservationViewController activityInstance) {
        AddObservationViewController.activityInstance = activityInstance;
    }

}
