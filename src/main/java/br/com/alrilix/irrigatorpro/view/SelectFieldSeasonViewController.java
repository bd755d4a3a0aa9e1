/*
 * Shows a screen where the user picks a season for a field, chooses a soil-moisture source (a UGA
 * probe, a Trellis sensor, or manually entered data), reviews the season's growth stages, and
 * saves the result. State is split between this activity's fields and the shared AppDelegate
 * singleton, and a static activityInstance lets other classes call back into the screen. onCreate
 * resets the probe selection, then configureView starts a season fetch; seasonLoaded or
 * seasonFailed then rebuild the list through setupList. The save action runs setData, which
 * validates and sends SetTrellisSensor, SetField or SetFieldSeason. The public callbacks
 * trellisSensorSet, fieldSet and fieldSeasonSet carry the save forward and finally close the
 * screen.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetAvailableSeasons;
import br.com.alrilix.irrigatorpro.get.GetProbes;
import br.com.alrilix.irrigatorpro.get.GetSeasons;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInputOptional;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOption;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionManuallyEnteredData;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSectionProbe;
import br.com.alrilix.irrigatorpro.list_setup.ListItemStage;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Probe;
import br.com.alrilix.irrigatorpro.model.Season;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetField;
import br.com.alrilix.irrigatorpro.set.SetFieldSeason;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetTrellisSensor;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;
import java.util.Date;

public class SelectFieldSeasonViewController extends AppCompatActivity {
    /**
     * Shared singleton that supplies the add-new-field flag, the temporary or selected field, the
     * season lists and the current selections that other screens also read and write.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ListView listView;
    /**
     * Set in configureView and cleared on every path that finishes the screen. Methods that check
     * isShown before showing a message go through getActivityInstance(), so they need this to
     * still be set when they run.
     */
    private static SelectFieldSeasonViewController activityInstance;
    /**
     * Rebuilt by setupList. Both the adapter and the click listener look rows up by position in
     * this list, so the order in which setupList adds rows decides what each position means.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayAdapter adapter;
    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    DateMethods dateMethods = new DateMethods();
    ConversionMethods conversionMethods = new ConversionMethods(this);
    /**
     * Text from the optional description row. getView writes it back into the field whenever the
     * row is redrawn, so it survives list rebuilds, and setData applies it as the saved probe's
     * name.
     */
    String probeName;
    ProgressDialog pg;
    /**
     * Local copy of the chosen season. It decides which season row shows a check mark and whether
     * the growth-stage section is built.
     */
    private Season seasonSelected;
    TextView centerText;
    SwipeRefreshLayout swipeRefreshView;
    /**
     * Toggled by the manually-entered-data row. When true, the probe rows fall back to hint text
     * and setData saves a new probe with id 99999 instead of a picked one.
     */
    Boolean noProbe = false;
    /**
     * One instance is reused across every save attempt made from this screen, and fieldSeasonSet
     * attaches it to the selected field.
     */
    FieldSeason fieldSeason = new FieldSeason();
    /**
     * Whichever of the UGA or Trellis probe probeSelected() filled last. This is the probe that
     * setData names and saves.
     */
    private Probe probeSelected;
    ProgressBar progress;
    Menu mainMenu;
    ArrayList<Probe> probesSelected = new ArrayList<Probe>();
    /**
     * probeSelected() sets this and the Trellis slot so that at most one of the two is non-null
     * after each pick.
     */
    private Probe probeSelectedUGA;
    private Probe probeSelectedTrellis;
    /**
     * Null until onCreateOptionsMenu runs. The season callbacks may run before the menu exists, so
     * every use is null-checked.
     */
    MenuItem itemSave;
    /**
     * Chooses between the swipe spinner and the centre progress bar in getData. setupList clears
     * it again.
     */
    Boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_field_season);
        // initializeData must run first: configureView ends by fetching data, and setupList later
        // reads the probe slots and seasonSelected that initializeData resets.
        initializeData();
        configureView();
    }

    public void configureView() {
        mContext = this;
        // Publishes this screen so other classes can reach it through getActivityInstance().
        setActivityInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-to-refresh starts off. seasonLoaded and seasonFailed turn it on only when there are
        // no seasons, so it works only as a retry.
        swipeRefreshView.setEnabled(false);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // When a new field is being added, the title comes from the temporary field. Otherwise it
        // comes from the selected field, and only that case logs "Fs_a", using 0 as the content id
        // when the field id is null.
        if (appDelegate.getAddingNewField()) {
            if (appDelegate.getTempField().getName() != null && !appDelegate.getTempField().getName().trim().isEmpty()) {
                changeTitle(appDelegate.getTempField().getName());
            }
        } else {
            if (appDelegate.getFieldSelected() != null) {
                if (appDelegate.getFieldSelected().getName() != null && !appDelegate.getFieldSelected().getName().trim().isEmpty()) {
                    changeTitle(appDelegate.getFieldSelected().getName());
                }
                prepareLog("Fs_a", appDelegate.getFieldSelected().getFieldId() != null ? appDelegate.getFieldSelected().getFieldId() : 0);
            }
        }

        // Clears any stage left from an earlier visit, so the stage-date screen only sees a stage
        // tapped here.
        appDelegate.setStageSelected(null);
        getData();
    }

    /**
     * Replaces the row list and creates a new adapter on each call. With two seasons and none
     * selected, the rows are: 0 section, 1–2 seasons, 3 probe section, 4 description input, 5 UGA
     * row (tag 0), 6 Trellis row (tag 1), 7 manual data, 8 blank, nine rows in all. When there are
     * no seasons, items is not replaced, and the adapter is built over whatever list it already
     * held.
     */
    public void setupList() {
        isRefreshing = false;
        if (appDelegate.getSeasons().size() > 0) {
            centerText.setVisibility(View.GONE);
            int i;
            items = new ArrayList<Item>();

            ListItemSection listItemSectionSelectSeason = new ListItemSection();
            listItemSectionSelectSeason.setFirstText(mContext.getString(R.string.select_season));
            items.add(new Item(listItemSectionSelectSeason, listItemSectionSelectSeason.getType()));

            for (i = 0; i < appDelegate.getSeasons().size(); i++) {
                Season season = appDelegate.getSeasons().get(i);
                ListItemOption listItemOptionSeason = new ListItemOption();
                listItemOptionSeason.setFirstText(season.getName());
                listItemOptionSeason.setIndex(season.getIndex());
                listItemOptionSeason.setItem(season);
                listItemOptionSeason.setTag(0);
                items.add(new Item(listItemOptionSeason, listItemOptionSeason.getType()));
            }

            ListItemSectionProbe listItemSectionSelectProbe = new ListItemSectionProbe();
            listItemSectionSelectProbe.setFirstText(mContext.getString(R.string.select_soil_moisture_data_source));
            items.add(new Item(listItemSectionSelectProbe, listItemSectionSelectProbe.getType()));

            ListItemInputOptional listItemInputProbe = new ListItemInputOptional();
            listItemInputProbe.setFirstText(mContext.getString(R.string.description_optional));
            listItemInputProbe.setTag(0);
            items.add(new Item(listItemInputProbe, listItemInputProbe.getType()));

            ListItemOptionAction listItemOptionActionProbeUGA = new ListItemOptionAction();
            listItemOptionActionProbeUGA.setTag(0);
            // The UGA row shows the radio id only for a real UGA pick: the radio id is non-null,
            // the id is not the 99999 manual placeholder, and manual mode is off. Otherwise it
            // gets the localized label, which getView renders as a hint.
            if (probeSelectedUGA != null && probeSelectedUGA.getRadioId() != null && probeSelectedUGA.getProbeId() != 99999 && !noProbe) {
                listItemOptionActionProbeUGA.setFirstText(probeSelectedUGA.getRadioId());
            } else {
                listItemOptionActionProbeUGA.setFirstText(mContext.getString(R.string.uga_probe));
            }
            items.add(new Item(listItemOptionActionProbeUGA, listItemOptionActionProbeUGA.getType()));

            ListItemOptionAction listItemOptionActionProbeTrellis = new ListItemOptionAction();
            listItemOptionActionProbeTrellis.setTag(1);

            // The Trellis row shows the sensor name only when a sensor with a name is picked and
            // manual mode is off. Otherwise it shows the generic label.
            if (probeSelectedTrellis != null && probeSelectedTrellis.getTrellisName() != null && !noProbe) {
                listItemOptionActionProbeTrellis.setFirstText(probeSelectedTrellis.getTrellisName());
            } else {
                listItemOptionActionProbeTrellis.setFirstText(mContext.getString(R.string.trellis_sensor));
            }
            items.add(new Item(listItemOptionActionProbeTrellis, listItemOptionActionProbeTrellis.getType()));

            ListItemOptionManuallyEnteredData listItemOptionManuallyEnteredData = new ListItemOptionManuallyEnteredData();
            listItemOptionManuallyEnteredData.setFirstText(mContext.getString(R.string.manually_entered_data));
            listItemOptionManuallyEnteredData.setIndex(1);
            listItemOptionManuallyEnteredData.setItem(null);
            listItemOptionManuallyEnteredData.setTag(1);
            items.add(new Item(listItemOptionManuallyEnteredData, listItemOptionManuallyEnteredData.getType()));

            // Growth stages are listed only after a season is chosen. Each row shows the stage
            // name, its start date in the app's date format, and its abbreviation.
            if (seasonSelected != null) {
                ListItemSection listItemSectionGrowthStages = new ListItemSection();
                listItemSectionGrowthStages.setFirstText(mContext.getString(R.string.growth_stages));
                items.add(new Item(listItemSectionGrowthStages, listItemSectionGrowthStages.getType()));
                for (i = 0; i < seasonSelected.getCommodity().getMainGrowthStages().size(); i++) {
                    GrowthStage stage = seasonSelected.getCommodity().getMainGrowthStages().get(i);
                    ListItemStage listItemStage = new ListItemStage();
                    listItemStage.setFirstText(stage.getName());
                    listItemStage.setSecondText(mContext.getString(R.string.start_date) + " " + dateMethods.dateToString(stage.getStartDate(), appDelegate.getDateFormat()));
                    listItemStage.setThirdText(seasonSelected.getCommodity().getMainGrowthStages().get(i).getAbbreviation());
                    listItemStage.setItem(stage);
                    items.add(new Item(listItemStage, listItemStage.getType()));
                }
            }

            // A blank row at the end of the list.
            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));
        }
        // getView ignores convertView and inflates a new view for every row. Resource integer ids
        // serve as row-type codes in the switch. Because views are never reused, each text watcher
        // belongs to a single inflated view.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_probe, R.id.text1, items) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v;
                final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Item item = items.get(position);
                switch (item.getType()) {

                    // The indicator is hidden first and then shown only while manual mode is on.
                    // It acts as the on/off mark for the manual-data toggle.
                    case R.integer.list_item_option_manually_entered_data:
                        final ListItemOptionManuallyEnteredData listItemOptionManuallyEnteredData = (ListItemOptionManuallyEnteredData) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_manually_entered_data, null);
                        TextView mainLabelManuallyEnteredData = (TextView) v.findViewById(R.id.main_label);
                        ImageView activeIndicatorManuallyEnteredData = (ImageView) v.findViewById(R.id.disclosure_indicator);
                        activeIndicatorManuallyEnteredData.setVisibility(View.GONE);
                        if (noProbe) {
                            activeIndicatorManuallyEnteredData.setVisibility(View.VISIBLE);
                        } else {
                            activeIndicatorManuallyEnteredData.setVisibility(View.GONE);
                        }
                        mainLabelManuallyEnteredData.setText(listItemOptionManuallyEnteredData.getFirstText());
                        break;
                    case R.integer.list_item_input:
                        final ListItemInput listItemInput = (ListItemInput) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_text, null);
                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);
                        text1.setHint(listItemInput.getFirstText());
                        text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        // The stored name is set before the watcher is attached, so restoring it
                        // does not trigger afterTextChanged.
                        text1.setText(probeName);
                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Both branches store the text in probeName, so the tag does not
                                // change the result.
                                switch (listItemInput.getTag()) {
                                    case 0:
                                        probeName = text1.getText().toString();
                                        break;
                                    default:
                                        probeName = text1.getText().toString();
                                        break;
                                }
                            }
                        });
                        break;
                    case R.integer.list_item_input_optional:
                        final ListItemInputOptional listItemInputOptional = (ListItemInputOptional) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_optional, null);
                        final TextView text1Optional = (TextView) v.findViewById(R.id.main_text);
                        text1Optional.setHint(listItemInputOptional.getFirstText());
                        text1Optional.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        // Same restore-then-watch order as the plain input row, so redrawing the
                        // row does not rewrite probeName.
                        text1Optional.setText(probeName);
                        text1Optional.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Both cases copy the current text into probeName, which setData
                                // reads when saving.
                                switch (listItemInputOptional.getTag()) {
                                    case 0:
                                        probeName = text1Optional.getText().toString();
                                        break;
                                    default:
                                        probeName = text1Optional.getText().toString();
                                        break;
                                }
                            }
                        });
                        break;
                    // Any unknown type, including the trailing blank row, gets an empty layout.
                    // Setting it clickable makes the row handle its own taps.
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);

                        TextView text = (TextView) v.findViewById(R.id.text1);
                        text.setText(listItemSection.getFirstText());
                        // Section headers are clickable only when getHideTapEffect is true.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_section_probe:
                        ListItemSectionProbe listItemSectionProbe = (ListItemSectionProbe) item.getItem();
                        v = vi.inflate(R.layout.list_item_section_probe, null);

                        TextView textProbe = (TextView) v.findViewById(R.id.text1);
                        textProbe.setText(listItemSectionProbe.getFirstText());
                        v.setClickable(listItemSectionProbe.getHideTapEffect());
                        break;
                    case R.integer.list_item_stage:
                        ListItemStage listItemStage = (ListItemStage) item.getItem();
                        v = vi.inflate(R.layout.list_item_stage, null);

                        TextView text1Stage = (TextView) v.findViewById(R.id.text1);
                        TextView text2Stage = (TextView) v.findViewById(R.id.text2);
                        TextView text3Stage = (TextView) v.findViewById(R.id.text3);
                        // The stage abbreviation sits on a rounded rectangle in the app's default
                        // green. The 30dp corner radius is converted to pixels for the current
                        // screen density.
                        RelativeLayout view = (RelativeLayout) v.findViewById(R.id.indicator);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setShape(GradientDrawable.RECTANGLE);
                        gd.setColor(appDelegate.getDefaultGreenColor());
                        gd.setCornerRadius(conversionMethods.convertDiptoPixel(30));
                        view.setBackground(gd);
                        text1Stage.setText(listItemStage.getFirstText());
                        text2Stage.setText(listItemStage.getSecondText());
                        text3Stage.setText(listItemStage.getThirdText());
                        break;
                    case R.integer.list_item_option:
                        final ListItemOption listItemOption = (ListItemOption) item.getItem();
                        v = vi.inflate(R.layout.list_item_option, null);
                        TextView textOption = (TextView) v.findViewById(R.id.main_label);
                        ImageView checkImage = (ImageView) v.findViewById(R.id.disclosure_indicator);
                        checkImage.setVisibility(View.GONE);
                        Season season = (Season) listItemOption.getItem();
                        // The check mark appears only on the row whose season id equals the
                        // selected one. The ids are compared with equals, not by reference.
                        if (seasonSelected != null) {
                            if (seasonSelected.getSeasonId().equals(season.getSeasonId())) {
                                checkImage.setVisibility(View.VISIBLE);
                            }
                        }
                        textOption.setText(listItemOption.getFirstText());
                        break;
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView textOptionAction = (TextView) v.findViewById(R.id.main_label);
                        // A real selection is shown as normal text. Otherwise the label is set as
                        // a hint, so an empty choice looks like a placeholder. The Trellis case
                        // does not check the sensor name here, unlike setupList.
                        switch (listItemOptionAction.getTag()) {
                            case 0:
                                if (probeSelectedUGA != null && probeSelectedUGA.getRadioId() != null && probeSelectedUGA.getProbeId() != 99999 && !noProbe) {
                                    textOptionAction.setText(listItemOptionAction.getFirstText());
                                } else {
                                    textOptionAction.setHint(listItemOptionAction.getFirstText());
                                }
                                break;
                            case 1:
                                if (probeSelectedTrellis != null && !noProbe) {
                                    textOptionAction.setText(listItemOptionAction.getFirstText());
                                } else {
                                    textOptionAction.setHint(listItemOptionAction.getFirstText());
                                }
                                break;
                        }
                        break;
                }
                return v;
            }

        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row type decides the action. The checks are independent ifs, and each row
                // type matches at most one of them.
                Item item = items.get(position);

                if (item.getType() == R.integer.list_item_option) {
                    ListItemOption listItemOption = (ListItemOption) item.getItem();
                    Season season = (Season) listItemOption.getItem();
                    // A tapped season is stored locally and in AppDelegate. When a new field is
                    // being added, it is also written into the temporary field's FieldSeason,
                    // which is created if missing. The list is then rebuilt so the check mark and
                    // the growth stages update.
                    seasonSelected = season;
                    appDelegate.setSeasonSelected(seasonSelected);
                    if (appDelegate.getAddingNewField()) {
                        if (appDelegate.getTempField().getFieldSeason() == null) {
                            appDelegate.getTempField().setFieldSeason(new FieldSeason());
                            appDelegate.getTempField().getFieldSeason().setSeason(seasonSelected);
                        } else {
                            appDelegate.getTempField().getFieldSeason().setSeason(seasonSelected);
                        }
                    }
                    setupList();
                }
                if (item.getType() == R.integer.list_item_option_action) {
                    ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                    switch (listItemOptionAction.getTag()) {
                        case 0:
                            // The flag tells probeSelected() to fill the UGA slot when the pick
                            // comes back. If a Trellis sensor is current, the radio id on the
                            // shared selected probe is cleared before the probe picker opens.
                            appDelegate.setProbeFromUGA(true);
                            if (probeSelectedTrellis != null) {
                                appDelegate.getProbeSelected().setRadioId(null);
                            }
                            Intent selectProbeIntent = new Intent(mContext,
                                    SelectProbeViewController.class);
                            startActivity(selectProbeIntent);
                            break;
                        case 1:
                            // The flag tells probeSelected() to fill the Trellis slot. The Trellis
                            // login screen opens next.
                            appDelegate.setProbeFromUGA(false);
                            Intent trellisLoginIntent = new Intent(mContext,
                                    TrellisLoginViewController.class);
                            startActivity(trellisLoginIntent);
                            break;
                    }
                }
                if (item.getType() == R.integer.list_item_option_manually_entered_data) {
                    // Manual mode only redraws the existing rows; they are not rebuilt. getView
                    // re-reads noProbe to switch the indicator and the probe labels between text
                    // and hint.
                    noProbe = !noProbe;
                    adapter.notifyDataSetChanged();
                }

                if (item.getType() == R.integer.list_item_stage) {
                    ListItemStage listItemStage = (ListItemStage) item.getItem();
                    GrowthStage stage = (GrowthStage) listItemStage.getItem();

                    // Eleven properties are copied into a new GrowthStage, so the stage-date
                    // screen works on a separate object, not the one inside the season's stage
                    // list. Properties not listed here are not carried over.
                    appDelegate.setStageSelected(new GrowthStage());
                    appDelegate.getStageSelected().setGrowthStagesId(stage.getGrowthStagesId());
                    appDelegate.getStageSelected().setName(stage.getName());
                    appDelegate.getStageSelected().setEndDate(stage.getEndDate());
                    appDelegate.getStageSelected().setAbbreviation(stage.getAbbreviation());
                    appDelegate.getStageSelected().setKeyEvent(stage.isKeyEvent());
                    appDelegate.getStageSelected().setCommodity(stage.getCommodity());
                    appDelegate.getStageSelected().setDescr(stage.getDescr());
                    appDelegate.getStageSelected().setDwu(stage.getDwu());
                    appDelegate.getStageSelected().setDuration(stage.getDuration());
                    appDelegate.getStageSelected().setStartDate(stage.getStartDate());
                    appDelegate.getStageSelected().setIndex(stage.getIndex());

                    Intent intent = new Intent(mContext, SelectStageDateViewController.class);
                    mContext.startActivity(intent);

                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is hidden while there are no seasons. seasonLoaded and seasonFailed update it again
        // after each fetch.
        getMenuInflater().inflate(R.menu.menu_select_field_season, menu);
        mainMenu = menu;
        itemSave = menu.findItem(R.id.action_save);
        if (appDelegate.getSeasons().size() == 0) {
            itemSave.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up clears the shared season choice, closes the screen and drops the static
                // reference, the same as onBackPressed.
                appDelegate.setSeasonSelected(null);
                finish();
                setActivityInstance(null);
                return true;
            case R.id.action_save:
                setData();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty season list hides save, turns on pull-to-refresh and shows a notice. A non-empty
     * list starts a probe fetch and shows save. The list is rebuilt in both cases when the season
     * list is non-null, and the progress bar is hidden even when it is null.
     */
    public void seasonLoaded() {
        swipeRefreshView.setEnabled(false);
        if (appDelegate.getSeasons() != null) {
            if (appDelegate.getSeasons().size() == 0) {
                if (itemSave != null) {
                    itemSave.setVisible(false);
                }
                swipeRefreshView.setEnabled(true);
                centerText.setVisibility(View.VISIBLE);
                centerText.setText(mContext.getString(R.string.no_season_available));
            } else {
                new GetProbes().get(mContext);
                if (itemSave != null) {
                    itemSave.setVisible(true);
                }
            }
            setupList();
        }
        progress.setVisibility(View.GONE);
    }

    /**
     * With no seasons, the screen switches to a pull-to-refresh retry state. Otherwise the first
     * season becomes AppDelegate's selection, but the local seasonSelected is left as it was.
     */
    public void seasonFailed() {
        if (appDelegate.getSeasons() != null && appDelegate.getSeasons().size() == 0) {
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
            if (itemSave != null) {
                itemSave.setVisible(false);
            }
            swipeRefreshView.setEnabled(true);
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        } else {
            appDelegate.setSeasonSelected(appDelegate.getSeasons().get(0));
        }
        progress.setVisibility(View.GONE);
        // The connection error is shown only when the activity's window is on screen.
        if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
        setupList();
    }

    /**
     * Links the chosen season and the temporary field, clears the soil type choice, and publishes
     * fieldSeason as the new field season before sending it. fieldSeasonSet later reads its id
     * from there. Logs "Fi_s" with the temporary field's id.
     */
    public void fieldSet() {
        fieldSeason.setSeason(appDelegate.getSeasonSelected());
        fieldSeason.setField(appDelegate.getTempField());
        appDelegate.setSoilTypeSelected(null);
        appDelegate.setNewFieldSeason(fieldSeason);
        new SetFieldSeason().set(fieldSeason, mContext);
        prepareLog("Fi_s", appDelegate.getTempField().getFieldId());
    }

    /**
     * Re-enables save so the user can retry. It expects pg to have been created by showProgress
     * before the field request went out.
     */
    public void fieldSetFailed() {
        if (itemSave != null) {
            itemSave.setEnabled(true);
        }
        pg.dismiss();
        if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Last step of a successful save: it closes the dialog, re-enables save, resets the temporary
     * field and picks the first available season again. The branch on the add-new-field flag then
     * decides which screens close and which refresh.
     */
    public void fieldSeasonSet() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        if (itemSave != null) {
            itemSave.setEnabled(true);
        }
        appDelegate.setTempField(new Field());
        if (appDelegate.getAvailableSeasons().size() > 0) {
            appDelegate.setAvailableSeasonSelected(appDelegate.getAvailableSeasons().get(0));
        }
        // For a new field, the flag is cleared and the location, add-field and current screens are
        // closed before the fields list is told through fieldSet. The add-field screen is expected
        // to exist on this path, unlike the null-checked screens.
        if (appDelegate.getAddingNewField()) {
            appDelegate.setAddingNewField(false);
            if (SelectFieldLocationViewController.getActivityInstance() != null) {
                SelectFieldLocationViewController.getActivityInstance().finish();
                SelectFieldLocationViewController.setActivityInstance(null);
            }
            AddFieldViewController.getActivityInstance().finish();
            AddFieldViewController.setActivityInstance(null);
            if (SelectStageDateViewController.getActivityInstance() != null) {
                SelectStageDateViewController.setActivityInstance(null);
            }
            getActivityInstance().finish();
            setActivityInstance(null);
            FieldsViewController.getActivityInstance().fieldSet();
        } else {
            // For an existing field, the saved field season is attached to it and the fields and
            // detail screens refresh. The static references of the existing-fields and stage-date
            // screens are cleared, but those screens are not finished.
            appDelegate.getFieldSelected().setFieldSeason(fieldSeason);
            FieldsViewController.getActivityInstance().refreshData();
            if (DetailViewController.getActivityInstance() != null) {
                DetailViewController.getActivityInstance().refreshData();
            }
            if (ExistingFieldsViewController.getActivityInstance() != null) {
                ExistingFieldsViewController.setActivityInstance(null);
            }

            if (SelectStageDateViewController.getActivityInstance() != null) {
                SelectStageDateViewController.setActivityInstance(null);
            }

            getActivityInstance().finish();
            setActivityInstance(null);
        }

        // Logs "Fs_s" with the id of the field season published before the request.
        prepareLog("Fs_s", appDelegate.getNewFieldSeason().getFieldSeasonId());
    }

    /**
     * Closes the dialog and re-enables save. The error message appears only if the window is
     * visible.
     */
    public void fieldSeasonSetFailed() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        if (itemSave != null) {
            itemSave.setEnabled(true);
        }
        if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Clears the cached sensor list. A selected Trellis sensor is dropped when nothing else is
     * selected, or when the selected probe has the same id and name, in which case both slots are
     * cleared. A different selected probe keeps the Trellis slot as it is.
     */
    public void trellisLogout() {
        appDelegate.setTrellisSensors(new ArrayList<Probe>());
        if (probeSelectedTrellis != null) {
            if (probeSelected != null) {
                if (probeSelectedTrellis.getProbeId().equals(probeSelected.getProbeId()) && probeSelectedTrellis.getTrellisName().equals(probeSelected.getTrellisName())) {
                    probeSelectedTrellis = null;
                    probeSelected = null;
                }
            } else {
                probeSelectedTrellis = null;
            }
        }
        setupList();
    }

    /**
     * Stores the sensor from the completed Trellis save and then continues the save: the whole
     * field for a new field, or only the field season for an existing one.
     */
    public void trellisSensorSet(Probe trellisSensor) {
        probeSelectedTrellis = trellisSensor;

        if (appDelegate.getAddingNewField()) {
            setField();
        } else {
            setFieldSeason();
        }
    }

    /**
     * Same recovery as the other failure callbacks: save becomes usable again, the dialog closes,
     * and an error shows if the screen is visible.
     */
    public void trellisSensorSetFailed() {
        if (itemSave != null) {
            itemSave.setEnabled(true);
        }
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Starts with no probe picked. The season is restored from the temporary field's FieldSeason
     * only when both the FieldSeason and its season are non-null.
     */
    public void initializeData() {
        appDelegate.setProbeSelected(null);
        probeSelectedUGA = null;
        probeSelectedTrellis = null;
        if (appDelegate.getTempField().getFieldSeason() != null) {
            if (appDelegate.getTempField().getFieldSeason().getSeason() != null) {
                seasonSelected = appDelegate.getTempField().getFieldSeason().getSeason();
            }
        }
    }

    public void refreshData() {
        isRefreshing = true;
        getData();
    }

    /**
     * Seasons are fetched on every call. Available seasons are fetched only while that cache is
     * empty, so they load once and are then reused.
     */
    public void getData() {
        if (isRefreshing) {
            swipeRefreshView.setRefreshing(true);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
        new GetSeasons().get(mContext);
        if (appDelegate.getAvailableSeasons().size() == 0) {
            new GetAvailableSeasons().get(mContext);
        }
    }

    /**
     * Picks up the season from AppDelegate, where the stage-date screen may have changed it, then
     * rebuilds. adapter.clear() empties the items list it wraps, so setupList must have run at
     * least once before this is called.
     */
    public void reloadStageData() {
        if (appDelegate.getSeasonSelected() != null) {
            seasonSelected = appDelegate.getSeasonSelected();
        }
        adapter.clear();
        setupList();
    }

    /**
     * Picking a probe turns manual mode off. The flag set by the tapped row decides which slot
     * takes the pick, and the other slot is cleared.
     */
    public void probeSelected() {
        noProbe = false;
        if (appDelegate.getProbeFromUGA()) {
            probeSelectedUGA = appDelegate.getProbeSelected();
            probeSelected = probeSelectedUGA;
            probeSelectedTrellis = null;
        } else {
            probeSelectedUGA = null;
            probeSelectedTrellis = appDelegate.getProbeSelected();
            probeSelected = probeSelectedTrellis;
        }
        setupList();
    }

    /**
     * Builds the probe list and validates it together with the season. Example: in manual mode
     * with the name "North", the list is one new Probe with id 99999 and name "North", and because
     * noProbe is true the save takes the "U" branch. A picked Trellis sensor outside manual mode
     * is saved through SetTrellisSensor first; otherwise a new field goes through SetField and an
     * existing field through SetFieldSeason.
     */
    public void setData() {
        SetField setField;
        probesSelected = new ArrayList<Probe>();

        if (!noProbe) {
            if (probeSelected != null) {
                probeSelected.setName(probeName);
                probesSelected.add(probeSelected);
            }
        } else {
            probeSelected = new Probe();
            probeSelected.setProbeId(99999);
            probeSelected.setName(probeName);
            probesSelected.add(probeSelected);
        }

        fieldSeason.setProbes(probesSelected);
        ValidationReturn validationReturn = validationMethods.validateFieldSeason(appDelegate.getSeasonSelected(), probeSelected);
        if (validationReturn.getValid()) {
            if (probeSelectedTrellis != null && !noProbe) {
                if (itemSave != null) {
                    itemSave.setEnabled(false);
                }
                // Type "T" marks the Trellis path. trellisSensorSet then continues with the field
                // or the field season.
                probeSelected.setType("T");
                showProgress();
                new SetTrellisSensor().set(mContext, probeSelected);
            } else {
                if (appDelegate.getAddingNewField()) {
                    probeSelected.setType("U");
                    if (itemSave != null) {
                        itemSave.setEnabled(false);
                    }
                    showProgress();
                    setField = new SetField();
                    setField.set(mContext, appDelegate.getTempField());
                } else {
                    if (appDelegate.getSeasonSelected() != null) {
                        fieldSeason.setSeason(appDelegate.getSeasonSelected());
                    }

                    probeSelected.setType("U");
                    if (itemSave != null) {
                        itemSave.setEnabled(false);
                    }
                    showProgress();
                    fieldSeason.setSeason(appDelegate.getSeasonSelected());
                    fieldSeason.setField(appDelegate.getFieldSelected());
                    // This local list hides the field of the same name. The field season gets a
                    // new one-element list holding the probe named from probeName.
                    ArrayList<Probe> probesSelected = new ArrayList<Probe>();
                    probesSelected.add(probeSelected);
                    probeSelected.setName(probeName);
                    fieldSeason.setProbes(probesSelected);
                    appDelegate.setNewFieldSeason(fieldSeason);
                    new SetFieldSeason().set(fieldSeason, mContext);
                }
            }
        } else {
            // Validation failures show the message from validateFieldSeason, but only while the
            // screen is visible.
            if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                messageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Validates the season against the Trellis sensor just saved, then sends the temporary field.
     */
    public void setField() {
        ValidationReturn validationReturn = validationMethods.validateFieldSeason(appDelegate.getSeasonSelected(), probeSelectedTrellis);
        if (validationReturn.getValid()) {
            SetField setField = new SetField();
            setField.set(mContext, appDelegate.getTempField());
        } else {
            if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                messageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Validates the same way, then links the season and the selected field. The field season is
     * published to AppDelegate before sending, so fieldSeasonSet can log its id. The probe list is
     * the one setData put on fieldSeason.
     */
    public void setFieldSeason() {
        ValidationReturn validationReturn = validationMethods.validateFieldSeason(appDelegate.getSeasonSelected(), probeSelectedTrellis);
        if (validationReturn.getValid()) {
            fieldSeason.setSeason(appDelegate.getSeasonSelected());
            fieldSeason.setField(appDelegate.getFieldSelected());
            appDelegate.setNewFieldSeason(fieldSeason);
            new SetFieldSeason().set(fieldSeason, mContext);
        } else {
            if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                messageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Any earlier dialog is dismissed first, so only one saving dialog is shown. The static
     * activity instance is used as the dialog's window context.
     */
    public void showProgress() {
        if (pg != null) {
            pg.dismiss();
        }
        pg = ProgressDialog.show(activityInstance, null, mContext.getResources().getString(R.string.saving));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Sends one usage log entry with the current time, device, user language, OS version, platform
     * code 2 and user id. The type code and content id come from the caller.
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
        new SetLog().set(mContext, logData);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the screen. The lines after it clear the shared
        // season choice and the static reference, as the up button does.
        super.onBackPressed();
        appDelegate.setSeasonSelected(null);
        finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns the live screen, or null once it has finished through one of the paths above.
     */
    public static SelectFieldSeasonViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectFieldSeasonViewController activityInstance) {
        SelectFieldSeasonViewController.activityInstance = activityInstance;
    }
}
