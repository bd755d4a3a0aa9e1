/*
 * Shows a sign-in form for a Trellis account and signs in through GetTrellisUser. The typed email
 * and password are kept on the user object that AppDelegate returns from getUser_2, not in the
 * views. configureView runs checkLoginCredentials: when a non-blank email and password are already
 * stored, it shows a progress dialog and signs in at once; otherwise it builds the form with
 * setupList. getData validates the stored credentials and then either starts the request, with the
 * first menu item disabled, or shows the validation message. The public userLoaded, userLoadFailed
 * and userNotFound methods re-enable that item and then either open the probe screen or show an
 * error. Leaving by back or home wipes the stored credentials and clears the static instance.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import br.com.alrilix.irrigatorpro.get.GetTrellisUser;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemInput;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;

public class TrellisLoginViewController extends AppCompatActivity {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ValidationMethods validationMethods;

    Menu mainMenu;

    ArrayList<Item> items = new ArrayList<Item>();
    ListView listView;
    MessageMethods messageMethods;

    ArrayAdapter adapter;
    ProgressDialog pg;

    /**
     * Set to the instance by configureView. The message checks below and outside code read it
     * through getActivityInstance, and it is set to null when the screen is left.
     */
    private static TrellisLoginViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
        configureView();
    }

    public void configureView(){
        mContext = this;
        activityInstance = this;

        //Setup navigation bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Setup List View
        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        changeTitle(mContext.getString(R.string.trellis_login));

        checkLoginCredentials();

        // Acts only if the options menu already exists; onCreateOptionsMenu makes the same item
        // visible on its own.
        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
        }
    }

    public void setupList(){
        // Rebuilds the whole form from scratch on each call: a section header, an email input
        // tagged 0, a password input tagged 1 and a trailing blank row. The tag, not the position,
        // decides each input's prefill, keyboard type and which credential its edits update.
        items = new ArrayList<>();

        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.trellis_account));
        items.add(new Item(listItemSection, listItemSection.getType()));

        ListItemInput listItemFirstInput = new ListItemInput();
        listItemFirstInput.setSecondText(mContext.getString(R.string.email));
        listItemFirstInput.setTag(0);
        items.add(new Item(listItemFirstInput, listItemFirstInput.getType()));

        ListItemInput listItemSecondInput = new ListItemInput();
        listItemSecondInput.setSecondText(mContext.getString(R.string.password));
        listItemSecondInput.setTag(1);
        items.add(new Item(listItemSecondInput, listItemSecondInput.getType()));

        ListItemBlank listItemBlankAfterInputs = new ListItemBlank();
        items.add(new Item(listItemBlankAfterInputs, listItemBlankAfterInputs.getType()));

        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_input_text, R.id.text1, items){
            // Inflates a new view on every call without reusing convertView, so each text watcher
            // below is attached to a view of its own.
            public View getView(final int position, View convertView, ViewGroup parent){
                View v;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);

                switch(item.getType()){
                    case R.integer.list_item_input:
                        final ListItemInput listItemInput = (ListItemInput)item.getItem();
                        v = vi.inflate(R.layout.list_item_input_text, null);
                        final TextView text1 = (TextView) v.findViewById(R.id.main_text);

                        //Text
                        text1.setHint(listItemInput.getSecondText());

                        switch(listItemInput.getTag()){
                            case 0:
                                //Email
                                if(appDelegate.getUser_2().getTrellisEmail() != null && appDelegate.getUser_2().getTrellisEmail().length() > 0 && !appDelegate.getUser_2().getTrellisEmail().trim().isEmpty()){
                                    text1.setText(appDelegate.getUser_2().getTrellisEmail());
                                }
                                break;
                            case 1:
                                //Password
                                text1.setText("");
                                break;
                        }

                        switch(listItemInput.getTag()){
                            case 0:
                                // Tag 0 gets an email keyboard; any other tag gets a masked
                                // password field.
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            default:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                break;
                        }

                        //Capture User Changes

                        text1.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }
                            // Every edit is copied at once into AppDelegate's user, and that copy
                            // is what getData validates and sends; no step reads the views at
                            // sign-in time.
                            public void afterTextChanged(Editable e) {
                                switch(listItemInput.getTag()){
                                    case 0:
                                        //Email
                                        appDelegate.getUser_2().setTrellisEmail(text1.getText().toString());
                                        break;
                                    default:
                                        //Password
                                        appDelegate.getUser_2().setTrellisPassword(text1.getText().toString());
                                        break;
                                }
                            }
                        });

                        break;
                    case R.integer.list_item_section:
                        //Section
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text1s = (TextView) v.findViewById(R.id.text1);
                        text1s.setText(listItemSection.getFirstText());
                        // When getHideTapEffect is true, the header consumes its own taps, so they
                        // do not reach the list's click handling.
                        v.setClickable(listItemSection.getHideTapEffect());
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

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                }
        );
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        mainMenu = menu;
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up wipes both stored credentials before finishing, the same as onBackPressed.
                appDelegate.getUser_2().setTrellisEmail(null);
                appDelegate.getUser_2().setTrellisPassword(null);

                finish();
                TrellisLoginViewController.setActivityInstance(null);
                result = true;
                break;
            case R.id.action_sign_in:
                // Sign-in validates the credentials now held in AppDelegate, as typed through the
                // form.
                getData();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void userLoaded(){
        if(pg != null){
            pg.dismiss();
        }

        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }

        Intent i = new Intent(mContext, SelectProbeViewController.class);
        startActivity(i);

        // One second after the probe screen is started, the form is rebuilt, which leaves the
        // password field showing empty again.
        Handler h = new Handler();
        h.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        setupList();
                    }
                }, 1000);
    }

    public void userLoadFailed(){
        // The form is rebuilt first because on the automatic sign-in path it has not been built
        // yet.
        this.setupList();

        if(pg != null){
            pg.dismiss();
        }

        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }

        // The connection error is shown only while this activity's window is on screen.
        if(TrellisLoginViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void userNotFound(){
        // Re-enables the first menu item so sign-in can be tried again, then reports the unknown
        // user if the window is visible.
        if(mainMenu != null){
            mainMenu.getItem(0).setVisible(true);
            mainMenu.getItem(0).setEnabled(true);
        }

        if(TrellisLoginViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_not_found));
        }
    }

    public void checkLoginCredentials(){
        //Verify if there is Trellis Account Info Saved
        if(appDelegate.getUser_2().getTrellisEmail() != null && appDelegate.getUser_2().getTrellisEmail().length() > 0 &&
                !appDelegate.getUser_2().getTrellisEmail().trim().isEmpty() &&
                appDelegate.getUser_2().getTrellisPassword() != null &&
                appDelegate.getUser_2().getTrellisPassword().length() > 0 &&
                !appDelegate.getUser_2().getTrellisPassword().trim().isEmpty()){

            //Login automatically
            signing();

            // The first menu item stays visible but is disabled while the automatic sign-in runs.
            if(mainMenu != null){
                mainMenu.getItem(0).setVisible(true);
                mainMenu.getItem(0).setEnabled(false);
            }

            // The form is not built on this path. It is built later by userLoadFailed, by
            // userLoaded after its delay, or by getData if validation fails while the dialog is
            // showing.
            getData();
        }
        else{
            //Setup manual Login Screen
            setupList();
        }
    }

    public void signing(){
        // Spinner dialog with no title, kept in pg so the callbacks and getData can dismiss it.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.signing_in));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    public void getData(){
        ValidationReturn validationReturn = validationMethods.validateLoginTrellis(appDelegate.getUser_2());
        // Valid credentials disable the first menu item, so sign-in cannot be requested again
        // until one of the callbacks re-enables it.
        if(validationReturn.getValid()) {
            if(mainMenu != null){
                mainMenu.getItem(0).setEnabled(false);
            }
            new GetTrellisUser().get(mContext, appDelegate.getUser_2());
        }
        else{
            // A showing dialog means the automatic path is running and the form was never built,
            // so the dialog is dismissed and the form built before the message appears.
            if(pg != null && pg.isShowing()){
                pg.dismiss();
                setupList();
            }
            if(TrellisLoginViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
            }
        }
    }

    public void onBackPressed(){
        super.onBackPressed();

        // The stored credentials are wiped so that checkLoginCredentials will not sign in
        // automatically the next time this screen opens, unless they are set again.
        appDelegate.getUser_2().setTrellisEmail(null);
        appDelegate.getUser_2().setTrellisPassword(null);

        finish();
        TrellisLoginViewController.setActivityInstance(null);
    }

    public static TrellisLoginViewController getActivityInstance(){
        return activityInstance;
    }

    public static void setActivityInstance(TrellisLoginViewController instance){
        activityInstance = instance;
    }

}
