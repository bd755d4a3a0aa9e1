/*
 * Lets the user choose the start date of the growth stage held in AppDelegate and saves it back to
 * that stage. On open, it records a log entry and builds three rows: a section title, a tappable
 * date row and the stage description. Tapping the date row opens a date picker through showDialog
 * and onCreateDialog. setNewDate stores the picked date in selectedDate and redraws, but nothing
 * changes the stage until save runs setData. setData writes the dates, updates the season's stage
 * list and asks the field-season screen to reload.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemRecommendationStage;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectStageDateViewController extends AppCompatActivity {
	Context mContext;
	AppDelegate appDelegate = AppDelegate.getInstance();
	DateMethods dateMethods = new DateMethods();
	ArrayList<Item> items = new ArrayList<Item>();
	private static SelectStageDateViewController activityInstance;
	ListView listView;
	ArrayAdapter adapter;
	Menu mainMenu;
	/**
	 * The working date shown in the date row. It starts as the stage's saved start date and
	 * reaches the stage only in setData.
	 */
	private Date selectedDate;
	private GrowthStage stageSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_stage_date);
		configureView();
	}

	public void configureView(){
		mContext = this;
		SelectStageDateViewController.setActivityInstance(SelectStageDateViewController.this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list);
		// AppDelegate must already hold a selected stage; its name, start date and description all
		// feed the rows built below.
		stageSelected = appDelegate.getStageSelected();
		changeTitle(stageSelected.getName());
		selectedDate = stageSelected.getStartDate();
		setupList();

		// Preparing log
		prepareLog("S_d", appDelegate.getStageSelected().getGrowthStagesId());
	}

	public void setupList() {
		items = new ArrayList<>();
		ListItemSection listItemSectionStageDate = new ListItemSection();
		listItemSectionStageDate.setFirstText(mContext.getString(R.string.select) + " "+stageSelected.getName().toUpperCase()+" "+ mContext.getString(R.string.start_date_season));
		items.add(new Item(listItemSectionStageDate, listItemSectionStageDate.getType()));

		ListItemOptionAction listItemOptionAction = new ListItemOptionAction();
		// Tag 0 becomes the dialog id passed to showDialog when the row is tapped.
		listItemOptionAction.setTag(0);
		items.add(new Item(listItemOptionAction, listItemOptionAction.getType()));

		ListItemRecommendationStage listItemRecommendationStage = new ListItemRecommendationStage();
		listItemRecommendationStage.setFirstText(stageSelected.getDescr());
		items.add(new Item(listItemRecommendationStage, listItemRecommendationStage.getType()));


		adapter = new ArrayAdapter(mContext, R.layout.list_item_stage, R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = null;
				Item i = items.get(position);

				switch (i.getType()) {
					case R.integer.list_item_option_action:
						ListItemOptionAction item = (ListItemOptionAction)i.getItem();
						v = vi.inflate(R.layout.list_item_option_action, null);
						TextView text1 = (TextView) v.findViewById(R.id.main_label);
						// The row shows selectedDate, but only when the stage had a saved start
						// date; otherwise the label keeps its layout default, even after a date is
						// picked.
						if (stageSelected.getStartDate() != null) {
							text1.setText(dateMethods.dateToString(selectedDate, appDelegate.getDateFormat()));
						}
						break;
					case R.integer.list_item_recommendation_stage:
						ListItemRecommendationStage listItemRecommendationStage = (ListItemRecommendationStage)i.getItem();
						v = vi.inflate(R.layout.list_item_recommendation_stage, null);
						text1 = (TextView) v.findViewById(R.id.text1);
						text1.setText(listItemRecommendationStage.getFirstText());
						v.setClickable(listItemRecommendationStage.getHideTapEffect());
						break;
					case R.integer.list_item_section:
						ListItemSection listItemSection = (ListItemSection)i.getItem();
						v = vi.inflate(R.layout.list_item_section, null);
						text1 = (TextView) v.findViewById(R.id.text1);
						text1.setText(listItemSection.getFirstText());
						break;
					default:
						// Any unrecognised row type falls back to a blank row.
						v = vi.inflate(R.layout.list_item_blank, null);
						v.setClickable(true);
						break;
				}

				return v;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Item i = items.get(position);
				// Only the date row reacts to taps; the section and description rows are ignored.
				if (i.getType() == R.integer.list_item_option_action) {
					ListItemOptionAction item = (ListItemOptionAction) i.getItem();
					showDialog(item.getTag());
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select_stage_date, menu);
		mainMenu = menu;
		mainMenu.getItem(0).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_save:
				setData();
				break;
			case android.R.id.home:
				finish();
				SelectStageDateViewController.setActivityInstance(null);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePicker;
		Calendar minDate;
		String date = dateMethods.dateToString(stageSelected.getStartDate(), appDelegate.getDateFormat());
		// Setting min date
		minDate = Calendar.getInstance();
		// With no previous stage, the earliest allowed date is one year before today.
		minDate.add(Calendar.YEAR, -1);

		// For a stage after the first, the minimum is the previous stage's start date passed
		// through datePlusDays with 1, then moved one more day by Calendar.add. If datePlusDays
		// adds its day count, a previous start of March 10 gives a minimum of March 12.
		if(stageSelected.getIndex() > 0) {
			GrowthStage previousStage =	appDelegate.getSeasonSelected().getCommodity().getGrowthStages().get(stageSelected.getIndex() - 1);
			minDate = DateMethods.dateToCalendar(dateMethods.datePlusDays(previousStage.getStartDate(), 1));
			minDate.add(Calendar.DAY_OF_YEAR, 1);
		}

		datePicker =  dateMethods.setDatePicker(mContext, id, date, minDate, true);
		return datePicker;
	}

	/**
	 * The incoming string must match AppDelegate's date format for stringToDate to read it. The
	 * redraw refreshes the date row's label.
	 */
	public void setNewDate(String date){
		selectedDate = dateMethods.stringToDate(date, appDelegate.getDateFormat());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The start date is set first, because the end date is computed from getStartDate() plus the
	 * stage duration. The field-season screen's static instance must be live, since it is called
	 * without a null check.
	 */
	public void setData(){
		stageSelected.setStartDate(selectedDate);
		stageSelected.setEndDate(dateMethods.datePlusDays(stageSelected.getStartDate(), stageSelected.getDuration()));
		// Receives the whole commodity stage list together with the edited stage, after both of
		// that stage's dates are in place.
		dateMethods.updateDateStages(appDelegate.getSeasonSelected().getCommodity().getGrowthStages(), stageSelected);
		SelectFieldSeasonViewController.getActivityInstance().reloadStageData();
		finish();
		SelectStageDateViewController.setActivityInstance(null);
	}

	/**
	 * Fills a log record with the current time, the given content id, device, language, OS
	 * version, platform code 2 and the current user id, then hands it to SetLog.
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
		new SetLog().set(mContext, log);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already closes the activity; the steps here clear the static
		// instance, as the home and save paths do.
		finish();
		SelectStageDateViewController.setActivityInstance(null);
	}

	public void changeTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void changeSubtitle(String subtitle) {
		getSupportActionBar().setSubtitle(subtitle);
	}

	public static SelectStageDateViewController getActivityInstance() {
		return activityInstance;
	}

	public static void setActivityInstance(SelectStageDateViewController activityInstance) {
		SelectStageDateViewController.activityInstance = activityInstance;
	}
}
