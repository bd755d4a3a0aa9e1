/*
 * Runs the screen that edits the soil moisture data source of the selected field's season. The
 * user can pick a UGA probe, a Trellis sensor or manually entered data, add a description, toggle
 * temperature readings, then save or delete the season. State is shared through the AppDelegate
 * singleton: the current probe, the edit probe a picker hands back, the editing flag and whether
 * the choice came from UGA. onCreate must run initializeData before configureView, which builds
 * the list. Save and delete disable the Save button and send a request. The public result methods,
 * reachable through the static activity instance, re-enable the button or close the screen.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.delete.DeleteFieldSeason;
import br.com.alrilix.irrigatorpro.edit.EditFieldSeasonProbe;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteSeasonBottomSheetFragment;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInputOptional;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionManuallyEnteredData;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSectionProbe;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSwitch;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetTrellisSensor;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;
import java.util.Date;

public class EditSeasonViewController extends AppCompatActivity {

    /**
     * Set in configureView and cleared whenever the screen closes. getActivityInstance hands it
     * out, and the failure handlers read its window to decide whether an alert can still be shown.
     */
    private static EditSeasonViewController activityInstance;

    Context mContext;

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Starts as the selected probe's name. It is overwritten after every keystroke by the
     * description row's TextWatcher and becomes the probe's name in save.
     */
    String probeName;

    ListView listView;

    /**
     * setupList replaces this with a new list on every rebuild. The adapter built in the same call
     * wraps that new list, so the rows always match the current state.
     */
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;

    /**
     * Overwritten each time getView binds a switch row, so it points at the most recently inflated
     * switch.
     */
    Switch simpleSwitch;

    DateMethods dateMethods = new DateMethods();

    ConversionMethods conversionMethods = new ConversionMethods(this);

    Menu mainMenu;

    /**
     * Kept so showBottomSheetDialog can dismiss an already open sheet before it shows a new one.
     */
    DeleteSeasonBottomSheetFragment bottomSheetFragment;

    /**
     * probeSelected is what save validates and sends. initializeData and probeSelected() point it
     * at the same object as one of the two source-specific fields. probeSelected() also sets the
     * other field to null.
     */
    private Probe probeSelected,
            probeSelectedUGA,
            probeSelectedTrellis;

    Probe probe = new Probe();

    MessageMethods messageMethods;

    ValidationMethods validationMethods;

    /**
     * True while manually entered data is the chosen source. configureView derives it from a probe
     * id of 99999, tapping the manual data row flips it, and probeSelected() clears it. While it
     * is true, the option rows show generic labels, and save builds a new probe with id 99999.
     */
    Boolean noProbe = false;

    /**
     * Passed to every EditFieldSeasonProbe call. The switch listener updates it and rebuilds the
     * list, so the switch row's label follows it.
     */
    Boolean temperatureReadingsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_season);
        // Must come first, because configureView reads probeSelected to compute noProbe and
        // setupList reads the UGA and Trellis fields.
        initializeData();
        configureView();
    }

    public void configureView() {
        mContext = this;

        activityInstance = this;

        // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        changeTitle(mContext.getString(R.string.edit_season));
        // The subtitle has the form field name, " | ", season name, for example "North Field |
        // Summer". It needs the delegate's selected field to already hold a field season.
        changeSubtitle(
                appDelegate.getFieldSelected().getName() + " | " +
                appDelegate.getFieldSelected().getFieldSeason().getSeason().getName()
        );

        // Uses equals, so a boxed Integer id is compared by value. A stored probe with id 99999
        // opens the screen with manual data active.
        noProbe = probeSelected.getProbeId().equals(99999);

        setupList();
    }

    /**
     * Builds eight rows in fixed order: the probe section header, the description input, the UGA
     * option (tag 0), the Trellis option (tag 1), manual data, the temperature header, the
     * temperature switch and a blank row. It then installs a new adapter and click listener. Every
     * state change calls this again instead of notifying the old adapter, so all labels are
     * recomputed from the fields.
     */
    public void setupList() {
        items = new ArrayList<>();

        Item item;

        ListItemSectionProbe listItemSectionProbe;
        ListItemInputOptional listItemInputOptional;
        ListItemOptionAction listItemOptionAction;
        ListItemOptionManuallyEnteredData listItemOptionManuallyEnteredData;
        ListItemSection listItemSection;
        ListItemSwitch listItemSwitch;
        ListItemBlank listItemBlank;

        // List item
        listItemSectionProbe = new ListItemSectionProbe();
        listItemSectionProbe.setFirstText(mContext.getString(R.string.select_soil_moisture_data_source));
        item = new Item(listItemSectionProbe, listItemSectionProbe.getType());
        items.add(item);

        // Description
        listItemInputOptional = new ListItemInputOptional();
        listItemInputOptional.setFirstText(mContext.getString(R.string.description_optional));
        listItemInputOptional.setTag(0);

        item = new Item(listItemInputOptional, listItemInputOptional.getType());
        items.add(item);

        // List item
        listItemOptionAction = new ListItemOptionAction();
        listItemOptionAction.setTag(0);
        // The radio id is shown only when a UGA probe with a radio id is set, its id is not 99999
        // and manual data is off. Otherwise the generic UGA label is used, and getView shows that
        // label as a hint.
        if (probeSelectedUGA != null && probeSelectedUGA.getRadioId() != null && probeSelectedUGA.getProbeId() != 99999 && !noProbe) {
            listItemOptionAction.setFirstText(probeSelectedUGA.getRadioId());
        } else {
            listItemOptionAction.setFirstText(mContext.getString(R.string.uga_probe));
        }

        item = new Item(listItemOptionAction, listItemOptionAction.getType());
        items.add(item);

        // List item
        listItemOptionAction = new ListItemOptionAction();
        listItemOptionAction.setTag(1);
        // With radio id "A12" the label becomes the sensor string, a space, then "A12". Unlike the
        // UGA row, the 99999 id is not checked here.
        if (probeSelectedTrellis != null && probeSelectedTrellis.getRadioId() != null && !noProbe) {
            listItemOptionAction.setFirstText(mContext.getString(R.string.sensor) + " " + probeSelectedTrellis.getRadioId());
        } else {
            listItemOptionAction.setFirstText(mContext.getString(R.string.trellis_sensor));
        }

        item = new Item(listItemOptionAction, listItemOptionAction.getType());
        items.add(item);

        //Manually entered data
        listItemOptionManuallyEnteredData = new ListItemOptionManuallyEnteredData();
        listItemOptionManuallyEnteredData.setFirstText(mContext.getString(R.string.manually_entered_data));
        listItemOptionManuallyEnteredData.setIndex(1);
        listItemOptionManuallyEnteredData.setItem(null);
        listItemOptionManuallyEnteredData.setTag(1);

        item = new Item(listItemOptionManuallyEnteredData, listItemOptionManuallyEnteredData.getType());
        items.add(item);

        // List item
        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.temperature_readings_optional).toUpperCase());
        listItemSection.setHideTapEffect(true);
        item = new Item(listItemSection, listItemSection.getType());
        items.add(item);

        // Switch item
        listItemSwitch = new ListItemSwitch();

        // The checked state and the label both follow temperatureReadingsEnabled, so the rebuild
        // triggered by the switch updates the text too.
        if (temperatureReadingsEnabled) {
            listItemSwitch.setChecked(true);
            listItemSwitch.setFirstText(mContext.getString(R.string.temperature_readings_enabled));
        } else {
            listItemSwitch.setChecked(false);
            listItemSwitch.setFirstText(mContext.getString(R.string.temperature_readings_disabled));
        }

        item = new Item(listItemSwitch, listItemSwitch.getType());
        items.add(item);

        // List item
        listItemBlank = new ListItemBlank();
        item = new Item(listItemBlank, listItemBlank.getType());
        items.add(item);

        // The layout and text ids given to the constructor go unused, because getView inflates a
        // layout per row type. It also ignores convertView and inflates a new view on each call,
        // so listeners attached there never carry over to another row.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_probe, R.id.text1, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Item item = items.get(position);
                TextView text1;
                // Item carries the type taken from the wrapped row's getType. The cases compare it
                // against R.integer resource ids.
                switch (item.getType()) {
                    case R.integer.list_item_input: {
                        final ListItemInput listItemInput = (ListItemInput) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_text, null);
                        final TextView inputText = (TextView) v.findViewById(R.id.main_text);
                        inputText.setHint(listItemInput.getFirstText());
                        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        inputText.setText(probeName);
                        inputText.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            public void afterTextChanged(Editable e) {
                                probeName = inputText.getText().toString();
                            }
                        });
                        break;
                    }
                    case R.integer.list_item_input_optional: {
                        final ListItemInputOptional listItemInputOptional = (ListItemInputOptional) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_optional, null);
                        final TextView inputText = (TextView) v.findViewById(R.id.main_text);
                        inputText.setHint(listItemInputOptional.getFirstText());
                        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        // Prefilled from probeName and written back after each change, so the
                        // typed description survives rebuilds of the list.
                        inputText.setText(probeName);
                        inputText.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            public void afterTextChanged(Editable e) {
                                probeName = inputText.getText().toString();
                            }
                        });
                        break;
                    }
                    case R.integer.list_item_option_action:
                        final ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        text1 = (TextView) v.findViewById(R.id.main_label);

                        // Repeats setupList's conditions per tag, 0 for UGA and 1 for Trellis. An
                        // unset source appears as hint text rather than as real text.
                        switch (listItemOptionAction.getTag()) {
                            case 0:
                                if (probeSelectedUGA != null && probeSelectedUGA.getRadioId() != null && probeSelectedUGA.getProbeId() != 99999 && !noProbe) {
                                    text1.setText(listItemOptionAction.getFirstText());
                                } else {
                                    text1.setHint(listItemOptionAction.getFirstText());
                                }
                                break;
                            case 1:
                                if (probeSelectedTrellis != null && probeSelectedTrellis.getRadioId() != null && !noProbe) {
                                    text1.setText(listItemOptionAction.getFirstText());
                                } else {
                                    text1.setHint(listItemOptionAction.getFirstText());
                                }
                                break;
                        }
                        break;
                    case R.integer.list_item_option_manually_entered_data:
                        final ListItemOptionManuallyEnteredData listItemOptionManuallyEnteredData = (ListItemOptionManuallyEnteredData) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_manually_entered_data, null);
                        text1 = (TextView) v.findViewById(R.id.main_label);

                        ImageView checkImage = (ImageView) v.findViewById(R.id.disclosure_indicator);
                        checkImage.setVisibility(View.GONE);
                        // The indicator is visible only while manual data is the active choice.
                        if (noProbe) {
                            checkImage.setVisibility(View.VISIBLE);
                        } else {
                            checkImage.setVisibility(View.GONE);
                        }

                        text1.setText(listItemOptionManuallyEnteredData.getFirstText());
                        break;
                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());

                        // With hideTapEffect true the row view becomes clickable and consumes taps
                        // itself, so the ListView's onItemClick does not fire for the header.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_section_probe:
                        final ListItemSectionProbe listItemSectionProbe = (ListItemSectionProbe) item.getItem();
                        v = vi.inflate(R.layout.list_item_section_probe, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSectionProbe.getFirstText());

                        v.setClickable(listItemSectionProbe.getHideTapEffect());
                        break;
                    case R.integer.list_item_switch:
                        final ListItemSwitch listItemSwitch = (ListItemSwitch) item.getItem();
                        v = vi.inflate(R.layout.list_item_switch, null);
                        simpleSwitch = (Switch) v.findViewById(R.id.simpleSwitch);
                        simpleSwitch.setChecked(listItemSwitch.getChecked());
                        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Stores the new state, then rebuilds the whole list so this row
                                // is recreated with the matching label.
                                temperatureReadingsEnabled = isChecked;
                                setupList();
                            }
                        });

                        simpleSwitch.setText(listItemSwitch.getFirstText());

                        v.setClickable(listItemSwitch.getHideTapEffect());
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
                // Positions map directly to items, since every row is a list entry with no header
                // or footer views.
                Item item = items.get(position);

                if (item.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();

                    Intent intent;

                    switch (listItemOptionAction.getTag()) {
                        case 0:
                            // Tells the delegate the pick comes from UGA. probeSelected() reads
                            // this flag later to decide which field receives the returned probe.
                            appDelegate.setProbeFromUGA(true);

                            // While a Trellis sensor is chosen, the delegate's selected probe
                            // loses its radio id before the UGA picker opens.
                            if (probeSelectedTrellis != null) {
                                appDelegate.getProbeSelected().setRadioId(null);
                            }

                            intent = new Intent(mContext, SelectProbeViewController.class);
                            startActivity(intent);
                            break;
                        case 1:
                            // With the flag false, a probe returned through the Trellis login flow
                            // is stored in probeSelectedTrellis.
                            appDelegate.setProbeFromUGA(false);

                            intent = new Intent(mContext, TrellisLoginViewController.class);
                            startActivity(intent);
                            break;
                    }
                }

                if (item.getType() == R.integer.list_item_switch) {
                    ListItemSwitch listItemSwitch = (ListItemSwitch) item.getItem();
                    if (listItemSwitch.getChecked()) {
                        listItemSwitch.setChecked(false);
                    } else {
                        listItemSwitch.setChecked(true);
                    }
                }

                if (item.getType() == R.integer.list_item_option_manually_entered_data) {
                    // Clears the old adapter and rebuilds so both option rows and the indicator
                    // reflect the new state. The stored UGA and Trellis choices are kept, so
                    // toggling back shows them again.
                    noProbe = !noProbe;
                    adapter.clear();
                    setupList();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_season, menu);

        mainMenu = menu;

        // Save sits at position 0. enableMenuButtons and disableMenuButton also address it by
        // position, so the menu's item order matters.
        mainMenu.getItem(0).setVisible(true); // Save

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Resets the editing flag set in initializeData and drops the static instance as
                // the screen closes.
                appDelegate.setEditingProbe(false);
                finish();
                setActivityInstance(null);
                break;
            case R.id.action_delete:
                // The bottom sheet comes first; deleteSeason performs the actual delete.
                showBottomSheetDialog();
                break;
            case R.id.action_save:
                save();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    //------------------------
    // Callback Methods
    //------------------------

    public void fieldSeasonDeleted() {
        // Enable menu buttons
        enableMenuButtons();

        // Remove current season
        appDelegate.getFieldSelected().setFieldSeason(null);
        appDelegate.setEditingProbe(false);

        // Update views
        finish();
        // Closes this screen, then updates the detail, daily output and fields screens through
        // their static instances. All of them must still be set at this point.
        setActivityInstance(null);
        DetailViewController.getActivityInstance().fieldSeasonDeleted();
        DailyOutputViewController.getActivityInstance().finish();
        DailyOutputViewController.setActivityInstance(null);
        FieldsViewController.getActivityInstance().refreshData();

        // Log
        prepareLog("Fs_d", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
    }

    /**
     * Re-enables Save after a failed delete. The connection error is shown only while this
     * screen's window is still displayed.
     */
    public void fieldSeasonDeleteFailed() {
        // Enable menu buttons
        enableMenuButtons();

        // Alert
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Runs after a successful probe edit. It stores probeSelected as the delegate's probe before
     * refreshing the fields, daily output and detail screens, so they read the edited probe. It
     * then clears the edit probe and editing flag, closes the screen and logs with type "P_e".
     */
    public void fieldSeasonProbeEdited() {
        // Enable menu buttons
        enableMenuButtons();

        // Save probe selected
        appDelegate.setProbeSelected(probeSelected);

        // Refresh
        FieldsViewController.getActivityInstance().refreshData();
        DailyOutputViewController.getActivityInstance().refreshData();

        DetailViewController.getActivityInstance().refreshData();
        DetailViewController.getActivityInstance().setupList();

        // Update views
        appDelegate.setProbeSelectedEdit(null);
        appDelegate.setEditingProbe(false);
        finish();
        setActivityInstance(null);

        // Log
        prepareLog("P_e", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
    }

    /**
     * Reads the delegate's edit probe returned by a picker and routes it by the UGA flag set in
     * the click handler. The other source is set to null, manual data is turned off, and the list
     * is rebuilt.
     */
    public void probeSelected() {
        noProbe = false;

        if (appDelegate.getProbeFromUGA()) {
            probeSelectedUGA = appDelegate.getProbeSelectedEdit();
            probeSelected = probeSelectedUGA;
            probeSelectedTrellis = null;
        } else {
            probeSelectedUGA = null;
            probeSelectedTrellis = appDelegate.getProbeSelectedEdit();
            probeSelected = probeSelectedTrellis;
        }

        setupList();
    }

    /**
     * Re-enables Save after a failed probe edit and alerts only if this screen is still shown.
     */
    public void fieldSeasonProbeEditFailed() {
        // Enable menu buttons
        enableMenuButtons();

        // Alert
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Empties the delegate's Trellis sensor list.
     */
    public void trellisLogout() {
        // Trellis sensors
        appDelegate.setTrellisSensors(new ArrayList<Probe>());

        // Remove connected sensor
        if (probeSelectedTrellis != null) {
            // The chosen Trellis sensor is dropped when no probe is selected. It is also dropped
            // when it matches probeSelected by both probe id and Trellis name, and then
            // probeSelected is cleared as well.
            if (probeSelected != null) {
                if (probeSelectedTrellis.getProbeId().equals(probeSelected.getProbeId()) && probeSelectedTrellis.getTrellisName().equals(probeSelected.getTrellisName())) {
                    probeSelectedTrellis = null;
                    probeSelected = null;
                }
            } else {
                probeSelectedTrellis = null;
            }
        }

        setupList();
    }

    /**
     * Keeps the given sensor as the Trellis choice and sends the field season probe edit with it
     * and the current temperature setting. probeSelected itself is not changed here.
     */
    public void trellisSensorSet(Probe trellisSensor) {
        probeSelectedTrellis = trellisSensor;

        // Edit probe
        new EditFieldSeasonProbe().edit(mContext, probeSelectedTrellis, temperatureReadingsEnabled);
    }

    /**
     * Re-enables Save when setting the Trellis sensor fails and alerts only if this screen is
     * still shown.
     */
    public void trellisSensorSetFailed() {
        // Enable menu buttons
        enableMenuButtons();

        // Alert
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }


    //------------------------
    // Initialize Data
    //------------------------

    public void initializeData() {
        // The editing flag is reset by the up action, a completed delete and a completed edit.
        appDelegate.setEditingProbe(true);

        if (appDelegate.getProbeSelected() != null && appDelegate.getProbeSelected().getType() != null) {
            // Type "T" means Trellis; any other non-null type is treated as UGA. If the delegate
            // has no probe or no type, neither field is set.
            switch (appDelegate.getProbeSelected().getType()) {
                case "T": //Trellis
                    probeSelectedTrellis = appDelegate.getProbeSelected();
                    probeSelected = probeSelectedTrellis;
                    break;
                default: //UGA
                    probeSelectedUGA = appDelegate.getProbeSelected();
                    probeSelected = probeSelectedUGA;
                    break;
            }
        }

        // Seeds the delegate's edit probe with the current one. probeSelected() later reads the
        // picker's result from this same slot.
        appDelegate.setProbeSelectedEdit(probeSelected);

        // Requires a selected probe, since probeSelected is dereferenced here.
        probeName = probeSelected.getName();
    }


    //------------------------
    // Button Action Methods
    //------------------------

    public void save() {
        // Validate
        ValidationReturn validationReturn = validationMethods.validateFieldSeason(
                appDelegate.getFieldSelected().getFieldSeason().getSeason(),
                probeSelected);

        // Validation of the season and probe comes first. An invalid result only shows its
        // message, and nothing is sent.
        if (validationReturn.getValid()) {
            // Description
            if (probeName.length() == 0 && probeName.isEmpty()) {
                // An empty description is filled by type. A Trellis probe with radio id "A12" gets
                // the Trellis sensor label, a space and "A12"; any other type gets the soil
                // moisture label.
                switch (probeSelected.getType()) {
                    case "T": //Trellis
                        probeName = mContext.getString(R.string.trellis_sensor) + " " + probeSelected.getRadioId();
                        break;
                    default: //UGA
                        probeName = mContext.getString(R.string.soil_moisture);
                        break;
                }
            }

            if (!noProbe) {
                probeSelected.setName(probeName);
                // Copies the field season probe id and coordinates from the delegate's stored
                // probe, so the edit targets the existing record and keeps its location.
                probeSelected.setFieldSeasonProbeId(appDelegate.getProbeSelected().getFieldSeasonProbeId());
                probeSelected.setLatitude(appDelegate.getProbeSelected().getLatitude());
                probeSelected.setLongitude(appDelegate.getProbeSelected().getLongitude());

                // An id of 99999 with manual data off means no real source was picked. The user is
                // asked to choose one, and the Save button stays enabled.
                if (probeSelected.getProbeId() != 99999) {
                    // Disable menu buttons
                    disableMenuButton();

                    // A Trellis sensor is set through SetTrellisSensor, while a UGA probe goes
                    // straight to the field season probe edit.
                    if (probeSelectedTrellis != null) {
                        new SetTrellisSensor().set(mContext, probeSelected);
                    } else {
                        new EditFieldSeasonProbe().edit(mContext, probeSelected, temperatureReadingsEnabled);
                    }
                } else {
                    // Alert
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showMessage(
                                mContext,
                                messageMethods.getSelectSoilMoistureDataSource());
                    }
                }
            } else {
                // Manual data builds a new probe with id 99999 and type "U". The UGA and Trellis
                // fields stay untouched, and probeSelected now refers to this new probe.
                probeSelected = new Probe();
                probeSelected.setProbeId(99999);
                probeSelected.setName(probeName);
                probeSelected.setFieldSeasonProbeId(appDelegate.getProbeSelected().getFieldSeasonProbeId());
                probeSelected.setLatitude(appDelegate.getProbeSelected().getLatitude());
                probeSelected.setLongitude(appDelegate.getProbeSelected().getLongitude());
                probeSelected.setType("U");

                // Disable menu button
                disableMenuButton();

                // Edit season
                new EditFieldSeasonProbe().edit(mContext, probeSelected, temperatureReadingsEnabled);
            }
        } else {
            // Alert
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(
                        mContext,
                        validationReturn.getMessage());
            }
        }
    }

    /**
     * Disables Save and sends the delete for the selected field's season. The delete result
     * methods in this class re-enable it.
     */
    public void deleteSeason() {
        disableMenuButton();
        new DeleteFieldSeason().delete(mContext, appDelegate.getFieldSelected().getFieldSeason());
    }

    public void showBottomSheetDialog() {
        // Dismisses any earlier sheet so at most one delete sheet is open at a time.
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }

        bottomSheetFragment = new DeleteSeasonBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(),
                bottomSheetFragment.getTag());
    }


    //------------------------
    // Helper Methods
    //------------------------

    public void enableMenuButtons() {
        // The null check covers calls made before onCreateOptionsMenu has stored the menu.
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true); // Save button
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    /**
     * Builds a log record stamped with the current time, device, user language, OS version, user
     * id and platform code 2. It adds the given type, such as "Fs_d" or "P_e", and the content id,
     * then sends it through SetLog.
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
        new SetLog().set(mContext, logData);
    }


    //------------------------
    // Lifecycle Methods
    //------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Clears the static instance after finishing, as the up action does.
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }


    //------------------------
    // Setter and Getter Methods
    //------------------------

    public static EditSeasonViewController getActivityInstance() {
        // Returns null before configureView has run and after the screen has closed.
        return activityInstance;
    }

    public static void setActivityInstance(EditSeasonViewController activityInstance) {
        // The screen's close paths pass null here so the static field stops pointing at a finished
        // activity.
        EditSeasonViewController.activityInstance = activityInstance;
    }
}
