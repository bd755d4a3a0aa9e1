/*
 * Shows the details of the field currently selected in the shared AppDelegate singleton. setupList
 * turns that field's season and model output into four or five typed rows: recommendation, first
 * probe, stage header, growth stage and message. An anonymous ArrayAdapter draws each row with its
 * own layout, and taps on the probe or stage row open other screens. Swipe-to-refresh starts
 * GetFarms, and farmsLoaded or farmsLoadedFailed then rebuild or restore the screen. setupList
 * must run before addBarButtons, because the menu reads the harvested flag that setupList sets.
 * The static activityInstance lets a once-a-minute timer refresh the "updated" label until back or
 * home clears it.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemMessage;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbe;
import br.com.alrilix.irrigatorpro.list_setup.ListItemRecommendation;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DetailViewController extends AppCompatActivity {

    /**
     * Variables declaration
     */
    private static DetailViewController activityInstance;
    /**
     * Set to this activity in configureView before any helper or string lookup uses it; it also
     * serves as the context for starting activities and showing messages.
     */
    Context mContext;
    /**
     * Shared singleton that holds the selected farm, field, season and probe, plus flags such as
     * harvested and selectSeasonFromDetail that other screens also read and write.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods;
    /**
     * Created once, on the first setupList call that reaches the list setup; later calls clear and
     * refill it instead of replacing it.
     */
    ArrayAdapter adapter;
    TextView centerText;
    ProgressBar progress;
    SwipeRefreshLayout swipeRefreshView;
    Menu mainMenu;
    MenuItem itemAdd;
    MenuItem itemLatestReadings;
    /**
     * Rows for the current field; getView and the item click listener read this field by position,
     * so it must stay in the same order as the adapter's contents.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Text drawn in the recommendation row's update label; setLastUpdateLabel recomputes it, and
     * it is empty when the model output or its date is missing.
     */
    String lastUpdateDetailString = "";
    ListView listView;


    /**
     * The layout must be set before configureView, because configureView looks up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_detail);
        configureView();
    }


    /**
     * Binds views, resets the harvested flag, sets up the title, swipe refresh and list, then
     * sends a usage log entry; it runs again from fieldSeasonDeleted, which also re-registers the
     * swipe listener and logs again.
     */
    public void configureView() {

        // Assigned first because DateMethods and every string lookup below go through mContext.
        mContext = this;
        // Published statically so the delayed timer in setLastUpdateLabel can reach the live
        // activity.
        setActivityInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * UI Variables
         */
        dateMethods = new DateMethods(mContext);
        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        // Cleared so a harvested state left by another field does not carry over; setupList
        // recomputes it.
        appDelegate.setHarvested(false);

        /**
         * Setup
         */
        setTitleSubtitle();
        addSwipeToRefresh();
        setupList();

        /**
         * Log
         */
        prepareLog("Fi_d", appDelegate.getFieldSelected().getFieldId());

    }


    /**
     * Rebuilds the rows from appDelegate.getFieldSelected(). It shows the center text instead of
     * rows when there is no field season or no model output. It creates the adapter on first use
     * and refills it afterwards, then reattaches the click listener.
     */
    public void setupList() {

        // Reset again so the flag reflects only the harvest check below, even when setupList is
        // called without configureView.
        appDelegate.setHarvested(false);

        /**
         * Season is from past?
         */
        if (appDelegate.getFieldSelected().getFieldSeason() == null) {

            /**
             * Season is from past
             */
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.tap_add_field_season));

        }
        else {

            /**
             * Remove center text
             */
            centerText.setVisibility(View.GONE);

            /**
             * Items that will be populated
             */
            items = new ArrayList<>();

            /**
             * Season already harvested?
             */
            if (appDelegate.getFieldSelected().getModelOutput() != null &&
                    appDelegate.getFieldSelected().getModelOutput().getGrowthStage() != null &&
                    appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getName().equals(mContext.getString(R.string.harvest))) {

                // The harvested flag comes from setDescriptionHarvested, given the current time
                // and the harvest stage's start date; it is stored in the delegate so
                // addBarButtons and getView can read it later.
                appDelegate.setHarvested(
                        descriptionMethods.setDescriptionHarvested(
                                new Date(),
                                appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getStartDate()
                        )
                );

            }

            /**
             * Any data to display?
             */
            if (appDelegate.getFieldSelected().getModelOutput() != null) {

                /**
                 * Update last update label
                 */
                setLastUpdateLabel();

                /**
                 * Section 1: Recommendation & AWC
                 */
                ListItemRecommendation listItemRecommendation = new ListItemRecommendation();
                // The adapter draws lastUpdateDetailString in the update label, not this stored
                // text.
                listItemRecommendation.setUpdateText(mContext.getString(R.string.updated) + " " + dateMethods.updated(appDelegate.getFieldSelected().getModelOutput().getDate()));

                /**
                 * Harvested
                 */
                if (appDelegate.getHarvested()) {

                    // A harvested field gets no second text, so the water-use line is not shown.
                    listItemRecommendation.setFirstText(mContext.getString(R.string.harvested));

                }
                /**
                 * Allowed and restricted use
                 */
                else {

                    listItemRecommendation.setFirstText(appDelegate.getFieldSelected().getModelOutput().getRecommendation());
                    // Chooses the format from daily water use: a value above 0, such as 0.25, uses
                    // getPrecisionFormatTwo, while 0 or a negative value keeps
                    // getPrecisionFormatOne.
                    String decimals = appDelegate.getPrecisionFormatOne();
                    if (appDelegate.getFieldSelected().getModelOutput().getDailyWateruse() > 0) decimals = appDelegate.getPrecisionFormatTwo();

                    // The inch unit label is passed together with the chosen format as the second
                    // argument of setDescriptionDouble.
                    listItemRecommendation.setSecondText(
                            mContext.getString(R.string.daily_water_use) + " " +
                                    descriptionMethods.setDescriptionDouble(
                                            appDelegate.getFieldSelected().getModelOutput().getDailyWateruse(),
                                            decimals + " " + mContext.getString(R.string.in)
                                    )
                    );

                }

                listItemRecommendation.setThirdText(mContext.getString(R.string.soil_moisture_data));
                items.add(new Item(listItemRecommendation, listItemRecommendation.getType()));


                /**
                 * Section 2: Probe
                 * Has any probe?
                 */
                if (appDelegate.getFieldSelected().getFieldSeason().getProbes() != null && appDelegate.getFieldSelected().getFieldSeason().getProbes().size() > 0) {

                    Probe probe = appDelegate.getFieldSelected().getFieldSeason().getProbes().get(0);

                    ListItemProbe listItemProbeSensors = new ListItemProbe();
                    listItemProbeSensors.setFirstText(probe.getName());

                    // Without a latest model output, the row keeps only the probe name and no
                    // Probe object, so getView leaves its indicator without a set color.
                    if (probe.getLatestModelOutput() != null) {

                        // The rounded value only chooses the format; the text below formats the
                        // unrounded value. For example, 0.004 rounds to 0.0 and uses
                        // getPrecisionFormatOne, while 0.006 rounds to 0.01 and uses
                        // getPrecisionFormatTwo.
                        Double awc = conversionMethods.round(probe.getLatestModelOutput().getAvailableWaterContent(), 2);
                        listItemProbeSensors.setProbe(probe);

                        // Probes of type "T" get the sensor label before the radio id; every other
                        // type shows the radio id alone. Both cases pick formats the same way.
                        switch (probe.getType()) {
                            case "T":

                                if (awc > 0) {

                                    listItemProbeSensors.setSecondText(
                                        mContext.getString(R.string.sensor) +
                                                " " + probe.getRadioId() + " | " +
                                                mContext.getString(R.string.awc) + ": " +
                                                descriptionMethods.setDescriptionDouble(
                                                        probe.getLatestModelOutput().getAvailableWaterContent(),
                                                        appDelegate.getPrecisionFormatTwo()
                                                ) + " " + mContext.getString(R.string.in)
                                    );

                                    listItemProbeSensors.setThirdText(
                                            descriptionMethods.setDescriptionDouble(
                                                    probe.getLatestModelOutput().getAvailableWaterContent(),
                                                    appDelegate.getPrecisionFormatTwo()
                                            )
                                    );

                                }
                                else {

                                    listItemProbeSensors.setSecondText(
                                            mContext.getString(R.string.sensor) +
                                                    " " + probe.getRadioId() + " | " +
                                                    mContext.getString(R.string.awc) + ": " +
                                                    descriptionMethods.setDescriptionDouble(
                                                            probe.getLatestModelOutput().getAvailableWaterContent(),
                                                            appDelegate.getPrecisionFormatOne()
                                                    ) + " " + mContext.getString(R.string.in)
                                    );

                                    listItemProbeSensors.setThirdText(
                                            descriptionMethods.setDescriptionDouble(
                                                    probe.getLatestModelOutput().getAvailableWaterContent(),
                                                    appDelegate.getPrecisionFormatOne()
                                            )
                                    );

                                }

                                break;
                            default:

                                if (awc > 0) {

                                    listItemProbeSensors.setSecondText(
                                            probe.getRadioId() + " | " +
                                                    mContext.getString(R.string.awc) + ": " +
                                                    descriptionMethods.setDescriptionDouble(
                                                            probe.getLatestModelOutput().getAvailableWaterContent(),
                                                            appDelegate.getPrecisionFormatTwo()
                                                    ) + " " + mContext.getString(R.string.in)
                                    );

                                    listItemProbeSensors.setThirdText(
                                            descriptionMethods.setDescriptionDouble(
                                                    probe.getLatestModelOutput().getAvailableWaterContent(),
                                                    appDelegate.getPrecisionFormatTwo()
                                            )
                                    );

                                }
                                else {

                                    listItemProbeSensors.setSecondText(
                                            probe.getRadioId() + " | " +
                                                    mContext.getString(R.string.awc) + ": " +
                                                    descriptionMethods.setDescriptionDouble(
                                                            probe.getLatestModelOutput().getAvailableWaterContent(),
                                                            appDelegate.getPrecisionFormatOne()
                                                    ) + " " + mContext.getString(R.string.in)
                                    );

                                    listItemProbeSensors.setThirdText(
                                            descriptionMethods.setDescriptionDouble(
                                                    probe.getLatestModelOutput().getAvailableWaterContent(),
                                                    appDelegate.getPrecisionFormatOne()
                                            )
                                    );
                                }

                        }

                    }

                    // Added even when the probe has no latest output, so the row and its click
                    // target exist whenever the season has a probe.
                    items.add(new Item(listItemProbeSensors, listItemProbeSensors.getType()));

                }

                /**
                 * Section 3: Growth Stages
                 */
                ListItemSection listItemSectionStage = new ListItemSection();
                listItemSectionStage.setFirstText(mContext.getString(R.string.current_growth_stage));
                items.add(new Item(listItemSectionStage, listItemSectionStage.getType()));

                ListItemStage listItemStage = new ListItemStage();
                listItemStage.setFirstText(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getName());

                /**
                 * Verify if today's date and the growth stage start date are same or not
                 */
                if (dateMethods.dateToString(new Date(), appDelegate.getDateFormatApi()).
                        equals(dateMethods.dateToString(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getStartDate(), appDelegate.getDateFormatApi()))) {

                    /**
                     * If same, verify if the stage is planting or not
                     */
                    if (!appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getName().equals(
                            mContext.getString(R.string.planting))) {

                        listItemStage.setSecondText(mContext.getString(R.string.today) + " | " + dateMethods.setDaysAfterPlanting() + " " + mContext.getString(R.string.dap));
                        listItemStage.setBackgroundColor(appDelegate.getDefaultGreenColor());
                        listItemStage.setTextColor(appDelegate.getDefaultWhiteColor());

                    }
                    else {

                        listItemStage.setSecondText(mContext.getString(R.string.today));
                        listItemStage.setBackgroundColor(appDelegate.getDefaultGreenColor());
                        listItemStage.setTextColor(appDelegate.getDefaultWhiteColor());

                    }

                } else if (appDelegate.getHarvested()) {
                    listItemStage.setSecondText(mContext.getString(R.string.harvested_in) + ": " + dateMethods.dateToString(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getStartDate(), appDelegate.getDateFormat()) + " | " + dateMethods.setDaysAfterPlanting() + " " + mContext.getString(R.string.dap));
                    listItemStage.setBackgroundColor(appDelegate.getDefaultGreenColor());
                    listItemStage.setTextColor(appDelegate.getDefaultWhiteColor());
                } else if (new Date().before(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getStartDate())) {
                    listItemStage.setSecondText(mContext.getString(R.string.starts_on) + " " + dateMethods.dateToString(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getStartDate(), appDelegate.getDateFormat()));
                    listItemStage.setBackgroundColor(appDelegate.getDefaultExtraLightGrayColor());
                    listItemStage.setTextColor(appDelegate.getDefaultDarkGrayColor());
                } else {
                    // Shows the stage's day count against its duration plus one; for example, days
                    // 3 and duration 9 display as day 3 of 10.
                    listItemStage.setSecondText(mContext.getString(R.string.day) + " " + appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getDays() + " " + mContext.getString(R.string.of) + " " + (appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getDuration() + 1) +
                            " | " + dateMethods.setDaysAfterPlanting() + " " + mContext.getString(R.string.dap));
                    listItemStage.setBackgroundColor(appDelegate.getDefaultGreenColor());
                    listItemStage.setTextColor(appDelegate.getDefaultWhiteColor());
                }

                // The abbreviation is the third text, which getView colors with the stage's text
                // color.
                listItemStage.setThirdText(appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getAbbreviation());
                items.add(new Item(listItemStage, listItemStage.getType()));

                /**
                 * Section 4: Additional Info
                 */
                ListItemMessage listItemMessage = new ListItemMessage();
                // A message row is always added; a null or empty message gives it empty text.
                if ((appDelegate.getFieldSelected().getModelOutput().getMessage() != null) && (!appDelegate.getFieldSelected().getModelOutput().getMessage().equals(""))) {
                    listItemMessage.setFirstText(appDelegate.getFieldSelected().getModelOutput().getMessage());
                } else {
                    listItemMessage.setFirstText("");
                }
                items.add(new Item(listItemMessage, listItemMessage.getType()));

            }
            else {

                /**
                 * Show center text
                 */
                centerText.setVisibility(View.VISIBLE);
                centerText.setText(mContext.getString(R.string.tap_add_field_season));

            }

            /**
             * Setup list
             */
            if (listView.getAdapter() == null) {

                // The layout and text id given to the constructor are never used for drawing,
                // because getView inflates a layout chosen by each row's type.
                adapter = new ArrayAdapter(mContext, R.layout.list_item_probe, R.id.text1, items) {

                    //Return the right layout based on item type
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // convertView is ignored, so every call inflates a new view with no
                        // parent.
                        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v;
                        // Reads the items field rather than the adapter's own list; the two line
                        // up because the refill below copies the same rows in the same order.
                        Item i = items.get(position);

                        // Row types are integer resource ids, and each case casts the stored item
                        // to the class that setupList paired with that id.
                        switch (i.getType()) {
                            case R.integer.list_item_section:
                                ListItemSection section = (ListItemSection) i.getItem();
                                v = vi.inflate(R.layout.list_item_section, null);

                                TextView text1 = (TextView) v.findViewById(R.id.text1);

                                text1.setText(section.getFirstText());

                                // A clickable row view takes the touch itself, so when
                                // getHideTapEffect is true the row shows no press effect and does
                                // not reach the ListView's item click listener.
                                v.setClickable(section.getHideTapEffect());

                                break;
                            case R.integer.list_item_recommendation:
                                ListItemRecommendation rec = (ListItemRecommendation) i.getItem();
                                v = vi.inflate(R.layout.list_item_recommendation, null);

                                TextView textUpdate = (TextView) v.findViewById(R.id.textUpdate);
                                TextView text1R = (TextView) v.findViewById(R.id.text1);
                                TextView text2R = (TextView) v.findViewById(R.id.text2);
                                TextView text3R = (TextView) v.findViewById(R.id.text3);

                                // On the harvest stage, the update label stays empty.
                                if (!appDelegate.getFieldSelected().getModelOutput().getGrowthStage().getName().equals(mContext.getString(R.string.harvest))) {
                                    textUpdate.setText(lastUpdateDetailString);
                                }
                                text1R.setText(rec.getFirstText());
                                text2R.setText(rec.getSecondText());
                                text3R.setText(rec.getThirdText());

                                v.setClickable(rec.getHideTapEffect());
                                break;
                            case R.integer.list_item_probe:
                                ListItemProbe prob = (ListItemProbe) i.getItem();
                                v = vi.inflate(R.layout.list_item_probe, null);

                                TextView text1P = (TextView) v.findViewById(R.id.text1);
                                TextView text2P = (TextView) v.findViewById(R.id.text2);
                                TextView text3P = (TextView) v.findViewById(R.id.text3);
                                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator);
                                GradientDrawable gd = new GradientDrawable();
                                gd.setShape(GradientDrawable.RECTANGLE);
                                // The indicator color comes from the probe's latest model output;
                                // a row without a probe keeps the drawable's default color.
                                if (prob.getProbe() != null) gd.setColor(descriptionMethods.getIrrigationColor(prob.getProbe().getLatestModelOutput()).intValue());
                                // Corner radius of 30 dp, converted to pixels for the drawable.
                                gd.setCornerRadius(conversionMethods.convertDiptoPixel(30).intValue());
                                view.setBackground(gd);

                                text1P.setText(prob.getFirstText());
                                text2P.setText(prob.getSecondText());
                                text3P.setText(prob.getThirdText());

                                break;
                            case R.integer.list_item_stage:
                                ListItemStage stage = (ListItemStage) i.getItem();
                                v = vi.inflate(R.layout.list_item_stage, null);

                                TextView text1Stage = (TextView) v.findViewById(R.id.text1);
                                TextView text2Stage = (TextView) v.findViewById(R.id.text2);
                                TextView text3Stage = (TextView) v.findViewById(R.id.text3);
                                RelativeLayout viewGS = (RelativeLayout) v.findViewById(R.id.indicator);
                                GradientDrawable gdGS = new GradientDrawable();
                                gdGS.setShape(GradientDrawable.RECTANGLE);
                                gdGS.setCornerRadius(conversionMethods.convertDiptoPixel(30).intValue());
                                viewGS.setBackground(gdGS);
                                // The color is applied after setBackground; the background is this
                                // same drawable, so the change still shows.
                                gdGS.setColor(stage.getBackgroundColor().intValue());

                                text1Stage.setText(stage.getFirstText());
                                text2Stage.setText(stage.getSecondText());
                                text3Stage.setText(stage.getThirdText());
                                // Only the abbreviation text takes the stage's text color.
                                text3Stage.setTextColor(stage.getTextColor().intValue());

                                break;
                            case R.integer.list_item_message:
                                ListItemMessage message = (ListItemMessage) i.getItem();
                                v = vi.inflate(R.layout.list_item_message, null);

                                TextView textMessage = (TextView) v.findViewById(R.id.text1);
                                textMessage.setText(message.getFirstText());

                                v.setClickable(message.getHideTapEffect());
                                break;
                            default:
                                // Any other type gets a blank row that is clickable, so it does
                                // not trigger item clicks.
                                v = vi.inflate(R.layout.list_item_blank, null);

                                v.setClickable(true);
                        }
                        return v;

                    }
                };

                listView.setAdapter(adapter);

            } else {

                // Clearing empties the adapter's backing list; addAll then copies the new rows
                // into it, and the notify call redraws the list.
                adapter.clear();
                adapter.addAll(items);

                ((ArrayAdapter) adapter).notifyDataSetChanged();

            }

            // Set again on every call; the listener reads items at tap time, so it always sees the
            // rows built last.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Item i = items.get(position);

                    // Selects the season and its first probe, the same probe the row was built
                    // from, before opening the daily output screen.
                    if (i.getType() == R.integer.list_item_probe) {

                        appDelegate.setFieldSeasonSelected(appDelegate.getFieldSelected().getFieldSeason());
                        appDelegate.setProbeSelected(appDelegate.getFieldSelected().getFieldSeason().getProbes().get(0));

                        Intent intent = new Intent(mContext, DailyOutputViewController.class);
                        mContext.startActivity(intent);

                    }

                    // A tap on the stage row opens the growth stages screen; taps on other rows do
                    // nothing here.
                    if (i.getType() == R.integer.list_item_stage) {

                        Intent intent = new Intent(mContext, GrowthStagesViewController.class);
                        mContext.startActivity(intent);

                    }

                }
            });
        }
    }

    /**
     * Keeps the menu and its two toggled items so addBarButtons can show or hide them later;
     * addBarButtons checks for null because setupList can run before the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);

        mainMenu = menu;

        itemAdd = menu.findItem(R.id.action_add_field_season);
        itemLatestReadings = menu.findItem(R.id.action_latest_readings);

        addBarButtons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        final Handler handler = new Handler();

        switch (item.getItemId()) {
            // Clearing the static instance also stops the label timer, whose callback does nothing
            // once the instance is null.
            case android.R.id.home:

                appDelegate.setSelectSeasonFromDetail(false);

                finish();
                setActivityInstance(null);

                return true;
            case R.id.action_add_field_season:

                // Only farm admins can start adding a field season; others see an access-denied
                // message instead.
                if (appDelegate.getFarmSelected().getAdmin()) {

                    // Disables the menu item at index 2 for 500 ms, so repeated taps in that
                    // window do nothing while the next screen opens.
                    mainMenu.getItem(2).setEnabled(false);

                    // These flags tell the season selection screen that it was opened from this
                    // screen for an existing field; setTitleSubtitle also reads
                    // selectSeasonFromDetail.
                    appDelegate.setAddingNewField(false);
                    appDelegate.setSeasonSelected(null);
                    appDelegate.setSelectSeasonFromDetail(true);

                    Intent intentAddFieldSeasson = new Intent(mContext, SelectFieldSeasonViewController.class);
                    mContext.startActivity(intentAddFieldSeasson);

                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainMenu.getItem(2).setEnabled(true);
                        }
                    }, 500);

                } else {

                    // The message is shown only while the window is visible; it includes the farm
                    // user's email and the farm name.
                    if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {

                        MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() + " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));

                    }

                }

                return true;
            case R.id.action_edit_fields:

                // The menu item at index 1 is disabled for 500 ms in the same way before the field
                // location editor opens.
                mainMenu.getItem(1).setEnabled(false);

                Intent intentEditFieldMap = new Intent(mContext, EditFieldLocationViewController.class);
                mContext.startActivity(intentEditFieldMap);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainMenu.getItem(1).setEnabled(true);
                    }
                }, 500);


                return true;
            case R.id.action_latest_readings:

                Intent intentLastestReadings = new Intent(mContext, LatestReadingsViewController.class);
                mContext.startActivity(intentLastestReadings);

                return true;

        }

        // Any other item, including ones not matched above, goes to the default handling.
        return super.onOptionsItemSelected(item);

    }


    /**
     * After a season is deleted, the add button is shown, the adapter is emptied and configureView
     * runs again; the adapter must already exist at this point, since it is used without a null
     * check.
     */
    public void fieldSeasonDeleted() {

        if (itemAdd != null) itemAdd.setVisible(true);
        adapter.clear();
        adapter.notifyDataSetChanged();
        configureView();

    }


    /**
     * Clears selectSeasonFromDetail first so that setTitleSubtitle shows the normal subtitle. It
     * then stops both loading indicators, empties the adapter, and rebuilds the title, list and
     * menu in that order.
     */
    public void farmsLoaded() {

        appDelegate.setSelectSeasonFromDetail(false);

        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        setTitleSubtitle();
        setupList();
        addBarButtons();

    }

    /**
     * Stops the loading indicators and shows a connection error only while the window is visible;
     * the existing rows are kept and redrawn.
     */
    public void farmsLoadedFailed() {

        appDelegate.setSelectSeasonFromDetail(false);

        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        if (getWindow().getDecorView().getRootView().isShown()) {

            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows progress and sets the subtitle from the season name and acreage. When an adapter
     * exists, setTitleSubtitle runs afterwards and may replace that subtitle; otherwise, only the
     * title is set from the field name.
     */
    public void refreshData() {

        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        if (appDelegate.getFieldSelected().getFieldSeason() != null) {

            changeSubtitle(appDelegate.getFieldSelected().getFieldSeason().getSeason().getName() + " | " + descriptionMethods.setDescriptionAcres(appDelegate.getFieldSelected().getArea(), ""));

        } else {

            changeSubtitle(mContext.getString(R.string.no_season_registered));

        }


        if (adapter != null) {

            adapter.notifyDataSetChanged();

            setTitleSubtitle();
            addBarButtons();

        } else {

            changeTitle(appDelegate.getFieldSelected().getName());

        }

    }


    /**
     * Puts "loading" in the subtitle, keeping the season name when there is one, then requests the
     * farms for the delegate's user and selected available season.
     */
    public void refresh() {

        if (appDelegate.getFieldSelected().getFieldSeason() != null) {

            changeSubtitle(appDelegate.getFieldSelected().getFieldSeason().getSeason().getName() + " | " + mContext.getString(R.string.loading));

        } else {

            changeSubtitle(mContext.getString(R.string.loading));

        }

        GetFarms getFarms = new GetFarms();
        getFarms.get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());

    }


    /**
     * A pull on the refresh view calls refresh.
     */
    public void addSwipeToRefresh() {

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        // The same RGB color is passed three times, so the refresh spinner stays a single color.
        Integer defaultColor = Color.rgb(86, 119, 252);
        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);


    }


    /**
     * Sets the title from the field name when one exists. When selectSeasonFromDetail is false,
     * the subtitle shows the season and acreage, or "no season registered". When it is true, the
     * adapter is cleared and the center text and progress are shown instead of a subtitle.
     */
    public void setTitleSubtitle() {

        if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getName() != null) {

            changeTitle(appDelegate.getFieldSelected().getName());

        }

        if (appDelegate.getSelectSeasonFromDetail() == false) {

            if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getFieldSeason() != null) {

                changeSubtitle(
                        appDelegate.getFieldSelected().getFieldSeason().getSeason().getName() + " | " +
                                descriptionMethods.setDescriptionAcres(appDelegate.getFieldSelected().getArea(), "")
                );

            } else {

                changeSubtitle(mContext.getString(R.string.no_season_registered));

            }


        } else {

            if (adapter != null) {

                adapter.clear();

            }

            centerText.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Latest readings shows only when the season has a latest reading. With a season, add shows
     * either when the field is harvested and is the main field, or when it has no model output.
     * Without a season, add shows only for the main field. Nothing changes while itemAdd is null.
     */
    public void addBarButtons() {

        // For example, a season with model output on an unharvested field hides add; the same
        // field with no model output shows it.
        if (appDelegate.getFieldSelected().getFieldSeason() != null && itemAdd != null) {

            if (appDelegate.getHarvested() && appDelegate.getFieldSelected().getIsMainField()) {

                if (itemAdd != null) itemAdd.setVisible(true);

                if (appDelegate.getFieldSelected().getFieldSeason().getLatestReading() != null) {
                    if (itemLatestReadings != null) itemLatestReadings.setVisible(true);
                }
                else {
                    if (itemLatestReadings != null) itemLatestReadings.setVisible(false);
                }

            }
            else {

                if (itemAdd != null) itemAdd.setVisible(false);

                if (appDelegate.getFieldSelected().getFieldSeason().getLatestReading() != null) {
                    if (itemLatestReadings != null) itemLatestReadings.setVisible(true);
                }
                else {
                    if (itemLatestReadings != null) itemLatestReadings.setVisible(false);
                }

                if (appDelegate.getFieldSelected().getModelOutput() == null) {
                    if (itemAdd != null) itemAdd.setVisible(true);
                }
                else {
                    if (itemAdd != null) itemAdd.setVisible(false);
                }

            }

        }
        else {

            if (itemLatestReadings != null) itemLatestReadings.setVisible(false);

            if (appDelegate.getFieldSelected().getIsMainField()) {
                if (itemAdd != null) itemAdd.setVisible(true);
            }
            else {
                if (itemAdd != null) itemAdd.setVisible(false);
            }

        }

    }


    /**
     * Builds a log entry with the current time, the given type and content id, device, language,
     * OS version, platform 2 and the user's id, then hands it to SetLog.
     */
    public void prepareLog(String type, Integer content) {

        LogData log = new LogData();
        log.setDate(new Date());
        log.setContentId(content);
        log.setDevice(appDelegate.getDevice());
        log.setLanguageUser(appDelegate.getLanguageUser());
        log.setOs(appDelegate.getOsVersion().toString());
        log.setType(type);
        log.setPlatform(2);
        log.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLog = new SetLog();
        setLog.set(mContext, log);

    }


    /**
     * Recomputes the update label and redraws the list. It then schedules itself again on the UI
     * thread after 60000 ms through the static instance, so the label is refreshed about once a
     * minute while a model output date exists and the instance is set.
     */
    public void setLastUpdateLabel() {

        if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getModelOutput() != null && appDelegate.getFieldSelected().getModelOutput().getDate() != null) {

            lastUpdateDetailString = mContext.getString(R.string.updated) + " " + dateMethods.updated(appDelegate.getFieldSelected().getModelOutput().getDate());

            if (adapter != null) adapter.notifyDataSetChanged();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The Timer fires on its own background thread, so the label and adapter
                    // updates are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Once back or home has cleared the instance, the chain ends here
                            // without rescheduling.
                            if (getActivityInstance() != null) {

                                getActivityInstance().setLastUpdateLabel();

                            }

                        }
                    });

                }
            }, 60000);

        } else {

            // Without a model output date, the label is cleared and no timer is scheduled.
            lastUpdateDetailString = "";

        }

    }


    /**
     * Besides the default back handling, this clears selectSeasonFromDetail and the static
     * instance so the label timer stops.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        appDelegate.setSelectSeasonFromDetail(false);

        finish();
        setActivityInstance(null);

    }

    /**
     * Clears the delegate's selected daily output each time this screen comes back to the front.
     */
    @Override
    protected void onResume() {

        appDelegate.setDailyOutputSelected(null);

        super.onResume();

    }


    public void changeTitle(String title) {

        getSupportActionBar().setTitle(title);

    }

    public void changeSubtitle(String subtitle) {

        getSupportActionBar().setSubtitle(subtitle);

    }

    /**
     * Returns null after back or home until configureView runs again.
     */
    public static DetailViewController getActivityInstance() {

        return activityInstance;

    }

    public static void setActivityInstance(DetailViewController activityInstance) {

        DetailViewController.activityInstance = activityInstance;

    }

}
