/*
 * Lists the states held by AppDelegate, lets the user filter them through the action-bar search
 * field, and opens the city screen for the state tapped. On start, initializeData either asks
 * GetStates to fetch the states, leaving the progress bar showing, or builds the list at once from
 * states already held. The public statesLoaded and statesLoadFailed methods either build the list
 * or show an error. setAllItems and setItems each rebuild the items field and then call setupList,
 * which makes a fresh adapter over it and hides the progress bar. The live instance is kept in a
 * static field that getActivityInstance exposes and that is cleared when the screen is left by
 * back or home.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetStates;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;

public class SelectStateViewController extends AppCompatActivity {

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);

    Menu mainMenu;
    MenuItem searchMenuItem;
    SearchView searchView;

    ArrayList<Item> items = new ArrayList<Item>();
    ListView listView;
    MessageMethods messageMethods;

    ArrayAdapter adapter;
    ProgressBar progress;

    State stateSelected;

    /**
     * Set to the instance by configureView and reset to null when the user leaves by back or home,
     * so anything reading it through getActivityInstance can get null.
     */
    private static SelectStateViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_city);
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

        progress = (ProgressBar) findViewById(R.id.progressBar);

        initializeData();

        changeTitle(mContext.getString(R.string.select_state));
    }

    public void setupList(){
        // A new adapter is built on every rebuild, over whatever list items points to at that
        // moment; the rows are drawn by the getView below rather than by the default text layout.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_option, R.id.text1, items){
            // Inflates a fresh row on each call without reusing convertView, and picks the layout
            // by the row's type: option-action rows show the state's name, and every other type is
            // drawn as a blank row.
            public View getView(int position, View convertView, ViewGroup parent){
                View v;
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);

                switch(item.getType()){
                    case R.integer.list_item_option_action:
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction)item.getItem();
                        v = vi.inflate(R.layout.list_item_option_action, null);
                        TextView text1 = (TextView) v.findViewById(R.id.main_label);
                        ImageView view1 = (ImageView) v.findViewById(R.id.disclosure_indicator);

                        text1.setText(listItemOptionAction.getFirstText());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable row view consumes its own taps, so tapping the trailing
                        // blank row does not reach the list's item-click listener.
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };

        progress.setVisibility(View.GONE);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only state rows react: the chosen State is stored in AppDelegate and
                        // then the city screen is started on top of this one.
                        Item item = items.get(position);
                        if(item.getType() == R.integer.list_item_option_action) {
                            final ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
                            appDelegate.setStateSelected((State) listItemOptionAction.getItem());
                            Intent i = new Intent(mContext, SelectCityViewController.class);
                            mContext.startActivity(i);
                        }
                    }
                }
        );
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_state, menu);
        mainMenu = menu;

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(mContext.getString(R.string.search_state));
        searchView.setFocusable(true);
        searchView.requestFocus();

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {

                // Filters on every keystroke; clearing the field (length 0) restores the full list
                // through setAllItems.
                if(newText.length() == 0){
                    setAllItems();
                }
                else{
                    setItems(newText);
                }

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so pressing Enter does nothing
                // beyond the live filtering.
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (item.getItemId()) {
            // The Up arrow behaves like back: it finishes this activity and clears the static
            // instance.
            case android.R.id.home:
                finish();
                SelectStateViewController.setActivityInstance(null);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Rebuilds the list from whatever states AppDelegate now holds; setupList then hides the
     * progress bar.
     */
    public void statesLoaded(){
        setAllItems();
    }

    public void statesLoadFailed(){
        progress.setVisibility(View.GONE);

        // The error message is shown only while this activity's window is on screen.
        if(SelectStateViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void initializeData(){
        // When AppDelegate holds no states, a fetch is started and the list is left unbuilt, with
        // the progress bar still showing, until a later call builds it or reports failure.
        if(appDelegate.getStates().size() == 0) {
            getData();
        }
        else{
            progress.setVisibility(View.GONE);
            setAllItems();
        }
        stateSelected = appDelegate.getStateSelected();
    }

    public void getData(){
        new GetStates().get(mContext);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static SelectStateViewController getActivityInstance(){
        return activityInstance;
    }

    public static void setActivityInstance(SelectStateViewController instance){
        activityInstance = instance;
    }

    public void setAllItems(){
        // ArrayAdapter.clear empties the list the old adapter was built over, and a new list then
        // replaces it. The adapter is still null on the first build, hence the check.
        if(adapter != null){
            adapter.clear();
        }

        items = new ArrayList<>();

        //Add States
        for(int i = 0; i < appDelegate.getStates().size(); i++) {
            State state = appDelegate.getStates().get(i);

            ListItemOptionAction listItemOptionAction = new ListItemOptionAction();
            listItemOptionAction.setFirstText(state.getName());
            listItemOptionAction.setItem(state);
            items.add(new Item(listItemOptionAction, listItemOptionAction.getType()));
        }

        ListItemBlank listItemBlankAfterStates = new ListItemBlank();
        items.add(new Item(listItemBlankAfterStates, listItemBlankAfterStates.getType()));

        setupList();
    }

    public void setItems(String search){
        if(adapter != null){
            adapter.clear();
        }

        items = new ArrayList<>();

        //Add States
        for(int i = 0; i < appDelegate.getStates().size(); i++) {
            State state = appDelegate.getStates().get(i);

            ListItemOptionAction listItemOptionAction = new ListItemOptionAction();
            listItemOptionAction.setFirstText(state.getName());
            listItemOptionAction.setItem(state);

            // Case-insensitive substring match using the default locale: a search of "ara" keeps a
            // name such as "Paraná" because "paraná" contains "ara". With no matches the list
            // holds only the trailing blank row.
            if(state.getName().toLowerCase().contains(search.toLowerCase())){
                items.add(new Item(listItemOptionAction, listItemOptionAction.getType()));
            }
        }

        ListItemBlank listItemBlankAfterStates = new ListItemBlank();
        items.add(new Item(listItemBlankAfterStates, listItemBlankAfterStates.getType()));

        setupList();
    }



    /**
     * Clears the static instance after finishing, so getActivityInstance returns null from then
     * on.
     */
    public void onBackPressed(){
        super.onBackPressed();

        finish();
        SelectStateViewController.setActivityInstance(null);
    }

}
