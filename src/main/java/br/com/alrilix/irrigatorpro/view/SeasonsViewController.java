/*
 * Lists the seasons held by AppDelegate as rows, with a grey blank spacer before the first season
 * and after each one. If that cache is empty, the screen shows a progress bar and asks
 * GetAvailableSeasons for data. availableSeasonsLoaded and availableSeasonsLoadFailed then rebuild
 * the list from the cache. Pull-to-refresh asks for the data again. Tapping a season stores it as
 * the selected season in AppDelegate, calls FieldsViewController's seasonChanged and closes the
 * screen. A static handle to the running instance is set in configureView and cleared on exit.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetAvailableSeasons;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlankGrey50;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSeasons;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Date;

public class SeasonsViewController extends AppCompatActivity {
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Set in configureView and cleared to null on each exit path; availableSeasonsLoadFailed reads
     * it to check whether the window is shown.
     */
    private static SeasonsViewController activityInstance;

    ListView listView;
    Context mContext;
    Menu mainMenu;
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayAdapter adapter;

    ProgressBar progress;
    TextView centerText;

    SwipeRefreshLayout swipeRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_seasons);

        configureView();
    }

    public void configureView(){
        mContext = this;
        setActivityInstance(this);
        // Initialises Firebase with this activity as context before the views are set up.
        FirebaseApp.initializeApp(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);

        changeTitle(mContext.getString(R.string.action_seasons));

        // Must come before initializeData, because setupList calls swipeRefreshView.setRefreshing
        // and would fail if the field were still null.
        addSwipeToRefresh();
        initializeData();
    }

    public void setupList(){
        // Logs type "S" with content 0 on every rebuild, including the one after a failed load.
        prepareLog("S",0);
        // Stops a pull-to-refresh spinner; this has no effect if none is running.
        swipeRefreshView.setRefreshing(false);

        items = new ArrayList<>();

        // The list always starts with a spacer; for two seasons A and B the rows are spacer, A,
        // spacer, B, spacer, which makes five.
        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        if(appDelegate.getAvailableSeasons().size() > 0) {
            centerText.setVisibility(View.GONE);
            for (int i = 0; i < appDelegate.getAvailableSeasons().size(); i++) {
                final Season season = appDelegate.getAvailableSeasons().get(i);

                ListItemSeasons listItemSeasons = new ListItemSeasons();
                listItemSeasons.setFirstText(season.getName());
                listItemSeasons.setSeason(season);
                items.add(new Item(listItemSeasons, listItemSeasons.getType()));

                listItemBlank = new ListItemBlankGrey50();
                items.add(new Item(listItemBlank, listItemBlank.getType()));
            }
        }
        else {
            // With no seasons the list holds only the first spacer, and the center text asks the
            // user to pull to refresh.
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        }

        adapter = new ArrayAdapter(
                mContext,
                R.layout.list_item_field,
                R.id.text1,
                items)
        {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = null;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_seasons:
                        final ListItemSeasons listItemSeasons = (ListItemSeasons) item.getItem();
                        v = vi.inflate(R.layout.list_item_seasons, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSeasons.getFirstText());
                        // A clickable row consumes its own taps, so the ListView shows no
                        // highlight for it when getHideTapEffect is true.
                        v.setClickable(listItemSeasons.getHideTapEffect());
                        break;
                    default:
                        // Every row that is not a season is cast to ListItemBlankGrey50, so items
                        // must hold only these two kinds.
                        final ListItemBlankGrey50 listItemBlank = (ListItemBlankGrey50) item.getItem();
                        v = vi.inflate(R.layout.list_item_blank_grey50, null);
                        v.setClickable(listItemBlank.getHideTapEffect());
                        break;
                }
                return v;
            }
        };

        listView.setAdapter(adapter);

        // Adds a listener to handle click events on the list.

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click index is used directly on items because the list has no header views.
                Item item = items.get(i);

                switch (item.getType()) {
                    case R.integer.list_item_seasons:
                        final ListItemSeasons listItemSeasons = (ListItemSeasons) item.getItem();

                        // The selection is stored before FieldsViewController is notified, so
                        // seasonChanged can read it; that screen must have a live instance here.
                        appDelegate.setAvailableSeasonSelected(listItemSeasons.getSeason());

                        FieldsViewController.getActivityInstance().seasonChanged();

                        finish();
                        setActivityInstance(null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seasons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the home button is handled here; other ids go to the superclass.
        switch(id){
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;
            default:
                super.onOptionsItemSelected(item);
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Success callback: hides the progress bar and rebuilds the rows from AppDelegate's season
     * list.
     */
    public void availableSeasonsLoaded(){
        progress.setVisibility(View.GONE);
        setupList();
    }

    public void availableSeasonsLoadFailed(){
        // Stops both indicators, shows the error while the window is visible, and still rebuilds
        // the list, so an empty cache ends at the pull-to-refresh prompt.
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        setupList();
    }


    public void getData(){
        // Starts the request only; the progress bar and the refresh spinner are set by the
        // callers.
        new GetAvailableSeasons().get(mContext);
    }

    /**
     * The spinner seen during a pull comes from SwipeRefreshLayout itself; this method only starts
     * the fetch.
     */
    public void refreshData(){
        getData();
    }

    public void initializeData(){
        // Fetches only when the cache is empty; otherwise the list is built at once from the
        // cached seasons, without a request.
        if(appDelegate.getAvailableSeasons().size() == 0) {
            progress.setVisibility(View.VISIBLE);
            getData();
        }
        else {
            progress.setVisibility(View.GONE);
            setupList();
        }
    }

    public void addSwipeToRefresh(){
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshData();
            }
        });

        // The same blue is used for all three slots, so the refresh spinner shows one color.
        Integer color = Color.rgb(86, 119, 252);

        swipeRefreshView.setColorSchemeColors(color, color, color);
    }

    @Override
    public void onBackPressed() {
        // Clears the static handle after the back action, as the other exit paths do.
        super.onBackPressed();
        finish();
        setActivityInstance(null);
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
        logData.setUser(appDelegate.getUser_2().getUserId());

        new SetLog().set(mContext, logData);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static SeasonsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SeasonsViewController activityInstance) {
        SeasonsViewController.activityInstance = activityInstance;
    }
}
