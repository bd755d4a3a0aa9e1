/*
 * Shows a screen listing the probe readings history kept in AppDelegate, grouped under date
 * headers. configureView runs once the layout is set. It starts a GetProbeHistory load only when a
 * farm is selected and that farm has a fields list, and it logs the screen view through SetLog.
 * probeHistoryLoaded and probeHistoryLoadFailed are public entry points that hide the spinner and
 * then either build the list or show a connection error. setupList flattens the history into typed
 * Items, and an anonymous ArrayAdapter inflates a different layout for each item type. A static
 * activityInstance exposes the running screen and is cleared when the user leaves through home or
 * back.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetProbeHistory;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeData;
import br.com.alrilix.irrigatorpro.list_setup.ListItemProbeDataFarm;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ProbeData;
import br.com.alrilix.irrigatorpro.model.ProbeHistory;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;

public class ProbeDataViewController extends AppCompatActivity {

    /**
     * Static handle to the running screen, read through getActivityInstance. configureView sets
     * it, and both exit paths (the home button and back) reset it to null.
     */
    private static ProbeDataViewController activityInstance;

    //IMPORTS
    Context mContext;

    //METHODS
    ArrayAdapter adapter;
    /**
     * Shared singleton read by nearly every method here: farm selection, probe history, date and
     * number formats, and user and device info for logging.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Built with this activity during field initialisation. It formats numbers, picks battery
     * colours and gives the fallback probe name.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    DateMethods dateMethods = new DateMethods();
    /**
     * Assigned in configureView once mContext is set. probeHistoryLoadFailed uses the static
     * MessageMethods.showMessage instead of this instance.
     */
    MessageMethods messageMethods;

    //WIDGETS
    ListView listView;
    /**
     * The progress bar and centerText share the status area. The spinner shows while history
     * loads, and centerText carries the empty or error message and is hidden once rows are shown.
     */
    ProgressBar progress;
    TextView centerText;

    //LISTAS
    ArrayList<Item> items = new ArrayList<>();

    Menu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_probe_data);
        // Must come after setContentView, because configureView looks up the list, the spinner and
        // the text in the view_probe_data layout.
        configureView();
    }

    /* CONFIGURAÇÕES DE VIEW */
    public void configureView(){

        //IMPORTS
        mContext = this;
        // Published before the load starts, so the static handle is already set while the request
        // is in flight.
        activityInstance = this;

        //CONFIGURACOES
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) this.findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);

        // Hidden by default; it becomes visible only when there is nothing to list or the load
        // fails.
        centerText.setVisibility(View.GONE);

        changeTitle(mContext.getString(R.string.action_sent));

        // Both the selected farm and its fields list must be non-null. Otherwise no request is
        // made, the spinner is not touched and the no-data message is shown instead.
        if(appDelegate.getFarmSelected() != null && appDelegate.getFarmSelected().getFields() != null){
            getProbeHistory();
        }else{
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_probe_data_available));
        }

        // Logs type "P_h" with content id 0 on every configureView call, whichever branch above
        // ran.
        prepareLog("P_h", 0);
    }

    /* CONFIGURACOES DE LISTA */
    public void setupList() {

        // Rebuilt from scratch on each call, so a second load replaces the rows instead of
        // appending to them. The adapter below is also created anew over this list.
        items = new ArrayList<>();

        // Appended only at the very end, and only when the history has entries.
        ListItemBlank listItemBlank = new ListItemBlank();

        // For empty history only the message is set. The adapter is still built over the empty
        // items list, which clears any rows shown before.
        if(appDelegate.getProbeHistory().size() <= 0){
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_probe_data_sent));
        }else{
            centerText.setVisibility(View.GONE);

            // Worked example: two history entries holding 3 and 1 readings give a header, 3 rows,
            // a header, 1 row and the trailing blank, which is 7 items.
            for(int i = 0; i < appDelegate.getProbeHistory().size(); i++){
                ProbeHistory probeHistory = appDelegate.getProbeHistory().get(i);

                ListItemSection listItemSectionProbeHistory = new ListItemSection();
                // The header text comes from DateMethods.setSectionDays for the date of this
                // history entry.
                listItemSectionProbeHistory.setFirstText(dateMethods.setSectionDays(mContext, probeHistory.getDate()));
                items.add(new Item(listItemSectionProbeHistory, listItemSectionProbeHistory.getType()));

                for(int j = 0; j < probeHistory.getProbeDatas().size(); j++){
                    ProbeData probeData = probeHistory.getProbeDatas().get(j);

                    // A farm name that is non-blank after trimming selects the farm layout. A
                    // null, empty or whitespace-only name falls through to the plain row.
                    if(probeData.getFarmName() != null && probeData.getFarmName().trim().length() > 0){
                        ListItemProbeDataFarm listItemProbeDataFarm = new ListItemProbeDataFarm();
                        listItemProbeDataFarm.setProbeData(probeData);
                        // getView fills a farm row only when its tag is 0, and every farm row
                        // built here gets 0.
                        listItemProbeDataFarm.setTag(0);

                        listItemProbeDataFarm.setFarmText(probeData.getFarmName());

                        // First line is "Field | Probe" when both names are non-blank, the field
                        // alone when the probe name is blank, and the getProbeNotInFarmName
                        // fallback from the node address when the field name is blank, whatever
                        // the probe name.
                        if(probeData.getFieldName() != null && probeData.getFieldName().trim().length() > 0){
                            if(probeData.getProbeName() != null && probeData.getProbeName().trim().length() > 0){
                                listItemProbeDataFarm.setFirstText(probeData.getFieldName() + " | " + probeData.getProbeName());
                            }else{
                                listItemProbeDataFarm.setFirstText(probeData.getFieldName());
                            }
                        }else{
                            listItemProbeDataFarm.setFirstText(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));
                        }

                        // Second line is the node address plus the reading time, formatted with
                        // AppDelegate's hour date format.
                        listItemProbeDataFarm.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHour()));
                        // The three sm values are shown at one-decimal precision under the sp8,
                        // sp16 and sp24 labels.
                        listItemProbeDataFarm.setThirdText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm1(), appDelegate.getPrecisionFormatOne()) + " | " + mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm2(), appDelegate.getPrecisionFormatOne()) + " | " + mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm3(), appDelegate.getPrecisionFormatOne()));
                        // Both temperatures are shown with zero decimals, and the degree sign and
                        // F are appended as text without any unit conversion.
                        listItemProbeDataFarm.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(), appDelegate.getPrecisionFormatZero()) + "\u00b0F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(), appDelegate.getPrecisionFormatZero()) + "\u00b0F");
                        // Battery life is formatted with zero decimals and a % sign. The voltage
                        // from getBatt is concatenated as-is with V and does not go through the
                        // precision formatter.
                        listItemProbeDataFarm.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(), appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                        listItemProbeDataFarm.setSixthText(probeData.getUserName());
                        items.add(new Item(listItemProbeDataFarm, listItemProbeDataFarm.getType()));
                    }else{
                        // Builds the same texts as the farm branch, without the farm line, so
                        // changes to row text must be made in both branches.
                        ListItemProbeData listItemProbeData = new ListItemProbeData();
                        listItemProbeData.setProbeData(probeData);

                        if(probeData.getFieldName() != null && probeData.getFieldName().trim().length() > 0){
                            if(probeData.getProbeName() != null && probeData.getProbeName().trim().length() > 0){
                                listItemProbeData.setFirstText(probeData.getFieldName() + " | " + probeData.getProbeName());
                            }else{
                                listItemProbeData.setFirstText(probeData.getFieldName());
                            }
                        }else{
                            listItemProbeData.setFirstText(descriptionMethods.getProbeNotInFarmName(probeData.getNodeAddr()));
                        }

                        listItemProbeData.setSecondText(probeData.getNodeAddr() + " | " + dateMethods.dateToString(probeData.getDate(), appDelegate.getDateFormatHour()));
                        listItemProbeData.setThirdText(mContext.getString(R.string.sp8) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm1(), appDelegate.getPrecisionFormatOne()) + " | " + mContext.getString(R.string.sp16) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm2(), appDelegate.getPrecisionFormatOne()) + " | " + mContext.getString(R.string.sp24) + ": " + descriptionMethods.setDescriptionDouble(probeData.getSm3(), appDelegate.getPrecisionFormatOne()));
                        listItemProbeData.setFourthText(mContext.getString(R.string.max_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp1(), appDelegate.getPrecisionFormatZero()) + "\u00b0F | " + mContext.getString(R.string.min_temp) + ": " + descriptionMethods.setDescriptionDouble(probeData.getTemp2(), appDelegate.getPrecisionFormatZero()) + "\u00b0F");
                        listItemProbeData.setFifthText(mContext.getString(R.string.battery_life) + " " + descriptionMethods.setDescriptionDouble(probeData.getBattLife(), appDelegate.getPrecisionFormatZero()) + "% | " + mContext.getString(R.string.battery_power) + " " + probeData.getBatt() + "V");
                        listItemProbeData.setSixthText(probeData.getUserName());
                        items.add(new Item(listItemProbeData, listItemProbeData.getType()));
                    }
                }
            }

            // A trailing blank spacer goes after the last section.
            items.add(new Item(listItemBlank, listItemBlank.getType()));
        }

        // Rows are drawn by the overriding getView, which inflates its own layouts. The layout and
        // text id passed here do not shape the rows it returns.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_probe_connection, R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // convertView is not reused: each call inflates a new view for the item's type.
                View v = null;

                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Pegando o item
                final Item item = items.get(position);

                // Ajustando Valores
                switch (item.getType()) {

                    // list_item_probe_data
                    case R.integer.list_item_probe_data:
                        // Getting our data object
                        ListItemProbeData listItemProbeData = (ListItemProbeData) item.getItem();

                        // Resources to our view
                        v = vi.inflate(R.layout.list_item_probe_data, null);

                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);
                        TextView text3 = (TextView) v.findViewById(R.id.text3);
                        TextView text4 = (TextView) v.findViewById(R.id.text4);
                        TextView text5 = (TextView) v.findViewById(R.id.text5);
                        TextView text6 = (TextView) v.findViewById(R.id.text6);
                        // Small battery indicator whose background becomes a solid shape coloured
                        // by battery life.
                        View indicatorStatus = v.findViewById(R.id.indicatorBattery);

                        GradientDrawable bgShape = new GradientDrawable();
                        // The colour comes from getBatteryStatusColor on battery life truncated
                        // with intValue, so a null battery life here would throw a
                        // NullPointerException.
                        bgShape.setColor(descriptionMethods.getBatteryStatusColor(listItemProbeData.getProbeData().getBattLife().intValue()));

                        // Setting values
                        text1.setText(listItemProbeData.getFirstText());
                        text1.setText(listItemProbeData.getFirstText());
                        text2.setText(listItemProbeData.getSecondText());
                        text3.setText(listItemProbeData.getThirdText());
                        text4.setText(listItemProbeData.getFourthText());
                        text5.setText(listItemProbeData.getFifthText());
                        text6.setText(listItemProbeData.getSixthText());
                        indicatorStatus.setBackground(bgShape);

                        // Hide the tap effect?
                        v.setClickable(listItemProbeData.getHideTapEffect());

                        break;

                    // list_item_probe_data_farm
                    case R.integer.list_item_probe_data_farm:
                        // Getting our data object
                        ListItemProbeDataFarm listItemProbeDataFarm = (ListItemProbeDataFarm) item.getItem();

                        // Resources to our view
                        v = vi.inflate(R.layout.list_item_probe_data_farm, null);

                        // The farm layout has an extra farmText view above the same six text
                        // lines.
                        TextView farmText = (TextView) v.findViewById(R.id.farmText);
                        text1 = (TextView) v.findViewById(R.id.text1);
                        text2 = (TextView) v.findViewById(R.id.text2);
                        text3 = (TextView) v.findViewById(R.id.text3);
                        text4 = (TextView) v.findViewById(R.id.text4);
                        text5 = (TextView) v.findViewById(R.id.text5);
                        text6 = (TextView) v.findViewById(R.id.text6);

                        indicatorStatus = v.findViewById(R.id.indicatorBattery);

                        bgShape = new GradientDrawable();
                        bgShape.setColor(descriptionMethods.getBatteryStatusColor(listItemProbeDataFarm.getProbeData().getBattLife().intValue()));

                        // setupList always sets tag 0, so this branch runs for every farm row; any
                        // other tag would leave the inflated texts untouched.
                        if(listItemProbeDataFarm.getTag() == 0){
                            text1.setText(listItemProbeDataFarm.getFirstText());

                            // Farm name, the other lines and the battery colour are applied only
                            // when AppDelegate's getProbeData is non-null. That is a separate
                            // value from the history list, and without it only the first line
                            // appears.
                            if(appDelegate.getProbeData() != null) {
                                farmText.setText(listItemProbeDataFarm.getFarmText());
                                text1.setText(listItemProbeDataFarm.getFirstText());
                                text2.setText(listItemProbeDataFarm.getSecondText());
                                text3.setText(listItemProbeDataFarm.getThirdText());
                                text4.setText(listItemProbeDataFarm.getFourthText());
                                text5.setText(listItemProbeDataFarm.getFifthText());
                                text6.setText(listItemProbeDataFarm.getSixthText());
                                indicatorStatus.setBackground(bgShape);
                            }
                        }

                        // Hide the tap effect?
                        v.setClickable(listItemProbeDataFarm.getHideTapEffect());

                        break;

                    // list_item_section
                    case R.integer.list_item_section:
                        // Getting our data object
                        ListItemSection listItemSection = (ListItemSection) item.getItem();

                        // Resources to our view
                        v = vi.inflate(R.layout.list_item_section, null);

                        // Our widgets
                        text1 = (TextView) v.findViewById(R.id.text1);

                        // Setting values
                        text1.setText(listItemSection.getFirstText());

                        // Hide the tap effect?
                        v.setClickable(listItemSection.getHideTapEffect());

                        break;

                    // list_item_blank
                    default:
                        // Resources to our view
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable row handles the touch itself, so the blank spacer shows no
                        // list highlight and triggers no item click.
                        v.setClickable(true);

                        break;
                }

                return v;
            }
        };

        // Replaces any previous adapter, so the list always reflects the items just built.
        listView.setAdapter(adapter);

        // Click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping a row only reads its item type; no action follows.
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Getting the item
                Item item = items.get(position);

                // Nenhuma ação ao clicar
                item.getType().intValue();
            }
        });

    }

    /* CONFIGURAÇÕES DE MENU */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        switch (item.getItemId()) {
            // The up arrow closes the screen and clears the static handle, the same as the back
            // button.
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Histórico de sondas carregado */
    public void probeHistoryLoaded(){
        // Success path: hides the message and spinner, then builds rows from AppDelegate's probe
        // history, so that history must already be stored when this is called.
        centerText.setVisibility(View.GONE);

        progress.setVisibility(View.GONE);

        setupList();
    }

    /* Erro ao carregar o histórico de sondas */
    public void probeHistoryLoadFailed(){
        // Failure path: shows the connection error label in place of the list and stops the
        // spinner.
        centerText.setText(mContext.getString(R.string.connection_error_label));
        centerText.setVisibility(View.VISIBLE);

        progress.setVisibility(View.GONE);

        // The error popup appears only when the window's root view is shown, so no message pops up
        // while the screen is not visible. This relies on activityInstance being set.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /* Carregando o histórico de sondas */
    public void getProbeHistory(){
        // The spinner stays visible until probeHistoryLoaded or probeHistoryLoadFailed hides it.
        progress.setVisibility(View.VISIBLE);

        GetProbeHistory getProbeHistory = new GetProbeHistory();
        getProbeHistory.get(mContext);
    }

    /**
     * Builds a log record stamped with the current time, the device, the user language, the OS
     * version, the user id from getUser_2 and platform code 2, then hands it to SetLog with this
     * context.
     */
    public void prepareLog(String type, Integer content){
        final LogData logData = new LogData();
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
        // Leaving with back also clears the static handle, the same as the home button path.
        super.onBackPressed();
        finish();
        setActivityInstance(null);

    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null once the screen has been left through home or back.
     */
    public static ProbeDataViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(ProbeDataViewController activityInstance) {
        ProbeDataViewController.activityInstance = activityInstance;
    }
}
