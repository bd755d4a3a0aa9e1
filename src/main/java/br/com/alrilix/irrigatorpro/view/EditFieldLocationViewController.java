/*
 * Shows a Google map where the selected field's location is displayed and, for farm admins, moved
 * by tapping the map or dragging a marker. Data moves through the shared AppDelegate: when the map
 * is ready, the selected field is copied into the temp field, and every tap or drag writes the new
 * latitude, longitude and coordinate back into that temp field. On creation the activity
 * immediately opens EditFieldViewController over itself, and each resume rebuilds the marker from
 * the temp field so its title reflects later edits. Back and home discard the temp field and clear
 * the static instance reference.
 */
package br.com.alrilix.irrigatorpro.view;

import android.content.Context;
import android.content.Intent;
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

public class EditFieldLocationViewController extends AppCompatActivity {

    /**
     * Assigned only inside onMapReady, so it stays null until the map loads; menu handlers check
     * it before use.
     */
    private GoogleMap map;
    AppDelegate appDelegate;
    TextView topText;
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    /**
     * Null until the map loads with a saved coordinate or an admin makes the first tap; onMapClick
     * and onResume both branch on this null check.
     */
    Marker newFieldMarker;
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    Field field = new Field();
    GoogleMap mGoogleMap;
    /**
     * Points at the live activity from onCreate until back or home clears it, and is exposed
     * through the static accessors below.
     */
    private static EditFieldLocationViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_field_location);
        // Portrait is fixed before any view work.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setElevation(2f);
        // AppDelegate holds the selected farm, selected field and temp field that every method
        // here reads or writes.
        appDelegate = AppDelegate.getInstance();
        mContext = this;
        activityInstance = this;
        descriptionMethods = new DescriptionMethods(this);
        conversionMethods = new ConversionMethods(this);
        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setVisibility(View.VISIBLE);
        topText.setText(mContext.getResources().getString(R.string.tap_map_to_draw));
        setTitle(getResources().getString(R.string.action_edit_field));
        // The edit form is started right away, so this map sits beneath it and is shown when the
        // user returns from that form.
        Intent intentEditField = new Intent(mContext, EditFieldViewController.class);
        mContext.startActivity(intentEditField);
        // setupMap returns at once; the map itself arrives later through its callback.
        setupMap();
        // Logs type "E_fi_l" with the selected field's id, so a selected field must already be set
        // when this activity starts.
        prepareLog("E_fi_l", appDelegate.getFieldSelected().getFieldId());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue = true;
        // Home discards pending edits by swapping in an empty Field and clearing the soil type,
        // and returns true without calling super.
        if (id == android.R.id.home) {
            appDelegate.setTempField(new Field());
            appDelegate.setSoilTypeSelected(null);
            finish();
            setActivityInstance(null);
        } else {
            // Next reopens the edit form on top of this map.
            if (id == R.id.action_next) {
                Intent intentAddField = new Intent(mContext, EditFieldViewController.class);
                mContext.startActivity(intentAddField);
            }

            if (id == R.id.action_standard) {
                // The map may still be loading here, but the preference is saved anyway so
                // onMapReady applies the choice when it runs.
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

            // For every non-home item, including those handled above, the returned value comes
            // from the superclass.
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    public void setupMap() {
        // Any exception during setup is only printed, which leaves map null and the screen without
        // a working map.
        try {
            MapsInitializer.initialize(mContext);
            // Each call creates a fresh fragment and replaces whatever occupies the R.id.map
            // container.
            final SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, supportMapFragment).commit();
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    mGoogleMap = googleMap;
                    map.getUiSettings().setCompassEnabled(true);
                    googleMap.getUiSettings().setCompassEnabled(true);
                    // Read before initializeData runs; a null coordinate skips both the camera
                    // move and the initial marker.
                    final LatLng coordinate = appDelegate.getFieldSelected().getCoordinate();
                    // The my-location layer is enabled only when fine location permission is
                    // already granted.
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                    // Reads the type saved by the menu handlers, with normal as the default when
                    // nothing has been saved.
                    Integer mapType = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
                    map.getUiSettings().setMapToolbarEnabled(true);
                    map.setMapType(mapType);
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                    if (coordinate != null) {
                        // Zoom 18 frames the field closely on load.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate,18));
                    }
                    // Top padding of 80 dp, converted to pixels for this screen, shifts the map
                    // controls and the camera centre down.
                    map.setPadding(0, conversionMethods.convertDiptoPixel(80), 0, 0);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setIndoorLevelPickerEnabled(true);
                    DecimalFormat df = new DecimalFormat("#.#####");
                    // Must run before the marker is built, because the marker title comes from the
                    // temp field's title, which this copies from the selected field's name.
                    initializeData();
                    // Only admins get a draggable marker, so the drag listener below fires only
                    // for them.
                    Boolean admin = false;
                    if(appDelegate.getFarmSelected().getAdmin()){
                        admin = true;
                    }
                    // Like the camera step above, the marker is only built when the selected field
                    // has a coordinate. Otherwise the first map tap places it.
                    if (coordinate != null) {
                    // The snippet reads as the lat label, the latitude, two spaces, the lon label
                    // and the longitude, both formatted with the app's coordinate precision.
                    newFieldMarker = map.addMarker(new MarkerOptions()
                            .position(appDelegate.getFieldSelected().getCoordinate())
                            .title(appDelegate.getTempField().getTitle())
                            .snippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(coordinate.latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(coordinate.longitude, appDelegate.getPrecisionFormatCoordinate()))
                            .draggable(admin));
                    newFieldMarker.setTag(0);
                    // Latitude and longitude are taken from the same coordinate object, so all
                    // three temp values agree.
                    appDelegate.getTempField().setLatitude(coordinate.latitude);
                    appDelegate.getTempField().setLongitude(coordinate.longitude);
                    appDelegate.getTempField().setCoordinate(coordinate);
                    newFieldMarker.showInfoWindow();
                    }
                    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            marker.setSnippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(marker.getPosition().latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(marker.getPosition().longitude, appDelegate.getPrecisionFormatCoordinate()));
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
                    // Returning true consumes the click, so the map's default handling, which also
                    // moves the camera, does not run; only the info window opens.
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
                            // Non-admins can't place or move the marker; a tap only reopens its
                            // info window, if a marker exists.
                            if(appDelegate.getFarmSelected().getAdmin()){
                                // The first admin tap creates the marker when the field had no
                                // saved coordinate; later taps only move it.
                                if (newFieldMarker == null) {
                                    // Draggable is true because this branch only runs for admins.
                                    newFieldMarker = map.addMarker(new MarkerOptions()
                                            .position(point)
                                            .title(appDelegate.getTempField().getTitle())
                                            .draggable(true));
                                    newFieldMarker.setTag(0);
                                }
                                newFieldMarker.setSnippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(point.latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(point.longitude, appDelegate.getPrecisionFormatCoordinate()));
                                newFieldMarker.setPosition(point);
                                newFieldMarker.showInfoWindow();
                                appDelegate.getTempField().setLatitude(point.latitude);
                                appDelegate.getTempField().setLongitude(point.longitude);
                                appDelegate.getTempField().setCoordinate(point);
                                map.animateCamera(CameraUpdateFactory.newLatLng(point));
                            }else if (newFieldMarker != null) {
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
        if(appDelegate.getTempField() != null) {
            // An empty or null title becomes the new-field string, so the marker always has a
            // visible title.
            if ( appDelegate.getTempField().getTitle() == null || appDelegate.getTempField().getTitle().length() == 0 || appDelegate.getTempField().getTitle().equals("")) {
                appDelegate.getTempField().setTitle(mContext.getString(R.string.new_field));
            }
        }
        // On the first resume the map isn't ready and the marker is null, so nothing happens; on
        // returning from the edit form the old marker is replaced by one built from the updated
        // temp field.
        if(newFieldMarker != null){
            newFieldMarker.remove();
            // map is non-null here, because a marker exists only after onMapReady has run.
            refreshMap();
        }
    }

    public void refreshMap(){
        // The position comes from the temp latitude and longitude, not its coordinate object,
        // which the tap and drag handlers keep equal.
        LatLng coordinates = new LatLng(appDelegate.getTempField().getLatitude(), appDelegate.getTempField().getLongitude());
        Boolean admin = false;
        if(appDelegate.getFarmSelected().getAdmin()){
            admin = true;
        }
        newFieldMarker = map.addMarker(new MarkerOptions()
                .position(coordinates)
                .title(appDelegate.getTempField().getTitle())
                .snippet(mContext.getString(R.string.lat) + " " + descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getLatitude(), appDelegate.getPrecisionFormatCoordinate()) + "  " + mContext.getString(R.string.lon) + " " + descriptionMethods.setDescriptionDouble(appDelegate.getTempField().getLongitude(), appDelegate.getPrecisionFormatCoordinate()))
                .draggable(admin));
        newFieldMarker.setTag(0);
        newFieldMarker.showInfoWindow();
        map.animateCamera(CameraUpdateFactory.newLatLng(coordinates));
    }

    /**
     * Copies the selected field into the temp field one property at a time, with the title taken
     * from the name; each time it runs it overwrites any edits already pending in the temp field.
     */
    public void initializeData() {
        appDelegate.getTempField().setFieldId(appDelegate.getFieldSelected().getFieldId());
        appDelegate.getTempField().setName(appDelegate.getFieldSelected().getName());
        appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
        appDelegate.getTempField().setIndex(appDelegate.getFieldSelected().getIndex());
        appDelegate.getTempField().setArea(appDelegate.getFieldSelected().getArea());
        appDelegate.getTempField().setFieldSeason(appDelegate.getFieldSelected().getFieldSeason());
        appDelegate.getTempField().setFarm(appDelegate.getFieldSelected().getFarm());
        appDelegate.getTempField().setLatitude(appDelegate.getFieldSelected().getLatitude());
        appDelegate.getTempField().setLongitude(appDelegate.getFieldSelected().getLongitude());
        appDelegate.getTempField().setCoordinate(appDelegate.getFieldSelected().getCoordinate());
        appDelegate.getTempField().setIrrigationCapacity(appDelegate.getFieldSelected().getIrrigationCapacity());
        appDelegate.getTempField().setSoilType(appDelegate.getFieldSelected().getSoilType());
        appDelegate.getTempField().setModelOutput(appDelegate.getFieldSelected().getModelOutput());
        appDelegate.getTempField().setPlantingStage(appDelegate.getFieldSelected().getPlantingStage());
    }

    /**
     * Builds a log record stamped with the current time, device, language, OS version, platform 2
     * and current user id, then hands it to SetLog for storage or sending.
     */
    public void prepareLog(String type, Integer content) {
        LogData logData = new LogData();
        logData.setDate(new Date());
        logData.setContentId(content);
        logData.setDevice(appDelegate.getDevice());
        logData.setLanguageUser(appDelegate.getLanguageUser());
        logData.setOs(appDelegate.getOsVersion().toString());
        logData.setType(type);
        logData.setPlatform(2);
        logData.setUser(appDelegate.getUser_2().getUserId());
        SetLog setLog = new SetLog();
        setLog.set(mContext, logData);
    }

    public static EditFieldLocationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditFieldLocationViewController activityInstance) {
        EditFieldLocationViewController.activityInstance = activityInstance;
    }

    /**
     * Applies the same cleanup as the home button: the temp field is reset and the static
     * reference cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appDelegate.setTempField(new Field());
        appDelegate.setSoilTypeSelected(null);
        finish();
        setActivityInstance(null);
    }

}// end of class
