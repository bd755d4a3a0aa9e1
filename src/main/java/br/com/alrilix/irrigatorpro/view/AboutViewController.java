package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.list_setup.ListItemAbout;
import br.com.alrilix.irrigatorpro.list_setup.ListItemBlank;
import br.com.alrilix.irrigatorpro.list_setup.ListItemOrganization;
import br.com.alrilix.irrigatorpro.list_setup.ListItemSection;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;

import java.util.ArrayList;
import java.util.Date;

public class AboutViewController extends AppCompatActivity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * These helpers receive the activity itself as their context when the activity object is
     * constructed, before onCreate runs.
     */
    DescriptionMethods descriptionMethods = new DescriptionMethods(this);
    ConversionMethods conversionMethods = new ConversionMethods(this);
    /**
     * Rows shown by the list. The adapter and click listener index it by list position, so its
     * order is the on-screen order.
     */
    ArrayList<Item> items = new ArrayList<>();
    DateMethods dateMethods = new DateMethods(this);

    View footerView;
    Context mContext;
    Menu mainMenu;
    ListView listView;
    ArrayAdapter adapter;
    TextView copyrightLabel, versionLabel;

    /**
     * Static handle to the shown screen. It is set in configureView and cleared to null when the
     * user leaves through home or back.
     */
    private static AboutViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about);

        configureView();
    }

    public void configureView() {
        mContext = this;
        activityInstance = this;

        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Footer
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the list view attaches it below the rows.
        footerView = inflater.inflate(R.layout.list_item_text_bottom, null, false);
        footerView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        // First text
        copyrightLabel = (TextView)footerView.findViewById(R.id.main_label);
        copyrightLabel.setTextSize(14);
        copyrightLabel.setTextColor(Color.GRAY);
        copyrightLabel.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        copyrightLabel.setTypeface(null, Typeface.NORMAL);
        // Second text
        versionLabel = (TextView)footerView.findViewById(R.id.second_label);
        versionLabel.setTextSize(14);
        versionLabel.setTextColor(Color.GRAY);
        versionLabel.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        versionLabel.setTypeface(null, Typeface.NORMAL);

        // Main content
        listView = (ListView) findViewById(R.id.list);
        // Added before setupList calls setAdapter, as older Android versions require for list
        // footers. The false flag makes the footer non-selectable, so taps on it never reach the
        // item click listener and its position, equal to items.size(), is never looked up in
        // items.
        listView.addFooterView(footerView, null, false);

        changeTitle(mContext.getString(R.string.action_about));
        setupList();
        // Records that the About screen was opened, with content id 0.
        prepareLog("A", 0);
    }

    public void setupList() {
        // A fresh list on each call, so calling setupList again rebuilds the rows instead of
        // appending duplicates.
        items = new ArrayList<>();

        ListItemAbout listItemAbout = new ListItemAbout();
        listItemAbout.setFirstText(mContext.getString(R.string.about_title));
        listItemAbout.setSecondText(mContext.getString(R.string.about_text));
        listItemAbout.setThirdText(mContext.getString(R.string.app_site));
        listItemAbout.setFourthText(mContext.getString(R.string.realization));
        listItemAbout.setWebsite(mContext.getString(R.string.app_site));
        items.add(new Item(listItemAbout, listItemAbout.getType()));





        ListItemOrganization listItemOrganizationFlintRiver = new ListItemOrganization();
        listItemOrganizationFlintRiver.setFirstText(mContext.getString(R.string.flint_river));
        listItemOrganizationFlintRiver.setSecondText(mContext.getString(R.string.flint_river_site));
        listItemOrganizationFlintRiver.setWebsite(mContext.getString(R.string.flint_river_site));
        listItemOrganizationFlintRiver.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_flintriver_logo));
        // The click listener switches on this tag to choose the log content id, so each
        // organization needs a distinct value from 1 to 4.
        listItemOrganizationFlintRiver.setTag(1);
        items.add(new Item(listItemOrganizationFlintRiver, listItemOrganizationFlintRiver.getType()));

        ListItemOrganization listItemOrganizationUsda = new ListItemOrganization();
        listItemOrganizationUsda.setFirstText(mContext.getString(R.string.usda));
        listItemOrganizationUsda.setSecondText(mContext.getString(R.string.usda_site));
        listItemOrganizationUsda.setWebsite(mContext.getString(R.string.usda_site));
        listItemOrganizationUsda.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_usda_logo));
        listItemOrganizationUsda.setTag(2);
        items.add(new Item(listItemOrganizationUsda, listItemOrganizationUsda.getType()));

        ListItemOrganization listItemOrganizationUga = new ListItemOrganization();
        listItemOrganizationUga.setFirstText(mContext.getString(R.string.university_of_georgia));
        listItemOrganizationUga.setSecondText(mContext.getString(R.string.university_of_georgia_site));
        listItemOrganizationUga.setWebsite(mContext.getString(R.string.university_of_georgia_site));
        listItemOrganizationUga.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_uga_logo));
        listItemOrganizationUga.setTag(3);
        items.add(new Item(listItemOrganizationUga, listItemOrganizationUga.getType()));

        ListItemSection listItemSectionDevelopment = new ListItemSection();
        listItemSectionDevelopment.setFirstText(mContext.getString(R.string.development));
        items.add(new Item(listItemSectionDevelopment, listItemSectionDevelopment.getType()));

        ListItemOrganization listItemOrganizationDevelopment = new ListItemOrganization();
        listItemOrganizationDevelopment.setFirstText(mContext.getString(R.string.alrilix));
        listItemOrganizationDevelopment.setSecondText(mContext.getString(R.string.alrilix_site));
        listItemOrganizationDevelopment.setWebsite(mContext.getString(R.string.alrilix_site));
        listItemOrganizationDevelopment.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_alrilix_logo));
        listItemOrganizationDevelopment.setTag(4);
        items.add(new Item(listItemOrganizationDevelopment, listItemOrganizationDevelopment.getType()));

        ListItemBlank listItemBlank = new ListItemBlank();
        // Trailing blank row. Its view is made clickable, which consumes taps, so it opens
        // nothing.
        items.add(new Item(listItemBlank, listItemBlank.getType()));






        copyrightLabel.setVisibility(View.VISIBLE);
        copyrightLabel.setText(dateMethods.dateToString(new Date(), appDelegate.getDateFormatYear())+" "+mContext.getString(R.string.copyrightText));
        versionLabel.setVisibility(View.VISIBLE);
        versionLabel.setText("v2.0.5");

        // getView inflates its own layout for each row type, so the layout and text id passed here
        // are not used for drawing. The adapter still takes its row count from items.
        adapter = new ArrayAdapter(mContext,R.layout.list_item_probe,R.id.text1,items) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so each call inflates a new row view, and a recycled
                // view of another type is never bound to the wrong layout.
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                Item i = items.get(position);

                // The row type stored in each Item picks the layout. Any type without its own
                // case, such as the blank row, gets the blank layout.
                switch(i.getType()) {

                    case R.integer.list_item_about:
                        ListItemAbout listItemAbout = (ListItemAbout) i.getItem();
                        v = vi.inflate(R.layout.list_item_about, null);
                        // First text
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        // Second text
                        TextView text2 = (TextView) v.findViewById(R.id.text2);
                        // Third text
                        TextView text3 = (TextView) v.findViewById(R.id.text3);
                        // Fourth text
                        TextView text4 = (TextView) v.findViewById(R.id.text4);

                        // Setting value
                        text1.setText(listItemAbout.getFirstText());
                        text2.setText(listItemAbout.getSecondText());
                        text3.setText(listItemAbout.getThirdText());
                        text4.setText(listItemAbout.getFourthText());

                        break;

                    case R.integer.list_item_organization:
                        ListItemOrganization listItemOrganization = (ListItemOrganization) i.getItem();
                        v = vi.inflate(R.layout.list_item_organization, null);
                        // first text
                        TextView text5 = (TextView) v.findViewById(R.id.text1);
                        // second text
                        TextView text6 = (TextView) v.findViewById(R.id.text2);
                        // Indicator
                        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.indicator);
                        // Logo image
                        ImageView about_image = (ImageView) v.findViewById(R.id.image);

                        text5.setText(listItemOrganization.getFirstText());
                        text6.setText(listItemOrganization.getSecondText());
                        about_image.setImageBitmap(listItemOrganization.getImage());
                        break;

                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) i.getItem();
                        v = vi.inflate(R.layout.list_item_section, null);
                        TextView text7 = (TextView) v.findViewById(R.id.text1);
                        text7.setText(listItemSection.getFirstText());
                        // A clickable row view consumes its own taps. When getHideTapEffect is
                        // true, the header shows no tap highlight and does not trigger the list's
                        // item click.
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

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Starts empty; only about and organization rows replace it with the site address.
                String url = "";

                Item i = items.get(position);

                if (i.getType() == R.integer.list_item_about) {
                    ListItemAbout listItemAbout = (ListItemAbout) i.getItem();
                    url = "http://" + listItemAbout.getWebsite();
                }

                if (i.getType() == R.integer.list_item_organization) {
                    ListItemOrganization listItemOrganization = (ListItemOrganization) i.getItem();

                    // Every tag from 1 to 4 builds the URL the same way and logs event A_w with
                    // the tag as content id. A tag outside that range leaves url empty and logs
                    // nothing.
                    switch (listItemOrganization.getTag()) {
                        case 1:
                            url = "http://" + listItemOrganization.getWebsite();
                            prepareLog("A_w", 1);
                            break;
                        case 2:
                            url = "http://" + listItemOrganization.getWebsite();
                            prepareLog("A_w", 2);
                            break;
                        case 3:
                            url = "http://" + listItemOrganization.getWebsite();
                            prepareLog("A_w", 3);
                            break;
                        case 4:
                            url = "http://" + listItemOrganization.getWebsite();
                            prepareLog("A_w", 4);
                            break;
                    }
                }

                // ACTION_VIEW hands the URI to whatever app handles it, typically a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * The up arrow closes this screen and clears the static instance; other menu items go to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setActivityInstance(null);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one usage record stamped with the current time, with device, language and OS version
     * taken from AppDelegate, and hands it to SetLog with this screen's context. The platform is
     * fixed at 2. getUser_2() and getOsVersion() must return non-null values, since members are
     * read from both directly.
     */
    public void prepareLog(String type, Integer content) {
        LogData log = new LogData();

        log.setDate(new Date());
        log.setContentId(content);
        log.setDevice(appDelegate.getDevice());
        log.setLanguageUser(appDelegate.getLanguageUser());
        log.setOs(appDelegate.getOsVersion().toString());
        log.setType(type);
        log.setPlatform(2);
        log.setUser(appDelegate.getUser_2().getUserId());

        SetLog log_sync = new SetLog();
        log_sync.set(mContext, log);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Clears the static instance after leaving, so getActivityInstance reports no open About
        // screen.
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null before the first configureView and after the screen is left through home or
     * back.
     */
    public static AboutViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AboutViewController activityInstance) {
        AboutViewController.activityInstance = activityInstance;
    }
}
