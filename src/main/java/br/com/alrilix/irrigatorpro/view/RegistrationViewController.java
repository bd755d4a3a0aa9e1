/*
 * Builds a registration form as a list of section headers and input rows, and copies every
 * keystroke into a User object and a retyped-password string. Tapping the register menu item
 * validates both values. A valid form disables that item, shows a spinner and passes the user to
 * SetUser; an invalid one shows the validation message. The public callbacks userSet,
 * userSetFailed, user and userAlreadyRegistered dismiss the spinner and report the outcome. On
 * success, userSet hashes the password held by AppDelegate's getUser_2, saves email and hash to
 * preferences, notifies LoginViewController and closes the screen. A static handle to the running
 * instance is set in configureView and cleared to null on each exit path.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetUser;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;
import java.util.Date;

public class RegistrationViewController extends AppCompatActivity {
    /**
     * Shared singleton that supplies the user read in userSet and the device, language and OS data
     * used for logs.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Returned by getActivityInstance; it is null before configureView runs and after any exit
     * path, so callers must check it before use.
     */
    private static RegistrationViewController activityInstance;

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    ListView listView;
    Context mContext;
    Menu mainMenu;
    /**
     * Rows in display order; getView reads the row for each position directly from this list.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayAdapter adapter;

    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    ProgressDialog pg;

    /**
     * Filled one field at a time by the text watchers, then validated and sent in setData.
     */
    User user = new User();
    Md5Encrypt md5Encrypt = new Md5Encrypt();

    /**
     * Text of the confirmation field; it stays null until the user types there and is passed to
     * validateUser alongside user.
     */
    String retypedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_registration);

        configureView();
    }

    public void configureView(){
        mContext = this;
        // Registered before the list is built, because the message callbacks read activityInstance
        // to check whether the window is shown.
        setActivityInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        changeTitle(mContext.getString(R.string.registration));
        setupList();
    }

    public void setupList(){

        // A new list on each call, so calling setupList again replaces the rows instead of
        // appending duplicates.
        items = new ArrayList<Item>();

        ListItemSection listItemSectionInformation = new ListItemSection();
        listItemSectionInformation.setFirstText(mContext.getString(R.string.personal_information));
        items.add(new Item(listItemSectionInformation, listItemSectionInformation.getType()));

        ListItemInput listItemInputInformationName = new ListItemInput();
        listItemInputInformationName.setSecondText(mContext.getString(R.string.name));
        // The tag picks both the keyboard type in getView and the User setter in afterTextChanged;
        // tags 0 to 4 must stay aligned with both switches.
        listItemInputInformationName.setTag(0); // Name
        items.add(new Item(listItemInputInformationName, listItemInputInformationName.getType()));

        ListItemInput listItemInputInformationLastName = new ListItemInput();
        listItemInputInformationLastName.setSecondText(mContext.getString(R.string.last_name));
        listItemInputInformationLastName.setTag(1); // LastName
        items.add(new Item(listItemInputInformationLastName, listItemInputInformationLastName.getType()));

        ListItemSection listItemSectionAccess = new ListItemSection();
        listItemSectionAccess.setFirstText(mContext.getString(R.string.access));
        items.add(new Item(listItemSectionAccess, listItemSectionAccess.getType()));

        ListItemInput listItemInputAccesEmail = new ListItemInput();
        listItemInputAccesEmail.setSecondText(mContext.getString(R.string.email));
        listItemInputAccesEmail.setTag(2); // E-mail
        items.add(new Item(listItemInputAccesEmail, listItemInputAccesEmail.getType()));

        ListItemInput listItemInputAccessPassword = new ListItemInput();
        listItemInputAccessPassword.setSecondText(mContext.getString(R.string.password));
        listItemInputAccessPassword.setTag(3); // Password
        items.add(new Item(listItemInputAccessPassword, listItemInputAccessPassword.getType()));

        ListItemInput listItemInputAccesReType = new ListItemInput();
        listItemInputAccesReType.setSecondText(mContext.getString(R.string.re_type_password));
        // Tag 4 has no case of its own, so it takes the default branch in both switches: password
        // input type, and the value goes to retypedPassword.
        listItemInputAccesReType.setTag(4); // re-type Password
        items.add(new Item(listItemInputAccesReType, listItemInputAccesReType.getType()));

        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // The layout and text ids given here are not used for drawing, because getView is
        // overridden and inflates a layout per row type.
        adapter = new ArrayAdapter(
                mContext,
                R.layout.list_item_input_text,
                R.id.text1,
                items)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new view and ignores convertView, so a row that is redrawn
                // gets an empty field and a new watcher; the field is not refilled from user.
                View v = null;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_input: {
                        final ListItemInput listItemInput = (ListItemInput) item.getItem();
                        v = vi.inflate(R.layout.list_item_input_text, null);
                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);
                        text1.setHint(listItemInput.getSecondText());

                        // Tags 0 and 1 capitalise words, tag 2 uses the email keyboard, and tags 3
                        // and 4 fall to the password branch.
                        switch (listItemInput.getTag()){
                            case 0:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                break;
                            case 1:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                break;
                            case 2:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            default:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // Puts back the default typeface, which the password variation
                                // would otherwise change, so the hint matches the other rows.
                                text1.setTypeface(Typeface.DEFAULT);
                                break;
                        }

                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The whole current text is copied after every change, so user and
                                // retypedPassword always hold the latest contents of each field.
                                switch (listItemInput.getTag()){
                                    case 0:
                                        user.setName(text1.getText().toString());
                                        break;
                                    case 1:
                                        user.setLastName(text1.getText().toString());
                                        break;
                                    case 2:
                                        user.setEmail(text1.getText().toString());
                                        break;
                                    case 3:
                                        user.setPassword(text1.getText().toString());
                                        break;
                                    default:
                                        retypedPassword = text1.getText().toString();
                                        break;
                                }
                            }
                        });

                        break;
                    }
                    case R.integer.list_item_section: {
                        final ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());
                        // A clickable row consumes its own taps, so the ListView shows no
                        // selection highlight for it when getHideTapEffect is true.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    }
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // The spacer row is always clickable, so tapping it produces no list
                        // highlight.
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration, menu);
        mainMenu = menu;
        // Item 0 is the register action; enableMenuButtons and disableMenuButton also address item
        // 0 by position.
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Switches on the id again; the local id is not used.
        switch (item.getItemId()) {
            case R.id.action_register:
                setData();
                return true;
            case android.R.id.home:
                // Closes the screen and clears the static handle, the same as the other exit
                // paths.
                finish();
                setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void userSet(){
        // pg is null if no request has been sent yet, so the dismiss is guarded.
        if(pg != null) pg.dismiss();
        enableMenuButtons();
        // Replaces the password on AppDelegate's getUser_2 in place with its md5 result, so the
        // value saved below is the hash and not the typed text.
        appDelegate.getUser_2().setPassword(md5Encrypt.md5(appDelegate.getUser_2().getPassword()));
        // Saves the flag, the email and the hashed password together, so all three are present
        // after a successful registration.
        savePreferences.SavePreferencesBoolean("hasLoginKey", true, mContext);
        savePreferences.SavePreferencesString("email", appDelegate.getUser_2().getEmail(), mContext);
        savePreferences.SavePreferencesString("password", appDelegate.getUser_2().getPassword(), mContext);
        // LoginViewController must still have a live instance here, or this call throws.
        LoginViewController.getActivityInstance().userSet();
        // Logged before finish so the entry still has mContext and the user id from getUser_2.
        prepareLog("R_s", 0);
        finish();
        setActivityInstance(null);
    }

    public void userSetFailed(){
        if(pg != null) pg.dismiss();
        enableMenuButtons();
        // Shows the message only while the window is on screen; activityInstance must still be
        // non-null here.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Unlike userSetFailed, this dismisses the spinner and shows the connection error without
     * re-enabling the register item.
     */
    public void user(){
        if(pg != null) pg.dismiss();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void userAlreadyRegistered(){
        if(pg != null) pg.dismiss();
        enableMenuButtons();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_already_registered));
        }
        // The log entry is sent even when the message is not shown.
        prepareLog("R_ar", 0);
    }

    public void setData(){
        // retypedPassword is passed as it stands and may be null if the confirmation field was
        // never edited.
        ValidationReturn validationReturn = validationMethods.validateUser(user, retypedPassword);

        if (validationReturn.getValid()) {
            // Disables the register item before sending, so repeated taps cannot send another
            // request until a callback re-enables it.
            disableMenuButton();
            showProgress();
            new SetUser().set(mContext, user);
        } else {
            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, validationReturn.getMessage());

            }
        }
    }

    public void enableMenuButtons(){
        // mainMenu stays null until onCreateOptionsMenu runs, so both toggles do nothing before
        // that.
        if(mainMenu != null){
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton(){
        if(mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    public void showProgress(){
        // Kept in pg so that each callback can dismiss it; there is no title.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.registering));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Stamps the current time and fills device, language, OS, platform and the user id from
     * getUser_2, then sends the entry with SetLog; getOsVersion and getUser_2 must be non-null.
     */
    public void prepareLog(String type, Integer content){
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
        // Clears the static handle after the back action, as the other exit paths do.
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

    public static RegistrationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(RegistrationViewController activityInstance) {
        RegistrationViewController.activityInstance = activityInstance;
    }
}
