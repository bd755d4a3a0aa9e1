/*
 * Shows and edits the selected farm's name, address, zip code and city as a list of form rows, and
 * saves or deletes that farm. Edits never touch the selected farm directly: typing and city
 * choices go into the shared temp farm and selected city held by AppDelegate, and saving validates
 * that temp farm and sends it through EditFarm. Rows are editable only when the selected farm
 * reports admin access; otherwise they are read-only and taps show an access-denied message. The
 * public callbacks farmEdited, farmEditFailed, farmDeleted and farmDeleteFailed end a save or
 * delete by re-enabling the menu and either closing the screen or showing an error. A static
 * instance reference lets other code reach the live screen, and it is cleared on each exit path.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.delete.DeleteFarm;
import br.com.alrilix.irrigatorpro.edit.EditFarm;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFarmBottomSheetFragment;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInputCentered;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Date;

public class EditFarmViewController extends AppCompatActivity {

    /**
     * Static handle to the live screen; set in configureView and reset to null on every exit path
     * here, and read by the visibility checks before any dialog is shown.
     */
    private static EditFarmViewController activityInstance;
    private GoogleMap map;
    Context mContext;
    ListView listView;
    ArrayAdapter adapter;
    /**
     * Rows in display order: name section, name input, address section, address input, zip
     * section, zip input, city section, city picker, blank row, so nine entries at positions 0 to
     * 8.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    MessageMethods messageMethods;
    ProgressBar progress;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ValidationMethods validationMethods;
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    Farm farm = new Farm();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the enable and disable helpers check
     * it first.
     */
    Menu mainMenu;
    /**
     * Kept so a second delete request can dismiss the previous sheet instead of stacking another
     * one.
     */
    DeleteFarmBottomSheetFragment bottomSheetFragment;
    View vMap;
    /**
     * Spinner shown while a delete request runs; the delete callbacks dismiss it only when it is
     * non-null.
     */
    ProgressDialog pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_farms);
        configureView();
    }

    public void configureView(){
        mContext = this;
        // Set before anything else so that the visibility checks, which call
        // getActivityInstance(), work while this screen is being built.
        activityInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner is shown here and hidden again at the end of setupList, once the adapter is
        // attached.
        progress.setVisibility(View.VISIBLE);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        changeTitle(mContext.getString(R.string.action_edit_farm));
        // Must run before setupList so the selected city is already seeded from the temp farm when
        // the city row is first drawn.
        initializeData();
        setupList();
        // Records that this farm was opened for editing, using the selected farm's id as the log
        // content.
        prepareLog("F_e", appDelegate.getFarmSelected().getFarmId());
    }

    public void setupList(){
        // Rebuilt from scratch on each call, so calling setupList again replaces the rows instead
        // of appending duplicates.
        items = new ArrayList<Item>();

        //REGISTER THE NAME SECTION.
        ListItemSection listItemSectionName = new ListItemSection();
        listItemSectionName.setFirstText(mContext.getString(R.string.action_name));
        items.add(new Item(listItemSectionName, listItemSectionName.getType()));

        //REGISTER THE NAME FIELD.
        ListItemInputCentered listItemInputName = new ListItemInputCentered();
        listItemInputName.setFirstText(appDelegate.getFarmSelected().getName());
        listItemInputName.setSecondText(mContext.getString(R.string.type_name));
        // The tag picks which farm field an input row reads and writes: 0 is name, 1 is address,
        // and any other value is treated as zip code.
        listItemInputName.setTag(0);
        items.add(new Item(listItemInputName, listItemInputName.getType()));

        //REGISTER THE ADDRESS SECTION.
        ListItemSection listItemSectionAddress = new ListItemSection();
        listItemSectionAddress.setFirstText(mContext.getString(R.string.action_address_optional).toUpperCase());
        items.add(new Item(listItemSectionAddress, listItemSectionAddress.getType()));

        //REGISTER THE ADDRESS FIELD.
        ListItemInputCentered listItemInputAddress = new ListItemInputCentered();
        listItemInputAddress.setFirstText(appDelegate.getFarmSelected().getAddress());
        listItemInputAddress.setSecondText(mContext.getString(R.string.type_address));
        listItemInputAddress.setTag(1);
        items.add(new Item(listItemInputAddress, listItemInputAddress.getType()));

        //REGISTER THE ZIPCODE SECTION.
        ListItemSection listItemSectionZipcode = new ListItemSection();
        listItemSectionZipcode.setFirstText(mContext.getString(R.string.action_zipcode_optional).toUpperCase());
        items.add(new Item(listItemSectionZipcode, listItemSectionZipcode.getType()));

        //REGISTER THE ZIPCODE FIELD.
        ListItemInputCentered listItemInputZipcode = new ListItemInputCentered();
        listItemInputZipcode.setFirstText(appDelegate.getFarmSelected().getZipCode());
        listItemInputZipcode.setSecondText(mContext.getString(R.string.type_zipcode));
        listItemInputZipcode.setTag(2);
        items.add(new Item(listItemInputZipcode, listItemInputZipcode.getType()));

        //REGISTER THE CITY SECTION.
        ListItemSection listItemSectionCity = new ListItemSection();
        listItemSectionCity.setFirstText(mContext.getString(R.string.action_city_optional).toUpperCase());
        items.add(new Item(listItemSectionCity, listItemSectionCity.getType()));

        //REGISTER THE CITY FIELD.
        ListItemOptionAction listItemOptionActionCity = new ListItemOptionAction();
        // Each link of the chain is checked because the city, its name, its state or the
        // abbreviation may each be missing; with all present the row reads like "Springfield, IL",
        // otherwise the tap-to-select prompt.
        if(appDelegate.getFarmSelected().getCity() != null && appDelegate.getFarmSelected().getCity().getName() != null &&
                appDelegate.getFarmSelected().getCity().getState() != null && appDelegate.getFarmSelected().getCity().getState().getAbbreviation() != null){
            listItemOptionActionCity.setFirstText(appDelegate.getFarmSelected().getCity().getName() + ", " + appDelegate.getFarmSelected().getCity().getState().getAbbreviation());
        } else {
            listItemOptionActionCity.setFirstText(mContext.getString(R.string.tap_to_select_city));
        }
        items.add(new Item(listItemOptionActionCity, listItemOptionActionCity.getType()));

        //REGISTER THE BLANK SECTION.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        //CREATE THE LIST ADAPTER TO DISPLAY THE LIST ITEM OPTION.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_edit_farm,R.id.text1, items) {
            //OVERRIDE THE GET VIEW METHOD SO WE CAN RENDER OUR OWN VIEW IN ARRAY ADAPTER.
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // A new view is inflated for every row on every call and convertView is never
                // reused, so each row's listeners and visibility are set fresh each time.
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item currentItem = items.get(i);
                View v;
                // The row type stored with each Item decides which layout is inflated and how it
                // is filled.
                switch (currentItem.getType()){
                    case R.integer.list_item_input_centered:
                        final ListItemInputCentered listItemInput = (ListItemInputCentered) currentItem.getItem();
                        //INFLATE THE LIST ITEM LAYOUT.
                        v = vi.inflate(R.layout.list_item_input_centered, null);
                        //GET THE EDITABLE LABEL VIEW.
                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);
                        //GET THE READ-ONLY LABEL VIEW.
                        final TextView text2 = (TextView) v.findViewById(R.id.second_text);
                        //HIDE BOTH LABELS; ONE IS SHOWN BASED ON THE ACCESS LEVEL.
                        text1.setVisibility(View.GONE);
                        text2.setVisibility(View.GONE);
                        // Admins get the editable field, everyone else the read-only label.
                        if(appDelegate.getFarmSelected().getAdmin()){
                            text1.setVisibility(View.VISIBLE);
                            // The second text of an input row is its placeholder text, shown while
                            // the field is empty.
                            text1.setHint(listItemInput.getSecondText());
                            switch(listItemInput.getTag()){
                                case 0:
                                    text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                    // Values come from the temp farm rather than the row's first
                                    // text, so a redrawn row shows what the user has typed so far
                                    // instead of the farm's saved value.
                                    text1.setText(appDelegate.getTempFarm().getName());
                                    break;
                                case 1:
                                    text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                    text1.setText(appDelegate.getTempFarm().getAddress());
                                    break;
                                default:
                                    // The phone input class brings up a numeric keypad for the zip
                                    // code; any tag other than 0 or 1 lands here.
                                    text1.setInputType(InputType.TYPE_CLASS_PHONE);
                                    text1.setText(appDelegate.getTempFarm().getZipCode());
                                    break;
                            }
                            // Safe to add on every getView call because the field was just
                            // inflated and has no earlier watcher.
                            text1.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }
                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Each keystroke is copied straight into the shared temp farm,
                                    // which is what setData later validates and sends.
                                    switch(listItemInput.getTag()){
                                        case 0:
                                            appDelegate.getTempFarm().setName(text1.getText().toString());
                                            // The title is kept equal to the name, so both change
                                            // together on each edit.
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
                        } else {
                            text2.setVisibility(View.VISIBLE);
                            // Read-only rows use black text so the value looks like data and not
                            // like a placeholder.
                            text2.setTextColor(Color.BLACK);
                            switch(listItemInput.getTag()){
                                case 0:
                                    text2.setText(appDelegate.getTempFarm().getName());
                                    break;
                                case 1:
                                    text2.setText(appDelegate.getTempFarm().getAddress());
                                    break;
                                default:
                                    text2.setText(appDelegate.getTempFarm().getZipCode());
                                    break;
                            }
                        }
                        break;
                    case R.integer.list_item_option_action:
                        final ListItemOptionAction listItemOptionAction = (ListItemOptionAction) currentItem.getItem();
                        //INFLATE THE LIST ITEM LAYOUT.
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        //GET THE MAIN LABEL VIEW THAT WILL DISPLAY THE ITEM TITLE.
                        final TextView text3 = (TextView) v.findViewById(R.id.main_label);
                        //GET THE DISCLOSURE INDICATOR VIEW THAT MAY OR NOT BE DISPLAYED.
                        final ImageView disclosure_indicator = (ImageView) v.findViewById(R.id.disclosure_indicator);
                        //SET THE DATA ON THE LABEL VIEW.
                        text3.setText(listItemOptionAction.getFirstText());
                        // Gray marks the prompt state; the row turns black only when a real city
                        // name is shown.
                        text3.setTextColor(Color.GRAY);
                        // A city chosen on this visit wins over the farm's stored city; if neither
                        // is complete, the row keeps its first text and goes back to gray.
                        if(appDelegate.getFarmSelected().getCity() != null || appDelegate.getCitySelected() != null){
                            text3.setTextColor(Color.BLACK);
                            if(appDelegate.getCitySelected() != null && appDelegate.getCitySelected().getName() != null
                                    && appDelegate.getCitySelected().getState() != null && appDelegate.getCitySelected().getState().getAbbreviation() != null){
                                text3.setText(appDelegate.getCitySelected().getName() + ", " + appDelegate.getCitySelected().getState().getAbbreviation());
                            } else if(appDelegate.getFarmSelected().getCity() != null && appDelegate.getFarmSelected().getCity().getName() != null
                                    && appDelegate.getFarmSelected().getCity().getState() != null && appDelegate.getFarmSelected().getCity().getState().getAbbreviation() != null){
                                text3.setText(appDelegate.getFarmSelected().getCity().getName() + ", " + appDelegate.getFarmSelected().getCity().getState().getAbbreviation());
                            } else {
                                text3.setTextColor(Color.GRAY);
                            }
                        }
                        //DISPLAY OR NOT THE DISCLOSURE INDICATOR IN THE RIGHT OF THE ITEM, BASED ON THE ACCESS LEVEL.
                        disclosure_indicator.setVisibility(View.GONE);
                        if(appDelegate.getFarmSelected().getAdmin()){
                            disclosure_indicator.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) currentItem.getItem();
                        //INFLATE THE LIST ITEM LAYOUT.
                        v = vi.inflate(R.layout.list_item_section, null);
                        //GET THE MAIN LABEL VIEW THAT WILL DISPLAY THE ITEM TITLE.
                        final TextView text4 = (TextView) v.findViewById(R.id.text1);
                        //SET THE DATA ON THE LABEL VIEW.
                        text4.setText(listItemSection.getFirstText());
                        //DISABLE CLICK IF THE SECTION IS SET TO HIDE THE TAP EFFECT.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    default:
                        //ADDS A BLANK ROW TO THE LIST.
                        v = vi.inflate(R.layout.list_item_blank, null);
                        //DISABLE CLICK FOR THE BLANK ROW.
                        v.setClickable(true);
                        break;
                }
                //RETURN THE VIEW WITH THE RENDERED DATA TO THE LIST VIEW.
                return v;
            }
        };

        //ADD THE ADAPTER TO THE LIST. POPULATING THE LIST.
        listView.setAdapter(adapter);
        progress.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are found by position in the same list the adapter draws from, so click
                // positions match displayed rows.
                final Item currentItem = items.get(i);
                switch (currentItem.getType()){
                    case R.integer.list_item_input_centered:
                        // Admins simply tap into the field; only non-admins get a response here,
                        // the access-denied message naming the farm owner's email.
                        if(!appDelegate.getFarmSelected().getAdmin()){
                            boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
                            if(isVisible){
                                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() +
                                        " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                            }
                        }
                        break;
                    case R.integer.list_item_option_action:
                        if(appDelegate.getFarmSelected().getAdmin()){
                            // Admins choosing a city go to the state picker first.
                            Intent intent = new Intent(mContext, SelectStateViewController.class);
                            startActivity(intent);
                        } else {
                            boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
                            if(isVisible){
                                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() +
                                        " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                            }
                        }
                        break;
                    // Section and blank rows do nothing when tapped.
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_farm, menu);
        // Kept so the enable and disable helpers can reach menu items by index later.
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_farm_user:
                farmUsers();
                break;
            case R.id.action_save:
                // Saving goes through validation and the admin check in setData.
                setData();
                break;
            case R.id.action_delete:
                // Delete opens a confirmation sheet instead of deleting at once.
                showBottomSheetDialog();
                break;

            case android.R.id.home:
                finish();
                // The static handle is cleared after finishing so the stale screen is no longer
                // reachable through getActivityInstance().
                EditFarmViewController.setActivityInstance(null);
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    public void farmEdited(){
        // Undoes the disable done in setData before the request was sent.
        enableMenuButtons();
        // A location editor that is still open is closed and its static handle cleared, so it does
        // not outlive the farm edit.
        if(EditFarmLocationViewController.getActivityInstance() != null){
            EditFarmLocationViewController.getActivityInstance().finish();
            EditFarmLocationViewController.setActivityInstance(null);
        }
        GetFarms getFarms = new GetFarms();
        // Reloads the farm list for the current user and chosen season so the edited values show
        // up elsewhere.
        getFarms.get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());

        // The temp farm and city choice are reset so the next edit starts empty instead of
        // carrying over this one's values.
        appDelegate.setTempFarm(new Farm());
        appDelegate.setCitySelected(null);
        finish();
        EditFarmViewController.setActivityInstance(null);
    }
    public void farmEditFailed(){
        enableMenuButtons();
        // The message is shown only if this window is still on screen.
        boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
        if(isVisible){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }
    public void farmDeleted(){

        // The spinner exists only if deleteFarm started a request from this screen.
        if(pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        // Logged before the selected farm is cleared, because the log reads the selected farm's id
        // and that farm is set to null on the next line.
        prepareLog("F_d", appDelegate.getFarmSelected().getFarmId());
        appDelegate.setFarmSelected(null);
        appDelegate.setTempFarm(new Farm());
        if(EditFarmLocationViewController.getActivityInstance() != null){
            EditFarmLocationViewController.getActivityInstance().finish();
            EditFarmLocationViewController.setActivityInstance(null);
        }

        // Tells the fields screen the farm is gone; this relies on that screen's static instance
        // being set.
        FieldsViewController.getActivityInstance().farmDeleted();
        appDelegate.setTempFarm(new Farm());
        appDelegate.setCitySelected(null);
        finish();
        EditFarmViewController.setActivityInstance(null);
    }
    public void farmDeleteFailed(){
        // The spinner is dismissed on failure too, otherwise the non-cancelable dialog would block
        // the screen.
        if(pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();
        boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
        if(isVisible){
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }
    public void setData(){
        if(appDelegate.getFarmSelected().getAdmin()){

            // The current user and, if one was picked, the new city are put on the temp farm
            // before validation so the check sees the full farm.
            appDelegate.getTempFarm().setUser(appDelegate.getUser_2());
            if(appDelegate.getCitySelected() != null){
                appDelegate.getTempFarm().setCity(appDelegate.getCitySelected());
            }

            // Validation returns both a pass flag and a message; on failure the message is shown
            // and nothing is sent.
            ValidationReturn validationReturn = validationMethods.validateFarm(appDelegate.getTempFarm());
            if(validationReturn.getValid()){
                // The menu is disabled so repeated taps cannot send more save, delete or users
                // requests until a callback re-enables it.
                disableMenuButton();
                EditFarm editFarm = new EditFarm();
                editFarm.edit(mContext, appDelegate.getTempFarm());
            } else{
                boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
                if(isVisible){
                    MessageMethods.showMessage(mContext, validationReturn.getMessage());
                }
            }
        }else {
            boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
            if(isVisible){
                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() +
                        " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
            }
        }
    }
    /**
     * Opens the farm users screen for admins; others see a variant of the access-denied message
     * about managing users.
     */
    public void farmUsers() {
        if(appDelegate.getFarmSelected().getAdmin()){
            Intent intent = new Intent(mContext, FarmUsersViewController.class);
            mContext.startActivity(intent);
        } else {
            boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
            if(isVisible){
                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_farm_user) + " " + appDelegate.getFarmSelected().getUser().getEmail() +
                        " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
            }
        }
    }

    /**
     * Toggles items by position 0 to 2 of the inflated menu, so the menu must hold at least three
     * items.
     */
    public void enableMenuButtons(){
        if(mainMenu != null){
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
            mainMenu.getItem(2).setEnabled(true);
        }
    }
    public void disableMenuButton(){
        if(mainMenu != null){
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
            mainMenu.getItem(2).setEnabled(false);
        }
    }
    public void initializeData(){
        // Seeds the selected city from the temp farm, so a city already chosen is still shown when
        // this screen is rebuilt.
        if(appDelegate.getTempFarm() != null && appDelegate.getTempFarm().getCity() != null){
            appDelegate.setCitySelected(appDelegate.getTempFarm().getCity());
        }
    }
    public void refreshData(){
        // The chosen city is copied into this screen's farm object, then every row is redrawn; the
        // city row reads the selected city directly in getView.
        if(appDelegate.getCitySelected() != null){
            farm.setCity(appDelegate.getCitySelected());
        }
        adapter.notifyDataSetChanged();
    }
    public void deleteFarm() {

            if (appDelegate.getFarmSelected().getAdmin()) {
                disableMenuButton();
                // The spinner is made non-cancelable so it stays up until farmDeleted or
                // farmDeleteFailed dismisses it.
                pg = ProgressDialog.show(mContext, null,
                        mContext.getResources().getString(R.string.deleting_farm));
                pg.setProgressStyle(pg.STYLE_SPINNER);
                pg.setCancelable(false);
                DeleteFarm deleteFarm = new DeleteFarm();
                // Sends the selected farm itself, not the temp copy, since deletion needs no
                // edited values.
                deleteFarm.delete(mContext, appDelegate.getFarmSelected());
            } else {
                boolean isVisible = EditFarmViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown();
                if(isVisible){
                MessageMethods.showAccessDeniedMessage(mContext, mContext.getString(R.string.access_denied_action) + " " + appDelegate.getFarmSelected().getUser().getEmail() +
                        " " + mContext.getString(R.string.to_request) + " " + appDelegate.getFarmSelected().getName() + " " + mContext.getString(R.string.admin_privileges));
                    }
            }

    }
    public void showBottomSheetDialog(){
        // Closes a sheet that is already showing before opening a new one.
        if(bottomSheetFragment != null){
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new DeleteFarmBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }
    /**
     * Builds a log entry stamped with the current time, the passed type code and content id, and
     * the device, language, OS version and user from AppDelegate, then sends it with SetLog.
     */
    public void prepareLog(String type, Integer content){
        LogData log = new LogData();
        Date currentDate = new Date();
        log.setDate(currentDate);
        log.setContentId(content);
        log.setDevice(appDelegate.getDevice());
        log.setLanguageUser(appDelegate.getLanguageUser());
        // Assumes the OS version is set in AppDelegate; it is turned into a string here.
        log.setOs(appDelegate.getOsVersion().toString());
        log.setType(type);
        log.setPlatform(2);
        log.setUser(appDelegate.getUser_2().getUserId());
        SetLog setLog = new SetLog();
        setLog.set(mContext, log);
    }
    @Override
    public void onBackPressed() {
        // The default back action already closes the activity; the extra finish call is harmless,
        // and the static handle is cleared after it.
        super.onBackPressed();
        finish();
        EditFarmViewController.setActivityInstance(null);
    }
    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }
    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }
    /**
     * Returns null once the screen has been closed through any of its exit paths.
     */
    public static EditFarmViewController getActivityInstance() {
        return activityInstance;
    }
    public static void setActivityInstance(EditFarmViewController activityInstance) {
        EditFarmViewController.activityInstance = activityInstance;
    }
}
