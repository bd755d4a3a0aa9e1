package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.get.GetFarms;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemLatestReadings;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LatestReading;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.MessageMethods;

import java.util.ArrayList;
import java.util.Date;

public class LatestReadingsViewController extends AppCompatActivity {

    // Views components
    ListView listView;
    /**
     * Raw adapter over the same items list that setupList rebuilds; a new adapter is created on
     * every setupList call, so callers must not hold on to an older one.
     */
    ArrayAdapter adapter;
    Menu mainMenu;
    /**
     * Assigned in addSwipeToRefresh. farmsLoaded and farmsLoadedFailed need it set first, or they
     * throw.
     */
    SwipeRefreshLayout swipeRefreshView;

    // Auxiliar to deal with data saved in the app
    AppDelegate appDelegate = AppDelegate.getInstance();

    // Auxiliar to help with data description
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);

    // Auxiliar to help with conversion
    ConversionMethods conversionMethods = new ConversionMethods(this);

    // Auxiliar to help with dates
    DateMethods dateMethods = new DateMethods();

    // Instance variables
    private static LatestReadingsViewController activityInstance;
    /**
     * Set to this activity in configureView and used for strings, inflation and network calls.
     */
    Context mContext;
    /**
     * Rebuilt on every setupList call. The adapter reads rows from it by position.
     */
    ArrayList<Item> items = new ArrayList<>();

    // Method called when the view is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before configureView, which looks up the list and refresh views
        // by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_latest_readings);
        configureView();
    }

    // Method to configure the view
    public void configureView(){

        // Set the activity for the class
        mContext = this;

        // Set the instance
        setActivityInstance(this);

        // Set the back indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the views components and auxiliar views
        listView = (ListView) findViewById(R.id.list);

        // Config the list to allow only one selected item
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Add the name of the field to the title
        changeTitle(appDelegate.getFieldSelected().getName());

        // Build variable to the season and area
        String season = appDelegate.getFieldSelected().getFieldSeason().getSeason().getName();
        // The second argument is passed as an empty string.
        String area = descriptionMethods.setDescriptionAcres(appDelegate.getFieldSelected().getArea(), "");

        // Add the season name and the area to the subtitle
        changeSubtitle(season + " | " + area);

        // Set the swipe to refresh in the view
        addSwipeToRefresh();

        // Setup list
        setupList();

        // Record the log
        prepareLog("LR", appDelegate.getFieldSelected().getFieldId());

    }

    // Method to setup the list
    public void setupList(){

        // Start items array
        items = new ArrayList<>();

        // Get the latest readings data from the app
        LatestReading latestReading = appDelegate.getFieldSelected().getFieldSeason().getLatestReading();

        // Add the section label
        ListItemSection listItemSection = new ListItemSection();
        // mContext must already be set by configureView, or this call throws.
        listItemSection.setFirstText(mContext.getString(R.string.latest_readings));
        // The section header is always the first row, at position 0, ahead of the five reading
        // rows and the trailing blank.
        items.add(new Item(listItemSection, listItemSection.getType()));

        // Start variables
        ListItemLatestReadings listItemLatestReadings;

        // Check if the sp values are null
        if (latestReading.getLatestSp8() == null && latestReading.getLatestSp16() == null && latestReading.getLatestSp24() == null){

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();
            // All three depths are missing, so one summary cell replaces the per-depth line. It
            // has no fourth text and so shows no date.
            listItem.setFirstText(mContext.getString(R.string.sm));
            listItem.setSecondText(mContext.getString(R.string.soil_moisture));
            listItem.setThirdText(mContext.getString(R.string.no_probe_data_available));

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

            // Set tag for drawable creation
            listItem.setTag(0);

        } else {

            // Build the cell
            listItemLatestReadings = new ListItemLatestReadings();
            listItemLatestReadings.setFirstText(mContext.getString(R.string.sm));
            listItemLatestReadings.setSecondText(mContext.getString(R.string.soil_moisture));

            // Check if the sp 8 is present
            if (latestReading.getLatestSp8() != null) {
                // The per-depth line is built in a fixed order, 8, 16, then 24, joined by " | ". A
                // missing depth shows the null placeholder and keeps its slot, so the layout stays
                // the same.
                listItemLatestReadings.setThirdText(mContext.getString(R.string.sp8) + " " +
                        descriptionMethods.setDescriptionDouble(latestReading.getLatestSp8(), appDelegate.getPrecisionFormatOne()));
            } else {
                listItemLatestReadings.setThirdText(mContext.getString(R.string.sp8) + " " + appDelegate.getNullValueDescription());
            }

            // Check if the sp 16 is present
            if (latestReading.getLatestSp16() != null) {
                listItemLatestReadings.setThirdText(listItemLatestReadings.getThirdText() + " | " + mContext.getString(R.string.sp16) + " " +
                        descriptionMethods.setDescriptionDouble(latestReading.getLatestSp16(), appDelegate.getPrecisionFormatOne()));
            } else {
                listItemLatestReadings.setThirdText(listItemLatestReadings.getThirdText() + " | " + mContext.getString(R.string.sp16) + " " + appDelegate.getNullValueDescription());
            }

            // Check if the sp 24 is present
            if (latestReading.getLatestSp24() != null) {
                listItemLatestReadings.setThirdText(listItemLatestReadings.getThirdText() + " | " + mContext.getString(R.string.sp24) + " " +
                        descriptionMethods.setDescriptionDouble(latestReading.getLatestSp24(), appDelegate.getPrecisionFormatOne()));
            } else {
                listItemLatestReadings.setThirdText(listItemLatestReadings.getThirdText() + " | " + mContext.getString(R.string.sp24) + " " + appDelegate.getNullValueDescription());
            }

            // Add the date
            listItemLatestReadings.setFourthText(dateMethods.dateToString(latestReading.getLatestSpDate(), appDelegate.getDateFormatHourUS()));

            // Set tag for drawable creation
            listItemLatestReadings.setTag(0);

            // Add the cell to the list
            items.add(new Item(listItemLatestReadings, listItemLatestReadings.getType()));

        }

        // Check if the irrigation data is present
        if (latestReading.getLatestIrrigation() != null) {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the default precision
            String precision = appDelegate.getPrecisionFormatOne();

            // Check the value to choose the higher precision
            if (latestReading.getLatestIrrigation() > 0){
                // A positive amount uses the two-place format. Zero or negative amounts keep the
                // one-place format.
                precision = appDelegate.getPrecisionFormatTwo();
            }

            // Set the first line with the description in inches
            listItem.setFirstText(descriptionMethods.setDescriptionDouble(latestReading.getLatestIrrigation(), precision) + " " + mContext.getString(R.string.in));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.irrigation));

            // Set the date
            listItem.setThirdText(dateMethods.dateToString(latestReading.getLatestIrrigationDate(), appDelegate.getDateFormatHourUS()));

            // Set tag for drawable creation
            listItem.setTag(1);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        } else {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in inches
            listItem.setFirstText(appDelegate.getNullValueDescription() + " " + mContext.getString(R.string.in));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.irrigation));

            // Set the missing data message
            listItem.setThirdText(mContext.getString(R.string.no_data_available));

            // Set tag for drawable creation
            listItem.setTag(1);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        }

        // Check if the rain data is present
        if (latestReading.getLatestRain() != null) {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the default precision
            String precision = appDelegate.getPrecisionFormatOne();

            // Check the value to choose the higher precision
            if (latestReading.getLatestRain() > 0){
                // The same rule as irrigation applies: only a positive rain amount uses the
                // two-place format.
                precision = appDelegate.getPrecisionFormatTwo();
            }

            // Set the first line with the description in inches
            listItem.setFirstText(descriptionMethods.setDescriptionDouble(latestReading.getLatestRain(), precision) + " " + mContext.getString(R.string.in));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.rain));

            // Set the date
            listItem.setThirdText(dateMethods.dateToString(latestReading.getLatestRainDate(), appDelegate.getDateFormatHourUS()));

            // Set tag for drawable creation
            listItem.setTag(2);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        } else {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in inches
            listItem.setFirstText(appDelegate.getNullValueDescription() + " " + mContext.getString(R.string.in));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.rain));

            // Set the missing data message
            listItem.setThirdText(mContext.getString(R.string.no_data_available));

            // Set tag for drawable creation
            listItem.setTag(2);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        }

        // Check if the max temperature is present
        if (latestReading.getLatestMaxTemperature() != null) {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in fahrenheit
            listItem.setFirstText(descriptionMethods.setDescriptionDouble(latestReading.getLatestMaxTemperature(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.max_temperature));

            // Set the date
            listItem.setThirdText(dateMethods.dateToString(latestReading.getMaxTemperatureDate(), appDelegate.getDateFormatHourUS()));

            // Set tag for drawable creation
            listItem.setTag(3);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        } else {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in fahrenheit
            listItem.setFirstText(appDelegate.getNullValueDescription() + " " + mContext.getString(R.string.fahrenheit));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.max_temperature));

            // Set the missing data message
            listItem.setThirdText(mContext.getString(R.string.no_data_available));

            // Set tag for drawable creation
            listItem.setTag(3);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        }

        // Check if the min temperature is present
        if (latestReading.getLatestMinTemperature() != null) {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in fahrenheit
            listItem.setFirstText(descriptionMethods.setDescriptionDouble(latestReading.getLatestMinTemperature(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.fahrenheit));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.min_temperature));

            // Set the date
            listItem.setThirdText(dateMethods.dateToString(latestReading.getMinTemperatureDate(), appDelegate.getDateFormatHourUS()));

            // Set tag for drawable creation
            listItem.setTag(4);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        } else {

            // Build the cell
            ListItemLatestReadings listItem = new ListItemLatestReadings();

            // Set the first line with the description in fahrenheit
            listItem.setFirstText(appDelegate.getNullValueDescription() + " " + mContext.getString(R.string.fahrenheit));

            // Set the second line
            listItem.setSecondText(mContext.getString(R.string.min_temperature));

            // Set the missing data message
            listItem.setThirdText(mContext.getString(R.string.no_data_available));

            // Set tag for drawable creation
            listItem.setTag(4);

            // Add the cell to the list
            items.add(new Item(listItem, listItem.getType()));

        }

        // Add a blank to make room at the end of the list
        ListItemBlank listItemBlank = new ListItemBlank();
        // The blank row is always last, so the final reading is not hidden under the bottom edge
        // of the screen.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // Add the items the adapter
        adapter = new ArrayAdapter(mContext, R.layout.list_item_hourly_output, R.id.text1, items) {
            // Each row is inflated fresh on every call and convertView is never reused, so rows
            // cannot show stale text from another item type.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Declare the component for the list
                View v = null;

                // Get the layout inflater to build the list
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // Get the item
                Item item = items.get(position);

                // Check the type of item
                switch (item.getType()) {

                    // If it is a section
                    case R.integer.list_item_section:

                        // Casting the item as a ListItemSection
                        ListItemSection listItemSection = (ListItemSection) item.getItem();

                        // Set the layout to the view
                        v = vi.inflate(R.layout.list_item_section, null);

                        // Load the views components
                        TextView text1 = (TextView) v.findViewById(R.id.text1);

                        // Add the text to the label
                        text1.setText(listItemSection.getFirstText());

                        // A clickable view consumes the tap, hiding the tap effect
                        v.setClickable(listItemSection.getHideTapEffect());

                        // A section row is clickable only when hiding the tap effect is requested,
                        // so a tap on it is consumed and no highlight shows.
                        break;

                    // If it is a latest reading
                    case R.integer.list_item_latest_reading:

                        // Casting the item as a ListItemLatestReadings
                        ListItemLatestReadings listItemLatestReadings = (ListItemLatestReadings) item.getItem();

                        // Set the layout to the view
                        v = vi.inflate(R.layout.list_item_latest_readings, null);

                        // Load the views components
                        TextView text_1 = (TextView) v.findViewById(R.id.text1);
                        TextView text_2 = (TextView) v.findViewById(R.id.text2);
                        TextView text_3 = (TextView) v.findViewById(R.id.text3);
                        TextView text_4 = (TextView) v.findViewById(R.id.text4);
                        RelativeLayout indicator = (RelativeLayout) v.findViewById(R.id.indicator1);
                        LinearLayout llindicator = (LinearLayout) v.findViewById(R.id.indicator_water_balance);

                        // Create a shape to use in the cell
                        GradientDrawable shape = new GradientDrawable();
                        // A new shape is made for each row, so a color set for one row never
                        // carries over to another.
                        shape.setShape(GradientDrawable.RECTANGLE);

                        // Set the color according to the tag
                        switch (listItemLatestReadings.getTag()) {

                            // Tag values 0 to 4 are set in setupList: soil moisture, irrigation,
                            // rain, max temperature and min temperature. Any other tag leaves the
                            // shape with no fill color.
                            case 0:
                                shape.setColor(appDelegate.getDefaultGreenColor());
                                break;

                            case 1:
                                shape.setColor(appDelegate.getDefaultIrrigationBlueColor());
                                break;

                            case 2:
                                shape.setColor(appDelegate.getDefaultRainBlueColor());
                                break;

                            case 3:
                                shape.setColor(appDelegate.getDefaultRedColor());
                                break;

                            case 4:
                                shape.setColor(appDelegate.getDefaultYellowColor());
                                break;

                        }

                        // Set the radius for the shape
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(30).intValue());

                        // Add the shape to the cell
                        indicator.setBackground(shape);

                        // Add the text to the label
                        text_1.setText(listItemLatestReadings.getFirstText());
                        text_2.setText(listItemLatestReadings.getSecondText());
                        text_3.setText(listItemLatestReadings.getThirdText());

                        // Only the soil moisture row with probe data sets a fourth text, the
                        // reading date. Every other row leaves it null, so the date line is hidden
                        // for them.
                        if (listItemLatestReadings.getFourthText() != null) {
                            text_4.setVisibility(View.VISIBLE);
                            text_4.setText(listItemLatestReadings.getFourthText());
                        } else {
                            text_4.setVisibility(View.GONE);
                        }

                        // Add tap effect and mark that the item is referencing the list itself
                        v.setClickable(true);

                        break;

                    // Any type that is neither a section nor a reading, such as the trailing
                    // blank, falls through to the blank layout.
                    default:

                        // Set the layout to the view
                        v = vi.inflate(R.layout.list_item_blank, null);

                        // Add tap effect and mark that the item is referencing the list itself
                        v.setClickable(true);

                        break;

                }

                // Return the view
                return v;

            }
        };

        // Set the adapter to the list
        listView.setAdapter(adapter);

    }

    // Menu clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This local is never read; the switch calls getItemId again.
        int id = item.getItemId();

        // Switch for id
        switch (item.getItemId()) {
            case android.R.id.home:

                // Close the view
                finish();

                // The static instance is cleared after finishing, so later callbacks asking for
                // the instance see null rather than this closing screen.
                setActivityInstance(null);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // Method to be called when the farms are properly returned to the app
    public void farmsLoaded(){

        // Stop refreshing
        swipeRefreshView.setRefreshing(false);

        // Setup list
        setupList();

    }

    // Method to be called when the return from loading farms fails
    public void farmsLoadedFailed(){

        // Stop refreshing
        swipeRefreshView.setRefreshing(false);

        // Check id the view is shown
        if (getActivityInstance().getWindow().getDecorView().getRootView().isShown()){

            // Show error message
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

        }

        // Check if the adapter is not null
        if (adapter != null) {
            // Only the current adapter is notified. On failure the items list is unchanged, so
            // this just redraws the last good data.
            adapter.notifyDataSetChanged();
        }

    }

    // Method to refresh de data of this view
    public void refresh(){

        // Get the farms again
        new GetFarms().get(mContext, appDelegate.getUser_2(), appDelegate.getAvailableSeasonSelected());

    }

    // Set the refresh method
    public void addSwipeToRefresh(){

        // Set the refresh view
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        // Adds the swipe to refresh
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh the view
                refresh();

            }
        });

        // Set the colors for the swipe to refresh animation
        Integer blue = Color.rgb(86, 119, 252);
        // One color is repeated because the refresh spinner cycles through the colors it is given.
        swipeRefreshView.setColorSchemeColors(blue, blue, blue);

    }

    // Auxiliar method to prepare and send the log
    public void prepareLog(String type, Integer contentId){

        // Prepare the log
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(contentId);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        // getOsVersion must not return null, or the toString call throws.
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        // The platform code is a fixed value sent with every log record from this screen.
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());

        // Send the log
        new SetLog().set(mContext, logData);

    }

    // Method called on back
    @Override
    public void onBackPressed() {

        // super.onBackPressed already finishes the activity. The extra finish call does nothing
        // more beyond being harmless.
        super.onBackPressed();

        // Close the view
        finish();

        // Cleared after finishing, as on the home button, so lookups after the screen closes find
        // null.
        setActivityInstance(null);

    }

    // Method to add the name of the field to the title
    public void changeTitle(String title){

        getSupportActionBar().setTitle(title);

    }

    // Method to set the subtitle
    public void changeSubtitle(String subtitle){

        getSupportActionBar().setSubtitle(subtitle);

    }

    /**
     * Holds the last screen that ran configureView. It stays null before that and after the user
     * leaves by back or up.
     */
    public static LatestReadingsViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Setting this keeps a static reference to the activity until it is reset to null.
     */
    public static void setActivityInstance(LatestReadingsViewController activityInstance) {
        LatestReadingsViewController.activityInstance = activityInstance;
    }

}
