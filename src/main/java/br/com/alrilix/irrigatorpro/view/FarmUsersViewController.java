/*
 * Shows the users of the farm currently selected in the shared AppDelegate and lets the user
 * invite, promote or demote, email, re-invite and remove them. onCreate inflates the layout and
 * hooks the list to a context menu, then configureView sets up shared state, swipe-to-refresh, a
 * farm-user request and a visit log entry. Requests go through helper objects built with this
 * context, and the public handlers such as farmUsersLoaded or farmUserSetFailed dismiss any
 * dialog, hide or show progress, post messages and often reload. The farm user acted on is kept in
 * AppDelegate as the selected farm user, set whenever the context menu opens, so every row action
 * and result message reads that shared selection. A static activityInstance holds the running
 * activity and is cleared on each path here that finishes it.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.delete.DeleteFarmUser;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFarmUsersBottomSheetFragment;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteInvitationBottomSheetFragment;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteSelfFarmUsersBottomSheetFragment;
import br.com.alrilix.irrigatorpro.get.GetFarmUser;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemFarmUsers;
import br.com.alrilix.irrigatorpro.model.FarmUser;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetFarmAdmin;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.set.SetResendInvite;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;

public class FarmUsersViewController extends AppCompatActivity {

    //User Interface
    ListView listView;
    /**
     * Modal "sending" dialog created only by showLoadingAlert; it stays null until then, which is
     * why every handler checks it before dismissing.
     */
    ProgressDialog pg;
    /**
     * Inline spinner shown while the list is emptied and reloaded, and hidden again when a load or
     * request ends.
     */
    ProgressBar progress;
    Context mContext;
    Menu mainMenu;
    SwipeRefreshLayout swipeRefreshView;

    //Others
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Built over items, so ArrayAdapter.clear() empties the items list itself, not just the
     * visible rows.
     */
    ArrayAdapter adapter;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    DateMethods dateMethods = new DateMethods();
    /**
     * One row per farm user in AppDelegate order, then one blank row; rebuilt from scratch on each
     * setupList.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    DeleteFarmUsersBottomSheetFragment bottomSheetFarmUsersFragment;
    DeleteInvitationBottomSheetFragment bottomSheetInvitationFragment;
    DeleteSelfFarmUsersBottomSheetFragment bottomSheetSelfFarmUserFragment;

    /**
     * Set in configureView; handlers read it to test whether this activity's window is still shown
     * before posting a message.
     */
    private static FarmUsersViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_farm_users);

        listView = (ListView) findViewById(R.id.list);

        // Needed so both long-press and the tap handler in setupList build their menu through
        // onCreateContextMenu.
        registerForContextMenu(listView);

        // Must follow setContentView, because configureView looks up views from the inflated
        // layout.
        configureView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // ArrayAdapter returns the position as the row id, and user rows sit at the same positions
        // as in getFarmUsers, so a long-press on row 2 selects farm user 2 for every later action.
        Integer index = (int) info.id;
        appDelegate.setFarmUserSelected(appDelegate.getFarmUsers().get(index));

        // A farm user with no user id gets a header with the email address instead of the name.
        if (appDelegate.getFarmUserSelected().getUserId() != null) {
            menu.setHeaderTitle(appDelegate.getFarmUserSelected().getName());
        } else {
            menu.setHeaderTitle(appDelegate.getFarmUserSelected().getEmail());
        }
        // Item ids are shared with onContextItemSelected: 0 toggles admin, 1 emails, 2 deletes, 3
        // resends. Owners get only the email item; accepted users get an admin toggle labelled by
        // their current admin state; users who have not accepted get resend and delete-invitation
        // items.
        if(appDelegate.getFarmUserSelected().getOwner()){
            menu.add(0, 1, 0, mContext.getString(R.string.contact));
        } else {
            if (appDelegate.getFarmUserSelected().getAccepted()) {
                if (!appDelegate.getFarmUserSelected().getAdmin()) {
                    menu.add(0, 0, 0, mContext.getString(R.string.make_farm_admin));
                    menu.add(0, 1, 0, mContext.getString(R.string.contact));
                    menu.add(0, 2, 0, mContext.getString(R.string.delete_farm_user));
                } else {
                    menu.add(0, 0, 0, mContext.getString(R.string.disable_admin_privileges));
                    menu.add(0, 1, 0, mContext.getString(R.string.contact));
                    menu.add(0, 2, 0, mContext.getString(R.string.delete_farm_user));
                }
            } else {
                menu.add(0, 3, 0, mContext.getString(R.string.resend_invitation));
                menu.add(0, 1, 0, mContext.getString(R.string.contact));
                menu.add(0, 2, 0, mContext.getString(R.string.delete_invitation));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Every id is consumed by returning true, including ids this switch does not handle.
        switch (item.getItemId()) {
            case 0:
                makeFarmAdmin();
                break;
            case 1:
                contactFarmUser();
                break;
            case 2:
                // Delete picks one of three sheets: an accepted user whose id matches the
                // logged-in user gets the self-removal sheet, any other accepted user gets the
                // farm-user sheet, and a user who has not accepted gets the invitation sheet.
                if (appDelegate.getFarmUserSelected().getAccepted()){
                    if (appDelegate.getUser_2().getUserId().equals(appDelegate.getFarmUserSelected().getUserId())) {
                        showBottomSheetDialogSelfFarmUser();
                    } else {
                        showBottomSheetDialogFarmUsers();
                    }
                } else {
                    showBottomSheetDialogInvitation();
                }
                break;
            case 3:
                resendInvitation();
                break;
        }

        return true;

    }


    public void configureView() {

        // mContext and activityInstance are set first because messageMethods and the request and
        // handler methods depend on them.
        mContext = this;
        activityInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        messageMethods = new MessageMethods(mContext);
        progress = (ProgressBar)findViewById(R.id.progressBar);

        addSwipeToRefresh();

        // Only starts the request; the rows are built later in setupList, which farmUsersLoaded
        // runs.
        getData();

        changeTitle(mContext.getString(R.string.farm_users));
        // Records a visit of type "Fu" against the selected farm's id.
        prepareLog("Fu", appDelegate.getFarmSelected().getFarmId());
    }

    public void setupList() {

        // A fresh list replaces the old one, so rows from an earlier load never linger.
        swipeRefreshView.setRefreshing(false);
        items = new ArrayList<Item>();

        for (int i=0; i<appDelegate.getFarmUsers().size(); i++){
            FarmUser farmUser = new FarmUser();
            farmUser = appDelegate.getFarmUsers().get(i);
            ListItemFarmUsers listItemFarmUsers = new ListItemFarmUsers();
            listItemFarmUsers.setFirstText(farmUser.getName());
            listItemFarmUsers.setSecondText(farmUser.getEmail());
            // Index 0 is always labelled admin whatever its flags. For other indexes, the admin
            // flag wins, then a user who has not accepted is labelled as invited, and an accepted
            // non-admin gets no third text. For example, index 3 with admin false and accepted
            // false shows the invitation-sent label.
            if (farmUser.getIndex() != 0) {
                if (farmUser.getAdmin()) {
                    listItemFarmUsers.setThirdText(mContext.getString(R.string.admin));
                } else if (!farmUser.getAccepted()) {
                    listItemFarmUsers.setThirdText(mContext.getString(R.string.invitation_sent));
                }
            } else {
                listItemFarmUsers.setThirdText(mContext.getString(R.string.admin));
            }
            listItemFarmUsers.setIndex(farmUser.getIndex());
            items.add(new Item(listItemFarmUsers, listItemFarmUsers.getType()));
        }

        // The trailing blank row has a type that falls to the default branch of getView and to no
        // case in onItemClick.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // Picks the layout by item type and inflates a new view on each call, without reusing
        // convertView.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_option, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                switch(item.getType()){
                    case R.integer.list_item_farm_users:
                        ListItemFarmUsers listItemFarmUsers = (ListItemFarmUsers) item.getItem();
                        v = vi.inflate(R.layout.list_item_farm_users, null);
                        TextView text1 = (TextView)v.findViewById(R.id.main_label);
                        TextView text2 = (TextView)v.findViewById(R.id.secondary_label);
                        TextView text3 = (TextView)v.findViewById(R.id.admin_label);
                        text1.setText(listItemFarmUsers.getFirstText());
                        text2.setText(listItemFarmUsers.getSecondText());
                        text3.setText(listItemFarmUsers.getThirdText());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable row view takes the touch itself, so the list's item click
                        // listener does not react to the blank row.
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };

        // The spinner is hidden before the adapter is attached, so the finished list replaces it.
        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                switch(item.getType()){
                    case R.integer.list_item_farm_users:
                        // A tap opens the same menu as a long-press, which also sets the selected
                        // farm user.
                        listView.showContextMenuForChild(view);
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_farm_users, menu);
        mainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (item.getItemId()) {
            // Going up closes the screen and clears the static instance, the same as the back
            // button does.
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                break;
            // Opens the email input dialog used to invite a new farm user.
            case R.id.action_add_farm_user:
                addFarmUser();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void farmUsersLoaded() {

        // Stops the swipe indicator, closes any dialog and hides the spinner before building the
        // rows.
        swipeRefreshView.setRefreshing(false);

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        setupList();

    }

    public void farmUsersLoadFailed() {

        swipeRefreshView.setRefreshing(false);

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        // The message is posted only while the activity's root view is shown, so no message
        // appears once the screen has been left.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void farmUserSet() {

        if (pg != null) {
            pg.dismiss();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            // Names the selected farm user, so the selection must hold the user just invited when
            // this runs.
            MessageMethods.showMessage(mContext, mContext.getString(R.string.an_invitation_was_sent_to)
                    + " " + appDelegate.getFarmUserSelected().getEmail());
        }

        // Empties the list, shows the spinner and reloads, then logs the change as type "Fu_s".
        progress.setVisibility(View.VISIBLE);
        adapter.clear();
        getData();
        prepareLog("Fu_s", appDelegate.getFarmSelected().getFarmId());

    }

    public void farmUserSetFailed() {

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void farmUserAlreadyRegistered() {

        if (pg != null) {
            pg.dismiss();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, appDelegate.getFarmUserSelected().getEmail() + " "
                    + mContext.getString(R.string.farm_user_already_registered));
        }

    }

    public void farmUserInvitationAlreadySent() {

        if (pg != null) {
            pg.dismiss();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            // Passes the selected farm user along, so the message can offer to resend the
            // invitation.
            MessageMethods.showMessageResend(mContext, appDelegate.getFarmUserSelected().getEmail() + " "
                    + mContext.getString(R.string.farm_user_invitation_already_sent), appDelegate.getFarmUserSelected());
        }

    }

    public void farmUserInvalidEmail() {

        if (pg != null) {
            pg.dismiss();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.the_email) + " " + appDelegate.getFarmUserSelected().getEmail() + " "
                    + mContext.getString(R.string.invalid_email));
        }

        // Also reloads the list after reporting the rejected address.
        getData();

    }

    public void farmUserAdminSet() {
        progress.setVisibility(View.VISIBLE);
        adapter.clear();
        // The reload goes through FieldsViewController's getData rather than this activity's, so
        // that instance must exist.
        FieldsViewController.getActivityInstance().getData();
    }

    public void farmsLoaded() {

        if (pg != null) {
            pg.dismiss();
        }

        // Reloads the users while the selected farm still grants admin rights; otherwise this
        // screen closes and clears its instance.
        if (appDelegate.getFarmSelected().getAdmin()) {
            getData();
        } else {
            finish();
            setActivityInstance(null);
        }

    }

    public void farmUserAdminSetFailed() {

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void inviteSent() {

        if (pg != null) {
            pg.dismiss();
        }

        // Only clears the list and shows the spinner; no reload starts here.
        progress.setVisibility(View.VISIBLE);
        adapter.clear();

    }

    public void farmUserDeleted() {

        if (pg != null) {
            pg.dismiss();
        }

        // When the removed user is the logged-in user, the selected farm is cleared and the
        // location-edit, farm-edit and this screen are finished, each static instance is cleared,
        // and FieldsViewController is told last. This path requires those three static instances
        // to be set.
        if (appDelegate.getUser_2().getUserId().equals(appDelegate.getFarmUserSelected().getUserId())) {
            appDelegate.setFarmSelected(null);
            EditFarmLocationViewController.getActivityInstance().finish();
            EditFarmLocationViewController.setActivityInstance(null);
            EditFarmViewController.getActivityInstance().finish();
            EditFarmViewController.setActivityInstance(null);
            finish();
            setActivityInstance(null);
            FieldsViewController.getActivityInstance().selfFarmUserDelete();
        } else {
            // Any other removal refreshes this list in place.
            progress.setVisibility(View.VISIBLE);
            adapter.clear();
            getData();
        }
    }

    public void farmUserDeleteFailed() {

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void resendInviteSuccess() {

        if (pg != null) {
            pg.dismiss();
        }

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.an_invitation_was_sent_to)
                    + " " + appDelegate.getFarmUserSelected().getEmail());
        }

    }

    public void resendInviteFailed() {

        if (pg != null) {
            pg.dismiss();
        }

        progress.setVisibility(View.GONE);

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void addFarmUser() {

        // The invitation input dialog opens only while this screen is shown.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.addFarmUserMessageInput(mContext, mContext.getString(R.string.email_will_be_sent_farm_user));
        }

    }


    public void getData() {
        new GetFarmUser().get(mContext);
    }

    public void makeFarmAdmin() {

        // The admin flag is toggled on the selected user before the request, and SetFarmAdmin
        // receives that user with the new value.
        if(!appDelegate.getFarmUserSelected().getAdmin()){
            appDelegate.getFarmUserSelected().setAdmin(true);
        }else{
            appDelegate.getFarmUserSelected().setAdmin(false);
        }

        new SetFarmAdmin().set(mContext, appDelegate.getFarmUserSelected());
    }

    public void refreshData() {
        // Run by the swipe-to-refresh listener; it performs the same request as the initial load.
        getData();
    }

    public void deleteFarmUser() {
        new DeleteFarmUser().delete(mContext, appDelegate.getFarmUserSelected());
    }

    public void showBottomSheetDialogFarmUsers() {

        // Any sheet already open is dismissed before a new one is created, so only one is shown at
        // a time.
        if (bottomSheetFarmUsersFragment != null){
            bottomSheetFarmUsersFragment.dismiss();
        }
        bottomSheetFarmUsersFragment = new DeleteFarmUsersBottomSheetFragment();
        bottomSheetFarmUsersFragment.show(getSupportFragmentManager(), bottomSheetFarmUsersFragment.getTag());

    }

    public void showBottomSheetDialogInvitation() {

        if (bottomSheetInvitationFragment != null){
            bottomSheetInvitationFragment.dismiss();
        }
        bottomSheetInvitationFragment = new DeleteInvitationBottomSheetFragment();
        bottomSheetInvitationFragment.show(getSupportFragmentManager(), bottomSheetInvitationFragment.getTag());

    }


    public void showBottomSheetDialogSelfFarmUser() {

        if (bottomSheetSelfFarmUserFragment != null){
            bottomSheetSelfFarmUserFragment.dismiss();
        }
        bottomSheetSelfFarmUserFragment = new DeleteSelfFarmUsersBottomSheetFragment();
        bottomSheetSelfFarmUserFragment.show(getSupportFragmentManager(), bottomSheetSelfFarmUserFragment.getTag());

    }

    public void contactFarmUser() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a mailto URI with the selected user's email, a fixed percent-encoded subject and
        // an empty body; the system picks the mail app.
        Uri data = Uri.parse("mailto:"+ appDelegate.getFarmUserSelected().getEmail() +"?subject=" + "Irrigator%20Pro%20App" + "&body=" + "");
        intent.setData(data);
        startActivity(intent);

    }

    public void resendInvitation() {

        new SetResendInvite().set(mContext, appDelegate.getFarmUserSelected());

    }

    public void showLoadingAlert() {
        // Stored in pg so whichever handler runs next can dismiss it.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.sending));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void addSwipeToRefresh(){

        swipeRefreshView = (SwipeRefreshLayout)findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );

        Integer defaultColor= Color.rgb(86,119,252);
        // One RGB color is used for all three scheme slots, so the refresh spinner never changes
        // color.
        swipeRefreshView.setColorSchemeColors(defaultColor, defaultColor, defaultColor);

    }

    /**
     * Builds a log record with the current time, the given content id, device, user language, OS
     * version string, type, platform code 2 and the logged-in user id, then sends it with SetLog;
     * getOsVersion must not be null.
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
        super.onBackPressed();
        // Also clears the static instance, so later handlers do not reach a closed screen through
        // it.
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
     * Gives other code access to the running instance; it is null before configureView and after
     * any path here that finishes the screen.
     */
    public static FarmUsersViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(FarmUsersViewController activityInstance) {
        FarmUsersViewController.activityInstance = activityInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

}
