/*
 * Shows the growth stages of the selected field's season as a list colored by progress, and lets
 * the user open a date editor for key-event stages. configureView shows any stages already cached
 * on the field at once, then always calls getData for a fresh load; stagesLoaded or stagesFailed
 * then rebuild the list through setupList. Pull-to-refresh reloads the farms first, and
 * farmsLoaded chains into getData. The isRefreshin flag marks that chain, so getData does not show
 * the center progress bar while the swipe spinner is already running. The static instance lets
 * other classes reach these callbacks while the screen is open.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.get.GetGrowthStages;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStage;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;

public class GrowthStagesViewController extends AppCompatActivity {

    ListView listView;
    ProgressBar progress;
    Context mContext;
    TextView centerText;
    SwipeRefreshLayout swipeRefreshView;
    MessageMethods messageMethods;
    ArrayAdapter adapter;

    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    DateMethods dateMethods = new DateMethods();

    ArrayList<Item> items = new ArrayList<>();

    /**
     * The live screen, used by other classes for callbacks; each closing path here clears it to
     * null.
     */
    private static GrowthStagesViewController activityInstance;
    /**
     * True only between a pull-to-refresh and its stage load finishing or its farm load failing;
     * it stops getData from showing the center progress bar during that time.
     */
    Boolean isRefreshin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_growth_stage);

        configureView();
    }

    // ---------- premade methods ----------
    public void configureView(){
        mContext = this;

        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        messageMethods = new MessageMethods(mContext);

        progress = (ProgressBar) findViewById(R.id.progressBar);

        centerText = (TextView) findViewById(R.id.center_text);

        setTitleAndSubtitle();

        // Must come before any setupList call, because setupList stops this layout's spinner.
        addSwipeToRefresh();

        // Copies the selected field's season data into AppDelegate before any list is built, so
        // the date editor and later loads see the same season.
        appDelegate.setFieldSeasonSelected(appDelegate.getFieldSelected().getFieldSeason());
        appDelegate.setSeasonSelected(appDelegate.getFieldSelected().getFieldSeason().getSeason());

        // Cached stages are shown at once without the progress bar; getData still runs below to
        // replace them with fresh data.
        if (appDelegate.getFieldSelected().getFieldSeason().getGrowthStages().size() != 0) {
            progress.setVisibility(View.GONE);
            appDelegate.setGrowthStages(appDelegate.getFieldSelected().getFieldSeason().getGrowthStages());
            appDelegate.setNewCurrentGrowthStage(appDelegate.getFieldSelected().getModelOutput().getGrowthStage());
            setupList();
        }

        getData();

        // The log entry carries type "G" and the selected field's id.
        prepareLog("G", appDelegate.getFieldSelected().getFieldId());
    }

    /**
     * Builds the rows as a section header with empty text, then each stage followed by a spacer,
     * so n stages give 1 + 2n rows.
     */
    public void setupList(){
        setTitleAndSubtitle();

        swipeRefreshView.setRefreshing(false);

        items = new ArrayList<>();

        // section
        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText("");
        items.add(new Item(listItemSection, listItemSection.getType()));

        for (int i = 0; i < appDelegate.getGrowthStages().size(); i++) {
            GrowthStage stageTemp = appDelegate.getGrowthStages().get(i);

            if (appDelegate.getGrowthStages() != null){
                ListItemStage listItemStage = new ListItemStage();

                listItemStage.setFirstText(stageTemp.getName());

                // A stage with zero duration is a single day and is labeled "Date: <date>"; longer
                // stages read "Start date <date>", with no colon.
                if (stageTemp.getDuration().equals(0)){
                    listItemStage.setSecondText(mContext.getString(R.string.date) + ": " + dateMethods.dateToString(stageTemp.getStartDate(), appDelegate.getDateFormat()));
                } else {
                    listItemStage.setSecondText(mContext.getString(R.string.start_date) + " " + dateMethods.dateToString(stageTemp.getStartDate(), appDelegate.getDateFormat()));
                }

                // If today is before the current stage's start date, every stage is gray;
                // otherwise a stage is green when its id is at most the current stage's id. For
                // example, with current stage id 3 already started, stages 1 to 3 are green and
                // stage 4 onward is gray. Because this compares ids, a stage counts as reached by
                // id order, not by its position in the list.
                if (new Date().before(appDelegate.getNewCurrentGrowthStage().getStartDate())){
                    listItemStage.setBackgroundColor(appDelegate.getDefaultExtraLightGrayColor());
                    listItemStage.setTextColor(appDelegate.getDefaultDarkGrayColor());
                } else if (stageTemp.getGrowthStagesId() <= appDelegate.getNewCurrentGrowthStage().getGrowthStagesId()) {
                    listItemStage.setBackgroundColor(appDelegate.getDefaultGreenColor());
                    listItemStage.setTextColor(appDelegate.getDefaultWhiteColor());
                } else {
                    listItemStage.setBackgroundColor(appDelegate.getDefaultExtraLightGrayColor());
                    listItemStage.setTextColor(appDelegate.getDefaultDarkGrayColor());
                }

                listItemStage.setThirdText(stageTemp.getAbbreviation());
                listItemStage.setKeyEvent(stageTemp.isKeyEvent());

                // Keeps the GrowthStage on the row so the click handler can hand it to the date
                // editor.
                listItemStage.setItem(stageTemp);

                items.add(new Item(listItemStage, listItemStage.getType()));
            }

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));
        }

        // Ignores convertView and inflates a fresh row on each call, choosing the layout from the
        // item type.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_stage, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item i = items.get(position);

                switch (i.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection section = (ListItemSection) i.getItem();

                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView sectionText = (TextView) v.findViewById(R.id.text1);
                        sectionText.setText(section.getFirstText());
                        // A clickable header handles its own taps, so getHideTapEffect decides
                        // whether the list sees the tap at all.
                        v.setClickable(section.getHideTapEffect());
                        break;
                    case R.integer.list_item_stage:
                        ListItemStage listItemStage = (ListItemStage)i.getItem();
                        ListItemStage stageTemp = (ListItemStage) i.getItem();

                        v = vi.inflate(R.layout.list_item_stage, null);

                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);
                        TextView text3 = (TextView) v.findViewById(R.id.text3);
                        ImageView image = (ImageView) v.findViewById(R.id.image);
                        RelativeLayout indicator = (RelativeLayout) v.findViewById(R.id.indicator);

                        // Each stage badge is a rectangle with 30 dp corners, converted to pixels
                        // and filled with the row's background color.
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        indicator.setBackground(shape);

                        image.setVisibility(View.INVISIBLE);

                        // key event stages show the icon and are not clickable
                        v.setClickable(true);
                        if (listItemStage.getKeyEvent()) {
                            v.setClickable(false);
                            image.setVisibility(View.VISIBLE);
                        }

                        text1.setText(listItemStage.getFirstText());
                        text2.setText(listItemStage.getSecondText());
                        text3.setText(listItemStage.getThirdText());
                        // Only the abbreviation text takes the progress text color; the badge
                        // behind it takes the background color.
                        text3.setTextColor(listItemStage.getTextColor());
                        shape.setColor(listItemStage.getBackgroundColor());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // Spacer rows handle their own taps, so the list ignores taps on them.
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

                if (i.getType() == R.integer.list_item_stage) {
                    ListItemStage stage = (ListItemStage) i.getItem();
                    // The stage is stored before the check so the editor screen can read it from
                    // AppDelegate.
                    appDelegate.setStageSelected((GrowthStage) stage.getItem());

                    // The key-event check here repeats the clickable rule in getView, so only
                    // key-event stages open the editor.
                    if (appDelegate.getStageSelected().isKeyEvent()){
                        Intent intent = new Intent(mContext, EditStageDateViewController.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    // menu items actions
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        int id = item.getItemId();

        switch(item.getItemId()) {
            case android.R.id.home:
                returnValue = true;
                finish();
                // Cleared so callbacks that arrive later do not reach a closed screen.
                setActivityInstance(null);
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    // called when the growth stages finish loading
    public void stagesLoaded(){
        centerText.setVisibility(View.GONE);
        isRefreshin = false;

        swipeRefreshView.setRefreshing(false);

        // Takes the stages and the current stage from the selected field's season and model
        // output, and puts them in AppDelegate for setupList to read.
        appDelegate.setGrowthStages(appDelegate.getFieldSelected().getFieldSeason().getGrowthStages());
        appDelegate.setNewCurrentGrowthStage(appDelegate.getFieldSelected().getModelOutput().getGrowthStage());

        progress.setVisibility(View.GONE);
        setupList();
    }

    /**
     * Failure handler for the stage load: it keeps any cached stages on screen and shows the
     * pull-to-refresh hint only when none are cached.
     */
    public void stagesFailed(){
        if (appDelegate.getGrowthStages().size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        }

        isRefreshin = false;

        swipeRefreshView.setRefreshing(false);

        progress.setVisibility(View.GONE);

        setupList();

        // The error message appears only while this screen's window is on screen.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Empties the list and shows the progress bar after a stage date is edited; the list returns
     * on the next stagesLoaded or stagesFailed.
     */
    public void seasonStagesDateEdited(){
        adapter.clear();
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * The second step of pull-to-refresh: once the farms reload, the stages are fetched again.
     */
    public void farmsLoaded(){
        getData();
    }

    /**
     * The stage load is not started here, so the list keeps its current rows.
     */
    public void farmsLoadFailed(){
        isRefreshin = false;

        swipeRefreshView.setRefreshing(false);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    // ---------- pull to refresh methods ----------
    public void refreshData(){
        isRefreshin = true;

        changeTitle(mContext.getString(R.string.crop_development));
        changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + mContext.getString(R.string.loading));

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
        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);
    }

    // ---------- API ----------
    public void getData(){
        // The center progress bar appears only when nothing is cached and no pull-to-refresh is
        // running, so two spinners never show at once.
        if (appDelegate.getFieldSelected().getFieldSeason().getGrowthStages().size() == 0 && !isRefreshin) {
            progress.setVisibility(View.VISIBLE);
        }

        GetGrowthStages getGrowthStages = new GetGrowthStages();
        getGrowthStages.get(mContext, appDelegate.getFieldSelected().getFieldSeason());
    }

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

    // ---------- methods ----------
    public void setTitleAndSubtitle(){
        changeTitle(mContext.getString(R.string.crop_development));
        if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getFieldSeason() != null && appDelegate.getFieldSelected().getFieldSeason().getSeason() != null) {
            changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
        }
    }

    // go back
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        // Cleared so callbacks that arrive later do not reach a closed screen.
        setActivityInstance(null);
    }

    public void changeTitle(String paramText) {
        getSupportActionBar().setTitle(paramText);
    }

    public void changeSubtitle(String paramText) {
        getSupportActionBar().setSubtitle(paramText);
    }

    public static GrowthStagesViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(GrowthStagesViewController activityInstance) {
        GrowthStagesViewController.activityInstance = activityInstance;
    }
}
