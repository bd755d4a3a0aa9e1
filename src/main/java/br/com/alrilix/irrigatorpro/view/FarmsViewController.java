/*
 * Lists the user's farms and lets them pick one, which becomes the selected farm for the rest of
 * the app. configureView wires the views and must create the pull-to-refresh layout before
 * setupList runs, because setupList stops its spinner. setupList rebuilds the rows from the shared
 * AppDelegate farm list, and farmsLoaded, farmsLoadFailed and farmSet let other code refresh the
 * screen through the static instance that getActivityInstance returns. Picking a farm saves it to
 * AppDelegate and preferences, calls farmsChanged on FieldsViewController, then closes the screen
 * and clears the static instance.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemFarm;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;

import java.util.ArrayList;
import java.util.Date;

public class FarmsViewController extends AppCompatActivity {
    private static final String TAG = "FarmsViewController";

    ListView listView;
    ProgressBar progress;
    TextView centerText;
    Context mContext;
    MessageMethods messageMethods;
    SwipeRefreshLayout swipeRefreshView;
    ArrayAdapter adapter;
    Menu mainMenu;

    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);

    ArrayList<Item> items = new ArrayList<>();

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    /**
     * Holds the live screen so other classes can call its callbacks; each closing path in this
     * class sets it back to null.
     */
    private static FarmsViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_farms);

        configureView();
    }

    public void configureView(){
        // ---------- set variables ----------
        mContext = this;
        // Published before any loading starts, so callbacks that arrive later can find this
        // screen.
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        progress = (ProgressBar) findViewById(R.id.progressBar);

        centerText = (TextView) findViewById(R.id.center_text);

        progress.setVisibility(View.GONE);

        changeTitle(mContext.getString(R.string.farms));

        // Must run before setupList, which calls setRefreshing on the layout this assigns.
        addSwipeToRefresh();

        setupList();

        // Logs an entry with type "F" and content id 0, since no single farm is being viewed.
        prepareLog("F", 0);
    }

    /**
     * Rebuilds the rows as a leading spacer followed by each farm and a spacer after it, so n
     * farms give 1 + 2n rows; for example, two farms give blank, farm, blank, farm, blank.
     */
    public void setupList(){
        swipeRefreshView.setRefreshing(false);

        // With no farms, the list is emptied and the center text prompts the user to add a farm.
        if (appDelegate.getFarms().size() == 0){
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.tap_add_farm));
            items = new ArrayList<>();
        } else {
            centerText.setVisibility(View.GONE);

            items = new ArrayList<>();

            // blank item at the top of the list
            ListItemBlank listItemBlankBlank = new ListItemBlank();
            // One ListItemBlank instance serves every spacer row, because getView reads nothing
            // from a spacer except its type.
            items.add(new Item(listItemBlankBlank, listItemBlankBlank.getType()));

            // ---------- farm items ----------
            for (int i = 0; i < appDelegate.getFarms().size(); i++) {
                Farm farmTemp = appDelegate.getFarms().get(i);
                ListItemFarm listItemFarm = new ListItemFarm();
                listItemFarm.setFirstText(farmTemp.getName());

                // Builds the second line as "address | city, state", skipping missing parts:
                // address "Main St", city "Campinas" and state "SP" give "Main St | Campinas, SP";
                // with no address the result is "Campinas, SP", and with only a state it is "SP".
                if (!TextUtils.isEmpty(farmTemp.getAddress())) {
                    listItemFarm.setSecondText(farmTemp.getAddress());
                }

                if (farmTemp.getCity() != null) {
                    if (farmTemp.getCity().getName() != null && !farmTemp.getCity().getName().trim().isEmpty()) {
                        if (listItemFarm.getSecondText() != null && !listItemFarm.getSecondText().trim().isEmpty()) {
                            listItemFarm.setSecondText(listItemFarm.getSecondText() + " | " + farmTemp.getCity().getName());
                        } else {
                            listItemFarm.setSecondText(farmTemp.getCity().getName());
                        }
                    }

                    if (farmTemp.getCity().getState() != null && farmTemp.getCity().getState().getAbbreviation() != null && !farmTemp.getCity().getState().getAbbreviation().trim().isEmpty()) {
                        if (listItemFarm.getSecondText() != null && !listItemFarm.getSecondText().trim().isEmpty()) {
                            listItemFarm.setSecondText(listItemFarm.getSecondText() + ", " + farmTemp.getCity().getState().getAbbreviation());
                        } else {
                            listItemFarm.setSecondText(farmTemp.getCity().getState().getAbbreviation());
                        }
                    }
                }

                // If address, city and state are all missing or blank, a fixed no-address message
                // is shown instead.
                if (listItemFarm.getSecondText() == null || listItemFarm.getSecondText().trim().isEmpty()) {
                    listItemFarm.setSecondText(mContext.getString(R.string.no_address_registered));
                }

                // Keeps the Farm on the row so the click handler can recover it from the position.
                listItemFarm.setFarm(farmTemp);

                items.add(new Item(listItemFarm, listItemFarm.getType()));

                // blank item below farm
                items.add(new Item(listItemBlankBlank, listItemBlankBlank.getType()));
            }
        }

        // Ignores convertView and inflates a fresh row on each call, choosing the layout from the
        // item type.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_farm, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item i = items.get(position);

                switch (i.getType()) {
                    case R.integer.list_item_farm:
                        ListItemFarm listItemFarm = (ListItemFarm)i.getItem();
                        v = vi.inflate(R.layout.list_item_farm, null);
                        LinearLayout view = (LinearLayout) v.findViewById(R.id.indicator);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);

                        // Farm rows never show the indicator strip.
                        view.setVisibility(View.GONE);

                        text1.setText(listItemFarm.getFirstText());

                        if (!TextUtils.isEmpty(listItemFarm.getSecondText())) {
                            text2.setText(listItemFarm.getSecondText());
                        }

                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable spacer handles its own taps, so they never reach the list's
                        // item click listener.
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Item i = items.get(position);

                // Only farm rows react; any other type falls through and nothing happens.
                switch(i.getType()) {
                    case R.integer.list_item_farm:
                        Farm farmSelected = ((ListItemFarm)i.getItem()).getFarm();
                        appDelegate.setFarmSelected(farmSelected);
                        // Saves the farm id under "farmSelected" so the choice survives a restart.
                        savePreferences.SavePreferencesInteger("farmSelected", farmSelected.getFarmId(), mContext);

                        // Tells the fields screen that the farm changed before this screen closes.
                        FieldsViewController.getActivityInstance().farmsChanged();
                        finish();
                        // Cleared so later callbacks do not reach a closed screen.
                        setActivityInstance(null);
                        break;
                }
            }
        });
    }

    // ---------- premade methods ----------
    // go back
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        setActivityInstance(null);
    }

    // menu buttons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_farms, menu);

        mainMenu = menu;

        // The first menu item is hidden when AppDelegate reports a probe connection and shown
        // otherwise.
        if (mainMenu != null){
            if (!appDelegate.getFromProbeConnection()) {
                mainMenu.getItem(0).setVisible(true);
            } else {
                mainMenu.getItem(0).setVisible(false);
            }
        }

        return true;
    }

    // menu items actions
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;

            case R.id.action_add_farms:
                // When no farm is selected yet, this flags that the farm being added is the first
                // one.
                if (appDelegate.getFarmSelected() == null){
                    appDelegate.setAddingFirstFarm(true);
                }

                Intent intentAddFarm = new Intent(mContext, SelectFarmLocationViewController.class);
                mContext.startActivity(intentAddFarm);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // called when the farms finish loading
    public void farmsLoaded(){
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        // Rebuilds the rows from whatever AppDelegate now holds.
        setupList();
    }

    public void farmsLoadFailed(){
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);

        // The error message appears only while this screen's window is on screen.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        // Rebuilds the rows from the farms AppDelegate still holds, so the old list stays visible
        // after a failure.
        setupList();
    }

    // after changing the farm
    public void farmSet(){
        adapter.clear();

        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    // ---------- pull to refresh methods ----------
    public void refreshData(){
        // Starts a farm fetch for the current user and the selected available season; this method
        // does not rebuild the list itself.
        GetFarms getFarms = new GetFarms();
        getFarms.get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());
    }

    public void addSwipeToRefresh(){
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        Integer defaultColor = Color.rgb(86, 119, 252);
        // The same color is passed three times so the refresh spinner does not cycle through
        // colors.
        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);
    }

    // ---------- methods ----------
    public static FarmsViewController getActivityInstance(){
        return activityInstance;
    }

    // ---------- API ----------
    // sends a usage log entry
    public void prepareLog(String type, Integer contentId){
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(contentId);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLog = new SetLog();
        setLog.set(mContext, logData);
    }

    public void changeTitle(String paramText) {
        getSupportActionBar().setTitle(paramText);
    }

    public void changeSubtitle(String paramText) {
        getSupportActionBar().setSubtitle(paramText);
    }

    public static void setActivityInstance(FarmsViewController activityInstance) {
        FarmsViewController.activityInstance = activityInstance;
    }
}
