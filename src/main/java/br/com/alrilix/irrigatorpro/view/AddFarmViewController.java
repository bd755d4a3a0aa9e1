/*
 * Android screen for entering a new farm's name, address, zip code and city as a list of rows,
 * where each row reads its starting value from, and writes edits straight into, the shared temp
 * farm held by AppDelegate. onCreate calls configureView, which builds the helpers, sets the
 * title, fills the list through setupList and sends a log entry. The Save action runs setData,
 * which copies the selected city and the user onto the temp farm, validates it, disables the
 * confirm button and passes the farm to SetFarm. farmSet and farmSetFailed are public outcome
 * handlers that re-enable the button and then either reload the farms and reset state or show an
 * error. A static activityInstance lets other screens reach this activity; it is set on creation
 * and cleared when the screen closes itself.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.edit.AutomaticLogin;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInputCentered;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetFarm;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Date;

public class AddFarmViewController extends AppCompatActivity {

    /**
     * Static handle to the live screen, read through getActivityInstance; it is set in
     * configureView and nulled on the home, back and successful-save exits.
     */
    private static AddFarmViewController activityInstance;

    /**
     * Singleton shared across screens; the temp farm and selected city stored here are the real
     * form state, so rows and setData read and write them rather than local fields.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    Menu mainMenu;

    //Resources - Java
    DateMethods dateMethods;
    /**
     * Created in configureView rather than here because they need mContext, so they are null until
     * onCreate runs.
     */
    ValidationMethods validationMethods;
    MessageMethods messageMethods;
    /**
     * Built during field initialization with the activity itself, before onCreate, unlike the
     * helpers above.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    ArrayAdapter adapter;

    //Resources - Layout
    ListView listView;
    private GoogleMap map;
    View vMap;
    /**
     * Row models in display order; getView and the click listener both index this list by
     * position, so order defines the layout.
     */
    ArrayList<Item> items = new ArrayList<>();

    //Variables
    Farm farm = new Farm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_farms);

        // Everything that needs the inflated layout or the action bar runs after setContentView.
        configureView();
    }

    public void configureView(){
        // Set first because every helper and string lookup below goes through mContext.
        mContext = this;

        activityInstance = this;

        // Requires the theme to provide a support action bar; without one this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        dateMethods = new DateMethods(mContext);

        changeTitle(mContext.getString(R.string.action_new_farm));

        setupList();

        // Records that this screen was opened, with content id 0, through prepareLog.
        prepareLog("F_a", 0);
    }

    public void setupList(){

        // Replaces the list on each call, so the adapter built below always wraps the fresh list.
        items = new ArrayList<>();

        ListItemSection listItemSectionName = new ListItemSection();
        listItemSectionName.setFirstText(mContext.getString(R.string.action_name));
        items.add(new Item(listItemSectionName, listItemSectionName.getType()));

        ListItemInputCentered listItemInputName = new ListItemInputCentered();
        listItemInputName.setFirstText(mContext.getString(R.string.type_name));
        // The tag picks the temp farm field the row binds to in getView: 0 is name, 1 is address,
        // and anything else, here 2, is zip code.
        listItemInputName.setTag(0);
        items.add(new Item(listItemInputName, listItemInputName.getType()));

        ListItemSection listItemSectionAddress = new ListItemSection();
        listItemSectionAddress.setFirstText(mContext.getString(R.string.action_address_optional).toUpperCase());
        items.add(new Item(listItemSectionAddress, listItemSectionAddress.getType()));

        ListItemInputCentered listItemInputAddress = new ListItemInputCentered();
        listItemInputAddress.setFirstText(mContext.getString(R.string.type_address));
        listItemInputAddress.setTag(1);
        items.add(new Item(listItemInputAddress, listItemInputAddress.getType()));

        ListItemSection listItemSectionZipcode  = new ListItemSection();
        listItemSectionZipcode.setFirstText(mContext.getString(R.string.action_zipcode_optional).toUpperCase());
        items.add(new Item(listItemSectionZipcode, listItemSectionZipcode.getType()));

        ListItemInputCentered listItemInputZipcode = new ListItemInputCentered();
        listItemInputZipcode.setFirstText(mContext.getString(R.string.type_zipcode));
        listItemInputZipcode.setTag(2);
        items.add(new Item(listItemInputZipcode, listItemInputZipcode.getType()));

        ListItemSection listItemSectionCity  = new ListItemSection();
        listItemSectionCity.setFirstText(mContext.getString(R.string.action_city_optional).toUpperCase());
        items.add(new Item(listItemSectionCity, listItemSectionCity.getType()));

        // Untagged; tapping this row opens state selection, and its label later shows the chosen
        // city.
        ListItemOptionAction listItemOptionActionCity = new ListItemOptionAction();
        listItemOptionActionCity.setFirstText(mContext.getString(R.string.tap_to_select_city));
        items.add(new Item(listItemOptionActionCity, listItemOptionActionCity.getType()));

        // Trailing empty row, made clickable in getView so taps on it do nothing.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // getView is overridden, so the list_item_add_farm layout and text1 id passed here are not
        // used to draw rows, and convertView is never reused: each call inflates a new view.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_add_farm, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item i = items.get(position);

                // Item types are R.integer resource ids, usable as case labels; any type not
                // matched falls to the blank row.
                switch (i.getType()){

                    case R.integer.list_item_input_centered:

                        final ListItemInputCentered listItemInput = (ListItemInputCentered) i.getItem();
                        // A fresh view per call means each rebind adds its own TextWatcher to a
                        // new TextView, so watchers do not pile up on one view.
                        v = vi.inflate(R.layout.list_item_input_centered, null);
                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);
                        text1.setHint(listItemInput.getFirstText());

                        // Example: the address row has tag 1, so it gets sentence-capitalized text
                        // input and is prefilled from the temp farm's address when that is not
                        // null.
                        switch (listItemInput.getTag()){
                            case 0:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                // The text is set before the watcher is attached below, so
                                // prefilling does not trigger afterTextChanged and rewrite the
                                // temp farm.
                                if (appDelegate.getTempFarm().getName() != null)
                                    text1.setText(appDelegate.getTempFarm().getName());
                                break;
                            case 1:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                if (appDelegate.getTempFarm().getAddress() != null)
                                    text1.setText(appDelegate.getTempFarm().getAddress());
                                break;
                            default:
                                // Phone input gives a numeric keypad that still accepts symbols
                                // such as dashes for zip codes.
                                text1.setInputType(InputType.TYPE_CLASS_PHONE);
                                if (appDelegate.getTempFarm().getZipCode() != null)
                                    text1.setText(appDelegate.getTempFarm().getZipCode());
                                break;
                        }

                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable e) {
                                // Every keystroke writes the whole current text back; for the name
                                // row the title is also kept equal to the name.
                                switch (listItemInput.getTag()){
                                    case 0:
                                        appDelegate.getTempFarm().setName(text1.getText().toString());
                                        appDelegate.getTempFarm().setTitle(appDelegate.getTempFarm().getName());
                                        break;
                                    case 1:
                                        appDelegate.getTempFarm().setAddress(text1.getText().toString());
                                        break;
                                    default:
                                        appDelegate.getTempFarm().setZipCode(text1.getText().toString());
                                        break;
                                }
                            }
                        });

                        break;

                    case R.integer.list_item_option_action:

                        final ListItemOptionAction listItemOptionAction = (ListItemOptionAction) i.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        final TextView text2 = (TextView) v.findViewById(R.id.main_label);
                        text2.setHint(listItemOptionAction.getFirstText());
                        text2.setTextColor(Color.GRAY);

                        // Gray hint until a city is chosen; then the label turns black and reads
                        // as the city name, a comma and the state abbreviation, for example "Name,
                        // AB".
                        if (appDelegate.getCitySelected() != null) {
                            text2.setTextColor(Color.BLACK);
                            text2.setText(appDelegate.getCitySelected().getName() + ", " + appDelegate.getCitySelected().getState().getAbbreviation());
                        }

                        break;

                    case R.integer.list_item_section:

                        final ListItemSection section = (ListItemSection) i.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text3 = (TextView) v.findViewById(R.id.text1);
                        text3.setText(section.getFirstText());
                        // A clickable view consumes its own taps, so the list's item click
                        // listener does not fire for it when getHideTapEffect is true.
                        v.setClickable(section.getHideTapEffect());
                        break;

                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                }


                return v;
            }
        };

        listView.setAdapter(adapter);

        // Only the city row reacts. The chosen city lands in appDelegate.getCitySelected(), which
        // the row shows once the list is redrawn, for instance through refreshData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item i = items.get(position);
                switch (i.getType()) {
                    case R.integer.list_item_option_action:

                        Intent intent = new Intent(mContext, SelectStateViewController.class);
                        startActivity(intent);

                        break;

                }

            }
        });
    }

    /**
     * Menu item 0 is the confirm button that enableMenuButtons and disableMenuButton toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu layout. Adds items to the action bar if present.
        getMenuInflater().inflate(R.menu.menu_add_farm, menu);

        // Keep a reference to the menu
        mainMenu = menu;

        // Set visible the CONFIRM action bar button
        mainMenu.getItem(0).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean returnActionBar = true;
        int id = item.getItemId();

        switch (item.getItemId()) {
            // Back button
            case android.R.id.home:

                // Clearing the static handle after finishing stops other screens from reaching a
                // closed activity.
                finish();
                setActivityInstance(null);

                break;
            case R.id.action_save:

                // Validation and sending happen in setData; this handler always returns true for
                // Save.
                setData();

                break;

            default:

                returnActionBar = super.onOptionsItemSelected(item);
                break;
        }

        return returnActionBar;
    }

    /**
     * Closes the farm location screen if it is still open, then reloads the farm list for the
     * current user and season and re-enables the confirm button.
     */
    public void farmSet() {

        if (SelectFarmLocationViewController.getActivityInstance() != null) {

            SelectFarmLocationViewController.getActivityInstance().finish();
            SelectFarmLocationViewController.setActivityInstance(null);}

        GetFarms getFarms = new GetFarms();
        getFarms.get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());

        enableMenuButtons();

        //Se estiver no fluxo de ADICIONAR FAZENDA (primeira fazenda) deve selecionar a nova fazenda
        if (appDelegate.getAddingFirstFarm()) {
            //Define essa fazenda como fazenda selecionada
            appDelegate.setFarmSelected(appDelegate.getTempFarm());

            // Se estiver adicionando fazenda (nova fazenda)
        }else{

            //Cria fazenda temporária
            appDelegate.setTempFarm(new Farm());

            //Limpa cidade selecionada
            appDelegate.setCitySelected(null);

            finish();
            setActivityInstance(null);}
    }

    /**
     * Re-enables confirm so the user can retry; the error is shown only if the window is still
     * visible.
     */
    public void farmSetFailed(){

        enableMenuButtons();

        View content = getWindow().getDecorView().getRootView();

        if (content.isShown())
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }

    /**
     * An expired token starts an automatic login before the save is built and sent.
     */
    public void setData(){

        if (dateMethods.checkIfTokenExpired(mContext)) {
            AutomaticLogin automaticLogin = new AutomaticLogin();
            automaticLogin.automaticLogingIn(mContext);
        }

        SetFarm setFarm = new SetFarm();

        // The city is copied only when one was picked; otherwise the temp farm keeps whatever city
        // it already had, such as the one set in initializeData.
        if (appDelegate.getCitySelected() != null)
            appDelegate.getTempFarm().setCity(appDelegate.getCitySelected());
        appDelegate.getTempFarm().setUser(appDelegate.getUser_2());

        // The farm's user is set before validation, so validateFarm sees the complete object.
        ValidationReturn validationReturn = validationMethods.validateFarm(appDelegate.getTempFarm());

        if (validationReturn.getValid()) {

            // Confirm stays disabled while the request is pending, which blocks double saves until
            // farmSet or farmSetFailed re-enables it.
            disableMenuButton();

            setFarm.set(mContext, appDelegate.getTempFarm());
        } else {

            // The validation message is skipped when the window is not shown, for example after
            // the screen has left the foreground.
            View content = getWindow().getDecorView().getRootView();

            if (content.isShown())
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
        }
    }

    public void enableMenuButtons() {

        // mainMenu is null until onCreateOptionsMenu runs, so calls made before that do nothing.
        if (mainMenu != null) {
            // Enable the CONFIRM action bar button
            mainMenu.getItem(0).setEnabled(true);
        }

    }

    public void disableMenuButton(){
        if (mainMenu != null) {
            // Disable the CONFIRM action bar button
            mainMenu.getItem(0).setEnabled(false);
        }

    }

    /**
     * Starts a new farm with id 0 at the place picked on the location map, which this screen
     * does not show, and keeps the city already on the temp farm. It then replaces the shared
     * temp farm with this object.
     */
    public void initializeData(){

        // Id 0 marks the farm as new, while the position fields come from the temp farm as the
        // location picker left them.
        farm.setFarmId(0);
        farm.setLatitude(appDelegate.getTempFarm().getLatitude());
        farm.setLongitude(appDelegate.getTempFarm().getLongitude());
        farm.setCoordinate(appDelegate.getTempFarm().getCoordinate());
        farm.setUser(appDelegate.getUser_2());
        farm.setCity(appDelegate.getTempFarm().getCity());

        // The field object itself becomes the temp farm, so later edits made through
        // appDelegate.getTempFarm() also change this.farm, since both are the same reference.
        appDelegate.setTempFarm(farm);
    }

    public void refreshData(){
        // Redraws every row, and getView reads the current temp farm values and selected city
        // again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a log entry stamped with the current time, device, user language, OS version,
     * platform 2 and the user's id, then hands it to SetLog; it needs a non-null user in
     * AppDelegate or getUserId throws.
     */
    public void prepareLog(String type, Integer content){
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

    @Override
    public void onBackPressed() {
        // The superclass call already ends the screen; the static handle is then cleared as on the
        // home exit.
        super.onBackPressed();
        finish();
        this.setActivityInstance(null);
    }

    public void changeTitle(String title){
        // Used by configureView to show the new-farm title; like the subtitle setter it needs the
        // support action bar.
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null when no instance is open or after one of the exit paths has cleared it, so
     * callers must check for null.
     */
    public static AddFarmViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Public so other screens can clear the handle when they close this activity.
     */
    public static void setActivityInstance(AddFarmViewController activityInstance) {
        AddFarmViewController.activityInstance = activityInstance;
    }
}
