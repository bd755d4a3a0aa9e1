/*
 * Shows the hourly model outputs of the daily output currently selected in the shared AppDelegate
 * as a scrolling list. setupList turns each HourlyOutput into a date section row followed by a
 * detail card, whose texts are all built up front, and ends the list with one blank row. The
 * adapter's getView then maps those prepared strings onto the card's text views and coloured
 * indicators. A tap stores the chosen output in AppDelegate and opens an edit screen picked by the
 * output's type. Refresh starts a farms request. The public callbacks modelOutputLoaded and
 * farmsLoadedFailed, which other classes can reach through getActivityInstance, either redraw the
 * list, fetch the next model output page or close the screen.
 */
package br.com.alrilix.irrigatorpro.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.fragment_setup.HourlyOutputBottomSheetFragment;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.get.GetModelOutputs;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemHourlyOutput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;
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

/**
 * Selection state lives in the AppDelegate singleton rather than in intent extras. The activity
 * keeps only its views, the row model and formatting helpers.
 */
public class HourlyOutputViewController extends AppCompatActivity {

    /**
     * Shared singleton holding the selected field, daily output, hourly output, user and the model
     * output page counter. This screen both reads and writes it, so other screens see the same
     * selection.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * These helpers are built in field initializers with this activity as their context, before
     * onCreate runs. They are first used from configureView onward.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();

    /**
     * Kept from onCreateOptionsMenu so the action bar items can be reached after the menu is
     * built.
     */
    Menu mainMenu;

    //setup mainList items
    ListView listView;
    /**
     * Rebuilt on every setupList call. getData clears it, which also empties items, because
     * ArrayAdapter keeps the list it was given.
     */
    ArrayAdapter adapter;
    /**
     * Flat row model shared by the adapter and the click listener, so list positions and indexes
     * here match. Output i has its section at position 2*i and its card at 2*i+1, and the single
     * blank row is last. With three outputs the rows are 0..5 plus the blank row at 6.
     */
    ArrayList<Item> items = new ArrayList<>();

    /**
     * Looked up in addSwipeToRefresh. The load callbacks stop its spinner, so configureView must
     * have run before either callback fires.
     */
    SwipeRefreshLayout swipeRefreshView;
    /**
     * Hidden in configureView, shown by reloadData and getData, and hidden again by
     * modelOutputLoaded and farmsLoadedFailed.
     */
    ProgressBar progress;
    /**
     * Holds the last sheet shown so showBottomSheetDialog can dismiss it before opening a new one.
     */
    HourlyOutputBottomSheetFragment hourlyOutputBottomSheetFragment;

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    /**
     * Created in configureView once mContext is set. The failure message in farmsLoadedFailed uses
     * the static showMessage instead.
     */
    MessageMethods messageMethods;
    /**
     * Add-data action. Its visibility follows the harvested flag when the menu is created.
     */
    MenuItem itemAdd; //add input to hourly output
    Context mContext;

    /**
     * Static handle to the live screen, set in configureView. It is cleared on home, on back and
     * when the selected day turns out empty. Other classes reach this activity's callbacks through
     * getActivityInstance, so it is null after the screen has closed.
     */
    private static HourlyOutputViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before configureView, because every view there is found by
        // id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_hourly_output);
        // All view setup and the first list build happen here, once per creation.
        configureView();
    }

    public void configureView() {

        // Set first, because setupList, getView and the callbacks all use mContext, and
        // farmsLoadedFailed reads activityInstance.
        mContext = this;
        activityInstance = this;

        // Enables the up arrow. Its press arrives in onOptionsItemSelected as android.R.id.home.
        // This assumes the theme supplies an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        // Single choice mode lets smoothScrollToPosition mark one row as checked with
        // setItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        messageMethods = new MessageMethods(mContext);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner starts hidden because the list is built from data already held in
        // AppDelegate, with no request at start.
        progress.setVisibility(View.GONE);

        // Needs a selected field and daily output in AppDelegate. Otherwise the subtitle build
        // fails on null.
        setTitleAndSubtitle();

        // Registers the pull-to-refresh listener before the list exists, so a pull at any time
        // goes to refreshData.
        addSwipeToRefresh();

        // Builds rows from the selected daily output. The log call that follows sends the selected
        // probe id with type "H_o", so a probe must be selected too.
        setupList();

        // LOG
        prepareLog("H_o",appDelegate.getProbeSelected().getProbeId());

    }

    /**
     * Rebuilds the whole row model and a new adapter from AppDelegate's selected daily output. It
     * is called on creation, after each successful load and from reloadData. Non-historic outputs
     * fill every text group of the card. Historic outputs fill only the group that matches their
     * data.
     */
    public void setupList() {

        //Subtitle
        setTitleAndSubtitle();

        //Append data list
        items = new ArrayList<>();

        // Number of hourly outputs. When it is zero, both loops are skipped and the list holds
        // only the blank row.
        int sources = appDelegate.getDailyOutputSelected().getHourlyOutputs().size();

        // First pass only looks for a historic output. The break makes the snackbar request happen
        // at most once per build, however many outputs are historic.
        for(int j=0; j< sources; j++){

            HourlyOutput itemHourlyOutput = appDelegate.getDailyOutputSelected().getHourlyOutputs().get(j);

            if(itemHourlyOutput.getHistoric() == true){
                showHourlyHistoricSnackbar();
                break;
            }

        }

        // Second pass builds rows in output order. Each output adds exactly one section row and
        // one card, which keeps the 2*i position rule.
        for (int i=0; i<sources; i++){

            HourlyOutput itemHourlyOutput = appDelegate.getDailyOutputSelected().getHourlyOutputs().get(i);

            // A fresh pair for each output. The section text can stay unset when the source is
            // null, and the header row then shows no text.
            final ListItemSection section = new ListItemSection();
            final ListItemHourlyOutput listItem = new ListItemHourlyOutput();

            // Non-historic outputs take this branch. Historic ones get a "(HISTORIC)" header and
            // the selective fill in the else branch.
            if(itemHourlyOutput.getHistoric() == false) {

                // The header time comes from the data entry date only when data entry was used and
                // that date exists. An output with no data entry is labelled with source "M" and
                // its own date. The final else is reached when data entry was used but has no
                // date, and it uses the output's date with its real source.
                if(itemHourlyOutput.getDataEntryUsed() == true && itemHourlyOutput.getDateDataEntry() != null) {

                    // Data entry
                    if(itemHourlyOutput.getSource() != null) {
                        section.setFirstText(dateMethods.dateToString(itemHourlyOutput.getDateDataEntry(), appDelegate.getDateFormatHour()) + " " + mContext.getString(R.string.from) + " " + descriptionMethods.setDescriptionSource(itemHourlyOutput.getSource()));
                    }

                }else if(itemHourlyOutput.getDataEntryUsed() == false) {

                    // The source description is forced to "M" here, whatever getSource holds.
                    section.setFirstText(dateMethods.dateToString(itemHourlyOutput.getDate(), appDelegate.getDateFormatHour()) + " " + mContext.getString(R.string.from) + " " + descriptionMethods.setDescriptionSource("M"));

                }else {

                    if(itemHourlyOutput.getSource() != null) {
                        section.setFirstText(dateMethods.dateToString(itemHourlyOutput.getDate(), appDelegate.getDateFormatHour()) + " " + mContext.getString(R.string.from) + " " + descriptionMethods.setDescriptionSource(itemHourlyOutput.getSource()));
                    }

                }

                // The section is added before its card, so sections sit at even positions and
                // cards at odd ones.
                items.add(new Item(section, section.getType()));

                // Item list
                listItem.setIndex(i);

                //1 - available water
                Double value = ConversionMethods.round(itemHourlyOutput.getAwc(),2);

                // The rounded value only picks the format. A positive value uses the two-decimal
                // pattern, and zero or negative uses the one-decimal pattern. The raw awc, not the
                // rounded value, is what gets formatted.
                if(value > 0){
                    listItem.setFirstText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getAwc(),  appDelegate.getPrecisionFormatTwo()));
                }else{
                    listItem.setFirstText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getAwc(),  appDelegate.getPrecisionFormatOne()));
                }

                // Label under the available water figure. The third text below fills the line
                // beneath it.
                listItem.setSecondText(mContext.getString(R.string.available_water));

                // Types W, P and G, or an output with no SP reading at all, show a run type
                // description. Otherwise the present readings are joined with " | ". For example,
                // SP8 and SP24 set with SP16 null gives "<sp8> a | <sp24> b", where SP24 appends
                // because SP8 already wrote text.
                if(itemHourlyOutput.getType().equals("W") || itemHourlyOutput.getType().equals("P") || itemHourlyOutput.getType().equals("G") || (itemHourlyOutput.getSp8() == null && itemHourlyOutput.getSp16() == null && itemHourlyOutput.getSp24() == null)) {

                    // Run type description
                    listItem.setThirdText(descriptionMethods.setDescriptionRunType(itemHourlyOutput.getType()));

                }else {

                    // 2 - SP8
                    if (itemHourlyOutput.getSp8() != null) {
                        // SP8 always starts the text when present, so the SP16 and SP24 steps
                        // below check which earlier reading exists before choosing append or
                        // replace.
                        listItem.setThirdText(mContext.getString(R.string.sp8) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp8(),appDelegate.getPrecisionFormatOne()));
                    }

                    // 2 - SP16
                    if (itemHourlyOutput.getSp16() != null) {

                        if (itemHourlyOutput.getSp8() != null) {
                            // Appends only when SP8 wrote text. Otherwise SP16 starts the string,
                            // which avoids a leading separator.
                            listItem.setThirdText(listItem.getThirdText() + " | " + mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(),appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setThirdText(mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(),appDelegate.getPrecisionFormatOne()));
                        }

                    }

                    // 2 - SP24
                    if (itemHourlyOutput.getSp24() != null) {

                        // SP24 appends if either earlier reading exists, because only then does
                        // getThirdText already hold text.
                        if (itemHourlyOutput.getSp8() != null || itemHourlyOutput.getSp16() != null) {
                            listItem.setThirdText(listItem.getThirdText() + " | " + mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(),appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setThirdText(mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(),appDelegate.getPrecisionFormatOne()));
                        }
                    }

                }
                // 3 - RAIN
                listItem.setFourthText(descriptionMethods.setHourlyRain(itemHourlyOutput));
                // The rain group is always filled here. getView hides it only when the fourth text
                // is null, so in this branch that depends on what setHourlyRain returns.
                listItem.setFifthText(mContext.getString(R.string.rain));

                // Without a source the sixth text stays null, and the matching text view is given
                // null.
                if(itemHourlyOutput.getSource() != null) {
                    listItem.setSixthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                }

                // 4 - IRRIGATION
                listItem.setSeventhText(descriptionMethods.setHourlyIrrigation(itemHourlyOutput));
                // Same pattern as rain: the amount comes from setHourlyIrrigation, and a null
                // result hides the irrigation group in getView.
                listItem.setEighthText(mContext.getString(R.string.irrigation));

                if(itemHourlyOutput.getSource() != null) {
                    listItem.setNinthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                }

                // 5 - soil_moisture
                listItem.setTenthText(mContext.getString(R.string.sm));
                // In this branch the twelfth text holds the source description, not readings.
                // getView shows the soil moisture group only for U_s outputs with an SP reading.
                listItem.setEleventhText(mContext.getString(R.string.soil_moisture));

                if(itemHourlyOutput.getSource() != null) {
                    listItem.setTwelfthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                }

                // 6 - Max temperature
                listItem.setThirteenthText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getMaxTemp(),appDelegate.getPrecisionFormatZero()+ mContext.getString(R.string.fahrenheit)));
                // The format passed is the zero-decimal pattern with the Fahrenheit suffix
                // concatenated. getView shows these texts only for U_t outputs.
                listItem.setFourteenthText(mContext.getString(R.string.max_temperature));

                if(itemHourlyOutput.getSource() != null) {
                    listItem.setFifteenthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                }

                // 7 - Min temperature
                listItem.setSixteenthText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getMinTemp(),appDelegate.getPrecisionFormatZero()+ mContext.getString(R.string.fahrenheit)));
                listItem.setSeventeenthText(mContext.getString(R.string.min_temperature));

                if(itemHourlyOutput.getSource() != null) {
                    listItem.setEighteenthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                }

                // 7 - notes
                if(itemHourlyOutput.getType().equals("U_o")) {
                    // Only outputs of type U_o get the "..." notes row. getView shows the notes
                    // group exactly when this nineteenth text is non-null.
                    listItem.setNineteenthText("...");
                    listItem.setTwentieth(mContext.getString(R.string.notes));
                    listItem.setTwentiethOne(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getType()));
                }

                // 8 - Observations / recomendations
                if(itemHourlyOutput.getObservation() != null && itemHourlyOutput.getObservation() != "") {
                    // The observation goes into the twenty-second text. getView shows it only when
                    // it is non-null and not equal to "".
                    listItem.setTwentiethTwo(itemHourlyOutput.getObservation());
                }

                // The same output is stored twice. getView reads it through getHourlyOutput and
                // the click listener through getItem, so both must stay set.
                listItem.setHourlyOutput(itemHourlyOutput);
                listItem.setItem(itemHourlyOutput);

                // The card follows its section, completing the two rows for this output.
                items.add(new Item(listItem, listItem.getType()));

            }else {

                // Historic headers always use the output's own date and source "U", with the "
                // (HISTORIC)" suffix. Data entry dates and the real source are ignored.
                section.setFirstText(dateMethods.dateToString(itemHourlyOutput.getDate(), appDelegate.getDateFormatHour()) + " " + mContext.getString(R.string.from) + " " + descriptionMethods.setDescriptionSource("U") + " (HISTORIC)");
                items.add(new Item(section, section.getType()));

                // Item list
                listItem.setIndex(i);

                //1 - available water
                Double value = ConversionMethods.round(itemHourlyOutput.getAwc(),2);

                // Same available water formatting rule as in the non-historic branch.
                if(value > 0){
                    listItem.setFirstText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getAwc(),  appDelegate.getPrecisionFormatTwo()));
                }else{
                    listItem.setFirstText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getAwc(),  appDelegate.getPrecisionFormatOne()));
                }

                listItem.setSecondText(mContext.getString(R.string.available_water));

                // Same third text rule as in the non-historic branch: run type for W, P, G or no
                // readings, otherwise the joined SP readings.
                if(itemHourlyOutput.getType().equals("W") || itemHourlyOutput.getType().equals("P") || itemHourlyOutput.getType().equals("G") || (itemHourlyOutput.getSp8() == null && itemHourlyOutput.getSp16() == null && itemHourlyOutput.getSp24() == null)) {

                    // Run type description
                    listItem.setThirdText(descriptionMethods.setDescriptionRunType(itemHourlyOutput.getType()));

                }else {

                    // 2 - SP8
                    if (itemHourlyOutput.getSp8() != null) {
                        listItem.setThirdText(mContext.getString(R.string.sp8) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp8(),appDelegate.getPrecisionFormatOne()));
                    }

                    // 2 - SP16
                    if (itemHourlyOutput.getSp16() != null) {

                        if (itemHourlyOutput.getSp8() != null) {
                            listItem.setThirdText(listItem.getThirdText() + " | " + mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(),appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setThirdText(mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(),appDelegate.getPrecisionFormatOne()));
                        }

                    }

                    // 2 - SP24
                    if (itemHourlyOutput.getSp24() != null) {

                        if (itemHourlyOutput.getSp8() != null || itemHourlyOutput.getSp16() != null) {
                            listItem.setThirdText(listItem.getThirdText() + " | " + mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(),appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setThirdText(mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(),appDelegate.getPrecisionFormatOne()));
                        }
                    }

                }
                // 3 - RAIN and also IRRIGATION (if exists)
                if(itemHourlyOutput.getRain() > 0 && itemHourlyOutput.getIrrigation() > 0) {

                    listItem.setFourthText(descriptionMethods.setHourlyRain(itemHourlyOutput));
                    listItem.setFifthText(mContext.getString(R.string.rain));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setSixthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                    // 4 - IRRIGATION
                    listItem.setSeventhText(descriptionMethods.setHourlyIrrigation(itemHourlyOutput));
                    listItem.setEighthText(mContext.getString(R.string.irrigation));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setNinthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                }else if(itemHourlyOutput.getRain() > 0) {

                    // Rain alone: the irrigation texts stay null, so getView hides that group.
                    listItem.setFourthText(descriptionMethods.setHourlyRain(itemHourlyOutput));
                    listItem.setFifthText(mContext.getString(R.string.rain));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setSixthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                }else if(itemHourlyOutput.getIrrigation() > 0)  {

                    // 4 - IRRIGATION
                    listItem.setSeventhText(descriptionMethods.setHourlyIrrigation(itemHourlyOutput));
                    listItem.setEighthText(mContext.getString(R.string.irrigation));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setNinthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                }else if(itemHourlyOutput.getType().equals("U_s") && (itemHourlyOutput.getSp8() != null || itemHourlyOutput.getSp16() != null || itemHourlyOutput.getSp24() != null)) {

                    // 5 - soil_moisture
                    listItem.setTenthText("SM");
                    // This branch uses the literal "SM" for the tenth text and puts the joined SP
                    // readings in the twelfth text, where the non-historic branch puts the source
                    // description.
                    listItem.setEleventhText(mContext.getString(R.string.soil_moisture));

                    // 2 - SP8
                    if (itemHourlyOutput.getSp8() != null) {
                        // Same SP8, SP16, SP24 joining rule as the third text, applied to the
                        // twelfth text.
                        listItem.setTwelfthText(mContext.getString(R.string.sp8) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp8(), appDelegate.getPrecisionFormatOne()));
                    }

                    // 2 - SP16
                    if (itemHourlyOutput.getSp16() != null) {

                        if (itemHourlyOutput.getSp8() != null) {
                            listItem.setTwelfthText(listItem.getTwelfthText() + " | " + mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(), appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setTwelfthText(mContext.getString(R.string.sp16) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp16(), appDelegate.getPrecisionFormatOne()));
                        }

                    }

                    // 2 - SP24
                    if (itemHourlyOutput.getSp24() != null) {

                        if (itemHourlyOutput.getSp8() != null || itemHourlyOutput.getSp16() != null) {
                            listItem.setTwelfthText(listItem.getTwelfthText() + " | " + mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(), appDelegate.getPrecisionFormatOne()));
                        } else {
                            listItem.setTwelfthText(mContext.getString(R.string.sp24) + " " + descriptionMethods.setDescriptionDouble(itemHourlyOutput.getSp24(), appDelegate.getPrecisionFormatOne()));
                        }
                    }

                } else if((itemHourlyOutput.getType().equals("U_t") && itemHourlyOutput.getMaxTemp() != null) && (itemHourlyOutput.getMinTemp() != null)) {

                    // 6 - Max temperature
                    listItem.setThirteenthText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getMaxTemp(), appDelegate.getPrecisionFormatZero()+ mContext.getString(R.string.fahrenheit)));
                    // Reached only when both temperatures are present. A U_t output with only a
                    // maximum fills neither temperature group here.
                    listItem.setFourteenthText(mContext.getString(R.string.max_temperature));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setFifteenthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                    // 7 - Min temperature
                    listItem.setSixteenthText(descriptionMethods.setDescriptionDouble(itemHourlyOutput.getMinTemp(), appDelegate.getPrecisionFormatZero()+ mContext.getString(R.string.fahrenheit)));
                    listItem.setSeventeenthText(mContext.getString(R.string.min_temperature));

                    if (itemHourlyOutput.getSource() != null) {
                        listItem.setEighteenthText(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getSource()));
                    }

                }else if(itemHourlyOutput.getType().equals("U_o")) {

                    // U_o outputs that did not match an earlier case get the notes row, as in the
                    // non-historic branch.
                    listItem.setNineteenthText("...");
                    listItem.setTwentieth(mContext.getString(R.string.notes));
                    listItem.setTwentiethOne(descriptionMethods.setDescriptionWaterInput(itemHourlyOutput.getType()));

                }

                // 8 - Observations / recomendations
                if(itemHourlyOutput.getObservation() != null && itemHourlyOutput.getObservation() != "") {
                    // The observation is kept whichever exclusive case matched above.
                    listItem.setTwentiethTwo(itemHourlyOutput.getObservation());
                }

                // Both references are stored for the same reason as in the non-historic branch.
                listItem.setHourlyOutput(itemHourlyOutput);
                listItem.setItem(itemHourlyOutput);

                items.add(new Item(listItem, listItem.getType()));
            }
        }

        // BLANK ITEM
        final ListItemBlank listItemBlank = new ListItemBlank();
        // One blank row always ends the list, even when there are no outputs. It renders through
        // the default case in getView.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // The layout and text id passed to the constructor are only defaults. getView builds every
        // row itself and picks the layout from the item type.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_hourly_output, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each call inflates a new view for the row type. convertView is not used, so no
                // recycled row carries state from an earlier position.
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = null;

                // Reads the items field, which is the same list this adapter was built with, so
                // positions line up.
                Item item = items.get(position);

                // The cases use resource integer constants as row type tags. A card, a section or
                // anything else, which is the blank row, each take a separate path.
                switch (item.getType()) {

                    case R.integer.list_item_hourly_output:

                        ListItemHourlyOutput listItem = (ListItemHourlyOutput) item.getItem();

                        v = vi.inflate(R.layout.list_item_hourly_output, null);

                        // Visibility rules below test the raw output, while the displayed strings
                        // come from the prepared list item.
                        HourlyOutput itemObject = listItem.getHourlyOutput();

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
                        TextView text15 = (TextView) v.findViewById(R.id.text15);

                        TextView text16 = (TextView) v.findViewById(R.id.text16);
                        TextView text17 = (TextView) v.findViewById(R.id.text17);
                        TextView text18 = (TextView) v.findViewById(R.id.text18);

                        TextView text19 = (TextView) v.findViewById(R.id.text19);
                        TextView text20 = (TextView) v.findViewById(R.id.text20);
                        TextView text21 = (TextView) v.findViewById(R.id.text21);
                        TextView text22 = (TextView) v.findViewById(R.id.text22);

                        RelativeLayout view1 = (RelativeLayout) v.findViewById(R.id.indicator1);
                        RelativeLayout view2 = (RelativeLayout) v.findViewById(R.id.indicator2);
                        RelativeLayout view3 = (RelativeLayout) v.findViewById(R.id.indicator3);
                        RelativeLayout view4 = (RelativeLayout) v.findViewById(R.id.indicator4);
                        RelativeLayout view5 = (RelativeLayout) v.findViewById(R.id.indicator5);
                        RelativeLayout view6 = (RelativeLayout) v.findViewById(R.id.indicator6);
                        RelativeLayout view7 = (RelativeLayout) v.findViewById(R.id.indicator7);

                        LinearLayout indicator1 = (LinearLayout) v.findViewById(R.id.indicator_water_balance);
                        LinearLayout indicator2 = (LinearLayout) v.findViewById(R.id.indicator_rain);
                        LinearLayout indicator3 = (LinearLayout) v.findViewById(R.id.indicator_irrigation);
                        LinearLayout indicator4 = (LinearLayout) v.findViewById(R.id.indicator_soil_moisture);

                        LinearLayout indicator5 = (LinearLayout) v.findViewById(R.id.indicator_max_temperature);
                        LinearLayout indicator6 = (LinearLayout) v.findViewById(R.id.indicator_min_temperature);

                        LinearLayout indicator7 = (LinearLayout) v.findViewById(R.id.indicator_observation);

                        LinearLayout indicatorView = (LinearLayout) v.findViewById(R.id.view_indicator_observation);

                        // The edit hint icon is set to INVISIBLE later and shown only for editable
                        // outputs.
                        ImageView imagem = (ImageView) v.findViewById(R.id.image);

                        // Days to irrigation
                        GradientDrawable gd1 = new GradientDrawable();
                        gd1.setShape(GradientDrawable.RECTANGLE);

                        // The day indicator is the default green for type G. Otherwise its colour
                        // comes from the days-to-irrigation value.
                        if(itemObject.getType().equals("G"))
                            gd1.setColor(appDelegate.getDefaultGreenColor());
                        else
                            gd1.setColor(descriptionMethods.getIrrigationColorDays(itemObject.getDaysToIrrigation()));

                        // A 30dp corner radius converted to pixels rounds the indicator. The same
                        // radius is used on every indicator below.
                        gd1.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        if(listItem.getHourlyOutput().getHistoric() == false && !itemObject.getType().equals("U_o")){
                            view1.setBackground(gd1);
                        }else{
                            view1.setBackground(gd1);
                        }

                        // Rain
                        GradientDrawable gd2 = new GradientDrawable();
                        gd2.setShape(GradientDrawable.RECTANGLE);
                        // Rain uses the shared rain blue, irrigation below uses a separate
                        // irrigation blue, and the rest follow the same pattern with their own
                        // colours.
                        gd2.setColor(appDelegate.getDefaultRainBlueColor());
                        gd2.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Irrigation
                        GradientDrawable gd3 = new GradientDrawable();
                        gd3.setShape(GradientDrawable.RECTANGLE);
                        gd3.setColor(appDelegate.getDefaultIrrigationBlueColor());
                        gd3.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Soil moisture
                        GradientDrawable gd4 = new GradientDrawable();
                        gd4.setShape(GradientDrawable.RECTANGLE);
                        gd4.setColor(appDelegate.getDefaultGreenColor());
                        gd4.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Max temperature
                        GradientDrawable gd5 = new GradientDrawable();
                        gd5.setShape(GradientDrawable.RECTANGLE);
                        gd5.setColor(appDelegate.getDefaultRedColor());
                        gd5.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Min temperature
                        GradientDrawable gd6 = new GradientDrawable();
                        gd6.setShape(GradientDrawable.RECTANGLE);
                        gd6.setColor(appDelegate.getDefaultYellowColor());
                        gd6.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Notes / Observations
                        GradientDrawable gd7 = new GradientDrawable();
                        gd7.setShape(GradientDrawable.RECTANGLE);
                        gd7.setColor(appDelegate.getDefaultExtraLightGrayColor());
                        gd7.setCornerRadius(conversionMethods.convertDiptoPixel(30));

                        // Water Balance
                        text1.setText(listItem.getFirstText());
                        // The water balance group has no hide rule. Its three texts are set for
                        // every card.
                        text2.setText(listItem.getSecondText());
                        text3.setText(listItem.getThirdText());

                        // Rain
                        if(listItem.getFourthText() == null) {
                            // A null fourth text hides the whole rain group. Otherwise its three
                            // texts and pill background are applied.
                            indicator2.setVisibility(View.GONE);
                        }else{
                            text4.setText(listItem.getFourthText());
                            text5.setText(listItem.getFifthText());
                            text6.setText(listItem.getSixthText());
                            view2.setBackground(gd2);
                        }

                        // Irrigation
                        if(listItem.getSeventhText() == null) {
                            // A null seventh text hides the irrigation group in the same way.
                            indicator3.setVisibility(View.GONE);
                        }else{
                            text7.setText(listItem.getSeventhText());
                            text8.setText(listItem.getEighthText());
                            text9.setText(listItem.getNinthText());
                            view3.setBackground(gd3);
                        }

                        // Soil Moisture
                        if(itemObject.getType().equals("U_s") && (itemObject.getDataEntryUsed() == true) && (itemObject.getSp8() != null || itemObject.getSp16() != null || itemObject.getSp24() != null)) {
                            // Soil moisture shows only for type U_s with at least one SP reading,
                            // whether or not data entry was used. Every other output hides the
                            // group.
                            text10.setText(listItem.getTenthText());
                            text11.setText(listItem.getEleventhText());
                            text12.setText(listItem.getTwelfthText());
                            view4.setBackground(gd4);
                        }else if(itemObject.getType().equals("U_s") && (itemObject.getSp8() != null || itemObject.getSp16() != null || itemObject.getSp24() != null)) {
                            text10.setText(listItem.getTenthText());
                            text11.setText(listItem.getEleventhText());
                            text12.setText(listItem.getTwelfthText());
                            view4.setBackground(gd4);
                        }else {
                            indicator4.setVisibility(View.GONE);
                        }

                        // Max / Min Temperatures
                        indicator5.setVisibility(View.GONE);
                        // Both temperature groups start hidden and are opened below. Both
                        // temperatures show both groups, a maximum alone shows only the max group,
                        // and a minimum alone shows neither.
                        indicator6.setVisibility(View.GONE);

                        if(itemObject.getType().equals("U_t") && (itemObject.getMaxTemp() != null) && (itemObject.getMinTemp() != null)) {
                            indicator5.setVisibility(View.VISIBLE);
                            indicator6.setVisibility(View.VISIBLE);
                            // These texts exist only for historic U_t outputs with both
                            // temperatures, or for non-historic outputs. In other cases the views
                            // receive null.
                            text13.setText(listItem.getThirteenthText());
                            text14.setText(listItem.getFourteenthText());
                            text15.setText(listItem.getFifteenthText());
                            text16.setText(listItem.getSixteenthText());
                            text17.setText(listItem.getSeventeenthText());
                            text18.setText(listItem.getEighteenthText());
                            view5.setBackground(gd5);
                            view6.setBackground(gd6);
                        }else if(itemObject.getType().equals("U_t") && (itemObject.getMaxTemp() != null)) {
                            indicator5.setVisibility(View.VISIBLE);
                            text13.setText(listItem.getThirteenthText());
                            text14.setText(listItem.getFourteenthText());
                            text15.setText(listItem.getFifteenthText());
                            view5.setBackground(gd5);
                        }

                        // Notes / Observations
                        indicatorView.setVisibility(View.GONE);

                        // Present only for U_o outputs, so the notes group shows for them and
                        // stays hidden for the rest.
                        if(listItem.getNineteenthText() != null) {
                            indicatorView.setVisibility(View.VISIBLE);
                            view7.setBackground(gd7);
                            // The notes "..." uses the dark gray from AppDelegate, set explicitly
                            // here instead of taken from the layout.
                            text19.setTextColor(appDelegate.getDefaultDarkGrayColor());
                            text19.setText(listItem.getNineteenthText());
                            text20.setText(listItem.getTwentieth());
                            text21.setText(listItem.getTwentiethOne());
                        }

                        // The observation group starts hidden and opens only for text that is
                        // non-null and not empty.
                        indicator7.setVisibility(View.GONE);

                        if(listItem.getTwentiethTwo() != null) {
                            if(!listItem.getTwentiethTwo().equals("")){
                                indicator7.setVisibility(View.VISIBLE);
                                text22.setText(listItem.getTwentiethTwo());
                            }
                        }

                        // Hidden by default. The icon appears only when the crop is not harvested
                        // and the output carries editable data: W with non-zero rain or
                        // irrigation, U_s with a reading, or U_t with either temperature.
                        imagem.setVisibility(View.INVISIBLE);

                        // A clickable row view consumes the touch itself, so the ListView's item
                        // click and selector do not fire for it. Harvested fields keep whatever
                        // the item's tap effect flag says.
                        v.setClickable(listItem.getHideTapEffect());

                        if(appDelegate.getHarvested() == false) {

                            // Before harvest the row is made non-clickable, which lets taps reach
                            // the list's onItemClick handler.
                            v.setClickable(false);

                            if(itemObject.getType().equals("W") && (itemObject.getRain() != 0 || itemObject.getIrrigation() != 0)) {
                                imagem.setVisibility(View.VISIBLE);
                            }else if(itemObject.getType().equals("U_s") && (itemObject.getSp8() != null || itemObject.getSp16() != null || itemObject.getSp24() != null)) {
                                imagem.setVisibility(View.VISIBLE);
                            }else if(itemObject.getType().equals("U_t") && (itemObject.getMaxTemp() != null || itemObject.getMinTemp() != null)) {
                                imagem.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) item.getItem();

                        // Section rows use their own layout, and only text1 is filled.
                        v = vi.inflate(R.layout.list_item_section, null);
                        text1 = (TextView) v.findViewById(R.id.text1);

                        text1.setText(listItemSection.getFirstText());

                        // The tap effect flag decides whether the section swallows taps before
                        // they reach onItemClick.
                        v.setClickable(listItemSection.getHideTapEffect());

                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // The blank row is clickable so it consumes taps, and onItemClick ignores
                        // non-card rows anyway.
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };

        // A new adapter is attached on every build, which replaces the old rows at once.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks up by position in items, which matches the adapter positions.
                Item item = items.get(position);

                // Only cards react to taps. Section and blank rows do nothing here.
                if(item.getType() == R.integer.list_item_hourly_output){

                    ListItemHourlyOutput listItem = (ListItemHourlyOutput) item.getItem();

                    // The tapped output and the two entry flags are placed in AppDelegate before
                    // any edit screen starts, because the edit screens are given no extras.
                    appDelegate.setHourlyOutputSelected((HourlyOutput)listItem.getItem());
                    appDelegate.setEntryBeforeFieldCreation(false);
                    appDelegate.setDataEntryFromHourlyOutputView(true);

                    if(appDelegate.getHourlyOutputSelected().getType().equals("W")) {

                        // Menu index 0 goes with the irrigation editor for type W. U_s uses 1 and
                        // U_t uses 2.
                        appDelegate.setMenuIndex(0);

                        Intent intent = new Intent(mContext, EditIrrigationViewController.class);
                        mContext.startActivity(intent);

                    }else if(appDelegate.getHourlyOutputSelected().getType().equals("U_s")) {

                        appDelegate.setMenuIndex(1);

                        Intent intent = new Intent(mContext, EditSoilMoistureViewController.class);
                        mContext.startActivity(intent);

                    }else if(appDelegate.getHourlyOutputSelected().getType().equals("U_t")) {

                        appDelegate.setMenuIndex(2);

                        Intent intent = new Intent(mContext, EditTemperatureViewController.class);
                        mContext.startActivity(intent);

                    }else {

                        // Every other type, including U_o, opens the observation screen with the
                        // hourly action sheet flag cleared.
                        appDelegate.setAddingObservationInHourlyActionSheet(false);

                        Intent intent = new Intent(mContext, AddObservationViewController.class);
                        mContext.startActivity(intent);

                    }

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hourly_output, menu);

        // The first menu item is forced visible whatever the menu resource declares.
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);

        itemAdd = menu.findItem(R.id.action_input_data);

        // After harvest the add-data action is hidden, matching the non-clickable rows and hidden
        // edit icons in getView.
        if(appDelegate.getHarvested().equals(true)){

            itemAdd.setVisible(false);

        }else{

            itemAdd.setVisible(true);

        }


        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int id = item.getItemId();

        switch (item.getItemId()) {

            case android.R.id.home:
                // Clears the selected daily output before closing, then drops the static handle so
                // late callbacks see null.
                appDelegate.setDailyOutputSelected(null);
                finish();
                setActivityInstance(null);
                break;

            case R.id.action_input_data:
                // Opens the add-data sheet, replacing any sheet still tracked.
                showBottomSheetDialog();
                break;

            default:
                // Items not handled here go to the activity's default handling, and its result is
                // returned.
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    /**
     * Converts an adapter position into the index of an on-screen child. For example, with first
     * visible position 5, position 7 gives child 2, while position 3 or any row past the visible
     * children gives null.
     */
    public static View getChildAtPosition(
            final AdapterView view,
            final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    public static void smoothScrollToPosition(
            final AbsListView view,
            final int position) {
        // Returns null when the target row is off screen, and in that case scrolling always
        // proceeds.
        View child = getChildAtPosition((AdapterView) view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            // No scroll is needed when the row is already at the top, or is below the top while
            // the list cannot scroll further down.
            return;
        }

        // One-shot listener: it removes itself when scrolling goes idle and then posts
        // setSelection, so the row snaps exactly to the top. It replaces any scroll listener
        // already set on the list.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    // Select the position once scrolling has stopped
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The Handler binds to the calling thread's looper, so this method must be called from the
        // main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Smooth scroll with the row at offset 0, then the row is marked checked through
                // single choice mode.
                view.smoothScrollToPositionFromTop(position, 0);
                view.setItemChecked(position, true);
            }
        });
    }

    /**
     * Handles a finished model output load in three cases. With no pending hourly output set, it
     * either fetches the next page, closes the screen when the selected day has no outputs, or
     * rebuilds the list. With a pending set and a non-empty selected day, it rebuilds and scrolls
     * to the set's row. Otherwise it fetches the next page.
     */
    public void modelOutputLoaded(){

        if(appDelegate.getHourlyOutputSet() == null) {

            // If no day is selected, or the selected day belongs to another page, the counter
            // advances and that page is requested. For example, page 2 becomes a request for page
            // 3.
            if (appDelegate.getDailyOutputSelected() == null || !appDelegate.getDailyOutputSelected().getPage().equals(appDelegate.getModelOutputPage())) {

                appDelegate.setModelOutputPage(appDelegate.getModelOutputPage() + 1);
                getDataEspecificPage(appDelegate.getModelOutputPage());

            } else if (appDelegate.getDailyOutputSelected().getHourlyOutputs().size() == 0) {
                // Empty day: the flag tells the daily screen that this screen closed. Spinners
                // stop before finish, and the daily list reloads before the selection and the
                // handle are cleared.
                appDelegate.setHourlyPopViewController(true);
                swipeRefreshView.setRefreshing(false);
                progress.setVisibility(View.GONE);
                finish();
                // Assumes the daily screen is still alive, because its static instance is used
                // without a null check.
                DailyOutputViewController.getActivityInstance().reloadDailyOutput();
                appDelegate.setDailyOutputSelected(null);
                setActivityInstance(null);
            } else {
                // Non-empty day: the flag is cleared, the daily list reloads, spinners stop, and
                // this list is rebuilt from the refreshed outputs.
                appDelegate.setHourlyPopViewController(false);
                DailyOutputViewController.getActivityInstance().reloadDailyOutput();
                swipeRefreshView.setRefreshing(false);
                progress.setVisibility(View.GONE);
                setupList();
            }

        }else if(appDelegate.getDailyOutputSelected() != null && appDelegate.getDailyOutputSelected().getHourlyOutputs().size() != 0){

            // Same refresh steps as the non-empty day case, followed by scrolling to the row for
            // the hourly output just saved.
            appDelegate.setHourlyPopViewController(false);
            DailyOutputViewController.getActivityInstance().reloadDailyOutput();
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
            setupList();

            // -1 means no row is selected.
            int index = -1;

            if(appDelegate.getHourlyOutputSet().getIndex() != null) {
                // The index is doubled because each output has a section row before its card, so
                // it lands on that output's section row. Index 3 gives row 6. Index 0 gives row 0,
                // which the next line turns into -1.
                index = (appDelegate.getHourlyOutputSet().getIndex() * 2); //times 2, because of the section rows
                index = (index < 1) ? index = -1 : index;
            }

            // Copied into a final local so the posted runnables can capture it.
            final int finalIndex = index;

            final Handler handler = new Handler();
            // Staged delays of 20, 200 and 100 ms run a scroll, a second scroll that also clears
            // the pending hourly output set, and a final setSelection. Each step runs after the
            // list has had time to lay out the new adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Scroll to position
                    smoothScrollToPosition(listView, finalIndex);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Scroll and select
                            smoothScrollToPosition(listView, finalIndex);
                            appDelegate.setHourlyOutputSet(null);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Scroll and select
                                    listView.setSelection(finalIndex);
                                }
                            }, 100);
                        }
                    }, 200);
                }
            }, 20);



        }else{

            // A pending set with no outputs on the selected day, or with no day selected, makes
            // the counter advance and the next page be fetched.
            appDelegate.setModelOutputPage(appDelegate.getModelOutputPage() + 1);
            getDataEspecificPage(appDelegate.getModelOutputPage());

        }

    }

    /**
     * Empties the selected day's outputs and rebuilds, which leaves only the blank row, then shows
     * the spinner until a load callback hides it.
     */
    public void reloadData(){
        appDelegate.getDailyOutputSelected().setHourlyOutputs(new ArrayList<HourlyOutput>());
        setupList();
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Failure callback. It stops both spinners and then shows an error only while the window is on
     * screen. It reads the static activityInstance, so it expects this screen to still be alive.
     */
    public void farmsLoadedFailed(){

        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);

        if(activityInstance.getWindow().getDecorView().getRootView().isShown() == true) {

            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

        // Guards against a failure that arrives before setupList has built an adapter.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps at most one tracked sheet by dismissing the previous one before a new one is shown.
     */
    public void showBottomSheetDialog() {

        if(hourlyOutputBottomSheetFragment != null) {
            hourlyOutputBottomSheetFragment.dismiss();
        }

        hourlyOutputBottomSheetFragment = new HourlyOutputBottomSheetFragment();
        hourlyOutputBottomSheetFragment.show(getSupportFragmentManager(),hourlyOutputBottomSheetFragment.getTag());
    }

    /**
     * Empties the selected day's outputs and the adapter's list, which is the same object as
     * items, then shows the spinner. An adapter must already exist.
     */
    public void getData(){

        appDelegate.getDailyOutputSelected().setHourlyOutputs(new ArrayList<HourlyOutput>());
        adapter.clear();
        progress.setVisibility(View.VISIBLE);

    }

    /**
     * Pull-to-refresh entry point. The subtitle shows the field name with a loading note until
     * setTitleAndSubtitle runs again in setupList.
     */
    public void refreshData(){

        changeTitle(mContext.getString(R.string.hourly_output));
        changeSubtitle(appDelegate.getFieldSelected().getName()+ " | " + mContext.getString(R.string.loading));

        // Tells the daily screen a refresh is starting, then requests farms for the current user
        // and selected season.
        DailyOutputViewController.getActivityInstance().hourlyOutputWillRefresh();
        new GetFarms().get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());

    }

    /**
     * Requests one page of model outputs for the selected field's season. Without a season no
     * request is made and the spinners stay as they were.
     */
    public void getDataEspecificPage(Integer page) {

        if(appDelegate.getFieldSelected().getFieldSeason() != null){

            new GetModelOutputs().get(mContext, appDelegate.getFieldSelected().getFieldSeason(), page);

        }
    }

    public void addSwipeToRefresh() {

        // The refresh layout must exist in the inflated layout, because its listener is set
        // immediately.
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        // Set a listener to be invoked when the list should be refreshed.

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Setup the type of refresh indicator, colour etc.
        Integer defaultColor = Color.rgb(86, 119, 252);
        // RGB 86, 119, 252 is used for all three scheme slots, so the spinner stays a single
        // colour.
        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);

    }

    /**
     * Shows the historic notice until the user taps CLOSE, which stores the flag. Dismissing the
     * snackbar any other way stores nothing, so the notice returns on the next build.
     */
    public void showHourlyHistoricSnackbar() {

        Boolean hourlyHistoricMessageViewed = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("hourlyHistoricMessageViewed", false);

        if (!hourlyHistoricMessageViewed) {
            // With LENGTH_INDEFINITE the snackbar stays until its action is tapped or it is
            // dismissed. Anchoring it on listView attaches it to this screen's layout.
            Snackbar snackbar = Snackbar.make(listView, mContext.getString(R.string.hourly_historic_message), Snackbar.LENGTH_INDEFINITE)
                .setAction("CLOSE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        savePreferences.SavePreferencesBoolean("hourlyHistoricMessageViewed", true, mContext);
                    }
                });

            snackbar.show();
        }
    }

    /**
     * Builds one LogData entry from the current date, device, language, OS version and user, with
     * the given type and content id. The platform is the fixed value 2. SetLog then sends it.
     */
    public void prepareLog(String type, Integer content) {

        LogData data = new LogData();
        data.setDate(new Date());
        data.setContentId(content);
        data.setDevice(appDelegate.getDevice());
        data.setLanguageUser(appDelegate.getLanguageUser());
        // getOsVersion must be non-null, because toString is called on it directly.
        data.setOs(appDelegate.getOsVersion().toString());
        data.setType(type);
        data.setPlatform(2);
        // A logged-in user must be present in AppDelegate. Otherwise getUserId fails on null.
        data.setUser(appDelegate.getUser_2().getUserId());

        new SetLog().set(mContext,data);
    }

    /**
     * Sets the title and a subtitle of field name and day date, separated by " | ". It needs both
     * the field and the daily output to be selected.
     */
    public void setTitleAndSubtitle() {

        changeTitle(mContext.getString(R.string.hourly_output));

        changeSubtitle(appDelegate.getFieldSelected().getName()  + " | " + dateMethods.dateToString(appDelegate.getDailyOutputSelected().getDate(), appDelegate.getDateFormat()));

    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the screen. The selection and the static handle are
        // then cleared, as the home button does.
        super.onBackPressed();
        appDelegate.setDailyOutputSelected(null);

        finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        // Both helpers assume an action bar is present.
        getSupportActionBar().setTitle(title);
    }
    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null once the screen has closed, so callers must check it before use.
     */
    public static HourlyOutputViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Used with null on close, so that no stale activity is reached through getActivityInstance.
     */
    public static void setActivityInstance(HourlyOutputViewController activityInstance) {
        HourlyOutputViewController.activityInstance = activityInstance;
    }
}
