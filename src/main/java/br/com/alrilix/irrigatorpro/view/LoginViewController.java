/*
 * Android sign-in screen that builds its form as a list, checks the entered credentials and sends
 * them to the server. On creation it either signs in at once from saved preferences or shows a
 * list with email and password inputs plus forgot-password and create-account rows. The typed
 * values go into the shared user field, with the password stored as its MD5 hash. getData
 * validates that user, shows a progress dialog and starts the request. The public methods below
 * dismiss that dialog and show success or failure; other classes reach this activity through the
 * static instance returned by getActivityInstance.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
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

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetUser;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.model.Token;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetToken;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LoginViewController extends AppCompatActivity {

    final private static String TAG = "LoginViewController";
    /**
     * Set in configureView and returned by getActivityInstance; it stays null until an instance
     * has run configureView and then points at the most recent one.
     */
    private static LoginViewController activityInstance;
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ArrayList<Item> items = new ArrayList<>();
    Menu mainMenu;
    ListView listView;
    ArrayAdapter adapter;
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    /**
     * Holds the email and the MD5 hash of the typed password, written by the input watchers and
     * read by getData; userSet can replace it with the delegate's user object.
     */
    User user = new User();
    ValidationMethods validationMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    /**
     * Set true for saved-credential sign-in and by userSet, and false when the user taps the
     * sign-in item.
     */
    Boolean automaticLogin = false;
    Md5Encrypt md5Encrypt = new Md5Encrypt();
    /**
     * Progress dialog created by getData or showProgress; it is null until one of them runs, so
     * every method that dismisses it checks for null first.
     */
    ProgressDialog pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
        configureView();
    }

    /**
     * Helpers are built here before either branch runs, because both getData and setupList depend
     * on them and on mContext.
     */
    public void configureView(){
        mContext = this;
        activityInstance = this;
        FirebaseApp.initializeApp(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); //Back button
        listView = (ListView)findViewById(R.id.list);
        messageMethods =  new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        dateMethods = new DateMethods(mContext);

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean hasLoginKey = app_preferences.getBoolean("hasLoginKey", false);

        // Sign in at once only when credentials were saved and the delegate does not report a
        // logout. The stored password is the value saved in userLoaded, and it is sent as it is
        // because no input watcher exists on this path.
        if(hasLoginKey && !appDelegate.getLogout()){
            String email = app_preferences.getString("email", "");
            String password = app_preferences.getString("password", "");
            user.setEmail(email);
            user.setPassword(password);
            automaticLogin = true;
            changeTitle(mContext.getString(R.string.app_name));
            getData();
        }
        else{
            // After a logout the previous user's email is kept for the form, but the saved flag
            // and password are cleared so the next launch shows the form again.
            if(appDelegate.getLogout()){user.setEmail(appDelegate.getUser_2().getEmail());
                savePreferences.SavePreferencesBoolean("hasLoginKey", false, mContext);
                savePreferences.SavePreferencesString("password", "", mContext);
            }
            // The guard covers the case where the options menu has not been created yet;
            // onCreateOptionsMenu makes item 0 visible on its own.
            if(mainMenu != null){mainMenu.getItem(0).setVisible(true);}
            setupList();
        }
    }

    /**
     * Rebuilds the rows from scratch on every call, in a fixed order of positions 0 to 6: section,
     * email input (tag 0), password input (tag 1), blank, forgot password (tag 0), create account
     * (tag 1), blank. Tags tell apart rows of the same type, and the failure methods call this
     * again to redraw an empty password field.
     */
    public void setupList(){
        items = new ArrayList<>();

        //Section: Account Info
        ListItemSection listItemSectionAccount = new ListItemSection();
        listItemSectionAccount.setFirstText(mContext.getString(R.string.irrigatorpro_account));
        items.add(new Item(listItemSectionAccount, listItemSectionAccount.getType()));

        //Input: Email
        ListItemInput listItemInputAccount = new ListItemInput();
        listItemInputAccount.setSecondText(mContext.getString(R.string.email));
        listItemInputAccount.setTag(0);
        items.add(new Item(listItemInputAccount, listItemInputAccount.getType()));

        //Input: Password
        ListItemInput listItemInputPassword = new ListItemInput();
        listItemInputPassword.setSecondText(mContext.getString(R.string.password));
        listItemInputPassword.setTag(1);
        items.add(new Item(listItemInputPassword, listItemInputPassword.getType()));

        //Blank
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        //Action: Forgot Password
        ListItemAction listItemActionForgotPassword = new ListItemAction();
        listItemActionForgotPassword.setFirstText(mContext.getString(R.string.forgot_password));
        listItemActionForgotPassword.setTag(0);
        items.add(new Item(listItemActionForgotPassword, listItemActionForgotPassword.getType()));

        //Action: Create Account
        ListItemAction listItemActionCreateAccount = new ListItemAction();
        listItemActionCreateAccount.setFirstText(mContext.getString(R.string.create_account));
        listItemActionCreateAccount.setTag(1);
        items.add(new Item(listItemActionCreateAccount, listItemActionCreateAccount.getType()));

        //Blank
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // getView inflates a new view on every call and ignores convertView, so each redraw of an
        // input row attaches a new watcher to a fresh field. The switch compares getType() with
        // R.integer resource ids, so item types must be those ids.
        adapter = new ArrayAdapter(LoginViewController.this, R.layout.list_item_input_text, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi;
                vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item item = items.get(position);

                switch(item.getType()){

                    //Action
                    case R.integer.list_item_action:
                        ListItemAction listItemAction = (ListItemAction)item.getItem();
                        v = vi.inflate(R.layout.list_item_action, null);
                        TextView actionLabel = (TextView)v.findViewById(R.id.main_label);
                        actionLabel.setText(listItemAction.getFirstText());
                        break;

                    //Section
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection)item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text1 = (TextView)v.findViewById(R.id.text1);
                        text1.setText(listItemSection.getFirstText());
                        // A clickable row absorbs the tap, so the list's click listener does not
                        // fire for the section when this flag is true.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;

                    //Input
                    case R.integer.list_item_input:
                        final ListItemInput listItemInput = (ListItemInput)item.getItem();
                        v = vi.inflate(R.layout.list_item_input_text, null);
                        final TextView text1Edit = (TextView)v.findViewById(R.id.main_text);
                        text1Edit.setHint(listItemInput.getSecondText());
                        // Only the email field is filled in, and only when the user has a
                        // non-empty email; the password field always starts empty. The text is set
                        // before the watcher is added, so filling it does not write back into
                        // user.
                        if(listItemInput.getTag() == 0){
                            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                                text1Edit.setText(user.getEmail());
                            }
                        }
                        switch (listItemInput.getTag()){
                            case 0:
                                text1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            default:
                                text1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // A password input type gives the field a monospace font, so the
                                // default typeface is set back to match the email field.
                                text1Edit.setTypeface(Typeface.DEFAULT);
                                break;
                        }

                        text1Edit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {}

                            // Each edit stores the whole current text. For the password the hash
                            // is taken of the raw text just set, not of the previous hash: typing
                            // "a" then "b" stores md5("a") and then md5("ab").
                            @Override
                            public void afterTextChanged(Editable e) {
                                switch (listItemInput.getTag()) {
                                    case 0:
                                        user.setEmail(text1Edit.getText().toString());
                                        break;
                                    default:
                                        user.setPassword(text1Edit.getText().toString());
                                        user.setPassword(md5Encrypt.md5(user.getPassword()));
                                        break;
                                }
                            }

                        });


                        break;

                    //Blank
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // Blank spacer rows are made clickable so taps on them are absorbed
                        // instead of reaching the list listener.
                        v.setClickable(true);
                        break;
                }

                return v;
            }

        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                // Only action rows react to taps; section, input and blank rows are ignored here.
                if(item.getType() == R.integer.list_item_action) {

                    ListItemAction listItemAction = (ListItemAction) item.getItem();

                    switch (listItemAction.getTag()) {
                        case 0: //Forgot Password
                            // Dialogs are shown only while the activity's window is on screen; the
                            // same check comes before every message in this class.
                            if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                                MessageMethods.showMessageInput(mContext, mContext.getString(R.string.email_will_be_sent));
                            }
                            break;
                        default: //Create Account
                            Intent intent = new Intent(mContext, RegistrationViewController.class);
                            // Any action tag other than 0 opens registration.
                            mContext.startActivity(intent);
                            break;
                    }

                }

            }
        });

    }

    /**
     * Item 0 of menu_login is the item that getData disables during a request and that the failure
     * methods show and enable again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    //Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        switch(item.getItemId()){

            //Back Button
            case android.R.id.home:
                // The home button does not go back: it moves the task behind, kills the process
                // and exits, the same as onBackPressed.
                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
                break;

            //Sign in
            case R.id.action_sign_in:
                // A manual sign-in uses the user object filled by the input watchers.
                automaticLogin = false;
                getData();
                break;

            //Default
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Success path. Credentials are saved from the delegate's user, not from the local form
     * object. FieldsViewController.getActivityInstance() must return an instance here or these
     * calls throw. finish() only schedules the close, so prepareLog still runs afterwards with
     * this activity as context.
     */
    public void userLoaded(){
        if(pg != null){
            pg.dismiss();
        }
        //User was found
        setToken();
        savePreferences.SavePreferencesBoolean("hasLoginKey", true, mContext);
        savePreferences.SavePreferencesString("email", appDelegate.getUser_2().getEmail(), mContext);
        savePreferences.SavePreferencesString("password", appDelegate.getUser_2().getPassword(), mContext);
        FieldsViewController.getActivityInstance().animateProgress();
        FieldsViewController.getActivityInstance().getData();
        finish();
        prepareLog("L_s", 0);
    }

    /**
     * Clearing the password hash matches the empty password field that setupList redraws below;
     * the email stays in user and is filled in again.
     */
    public void userNotFound(){
        user.setPassword(null);
        if(pg != null){pg.dismiss();}
        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_not_found));
        }
        setupList();
        prepareLog("L_n", 0);
    }

    /**
     * Same steps as userNotFound, with a different message text.
     */
    public void userDoesNotExist(){
        user.setPassword(null);
        if(pg != null){pg.dismiss();}
        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_was_not_found));
        }
        setupList();
        prepareLog("L_n", 0);
    }

    /**
     * Forgot-password success: the message reads "<email was sent> <email>. <please check your
     * inbox>", using the delegate's user email; the list and menu are left as they are.
     */
    public void userFound(){
        if(pg != null){
            pg.dismiss();
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, messageMethods.getEmailWasSent() +  " " + appDelegate.getUser_2().getEmail() + ". " + messageMethods.getPleaseCheckYourInbox());
        }

        prepareLog("L_fo", 0);
    }

    /**
     * Unlike the other failure methods, nothing is logged and the list is not rebuilt.
     */
    public void emailNotFound(){
        if(pg != null){
            pg.dismiss();
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, messageMethods.getEmailDoesntMatch());
        }
    }

    /**
     * Same reset as userNotFound, but with a connection-error message and no log entry.
     */
    public void userFailed(){
        user.setPassword(null);
        if(pg != null){pg.dismiss();}
        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
        setupList();
    }

    /**
     * After this, user is the delegate's object itself, so later edits in the input fields change
     * that object too.
     */
    public void userSet(){
        automaticLogin = true;
        user = appDelegate.getUser_2();
        getData();
    }

    /**
     * Only the dialog and message are handled; the menu item and list are left unchanged.
     */
    public void userPasswordChangeRequestFailed(){
        if(pg != null){
            pg.dismiss();
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Uses the same pg field as getData, so any method that dismisses pg also closes this
     * "sending" dialog.
     */
    public void showProgress(){
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.sending));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void changeTitle(String myString){
        getSupportActionBar().setTitle(myString);
    }

    public void changeSubtitle(String myString){
        getSupportActionBar().setSubtitle(myString);
    }

    /**
     * Invalid input shows the validator's message and leaves the menu item enabled. On valid input
     * item 0 is disabled so sign-in cannot be started twice. No result is read here: the dialog
     * stays up until one of the methods that dismiss pg runs.
     */
    public void getData(){
        ValidationReturn validationReturn = validationMethods.validateLogin(user);

        if(validationReturn.getValid()){

            if(mainMenu != null){mainMenu.getItem(0).setEnabled(false);}

            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.signing_in));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();

            GetUser getUser = new GetUser();
            getUser.get(mContext, user);
        }
        else{
            if(activityInstance.getWindow().getDecorView().getRootView().isShown()){
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    /**
     * Records an event with the current time, device and language data from the delegate, the
     * action code passed in, and the fixed platform value 2 that setToken also uses.
     */
    public void prepareLog(String action, Integer contentId){
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(contentId);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(action);
        logData.setPlatform(2);
        // With no user in the delegate the entry is sent with a null user.
        if(appDelegate.getUser_2() != null){logData.setUser(appDelegate.getUser_2().getUserId());}else{logData.setUser(null);}
        SetLog setLog = new SetLog();
        setLog.set(mContext, logData);
    }

    /**
     * When Firebase has no token yet, nothing is sent and the delegate's device token is left as
     * it was. The token carries two language values: one from DescriptionMethods and the default
     * locale's display name, such as "English".
     */
    public void setToken() {
        FirebaseApp.initializeApp(mContext);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            appDelegate.setDeviceToken(refreshedToken);
            Token token = new Token();
            token.setToken(refreshedToken);
            DescriptionMethods descriptionMethods = new DescriptionMethods(mContext);
            token.setLanguage(descriptionMethods.getLanguageUser());
            token.setLanguageUser(Locale.getDefault().getDisplayLanguage());
            token.setPlatform(2);
            SetToken setToken = new SetToken();
            setToken.set(mContext, token);
        }
    }

    //Back Button
    @Override
    public void onBackPressed(){
        moveTaskToBack(true);
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    public static LoginViewController getActivityInstance(){
        return(activityInstance);
    }
}
