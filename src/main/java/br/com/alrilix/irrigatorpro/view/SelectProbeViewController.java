/*
 * An Android screen for picking one probe. The source depends on appDelegate.getProbeFromUGA():
 * either the probes in AppDelegate, searched by radio id, or the Trellis sensors, listed by name.
 * onCreate calls configureView, which calls initializeData. That either builds rows from lists
 * already held in AppDelegate or starts GetProbes/GetTrellisSensors, and the public probesLoaded,
 * probesFailed, trellisSensorsLoaded and trellisSensorsLoadFailed methods update the screen for a
 * load's outcome. setAllItems and setItems rebuild the shared items list and call setupList, which
 * makes a new adapter. Row taps and exact search matches set probeSelected. save writes it into
 * AppDelegate and notifies SelectFieldSeasonViewController or EditSeasonViewController. The static
 * activityInstance lets other classes reach the running screen.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetProbes;
import br.com.alrilix.irrigatorpro.get.GetTrellisSensors;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionSelectProbe;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionTrellisSensor;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;

public class SelectProbeViewController extends AppCompatActivity{

    Context mContext;
    /**
     * Set in configureView and read through getActivityInstance by other classes; every exit path
     * in this class that calls finish also resets it to null.
     */
    private static SelectProbeViewController activityInstance;
    /**
     * Holds the shared mode flags (getProbeFromUGA, getEditingProbe), the cached probe and sensor
     * lists and the two selection slots this screen reads and writes.
     */
    AppDelegate appDelegate; // app internal storage and variables
    ListView listView;
    /**
     * Recreated by every setupList call, so any code holding an older adapter reference will not
     * see later rows.
     */
    ArrayAdapter adapter;
    /**
     * Backing rows for the list; after each rebuild it ends with one blank row. It is reassigned
     * rather than refilled, which is why setupList must run after each reassignment for the list
     * to show the new object.
     */
    ArrayList<Item> items;
    /**
     * The probe drawn with a check mark. It is seeded from the AppDelegate slot for the current
     * editing mode and replaced by row taps or exact radio id matches in searchProbe.
     */
    Probe probeSelected;
    TextView centerText;
    ProgressBar progress;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    MenuItem searchMenuItem;
    SearchView searchView;
    Menu mainMenu;

    /**
     * Fields that need no views are set here; anything that needs the inflated layout waits for
     * configureView, after setContentView.
     */
    public SelectProbeViewController(){
        this.appDelegate = AppDelegate.getInstance();
        this.descriptionMethods = new DescriptionMethods(this);
        this.conversionMethods = new ConversionMethods(this);
        this.dateMethods = new DateMethods();
        this.items = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_probe);
        configureView();
    }

    public void configureView (){

        // mContext and activityInstance are assigned before initializeData, because
        // initializeData, the list code and the load callbacks all go through mContext.
        this.mContext = this;
        activityInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(this.mContext);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);


        // Runs last because it may change the visibility of progress and centerText, which must
        // already be looked up.
        initializeData();

    }

    /**
     * Builds a new adapter over the current items list and attaches it. getView chooses one of
     * three row layouts by the item's type: probe, Trellis sensor, or blank.
     */
    public void setupList(){

        // The R.layout.list_item_option/R.id.text1 arguments only matter to the default getView,
        // which is overridden. convertView is ignored, so every row is inflated fresh on each
        // draw.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_option, R.id.text1, items) {
            public View getView(final int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = (Item) items.get(position);

                View rowView;

                // Row types are compared against R.integer resource ids, used here purely as tags
                // set by the list item classes.
                switch (item.getType()) {

                    case R.integer.list_item_option_select_probe:
                        ListItemOptionSelectProbe listItemOptionSelectProbe = (ListItemOptionSelectProbe) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_option_select_probe, null);

                        TextView text1 = (TextView) rowView.findViewById(R.id.main_label);
                        TextView text2 = (TextView) rowView.findViewById(R.id.secondary_label);
                        ImageView checkImage = (ImageView) rowView.findViewById(R.id.disclosure_indicator);
                        // The check mark starts hidden and is shown only when the row's probe id
                        // equals probeSelected's id. Because equals is used, the match is by id
                        // value, not by object identity.
                        checkImage.setVisibility(View.GONE);

                        if (probeSelected != null) {
                            if (probeSelected.getProbeId().equals(((Probe) listItemOptionSelectProbe.getItem()).getProbeId())) {
                                checkImage.setVisibility(View.VISIBLE);
                            }
                        }

                        text1.setText(listItemOptionSelectProbe.getFirstText());
                        text2.setText(listItemOptionSelectProbe.getSecondText());

                        break;

                    case R.integer.list_item_option_trellis_sensor:
                        ListItemOptionTrellisSensor listItemOptionTrellisSensor = (ListItemOptionTrellisSensor) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_option_trellis_sensor, null);

                        TextView text1Label = (TextView) rowView.findViewById(R.id.text1);
                        TextView text2Label = (TextView) rowView.findViewById(R.id.text2);
                        TextView text3Label = (TextView) rowView.findViewById(R.id.text3);
                        TextView text4Label = (TextView) rowView.findViewById(R.id.text4);
                        // Same check mark rule as probe rows, using the sensor row's indicator.
                        ImageView checkImageTrellis = (ImageView) rowView.findViewById(R.id.disclosure_indicator);
                        checkImageTrellis.setVisibility(View.GONE);

                        if (probeSelected != null) {
                            if (probeSelected.getProbeId().equals(((Probe) listItemOptionTrellisSensor.getItem()).getProbeId())) {
                                checkImageTrellis.setVisibility(View.VISIBLE);
                            }
                        }

                        text1Label.setText(listItemOptionTrellisSensor.getFirstText());
                        text2Label.setText(listItemOptionTrellisSensor.getSecondText());
                        text3Label.setText(listItemOptionTrellisSensor.getThirdText());
                        text4Label.setText(listItemOptionTrellisSensor.getFourthText());

                        break;

                    default:
                        // Trailing blank row appended by every rebuild. Making it clickable lets
                        // the row view take its own touches, so the list's item click listener is
                        // not triggered for it.
                        rowView = inflater.inflate(R.layout.list_item_blank, null);
                        rowView.setClickable(true);
                        break;
                }
                return rowView;

            }
        };

        // Once a list exists, both the loading spinner and the prompt text are hidden.
        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        listView.setAdapter(adapter);

        // A tap on a probe or sensor row only changes probeSelected and redraws so the check mark
        // moves. Nothing is stored in AppDelegate until save runs.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item item = items.get(position);

                if (item.getType() == R.integer.list_item_option_select_probe) {
                    ListItemOptionSelectProbe listItemOptionSelectProbe = (ListItemOptionSelectProbe) item.getItem();
                    probeSelected = (Probe) listItemOptionSelectProbe.getItem();
                    // update list
                    adapter.notifyDataSetChanged();

                }
                if (item.getType() == R.integer.list_item_option_trellis_sensor) {
                    ListItemOptionTrellisSensor listItemOptionTrellisSensor = (ListItemOptionTrellisSensor) item.getItem();
                    probeSelected = (Probe) listItemOptionTrellisSensor.getItem();
                    // update list
                    adapter.notifyDataSetChanged();

                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_select_probe, menu);
        // mainMenu is kept so that the later radio id prefill can look up the search item again.
        mainMenu = menu;

        if (mainMenu != null) {
            if (appDelegate.getProbeFromUGA()) {
                // Index 2 depends on the item order in menu_select_probe. That item is hidden in
                // UGA mode and shown in Trellis mode.
                mainMenu.getItem(2).setVisible(false);
            } else {
                mainMenu.getItem(2).setVisible(true);
            }
        }

        // Associate searchable configuration with the SearchView manager
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);

        // Expanding the action view opens the search field at once instead of leaving only its
        // icon.
        MenuItemCompat.expandActionView(searchMenuItem);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(this.mContext.getString(R.string.search_uga_probe));
        searchView.setFocusable(true);
        searchView.requestFocus();

        if (appDelegate.getProbeFromUGA()) {
            // Prefill happens only when there is a prior selection whose id is not 99999 and whose
            // radio id is not null. setQuery runs before the listener is attached below, so it
            // does not search by itself.
            if (probeSelected!= null && probeSelected.getProbeId() != 99999 && probeSelected.getRadioId() != null) {
                // prefill the previously chosen radio id
                searchMenuItem = mainMenu.findItem(R.id.action_search);
                searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
                searchView.setQuery(probeSelected.getRadioId(), false);
                searchView.requestFocus();
            }
        }


        // Both each keystroke and a submit run searchProbe. In UGA mode, typing an exact radio id
        // therefore selects and reports the probe without pressing submit.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextChange(String newText)
            {
                searchProbe(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query)
            {
                searchProbe(query);
                return true;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);

        // Compensates for the prefill having been set before the listener existed. In UGA mode the
        // prefilled radio id is searched once here, so the list opens filtered to it.
        if ((searchView.getQuery().length() > 0)
                && appDelegate.getProbeFromUGA()){
            String query = searchView.getQuery().toString();
            searchProbe(query);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            // Home in UGA mode saves the selection, and save itself finishes this screen. The code
            // then also closes a TrellisLoginViewController that may still be open and finishes
            // this screen.
            case android.R.id.home:
                if (appDelegate.getProbeFromUGA()) {
                    save();
                }
                // check login view controller
                if (TrellisLoginViewController.getActivityInstance()!= null){
                    TrellisLoginViewController.getActivityInstance().finish();
                    TrellisLoginViewController.setActivityInstance(null);
                }
                finish();
                setActivityInstance(null);

                break;

            case R.id.action_done:
                // Done saves in both modes. save finishes the activity, so nothing else is needed
                // here.
                save();
                break;

            case R.id.action_sign_out:
                // reset trellis token
                appDelegate.getUser_2().setTrellisToken(null);
                appDelegate.getUser_2().setTrellisPassword(null);
                // logout actions
                if (SelectFieldSeasonViewController.getActivityInstance() != null) {
                    SelectFieldSeasonViewController.getActivityInstance().trellisLogout();
                }
                if (EditSeasonViewController.getActivityInstance() != null) {
                    EditSeasonViewController.getActivityInstance().trellisLogout();
                }

                finish();
                setActivityInstance(null);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Callback for a finished probe load. With a prior selection whose id is not 99999, the list
     * is filtered to that probe's radio id; otherwise the list is left alone and a prompt asks the
     * user to type a radio id.
     */
    public void probesLoaded(){
        progress.setVisibility(View.GONE);
        // check if there is a previous probe selected
        if (probeSelected != null && probeSelected.getProbeId() != 99999) {
            setItems(probeSelected.getRadioId());

        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.type_probe_radio_id));

        }
    }

    public void probesFailed(){
        progress.setVisibility(View.GONE);
        // Checks through activityInstance whether this screen's root view is shown, so the error
        // message appears only while the screen is visible.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void trellisSensorsLoaded(){
        // The full sensor list is built, and setupList also hides the spinner and prompt.
        setAllItems();
    }

    public void trellisSensorsLoadFailed(){
        progress.setVisibility(View.GONE);
        // Same visibility check as probesFailed before showing the connection error.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }


    /**
     * In Trellis mode the login screen is closed first. probeSelected, which may be null, goes to
     * the normal or the edit slot depending on getEditingProbe. The matching screen's
     * probeSelected() is then called, so that screen's static instance must be set when save runs.
     * Finally this screen finishes.
     */
    public void save() {
        // check login activity
        if (!appDelegate.getProbeFromUGA() && TrellisLoginViewController.getActivityInstance()!= null){
            TrellisLoginViewController.getActivityInstance().finish();
            TrellisLoginViewController.setActivityInstance(null);
        }
        if (!appDelegate.getEditingProbe()) {
            this.appDelegate.setProbeSelected(probeSelected);
            SelectFieldSeasonViewController.getActivityInstance().probeSelected();
        } else {
            this.appDelegate.setProbeSelectedEdit(probeSelected);
            EditSeasonViewController.getActivityInstance().probeSelected();
        }
        finish();
        setActivityInstance(null);
    }

    /**
     * In UGA mode, a cached probe list means no fetch; an empty cache triggers getData. In Trellis
     * mode, cached sensors are shown at once and the sensors are fetched again either way.
     */
    public void initializeData() {
        if (appDelegate.getProbeFromUGA()){
            changeTitle(mContext.getString(R.string.search_uga_probe_title));

            // check if probes were already loaded
            if (appDelegate.getProbes().size() > 0){
                progress.setVisibility(View.GONE);
                // check if there is a previous probe selected
                if (probeSelected != null && probeSelected.getProbeId() != 99999) {
                    setItems(probeSelected.getRadioId());

                } else {
                    centerText.setVisibility(View.VISIBLE);
                    centerText.setText(mContext.getString(R.string.type_probe_radio_id));

                }

            } else {
                // get web data
                getData();
            }

        } else {
            changeTitle(mContext.getString(R.string.select_trellis_sensor));

            if (appDelegate.getTrellisSensors().size() > 0){
                progress.setVisibility(View.GONE);
                centerText.setVisibility(View.GONE);

                setAllItems();

            } else {
                // With nothing cached, only the spinner is shown until trellisSensorsLoaded or
                // trellisSensorsLoadFailed runs.
                progress.setVisibility(View.VISIBLE);
            }

            // get trellis data
            getTrellisSensors();

        }

        // The selection comes from the AppDelegate slot that matches the editing mode, the same
        // slot save writes to.
        if (!appDelegate.getEditingProbe()){
            probeSelected = appDelegate.getProbeSelected();
        } else {
            probeSelected = appDelegate.getProbeSelectedEdit();
        }

    }

    public void getData(){
        // Starts the probe fetch with this screen's context.
        GetProbes getProbes = new GetProbes();
        getProbes.get(mContext);
    }

    public void getTrellisSensors(){
        // Starts the Trellis sensor fetch with this screen's context.
        GetTrellisSensors getTrellisSensors = new GetTrellisSensors();
        getTrellisSensors.get(mContext);
    }


    public void changeTitle(String title) {

        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {

        getSupportActionBar().setSubtitle(subtitle);
    }


    /**
     * Rebuilds the list with every probe or sensor. adapter.clear empties the list the old adapter
     * was built on. A new items list is then filled with one row per entry plus a trailing blank
     * row, and setupList attaches a new adapter over it.
     */
    public void setAllItems(){
        if (adapter != null) {
            adapter.clear();
        }

        if (appDelegate.getProbeFromUGA()){
            items = new ArrayList<>();

            for (int i = 0; i < appDelegate.getProbes().size(); i++) {

                Probe probe = appDelegate.getProbes().get(i);

                ListItemOptionSelectProbe listItemOptionSelectProbe = new ListItemOptionSelectProbe();
                // A probe row shows its radio id. The second line says no reading is registered
                // unless getLatestUpdate is non-null, in which case it shows the latest reading in
                // the US date-hour format.
                listItemOptionSelectProbe.setFirstText(probe.getRadioId());
                listItemOptionSelectProbe.setSecondText(mContext.getString(R.string.no_reading_registered));
                if (probe.getLatestUpdate() != null) {
                    listItemOptionSelectProbe.setSecondText(mContext.getString(R.string.latest_reading) + ": " + dateMethods.dateToString(probe.getLatestUpdate(), appDelegate.getDateFormatHourUS()));
                }

                listItemOptionSelectProbe.setIndex(probe.getIndex());
                listItemOptionSelectProbe.setItem(probe);

                items.add(new Item(listItemOptionSelectProbe, listItemOptionSelectProbe.getType()));

            }

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));

            setupList();
        } else {
            items = new ArrayList<>();

            for (int i = 0; i < appDelegate.getTrellisSensors().size(); i++) {

                Probe probe = appDelegate.getTrellisSensors().get(i);

                ListItemOptionTrellisSensor listItemOptionTrellisSensor = new ListItemOptionTrellisSensor();
                // Each sensor field falls back to getNullValueDescription when null. For example,
                // a sensor with no name and no rssi shows that placeholder as its title and after
                // the rssi label. Battery is formatted with one-decimal precision and followed by
                // "V".
                listItemOptionTrellisSensor.setFirstText((probe.getTrellisName() != null) ? probe.getTrellisName() : appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setSecondText((probe.getBattery() != null) ? mContext.getString(R.string.battery) + ": " + descriptionMethods.setDescriptionDouble(probe.getBattery(), appDelegate.getPrecisionFormatOne()) + "V" : mContext.getString(R.string.battery) + ": " + appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setThirdText((probe.getRssi() != null) ? mContext.getString(R.string.rssi) + ": " + probe.getRssi() : mContext.getString(R.string.rssi) + ": " + appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setFourthText((probe.getCurrentTension() != null) ? mContext.getString(R.string.current_tension) + ": " + probe.getCurrentTension() : mContext.getString(R.string.current_tension) + ": " + appDelegate.getNullValueDescription());

                probe.setIndex(probe.getIndex());
                listItemOptionTrellisSensor.setItem(probe);

                items.add(new Item(listItemOptionTrellisSensor, listItemOptionTrellisSensor.getType()));

            }

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));

            setupList();

        }

    }


    /**
     * Same row building as setAllItems, but a row is kept only when it matches search exactly,
     * ignoring case. The match is on the radio id in UGA mode and on the Trellis name otherwise.
     * For example, "a12" keeps radio id "A12" but not "A123". search must be non-null.
     */
    public void setItems(String search){

        if (adapter != null) {
            adapter.clear();
        }
        items = new ArrayList<>();

        if (appDelegate.getProbeFromUGA()){

            for (int i = 0; i < appDelegate.getProbes().size(); i++) {

                Probe probe = appDelegate.getProbes().get(i);

                ListItemOptionSelectProbe listItemOptionSelectProbe = new ListItemOptionSelectProbe();
                listItemOptionSelectProbe.setFirstText(probe.getRadioId());
                listItemOptionSelectProbe.setSecondText(mContext.getString(R.string.no_reading_registered));
                if (probe.getLatestUpdate() != null) {
                    listItemOptionSelectProbe.setSecondText(mContext.getString(R.string.latest_reading) + ": " + dateMethods.dateToString(probe.getLatestUpdate(), appDelegate.getDateFormatHourUS()));
                }

                listItemOptionSelectProbe.setIndex(probe.getIndex());
                listItemOptionSelectProbe.setItem(probe);

                // Rows are built for every probe, and only matching ones are added, so a search
                // with no match leaves just the blank row.
                if (probe.getRadioId().toLowerCase().equals(search.toLowerCase())) {
                    items.add(new Item(listItemOptionSelectProbe, listItemOptionSelectProbe.getType()));
                }

            }

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));

            setupList();

        } else {

            for (int i = 0; i < appDelegate.getTrellisSensors().size(); i++) {

                Probe probe = appDelegate.getTrellisSensors().get(i);

                ListItemOptionTrellisSensor listItemOptionTrellisSensor = new ListItemOptionTrellisSensor();
                listItemOptionTrellisSensor.setFirstText((probe.getTrellisName() != null) ? probe.getTrellisName() : appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setSecondText((probe.getBattery() != null) ? mContext.getString(R.string.battery) + ": " + descriptionMethods.setDescriptionDouble(probe.getBattery(), appDelegate.getPrecisionFormatOne()) + "V" : mContext.getString(R.string.battery) + ": " + appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setThirdText((probe.getRssi() != null) ? mContext.getString(R.string.rssi) + ": " + probe.getRssi() : mContext.getString(R.string.rssi) + ": " + appDelegate.getNullValueDescription());
                listItemOptionTrellisSensor.setFourthText((probe.getCurrentTension() != null) ? mContext.getString(R.string.current_tension) + ": " + probe.getCurrentTension() : mContext.getString(R.string.current_tension) + ": " + appDelegate.getNullValueDescription());
                probe.setIndex(probe.getIndex());
                listItemOptionTrellisSensor.setItem(probe);

                // Sensors with a null name are never kept, whatever the search text.
                if (probe.getTrellisName() != null && probe.getTrellisName().toLowerCase().equals(search.toLowerCase())) {
                    items.add(new Item(listItemOptionTrellisSensor, listItemOptionTrellisSensor.getType()));
                }

            }

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));

            setupList();

        }

    }

    /**
     * In UGA mode, a non-empty search equal to a radio id (compared in upper case) selects that
     * probe and reports it right away to AppDelegate and to the waiting season screen. An empty
     * search or "NO PROBE" in any case never selects. The list is then rebuilt with setItems.
     */
    public void searchProbe(String search){

        if (appDelegate.getProbeFromUGA()) {

            for (int i = 0; i < appDelegate.getProbes().size(); i++) {

                Probe probe = appDelegate.getProbes().get(i);

                if (search.length() > 0) {
                    if (!search.toUpperCase().equals("NO PROBE")) {
                        if (search.toUpperCase().equals(probe.getRadioId().toUpperCase())) {
                            // With duplicate radio ids every match is processed in turn, so the
                            // last matching probe ends up selected.
                            probeSelected = probe;
                            if (!appDelegate.getEditingProbe()) {
                                appDelegate.setProbeSelected(probeSelected);
                                if (SelectFieldSeasonViewController.getActivityInstance()!= null) {
                                    SelectFieldSeasonViewController.getActivityInstance().probeSelected();
                                }
                            } else {
                                appDelegate.setProbeSelectedEdit(probeSelected);
                                if (EditSeasonViewController.getActivityInstance()!= null) {
                                    EditSeasonViewController.getActivityInstance().probeSelected();
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every search in UGA mode, including an empty one, which leaves only the
            // blank row.
            setItems(search);

        } else {

            // In Trellis mode, the list changes only when some sensor name matches exactly. A
            // search with no match leaves the current rows as they were.
            for (int i = 0; i < appDelegate.getTrellisSensors().size(); i++) {

                Probe probe = appDelegate.getTrellisSensors().get(i);

                if (probe.getTrellisName() != null && probe.getTrellisName().toLowerCase().equals(search.toLowerCase())) {
                    // Called once per matching sensor; with duplicate names the same filtered list
                    // is rebuilt again.
                    setItems(search);
                }

            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back follows the home path: the default back handling first, then a save in UGA mode and
        // closing of the Trellis login screen.
        super.onBackPressed();
        if (appDelegate.getProbeFromUGA()) {
            save();
        }
        // check login view controller
        if (TrellisLoginViewController.getActivityInstance()!= null){
            TrellisLoginViewController.getActivityInstance().finish();
            TrellisLoginViewController.setActivityInstance(null);
        }
        finish();
        setActivityInstance(null);

    }

    /**
     * May return null when this screen is not running or has already finished through one of its
     * own exit paths.
     */
    public static SelectProbeViewController getActivityInstance() { return activityInstance; }

    public static void setActivityInstance(SelectProbeViewController activityInstance) { SelectProbeViewController.activityInstance = activityInstance; }


}
