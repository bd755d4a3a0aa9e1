package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemField;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the selected farm's fields that have no season in the selected season year, so that one of
 * them can be given a season. A tap makes that field the selected one and continues to
 * SelectFieldSeasonViewController, which adds the season to it.
 */
public class ExistingFieldsViewController extends AppCompatActivity {

    /**
     * AppDelegate.getInstance() is read when this activity object is constructed, so the screen
     * keeps the delegate that was installed before it was built.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);

    /**
     * Static handle, cleared by SelectFieldSeasonViewController once the season is saved.
     */
    private static ExistingFieldsViewController activityInstance;

    ListView listView;
    Context mContext;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;

    ProgressBar progress;
    TextView centerText;

    SwipeRefreshLayout swipeRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_farms);

        configureView();
    }

    public void configureView(){
        mContext = this;
        // Published before the list is built, so other screens can reach this one while it is
        // open. Up and back clear it again.
        setActivityInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);

        progress.setVisibility(View.GONE);

        // The list is read from the farms already loaded, and the farm loader does not report to
        // this screen, so pull to refresh stays off.
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        swipeRefreshView.setEnabled(false);

        changeTitle(mContext.getString(R.string.existing_fields));
        // A farm must be selected on entry. The subtitle, setupList and prepareLog all dereference
        // getFarmSelected() and would throw on null.
        changeSubtitle(appDelegate.getFarmSelected().getName());

        setupList();

        prepareLog("S_fi_e", appDelegate.getFarmSelected().getFarmId());
    }

    /**
     * A field loaded without a field season has no season in the selected season year, so only
     * those fields are kept in the delegate's existing-field list and shown. The list starts with
     * a blank row and every field is followed by one.
     */
    public void setupList(){

        // Each call replaces the delegate's list rather than appending to it, so fields from an
        // earlier farm or an earlier call never remain.
        appDelegate.setExistingFields(new ArrayList<Field>());

        for (int i = 0; i < appDelegate.getFarmSelected().getFields().size(); i++) {
            Field field = appDelegate.getFarmSelected().getFields().get(i);
            if (field.getFieldSeason() == null) {
                appDelegate.getExistingFields().add(field);
            }
        }

        items = new ArrayList<>();

        // With no such field, items stays empty, with no blank rows either, but the adapter is
        // still set, so the list shows nothing under the center text. Example: 4 fields, 2 without
        // a season, give 5 rows: blank, field, blank, field, blank.
        if (appDelegate.getExistingFields().size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_existing_fields));
        } else {
            centerText.setVisibility(View.GONE);

            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank, listItemBlank.getType()));

            for (int i = 0; i < appDelegate.getExistingFields().size(); i++) {
                Field field = appDelegate.getExistingFields().get(i);

                ListItemField listItemField = new ListItemField();
                listItemField.setField(field);
                listItemField.setFirstText(field.getName());
                listItemField.setSecondText(descriptionMethods.setDescriptionAcres(field.getArea(), ""));

                // Without a soil type the third text is left unset.
                if (field.getSoilType() != null) {
                    listItemField.setThirdText(field.getSoilType().getName());
                }

                items.add(new Item(listItemField, listItemField.getType()));
                items.add(new Item(listItemBlank, listItemBlank.getType()));
            }
        }

        // Rows are inflated fresh on each call and convertView is ignored; the row kind comes from
        // the Item type.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField listItemField = (ListItemField) item.getItem();
                        v = vi.inflate(R.layout.list_item_field, null);
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);
                        TextView text3 = (TextView) v.findViewById(R.id.text3);
                        TextView text4 = (TextView) v.findViewById(R.id.text4);
                        View viewIndicator = (View) v.findViewById(R.id.indicatorField);
                        // A field without a season has no model output, so the indicator keeps
                        // the light gray of "no output".
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(descriptionMethods.getIrrigationColor(listItemField.getField().getModelOutput()));
                        viewIndicator.setBackground(gd);

                        text1.setText(listItemField.getFirstText());
                        text2.setText(listItemField.getSecondText());
                        text3.setText(listItemField.getThirdText());
                        // setupList never sets a fourth text on these items.
                        text4.setText(listItemField.getFourthText());
                        break;
                    default:
                        v = vi.inflate(R.layout.list_item_blank, null);
                        // A clickable blank row consumes its own taps, so the list's item click
                        // listener does not fire for spacer rows.
                        v.setClickable(true);
                        break;
                }
                return v;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes items directly. This holds because the adapter is built on
                // the same list and the ListView has no header rows.
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField listItemField = (ListItemField) item.getItem();

                        // The add-field sheet has already cleared the new-field flag, so the season
                        // screen reads the selected field and sets the saved field season on it;
                        // the season kept from an earlier field is cleared, as the other screens do.
                        appDelegate.setFieldSelected(listItemField.getField());
                        // Set together with the selected field and before the next screen starts,
                        // which reads them on creation.
                        appDelegate.setAddingFieldFromExistent(true);
                        appDelegate.setSeasonSelected(null);

                        startActivity(new Intent(mContext, SelectFieldSeasonViewController.class));

                        // This screen closes here, but its static instance is left for
                        // SelectFieldSeasonViewController to clear when the season is saved.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Clears the handle so a closed screen is not reached through
                // getActivityInstance().
                setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        setActivityInstance(null);
    }

    /**
     * Sends one usage log through SetLog. It dereferences the delegate's OS version and the
     * signed-in user, so both must be set. content may be null.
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

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static ExistingFieldsViewController getActivityInstance() {
        return activityInstance;
    }

    /**
     * Passing null clears the handle.
     */
    public static void setActivityInstance(ExistingFieldsViewController activityInstance) {
        ExistingFieldsViewController.activityInstance = activityInstance;
    }
}
