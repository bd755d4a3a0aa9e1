/*
 * Runs the probe connection screen, which shows a list. Its first row holds the request controls
 * and progress, followed by readings for the selected farm, a header, readings from other farms
 * and a trailing blank row. Tapping the get-data button or a failed reading row starts a
 * GetProbeData request. The public callbacks probeDataLoaded, probeDataFailed,
 * probeDataNotAvailable, dataSent and dataSentFailed then update titles, progress and menu state,
 * and rebuild the list through setupList. State is shared through AppDelegate (selected farm,
 * probe status, probe data lists) and through fields such as gettingData, repeats and the kept
 * progress widgets. A static field exposes the live activity; it is set in configureView and
 * cleared on back or home.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetProbeData;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeConnection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeData;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeDataFailed;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeDataFarm;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.ProbeStatus;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetProbeData;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ProbeConnectionViewController extends AppCompatActivity {

    // Variables
    private static ProbeConnectionViewController activityInstance;
    /**
     * Set to this activity in configureView; every resource string lookup and helper constructor
     * below goes through it, so it must be assigned before they run.
     */
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    DateMethods dateMethods = new DateMethods();
    /**
     * Built in configureView rather than here, because it needs mContext, which is only assigned
     * there.
     */
    MessageMethods messageMethods;
    /**
     * Backing list for the adapter and for position lookups in getView and onItemClick; setupList
     * replaces it with a new list on each rebuild.
     */
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    ListView listView;
    MenuItem sendButton, sentButton, farmsButton;
    Menu mainMenu;
    ProgressDialog pg;
    /**
     * progress is the activity's own bar, shown while a request runs. progressView is the bar
     * borrowed from the first connection row that getView inflates, and it serves as the stored
     * progress state that later rows copy.
     */
    ProgressBar progress, progressView;
    /**
     * Countdown started by setProgressBarValues; getData, getEspecificDataData, probeStatusChanged
     * and the final data step cancel it before a new cycle.
     */
    CountDownTimer timer;
    String probeConnectionTitle, probeConnectionSubtitle;
    /**
     * Seconds left for the current status step; it is lowered by 0.1 on each 100 ms tick and shown
     * rounded in secondsLabel.
     */
    Double secondsLimit;
    /**
     * repeats lets setProgressBarValues start only one timer per request cycle until something
     * sets it back to true. initialize makes getView adopt only the first connection row's
     * widgets.
     */
    Boolean twice, repeats = true, initialize = true;
    /**
     * Node address of the failed row that was tapped; getEspecificProbeData reuses it when polling
     * again.
     */
    String especificRadioId;
    /**
     * gettingData greys out the get-data button and hides the home arrow while a request runs.
     * especificProbeData decides which request probeDataLoaded repeats.
     */
    Boolean gettingData = false, especificProbeData = false;
    /**
     * Label borrowed from the first connection row, like progressView; its text and visibility are
     * copied into each newly inflated connection row.
     */
    TextView secondsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configureView, because that method looks up the list and
        // progress bar by id.
        setContentView(R.layout.view_probe_connection);

        // Loading and preparing the view
        configureView();
    }

    @Override protected void onResume() {
        super.onResume();

        // Defining variables, if needed.
        descriptionMethods.probeDataInFarm();

        if (appDelegate.getFarmSelected() != null) {
            changeSubtitle(appDelegate.getFarmSelected().getName());
        }

        // Restoring the list
        setupList();
    }

    /**
     * One-time setup called from onCreate. It stores the context and static instance, finds the
     * views, sets the initial connection texts and title, then logs the screen opening with the
     * selected farm id, or null when no farm is selected.
     */
    public void configureView() {

        // Defining variables
        mContext = this;
        // Stored statically so getActivityInstance can return this screen; the isShown checks
        // below also read it before showing messages.
        activityInstance = this;
        listView = (ListView) findViewById(R.id.list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        messageMethods = new MessageMethods(mContext);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        probeConnectionTitle = mContext.getString(R.string.connection_text);
        probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
        changeTitle(mContext.getString(R.string.probe_connection));

        if (appDelegate.getFarmSelected() != null) {
            prepareLog("P_c",appDelegate.getFarmSelected().getFarmId());
        }
        else {
            prepareLog("P_c",null);
        }
    }

    /**
     * Rebuilds the whole list from AppDelegate state and attaches a new adapter and click
     * listener. The connection row always comes first and a blank row always comes last. Readings
     * are added only when there is no probe status or its code is 200. Example: with code 200, two
     * in-farm probes (one missing sm2) and one other-farm probe, the list is connection, failed
     * row, data row, section header, other-farm row, blank, which makes six items. With code 1 it
     * is only connection and blank.
     */
    public void setupList() {

        // Defining variables
        items = new ArrayList<>();
        ListItemBlank listItemBlank = new ListItemBlank();
        ListItemProbeData listItemProbeData;
        ListItemProbeDataFailed listItemProbeDataFailed;
        ListItemSection listItemSection;
        ListItemProbeDataFarm listItemProbeDataFarm;
        // The third text is set here but getView never reads it for this row type; the get-data
        // button's own layout text is what shows.
        ListItemProbeConnection listItemProbeConnection = new ListItemProbeConnection();
        listItemProbeConnection.setFirstText(probeConnectionTitle);
        listItemProbeConnection.setSecondText(probeConnectionSubtitle);
        listItemProbeConnection.setThirdText(mContext.getString(R.string.get_data));
        items.add(new Item(listItemProbeConnection, listItemProbeConnection.getType()));
        ProbeData probeData;
        String farmName;

        if (appDelegate.getProbeStatus() != null) {

            // While a request is pending, the status code is something other than 200 (getData
            // sets it to 1), so no readings are listed until the data is loaded.
            if (appDelegate.getProbeStatus().getCode() == 200) {

                // Adding available data in farm
                for (int i = 0; i < appDelegate.getProbeDataInFarm().size(); i++) {
                    probeData = appDelegate.getProbeDataInFarm().get(i);

                    // A reading goes to a failed row if any one of the three soil values is null.
                    // Such a row shows only its name, address and date, plus a fixed message.
                    if (probeData.getSm1() == null || probeData.getSm2() == null || probeData.getSm3() == null) {

                        listItemProbeDataFailed = new ListItemProbeDataFailed();
                        listItemProbeDataFailed.setProbeData(probeData);
                        listItemProbeDataFailed.setTag(0);
                        // The display name is looked up by node address and written back onto the
                        // shared ProbeData. If no name is found, the row's first text stays unset.
                        probeData.setName(descriptionMethods.getProbeName(probeData.getNodeAddr()));

                        if (probeData.getName() != null) {
                            listItemProbeDataFailed.setFirstText(probeData.getName());
                        }

                        // Second line has the form "<node address> | <date>", formatted with the
                        // delegate's US date and hour pattern.
                        listItemProbeDataFailed.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                        listItemProbeDataFailed.setThirdText(mContext.getString(R.string.it_was_not_possible_to_retrieve_probe_data));
                        items.add(new Item(listItemProbeDataFailed, listItemProbeDataFailed.getType()));
                    }
                    else {
                        listItemProbeData = new ListItemProbeData();
                        listItemProbeData.setProbeData(probeData);
                        listItemProbeData.setTag(0);
                        probeData.setName(descriptionMethods.getProbeName(probeData.getNodeAddr()));

                        if (probeData.getName() != null) {
                            listItemProbeData.setFirstText(probeData.getName());
                        }

                        listItemProbeData.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                        // Three soil readings joined as "sp8: a | sp16: b | sp24: c", using the
                        // localized labels for each depth.
                        listItemProbeData.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                        // Max and min temperatures are shown with the zero-decimal precision
                        // format and a °F suffix. The battery line below uses the same format for
                        // the percentage and prints the voltage as-is.
                        listItemProbeData.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                        listItemProbeData.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                        items.add(new Item(listItemProbeData, listItemProbeData.getType()));
                    }
                }

                // Adding available data not in farm
                listItemSection = new ListItemSection();
                // The section header is built every time but only added when at least one reading
                // belongs to another farm.
                listItemSection.setFirstText(mContext.getString(R.string.data_from_other_farms));

                if (appDelegate.getProbeDataNotInFarm().size() > 0) {
                    items.add(new Item(listItemSection, listItemSection.getType()));
                }

                for (int i = 0; i < appDelegate.getProbeDataNotInFarm().size(); i++) {
                    probeData = appDelegate.getProbeDataNotInFarm().get(i);

                    // Farm name for a probe outside the selected farm. A null or empty result
                    // falls back to a plain data row with no farm label.
                    farmName = descriptionMethods.getProbeFarmName(probeData.getNodeAddr());

                    if (farmName != null && !farmName.equals("")) {
                        listItemProbeDataFarm = new ListItemProbeDataFarm();
                        listItemProbeDataFarm.setProbeData(probeData);
                        listItemProbeDataFarm.setTag(0);
                        probeData.setFarmName(farmName);
                        listItemProbeDataFarm.setFarmText(probeData.getFarmName());
                        // Other-farm probes are named through a separate lookup from in-farm
                        // probes, so the two sets of names come from different sources.
                        probeData.setName(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));

                        if (probeData.getName() != null) {
                            listItemProbeDataFarm.setFirstText(probeData.getName());
                        }

                        listItemProbeDataFarm.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                        listItemProbeDataFarm.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                        listItemProbeDataFarm.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                        listItemProbeDataFarm.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                        items.add(new Item(listItemProbeDataFarm, listItemProbeDataFarm.getType()));
                    }
                    else {
                        listItemProbeData = new ListItemProbeData();
                        listItemProbeData.setProbeData(probeData);
                        listItemProbeData.setTag(0);
                        probeData.setName(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));

                        if (probeData.getName() != null) {
                            listItemProbeData.setFirstText(probeData.getName());
                        }

                        listItemProbeData.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                        listItemProbeData.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                        listItemProbeData.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                        listItemProbeData.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                        items.add(new Item(listItemProbeData, listItemProbeData.getType()));
                    }
                }
            }
        }
        else {

            // Adding available data in farm
            for (int i = 0; i < appDelegate.getProbeDataInFarm().size(); i++) {
                // With no probe status at all, the same rows are built as for code 200, so stored
                // readings appear before any request has set a status.
                probeData = appDelegate.getProbeDataInFarm().get(i);

                if (probeData.getSm1() == null || probeData.getSm2() == null || probeData.getSm3() == null) {

                    listItemProbeDataFailed = new ListItemProbeDataFailed();
                    listItemProbeDataFailed.setProbeData(probeData);
                    listItemProbeDataFailed.setTag(0);
                    probeData.setName(descriptionMethods.getProbeName(probeData.getNodeAddr()));

                    if (probeData.getName() != null) {
                        listItemProbeDataFailed.setFirstText(probeData.getName());
                    }

                    listItemProbeDataFailed.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                    listItemProbeDataFailed.setThirdText(mContext.getString(R.string.it_was_not_possible_to_retrieve_probe_data));
                    items.add(new Item(listItemProbeDataFailed, listItemProbeDataFailed.getType()));
                }
                else {
                    listItemProbeData = new ListItemProbeData();
                    listItemProbeData.setProbeData(probeData);
                    listItemProbeData.setTag(0);
                    probeData.setName(descriptionMethods.getProbeName(probeData.getNodeAddr()));

                    if (probeData.getName() != null) {
                        listItemProbeData.setFirstText(probeData.getName());
                    }

                    listItemProbeData.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                    listItemProbeData.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                    listItemProbeData.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                    listItemProbeData.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                    items.add(new Item(listItemProbeData, listItemProbeData.getType()));
                }
            }

            // Adding available data not in farm
            listItemSection = new ListItemSection();
            listItemSection.setFirstText(mContext.getString(R.string.data_from_other_farms));

            if (appDelegate.getProbeDataNotInFarm().size() > 0) {
                items.add(new Item(listItemSection, listItemSection.getType()));
            }

            for (int i = 0; i < appDelegate.getProbeDataNotInFarm().size(); i++) {
                probeData = appDelegate.getProbeDataNotInFarm().get(i);

                farmName = descriptionMethods.getProbeFarmName(probeData.getNodeAddr());

                if (farmName != null && !farmName.equals("")) {
                    listItemProbeDataFarm = new ListItemProbeDataFarm();
                    listItemProbeDataFarm.setProbeData(probeData);
                    listItemProbeDataFarm.setTag(0);
                    probeData.setFarmName(farmName);
                    listItemProbeDataFarm.setFarmText(probeData.getFarmName());
                    probeData.setName(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));

                    if (probeData.getName() != null) {
                        listItemProbeDataFarm.setFirstText(probeData.getName());
                    }

                    listItemProbeDataFarm.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                    listItemProbeDataFarm.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                    listItemProbeDataFarm.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                    listItemProbeDataFarm.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                    items.add(new Item(listItemProbeDataFarm, listItemProbeDataFarm.getType()));
                }
                else {
                    listItemProbeData = new ListItemProbeData();
                    listItemProbeData.setProbeData(probeData);
                    listItemProbeData.setTag(0);
                    probeData.setName(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));

                    if (probeData.getName() != null) {
                        listItemProbeData.setFirstText(probeData.getName());
                    }

                    listItemProbeData.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHourUS()));
                    listItemProbeData.setThirdText(mContext.getString(R.string.sp8) + ": " + probeData.getSm1() + " | " + mContext.getString(R.string.sp16) + ": " + probeData.getSm2() + " | " + mContext.getString(R.string.sp24) + ": " + probeData.getSm3());
                    listItemProbeData.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(),appDelegate.getPrecisionFormatZero()) + "°F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(),appDelegate.getPrecisionFormatZero()) + "°F");
                    listItemProbeData.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(),appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                    items.add(new Item(listItemProbeData, listItemProbeData.getType()));
                }
            }
        }
        // Trailing blank row; its getView branch marks it clickable so taps on it do nothing.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // The layout and text1 id given here are not used for drawing, because getView inflates
        // each row itself by item type. A fresh row is inflated on every call, and convertView is
        // not reused.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_probe_connection, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Defining variables
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                ListItemProbeConnection listItemProbeConnection;
                ListItemProbeDataFailed listItemProbeDataFailed;
                ListItemProbeData listItemProbeData;
                ListItemSection listItemSection;
                ListItemProbeDataFarm listItemProbeDataFarm;
                TextView text1, text2, text3, text4, text5;
                Button button, getDataButton;
                ProgressBar progressBar;
                GradientDrawable gd;
                View view;
                // The row type stored in the Item picks the layout; the wrapped list item is cast
                // to the matching class in each case.
                final Item item = items.get(position);

                // Setup list according to the current item.
                switch (item.getType()) {

                    // A clickable row view takes the touch itself, so only rows left non-clickable
                    // reach the list's item-click listener. Failed rows stay non-clickable so
                    // tapping them can trigger a specific request.
                    case R.integer.list_item_probe_data_failed:

                        // In this case (Item is list_item_probe_data_failed)...
                        listItemProbeDataFailed = (ListItemProbeDataFailed) item.getItem();
                        v = vi.inflate(R.layout.list_item_probe_data_failed, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text2 = (TextView) v.findViewById(R.id.text2);
                        text3 = (TextView) v.findViewById(R.id.text3);

                        text1.setText(listItemProbeDataFailed.getFirstText());
                        text2.setText(listItemProbeDataFailed.getSecondText());
                        text3.setText(listItemProbeDataFailed.getThirdText());
                        v.setClickable(false);
                        break;

                    case R.integer.list_item_probe_data:

                        // In this case (Item is list_item_probe_data)...
                        listItemProbeData = (ListItemProbeData) item.getItem();
                        v = vi.inflate(R.layout.list_item_probe_data, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text2 = (TextView) v.findViewById(R.id.text2);
                        text3 = (TextView) v.findViewById(R.id.text3);
                        text4 = (TextView) v.findViewById(R.id.text4);
                        text5 = (TextView) v.findViewById(R.id.text5);
                        view = v.findViewById(R.id.indicatorBattery);
                        gd = new GradientDrawable();
                        // Battery colour comes from the battery life truncated to an int, for
                        // example 87.6 becomes 87.
                        gd.setColor(descriptionMethods.getBatteryStatusColor(listItemProbeData.getProbeData().getBattLife().intValue()));

                        // setupList tags every reading row 0, so this branch runs for all of them.
                        // Beyond the name, the detail texts and battery colour are filled in only
                        // when the delegate's probe data list is non-null.
                        if (listItemProbeData.getTag() == 0) {
                            text1.setText(listItemProbeData.getFirstText());

                            if (appDelegate.getProbeData() != null) {
                                text1.setText(listItemProbeData.getFirstText());
                                text2.setText(listItemProbeData.getSecondText());
                                text3.setText(listItemProbeData.getThirdText());
                                text4.setText(listItemProbeData.getFourthText());
                                text5.setText(listItemProbeData.getFifthText());
                                view.setBackground(gd);
                            }
                        }

                        // A data row with all three soil values null stays non-clickable.
                        // Otherwise the item's hide-tap-effect flag decides whether the row
                        // absorbs the tap.
                        if (listItemProbeData.getProbeData().getSm1() == null && listItemProbeData.getProbeData().getSm2() == null && listItemProbeData.getProbeData().getSm3() == null) {
                            v.setClickable(false);
                        }
                        else {
                            v.setClickable(listItemProbeData.getHideTapEffect());
                        }
                        break;

                    case R.integer.list_item_probe_data_farm:

                        // In this case (Item is list_item_probe_data_farm)...
                        listItemProbeDataFarm = (ListItemProbeDataFarm) item.getItem();
                        v = vi.inflate(R.layout.list_item_probe_data_farm, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text2 = (TextView) v.findViewById(R.id.text2);
                        text3 = (TextView) v.findViewById(R.id.text3);
                        text4 = (TextView) v.findViewById(R.id.text4);
                        text5 = (TextView) v.findViewById(R.id.text5);
                        TextView farmText = (TextView) v.findViewById(R.id.farmText);
                        view = v.findViewById(R.id.indicatorBattery);
                        gd = new GradientDrawable();
                        gd.setColor(descriptionMethods.getBatteryStatusColor(listItemProbeDataFarm.getProbeData().getBattLife().intValue()));

                        if (listItemProbeDataFarm.getTag() == 0) {
                            text1.setText(listItemProbeDataFarm.getFirstText());

                            if (appDelegate.getProbeData() != null) {
                                farmText.setText(listItemProbeDataFarm.getFarmText());
                                text1.setText(listItemProbeDataFarm.getFirstText());
                                text2.setText(listItemProbeDataFarm.getSecondText());
                                text3.setText(listItemProbeDataFarm.getThirdText());
                                text4.setText(listItemProbeDataFarm.getFourthText());
                                text5.setText(listItemProbeDataFarm.getFifthText());
                                view.setBackground(gd);
                            }
                        }

                        v.setClickable(listItemProbeDataFarm.getHideTapEffect());
                        break;

                    case R.integer.list_item_section:

                        // In this case (Item is list_item_section)...
                        listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        text1 = (TextView) v.findViewById(R.id.text1);

                        text1.setText(listItemSection.getFirstText());
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;

                    case R.integer.list_item_probe_connection:

                        // In this case (Item is list_item_probe_connection)...
                        listItemProbeConnection = (ListItemProbeConnection) item.getItem();
                        v = vi.inflate(R.layout.list_item_probe_connection, null);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text3 = (TextView) v.findViewById(R.id.text3);
                        progressBar = (ProgressBar) v.findViewById(R.id.progressView);
                        button = (Button) v.findViewById(R.id.wifi_settings);
                        getDataButton = (Button) v.findViewById(R.id.get_data_button);
                        progressBar.setVisibility(View.GONE);
                        text3.setVisibility(View.GONE);

                        // While a request runs, the home arrow is hidden and the get-data button
                        // is made unclickable and greyed, so a second request cannot start from
                        // this row.
                        if (gettingData) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getDataButton.setClickable(false);
                            getDataButton.setTextColor(appDelegate.getDefaultLightGrayColor());
                        }
                        else {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            getDataButton.setClickable(true);
                            getDataButton.setTextColor(appDelegate.getDefaultBlueButtonColor());
                        }

                        // The first inflated row provides the progress bar and label kept by the activity
                        if (initialize) {
                            // Runs once per activity instance, since nothing shown sets initialize
                            // back to true. The first row's bar and label become the stored state,
                            // starting at a 30-step maximum and zero progress.
                            initialize = false;
                            progressView = progressBar;
                            progressView.setMax(30);
                            progressView.setProgress(0);
                            secondsLabel = text3;
                        }

                        text1.setText(listItemProbeConnection.getFirstText());
                        // Every later inflation copies text, visibility, max and progress from the
                        // stored widgets, so the newly built row shows the current countdown
                        // state.
                        text3.setText(secondsLabel.getText());
                        text3.setVisibility(secondsLabel.getVisibility());
                        button.setText(probeConnectionSubtitle);
                        progressBar.setMax(progressView.getMax());
                        progressBar.setProgress(progressView.getProgress());
                        progressBar.setVisibility(progressView.getVisibility());
                        v.setClickable(listItemProbeConnection.getHideTapEffect());
                        break;

                    default:

                        // In this case (Last line of the list is default)...
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };
        listView.setAdapter(adapter);

        // Only failed rows react to taps. The row must have all three soil values null, which is
        // stricter than the any-null test that put it in the failed list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                ProbeData probeData;
                ListItemProbeDataFailed listItemProbeDataFailed;

                switch (item.getType()) {
                    case R.integer.list_item_probe_data_failed:

                        listItemProbeDataFailed = (ListItemProbeDataFailed) item.getItem();
                        probeData = listItemProbeDataFailed.getProbeData();

                        if (probeData.getSm1() == null && probeData.getSm2() == null && probeData.getSm3() == null) {
                            // The node address is kept in a field so that polling after a non-200
                            // status repeats the same specific request.
                            especificRadioId = probeData.getNodeAddr();
                            getEspecificDataData(especificRadioId);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Looks up the three menu items and starts with all of them disabled. They are enabled only
     * when a selected farm has a non-null field list; then sent is shown, and send is shown only
     * if pending probe data exists.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_probe_connection, menu);
        mainMenu = menu;
        sendButton = menu.findItem(R.id.action_send);
        sentButton = menu.findItem(R.id.action_sent);
        farmsButton = menu.findItem(R.id.action_farms);

        // Disabling first leaves the menu inactive when no farm or field list is available; the
        // item lookups above let later visibility changes reach send and sent.
        disableMenuButtons();

        if ((appDelegate.getFarmSelected() != null) && (appDelegate.getFarmSelected().getFields() != null)) {

            enableMenuButtons();

            sentButton.setVisible(true);
            if (appDelegate.getProbeData().size() > 0) {
                sendButton.setVisible(true);
            }
            else {
                sendButton.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Returns true for the handled ids and defers anything else to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                // In this case (The back button was selected). ...
                finish();
                // Clears the static instance after finishing, so getActivityInstance no longer
                // returns a closing screen.
                setActivityInstance(null);
                break;

            case R.id.action_farms:

                // In this case (The farms button was selected). ...
                appDelegate.setFromProbeConnection(true);
                // The flag is set on the delegate before the farms screen opens, so that screen
                // can tell it was reached from here.
                Intent intentFarms = new Intent(mContext, FarmsViewController.class);
                mContext.startActivity(intentFarms);
                break;

            case R.id.action_send:

                // In this case (The send button was selected). ...
                setProbeData();
                break;

            case R.id.action_sent:

                // In this case (The sent button was selected). ...
                Intent intent = new Intent(mContext, ProbeDataViewController.class);
                mContext.startActivity(intent);
                break;

            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Called after each status reply. It refreshes title, step subtitle, progress and the send
     * button first. If the status code is not 200, it waits one second and repeats the same kind
     * of request (general or specific). On 200 it hides the spinner, re-splits the readings by
     * farm and rebuilds the list.
     */
    public void probeDataLoaded() {
        // Empties the list backing the current adapter before the rebuilds below replace it.
        adapter.clear();
        setTitleSubtitle();
        setProgressBarValues();
        menuButton();

        // getProbeStatus must be non-null here; every request path sets one before GetProbeData
        // runs.
        if (appDelegate.getProbeStatus().getCode() != 200) {
            progress.setVisibility(View.VISIBLE);
            gettingData = true;

            disableMenuButtons();
            // The one-second wait spaces out the repeated status requests; the menu stays disabled
            // for the whole polling loop.
            new CountDownTimer(1000, 1000) {
                @Override public void onTick(long millisUntilFinished) {}
                @Override public void onFinish() {
                    if (!especificProbeData) {
                        getProbeData();
                    }
                    else {
                        getEspecificProbeData();
                    }
                }
            }.start();
        }
        else {
            progress.setVisibility(View.GONE);
            descriptionMethods.probeDataInFarm();
            enableMenuButtons();
            setupList();
            gettingData = false;

            // After 1.5 seconds the progress bar and seconds label are hidden, the subtitle
            // switches to the connect-to-send prompt and the list is rebuilt.
            new CountDownTimer(1500, 1500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    progressView.setVisibility(View.GONE);
                    secondsLabel.setVisibility(View.GONE);
                    probeConnectionSubtitle = mContext.getString(R.string.connect_to_internet_to_send);
                    setupList();

                    // The stored "probeData" string is blanked and then rewritten with every
                    // pending reading serialized through getJSONObject. An empty pending list
                    // stores "[]".
                    savePreferences.SavePreferencesString("probeData", "", mContext);

                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < appDelegate.getProbeData().size(); i++) {
                        jsonArray.put(appDelegate.getProbeData().get(i).getJSONObject());
                    }
                    savePreferences.SavePreferencesString("probeData", jsonArray.toString(), mContext);
                }
            }.start();
        }
    }

    /**
     * Resets the connection texts to their defaults, hides all progress, clears gettingData and
     * rebuilds the list. The error message appears only while the window is visible.
     */
    public void probeDataFailed() {
        enableMenuButtons();
        probeConnectionTitle = mContext.getString(R.string.connection_text);
        probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
        progress.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        secondsLabel.setVisibility(View.GONE);
        gettingData = false;
        setupList();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_probe));
        }
    }

    /**
     * Same reset as a failure, but it also re-splits the readings by farm before rebuilding, and
     * it shows the not-available message instead.
     */
    public void probeDataNotAvailable() {
        enableMenuButtons();
        probeConnectionTitle = mContext.getString(R.string.connection_text);
        probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
        descriptionMethods.probeDataInFarm();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.probe_data_not_available));
        }
        progressView.setVisibility(View.GONE);
        secondsLabel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        gettingData = false;
        setupList();
    }

    /**
     * Called after a successful upload. It dismisses the sending dialog, clears pending probe data
     * both in the delegate and in preferences, hides the send button through menuButton and
     * rebuilds the list with the sent title.
     */
    public void dataSent() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();
        probeConnectionTitle = mContext.getString(R.string.data_sent_to_server);
        probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
        appDelegate.setProbeData(new ArrayList<ProbeData>());

        savePreferences.SavePreferencesString("probeData", "", mContext);

        adapter.clear();
        menuButton();

        descriptionMethods.probeDataInFarm();
        setupList();
        // Dereferences the selected farm, so a farm must be selected when an upload completes.
        prepareLog("P_d_s",appDelegate.getFarmSelected().getFarmId());
    }

    /**
     * Dismisses the dialog and re-enables the menu. Pending data is kept, so the user can try
     * sending again.
     */
    public void dataSentFailed() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();

        progress.setVisibility(View.GONE);
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Starts a new countdown cycle for a changed status. The bar maximum becomes ten steps per
     * second of the time limit, so 20 seconds gives 200 steps. Setting repeats to true lets the
     * next setProgressBarValues start a fresh timer.
     */
    public void probeStatusChanged() {
        if (timer != null) {
            timer.cancel();
        }
        progressView.setProgress(0);
        progressView.setMax(appDelegate.getProbeStatus().getTimeLimit() * 10);
        secondsLimit = appDelegate.getProbeStatus().getTimeLimit().doubleValue();
        repeats = true;
    }

    /**
     * Repeats a general request for all nodes. The false flag and empty id are the same arguments
     * getData passes.
     */
    public void getProbeData() {
        especificProbeData = false;
        gettingData = true;
        GetProbeData getProbeData = new GetProbeData();
        getProbeData.get(mContext,false,"");
    }

    /**
     * Repeats the request for the single node saved in especificRadioId, passing true so
     * GetProbeData asks for that node only.
     */
    public void getEspecificProbeData() {
        especificProbeData = true;
        gettingData = true;
        GetProbeData getProbeData = new GetProbeData();
        getProbeData.get(mContext,true,especificRadioId);
    }

    /**
     * Has the public void (View) signature a layout onClick attribute needs. It requires a
     * selected farm with at least one field and a node string that is not blank, such as "  ".
     * Otherwise it only shows the matching message. getFields must be non-null when a farm is
     * selected.
     */
    public void getData(View v) {
        if (timer != null) {
            timer.cancel();
        }
        repeats = true;

        progressView.setProgress(0);

        if (appDelegate.getFarmSelected() != null) {
            if (appDelegate.getFarmSelected().getFields().size() > 0) {

                String generatedNodeString = descriptionMethods.genereteNodeString();
                if (!generatedNodeString.equals("") && !generatedNodeString.trim().isEmpty()) {
                    disableMenuButtons();
                    progress.setVisibility(View.VISIBLE);
                    probeConnectionTitle = mContext.getString(R.string.connecting);
                    probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
                    // A new status with code 1 makes setupList show only the connection and blank
                    // rows until a 200 arrives.
                    appDelegate.setProbeStatus(new ProbeStatus());
                    appDelegate.getProbeStatus().setCode(1);
                    setupList();

                    especificProbeData = false;
                    gettingData = true;
                    GetProbeData getProbeData = new GetProbeData();
                    getProbeData.get(mContext,false,"");

                } else {
                    if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.showMessage(mContext, mContext.getString(R.string.no_fields_valid_radio_id));
                    }
                }
            } else {
                if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                    MessageMethods.showMessage(mContext, mContext.getString(R.string.probe_no_fields_message));
                }
            }
        }
        else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, mContext.getString(R.string.probe_no_farms_message));
            }
        }
    }

    /**
     * Like getData, but for one node taken from a tapped failed row, and without the node-string
     * check.
     */
    public void getEspecificDataData(String radioId) {
        if (timer != null) {
            timer.cancel();
        }
        repeats = true;

        progressView.setProgress(0);

        if (appDelegate.getFarmSelected() != null) {
            if (appDelegate.getFarmSelected().getFields().size() > 0) {

                disableMenuButtons();
                progress.setVisibility(View.VISIBLE);
                probeConnectionTitle = mContext.getString(R.string.connecting);
                probeConnectionSubtitle = mContext.getString(R.string.connection_second_text);
                appDelegate.setProbeStatus(new ProbeStatus());
                appDelegate.getProbeStatus().setCode(1);
                setupList();

                especificProbeData = true;
                gettingData = true;
                GetProbeData getProbeData = new GetProbeData();
                getProbeData.get(mContext,true,radioId);

            } else {
                if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                    MessageMethods.showMessage(mContext, mContext.getString(R.string.probe_no_fields_message));
                }
            }
        }
        else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, mContext.getString(R.string.probe_no_farms_message));
            }
        }
    }

    /**
     * Copies the status message into the connection row title. The step subtitle is set separately
     * in setProgressBarValues.
     */
    public void setTitleSubtitle() {
        if (appDelegate.getProbeStatus() != null) {
            probeConnectionTitle = appDelegate.getProbeStatus().getMessage();
            setupList();
        }
    }

    /**
     * Maps the status message to a step subtitle by exact match with localized strings. Any other
     * message hides the bar and label. On the data-available step the bar is filled by setting max
     * and progress to the same time limit, the label says completed and the timer stops.
     */
    public void setProgressBarValues() {

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (secondsLabel != null) {
            secondsLabel.setVisibility(View.VISIBLE);
        }

        if (appDelegate.getProbeStatus().getMessage().equals(mContext.getString(R.string.command_received))) {
            probeConnectionSubtitle = mContext.getString(R.string.step_1_of_4);
        }
        else if (appDelegate.getProbeStatus().getMessage().equals(mContext.getString(R.string.waiting_sensors_awake))) {
            probeConnectionSubtitle = mContext.getString(R.string.step_2_of_4);
        }
        else if (appDelegate.getProbeStatus().getMessage().equals(mContext.getString(R.string.reading_sensors))) {
            probeConnectionSubtitle = mContext.getString(R.string.step_3_of_4);
        }
        else if (appDelegate.getProbeStatus().getMessage().equals(mContext.getString(R.string.data_available))) {
            probeConnectionSubtitle = mContext.getString(R.string.step_4_of_4);
            progressView.setMax(appDelegate.getProbeStatus().getTimeLimit());
            progressView.setProgress(appDelegate.getProbeStatus().getTimeLimit());
            secondsLabel.setText(mContext.getString(R.string.step_completed));

            if (timer != null) {
                timer.cancel();
            }
            setupList();
        }
        else {
            progressView.setVisibility(View.GONE);
            secondsLabel.setVisibility(View.GONE);
            setupList();
        }

        // A new countdown starts only when the code is not 200 and repeats is true. Clearing
        // repeats keeps the polling loop's repeated calls from starting extra timers until
        // probeStatusChanged or a new request resets it.
        if (appDelegate.getProbeStatus().getCode() != 200) {
            if (repeats) {
                progressView.setMax(appDelegate.getProbeStatus().getTimeLimit() * 10);
                secondsLimit = appDelegate.getProbeStatus().getTimeLimit().doubleValue();
                repeats = false;

                // With a 30-second limit, the bar max is 300 and the timer runs 45000 ms with 100
                // ms ticks. The bar fills after 300 ticks, about 30 seconds, and ProgressBar holds
                // it at max for the remaining ticks.
                timer = new CountDownTimer(appDelegate.getProbeStatus().getTimeLimit() * 1500,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        progressView.setProgress(progressView.getProgress() + 1);

                        // Lowered by 0.1 per tick only while positive. After 30 seconds of ticks a
                        // 30-second limit has reached about zero.
                        if (secondsLimit > 0) {
                            secondsLimit = secondsLimit - 0.1;
                        }
                        // Rounded to the nearest whole second for the label, so 12.4 shows as 12
                        // and 12.6 as 13. Each tick then rebuilds the list so the connection row
                        // copies the new values.
                        Long secondsLimitRound = Math.round(secondsLimit);
                        Double secondsLimitRounded = secondsLimitRound.doubleValue();
                        secondsLabel.setText(descriptionMethods.setDescriptionSeconds(secondsLimitRounded,""));
                        setupList();

                    }

                    @Override
                    public void onFinish() {}
                }.start();
            }
        }
    }

    /**
     * Send is visible only when pending probe data exists and either no status is present or the
     * status code is 200. It does nothing before the menu has been created.
     */
    public void menuButton() {
        if (sendButton != null) {
            if (appDelegate.getProbeData().size() > 0) {
                if (appDelegate.getProbeStatus() != null) {
                    if (appDelegate.getProbeStatus().getCode() == 200) {
                        sendButton.setVisible(true);
                    }
                    else {
                        sendButton.setVisible(false);
                    }
                }
                else {
                    sendButton.setVisible(true);
                }
            }
            else {
                sendButton.setVisible(false);
            }
        }
    }

    /**
     * Toggles the first three menu items by position; it is a no-op until onCreateOptionsMenu has
     * stored the menu.
     */
    public void enableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
            mainMenu.getItem(2).setEnabled(true);
        }
    }

    public void disableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
            mainMenu.getItem(2).setEnabled(false);
        }
    }

    /**
     * Disables the menu and shows a spinner dialog that cannot be cancelled, then starts the
     * upload. The dialog is closed in dataSent or dataSentFailed.
     */
    public void setProbeData() {
        disableMenuButtons();
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.sending));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.setCancelable(false);
        SetProbeData setProbeData = new SetProbeData();
        setProbeData.set(mContext);
    }

    /**
     * Builds a log entry from the current date, device, language, OS version and user id, with the
     * fixed platform value 2. The content id may be null when no farm is selected.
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
        SetLog setUserLog = new SetLog();
        setUserLog.set(mContext,logData);
    }

    /**
     * finish and clearing the static instance follow the default back handling, so the same
     * cleanup as the home button always runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        setActivityInstance(null);
    }

    public void changeTitle (String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle (String subtitle) { getSupportActionBar().setSubtitle(subtitle); }

    /**
     * Returns null after back or home has cleared the instance.
     */
    public static ProbeConnectionViewController getActivityInstance() { return activityInstance; }

    public static void setActivityInstance(ProbeConnectionViewController activityInstance) {
        ProbeConnectionViewController.activityInstance = activityInstance;
    }
}
