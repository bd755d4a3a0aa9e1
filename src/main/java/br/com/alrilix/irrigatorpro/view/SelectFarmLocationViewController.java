/*
 * Lets the user pick a new farm's position on a Google map and stores it in the temporary farm
 * held by the shared AppDelegate instance. onCreate sets up the action bar and hint text, starts
 * setupMap, then logs the visit. When the map is ready, it applies the saved map type, centres on
 * the default coordinates, seeds the temporary farm and adds one draggable marker. Taps and drags
 * move that marker and rewrite the farm's latitude, longitude and coordinate. The next action
 * opens AddFarmViewController, while the up and back actions discard the temporary farm and clear
 * the static instance reference.
 */
package br.com.alrilix.irrigatorpro.view;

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

public class SelectFarmLocationViewController extends AppCompatActivity {

    /**
     * Writes the chosen map type under the "map_type" key, which the map-ready callback reads back
     * as the initial type.
     */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    TextView topText;
    AppDelegate appDelegate;
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    GoogleMap mGoogleMap;
    private GoogleMap map;
    /**
     * The single marker for the farm being added. It is null until the map is ready, is moved in
     * place on taps, and is replaced with a new marker in onResume.
     */
    Marker newFieldMarker;

    /**
     * Static handle to the running screen, set in onCreate and set back to null when the screen is
     * left through the up or back actions.
     */
    private static SelectFarmLocationViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_select_field_location);
        // Locks the screen to portrait, so rotation does not rebuild it and re-run setupMap.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setElevation(2);
        appDelegate = AppDelegate.getInstance();
        mContext = this;
        // Published here so getActivityInstance returns this screen while it is open.
        activityInstance = this;
        descriptionMethods = new DescriptionMethods(this);
        conversionMethods = new ConversionMethods(this);
        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setVisibility(View.VISIBLE);

        topText.setText(mContext.getResources().getString(R.string.tap_map_to_select_farm));
        this.setTitle(getResources().getString(R.string.action_new_farm));
        // Map setup is asynchronous, so the temporary farm's coordinates are not yet set when
        // onCreate returns.
        setupMap();

        // Records a screen-view log entry with this type code and content id 0.
        prepareLog("S_fa_l", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        // Up navigation discards the in-progress farm, clears the selected city and the
        // adding-first-farm flag, then closes the screen; the result stays true.
        if (id == android.R.id.home) {
            appDelegate.setTempFarm(new Farm());
            appDelegate.setCitySelected(null);
            appDelegate.setAddingFirstFarm(false);
            finish();
            setActivityInstance(null);

        } else {
            // Opens the next step without finishing this screen, so returning here runs onResume,
            // which rebuilds the marker.
            if (id == R.id.action_next) {
                Intent intentAddFarm = new Intent(mContext, AddFarmViewController.class);
                mContext.startActivity(intentAddFarm);
            }

            // The map type is saved even when map is still null, so the choice applies the next
            // time the map becomes ready.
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

            // The item checks are separate ifs, and all of them fall through to the superclass,
            // whose return value becomes the result.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void setupMap() {
        // Exceptions from map setup are printed and swallowed. The screen then stays without a
        // map, and map remains null, so the map type items only save the choice.
        try {
            // Initialize the Maps API and attach a new map fragment
            MapsInitializer.initialize(mContext);
            SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            // Puts the new fragment into the R.id.map container; getMapAsync below delivers the
            // GoogleMap later through onMapReady.
            getSupportFragmentManager().beginTransaction().replace(R.id.map, supportMapFragment).commit();
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    mGoogleMap = googleMap;
                    map.getUiSettings().setCompassEnabled(true);
                    googleMap.getUiSettings().setCompassEnabled(true);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // Falls back to 1, which is GoogleMap.MAP_TYPE_NORMAL, when no type has been
                    // saved yet.
                    Integer mapType = pref.getInt("map_type", 1);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setCompassEnabled(true);
                    map.getUiSettings().setMapToolbarEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    map.getUiSettings().setIndoorLevelPickerEnabled(true);

                    // The my-location layer is enabled only if fine location permission was
                    // already granted; this screen never asks for it.
                    if (ContextCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                    map.setMapType(mapType);
                    // Starts at the AppDelegate default coordinates with zoom 10, so the camera
                    // target equals that default position.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(appDelegate.getDefaultInitialLatitude(), appDelegate.getDefaultInitialLongitude()), 10));
                    // The 80dp top padding keeps map controls and the camera centre clear of the
                    // top area of the screen.
                    map.setPadding(0, conversionMethods.convertDiptoPixel(80), 0, 0);
                    DecimalFormat decimalFormat = new DecimalFormat("#.#####");
                    // Must run after moveCamera, because it copies the camera target into the
                    // temporary farm. The marker below is then placed at that copied coordinate.
                    initializeData();
                    newFieldMarker = map.addMarker(new MarkerOptions()
                            .position(appDelegate.getTempFarm().getCoordinate())
                            .title(mContext.getString(R.string.action_new_farm))
                            .snippet(mContext.getString(R.string.lat)
                                            + " " +
                                            descriptionMethods.setDescriptionDouble(appDelegate.getDefaultInitialLatitude(), appDelegate.getPrecisionFormatCoordinate()) + "  " +
                                            mContext.getString(R.string.lon) + " " +
                                            descriptionMethods.setDescriptionDouble(appDelegate.getDefaultInitialLongitude(), appDelegate.getPrecisionFormatCoordinate())
                            )
                            .draggable(true));

                    newFieldMarker.setTag(0);
                    // Sets the default position on the farm again from the AppDelegate values,
                    // matching the camera target set above.
                    appDelegate.getTempFarm().setLatitude(appDelegate.getDefaultInitialLatitude());
                    appDelegate.getTempFarm().setLongitude(appDelegate.getDefaultInitialLongitude());
                    LatLng defautPosition = new LatLng(appDelegate.getDefaultInitialLatitude(),
                            appDelegate.getDefaultInitialLongitude());
                    appDelegate.getTempFarm().setCoordinate(defautPosition);
                    newFieldMarker.showInfoWindow();

                    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                        public void onMarkerDragStart(Marker marker) {
                        }

                        // Only the end of a drag updates the snippet, the farm's coordinates and
                        // the camera. Intermediate drag positions are ignored.
                        public void onMarkerDragEnd(Marker marker) {
                            marker.setSnippet(
                                    mContext.getString(R.string.lat)
                                            + " " +
                                            descriptionMethods.setDescriptionDouble(marker.getPosition().latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " +
                                            mContext.getString(R.string.lon) + " " +
                                            descriptionMethods.setDescriptionDouble(marker.getPosition().longitude, appDelegate.getPrecisionFormatCoordinate())
                            );

                            marker.showInfoWindow();
                            appDelegate.getTempFarm().setLatitude(marker.getPosition().latitude);
                            appDelegate.getTempFarm().setLongitude(marker.getPosition().longitude);
                            appDelegate.getTempFarm().setCoordinate(marker.getPosition());
                            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        }

                        public void onMarkerDrag(Marker marker) {
                        }
                    });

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

                            // Since && binds tighter than ||, this reads as null, or both empty
                            // length and equal to "". For example, a title of "" gets the default
                            // new-farm name, and a title of "Farm A" is kept.
                            if (appDelegate.getTempFarm().getTitle() == null || appDelegate.getTempFarm().getTitle().length() == 0 &&
                                    (appDelegate.getTempFarm().getTitle().equals(""))) {
                                appDelegate.getTempFarm().setTitle(mContext.getString(R.string.action_new_farm));
                            }

                            // The existing marker is moved instead of adding a new one, so the map
                            // keeps one farm marker. Its label and the farm's latitude, longitude
                            // and coordinate all take the tapped point.
                            newFieldMarker.setSnippet(
                                    mContext.getString(R.string.lat)
                                            + " " +
                                            descriptionMethods.setDescriptionDouble(point.latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " +
                                            mContext.getString(R.string.lon) + " " +
                                            descriptionMethods.setDescriptionDouble(point.longitude, appDelegate.getPrecisionFormatCoordinate())
                            );
                            newFieldMarker.setPosition(point);
                            newFieldMarker.showInfoWindow();
                            appDelegate.getTempFarm().setLatitude(point.latitude);
                            appDelegate.getTempFarm().setLongitude(point.longitude);
                            appDelegate.getTempFarm().setCoordinate(point);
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
        // The default farm title is filled in only when AppDelegate holds a temporary field.
        if (appDelegate.getTempField() != null) {
            if (appDelegate.getTempFarm().getTitle() == null || appDelegate.getTempFarm().getTitle().length() == 0 &&
                    (appDelegate.getTempFarm().getTitle().equals(""))) {
                appDelegate.getTempFarm().setTitle(mContext.getString(R.string.action_new_farm));
            }
        }

        // On the first resume the map is not ready and the marker is null, so nothing happens. On
        // later resumes, the old marker is removed and refreshMap draws a new one from the
        // temporary farm's current data.
        if (newFieldMarker != null) {
            newFieldMarker.remove();
            refreshMap();

        }
    }

    public void refreshMap() {
        // If either coordinate is null, no marker is added, and newFieldMarker still refers to the
        // marker that was just removed. Requires map to be set, which holds whenever a marker
        // already existed.
        if (appDelegate.getTempFarm().getLatitude() != null && appDelegate.getTempFarm().getLongitude() != null) {
            LatLng coordinates = new LatLng(appDelegate.getTempFarm().getLatitude(), appDelegate.getTempFarm().getLongitude());
            // Unlike the first marker, this one takes its title from the temporary farm instead of
            // the fixed new-farm string.
            newFieldMarker = map.addMarker(new MarkerOptions()
                    .position(coordinates)
                    .title(appDelegate.getTempFarm().getTitle())
                    .snippet(mContext.getString(R.string.lat) + " " +
                            descriptionMethods.setDescriptionDouble(coordinates.latitude, appDelegate.getPrecisionFormatCoordinate()) + "  " +
                            mContext.getString(R.string.lon) + " " +
                            descriptionMethods.setDescriptionDouble(coordinates.longitude, appDelegate.getPrecisionFormatCoordinate())
                    )
                    .draggable(true));

            newFieldMarker.setTag(0);
            newFieldMarker.showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newLatLng(coordinates));
        }
    }

    /**
     * Resets the temporary farm to id 0 at the current camera target with the current user, and
     * clears any selected city. It needs a ready map and is called only from the map-ready
     * callback.
     */
    public void initializeData() {
        appDelegate.getTempFarm().setFarmId(0);
        appDelegate.getTempFarm().setLatitude(map.getCameraPosition().target.latitude);
        appDelegate.getTempFarm().setLongitude(map.getCameraPosition().target.longitude);
        appDelegate.getTempFarm().setCoordinate(map.getCameraPosition().target);
        appDelegate.getTempFarm().setUser(appDelegate.getUser_2());
        appDelegate.setCitySelected(null);
    }


    /**
     * Fills a LogData entry with the current date, device, language, OS version, type, platform 2
     * and the current user's id, then hands it to SetLog. Both the user and the OS version must be
     * non-null.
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

    public static SelectFarmLocationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectFarmLocationViewController activityInstance) {
        SelectFarmLocationViewController.activityInstance = activityInstance;
    }

    /**
     * Applies the same reset as the up action, so a back press also drops the in-progress farm and
     * the static instance reference.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appDelegate.setTempFarm(new Farm());
        appDelegate.setCitySelected(null);
        appDelegate.setAddingFirstFarm(false);
        finish();
        setActivityInstance(null);
    }
}
