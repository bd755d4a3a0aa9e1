/*
 * Screen for choosing a new start date for the growth stage held as selected in the shared
 * AppDelegate singleton, and for sending that change. configureView reads the stage, field and
 * season from AppDelegate, registers this screen in a static field, builds a three-row list and
 * logs the visit. Tapping the date row opens a date picker through showDialog and onCreateDialog,
 * and setNewDate stores a parsed date and redraws the row. save puts a temporary field season with
 * edited copies of the stages into AppDelegate and starts EditFieldSeasonStages.
 * seasonStagesDateEdited and seasonStagesDateEditFailed then close the spinner and either publish
 * the new stages and close the screen or show an error.
 */
package br.com.alrilix.irrigatorpro.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import br.com.alrilix.irrigatorpro.FieldsViewController;
import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.edit.EditFieldSeasonStages;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOptionAction;
import br.com.alrilix.irrigatorpro.list_setup.ListItemRecommendationStage;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.FieldSeason;
import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditStageDateViewController extends AppCompatActivity {

	ListView listView;
	Context mContext;
	ArrayAdapter adapter;
  Menu mainMenu;
  MenuItem saveButtom;
  ProgressDialog pg;

	MessageMethods messageMethods;
	AppDelegate appDelegate = AppDelegate.getInstance();
  DateMethods dateMethods = new DateMethods();
  /**
   * The date shown in the date row and sent by save. It starts as the stage's stored start date
   * and is replaced by setNewDate.
   */
  private Date selectedDate;

  /**
   * Set in configureView and cleared on every exit path (home, back, successful save), so
   * getActivityInstance returns this screen only while it is open.
   */
  private static EditStageDateViewController activityInstance;
  private GrowthStage stageSelected;
  /**
   * Rebuilt by setupList. The adapter and the click listener both index it by list position, so
   * row order is heading, date row, description.
   */
  ArrayList<Item> items = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_stage_date);
		configureView();
	}

	public void configureView(){
    this.mContext = this;
    setActivityInstance(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    listView = (ListView) this.findViewById(R.id.list);
		messageMethods = new MessageMethods(this.mContext);
    stageSelected = appDelegate.getStageSelected();
		changeTitle(stageSelected.getName());
    changeSubtitle(appDelegate.getFieldSelected().getName() + " | "
        + appDelegate.getFieldSelected().getFieldSeason().getSeason().getName());

    // Because selectedDate starts equal to the stored start date, save refuses until the user
    // picks a different day.
    selectedDate = stageSelected.getStartDate();
    setupList();

    // Records a view of this stage, with the stage id as the log's content id.
    prepareLog("G_d", appDelegate.getStageSelected().getGrowthStagesId());
	}

  public void setupList(){
    items = new ArrayList<Item>();

    ListItemSection listItemSectionStageDate = new ListItemSection();
    listItemSectionStageDate.setFirstText(mContext.getString(R.string.edit) + " " + stageSelected.getName().toUpperCase() + " " + mContext.getString(R.string.start_date_season));
    items.add(new Item(listItemSectionStageDate, listItemSectionStageDate.getType()));

    ListItemOptionAction listItemOptionAction = new ListItemOptionAction();
    // Tag 0 is handed to showDialog when the row is tapped and reaches onCreateDialog as its id.
    listItemOptionAction.setTag(0);
    items.add(new Item(listItemOptionAction, listItemOptionAction.getType()));

    ListItemRecommendationStage listItemRecommendationStage = new ListItemRecommendationStage();
    listItemRecommendationStage.setFirstText(stageSelected.getDescr());
    items.add(new Item(listItemRecommendationStage, listItemRecommendationStage.getType()));

		// The layout and text id passed here are not used for drawing: getView ignores convertView
		// and inflates a new row each time, picking the layout by the R.integer type stored in the
		// Item.
		adapter = new ArrayAdapter(mContext, R.layout.list_item_stage, R.id.text1, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				Item item = items.get(position);
				switch (item.getType()) {
				case R.integer.list_item_option_action:
					ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
					v = vi.inflate(R.layout.list_item_option_action, null);
            TextView mainLabel = (TextView)v.findViewById(R.id.main_label);
          // The label shows selectedDate only when the stage has a stored start date; otherwise
          // the row keeps the layout's own text, even after a new date is picked.
          if(stageSelected.getStartDate() != null){
            mainLabel.setText(dateMethods.dateToString(selectedDate, appDelegate.getDateFormat()));
          }
					break;


				case R.integer.list_item_recommendation_stage:
					ListItemRecommendationStage listItemRecommendationStage = (ListItemRecommendationStage) item.getItem();
					v = vi.inflate(R.layout.list_item_recommendation_stage, null);

					TextView text6 = (TextView) v.findViewById(R.id.text1);
					text6.setText(listItemRecommendationStage.getFirstText());
					v.setClickable(listItemRecommendationStage.getHideTapEffect());
					break;

				case R.integer.list_item_section:
					ListItemSection listItemSection = (ListItemSection) item.getItem();
					v = vi.inflate(R.layout.list_item_section, null);

					TextView textSection = (TextView) v.findViewById(R.id.text1);
					textSection.setText(listItemSection.getFirstText());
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
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final Item item = items.get(position);
        // Only the date row reacts to taps; its tag picks the dialog id.
        if (item.getType() == R.integer.list_item_option_action) {
          ListItemOptionAction listItemOptionAction = (ListItemOptionAction) item.getItem();
          // The Activity's managed-dialog mechanism calls onCreateDialog only the first time an id
          // is shown and reuses that dialog afterwards. So the picker's starting date and minimum
          // date are computed once per screen instance.
          showDialog(listItemOptionAction.getTag());

        }
      }
    });
  }


  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_stage_date, menu);
    mainMenu = menu;
    // The save action is menu item 0; enableMenuButtons and disableMenuButton also work on index
    // 0, so they toggle this same item.
    saveButtom = mainMenu.getItem(0);
    saveButtom.setEnabled(true);
    mainMenu.getItem(0).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		item.getItemId();
		switch (item.getItemId()) {
		case android.R.id.home:
      finish();
      // Cleared after finish, as on the other exit paths.
      setActivityInstance(null);
			break;

    case R.id.action_save:
			save();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


  /**
   * Success path. The two other screens' instances are used without null checks, so both must
   * still be registered when this runs.
   */
  public void seasonStagesDateEdited(){
    if(pg != null){
      pg.dismiss();
      pg.cancel();
    }
    enableMenuButtons();
    if(saveButtom != null){
      // This must follow enableMenuButtons, which has just enabled the same item 0.
      saveButtom.setEnabled(false);
    }
    // The shared stages are replaced by the temporary season's copies, so the new dates become
    // visible to the rest of the app only here.
    appDelegate.setGrowthStages(appDelegate.getTempFieldSeason().getGrowthStages());
    FieldsViewController.getActivityInstance().refreshData();
    GrowthStagesViewController.getActivityInstance().seasonStagesDateEdited();

    finish();
    setActivityInstance(null);

  }

  /**
   * Failure path: the spinner closes and save is enabled again. The shared stages were never
   * changed, so the user can retry.
   */
  public void seasonStagesDateEditFailed(){
    if(pg != null){
      pg.dismiss();
      pg.cancel();
    }
    enableMenuButtons();
    // The message is shown only while this screen's view is actually on screen.
    if(activityInstance.getWindow().getDecorView().getRootView().isShown()){
      MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }
  }


  public void save(){
    // The second test adds nothing once equals is true. A save is refused when no date is picked
    // or the picked date matches the stored start date, so an unchanged date never reaches the
    // server.
    if(selectedDate == null || (selectedDate.equals(appDelegate.getStageSelected().getStartDate()) && selectedDate.compareTo(appDelegate.getStageSelected().getStartDate()) == 0)){
      if(activityInstance.getWindow().getDecorView().getRootView().isShown()){
        MessageMethods.showMessage(mContext, mContext.getString(R.string.choose_different_date));
      }
    }else {
      appDelegate.setNewCurrentGrowthStage(null);
      // Each save starts from a fresh temporary season that carries only the season id and the
      // stage list.
      appDelegate.setTempFieldSeason(new FieldSeason());
      appDelegate.getTempFieldSeason().setFieldSeasonId(appDelegate.getFieldSeasonSelected().getFieldSeasonId());
      // It holds copies of the stages, so the shared stages, the selected one among them, keep
      // their dates until the save succeeds, and a failed save can be sent again.
      ArrayList<GrowthStage> growthStages = new ArrayList<GrowthStage>();
      for (GrowthStage growthStage : appDelegate.getGrowthStages()) {
        growthStages.add(growthStage.copy());
      }
      appDelegate.getTempFieldSeason().setGrowthStages(growthStages);

      // The copy of the selected stage gets the new dates. Its end date is start plus duration: a
      // start of the 10th with a duration of 5 gives the 15th.
      GrowthStage stageEdited = growthStages.get(appDelegate.getStageSelected().getIndex());
      stageEdited.setStartDate(selectedDate);
      stageEdited.setEndDate(dateMethods.datePlusDays(selectedDate, stageEdited.getDuration()));

      dateMethods.updateDateStagesEdit(appDelegate.getTempFieldSeason().getGrowthStages(), stageEdited);

      // The disabled save item and a spinner that cannot be cancelled keep a second save from
      // starting. Only the success and failure handlers re-enable the menu.
      disableMenuButton();
      pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
      pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      pg.setCancelable(false);
      new EditFieldSeasonStages().edit(mContext, appDelegate.getTempFieldSeason());

    }

  }
  /**
   * Parses with the same app date format that the date row uses for display, so a date written and
   * read back that way is unchanged. notifyDataSetChanged redraws the date row.
   */
  public void setNewDate(String date){
    selectedDate = dateMethods.stringToDate(date, appDelegate.getDateFormat());
    adapter.notifyDataSetChanged();
  }

  @Override
  protected Dialog onCreateDialog(int tag) {

    // The picker opens on the stored start date, not on selectedDate.
    String date = dateMethods.dateToString(stageSelected.getStartDate(), appDelegate.getDateFormat());
    Calendar minDate = Calendar.getInstance();
    // For a later stage, the earliest allowed day is the day after the previous stage's start: if
    // that stage starts on the 3rd, the earliest is the 4th. The previous stage is taken from the
    // field's own season list.
    if(stageSelected.getIndex().intValue() > 0){
      GrowthStage previousStage = appDelegate.getFieldSelected().getFieldSeason().getGrowthStages().get(stageSelected.getIndex().intValue() - 1);
      minDate = DateMethods.dateToCalendar(dateMethods.datePlusDays(previousStage.getStartDate(), 1));
    }else{
      // For the first stage, the earliest day is the first day of the previous calendar year.
      minDate.add(Calendar.YEAR, -1);
      minDate.set(Calendar.DAY_OF_YEAR, 1);
    }

    DatePickerDialog datePicker;
    datePicker = dateMethods.setDatePicker(mContext, tag, date, minDate, true);
    return datePicker;
  }
  public void enableMenuButtons(){
    if(mainMenu != null){
      mainMenu.getItem(0).setEnabled(true);
    }
  }
  public void disableMenuButton(){
    if(mainMenu != null){
      mainMenu.getItem(0).setEnabled(false);
    }
  }

  /**
   * Builds a log entry stamped with the current time, the device, the user's language, the OS
   * version, platform code 2 and the user id, then hands it to SetLog.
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
    // After the default back handling, the static instance is cleared as on the other exit paths.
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


  public static void setActivityInstance(EditStageDateViewController activityInstance) {
    EditStageDateViewController.activityInstance = activityInstance;
  }

  public static EditStageDateViewController getActivityInstance() {
    return activityInstance;
  }
}
