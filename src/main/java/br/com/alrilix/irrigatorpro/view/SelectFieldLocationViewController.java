/*
 * Lets the user pick where a new field lies on a Google map, starting from the selected farm's
 * coordinate. The map loads asynchronously; once ready it places one draggable marker, and every
 * tap or drag end moves it and writes latitude, longitude and coordinate into the temporary field
 * held by the shared AppDelegate. The map type chosen from the menu is saved under "map_type" in
 * the default shared preferences and read back when the map loads. Leaving by the up arrow or back
 * resets the temporary field and soil type. Returning to the screen rebuilds the marker from the
 * temporary field.
 */
package br.com.alrilix.irrigatorpro.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.LogData;
import br.com.alrilix.irrigatorpro.set.SetLog;
import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.ConversionMethods;
import br.com.alrilix.irrigatorpro.util.DescriptionMethods;
import br.com.alrilix.irrigatorpro.util.SavePreferencesMethods;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.Date;

public class SelectFieldLocationViewController extends AppCompatActivity {

    /**
     * Assigned only in onMapReady, so it is null until the map finishes loading; the menu handlers
     * check for that.
     */
    private GoogleMap map;

    TextView topText;
    Marker newFieldMarker;
    Context mContext;
    AppDelegate appDelegate;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    /**
     * Holds the same GoogleMap object as map; both are assigned together in onMapReady.
     */
    GoogleMap mGoogleMap;

    /**
     * Static handle to the running screen, set in onCreate and cleared to null when leaving by up
     * or back.
     */
    private static SelectFieldLocationViewController activityInstance;
    /**
     * Writes integer preferences; here it persists the "map_type" choice that onMapReady reads
     * back.
     */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_select_field_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setElevation(2.0f);

        // The delegate carries the shared state this screen reads and writes: selected farm,
        // temporary field, coordinate precision and user data.
        appDelegate = AppDelegate.getInstance();
        mContext = this;
        activityInstance = this;

        descriptionMethods = new DescriptionMethods(this);
        conversionMethods = new ConversionMethods(this);

        topText = (TextView) findViewById(R.id.top_bar_text);

        topText.setVisibility(View.VISIBLE);
        topText.setText(mContext.getResources().getString(R.string.tap_map_to_draw));

        setTitle(getResources().getString(R.string.new_field));

        // Only starts loading the map; the marker and listeners are set up later, inside the ready
        // callback.
        setupMap();

        // Logs a visit of type "S_fi_l" with the selected farm's id as content id, so
        // getFarmSelected must not be null here.
        prepareLog("S_fi_l", appDelegate.getFarmSelected().getFarmId());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_map, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){

        // Stays true for the home item, which is handled completely here; for any other item the
        // result comes from the superclass.
        boolean boolValue = true;

        int id = item.getItemId();

        // The up arrow discards the field in progress by putting a fresh Field in the delegate and
        // clearing the soil type, the same as onBackPressed.
        if (id == android.R.id.home) {

            appDelegate.setTempField(new Field());
            appDelegate.setSoilTypeSelected(null);
            finish();
            setActivityInstance(null);

        } else {

            // The next screen opens without finishing this one, so onResume runs here again when
            // the user comes back.
            if (id == R.id.action_next){

                Intent intentAddField = new Intent(mContext, AddFieldViewController.class);
                mContext.startActivity(intentAddField);

            }

            // The type is applied at once if the map exists, and saved either way so the next
            // onMapReady picks it up.
            if (id == R.id.action_standard) {

                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                savePreferences.SavePreferencesInteger("map_type", GoogleMap.MAP_TYPE_NORMAL, mContext);

            }

            if (id == R.id.action_hybrid) {

                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                savePreferences.SavePreferencesInteger("map_type", GoogleMap.MAP_TYPE_HYBRID, mContext);

            }

            // Reached for every non-home item, including those already handled above.
            boolValue = super.onOptionsItemSelected(item);
        }

        return boolValue;
    }

    public void setupMap() {

        try {

            // Any exception from here on is caught below and only printed, which leaves map null
            // and the screen without a marker.
            MapsInitializer.initialize(mContext);
            final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // Puts a fresh fragment into the R.id.map container, replacing whatever it held.
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap;
                    mGoogleMap = googleMap;

                    map.getUiSettings().setCompassEnabled(true);
                    googleMap.getUiSettings().setCompassEnabled(true);

                    // The farm's coordinate is both the first camera target and the first marker
                    // position.
                    LatLng focusLatLng = appDelegate.getFarmSelected().getCoordinate();

                    // The location layer is turned on only if fine location was already granted;
                    // no permission is requested here.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // Falls back to the normal map type when no choice has been saved yet.
                    Integer mapType = sharedPreferences.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);

                    map.getUiSettings().setMapToolbarEnabled(true);

                    map.setMapType(mapType);

                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(focusLatLng, 18));

                    // An 80 dp top padding, converted to pixels, shifts the map's controls and
                    // visual centre down by that amount.
                    map.setPadding(0, conversionMethods.convertDiptoPixel(80), 0, 0);

                    map.getUiSettings().setZoomControlsEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setIndoorLevelPickerEnabled(true);

                    DecimalFormat fmt = new DecimalFormat ("#.#####");

                    // Runs after moveCamera, so the camera target it copies equals focusLatLng;
                    // the lines after the marker then write the same point again.
                    initializeData();

                    // The snippet reads as the lat label, the value, two spaces, the lon label and
                    // the value, formatted with the delegate's precision; drag end, map tap and
                    // refreshMap rebuild it the same way.
                    newFieldMarker = map.addMarker(new MarkerOptions()
                            .position(appDelegate.getFarmSelected().getCoordinate())
                            .title(mContext.getString(R.string.new_field))
                            .snippet(mContext.getString(R.string.lat) + " " +
                            descriptionMethods.setDescriptionDouble(focusLatLng.latitude, appDelegate.getPrecisionFormatCoordinate()) +
                            "  "+ mContext.getString(R.string.lon) + " " +
                            descriptionMethods.setDescriptionDouble(focusLatLng.longitude, appDelegate.getPrecisionFormatCoordinate()))
                    .draggable(true));

                    newFieldMarker.setTag(0);

                    appDelegate.getTempField().setLatitude(focusLatLng.latitude);
                    appDelegate.getTempField().setLongitude(focusLatLng.longitude);
                    appDelegate.getTempField().setCoordinate(focusLatLng);

                    newFieldMarker.showInfoWindow();

                    // Only the drag end does work: it shows the final position, stores it in the
                    // temporary field and centres the camera on it.
                    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {

                            marker.setSnippet(mContext.getString(R.string.lat) + " " +
                                    descriptionMethods.setDescriptionDouble(marker.getPosition().latitude, appDelegate.getPrecisionFormatCoordinate()) +
                                    "  "+ mContext.getString(R.string.lon) + " " +
                                    descriptionMethods.setDescriptionDouble(marker.getPosition().longitude, appDelegate.getPrecisionFormatCoordinate()));

                            marker.showInfoWindow();

                            appDelegate.getTempField().setLatitude(marker.getPosition().latitude);
                            appDelegate.getTempField().setLongitude(marker.getPosition().longitude);
                            appDelegate.getTempField().setCoordinate(marker.getPosition());

                            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }
                    });

                    // Returning true consumes the click, so the default camera move is skipped and
                    // the info window is shown explicitly instead.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            marker.showInfoWindow();

                            return true;
                        }
                    });

                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(final LatLng point) {

                            // The title falls back to the new_field string when it is null or
                            // empty; both checks after the || test emptiness.
                            if ((appDelegate.getTempField().getTitle() == null) || (appDelegate.getTempField().getTitle().length() == 0 && appDelegate.getTempField().getTitle().equals(""))) {
                                appDelegate.getTempField().setTitle(mContext.getString(R.string.new_field));
                            }

                            newFieldMarker.setSnippet(mContext.getString(R.string.lat) + " " +
                                    descriptionMethods.setDescriptionDouble(point.latitude, appDelegate.getPrecisionFormatCoordinate()) +
                                    "  "+ mContext.getString(R.string.lon) + " " +
                                    descriptionMethods.setDescriptionDouble(point.longitude, appDelegate.getPrecisionFormatCoordinate()));

                            // A tap moves the single existing marker instead of adding another, so
                            // only one marker is ever shown.
                            newFieldMarker.setPosition(point);

                            newFieldMarker.showInfoWindow();

                            appDelegate.getTempField().setLatitude(point.latitude);
                            appDelegate.getTempField().setLongitude(point.longitude);
                            appDelegate.getTempField().setCoordinate(point);

                            map.animateCamera(CameraUpdateFactory.newLatLng(point));
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Since && binds tighter than ||, this sets the default title when the title is null or
        // empty, guarded against a missing temporary field.
        if ((appDelegate.getTempField() != null) &&
                ((appDelegate.getTempField().getTitle() == null) ||
                        (appDelegate.getTempField().getTitle().length() == 0) && appDelegate.getTempField().getTitle().equals(""))) {

            appDelegate.getTempField().setTitle(mContext.getString(R.string.new_field));
        }

        // The marker is null on the first resume, before the map is ready, so the rebuild happens
        // only on a later return, for example from the next screen, showing the temporary field's
        // current title and position.
        if (newFieldMarker != null) {
            newFieldMarker.remove();
            refreshMap();
        }

    }

    public void refreshMap() {

        // Builds the position from the stored latitude and longitude, not the old marker; map is
        // non-null here because a marker exists only after onMapReady.
        LatLng coordinates = new LatLng(appDelegate.getTempField().getLatitude(), appDelegate.getTempField().getLongitude());

        newFieldMarker = map.addMarker(new MarkerOptions()
                .position(coordinates)
                .title(appDelegate.getTempField().getTitle())
                .snippet(mContext.getString(R.string.lat) + " " +
                        descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getLatitude(), appDelegate.getPrecisionFormatCoordinate()) +
                        "  "+ mContext.getString(R.string.lon) + " " +
                        descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getLongitude(), appDelegate.getPrecisionFormatCoordinate()))
                .draggable(true));

        newFieldMarker.setTag(0);

        newFieldMarker.showInfoWindow();

        map.animateCamera(CameraUpdateFactory.newLatLng(coordinates));

    }

    public void initializeData(){

        // Field id is reset to 0 each time the map becomes ready.
        appDelegate.getTempField().setFieldId(0);
        // Reads the camera target, which after moveCamera is the farm coordinate, for example the
        // farm's own latitude and longitude at zoom 18.
        appDelegate.getTempField().setLatitude(map.getCameraPosition().target.latitude);
        appDelegate.getTempField().setLongitude(map.getCameraPosition().target.longitude);
        appDelegate.getTempField().setCoordinate(map.getCameraPosition().target);

    }

    public void prepareLog(String type, Integer content){

        LogData mLogData = new LogData();
        mLogData.setDate(new Date());
        mLogData.setContentId(content);
        mLogData.setDevice(appDelegate.getDevice());
        mLogData.setLanguageUser(appDelegate.getLanguageUser());
        // getOsVersion must return a non-null value, since toString is called on it.
        mLogData.setOs(appDelegate.getOsVersion().toString());
        mLogData.setType(type);
        mLogData.setPlatform(2);
        // getUser_2 must return a non-null user, or building the log entry throws.
        mLogData.setUser(appDelegate.getUser_2().getUserId());

        SetLog setLog = new SetLog();
        setLog.set(mContext, mLogData);

    }

    /**
     * Returns null before onCreate and after the screen was left by up or back.
     */
    public static SelectFieldLocationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectFieldLocationViewController activityInstance) {
        SelectFieldLocationViewController.activityInstance = activityInstance;
    }

    @Override
    public void onBackPressed() {

        // The superclass handles back first; the temporary field and soil type are then reset and
        // the static handle cleared.
        super.onBackPressed();
        appDelegate.setTempField(new Field());
        appDelegate.setSoilTypeSelected(null);
        finish();
        setActivityInstance(null);

    }
}
