/*
 * Shows the selected field's daily model outputs as a paged list, keeping the outputs, page
 * number, selections and flags in the shared AppDelegate rather than in this activity.
 * configureView resets the shared list to page 1 and calls getData, which asks GetModelOutputs for
 * a page. When a load ends, modelOutputLoaded either rebuilds every row with setupList or appends
 * a page with updateDailyOutputsAdapter; modelOutputFailed restores the controls and warns the
 * user. Pull-to-refresh goes through GetFarms first, and farmsLoaded then restarts from page 1.
 * The static activityInstance lets other classes reach the open screen, and it is cleared on each
 * path that finishes the activity.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.fragment_setup.DailyOutputBottomSheetFragment;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.get.GetModelOutputs;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemDailyOutput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemLoadMore;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.DailyOutput;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;

import java.util.ArrayList;
import java.util.Date;

public class DailyOutputViewController extends AppCompatActivity {

    /**
     * Set in configureView and read through getActivityInstance. It is set back to null on the
     * home button, on back press and when getData closes the screen, so a null value means no open
     * daily screen is registered.
     */
    private static DailyOutputViewController activityInstance;

    /**
     * Shared holder of the model outputs, page counter, selected field, probe and output, and
     * flags such as the target date and hourly pop. Most of the state that drives this screen is
     * read from and written to it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();

    Context mContext;

    ListView listView;
    /**
     * Rebuilt on every setupList call over the items list. updateDailyOutputsAdapter and
     * refreshData change items and this adapter directly, and they depend on the adapter being
     * backed by that same list object.
     */
    ArrayAdapter adapter;
    /**
     * Row models in display order. Each output adds a section row and then a daily row, so output
     * i has its section at 2i and its daily row at 2i+1. One load-more or blank row goes at the
     * end.
     */
    ArrayList<Item> items = new ArrayList<>();
    TextView centerText;
    ProgressBar progress;
    ProgressDialog pg;

    DailyOutputBottomSheetFragment dailyOutputBottomSheetFragment;

    MessageMethods messageMethods;

    /**
     * True while a load-more page is in flight. The load-more row then shows the loading text and
     * spinner, and onItemClick ignores taps on it.
     */
    Boolean showProgressBar = false;
    /**
     * Toggled through showLoadMoreButton and hideLoadMoreButton. It decides whether the trailing
     * row is a load-more row or a blank row.
     */
    Boolean showLoadMoreButton = false;
    /**
     * Marks that the pending fetch came from getDataLoadMore, so modelOutputLoaded appends rows
     * instead of rebuilding the whole list. modelOutputLoaded and modelOutputFailed reset it.
     */
    Boolean getLoadMoreData = false;

    SwipeRefreshLayout swipeRefreshView;

    /**
     * Set by refresh before GetFarms runs. farmsLoaded then clears the outputs and returns to page
     * 1 before fetching, and farmsLoadedFailed resets it.
     */
    Boolean isRefreshin = false;

    /**
     * Snapshot of the shared output list, taken after rows are built. insertDailyOutput checks
     * candidate dates against it.
     */
    ArrayList<DailyOutput> modelOutputs = new ArrayList<>();

    /**
     * Set to true by reloadData and to false by getData. With an empty list, false shows the
     * pull-to-refresh hint, while true leaves the list empty and hides the hint.
     */
    Boolean dataReloaded = false;

    /**
     * List position that modelOutputLoaded finds for the selected output. updateScrollLocation
     * scrolls to it and then clears it.
     */
    Integer indexToScroll;

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_daily_output);
        // listView has to be assigned before configureView runs, because configureView sets its
        // choice mode and the later load paths use it.
        listView = (ListView) findViewById(R.id.list);
        registerForContextMenu(listView);
        // Everything else, including the first fetch, starts from configureView.
        configureView();
    }

    public void configureView() {
        mContext = this;
        // Registers this screen in the static slot so that getActivityInstance returns it.
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Single choice mode makes setItemChecked in the scroll helpers highlight exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);

        messageMethods = new MessageMethods(mContext);

        // Clearing the shared list and setting page 1 means getData starts from the first page,
        // even when an earlier visit left outputs or a higher page behind.
        appDelegate.setModelOutputs(new ArrayList<DailyOutput>());
        appDelegate.setModelOutputPage(1);

        setTitleSubTitleField();
        // addSwipeToRefresh assigns swipeRefreshView, which modelOutputLoaded and
        // modelOutputFailed call setRefreshing on. It therefore comes before getData starts a
        // fetch.
        addSwipeToRefresh();

        // getData may call finish instead of fetching when the selected field lacks a field season
        // or model output.
        getData();

        // Records the opening of this screen with the type string "D_o" and the selected probe's
        // id as content id.
        prepareLog("D_o", appDelegate.getProbeSelected().getProbeId());
    }

    /**
     * Rebuilds items from scratch out of the whole shared output list and installs a new adapter
     * and click listener. It also refreshes the title and may show the historic snackbar.
     */
    public void setupList() {

        setTitleSubTitleField();

        items = new ArrayList<>();

        // Runs the one-time historic notice check only when outputs exist.
        if (appDelegate.getModelOutputs() != null && appDelegate.getModelOutputs().size() > 0) {
            shouldShowHistoricMessage();
        }

        // Example: with no outputs and dataReloaded false, the hint shows. With no outputs and
        // dataReloaded true, the else branch runs, the loop adds nothing, and because items is
        // empty no trailing row is added, so the list stays empty.
        if (appDelegate.getModelOutputs().size() == 0 && dataReloaded == false) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        } else {
            centerText.setVisibility(View.GONE);
            for (int i = 0; i < appDelegate.getModelOutputs().size(); i++) {
                ListItemDailyOutput listItemDailyOutput;
                DailyOutput dailyOutput = appDelegate.getModelOutputs().get(i);
                // Writes the output's position in the shared list onto the output. onItemClick
                // later overwrites it for a tapped output with that output's row position.
                dailyOutput.setIndex(i);
                ListItemSection listItemSection = new ListItemSection();
                // Compares by reference, so only the first element of the list gets the Today
                // check. It reads Today when its date, formatted with the app's date format,
                // equals today's date formatted the same way; every other section shows the
                // formatted date.
                if (dailyOutput == appDelegate.getModelOutputs().get(0)) {
                    if (dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()).equals(dateMethods.dateToString(new Date(), appDelegate.getDateFormat()))) {
                        listItemSection.setFirstText(mContext.getString(R.string.today_section));
                    } else {
                        String date = dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat());
                        listItemSection.setFirstText(dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()));
                    }
                } else {
                    listItemSection.setFirstText(dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()));
                }
                items.add(new Item(listItemSection, listItemSection.getType()));
                listItemDailyOutput = new ListItemDailyOutput();
                // Both branches fill the same ten texts from the output. Historic and non-historic
                // rows differ only in how getView draws them.
                if (dailyOutput.getHistoric() == false) {
                    listItemDailyOutput.setFirstText(dailyOutput.getRecommendation());
                    listItemDailyOutput.setSecondText(dailyOutput.getGrowthStage().getAbbreviation());
                    listItemDailyOutput.setThirdText(dailyOutput.getGrowthStage().getName());

                    // Uses the one-decimal format when the stage's daily water use is zero or less
                    // and the two-decimal format when it is above zero. Example: a daily water use
                    // of 0 takes getPrecisionFormatOne, and 0.25 takes getPrecisionFormatTwo.
                    String decimals = appDelegate.getPrecisionFormatOne();
                    if (dailyOutput.getGrowthStage().getDwu() > 0) {
                        decimals = appDelegate.getPrecisionFormatTwo();
                    }

                    // The chosen format string is joined with a space and the "in" string before
                    // it is passed to setDescriptionDouble.
                    listItemDailyOutput.setFourthText(mContext.getString(R.string.daily_water_use) + " " + descriptionMethods.setDescriptionDouble(dailyOutput.getGrowthStage().getDwu(), decimals + " " + mContext.getString(R.string.in)));
                    // A missing maximum temperature shows the minus-sign string, so the fifth text
                    // is never null here.
                    if (dailyOutput.getMaxTemp() != null) {
                        listItemDailyOutput.setFifthText(descriptionMethods.setDescriptionDouble(dailyOutput.getMaxTemp(), appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit));
                    } else {
                        listItemDailyOutput.setFifthText(mContext.getString(R.string.minus_sign));
                    }
                    listItemDailyOutput.setSixthText(mContext.getString(R.string.max_temperature));
                    if (dailyOutput.getMaxTempDate() != null) {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    } else {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    }
                    // getView shows the third indicator block only when this eighth text is
                    // non-null, so the value setIrrigationRain returns decides whether the
                    // irrigation and rain block appears.
                    listItemDailyOutput.setEighthText(descriptionMethods.setIrrigationRain(dailyOutput));
                    listItemDailyOutput.setNinthText(descriptionMethods.setDescriptionIrrigationRain(dailyOutput));
                    listItemDailyOutput.setTenthText(descriptionMethods.setDescriptionIrrigationRainHour(dailyOutput));
                    // Attaching the output lets the click listener and modelOutputLoaded match
                    // rows back to outputs by date.
                    listItemDailyOutput.setDailyOutput(dailyOutput);
                    items.add(new Item(listItemDailyOutput, listItemDailyOutput.getType()));
                } else {
                    String temp = appDelegate.getPrecisionFormatZero();
                    listItemDailyOutput.setFirstText(dailyOutput.getRecommendation());
                    listItemDailyOutput.setSecondText(dailyOutput.getGrowthStage().getAbbreviation());
                    listItemDailyOutput.setThirdText(dailyOutput.getGrowthStage().getName());

                    String decimals = appDelegate.getPrecisionFormatOne();
                    if (dailyOutput.getGrowthStage().getDwu() > 0) {
                        decimals = appDelegate.getPrecisionFormatTwo();
                    }

                    listItemDailyOutput.setFourthText(mContext.getString(R.string.daily_water_use) + " " + descriptionMethods.setDescriptionDouble(dailyOutput.getGrowthStage().getDwu(), decimals + " " + mContext.getString(R.string.in)));
                    if (dailyOutput.getMaxTemp() != null) {
                        listItemDailyOutput.setFifthText(descriptionMethods.setDescriptionDouble(dailyOutput.getMaxTemp(), appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit));
                    } else {
                        listItemDailyOutput.setFifthText(mContext.getString(R.string.minus_sign));
                    }
                    listItemDailyOutput.setSixthText(mContext.getString(R.string.max_temperature));
                    if (dailyOutput.getMaxTempDate() != null) {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    } else {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    }
                    listItemDailyOutput.setEighthText(descriptionMethods.setIrrigationRain(dailyOutput));
                    listItemDailyOutput.setNinthText(descriptionMethods.setDescriptionIrrigationRain(dailyOutput));
                    listItemDailyOutput.setTenthText(descriptionMethods.setDescriptionIrrigationRainHour(dailyOutput));
                    listItemDailyOutput.setDailyOutput(dailyOutput);
                    items.add(new Item(listItemDailyOutput, listItemDailyOutput.getType()));
                }

            }

            // Takes the snapshot only after the rows are built; insertDailyOutput compares dates
            // against it.
            modelOutputs = appDelegate.getModelOutputs();

            ListItemLoadMore listItemLoadMore = new ListItemLoadMore();
            listItemLoadMore.setFirstText(mContext.getString(R.string.load_more));

            // The trailing row is added only when at least one output row exists.
            // showLoadMoreButton decides whether it is a load-more row or a blank row.
            if (items.size() > 0) {
                if (showLoadMoreButton) {
                    items.add(new Item(listItemLoadMore, listItemLoadMore.getType()));
                } else {
                    ListItemBlank listItemBlank = new ListItemBlank();
                    items.add(new Item(listItemBlank, listItemBlank.getType()));
                }
            }
        }


        // Builds every row from a freshly inflated layout chosen by the row's type tag. Only the
        // cases shown here are handled explicitly; any other tag falls to the blank layout.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_probe, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item it = items.get(position);
                switch (it.getType()) {
                    case R.integer.list_item_daily_output:
                        ListItemDailyOutput listItemDailyOutput = (ListItemDailyOutput) it.getItem();
                        v = vi.inflate(R.layout.list_item_daily_output, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);
                        TextView text3 = (TextView) v.findViewById(R.id.text3);
                        TextView text4 = (TextView) v.findViewById(R.id.text4);
                        TextView text5 = (TextView) v.findViewById(R.id.text5);
                        TextView text6 = (TextView) v.findViewById(R.id.text6);
                        TextView text7 = (TextView) v.findViewById(R.id.text7);
                        TextView text8 = (TextView) v.findViewById(R.id.text8);
                        TextView text9 = (TextView) v.findViewById(R.id.text9);
                        TextView text10 = (TextView) v.findViewById(R.id.text10);
                        TextView text11 = (TextView) v.findViewById(R.id.text11);
                        TextView text12 = (TextView) v.findViewById(R.id.text12);
                        TextView text13 = (TextView) v.findViewById(R.id.text13);
                        TextView text14 = (TextView) v.findViewById(R.id.text14);
                        TextView historicButton = (TextView) v.findViewById(R.id.historicButton);

                        // Non-historic rows hide the historic button and every optional block.
                        // They draw indicator 1 as a pill, turn indicator 2 back on, and show
                        // indicator 3 only when the eighth text exists. Indicator 4 and the
                        // observation block stay hidden.
                        if (listItemDailyOutput.getDailyOutput().getHistoric() == false) {
                            historicButton.setVisibility(View.GONE);
                            LinearLayout viewIndicator2 = (LinearLayout) v.findViewById(R.id.viewIndicator2);
                            viewIndicator2.setVisibility(View.GONE);
                            LinearLayout viewIndicator3 = (LinearLayout) v.findViewById(R.id.viewIndicator3);
                            viewIndicator3.setVisibility(View.GONE);
                            LinearLayout viewIndicator4 = (LinearLayout) v.findViewById(R.id.viewIndicator4);
                            viewIndicator4.setVisibility(View.GONE);
                            LinearLayout viewIndicatorObservation = (LinearLayout) v.findViewById(R.id.indicator_observation);
                            viewIndicatorObservation.setVisibility(View.GONE);
                            RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator1);
                            GradientDrawable gd0 = new GradientDrawable();
                            gd0.setShape(GradientDrawable.RECTANGLE);
                            // getHistoric() was false just above, so in this branch the green pill
                            // with white text is the one applied.
                            if (listItemDailyOutput.getDailyOutput().getHistoric()) {
                                gd0.setColor(appDelegate.getDefaultExtraLightGrayColor());
                                text2.setTextColor(mContext.getResources().getColor(R.color.iOSDkGray));
                            } else {
                                gd0.setColor(appDelegate.getDefaultGreenColor());
                                text2.setTextColor(mContext.getResources().getColor(R.color.White));
                            }
                            // The 30dp radius is converted to pixels, so the rounded pill looks
                            // the same across screen densities.
                            gd0.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                            view.setBackground(gd0);
                            // Hidden a few lines earlier and made visible again here, so indicator
                            // 2 always ends up visible on non-historic rows.
                            viewIndicator2.setVisibility(View.VISIBLE);
                            view = (RelativeLayout) v.findViewById(R.id.indicator2);
                            GradientDrawable gd1 = new GradientDrawable();
                            gd1.setShape(GradientDrawable.RECTANGLE);
                            gd1.setColor(appDelegate.getDefaultRedColor());
                            gd1.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                            view.setBackground(gd1);
                            // gd2 is built here but set as the background only when the eighth
                            // text is present below.
                            view = (RelativeLayout) v.findViewById(R.id.indicator3);
                            GradientDrawable gd2 = new GradientDrawable();
                            gd2.setShape(GradientDrawable.RECTANGLE);
                            gd2.setColor(appDelegate.getDefaultIrrigationBlueColor());
                            gd2.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                            text1.setText(listItemDailyOutput.getFirstText());
                            text2.setText(listItemDailyOutput.getSecondText());
                            text3.setText(listItemDailyOutput.getThirdText());
                            text4.setText(listItemDailyOutput.getFourthText());
                            text5.setText(listItemDailyOutput.getFifthText());
                            text6.setText(listItemDailyOutput.getSixthText());
                            text7.setText(listItemDailyOutput.getSeventhText());
                            if (listItemDailyOutput.getEighthText() != null) {
                                viewIndicator3.setVisibility(View.VISIBLE);
                                view.setBackground(gd2);
                                text8.setText(listItemDailyOutput.getEighthText());
                                text9.setText(listItemDailyOutput.getNinthText());
                                text10.setText(listItemDailyOutput.getTenthText());
                            }
                            // Each branch of this if/else ends in a break, which keeps the
                            // daily-output case from falling through into the load-more case.
                            break;
                        }
                        else {
                            // Historic rows show the historic button and start with every block
                            // hidden. Each block is shown only when its first text is non-null.
                            historicButton.setText(R.string.historic);
                            historicButton.setVisibility(View.VISIBLE);
                            LinearLayout viewIndicator1 = (LinearLayout) v.findViewById(R.id.viewIndicator1);
                            viewIndicator1.setVisibility(View.GONE);
                            LinearLayout viewIndicator2 = (LinearLayout) v.findViewById(R.id.viewIndicator2);
                            viewIndicator2.setVisibility(View.GONE);
                            LinearLayout viewIndicator3 = (LinearLayout) v.findViewById(R.id.viewIndicator3);
                            viewIndicator3.setVisibility(View.GONE);
                            LinearLayout viewIndicator4 = (LinearLayout) v.findViewById(R.id.viewIndicator4);
                            viewIndicator4.setVisibility(View.GONE);
                            LinearLayout viewIndicatorObservation = (LinearLayout) v.findViewById(R.id.indicator_observation);
                            viewIndicatorObservation.setVisibility(View.GONE);
                            text1.setText(listItemDailyOutput.getFirstText());
                            if (listItemDailyOutput.getSecondText() != null) {
                                viewIndicator1.setVisibility(View.VISIBLE);
                                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator1);
                                GradientDrawable gd0 = new GradientDrawable();
                                gd0.setShape(GradientDrawable.RECTANGLE);
                                // getHistoric() is true in this branch, so the light gray pill
                                // with dark gray text is applied.
                                if (listItemDailyOutput.getDailyOutput().getHistoric()) {
                                    gd0.setColor(appDelegate.getDefaultExtraLightGrayColor());
                                    text2.setTextColor(mContext.getResources().getColor(R.color.iOSDkGray));
                                } else {
                                    gd0.setColor(appDelegate.getDefaultGreenColor());
                                    text2.setTextColor(mContext.getResources().getColor(R.color.White));
                                }
                                gd0.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                                view.setBackground(gd0);
                                text2.setText(listItemDailyOutput.getSecondText());
                                text3.setText(listItemDailyOutput.getThirdText());
                                text4.setText(listItemDailyOutput.getFourthText());
                            }
                            if (listItemDailyOutput.getFifthText() != null) {
                                viewIndicator2.setVisibility(View.VISIBLE);
                                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator2);
                                GradientDrawable gd1 = new GradientDrawable();
                                gd1.setShape(GradientDrawable.RECTANGLE);
                                gd1.setColor(appDelegate.getDefaultRedColor());
                                gd1.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                                view.setBackground(gd1);
                                text5.setText(listItemDailyOutput.getFifthText());
                                text6.setText(listItemDailyOutput.getSixthText());
                                text7.setText(listItemDailyOutput.getSeventhText());
                            }
                            if (listItemDailyOutput.getEighthText() != null) {
                                viewIndicator3.setVisibility(View.VISIBLE);
                                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator3);
                                GradientDrawable gd2 = new GradientDrawable();
                                gd2.setShape(GradientDrawable.RECTANGLE);
                                gd2.setColor(appDelegate.getDefaultIrrigationBlueColor());
                                gd2.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                                view.setBackground(gd2);
                                text8.setText(listItemDailyOutput.getEighthText());
                                text9.setText(listItemDailyOutput.getNinthText());
                                text10.setText(listItemDailyOutput.getTenthText());
                            }
                            // Neither setupList nor updateDailyOutputsAdapter sets the eleventh to
                            // fourteenth texts. Whether these blocks appear depends on what
                            // ListItemDailyOutput returns for them when they are not set.
                            if (listItemDailyOutput.getEleventhText() != null) {
                                viewIndicator4.setVisibility(View.VISIBLE);
                                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator4);
                                GradientDrawable gd3 = new GradientDrawable();
                                gd3.setShape(GradientDrawable.RECTANGLE);
                                gd3.setColor(appDelegate.getDefaultExtraLightGrayColor());
                                gd3.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                                view.setBackground(gd3);
                                text11.setTextColor(appDelegate.getDefaultDarkGrayColor());
                                text11.setText(listItemDailyOutput.getEleventhText());
                                text12.setText(listItemDailyOutput.getTwelfthText());
                                text13.setText(listItemDailyOutput.getThirteenthText());
                            }
                            if (listItemDailyOutput.getFourteenthText() != null) {
                                viewIndicatorObservation.setVisibility(View.VISIBLE);
                                text14.setText(listItemDailyOutput.getFourteenthText());
                            }
                            break;
                        }
                    // While a page is loading, the row shows the loading text and spinner and
                    // scrolls the list toward its end. It is made clickable because a clickable
                    // row view consumes its own taps, so onItemClick is not fired for it. When
                    // idle it is not clickable, so a tap reaches onItemClick and asks for the next
                    // page.
                    case R.integer.list_item_load_more:
                        ListItemLoadMore listItemLoadMore = (ListItemLoadMore) it.getItem();
                        v = vi.inflate(R.layout.list_item_load_more, null);
                        TextView text = (TextView) v.findViewById(R.id.text1);
                        ProgressBar progressBarLoadMore = (ProgressBar) v.findViewById(R.id.progressBar);

                        if (showProgressBar) {
                            text.setText(mContext.getString(R.string.loading_more));
                            text.setTextColor(appDelegate.getDefaultLightGrayColor());
                            // adapter.getCount() is one past the last position, which moves the
                            // list toward the load-more row at the bottom.
                            listView.smoothScrollToPosition(adapter.getCount());
                            progressBarLoadMore.setVisibility(View.VISIBLE);
                            v.setClickable(true);
                        } else {
                            text.setText(listItemLoadMore.getFirstText());
                            text.setTextColor(mContext.getResources().getColor(R.color.blue_700));
                            progressBarLoadMore.setVisibility(View.GONE);
                            v.setClickable(false);
                        }
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) it.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView textSection = (TextView) v.findViewById(R.id.text1);

                        textSection.setText(listItemSection.getFirstText());
                        // A section whose getHideTapEffect is true takes its own taps, so tapping
                        // it does not reach onItemClick or show the list's press effect.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // Blank rows take their own taps, so they never reach onItemClick.
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };

        listView.setAdapter(adapter);

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // A tap on a daily row stores that output as the selected output along
                        // with its row position, then opens HourlyOutputViewController. A tap on
                        // the load-more row fetches the next page, but only when no load-more
                        // fetch is already running.
                        Item item = items.get(position);
                        if (item.getType() == R.integer.list_item_daily_output) {
                            ListItemDailyOutput listItemDailyOutput = (ListItemDailyOutput) item.getItem();
                            appDelegate.setDailyOutputSelected(listItemDailyOutput.getDailyOutput());
                            // Example: the output at index 3 of the shared list sits at row 7
                            // (section row 6, daily row 7), so 7 is stored.
                            appDelegate.getDailyOutputSelected().setIndex(position);
                            Intent intent = new Intent(mContext, HourlyOutputViewController.class);
                            mContext.startActivity(intent);
                        }
                        if (item.getType() == R.integer.list_item_load_more && showProgressBar == false) {
                            getDataLoadMore();
                        }

                    }
                });
    }

    /**
     * Stays null until onCreateOptionsMenu runs. The load callbacks check for null before enabling
     * item 1.
     */
    Menu mainMenu;
    // Set once a load succeeds or fails, so a menu built after that starts with item 1 enabled.
    Boolean outputLoadEnded = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daily_output, menu);
        mainMenu = menu;
        // Item 1 stays disabled until a load succeeds or fails, whether that comes before or after
        // this menu is built. It is shown only for fields that are not harvested.
        mainMenu.getItem(1).setEnabled(outputLoadEnded);
        if (appDelegate.getHarvested() == false) {
            mainMenu.getItem(1).setVisible(true);
        } else {
            mainMenu.getItem(1).setVisible(false);
        }
        // Item 0 is always visible; only item 1 depends on the harvested flag.
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Clears the static slot as well as finishing, so other code stops reaching this
                // screen.
                finish();
                setActivityInstance(null);
                break;
            case R.id.action_edit_stage:
                // startActivity returns without waiting for the new screen, so item 0 is enabled
                // again right after the call.
                mainMenu.getItem(0).setEnabled(false);
                Intent intentEditStage = new Intent(mContext,EditSeasonViewController.class);
                mContext.startActivity(intentEditStage);
                mainMenu.getItem(0).setEnabled(true);
                break;
            case R.id.action_input_data:
                showBottomSheetDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turns an adapter position into one of the currently drawn children, or null when that
     * position is not on screen. Example: with first visible position 10, position 12 maps to
     * child index 2, and position 8 maps to -2, which returns null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Scrolls so that the given position lands at the top of the list and marks it checked. When
     * the row is already drawn, it is skipped if its top is already 0, or if the row lies lower
     * but the list cannot scroll down any further.
     */
    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end

        if ((child == null) || !((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {

            // Replaces any scroll listener already on the list. The listener removes itself at the
            // first idle state.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // After the animated scroll settles, a posted setSelection snaps the row into
                    // place in case the animation stopped short. Posting runs it after the current
                    // layout pass.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                }
            });

            // Posting lets the scroll start after any pending adapter change has been laid out.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0);
                    // With single choice mode, checking this position highlights the target row
                    // and clears any earlier check.
                    view.setItemChecked(position, true);
                }
            });

        }

    }

    /**
     * Runs the same steps as smoothScrollToPosition, including the animated
     * smoothScrollToPositionFromTop and the snap once the list is idle.
     */
    public static void scrollToPositionWithoutAnimation(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child == null) || !((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {

            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                }
            });
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0);
                    view.setItemChecked(position, true);
                }
            });
        }
    }

    /**
     * Runs when a page has loaded and has two modes. When a target output is set and has not yet
     * been scrolled to, it appends the page and looks for a loaded output with the target's date.
     * If none matches it asks for the next page, so each call moves one page deeper until a date
     * matches. Otherwise it stops the spinners, appends or rebuilds the rows, and remembers where
     * the selected output sits.
     */
    public void modelOutputLoaded() {

        // Records the end of a load, so a menu built later starts with item 1 enabled. An existing
        // menu is enabled here directly.
        outputLoadEnded = true;
        if (mainMenu != null) {
            mainMenu.getItem(1).setEnabled(true);
        }
        if (appDelegate.getDailyOutputSet() != null && appDelegate.getDailyOutputAlreadyScrolled() == false) {
            Boolean found = false;
            // In this mode the page is appended through getModelOutputsToInsert; setupList is not
            // called.
            updateDailyOutputsAdapter();
            for (int i = 0; i < appDelegate.getModelOutputs().size(); i++) {
                // Points at output i's section row, which is row 2i. Example: i = 3 gives 6. For i
                // = 0 the value is forced to -1 rather than 0.
                int index = i*2;
                if (index < 1){
                    index = -1;
                }
                final int finalIndex = index;
                DailyOutput modelOutput = appDelegate.getModelOutputs().get(i);
                if (dateMethods.dateToString(modelOutput.getDate(), appDelegate.getDateFormat()).equals(dateMethods.dateToString(appDelegate.getDailyOutputSet().getDate(), appDelegate.getDateFormat()))) {
                    found = true;
                    // Spinners, the loading dialog and the target are cleared only when a match is
                    // found. While the search moves through further pages they stay as they are.
                    swipeRefreshView.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                    appDelegate.setDailyOutputSet(null);
                    // Marking the target as scrolled keeps later calls in the second mode, even if
                    // the target were set again before this flag is reset.
                    appDelegate.setDailyOutputAlreadyScrolled(true);
                    if (pg != null) {
                        pg.dismiss();
                    }
                    final Handler handler = new Handler();
                    // Scrolls after 200 ms and again 200 ms later. This gives the freshly notified
                    // list time to lay out before it moves and then corrects the final position.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            smoothScrollToPosition(listView, finalIndex);
                            listView.smoothScrollToPosition(finalIndex);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollToPosition(listView, finalIndex);
                                    listView.smoothScrollToPosition(finalIndex);
                                    listView.setSelection(finalIndex);
                                }
                            }, 200);
                        }
                    }, 200);

                }
                if (found) {
                    break;
                }
            }
            // No loaded output has the target's date, so the next page is requested and this
            // method runs its search again when that page arrives.
            if (found == false) {
                appDelegate.setModelOutputPage(appDelegate.getModelOutputPage() + 1);
                getDataEspecificPage(appDelegate.getModelOutputPage());
            }
        } else {
            // Normal mode: stops both spinners and shows the list, which reloadData may have
            // hidden.
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // A load-more result is appended, and the flag is reset so that the next load rebuilds
            // the list. Any other load rebuilds every row through setupList.
            if (getLoadMoreData) {
                updateDailyOutputsAdapter();
                getLoadMoreData = false;
            } else {
                setupList();
            }
            // Finds the daily row of the selected output by formatted date and keeps the section
            // row just above it, i - 1. If several rows match, the last one wins. Example: a match
            // at row 5 stores 4. onResume later scrolls there through updateScrollLocation.
            if (appDelegate.getDailyOutputSelected() != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    Item item = items.get(i);
                    if (item.getType() == R.integer.list_item_daily_output) {
                        ListItemDailyOutput listItemDailyOutput = (ListItemDailyOutput) item.getItem();
                        DailyOutput dailyOutput = listItemDailyOutput.getDailyOutput();

                        if (dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()).equals(dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()))) {
                            indexToScroll = (i - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a failed load. It stops the spinners and the dialog, shows the list again, and resets
     * the load-more flags so the load-more row can be tapped once more.
     */
    public void modelOutputFailed() {

        outputLoadEnded = true;
        if (mainMenu != null) {
            mainMenu.getItem(1).setEnabled(true);
        }

        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);
        if (pg != null) {
            pg.dismiss();
        }
        listView.setVisibility(View.VISIBLE);
        showProgressBar = false;
        getLoadMoreData = false;
        // The connection message shows only while this activity's window is on screen.
        if (getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        // Update adapter refreshing the rows.

        if (adapter != null && adapter.getCount() > 0) {
            // With rows present, a redraw is enough to put the load-more row back to its idle
            // look. With no rows, setupList builds the empty state with its hint.
            adapter.notifyDataSetChanged();
        } else {
            setupList();
        }


    }

    /**
     * Prepares the screen for a new load. It hides the list and the hint and shows either the
     * inline spinner or a blocking dialog. The dialog is used only when a target output is set, at
     * least 20 outputs are loaded, and daysBetweenDates from the target to the newest loaded
     * output (index 0) is 20 or more. Example: with 25 outputs loaded and a gap of 35 the dialog
     * shows; with a gap of 5 the spinner shows.
     */
    public void reloadData() {
        dataReloaded = true;
        listView.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

        if (appDelegate.getModelOutputs().size() > 0) {
            DailyOutput latestModelOutput = appDelegate.getModelOutputs().get(0);
            if (appDelegate.getDailyOutputSet() != null && appDelegate.getModelOutputs().size() >= 20) {
                long dif = dateMethods.daysBetweenDates(appDelegate.getDailyOutputSet().getDate(), latestModelOutput.getDate());
                if (dif >= 20) {
                    showProgressDialog();
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            } else {
                progress.setVisibility(View.VISIBLE);
            }
        } else {
            progress.setVisibility(View.VISIBLE);
        }

        setTitleSubTitleField();

    }

    /**
     * The dialog is kept in pg so that modelOutputLoaded and modelOutputFailed can dismiss it.
     */
    public void showProgressDialog() {
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loading));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Shows the historic notice once per check as soon as any loaded output is historic; the break
     * stops the scan at the first one.
     */
    public void shouldShowHistoricMessage() {

        for (int i = 0; i < appDelegate.getModelOutputs().size(); i++) {
            DailyOutput dailyOutput = appDelegate.getModelOutputs().get(i);
            if (dailyOutput.getHistoric() == true) {
                showDailyHistoricSnackbar();
                break;
            }
        }

    }

    /**
     * The notice stays on screen until the user acts on it. Only tapping CLOSE stores the flag, so
     * if the snackbar goes away any other way it appears again at the next check.
     */
    public void showDailyHistoricSnackbar(){
        Boolean dailyHistoricMessageViewed = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("dailyHistoricMessageViewed", false);
        if (!dailyHistoricMessageViewed){
            Snackbar snackbar = Snackbar.make(listView, mContext.getString(R.string.daily_historic_message), Snackbar.LENGTH_INDEFINITE)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePreferences.SavePreferencesBoolean("dailyHistoricMessageViewed",true,mContext);
                        }
                    });

            snackbar.show();
        }
    }

    /**
     * When the hourly pop flag is set, it clears the flag and passes the selected output's stored
     * index to remove on the shared list. It then schedules scrolls to that index minus 2, or to
     * -1 when the index is 0. Example: a stored index of 7 scrolls to 5. setupList always runs,
     * and it runs before the delayed scrolls, so they act on the rebuilt rows.
     */
    public void reloadDailyOutput() {

        if (appDelegate.getHourlyPopViewController()) {

            appDelegate.setHourlyPopViewController(false);

            appDelegate.getModelOutputs().remove(appDelegate.getDailyOutputSelected().getIndex());

            final Integer finalIndex;
            Integer index = appDelegate.getDailyOutputSelected().getIndex();
            if (appDelegate.getDailyOutputSelected().getIndex() > 0) {
                index = index - 2;
            } else {
                index = -1;
            }
            finalIndex = index;

            final Handler handler = new Handler();
            // Selects the row after 50 ms and then again, with a smooth scroll, 100 ms later, once
            // the rebuilt list has been laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    listView.setSelection(finalIndex);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollToPosition(listView, finalIndex);
                            listView.setSelection(finalIndex);
                        }
                    }, 100);
                }
            }, 50);
        }
        setupList();
    }

    /**
     * After a pull-to-refresh it empties the outputs and goes back to page 1 before fetching.
     * Otherwise getData runs with whatever page is already stored.
     */
    public void farmsLoaded() {
        if (isRefreshin) {
            appDelegate.setModelOutputs(new ArrayList<DailyOutput>());
            appDelegate.setModelOutputPage(1);
            isRefreshin = false;
        }
        getData();
    }

    /**
     * Ends a failed farm reload: clears the refresh flag, stops both spinners, warns only while
     * the window is shown, and redraws or rebuilds the rows.
     */
    public void farmsLoadedFailed() {

        isRefreshin = false;

        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        if (getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        // Update adapter refreshing the rows.
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            setupList();
        }

    }

    /**
     * Empties the outputs, sets page 1 and rebuilds the rows. With dataReloaded false this leaves
     * only the pull-to-refresh hint.
     */
    public void hourlyOutputWillRefresh() {
        appDelegate.setModelOutputs(new ArrayList<DailyOutput>());
        appDelegate.setModelOutputPage(1);
        setupList();
    }

    public void showBottomSheetDialog() {

        // Dismisses the sheet this screen opened before, if any, so it holds at most one sheet at
        // a time.
        if (dailyOutputBottomSheetFragment != null) {
            dailyOutputBottomSheetFragment.dismiss();
        }

        dailyOutputBottomSheetFragment = new DailyOutputBottomSheetFragment();
        dailyOutputBottomSheetFragment.show(getSupportFragmentManager(), dailyOutputBottomSheetFragment.getTag());

    }

    /**
     * Appends rows for getModelOutputsToInsert to the current items instead of rebuilding them.
     * Only a trailing load-more row is removed first; a trailing blank row stays where it is. A
     * new load-more or blank row then goes at the end.
     */
    public void updateDailyOutputsAdapter() {

        if (items.size() > 0) {
            Item item = items.get(items.size() - 1);
            if (item.getType() == R.integer.list_item_load_more) {
                items.remove(items.size() - 1);
            }
        }

        // The empty check looks at the whole shared list, but the loop below adds rows only for
        // the batch to insert.
        if (appDelegate.getModelOutputs().size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        } else {

            centerText.setVisibility(View.GONE);

            for (int i = 0; i < appDelegate.getModelOutputsToInsert().size(); i++) {
                ListItemDailyOutput listItemDailyOutput;
                DailyOutput dailyOutput = appDelegate.getModelOutputsToInsert().get(i);
                ListItemSection listItemSection = new ListItemSection();
                // Reference check against the first element of the batch, so only the newest
                // inserted output can be labelled Today.
                if (dailyOutput == appDelegate.getModelOutputsToInsert().get(0)) {
                    if (dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()).equals(dateMethods.dateToString(new Date(), appDelegate.getDateFormat()))) {
                        listItemSection.setFirstText(mContext.getString(R.string.today_section));
                    } else {
                        String date = dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat());
                        listItemSection.setFirstText(dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()));
                    }
                } else {
                    listItemSection.setFirstText(dateMethods.dateToString(dailyOutput.getDate(), appDelegate.getDateFormat()));
                }
                items.add(new Item(listItemSection, listItemSection.getType()));
                if (dailyOutput.getHistoric() == false) {
                    listItemDailyOutput = new ListItemDailyOutput();
                    listItemDailyOutput.setFirstText(dailyOutput.getRecommendation());
                    listItemDailyOutput.setSecondText(dailyOutput.getGrowthStage().getAbbreviation());
                    listItemDailyOutput.setThirdText(dailyOutput.getGrowthStage().getName());
                    // The water-use text here always uses the two-decimal format, whereas
                    // setupList picks its format by the water-use value.
                    listItemDailyOutput.setFourthText(mContext.getString(R.string.daily_water_use) + " " + descriptionMethods.setDescriptionDouble(dailyOutput.getGrowthStage().getDwu(), appDelegate.getPrecisionFormatTwo() + " " + mContext.getString(R.string.in)));
                    if (dailyOutput.getMaxTemp() != null) {
                        listItemDailyOutput.setFifthText(descriptionMethods.setDescriptionDouble(dailyOutput.getMaxTemp(), appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit));
                    } else {
                        listItemDailyOutput.setFifthText(mContext.getString(R.string.minus_sign));
                    }
                    listItemDailyOutput.setSixthText(mContext.getString(R.string.max_temperature));
                    if (dailyOutput.getMaxTempDate() != null) {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    } else {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    }
                    listItemDailyOutput.setEighthText(descriptionMethods.setIrrigationRain(dailyOutput));
                    listItemDailyOutput.setNinthText(descriptionMethods.setDescriptionIrrigationRain(dailyOutput));
                    listItemDailyOutput.setTenthText(descriptionMethods.setDescriptionIrrigationRainHour(dailyOutput));
                    listItemDailyOutput.setDailyOutput(dailyOutput);
                    items.add(new Item(listItemDailyOutput, listItemDailyOutput.getType()));

                } else {
                    listItemDailyOutput = new ListItemDailyOutput();
                    listItemDailyOutput.setFirstText(dailyOutput.getRecommendation());
                    listItemDailyOutput.setSecondText(dailyOutput.getGrowthStage().getAbbreviation());
                    listItemDailyOutput.setThirdText(dailyOutput.getGrowthStage().getName());
                    listItemDailyOutput.setFourthText(mContext.getString(R.string.daily_water_use) + " " + descriptionMethods.setDescriptionDouble(dailyOutput.getGrowthStage().getDwu(), appDelegate.getPrecisionFormatTwo() + " " + mContext.getString(R.string.in)));
                    if (dailyOutput.getMaxTemp() != null) {
                        listItemDailyOutput.setFifthText(descriptionMethods.setDescriptionDouble(dailyOutput.getMaxTemp(), appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit));
                    } else {
                        listItemDailyOutput.setFifthText(mContext.getString(R.string.minus_sign));
                    }
                    listItemDailyOutput.setSixthText(mContext.getString(R.string.max_temperature));
                    if (dailyOutput.getMaxTempDate() != null) {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    } else {
                        listItemDailyOutput.setSeventhText(descriptionMethods.setDescriptionTemperatureHour(dailyOutput));
                    }
                    listItemDailyOutput.setEighthText(descriptionMethods.setIrrigationRain(dailyOutput));
                    listItemDailyOutput.setNinthText(descriptionMethods.setDescriptionIrrigationRain(dailyOutput));
                    listItemDailyOutput.setTenthText(descriptionMethods.setDescriptionIrrigationRainHour(dailyOutput));
                    listItemDailyOutput.setDailyOutput(dailyOutput);
                    items.add(new Item(listItemDailyOutput, listItemDailyOutput.getType()));
                }

            }

            modelOutputs = appDelegate.getModelOutputs();

            ListItemLoadMore listItemLoadMore = new ListItemLoadMore();

            listItemLoadMore.setFirstText(mContext.getString(R.string.load_more));

            if (items.size() > 0) {
                if (showLoadMoreButton) {
                    items.add(new Item(listItemLoadMore, listItemLoadMore.getType()));
                } else {
                    ListItemBlank listItemBlank = new ListItemBlank();
                    items.add(new Item(listItemBlank, listItemBlank.getType()));
                }
            }

            // Clears the loading state before the redraw, so the new load-more row is drawn idle
            // and can be tapped.
            showProgressBar = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each add method marks that the entry comes from this screen, sets the menu index (0 to 3),
     * and opens the matching entry activity.
     */
    public void addRainIrrigation() {
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(0);
        mContext.startActivity(new Intent(mContext, AddIrrigationViewController.class));
    }

    public void addSoilMoisture() {
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(1);
        mContext.startActivity(new Intent(mContext, AddSoilMoistureViewController.class));
    }

    public void addTemperature() {
        appDelegate.setEntryBeforeFieldCreation(true);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(2);
        mContext.startActivity(new Intent(mContext, AddTemperatureViewController.class));
    }

    public void addNotes() {
        appDelegate.setEntryBeforeFieldCreation(true);
        // Only the notes entry also clears the flag for adding an observation from the hourly
        // action sheet.
        appDelegate.setAddingObservationInHourlyActionSheet(false);
        appDelegate.setDataEntryFromHourlyOutputView(false);
        appDelegate.setMenuIndex(3);
        mContext.startActivity(new Intent(mContext, AddObservationViewController.class));
    }

    /**
     * Fetches only when the selected field has both a field season and a model output. With a
     * target output set, or with an output already selected, it clears the list, rebuilds the
     * empty rows and fetches page 1. With neither, it fetches the stored page. Without a field
     * season or model output it finishes this screen, and also the hourly screen when an output is
     * selected and that screen is registered.
     */
    public void getData() {

        if (appDelegate.getFieldSelected().getFieldSeason() != null && appDelegate.getFieldSelected().getModelOutput() != null) {

            if (appDelegate.getDailyOutputSet() != null) {
                appDelegate.setModelOutputs(new ArrayList<DailyOutput>());
                setupList();
                appDelegate.setModelOutputPage(1);
                new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), appDelegate.getModelOutputPage());
            } else {
                // Clears the reload flag so an empty result shows the pull-to-refresh hint again.
                dataReloaded = false;
                if (appDelegate.getDailyOutputSelected() == null) {
                    new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), appDelegate.getModelOutputPage());
                } else {
                    appDelegate.setModelOutputs(new ArrayList<DailyOutput>());
                    setupList();
                    appDelegate.setModelOutputPage(1);
                    new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), appDelegate.getModelOutputPage());
                }
            }
        } else {
            if (appDelegate.getDailyOutputSelected() != null && HourlyOutputViewController.getActivityInstance() != null) {
                HourlyOutputViewController.getActivityInstance().finish();
                HourlyOutputViewController.setActivityInstance(null);
            }
            finish();
            DailyOutputViewController.setActivityInstance(null);
        }
    }

    /**
     * Sets the flags first so the redraw shows the load-more row as loading, then advances the
     * page and fetches it. modelOutputLoaded later appends the result because getLoadMoreData is
     * true.
     */
    public void getDataLoadMore() {
        showProgressBar = true;
        getLoadMoreData = true;
        appDelegate.setModelOutputPage(appDelegate.getModelOutputPage() + 1);
        adapter.notifyDataSetChanged();
        new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), appDelegate.getModelOutputPage());
    }

    /**
     * Fetches the given page without changing the stored page counter. modelOutputLoaded
     * increments the counter itself before calling this.
     */
    public void getDataEspecificPage(Integer page) {
        if (appDelegate.getFieldSelected().getFieldSeason() != null) {
            new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), page);
        }
    }

    public void refreshData() {
        if (adapter != null) {
            // Clearing the adapter also empties items, since the adapter is backed by that list.
            adapter.clear();
            progress.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.GONE);
        }
        // Sets the subtitle to the probe name and season name joined by " | ".
        changeSubtitle(appDelegate.getProbeSelected().getName()+" | "+appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
    }

    /**
     * Marks the refresh, shows the loading text in the subtitle, and reloads farms. farmsLoaded or
     * farmsLoadedFailed continues from there.
     */
    public void refresh() {
        isRefreshin = true;
        changeSubtitle (appDelegate.getFieldSelected().getName() + " | " + mContext.getString(R.string.loading));
        new GetFarms().get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());
    }

    public void showLoadMoreButton() {
        showLoadMoreButton = true;
    }

    public void hideLoadMoreButton() {
        showLoadMoreButton = false;
    }

    /**
     * Returns false at the first snapshot entry whose date equals the candidate's, and true
     * otherwise, including when the snapshot is empty. It compares the date values with equals,
     * not the formatted strings used elsewhere.
     */
    public Boolean insertDailyOutput(DailyOutput dailyOutput) {
        Boolean result = true;
        for (int i = 0; i < modelOutputs.size(); i++) {
            DailyOutput data = modelOutputs.get(i);
            result = (!dailyOutput.getDate().equals(data.getDate()));
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Always sets the title. The subtitle changes only when the field, its field season and the
     * season are all present, so otherwise the previous subtitle remains.
     */
    public void setTitleSubTitleField() {
        changeTitle(mContext.getString(R.string.daily_output));
        if (appDelegate.getFieldSelected() != null) {
            if (appDelegate.getFieldSelected().getFieldSeason() != null) {
                if (appDelegate.getFieldSelected().getFieldSeason().getSeason() != null) {
                    changeSubtitle(appDelegate.getFieldSelected().getName() + " | " + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());
                }
            }
        }
    }

    public void addSwipeToRefresh() {

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
        // One fixed color is passed for all three spinner colors of the refresh indicator.
        Integer defaultColor = Color.rgb(0x56,0x77,0xFC);
        swipeRefreshView.setColorSchemeColors(defaultColor,defaultColor,defaultColor);
    }

    /**
     * Builds a log record of the current time, the given type and content id, and the device,
     * language, OS and user from AppDelegate, then sends it with SetLog.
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
        new SetLog().set(mContext,logData);
    }

    /**
     * Takes a View, which lets it serve as a click handler; it shows a fixed long toast.
     */
    public void showHistoricDataInfo(View v) {
        Toast.makeText(mContext, "Historic data does not affect current season data", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only when the hourly pop flag is false and a target row is stored. It selects the row
     * after 20 ms, scrolls again 100 ms later, and then clears indexToScroll so the scroll happens
     * once.
     */
    public void updateScrollLocation() {
        if (appDelegate.getHourlyPopViewController() == false) {

            if (indexToScroll != null) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(indexToScroll);
                        smoothScrollToPosition(listView, indexToScroll);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollToPosition(listView, indexToScroll);
                                listView.smoothScrollToPosition(indexToScroll);
                                listView.setSelection(indexToScroll);
                                indexToScroll =  null;
                            }
                        }, 100);

                    }
                }, 20);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the historic notice check each time the screen returns, since the notice may
        // still be unseen.
        if (appDelegate.getModelOutputs() != null && appDelegate.getModelOutputs().size() > 0) {
            shouldShowHistoricMessage();
        }

        // Moves to the row that modelOutputLoaded stored for the selected output, if any.
        updateScrollLocation();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the step that matters here is
        // clearing the static slot.
        super.onBackPressed();
        finish();
        DailyOutputViewController.setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static DailyOutputViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Other classes, and this class's own finish paths, pass null here to unregister the screen.
     */
    public static void setActivityInstance(DailyOutputViewController activityInstance) {
        DailyOutputViewController.activityInstance = activityInstance;
    }
}
