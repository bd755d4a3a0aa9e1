/*
 * Shows a farm's location on a Google map and, when the selected farm's admin flag is true, lets
 * the user move it by dragging the marker or tapping the map. It works on two farms held by
 * AppDelegate: getFarmSelected supplies the saved values, and getTempFarm receives the edits.
 * onCreate opens EditFarmViewController on top at once, builds the map asynchronously and writes a
 * log entry. When the map is ready, initializeData copies the saved farm into the temp farm, a
 * marker is placed and touch listeners keep the temp farm's latitude, longitude and coordinate
 * equal to the marker. On return, onResume redraws the marker from the temp farm; leaving with
 * back or up resets the temp farm.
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
import br.com.alrilix.irrigatorpro.model.Farm;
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

public class EditFarmLocationViewController extends AppCompatActivity {
    AppDelegate appDelegate;
    /**
     * Writes the "map_type" preference that onMapReady later reads, so the chosen map style
     * survives restarts.
     */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    TextView topText;
    /**
     * The single farm marker; it stays null until onMapReady runs, which onResume uses to tell
     * whether the map exists yet.
     */
    Marker newFieldMarker;
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    /**
     * Set in onCreate and cleared when the user leaves with back or up, so getActivityInstance
     * returns null once this screen has been closed that way.
     */
    private static EditFarmLocationViewController activityInstance;

    /**
     * Receives the same GoogleMap instance as map; both are null until the asynchronous map
     * callback fires.
     */
    GoogleMap mGoogleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_field_location);
        // Locks the screen to portrait, so the map is not rebuilt by a rotation while the user is
        // placing the marker.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setElevation(2);

        appDelegate = AppDelegate.getInstance();
        mContext = this;
        activityInstance = this;

        descriptionMethods = new DescriptionMethods(EditFarmLocationViewController.this);
        conversionMethods = new ConversionMethods(EditFarmLocationViewController.this);

        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setVisibility(View.VISIBLE);
        topText.setText(mContext.getResources().getString(R.string.tap_map_to_select_farm));
        setTitle(getResources().getString(R.string.action_edit_farm));

        // The edit form is launched straight away, so this map screen sits underneath it and is
        // reached when that form returns, which triggers onResume.
        Intent intentEditFarm = new Intent(mContext, EditFarmViewController.class);
        mContext.startActivity(intentEditFarm);

        setupMap();
        // Logs the screen visit with the saved farm's id; getFarmSelected must already be set when
        // this activity starts.
        prepareLog("E_fa_l", appDelegate.getFarmSelected().getFarmId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Leaving through the up arrow drops every pending edit by putting a fresh Farm into the
        // temp slot and clearing the selected city, the same steps as onBackPressed.
        if (id == android.R.id.home) {
            appDelegate.setTempFarm(new Farm());
            appDelegate.setCitySelected(null);
            finish();
            setActivityInstance(null);
            return true;
        }

        // Opens the edit form again and does not return here, so the event also reaches
        // super.onOptionsItemSelected.
        if (id == R.id.action_next) {
            Intent intentEditFarm = new Intent(mContext, EditFarmViewController.class);
            mContext.startActivity(intentEditFarm);
        }

        // The style is applied to the map only if it has finished loading, but it is saved either
        // way, so onMapReady picks it up later.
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

        return super.onOptionsItemSelected(item);
    }


    /**
     * Assigned in onMapReady; the menu handlers check it for null because a menu item can be
     * tapped before the map is ready.
     */
    private GoogleMap map;

    public void setupMap() {
        try {
            // Initializing
            MapsInitializer.initialize(mContext);

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // Each call puts a new SupportMapFragment into the R.id.map container, replacing any
            // fragment already there.
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    mGoogleMap = googleMap;

                    map.getUiSettings().setCompassEnabled(true);
                    googleMap.getUiSettings().setCompassEnabled(true);

                    // The starting position is the saved farm's coordinate, not the temp farm's;
                    // the temp farm is set to this value a few lines below.
                    LatLng coordinate = appDelegate.getFarmSelected().getCoordinate();

                    // The my-location layer is enabled only when fine-location permission is
                    // already granted; no permission is requested here.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }

                    SharedPreferences prefs;
                    prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // Reads the style stored by the menu handlers, or MAP_TYPE_NORMAL if none has
                    // been saved yet.
                    Integer mapType = prefs.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);

                    map.getUiSettings().setMapToolbarEnabled(true);
                    map.setMapType(mapType);

                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }

                    // Centers the camera on the farm at zoom level 15.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));
                    // Top padding of 80 dp, converted to pixels, moves the map's controls and
                    // visual center below the top bar text.
                    map.setPadding(0, conversionMethods.convertDiptoPixel(80), 0, 0);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setIndoorLevelPickerEnabled(true);

                    DecimalFormat numberFormat = new DecimalFormat("#.#####");
                    // Must run before the marker is created, because the marker title is read from
                    // the temp farm's title, which initializeData sets from the saved name.
                    initializeData();

                    Boolean draggable = false;

                    // Only an admin of the saved farm gets a draggable marker; everyone else sees
                    // a fixed pin.
                    if (appDelegate.getFarmSelected().getAdmin()) {
                        draggable = true;
                    }

                    // The snippet reads as the lat label, the latitude, two spaces, the lon label
                    // and the longitude, each formatted with AppDelegate's coordinate precision.
                    newFieldMarker = map.addMarker(new MarkerOptions()
                            .position(coordinate)
                            .title(appDelegate.getTempFarm().getTitle())
                            .snippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(coordinate.latitude, appDelegate.getPrecisionFormatCoordinate())
                                    + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(coordinate.longitude, appDelegate.getPrecisionFormatCoordinate()))
                            .draggable(draggable));

                    newFieldMarker.setTag(0);

                    // Seeds the temp farm with the starting position, so it holds a location even
                    // if the user never moves the marker.
                    appDelegate.getTempFarm().setLatitude(coordinate.latitude);
                    appDelegate.getTempFarm().setLongitude(coordinate.longitude);
                    appDelegate.getTempFarm().setCoordinate(coordinate);

                    newFieldMarker.showInfoWindow();

                    // Drags are possible only on a draggable (admin) marker; the start and move
                    // callbacks do nothing, so the label and temp farm change only when the drag
                    // ends.
                    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // Rebuilds the label from the marker's final position in the same
                            // format used when the marker was created.
                            marker.setSnippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(marker.getPosition().latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(marker.getPosition().longitude, appDelegate.getPrecisionFormatCoordinate()));
                            marker.showInfoWindow();
                            // Stores the new position in all three location fields of the temp
                            // farm, which the edit form and refreshMap read later.
                            appDelegate.getTempFarm().setLatitude(marker.getPosition().latitude);
                            appDelegate.getTempFarm().setLongitude(marker.getPosition().longitude);
                            appDelegate.getTempFarm().setCoordinate(marker.getPosition());
                            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        }
                    });

                    // Returning true consumes the click, so the map skips its default marker-click
                    // handling and only the info window is shown.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            marker.showInfoWindow();

                            return true;
                        }
                    });

                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng point) {
                            // For an admin, a tap moves the marker: tapping at (-15.79, -47.88)
                            // sets the temp farm's latitude to -15.79, longitude to -47.88 and
                            // coordinate to that point, then pans the camera there.
                            if (appDelegate.getFarmSelected().getAdmin()) {
                                newFieldMarker.setSnippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(point.latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(point.longitude, appDelegate.getPrecisionFormatCoordinate()));
                                newFieldMarker.setPosition(point);
                                newFieldMarker.showInfoWindow();
                                appDelegate.getTempFarm().setLatitude(point.latitude);
                                appDelegate.getTempFarm().setLongitude(point.longitude);
                                appDelegate.getTempFarm().setCoordinate(point);
                                map.animateCamera(CameraUpdateFactory.newLatLng(point));
                            } else {
                                // Non-admins cannot move the pin; the tap only re-shows the
                                // marker's info window.
                                newFieldMarker.showInfoWindow();
                            }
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

        if (appDelegate.getTempFarm() != null) {

            // Because && binds tighter than ||, this is true when the title is null or empty, and
            // such a title is replaced with the new-farm label.
            if(appDelegate.getTempFarm().getTitle() == null || appDelegate.getTempFarm().getTitle().length() == 0 && appDelegate.getTempFarm().getTitle().equals(""))
                appDelegate.getTempFarm().setTitle(mContext.getString(R.string.action_new_farm));
        }

        // The marker exists only after onMapReady, so on the first resume nothing is redrawn;
        // later resumes replace the marker with one built from the temp farm, which the edit form
        // may have changed.
        if(newFieldMarker != null){
            newFieldMarker.remove();

            refreshMap();
        }
    }

    /**
     * Draws a new marker from the temp farm's stored latitude and longitude; it depends on map
     * being set, which onResume ensures by calling it only after a marker has existed.
     */
    public void refreshMap(){
        if(appDelegate.getTempFarm().getLatitude() != null && appDelegate.getTempFarm().getLongitude() != null){
            LatLng coordinates = new LatLng(appDelegate.getTempFarm().getLatitude(), appDelegate.getTempFarm().getLongitude());

            Boolean draggable = false;

            // A null admin flag on the temp farm counts as not admin, so the marker stays fixed.
            if (appDelegate.getTempFarm().getAdmin() != null){
                if (appDelegate.getTempFarm().getAdmin()){
                    draggable = true;
                }
            }

            newFieldMarker =map.addMarker(new MarkerOptions()
                    .position(coordinates)
                    .title(appDelegate.getTempFarm().getTitle())
                    .snippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(coordinates.latitude, appDelegate.getPrecisionFormatCoordinate())
                            + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(coordinates.longitude, appDelegate.getPrecisionFormatCoordinate()))
                    .draggable(draggable));

            newFieldMarker.setTag(0);
            newFieldMarker.showInfoWindow();
            // Pans to the marker without changing the zoom, unlike the initial moveCamera call,
            // which also sets zoom 15.
            map.animateCamera(CameraUpdateFactory.newLatLng(coordinates));
        }
    }

    /**
     * Copies the stored farm's identity, address, coordinates and admin flag into tempFarm, so the
     * edit screens start from the saved values.
     */
    public void initializeData(){

        // The title is taken from the temp farm's newly copied name, so the marker shows the saved
        // farm name.
        appDelegate.getTempFarm().setFarmId(appDelegate.getFarmSelected().getFarmId());
        appDelegate.getTempFarm().setName(appDelegate.getFarmSelected().getName());
        appDelegate.getTempFarm().setTitle(appDelegate.getTempFarm().getName());
        appDelegate.getTempFarm().setAddress(appDelegate.getFarmSelected().getAddress());
        appDelegate.getTempFarm().setZipCode(appDelegate.getFarmSelected().getZipCode());
        appDelegate.getTempFarm().setCity(appDelegate.getFarmSelected().getCity());
        appDelegate.getTempFarm().setAdmin(appDelegate.getFarmSelected().getAdmin());

        appDelegate.getTempFarm().setLatitude(appDelegate.getFarmSelected().getLatitude());
        appDelegate.getTempFarm().setLongitude(appDelegate.getFarmSelected().getLongitude());
        appDelegate.getTempField().setCoordinate(appDelegate.getFarmSelected().getCoordinate());
    }

    /**
     * Collects the timestamp, the given content id and type code, device, language, OS version,
     * fixed platform value 2 and current user id into a LogData, and passes it to SetLog with this
     * activity's context.
     */
    public void prepareLog(String type, Integer content) {
        // Defining the logData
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

    /**
     * Other code can reach the live instance through this; it returns null before onCreate and
     * after leaving with back or up.
     */
    public static EditFarmLocationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditFarmLocationViewController activityInstance) {
        EditFarmLocationViewController.activityInstance = activityInstance;
    }

    @Override
    public void onBackPressed(){
        // The default back action finishes the activity; afterwards the temp farm and selected
        // city are reset, so unsaved location edits are dropped.
        super.onBackPressed();

        appDelegate.setTempFarm(new Farm());
        appDelegate.setCitySelected(null);
        finish();
        setActivityInstance(null);
    }
}
