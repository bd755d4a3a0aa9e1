/*
 * Activity that lists the cities of the state held in AppDelegate, lets the user filter them by
 * name from the action bar search view, and marks one city with a check image. onCreate calls
 * configureView, then initializeData, which either builds rows at once from cities already on the
 * state or starts GetCities; citiesLoaded and citiesFailed are public entry points for the result
 * of that load. Every list change rebuilds the items list and a fresh adapter through setupList. A
 * static activityInstance lets other screens reach this one. Confirming the choice validates it,
 * stores it in AppDelegate and the temporary farm, refreshes the farm screen and closes the state
 * screen.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.SearchManager;
import android.content.Context;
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
import br.com.alrilix.irrigatorpro.get.GetCities;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOption;
import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;

public class SelectCityViewController extends AppCompatActivity {

    /**
     * Set in configureView and set back to null on the done, home and back exits;
     * getActivityInstance hands it to other screens.
     */
    private static SelectCityViewController activityInstance;
    Context mContext;
    ListView listView;
    ProgressBar progress;
    Menu mainMenu;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    ArrayAdapter adapter;
    ArrayList<Item> items;
    /**
     * True only when initializeData found no cities on the selected state and had to fetch them.
     */
    Boolean firstLoad;
    SearchView searchView;
    MenuItem searchMenuItem;
    MessageMethods messageMethods;
    ValidationMethods validationMethods;

    /**
     * The checked city. It starts as AppDelegate's city and changes on each tap, but reaches
     * AppDelegate only through saveCity.
     */
    City citySelected;


    /**
     * Helpers get this activity before onCreate runs, and items starts empty so the list has
     * something to build from before any load.
     */
    public SelectCityViewController() {
        descriptionMethods = new DescriptionMethods(SelectCityViewController.this);
        conversionMethods = new ConversionMethods(SelectCityViewController.this);
        items = new ArrayList();
        firstLoad = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_city);
        configureView();
    }

    /**
     * mContext, activityInstance and progress are set before initializeData because setupList
     * needs the context and progress bar, and citiesFailed reads activityInstance.
     */
    public void configureView(){
        mContext = this;
        activityInstance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        messageMethods = new MessageMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        initializeData();

        changeTitle(mContext.getString(R.string.select_city));
    }

    public void setupList() {

        // getView ignores convertView and inflates a new row each time. Any type other than
        // list_item_option, here only the trailing ListItemBlank, gets the blank layout.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_option, R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) SelectCityViewController.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item item = (Item) items.get(position);

                switch (item.getType()) {
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        v.setClickable(true);
                        break;
                    case R.integer.list_item_option:
                        ListItemOption listItemOption = (ListItemOption) item.getItem();
                        v = vi.inflate(R.layout.list_item_option, null);

                        TextView text1 = (TextView) v.findViewById(R.id.main_label);
                        ImageView checkImage = (ImageView) v.findViewById(R.id.disclosure_indicator);

                        // The check is hidden first and shown only when the row's cityId equals
                        // the selected one, so at most the rows sharing that id are marked.
                        checkImage.setVisibility(View.GONE);

                        if (citySelected != null) {
                            if (citySelected.getCityId().equals(((City) listItemOption.getItem()).getCityId()))
                                checkImage.setVisibility(View.VISIBLE);
                        }

                        text1.setText(listItemOption.getFirstText());
                        break;
                }

                return v;
            }
        };
        // The spinner is hidden whenever the list is rebuilt, including after a filter.
        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // A tap on a city row only replaces citySelected and redraws so the check moves. A tap on
        // the blank row changes nothing. Nothing is saved until done is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) items.get(position);

                switch (item.getType()) {
                    default:
                        break;
                    case R.integer.list_item_option:

                        ListItemOption listItemOption = (ListItemOption) item.getItem();
                        citySelected = (City) listItemOption.getItem();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_city, menu);
        mainMenu = menu;

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Searchable settings come from the manifest entry for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(mContext.getString(R.string.search_city));
        searchView.setFocusable(true);
        searchView.requestFocus();

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke: an empty query restores the full list, and
                // any other text filters it. Submit does nothing extra.
                if (newText.length() == 0) {
                    setAllItems();
                } else {
                    setItems(newText);
                }

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                saveCity();
                return true;
            // Up closes the screen and clears the static reference, the same as back.
            case android.R.id.home:
                finish();
                SelectCityViewController.setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the full, unfiltered list from the cities now on the selected state.
     */
    public void citiesLoaded() {
        setAllItems();
    }

    public void citiesFailed() {
        progress.setVisibility(View.GONE);

        // The error message is shown only while the window's root view is visible. This relies on
        // activityInstance not being null.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }

    public void initializeData() {

        // With cities already loaded the rows are built at once. citySelected is read just after,
        // but rows are drawn later, so the check still reflects it.
        if (appDelegate.getStateSelected().getCities().size() > 0) {
            firstLoad = false;
            progress.setVisibility(View.GONE);
            setAllItems();
        } else {
            firstLoad = true;
            getData();
        }

        citySelected = appDelegate.getCitySelected();
    }

    public void saveCity() {
        // Validation uses both the chosen city, which may be null, and the selected state. On
        // failure the screen stays open with the message.
        ValidationReturn validationReturn = validationMethods.validateCity(citySelected, appDelegate.getStateSelected());
        if (validationReturn.getValid()) {

            appDelegate.setCitySelected(citySelected);
            appDelegate.getTempFarm().setCity(appDelegate.getCitySelected());

            // A live AddFarm screen takes precedence. Otherwise an EditFarm instance must exist.
            // Both paths also close the state selection screen and clear its reference.
            if(AddFarmViewController.getActivityInstance() != null) {
                AddFarmViewController.getActivityInstance().refreshData();
                SelectStateViewController.getActivityInstance().finish();
                SelectStateViewController.setActivityInstance(null);
            } else{
                EditFarmViewController.getActivityInstance().refreshData();
                SelectStateViewController.getActivityInstance().finish();
                SelectStateViewController.setActivityInstance(null);
            }

            finish();
            setActivityInstance( null );
        } else {
            if(activityInstance.getWindow().getDecorView().getRootView().isShown())
                MessageMethods.showMessage(mContext, validationReturn.getMessage());
        }

    }

    public void getData() {
        new GetCities().get(mContext);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static SelectCityViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectCityViewController activityInstance) {
        SelectCityViewController.activityInstance = activityInstance;
    }

    public void setAllItems() {
        if (adapter != null) {
            // The old adapter wraps the old items list, so clearing it empties that list before a
            // new one replaces it.
            adapter.clear();
        }

        items = new ArrayList<>();

        // One option per city, in the state's order, each keeping the City object for selection
        // and id checks. For example, 3 cities give 4 rows, counting the blank row.
        for (int j = 0; j < appDelegate.getStateSelected().getCities().size(); j++) {
            City city = appDelegate.getStateSelected().getCities().get(j);
            ListItemOption listItemOptionCities = new ListItemOption();

            listItemOptionCities.setFirstText(city.getName());
            listItemOptionCities.setIndex(city.getIndex());
            listItemOptionCities.setItem(city);
            items.add(new Item(listItemOptionCities, listItemOptionCities.getType()));
        }

        // A blank row always ends the list, even when there are no cities.
        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        setupList();
    }

    public void setItems(String search) {

        if (adapter != null) {
            adapter.clear();
        }

        items = new ArrayList<>();

        for (int j = 0; j < appDelegate.getStateSelected().getCities().size(); j++) {
            City city = appDelegate.getStateSelected().getCities().get(j);
            ListItemOption listItemOptionCities = new ListItemOption();

            listItemOptionCities.setFirstText(city.getName());
            listItemOptionCities.setIndex(city.getIndex());
            listItemOptionCities.setItem(city);

            // The match ignores case and finds the query anywhere in the name. For example, "rio"
            // keeps "Rio Claro" and "Barrio". With no match, only the blank row remains.
            if (city.getName().toLowerCase().contains(search.toLowerCase())) {
                items.add(new Item(listItemOptionCities, listItemOptionCities.getType()));
            }
        }

        ListItemBlank listItemBlank = new ListItemBlank();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        setupList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Clears the static reference, as the other exit paths do, so other screens no longer
        // reach this finished activity.
        setActivityInstance( null );
    }

}
