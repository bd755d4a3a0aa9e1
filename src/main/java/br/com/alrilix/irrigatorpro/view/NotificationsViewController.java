/*
 * Shows recent notifications grouped by date, built from the list of ActionGroup entries held by
 * the shared AppDelegate. Each onResume calls getData, which shows either the full-screen progress
 * bar or the pull-to-refresh spinner and then starts a GetNotifications request. The public
 * methods notificationsLoaded, noNotifications and notificationsFailed end a request: they hide
 * the spinners, and setupList rebuilds the rows from AppDelegate. Other code can reach the running
 * screen through the static activityInstance, which configureView sets and the closing paths reset
 * to null.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import br.com.alrilix.irrigatorpro.get.GetNotifications;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemFarm;
import br.com.alrilix.irrigatorpro.list_setup.ListItemNotification;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.ActionGroup;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Notifications;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;

public class NotificationsViewController extends AppCompatActivity {

    /**
     * Shared singleton that holds the notification groups, the user and the device data, so this
     * screen and the fetch code read the same state.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Menu mainMenu;
    TextView centerText;
    Context mContext;
    ProgressBar progress;
    SwipeRefreshLayout swipeRefreshView;
    ListView listView;
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayAdapter adapter;
    /**
     * Set in configureView and reset to null when the screen closes. notificationsFailed
     * dereferences it, so it must be non-null whenever that method runs.
     */
    static private NotificationsViewController activityInstance;
    /**
     * True when data is already on screen. getData then shows the swipe spinner and keeps the list
     * visible instead of showing the full-screen progress bar.
     */
    Boolean isRefreshing = false;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notifications);

        // Configure view
        configureView();
    }

    public void configureView() {
        // Context
        mContext = this;
        // Publishes this instance so it can be reached through getActivityInstance.
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        // Progress bar
        progress = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar starts visible so the first load shows a spinner before any rows exist.
        progress.setVisibility(View.VISIBLE);

        // Label
        centerText = (TextView) findViewById(R.id.center_text);
        centerText.setVisibility(View.GONE);

        // Pull to refresh
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // The same colour is passed three times, so every segment of the refresh spinner has that
        // one colour.
        Integer defaultColor = Color.rgb(86,119,252);

        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);

        // Toolbar
        changeTitle(mContext.getString(R.string.notifications));

        // Prepare Log
        prepareLog("N", 0);
    }

    /**
     * Flattens each ActionGroup into a section row followed by one row per notification, then adds
     * one blank row at the end. For example, two groups with 3 and 1 notifications give 2 + 4 + 1
     * = 7 rows.
     */
    public void setupList() {
        swipeRefreshView.setRefreshing(false);
        // When AppDelegate has no groups, items is not replaced, so the adapter shows whatever
        // items already held; on the first call that is the empty list.
        if(appDelegate.getActionNotifications().size() > 0) {
            items = new ArrayList<>();
            for (int i = 0; i < appDelegate.getActionNotifications().size(); i++) {
                ActionGroup action = (ActionGroup) appDelegate.getActionNotifications().get(i);

                ListItemSection listItemSection = new ListItemSection();
                listItemSection.setFirstText(dateMethods.setSectionDays(mContext, action.getDate()));
                listItemSection.setHideTapEffect(true);
                items.add(new Item(listItemSection, listItemSection.getType()));

                for(int j = 0; j < action.getNotifications().size(); j++) {
                    Notifications notification = (Notifications) action.getNotifications().get(j);

                    ListItemNotification listItemNotification = new ListItemNotification();
                    // The first line reads "farm | field", and the second line holds the message.
                    listItemNotification.setFirstText(notification.getFarm() + " | " + notification.getField());
                    listItemNotification.setSecondText(notification.getMessage());
                    listItemNotification.setColor(notification.getColor());
                    listItemNotification.setNotification(notification);
                    listItemNotification.setHideTapEffect(true);
                    items.add(new Item(listItemNotification, listItemNotification.getType()));
                }
            }

            // Blank space before end of the list
            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));
        }

        // ListView ArrayAdapter
        adapter = new ArrayAdapter(mContext, R.layout.list_item_farm, R.id.text1, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                View v;

                switch (item.getType()) {
                    // setupList never adds farm rows, but this case and the click handler still
                    // handle them.
                    case R.integer.list_item_farm:
                        ListItemFarm listItemFarm = (ListItemFarm) item.getItem();
                        v = vi.inflate(R.layout.list_item_farm, null);

                        TextView text1Farm = (TextView) v.findViewById(R.id.text1);
                        TextView text2Farm = (TextView) v.findViewById(R.id.text2);

                        text1Farm.setText(listItemFarm.getFirstText());
                        text2Farm.setText(listItemFarm.getSecondText());

                        break;
                    case R.integer.list_item_notification:
                        ListItemNotification listItemNotification = (ListItemNotification) item.getItem();
                        v = vi.inflate(R.layout.list_item_notification, null);

                        TextView text1Notification = (TextView) v.findViewById(R.id.text1);
                        TextView text2Notification = (TextView) v.findViewById(R.id.text2);
                        View indicatorBattery = (View) v.findViewById(R.id.indicatorBattery);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(listItemNotification.getColor());

                        text1Notification.setText(listItemNotification.getFirstText());
                        text2Notification.setText(listItemNotification.getSecondText());

                        indicatorBattery.setBackground(gd);

                        // A clickable row view takes the touch itself, so when hideTapEffect is
                        // true the ListView shows no highlight and does not call onItemClick for
                        // that row.
                        v.setClickable(listItemNotification.getHideTapEffect());

                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView text1Section = (TextView) v.findViewById(R.id.text1);

                        text1Section.setText(listItemSection.getFirstText());

                        v.setClickable(listItemSection.getHideTapEffect());

                        break;
                    default:
                        // Any type not matched above, including the trailing blank row, gets the
                        // blank layout. It is always clickable, so tapping it does nothing.
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);

                        break;
                }
                return v;
            }
        };

        progress.setVisibility(View.GONE);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes items directly; this matches because the adapter was built
                // on the same list.
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_farm:
                        ListItemFarm sectionItem = (ListItemFarm) item.getItem();
                        Farm farm = sectionItem.getFarm();
                        // The selected farm is stored before FieldsViewController refreshes, so
                        // that screen reloads with the new farm. getActivityInstance there must
                        // not be null.
                        appDelegate.setFarmSelected(farm);
                        finish();
                        NotificationsViewController.setActivityInstance(null);
                        FieldsViewController.getActivityInstance().refreshData();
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
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        // Kept so the menu can be reached after it has been created.
        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the screen and clears the static instance, just as Back
                // does.
                finish();
                setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void notificationsLoaded() {
        // A successful load hides both spinners and the centre label, then rebuilds the list.
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        setupList();

    }

    public void notificationsFailed() {
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        // The error label is shown only when nothing is cached; a list that is already shown stays
        // visible.
        if(appDelegate.getActionNotifications().size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.connection_error_label));
        }

        // The error message is shown only while this window is on screen, so a background failure
        // does not pop a message.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown())
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }

    /**
     * An empty result replaces the list area with the no-notifications label.
     */
    public void noNotifications() {
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        centerText.setVisibility(View.VISIBLE);
        centerText.setText(mContext.getString(R.string.no_recent_notifications));
    }

    static public NotificationsViewController getActivityInstance() {

        return activityInstance;
    }

    /**
     * Builds one LogData stamped with the current time and platform 2, then hands it to SetLog.
     * getUser_2 must be non-null here, because its user id is read without a check.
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

    @Override
    public void onBackPressed() {
        // Clears the static instance after the default back handling, so other code stops reaching
        // this screen.
        super.onBackPressed();

        finish();
        setActivityInstance(null);
    }

    /**
     * With no cached data and no refresh, the label is hidden and the progress bar is shown.
     * During a refresh, only the swipe spinner is shown. For example, resuming with 5 cached
     * groups sets isRefreshing, so the list stays visible under the spinner.
     */
    public void getData() {
        if(appDelegate.getActionNotifications().size() == 0 && !isRefreshing) {
            centerText.setVisibility(View.GONE);
        }

        if(!isRefreshing) {
            progress.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshView.setRefreshing(true);
            progress.setVisibility(View.GONE);
        }

        GetNotifications getNotifications = new GetNotifications();
        getNotifications.get(mContext);
    }

    /**
     * Called by the pull gesture. It fetches only when a user is present and always marks the load
     * as a refresh.
     */
    public void refreshData() {
        isRefreshing = true;
        if (appDelegate.getUser_2() != null)
            getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh in the background when notifications are already loaded
        if (appDelegate.getActionNotifications() != null && appDelegate.getActionNotifications().size() > 0)
            isRefreshing = true;
        else
            isRefreshing = false;

        getData();
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Passing null stops getActivityInstance from returning a screen that has closed.
     */
    static public void setActivityInstance(NotificationsViewController instance) {

        activityInstance = instance;
    }
}
