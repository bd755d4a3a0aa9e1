/*
 * Main screen that lists the fields of the selected farm for the selected season and routes the
 * user to the other screens from its action bar menu. Loading goes through getData, which requests
 * the available seasons while none is selected and otherwise the farms. Public methods such as
 * farmsLoaded, farmsFailed, seasonChanged and fieldDeleted then update the title, subtitle, menu
 * state and list. Selected farm, season, user and field live in the shared AppDelegate singleton,
 * and the running activity is kept in a static field so code holding no reference can reach it.
 * The menu exists only after onCreateOptionsMenu, so every menu change checks it for null first.
 */
package br.com.alrilix.irrigatorpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.fragment_setup.AddFieldBottomSheetFragment;
import br.com.alrilix.irrigatorpro.get.GetAvailableSeasons;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.get.GetSoilTypes;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemField;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.Commodity;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ModelOutput;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;
import br.com.alrilix.irrigatorpro.view.AboutViewController;
import br.com.alrilix.irrigatorpro.view.AddFarmViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.EditFarmLocationViewController;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;
import br.com.alrilix.irrigatorpro.view.LoginViewController;
import br.com.alrilix.irrigatorpro.view.NotificationsViewController;
import br.com.alrilix.irrigatorpro.view.ProbeConnectionViewController;
import br.com.alrilix.irrigatorpro.view.SeasonsViewController;
import br.com.alrilix.irrigatorpro.view.SelectFarmLocationViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldLocationViewController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its views are bound in configureView, so every method that touches listView, progress,
 * centerText or swipeRefreshView needs onCreate to have finished first.
 */
public class FieldsViewController extends AppCompatActivity {

    /* Set references */
    private static FieldsViewController activityInstance;

    /* Array adapter */
    ArrayAdapter adapter;

    /* Array objects */
    ArrayList<Item> items = new ArrayList<>();

    /* Views */
    ListView listView;
    /**
     * Null until onCreateOptionsMenu runs. Items are addressed by position (0 to 5) in menu_farm,
     * and R.id.action_edit_farm re-enables item 0 while R.id.action_add_field re-enables item 1,
     * so reordering the menu resource changes which button each call affects.
     */
    Menu mainMenu;
    ProgressBar progress;
    TextView centerText;
    SwipeRefreshLayout swipeRefreshView;

    /* Context/View controller */
    Context mContext;
    /**
     * Process-wide shared state; the farm, season and field choices read and written here are seen
     * by the other screens too.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Log tag, used only by scrollViewToFieldIndex.
     */
    private static final String TAG = "FieldsViewController";

    /* MessageMethods methods controller */
    MessageMethods messageMethods;
    /**
     * Kept so that showBottomSheetDialog can dismiss an earlier sheet before it shows a new one.
     */
    AddFieldBottomSheetFragment addFieldBottomSheetFragment;

    /* DescriptionMethods methods controller */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);

    /* DateMethods methods controller */
    DateMethods dateMethods;

    /* Last update label */
    String lastUpdateString = "";

    /* SavePreferencesMethods */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    /* Device info */
    static int deviceHeight;
    /**
     * Static screen size in pixels, written on every onCreate.
     */
    static int deviceWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login layout shown first is replaced by view_fields inside configureView, so lookups
        // by id only work after that call.
        setContentView(R.layout.view_login);

        mContext = this;
        // Published before configureView so getActivityInstance, setTitleViewClick and the timer
        // in setLastUpdateLabel can reach this instance.
        activityInstance = this;

        /* Get screen parameters */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's full metrics to fill the two static size fields.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;

        configureView();
    }

    /**
     * Reads the stored farm id, which defaults to 1 when the key is missing. For any non-zero id
     * the saved farm is replaced by an empty Farm carrying only that id. A stored 0 leaves the
     * saved farm as it was. getData calls this just before requesting the farms.
     */
    public void setupFarmSelected() {
        Integer farmId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("farmSelected", 1);
        if (farmId != 0) {
            appDelegate.setFarmSelectedSaved(new Farm());
            appDelegate.getFarmSelectedSaved().setFarmId(farmId);
        }
    }

    /**
     * Sets up the controllers, the views, the title text and pull to refresh. It also opens the
     * login screen above this one on every creation.
     */
    public void configureView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        /* Set controllers */
        messageMethods = new MessageMethods(mContext);
        dateMethods = new DateMethods(mContext);

        // Login is pushed at once, so this activity stays underneath and is what the user sees
        // after leaving the login screen.
        Intent intent = new Intent(mContext, LoginViewController.class);
        mContext.startActivity(intent);

        // From here on findViewById resolves against view_fields.
        setContentView(R.layout.view_fields);

        /* Set views */
        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        progress.setVisibility(View.VISIBLE);

        // The stored probe data string, or "erro" when none is saved, is handed to ProbeData to
        // restore.
        String probeData = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString("probeData", "erro");
        new ProbeData().getSavedProbeData(probeData);

        // Title and subtitle must hold text before setTitleViewClick, which finds their TextViews
        // by matching this text; a null subtitle would throw there.
        changeTitle(mContext.getString(R.string.app_name));
        changeSubtitle(mContext.getString(R.string.loading));

        setTitleViewClick();

        // Must run before any setupList or farmsFailed call, because both call setRefreshing on
        // the layout bound here.
        this.addSwipeToRefresh();
    }

    /**
     * Rebuilds the rows from the selected farm. With no farm it prompts to add one. With a farm
     * but no fields it shows a message and no rows. Otherwise it shows one header row, then a
     * field row and a blank spacer row for each field, and binds or refreshes the adapter.
     */
    public void setupList() {
        /* Log - Fi - Access fields */
        prepareLog("Fi", 0);

        // Stops the pull-to-refresh spinner whichever branch runs.
        swipeRefreshView.setRefreshing(false);
        if (appDelegate.getFarmSelected() == null) {
            if (adapter != null) {
                adapter.clear();
                items.clear();
            }
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.tap_add_farm));
        } else if (appDelegate.getFarmSelected().getFields().size() == 0) {
            if (adapter != null) {
                adapter.clear();
                items.clear();
            }
            centerText.setVisibility(View.VISIBLE);
            if (appDelegate.getAvailableSeasonSelected() != null) {
                if (appDelegate.getAvailableSeasons().size() > 0) {
                    if (appDelegate.getAvailableSeasonSelected().getYear().equals(appDelegate.getAvailableSeasons().get(0).getYear())) {
                        centerText.setText(mContext.getString(R.string.tap_add_field));
                    } else {
                        centerText.setText(mContext.getString(R.string.no_fields_registered));
                    }
                }
            }
        } else {
            centerText.setVisibility(View.GONE);
            // A new list object is built here. From then on the adapter's backing list, which is
            // the list given when the adapter was created, is a different object, and the else
            // branch below copies these rows into it.
            items = new ArrayList<>();
            ListItemBlank listItemBlank = new ListItemBlank();
            ListItemSection listItemSection = new ListItemSection();

            // Sets lastUpdateString, which the header row reads in getView, and starts the
            // one-minute relabel cycle.
            setLastUpdateLabel();
            items.add(new Item(listItemSection, listItemSection.getType()));

            // Each field adds two rows, so field j lands at position 2j+1. With three fields the
            // list is header, f0, blank, f1, blank, f2, blank (seven rows). scrollViewToFieldIndex
            // depends on this layout.
            for (int j = 0; j < appDelegate.getFarmSelected().getFields().size(); j++) {
                Field field = appDelegate.getFarmSelected().getFields().get(j);

                /* Create field item */
                ListItemField listItemField = new ListItemField();
                listItemField.setField(field);
                listItemField.setFirstText(field.getName());

                // A field with a season shows its commodity name and acreage, for example a name,
                // then " |  ", then the text from setDescriptionAcres. A field without one shows
                // the no-season string.
                if (field.getFieldSeason() != null) {
                    Double area = field.getArea();
                    Commodity commodity = field.getFieldSeason().getSeason().getCommodity();
                    listItemField.setSecondText(commodity.getName() + " |  "
                            + descriptionMethods.setDescriptionAcres(area, ""));
                } else {
                    listItemField.setSecondText(mContext.getString(R.string.no_season_registered));
                }

                // Growth stage and recommendation lines are filled only when model output exists;
                // otherwise both stay unset.
                if (field.getModelOutput() != null) {
                    GrowthStage growthStage = field.getModelOutput().getGrowthStage();
                    ModelOutput modelOutput = field.getModelOutput();

                    listItemField.setThirdText(mContext.getString(R.string.growth_stage) + " "
                            + growthStage.getName());

                    // A stage whose name equals the localised "harvest" string shows "harvested"
                    // instead of the model's recommendation.
                    if (growthStage.getName().equals(mContext.getString(R.string.harvest))) {
                        listItemField.setFourthText(mContext.getString(R.string.harvested));
                    } else {
                        listItemField.setFourthText(modelOutput.getRecommendation());
                    }
                }

                items.add(new Item(listItemField, listItemField.getType()));
                items.add(new Item(listItemBlank, listItemBlank.getType()));
            }
        }

        // The adapter is created once, on the first call. Later calls clear it and refill it from
        // items.
        if (listView.getAdapter() == null) {
            // getView is overridden, so the layout and text id given to ArrayAdapter are never
            // inflated. Each row is inflated fresh for its type, and convertView is not reused.
            adapter = new ArrayAdapter(mContext, R.layout.view_fields, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v;
                    Item item = items.get(position);
                    // Row type ids are integer resource ids stored on each Item. Any type that is
                    // neither a section nor a field gets the blank layout.
                    switch (item.getType()) {
                        case R.integer.list_item_section:
                            ListItemSection listItemSection = (ListItemSection) item.getItem();
                            v = vi.inflate(R.layout.list_item_section, null);
                            TextView text1Section = (TextView) v.findViewById(R.id.text1);
                            text1Section.setText(lastUpdateString);
                            text1Section.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            // A clickable row view consumes its own touches, so the ListView does
                            // not highlight it or report it to the item click listener.
                            v.setClickable(listItemSection.getHideTapEffect());
                            break;
                        case R.integer.list_item_field:
                            ListItemField listItemField = (ListItemField) item.getItem();
                            v = vi.inflate(R.layout.list_item_field, null);
                            TextView text1 = (TextView) v.findViewById(R.id.text1);
                            TextView text2 = (TextView) v.findViewById(R.id.text2);
                            TextView text3 = (TextView) v.findViewById(R.id.text3);
                            TextView text4 = (TextView) v.findViewById(R.id.text4);
                            View viewIndicator = (View) v.findViewById(R.id.indicatorField);
                            GradientDrawable gd = new GradientDrawable();
                            // The side indicator's colour comes from the field's model output
                            // through getIrrigationColor.
                            gd.setColor(descriptionMethods.getIrrigationColor(listItemField.getField().getModelOutput()));
                            viewIndicator.setBackground(gd);

                            text1.setText(listItemField.getFirstText());
                            text2.setText(listItemField.getSecondText());
                            text3.setText(listItemField.getThirdText());
                            text4.setText(listItemField.getFourthText());
                            break;
                        default:
                            v = vi.inflate(R.layout.list_item_blank, null);
                            // Blank spacers are always clickable, so taps on them do nothing.
                            v.setClickable(true);
                            break;
                    }
                    return v;
                }

            };
            // The first bind hides the progress bar here. Later calls hide it in the else branch.
            progress.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
            progress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        // A new listener is set on every call and replaces the earlier one. It reads items at tap
        // time, so positions match the rows last built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField listItemField = (ListItemField) item.getItem();
                        Field field = listItemField.getField();
                        // The tapped field is stored in AppDelegate before DetailViewController
                        // opens.
                        appDelegate.setFieldSelected(field);

                        Intent intent = new Intent(mContext, DetailViewController.class);
                        startActivity(intent);
                        listView.setItemChecked(3, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_farm, menu);

        mainMenu = menu;
        // Every item starts disabled. farmsLoaded and farmsFailed enable them through
        // enableMenuButtons.
        disableMenuButtons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        // Used to turn the tapped item back on after 500 ms, so a second tap in that window does
        // nothing while the next screen opens.
        final Handler handler = new Handler();

        switch (item.getItemId()) {
            case R.id.action_farms:
                appDelegate.setFromProbeConnection(false);

                intent = new Intent(mContext, FarmsViewController.class);
                mContext.startActivity(intent);
                break;
            case R.id.action_add_field:
                // With no farm, item 1 acts as "add farm". It sets addingFirstFarm, which
                // farmsLoaded later reads to chain into field placement.
                if (appDelegate.getFarmSelected() == null) {
                    mainMenu.getItem(1).setEnabled(false);

                    appDelegate.setAddingFirstFarm(true);
                    intent = new Intent(mContext, SelectFarmLocationViewController.class);
                    mContext.startActivity(intent);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mainMenu.getItem(1).setEnabled(true);
                        }
                    }, 500);
                } else {
                    // Only farm admins get the add-field sheet. Other users get a message built
                    // from the farm owner's email and the farm name.
                    if (appDelegate.getFarmSelected().getAdmin()) {
                        showBottomSheetDialog();
                    } else {
                        View activeView = activityInstance.getWindow().getDecorView().getRootView();
                        // The message is shown only while this activity's window is visible.
                        if (activeView.isShown()) {
                            MessageMethods.showAccessDeniedMessage(
                                    mContext,
                                    mContext.getString(R.string.access_denied_action)
                                    + " " + appDelegate.getFarmSelected().getUser().getEmail()
                                    + " " + mContext.getString(R.string.to_request)
                                    + " " + appDelegate.getFarmSelected().getName()
                                    + " " + mContext.getString(R.string.admin_privileges));
                        }
                    }
                }
                break;
            case R.id.action_edit_farm:
                mainMenu.getItem(0).setEnabled(false);

                intent = new Intent(mContext, EditFarmLocationViewController.class);
                mContext.startActivity(intent);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        mainMenu.getItem(0).setEnabled(true);
                    }
                }, 500);
                break;
            case R.id.action_probe_connection:
                intent = new Intent(mContext, ProbeConnectionViewController.class);
                mContext.startActivity(intent);
                break;
            case R.id.action_notifications:
                intent = new Intent(mContext, NotificationsViewController.class);
                mContext.startActivity(intent);
                break;
            case R.id.action_seasons:
                appDelegate.setFromProbeConnection(false);

                intent = new Intent(mContext, SeasonsViewController.class);
                mContext.startActivity(intent);
                break;
            case R.id.action_about:
                intent = new Intent(mContext, AboutViewController.class);
                mContext.startActivity(intent);
                break;
            // Sign-out order: the flag is set first, the log goes out while the user id is still
            // present, then logout clears the session and the login screen opens. getData clears
            // the flag on the next load.
            case R.id.action_sign_out:
                appDelegate.setLogout(true);

                /* Log - L.o - Logout tap */
                prepareLog("L_o", 0);

                logout();

                intent = new Intent(mContext, LoginViewController.class);
                mContext.startActivity(intent);

                break;
            default:
                // Items not handled here, including the home button, fall through to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs after the farms for the selected season have loaded. It enables the menu, finishes the
     * first-farm flow if it is active, updates the title and subtitle, builds the list, scrolls to
     * a pending field and requests soil types.
     */
    public void farmsLoaded() {
        enableMenuButtons();
        // First-farm flow: opens the field location screen, finishes the stored
        // AddFarmViewController and clears both its reference and the flag so it runs only once.
        if (appDelegate.getAddingFirstFarm()) {
            Intent intent = new Intent(mContext, SelectFieldLocationViewController.class);
            mContext.startActivity(intent);
            AddFarmViewController.getActivityInstance().finish();
            AddFarmViewController.setActivityInstance(null);
            appDelegate.setAddingFirstFarm(false);
        }

        if (appDelegate.getFarmSelected() != null) {
            changeTitle(appDelegate.getFarmSelected().getName());
            // Expects a selected season whenever a farm is selected. The subtitle combines the
            // season name with the field count text.
            changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                    + descriptionMethods.setDescriptionFields(appDelegate.getFarmSelected().getFields().size(), ""));
            if (mainMenu != null) {
                // Item 0 is shown only while a farm is selected.
                mainMenu.getItem(0).setVisible(true);
            }
        } else {
            changeSubtitle(mContext.getString(R.string.no_farms));
            if (mainMenu != null) {
                mainMenu.getItem(0).setVisible(false);
            }
        }

        addBarButtons();
        // setupList must come before scrollViewToFieldIndex, because the scroll target is a
        // position in the rows built here.
        setupList();
        scrollViewToFieldIndex();

        // Soil types are requested again after every successful farms load.
        GetSoilTypes getSoilTypes = new GetSoilTypes();
        getSoilTypes.get(mContext);
    }

    /**
     * Farms load failure: the menu is enabled, rows are cleared, the subtitle shows the connection
     * error, and the centre text suggests pulling to refresh.
     */
    public void farmsFailed() {
        enableMenuButtons();

        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The season name is put before the error only when it is not blank after trimming.
        if (appDelegate.getAvailableSeasonSelected() != null && !appDelegate.getAvailableSeasonSelected().getName().trim().isEmpty()) {
            changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | " + mContext.getString(R.string.connection_error));
        } else {
            changeSubtitle(mContext.getString(R.string.connection_error));
        }

        centerText.setVisibility(View.VISIBLE);
        centerText.setText(mContext.getString(R.string.pull_to_refresh));

        View activeView = activityInstance.getWindow().getDecorView().getRootView();
        if (activeView.isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }


        progress.setVisibility(View.GONE);

        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Resets the title and list to the loading state, then reloads everything through getData.
     */
    public void selfFarmUserDelete() {
        changeTitle(mContext.getString(R.string.app_name));
        changeSubtitle(mContext.getString(R.string.loading));

        progress.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.clear();
        }

        getData();
    }

    /**
     * Reloads farms after data was sent, leaving the current rows on screen until the new ones
     * arrive.
     */
    public void dataSent() {
        getData();
    }

    /**
     * Expects a selected farm. It empties that farm's field list before the reload, so a setupList
     * run in the meantime shows the no-fields state.
     */
    public void reloadOutputData() {
        appDelegate.getFarmSelected().setFields(new ArrayList<Field>());

        if (adapter != null) {
            adapter.clear();
        }

        progress.setVisibility(View.VISIBLE);

        getData();
    }

    /**
     * Clears the rows and shows progress, then reloads through refreshData, which also sets the
     * loading subtitle.
     */
    public void fieldSet() {
        if (adapter != null) {
            adapter.clear();
        }
        centerText.setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);

        refreshData();
    }

    /**
     * Same reload as fieldSet, but the title goes back to the app name first, because the deleted
     * farm can no longer be named.
     */
    public void farmDeleted() {
        changeTitle(mContext.getString(R.string.app_name));
        changeSubtitle(mContext.getString(R.string.loading));

        if (adapter != null) {
            adapter.clear();
        }

        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        refreshData();
    }

    /**
     * Calls getData again. If a season is now selected it goes on to load the farms, otherwise it
     * requests the seasons again.
     */
    public void availableSeasonsLoaded() {
        getData();
    }

    /**
     * Stops both spinners, reports the error while visible, and rebuilds the list from whatever
     * state AppDelegate already holds.
     */
    public void availableSeasonsLoadFailed() {
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        View activeView = activityInstance.getWindow().getDecorView().getRootView();
        if (activeView.isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        setupList();
    }

    /**
     * Expects a selected season. It updates the menu and subtitle, clears the rows and reloads the
     * farms for the new season.
     */
    public void seasonChanged() {
        addBarButtons();

        changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                + mContext.getString(R.string.loading));
        centerText.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.clear();
        }

        progress.setVisibility(View.VISIBLE);

        getData();
    }

    /**
     * Two-step load. With no season selected, only the seasons are requested. With a season, the
     * logout flag is cleared, the saved farm id is refreshed, and the farms for that user and
     * season are requested.
     */
    public void getData() {
        if (appDelegate.getAvailableSeasonSelected() != null) {
            if (appDelegate.getLogout()) {
                appDelegate.setLogout(false);
            }
            // Must run before GetFarms so that the saved farm reflects the stored preference.
            setupFarmSelected();
            GetFarms getFarms = new GetFarms();
            getFarms.get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());
        } else {
            GetAvailableSeasons getAvailableSeasons = new GetAvailableSeasons();
            getAvailableSeasons.get(mContext);
        }
    }

    /**
     * Sets the title and a loading subtitle that fit whether or not a farm is selected, then calls
     * getData.
     */
    public void refreshData() {
        if (appDelegate.getFarmSelected() != null) {
            changeTitle(appDelegate.getFarmSelected().getName());
            changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                    + mContext.getString(R.string.loading));
        } else {
            changeTitle(mContext.getString(R.string.app_name));
            changeSubtitle(mContext.getString(R.string.loading));
        }

        getData();
    }

    /**
     * When the selected season's year differs from the first season in the list, it switches to
     * that first season and reloads. In that case it expects a selected farm for the title.
     * Otherwise it recomputes field seasons, rebuilds the list and updates the title and subtitle
     * locally.
     */
    public void farmsChanged() {
        Boolean getFields = false;
        if (appDelegate.getAvailableSeasonSelected() != null) {
            if (appDelegate.getAvailableSeasons().size() > 0) {
                if (!appDelegate.getAvailableSeasonSelected().getYear().equals(appDelegate.getAvailableSeasons().get(0).getYear())) {
                    appDelegate.setAvailableSeasonSelected(appDelegate.getAvailableSeasons().get(0));
                    getFields = true;
                }
            }
        }

        if (getFields) {
            changeTitle(appDelegate.getFarmSelected().getName());
            addBarButtons();
            changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                    + mContext.getString(R.string.loading));
            centerText.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.clear();
            }

            progress.setVisibility(View.VISIBLE);

            getData();
        } else {
            descriptionMethods.setFieldsHaveCurrentSeason(appDelegate.getFarmSelected(), appDelegate.getAvailableSeasonSelected());
            setupList();

            if (appDelegate.getFarmSelected() != null) {
                changeTitle(appDelegate.getFarmSelected().getName());
                // A null field list is shown as zero fields in the subtitle.
                if (appDelegate.getFarmSelected().getFields() != null) {
                    changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                            + descriptionMethods.setDescriptionFields(appDelegate.getFarmSelected().getFields().size(), ""));
                } else {
                    changeSubtitle(appDelegate.getAvailableSeasonSelected().getName() + " | "
                            + descriptionMethods.setDescriptionFields(0, ""));
                }
            } else {
                changeTitle(mContext.getString(R.string.app_name));
                changeSubtitle(mContext.getString(R.string.no_farms));
            }
        }
    }

    /**
     * Clears the session without leaving this screen. It drops the token and token date, the farm,
     * probe history and rows, resets the season to the first available one, resets two
     * message-viewed preferences, and shows the loading title.
     */
    public void logout() {
        appDelegate.getUser_2().setToken(null);
        appDelegate.setFarmSelected(null);
        appDelegate.setProbeHistory(null);
        if (mainMenu != null) {
            mainMenu.getItem(0).setVisible(false);
        }
        if (appDelegate.getAvailableSeasons().size() > 0) {
            appDelegate.setAvailableSeasonSelected(appDelegate.getAvailableSeasons().get(0));
        }

        if (adapter != null) {
            adapter.clear();
        }

        if (items != null) {
            items.clear();
        }

        savePreferences.SavePreferencesBoolean("dailyHistoricMessageViewed", false, mContext);
        savePreferences.SavePreferencesBoolean("hourlyHistoricMessageViewed", false, mContext);

        appDelegate.getUser_2().setTokenDate(null);
        centerText.setVisibility(View.GONE);
        changeTitle(mContext.getString(R.string.app_name));
        changeSubtitle(mContext.getString(R.string.loading));
    }

    /**
     * Same clearing as logout, but it leaves the title, subtitle and centre text alone. It also
     * sends the logout log and opens the login screen.
     */
    public void logoutAndRedirectToLogin() {
        appDelegate.getUser_2().setToken(null);
        appDelegate.setFarmSelected(null);
        appDelegate.setProbeHistory(null);
        if (mainMenu != null) {
            mainMenu.getItem(0).setVisible(false);
        }
        if (appDelegate.getAvailableSeasons().size() > 0) {
            appDelegate.setAvailableSeasonSelected(appDelegate.getAvailableSeasons().get(0));
        }

        if (adapter != null) {
            adapter.clear();
        }

        if (items != null) {
            items.clear();
        }

        savePreferences.SavePreferencesBoolean("dailyHistoricMessageViewed", false, mContext);
        savePreferences.SavePreferencesBoolean("hourlyHistoricMessageViewed", false, mContext);

        appDelegate.getUser_2().setTokenDate(null);


        // Logged after the token is cleared but while the user id is still set.
        prepareLog("L_o", 0);

        Intent intent = new Intent(mContext, LoginViewController.class);
        mContext.startActivity(intent);
    }

    /**
     * Clearing the pending field and marking it as already scrolled stops scrollViewToFieldIndex
     * from scrolling to the deleted field after the reload.
     */
    public void fieldDeleted() {
        appDelegate.setFieldSet(null);
        appDelegate.setFieldSetAlreadyScrolled(true);
        if (adapter != null) {
            adapter.clear();
            // Progress is shown only when an adapter already exists.
            progress.setVisibility(View.VISIBLE);
        }

        // Drops the stored DetailViewController reference without finishing that activity.
        if (DetailViewController.getActivityInstance() != null) {
            DetailViewController.setActivityInstance(null);
        }

        refreshData();
    }

    /**
     * Binds the refresh layout and starts refreshData on every pull.
     */
    public void addSwipeToRefresh() {
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        /* Set default blue color */
        Integer color = Color.rgb(86, 119, 252);

        swipeRefreshView.setColorSchemeColors(color, color, color);
    }

    public void animateProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Index-based, so the menu must have at least six items or getItem throws.
     */
    public void enableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
            mainMenu.getItem(2).setEnabled(true);
            mainMenu.getItem(3).setEnabled(true);
            mainMenu.getItem(4).setEnabled(true);
            mainMenu.getItem(5).setEnabled(true);
        }
    }

    public void disableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
            mainMenu.getItem(2).setEnabled(false);
            mainMenu.getItem(3).setEnabled(false);
            mainMenu.getItem(4).setEnabled(false);
            mainMenu.getItem(5).setEnabled(false);
        }
    }

    /**
     * Item 1 always stays visible. Only its title switches between add field and add farm,
     * following whether a farm is selected.
     */
    public void addBarButtons() {
        if (appDelegate.getFarmSelected() != null) {
            if (mainMenu != null) {
                mainMenu.getItem(1).setTitle(mContext.getString(R.string.action_add_field));
            }
            if (mainMenu != null) {
                mainMenu.getItem(1).setVisible(true);
            }
        } else {
            if (mainMenu != null) {
                mainMenu.getItem(1).setTitle(mContext.getString(R.string.action_add_farm));
            }
            if (mainMenu != null) {
                mainMenu.getItem(1).setVisible(true);
            }
        }
    }

    /**
     * The action bar's title and subtitle views are found by searching the window for TextViews
     * whose text matches. Clicks on them open the seasons screen only while AppDelegate says the
     * main screen is in front, which onResume and onPause keep up to date.
     */
    public void setTitleViewClick() {
        // If no view matches, or it is not a TextView, no listener is set and the title is not
        // clickable.
        TextView tv = findTextViewWithText(getActivityInstance().getWindow().getDecorView(), getSupportActionBar().getTitle().toString());
        if (tv != null) {
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (appDelegate.getAppIsOnMainScreen()) {
                        Intent intent = new Intent(mContext, SeasonsViewController.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // Throws if the subtitle is null, so configureView sets one before calling this.
        TextView tvSubtitle = findTextViewWithText(getActivityInstance().getWindow().getDecorView(), getSupportActionBar().getSubtitle().toString());
        if (tvSubtitle != null) {
            tvSubtitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (appDelegate.getAppIsOnMainScreen()) {
                        Intent intent = new Intent(mContext, SeasonsViewController.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * On return to this screen, a farm that has fields is reloaded when it has no latest update
     * time or when currentDataShouldBeUpdated says its data is stale. Each reload records the
     * attempt time first. A farm with no fields, or no farm, is not reloaded here.
     */
    @Override
    protected void onRestart() {
        if (appDelegate.getFarmSelected() != null) {
            if (appDelegate.getFarmSelected().getFields().size() != 0) {
                if (appDelegate.getFarmSelected().getLatestUpdate() != null) {
                    Boolean updateFarm = dateMethods.currentDataShouldBeUpdated(appDelegate.getFarmSelected().getLatestUpdate());

                    if (updateFarm.equals(true)) {
                        appDelegate.setLatestUpdateTry(new Date());
                        refreshData();
                    }
                } else {
                    appDelegate.setLatestUpdateTry(new Date());
                    refreshData();
                }
            }
        }

        super.onRestart();
    }

    /* Log */
    public void prepareLog(String type, Integer userMessageId) {
        // Builds one usage log record from the current time, the given content id, and the device,
        // language, OS and user in AppDelegate, then passes it to SetLog. Callers pass short type
        // codes such as "Fi" and "L_o".
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(userMessageId);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLog = new SetLog();
        setLog.set(mContext, logData);
    }

    @Nullable
    public static TextView findTextViewWithText(@Nullable View root, String text) {
        if (root instanceof TextView) {
            String viewText = ((TextView) root).getText().toString();
            if (viewText.equals(text)) {
                return (TextView) root;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView textView = findTextViewWithText(((ViewGroup) root).getChildAt(i), text);
                if (textView != null) {
                    return textView;
                }
            }
        }

        return null;
    }

    /**
     * Sets the header text from the farm's latest update and redraws the rows. It then schedules
     * itself again after 60000 ms, run on the UI thread through the static instance. The cycle
     * ends once no farm or update time is present, because the else branch only blanks the label
     * and schedules nothing.
     */
    public void setLastUpdateLabel() {
        if (appDelegate.getFarmSelected() != null && appDelegate.getFarmSelected().getLatestUpdate() != null) {
            lastUpdateString = mContext.getString(R.string.updated) + " "
                    + dateMethods.updated(appDelegate.getFarmSelected().getLatestUpdate());

            // Forces getView to run again so the header row picks up the new text.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Timer delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FieldsViewController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FieldsViewController.getActivityInstance().setLastUpdateLabel();
                        }
                    });
                }
            }, 60000);
        } else {
            lastUpdateString = "";
        }
    }

    /**
     * Converts an adapter position into a child index among the visible rows. With the first
     * visible position at 10, position 12 gives child 2. Positions outside the visible range give
     * null.
     */
    public static View getChildAtPosition(final AdapterView adapterView, final int position) {
        final int index = position - adapterView.getFirstVisiblePosition();
        if (index >= 0 && index < adapterView.getChildCount()) {
            return adapterView.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Smoothly scrolls the list to a position and then snaps it there exactly, unless the row is
     * already visible at the top or the list cannot scroll further down.
     */
    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        // Once scrolling goes idle, the listener removes itself and setSelection places the list
        // exactly on the target row.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocusFromTouch();
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Posted so the scroll starts after the current layout pass. The row is also left
        // unchecked.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.requestFocusFromTouch();
                view.smoothScrollToPosition(position);
                view.setItemChecked(position, false);
            }
        });
    }

    /**
     * Scrolls once to the field stored in AppDelegate. The flag is set first, so later loads never
     * scroll again. Field index i is doubled because each field is followed by a spacer, then 4 is
     * subtracted. Index 5 gives 10 - 4 = 6. Index 0 skips scrolling. The stored field is cleared
     * in every case.
     */
    public void scrollViewToFieldIndex() {
        if (appDelegate.getFieldSet() != null && !appDelegate.getFieldSetAlreadyScrolled()) {
            appDelegate.setFieldSetAlreadyScrolled(true);
            if (appDelegate.getFieldSet().getIndex() != 0) {
                int index = appDelegate.getFieldSet().getIndex();
                index = index * 2;

                Log.d(TAG, "scrollViewToFieldIndex: ITEMS - " + items.size());

                smoothScrollToPosition(listView, index-4);
            }

            appDelegate.setFieldSet(null);
        }
    }

    /**
     * At most one add-field sheet is kept open; any earlier one is dismissed before a new one is
     * shown.
     */
    public void showBottomSheetDialog() {
        if (addFieldBottomSheetFragment != null) {
            addFieldBottomSheetFragment.dismiss();
        }

        addFieldBottomSheetFragment = new AddFieldBottomSheetFragment();
        addFieldBottomSheetFragment.show(getSupportFragmentManager(), addFieldBottomSheetFragment.getTag());
    }

    @Override
    protected void onResume() {
        // Lets the title and subtitle taps open the seasons screen only while this screen is in
        // front.
        appDelegate.setAppIsOnMainScreen(true);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared on pause, so title taps are ignored while another screen covers this one.
        appDelegate.setAppIsOnMainScreen(false);

        super.onPause();
    }

    public void changeTitle(String title) {
        // Requires the support action bar, which configureView also relies on.
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String title) {
        getSupportActionBar().setSubtitle(title);
    }

    /* Set references */
    public static FieldsViewController getActivityInstance() {
        // Holds the last instance created, set in onCreate or through setActivityInstance.
        return activityInstance;
    }

    public static void setActivityInstance(FieldsViewController activityInstance) {
        FieldsViewController.activityInstance = activityInstance;
    }
}
