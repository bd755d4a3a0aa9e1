/*
 * Shows the soil types held by AppDelegate as a list that the user can filter by name, and lets
 * them pick one. The screen is built in a fixed order: onCreate, configureView, initializeData,
 * getData, then setAllItems or setItems, then setupList. setupList turns the shared items field
 * into rows. A row tap stores the chosen soil type in soilTypeSelected, which decides both the
 * checkmark and whether the second menu item is enabled. save copies the choice into AppDelegate,
 * tells any open add-field or edit-field screen through their static instances, and closes this
 * screen.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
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
import br.com.alrilix.irrigatorpro.get.GetSoilTypes;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlankGrey50;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOption;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.list_setup.ListItemTextOptionNoData;
import br.com.alrilix.irrigatorpro.model.SoilType;
import br.com.alrilix.irrigatorpro.model.SoilTypeGroup;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;

import java.util.ArrayList;

public class SelectSoilTypeViewController extends AppCompatActivity {
	Context mContext;
	MenuItem searchMenuItem;
	SearchView searchView;
	Bitmap ImageBit;
	AppDelegate appDelegate = AppDelegate.getInstance();
	ValidationMethods validationMethods;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	MessageMethods messageMethods;
	DateMethods dateMethods;
	ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Holds the live screen for other code to reach; it is set in configureView and cleared when
	 * the screen closes through done or home.
	 */
	private static SelectSoilTypeViewController activityInstance;
	ListView listView;
	ProgressBar progress;
	ArrayAdapter adapter;
	Menu mainMenu;
	TextView centerText;
	Boolean searching;
	SoilType soilTypeSelected;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_soil_type);
		configureView();
    }
	
	public void configureView(){		
		mContext = this;
		// The static instance is registered before any data loads, so soilTypesLoadFailed can
		// later reach the window through getActivityInstance.
		SelectSoilTypeViewController.setActivityInstance(SelectSoilTypeViewController.this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		descriptionMethods = new DescriptionMethods(mContext);
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		validationMethods = new ValidationMethods(mContext);
		messageMethods = new MessageMethods(mContext);
		listView = (ListView) findViewById(R.id.list);
		centerText = (TextView)findViewById(R.id.center_text);
		progress = (ProgressBar)findViewById(R.id.progressBar);
        centerText = (TextView)findViewById(R.id.center_text);
		changeTitle(mContext.getResources().getString(R.string.select_soil_type_capital));
		// Must run before getData, so the first list build can already show the checkmark for a
		// previously chosen soil type.
		initializeData();
		getData();
	}
	
	/**
	 * The first call creates the adapter; later calls refill it. The adapter counts rows from its
	 * own list, but getView and the click listener index the items field, so both must hold the
	 * same rows. clear followed by addAll keeps them in step after setAllItems or setItems
	 * replaces the field.
	 */
	public void setupList(){
		progress.setVisibility(View.GONE);
		if(listView.getAdapter() == null){
			adapter = new ArrayAdapter(mContext, R.layout.list_item_option, R.id.text1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// convertView is not reused, so a fresh row view is inflated for every
					// position on each redraw.
					LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = null;
					Item i = items.get(position);
							
					switch (i.getType()) {
						case R.integer.list_item_option:
							ListItemOption listItemOption = (ListItemOption)i.getItem();
							v = vi.inflate(R.layout.list_item_option, null);
							TextView text1 = (TextView) v.findViewById(R.id.main_label);
							ImageView checkImage = (ImageView) v.findViewById(R.id.disclosure_indicator);
							checkImage.setVisibility(View.GONE);

							// The checkmark is shown only when the row's soil id equals the
							// selected one. With nothing selected, every option stays unchecked.
							if (soilTypeSelected != null){
								if (soilTypeSelected.getSoilId().equals(listItemOption.getSoilType().getSoilId())) {
									checkImage.setVisibility(View.VISIBLE);
								}
							}

							text1.setText(listItemOption.getFirstText());
							break;
						case R.integer.list_item_section:
							ListItemSection listItemSection = (ListItemSection)i.getItem();
							v = vi.inflate(R.layout.list_item_section, null);
							text1 = (TextView) v.findViewById(R.id.text1);
							text1.setText(listItemSection.getFirstText());
							v.setClickable(listItemSection.getHideTapEffect());
							break;
						case R.integer.list_item_text_option_no_data:
							ListItemTextOptionNoData listItemTextOptionNoData = (ListItemTextOptionNoData)i.getItem();
							v = vi.inflate(R.layout.list_item_text_option_no_data, null);
							text1 = (TextView) v.findViewById(R.id.main_label);
							text1.setText(listItemTextOptionNoData.getFirstText());
							v.setClickable(listItemTextOptionNoData.getHideTapEffect());
							break;
						// Any other type is treated as the blank spacer row; the cast would fail
						// for an unexpected item type.
						default:
							ListItemBlankGrey50 listItemBlank = (ListItemBlankGrey50)i.getItem();
							v = vi.inflate(R.layout.list_item_blank_grey50, null);
							v.setClickable(listItemBlank.getHideTapEffect());
							break;
					}
					
					return v;	
				}
	   		};	
			listView.setAdapter(adapter);
		}else{
			adapter.clear();
			adapter.addAll(items);
			adapter.notifyDataSetChanged();
		}


		// Registered on every setupList call, which replaces the previous listener rather than
		// adding a second one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		          Item i = items.get(position);
		          switch (i.getType()) {
			          case R.integer.list_item_option:
							ListItemOption listItemOption = (ListItemOption) i.getItem();
							// Only option rows change the selection; taps on section, spacer and
							// no-data rows fall through to default and do nothing.
							soilTypeSelected = listItemOption.getSoilType();
							updateMenuItem();
							// Redraws all rows so the checkmark moves from the old choice to the
							// new one.
							adapter.notifyDataSetChanged();
							break;

			          default:
						  break;
		          }
		     }
		});
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_soil_type, menu);
		mainMenu = menu;
		// The menu now exists, so the enabled state of the second item can be set from any
		// selection made in initializeData.
		updateMenuItem();

		// Getting the actual search manager
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchMenuItem = menu.findItem(R.id.action_search);

		// Configuring the search view
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(mContext.getString(R.string.search_soil_type));
		searchView.setFocusable(true);
		searchView.requestFocus();

		// Setting the on query listener
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Clearing the query restores the grouped list with section headers, while any
				// other text shows the flat filtered list.
				if (newText.length() == 0) {
					setAllItems();
				} else {
					setItems(newText);
				}
				return true;
			}
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because the list is already filtered on every
				// keystroke.
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_done:
				save();
				break;
			case android.R.id.home:
				finish();
				SelectSoilTypeViewController.setActivityInstance(null);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}
	
	public void soilTypesLoaded(){
		centerText.setVisibility(View.GONE);
		setAllItems();
	}

	public void soilTypesLoadFailed(){
		progress.setVisibility(View.GONE);
		centerText.setText(mContext.getString(R.string.no_soiltypes_available));
		centerText.setVisibility(View.VISIBLE);
		// The connection error message is shown only when this screen's window is actually
		// visible; the no-data text is set in either case.
		if(SelectSoilTypeViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()){
			MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));	
		}
	}

	/**
	 * The choice goes into AppDelegate before the other screens are told, so their soilTypesLoaded
	 * calls can read the new value. Either screen is skipped when its static instance is null.
	 */
	public void save(){
		appDelegate.setSoilTypeSelected(soilTypeSelected);
		if(AddFieldViewController.getActivityInstance()!=null){
			AddFieldViewController.getActivityInstance().soilTypesLoaded();
		}
		if(EditFieldViewController.getActivityInstance()!=null){
			EditFieldViewController.getActivityInstance().soilTypesLoaded();
		}
		finish();
		SelectSoilTypeViewController.setActivityInstance(null);
	}
	public void initializeData(){
		if(appDelegate.getSoilTypeSelected() != null){
			soilTypeSelected = appDelegate.getSoilTypeSelected();
		}
	}

	public void getData(){
		// The cache check looks at the flat soil-type list, but the rows are built from the
		// groups. When the cache is empty, this method shows the spinner and starts the request
		// without building the list.
		if(appDelegate.getSoilTypes().size()>0){
			progress.setVisibility(View.GONE);
			setAllItems();
		}else{
			progress.setVisibility(View.VISIBLE);
			new GetSoilTypes().get(mContext);
		}
	}

	/**
	 * Needs mainMenu, so it works only after onCreateOptionsMenu has stored the menu. The second
	 * menu item is enabled exactly when a soil type is selected.
	 */
	public void updateMenuItem(){
		if(soilTypeSelected != null){
			mainMenu.getItem(1).setEnabled(true);
		}else{
			mainMenu.getItem(1).setEnabled(false);
		}
	}

	/**
	 * Builds one upper-cased section row per group, followed by that group's soil types, and
	 * always ends with a blank spacer row. For example, groups with 3 and 2 soil types give 2 + 5
	 * + 1 = 8 rows. With no groups, the list is a spacer, a no-data message and a spacer, which is
	 * 3 rows.
	 */
	public void setAllItems() {
		if(adapter!=null){
			adapter.clear();
		}

		// A new list replaces the field; setupList then copies it into the adapter.
		items = new ArrayList<>();
		ListItemSection listSectionFlorida;
		if(appDelegate.getSoilTypeGroups().size()>0){
			for(int i=0; i<appDelegate.getSoilTypeGroups().size();i++){
				SoilTypeGroup soilTypeGroup = appDelegate.getSoilTypeGroups().get(i);
				listSectionFlorida = new ListItemSection();
				listSectionFlorida.setFirstText(soilTypeGroup.getName().toUpperCase());
				listSectionFlorida.setHideTapEffect(true);
				items.add(new Item(listSectionFlorida, listSectionFlorida.getType()));
				for(int j=0; j<soilTypeGroup.getSoilTypes().size();j++){
					SoilType soilType = soilTypeGroup.getSoilTypes().get(j);
					ListItemOption listItemSelectOption = new ListItemOption();
					listItemSelectOption.setFirstText(soilType.getName());
					listItemSelectOption.setIndex(soilType.getIndex());
					listItemSelectOption.setSoilType(soilType);
					items.add(new Item(listItemSelectOption, listItemSelectOption.getType()));
				}
			}
		}else{
			ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
			items.add(new Item(listItemBlank, listItemBlank.getType()));

			ListItemTextOptionNoData listItemTextOptionNoData = new ListItemTextOptionNoData();
			listItemTextOptionNoData.setFirstText(mContext.getString(R.string.no_soiltypes_available));
			items.add(new Item(listItemTextOptionNoData, listItemTextOptionNoData.getType()));
		}
		ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
		items.add(new Item(listItemBlank, listItemBlank.getType()));
		setupList();
	}

	/**
	 * Flattens all groups with no section rows and keeps only names that contain the search text,
	 * ignoring case. For example, "san" keeps both "Sand" and "Fine Sand". When groups exist but
	 * nothing matches, only the trailing spacer row remains.
	 */
	public void setItems(String search) {
		if(adapter!=null){
			adapter.clear();
		}
		items = new ArrayList<>();

		if(appDelegate.getSoilTypeGroups().size()>0){
			for(int i=0; i<appDelegate.getSoilTypeGroups().size();i++){
				SoilTypeGroup soilTypeGroup = appDelegate.getSoilTypeGroups().get(i);

				for(int j=0; j<soilTypeGroup.getSoilTypes().size();j++){
					SoilType soilType = soilTypeGroup.getSoilTypes().get(j);
					ListItemOption listItemSelectOption = new ListItemOption();
					listItemSelectOption.setFirstText(soilType.getName());
					listItemSelectOption.setIndex(soilType.getIndex());
					listItemSelectOption.setSoilType(soilType);

					// Keeping only the soil types whose name contains the search text
					if (soilType.getName().toLowerCase().contains(search.toLowerCase())) {
						items.add(new Item(listItemSelectOption, listItemSelectOption.getType()));
					}
				}
			}
		}else{
			ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
			items.add(new Item(listItemBlank, listItemBlank.getType()));

			ListItemTextOptionNoData listItemTextOptionNoData = new ListItemTextOptionNoData();
			listItemTextOptionNoData.setFirstText(mContext.getString(R.string.no_soiltypes_available));
			items.add(new Item(listItemTextOptionNoData, listItemTextOptionNoData.getType()));
		}
		ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
		items.add(new Item(listItemBlank, listItemBlank.getType()));
		setupList();
	}
	
	/**
	 * Reruns the load decision, so it uses the cached types when available and otherwise starts a
	 * new request.
	 */
	public void refreshData() {
		getData();
	}
	
	public void changeTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
	
	public void changeSubtitle(String subtitle) {
		getSupportActionBar().setSubtitle(subtitle);
	}
	
    public static SelectSoilTypeViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectSoilTypeViewController activityInstance) {
    	SelectSoilTypeViewController.activityInstance = activityInstance;
    }	
}
