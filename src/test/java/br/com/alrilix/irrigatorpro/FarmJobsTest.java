/*
 * Drives the farm screens through Robolectric, from the fields screen, against the test server. A
 * farm is added by placing it on a map screen and filling in the form that follows; its state and
 * city are chosen from two searchable lists, and it is edited, deleted, or its map type changed.
 * Each test then checks the rows the screens show, which screens have finished, and the records
 * the server holds, read through byId, where and farmsOf. The form helpers below measure and lay
 * out the list first, so a row's input exists before a test types into or taps it. Later tests
 * cover the farm and city validation rules, a member without admin rights, and requests that get
 * no answer.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFarmBottomSheetFragment;
import br.com.alrilix.irrigatorpro.model.City;
import br.com.alrilix.irrigatorpro.model.Farm;
import br.com.alrilix.irrigatorpro.model.State;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;
import br.com.alrilix.irrigatorpro.view.AddFarmViewController;
import br.com.alrilix.irrigatorpro.view.EditFarmLocationViewController;
import br.com.alrilix.irrigatorpro.view.EditFarmViewController;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;
import br.com.alrilix.irrigatorpro.view.SelectCityViewController;
import br.com.alrilix.irrigatorpro.view.SelectFarmLocationViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldLocationViewController;
import br.com.alrilix.irrigatorpro.view.SelectStateViewController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Farm jobs: add a farm (both ways in), pick its state and city, edit it, delete it and
 * change the map type; then the rules and failure paths they rest on.
 */
public class FarmJobsTest extends AppTestCase {

    /** Rows of the farm forms: name, address, zip code inputs and the city row. */
    private static final int NAME = 1, ADDRESS = 3, ZIP = 5, CITY = 7;

    /**
     * With no farm yet, the fields screen's add menu item is titled "add farm".
     */
    @Test
    public void addFirstFarmFromFieldsScreenThenPlaceItsFirstField() throws Exception {
        int user = createAccount();
        FieldsViewController fields = launchSignedIn();
        assertEquals(app.getString(R.string.action_add_farm), menuItem(fields, R.id.action_add_field).getTitle().toString());
        shadowOf(fields).clickMenuItem(R.id.action_add_field);
        SelectFarmLocationViewController location = startNext(SelectFarmLocationViewController.class);
        // Tapping the map places the farm; 31.5, −83.5 is later read back from the stored record.
        map(location).clickMap(new LatLng(31.5, -83.5));
        shadowOf(location).clickMenuItem(R.id.action_next);
        AddFarmViewController form = startNext(AddFarmViewController.class);
        ListView list = list(form);

        // A name of spaces alone counts as empty and is refused.
        type(list, NAME, "   ");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.type_farm_name), latestMessage());

        type(list, NAME, "Pecan Farm");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Saving makes the new farm the fields screen's current one, shown as its title.
        await("farm listed on fields", () -> "Pecan Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        startNext(SelectFieldLocationViewController.class);
        // The first farm leads straight on to placing a field, with the form and map screen both
        // finished.
        assertTrue(form.isFinishing() && location.isFinishing());
        JSONObject farm = farmsOf(user).get(0);
        assertEquals("Pecan Farm", farm.getString("name"));
        assertEquals(31.5, farm.getDouble("latitude"), 1e-9);
        assertEquals(-83.5, farm.getDouble("longitude"), 1e-9);
        // No address or city was entered, so both are stored as null.
        assertTrue(farm.isNull("address") && farm.isNull("cityId"));
    }

    @Test
    public void addFarmFromFarmsScreen() throws Exception {
        int user = createAccount();
        seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();
        shadowOf(fields).clickMenuItem(R.id.action_farms);
        FarmsViewController farms = startNext(FarmsViewController.class);
        shadowOf(farms).clickMenuItem(R.id.action_add_farms);
        SelectFarmLocationViewController location = startNext(SelectFarmLocationViewController.class);
        // The map is loaded but never tapped, so the farm keeps the marker's starting point,
        // 31.29644, −83.34541.
        map(location);
        shadowOf(location).clickMenuItem(R.id.action_next);
        AddFarmViewController form = startNext(AddFarmViewController.class);
        ListView list = list(form);
        type(list, NAME, "South Farm");
        type(list, ADDRESS, "12 Mill Rd");
        type(list, ZIP, "31794");
        shadowOf(form).clickMenuItem(R.id.action_save);

        ListView farmRows = list(farms);
        await("new farm listed", () -> rows(farmRows).contains("South Farm / 12 Mill Rd"));
        // A farm without an address is listed with the no-address text.
        assertTrue(rows(farmRows).contains("North Farm / " + app.getString(R.string.no_address_registered)));
        assertTrue(form.isFinishing() && location.isFinishing());
        assertEquals("North Farm", String.valueOf(fields.getSupportActionBar().getTitle()));
        // Index 1 is the new farm, read after the North Farm seeded first.
        JSONObject farm = farmsOf(user).get(1);
        assertEquals("31794", farm.getString("zipcode"));
        assertEquals(31.29644, farm.getDouble("latitude"), 1e-9);
        assertEquals(-83.34541, farm.getDouble("longitude"), 1e-9);
    }

    @Test
    public void pickStateAndCityOfFarm() throws Exception {
        int user = createAccount();
        int farmId = seedFarm(user, "North Farm");
        EditFarmViewController form = openEditFarm(launchSignedIn());
        ListView formList = list(form);
        // Tapping the city row opens the state list first, and the chosen state then leads to its
        // cities.
        tapShown(formList, CITY);

        SelectStateViewController states = startNext(SelectStateViewController.class);
        ListView stateList = list(states);
        await("states loaded", () -> rows(stateList).size() > 1);
        search(states, "GEO");
        // Searching "GEO" narrows the state list to Georgia plus a trailing empty row.
        assertEquals(Arrays.asList("Georgia", ""), rows(stateList));
        tapShown(stateList, 0);

        SelectCityViewController cities = startNext(SelectCityViewController.class);
        ListView cityList = list(cities);
        await("cities loaded", () -> rows(cityList).size() > 1);
        shadowOf(cities).clickMenuItem(R.id.action_done);
        // Done with no city picked is refused with the select-city message.
        assertEquals(app.getString(R.string.select_city_message), latestMessage());
        search(cities, "alb");
        assertEquals(Arrays.asList("Albany", ""), rows(cityList));
        tapShown(cityList, 0);
        shadowOf(cities).clickMenuItem(R.id.action_done);

        assertTrue(cities.isFinishing() && states.isFinishing());
        assertEquals("Albany, GA", texts(shownRow(formList, CITY)));
        // The chosen city is only shown on the form; the farm record gets its cityId when the form
        // is saved.
        assertTrue(byId("farms", farmId).isNull("cityId"));
        shadowOf(form).clickMenuItem(R.id.action_save);
        await("city saved with the farm", () -> !byId("farms", farmId).isNull("cityId"));
        assertEquals("Albany", byId("cities", byId("farms", farmId).getInt("cityId")).getString("name"));
    }

    @Test
    public void editFarmDetailsAndLocation() throws Exception {
        int user = createAccount();
        int farmId = seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();
        shadowOf(fields).clickMenuItem(R.id.action_edit_farm);
        // Edit farm starts the map screen, which at once puts the farm form on top of it.
        ActivityController<EditFarmLocationViewController> map = nextController(EditFarmLocationViewController.class);
        EditFarmViewController form = startNext(EditFarmViewController.class);
        // Stopping the covered map screen lets the later restart and resume replay what the real
        // lifecycle does when the form is closed.
        map.pause().stop();
        ListView list = list(form);
        assertEquals("North Farm", ((TextView) shownRow(list, NAME).findViewById(R.id.main_text)).getText().toString());

        type(list, NAME, "");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.type_farm_name), latestMessage());

        type(list, NAME, "Ridge Farm");
        // Back leaves the form with "Ridge Farm" typed in; the later save stores that name even
        // though the second form is never typed into.
        form.onBackPressed();
        map.restart().resume();
        GoogleMap googleMap = map(map.get());
        // Dragging the farm marker is the only way shown here to move an existing farm.
        assertTrue(googleMap.dragMarker(googleMap.getMarkers().get(0), new LatLng(31.4, -83.2)));
        shadowOf(map.get()).clickMenuItem(R.id.action_next);
        form = startNext(EditFarmViewController.class);
        shadowOf(form).clickMenuItem(R.id.action_save);

        await("edited farm on fields", () -> "Ridge Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        assertTrue(form.isFinishing() && map.get().isFinishing());
        JSONObject farm = byId("farms", farmId);
        assertEquals("Ridge Farm", farm.getString("name"));
        assertEquals(31.4, farm.getDouble("latitude"), 1e-9);
        assertEquals(-83.2, farm.getDouble("longitude"), 1e-9);
    }

    @Test
    public void deleteFarm() throws Exception {
        int user = createAccount();
        int north = seedFarm(user, "North Farm");
        int south = seedFarm(user, "South Farm");
        seedField(south, "Pivot 2");
        FieldsViewController fields = launchSignedIn();
        EditFarmViewController form = openEditFarm(fields);
        shadowOf(form).clickMenuItem(R.id.action_delete);
        idle();
        // The delete sheet's text begins with the delete-farm message.
        assertTrue(texts(sheet(form, DeleteFarmBottomSheetFragment.class).getView()).startsWith(app.getString(R.string.delete_farm_message)));
        sheet(form, DeleteFarmBottomSheetFragment.class).getView().findViewById(R.id.remove_farm_user).performClick();

        await("other farm shown", () -> "South Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        // Deleting closes both the form and its map screen.
        assertTrue(form.isFinishing() && EditFarmLocationViewController.getActivityInstance() == null);
        // Deletion marks the farm inactive rather than removing its record.
        assertFalse(byId("farms", north).getBoolean("active"));

        // The last farm gone too (deleted elsewhere): a refresh of the farms screen lists no farm,
        // and the fields screen below it no field.
        await("south field listed", () -> rows(list(fields)).toString().contains("Pivot 2"));
        shadowOf(fields).clickMenuItem(R.id.action_farms);
        FarmsViewController farms = startNext(FarmsViewController.class);
        assertTrue(rows(list(farms)).toString().contains("South Farm"));
        // Changes the stored farm while holding the server's monitor, so the change does not
        // interleave with any other code synchronized on it.
        synchronized (server) {
            byId("farms", south).put("active", false);
        }
        pullToRefresh(farms);
        await("no farm listed", () -> rows(list(farms)).isEmpty());
        // With no active farm, the farms list is empty and shows the tap-to-add text in its
        // center, and the fields list below empties too.
        assertEquals(app.getString(R.string.tap_add_farm), centerText(farms));
        assertTrue(rows(list(fields)).isEmpty());
    }

    @Test
    public void mapTypeIsKeptForTheNextMapScreen() throws Exception {
        int user = createAccount();
        seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();
        shadowOf(fields).clickMenuItem(R.id.action_farms);
        FarmsViewController farms = startNext(FarmsViewController.class);
        shadowOf(farms).clickMenuItem(R.id.action_add_farms);
        SelectFarmLocationViewController newFarmMap = startNext(SelectFarmLocationViewController.class);
        // A new map starts as normal; choosing hybrid changes it at once.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(newFarmMap).getMapType());
        shadowOf(newFarmMap).clickMenuItem(R.id.action_hybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(newFarmMap).getMapType());
        shadowOf(newFarmMap).clickMenuItem(android.R.id.home);

        openEditFarm(fields);
        EditFarmLocationViewController editMap = EditFarmLocationViewController.getActivityInstance();
        // The hybrid type chosen on the earlier map screen is still in force on the edit map.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(editMap).getMapType());
        shadowOf(editMap).clickMenuItem(R.id.action_standard);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(editMap).getMapType());
        // The chosen type is kept in the default shared preferences under "map_type".
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, PreferenceManager.getDefaultSharedPreferences(app).getInt("map_type", 0));
    }

    @Test
    public void farmAndCityRules() {
        ValidationMethods rules = new ValidationMethods(app);
        Farm farm = new Farm();
        // A farm with no name is invalid, just like an empty or blank one.
        assertFalse(rules.validateFarm(farm).getValid());
        for (String name : new String[] {"", "  \t"}) {
            farm.setName(name);
            assertFalse(name, rules.validateFarm(farm).getValid());
            assertEquals(app.getString(R.string.type_farm_name), rules.validateFarm(farm).getMessage());
        }
        // Spaces around the name are allowed once it has a non-space character.
        farm.setName(" A ");
        assertTrue(rules.validateFarm(farm).getValid());

        State georgia = new State();
        georgia.setAbbreviation("GA");
        State alabama = new State();
        alabama.setAbbreviation("AL");
        City dothan = new City();
        dothan.setState(alabama);
        // A null city is invalid; a city from another state is refused with the select-city
        // message; a city of the given state passes.
        assertFalse(rules.validateCity(null, georgia).getValid());
        assertFalse(rules.validateCity(dothan, georgia).getValid());
        assertEquals(app.getString(R.string.select_city_message), rules.validateCity(dothan, georgia).getMessage());
        assertTrue(rules.validateCity(dothan, alabama).getValid());
    }

    @Test
    public void onlyAdminsMayChangeTheFarm() throws Exception {
        int owner = createAccount();
        // Prefixing the email gives the second account its own address; the denied message later
        // strips the prefix, so it names the owner's email.
        email = "other." + email;
        int me = createAccount();
        int farmId = seedFarm(owner, "North Farm");
        // Links this member to the farm as an accepted, active user who is neither admin nor
        // owner.
        server.insert("farmUsers", new JSONObject().put("farmId", farmId).put("userId", me).put("email", email)
                .put("admin", false).put("owner", false).put("accepted", true).put("active", true));
        EditFarmViewController form = openEditFarm(launchSignedIn());
        EditFarmLocationViewController location = EditFarmLocationViewController.getActivityInstance();
        ListView list = list(form);
        String denied = app.getString(R.string.access_denied_action) + " " + email.substring("other.".length()) + " "
                + app.getString(R.string.to_request) + " North Farm " + app.getString(R.string.admin_privileges);

        // For this member the name row hides its input and shows the name as plain text.
        assertEquals(View.GONE, shownRow(list, NAME).findViewById(R.id.main_text).getVisibility());
        assertEquals("North Farm", texts(shownRow(list, NAME)));
        assertDenied(denied, () -> tapShown(list, NAME));
        assertDenied(denied, () -> tapShown(list, CITY));
        // The denied city tap starts no state list.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertDenied(denied, () -> shadowOf(form).clickMenuItem(R.id.action_save));
        shadowOf(form).clickMenuItem(R.id.action_delete);
        idle();
        assertDenied(denied, () -> sheet(form, DeleteFarmBottomSheetFragment.class).getView().findViewById(R.id.remove_farm_user).performClick());

        map(location).clickMap(new LatLng(31.4, -83.2));
        // Tapping the map leaves the marker at its starting point, 31.29644, for this member.
        assertEquals(31.29644, map(location).getMarkers().get(0).getPosition().latitude, 1e-9);
        // Save and delete were denied, so the record stays active and keeps its name.
        assertTrue(byId("farms", farmId).getBoolean("active"));
        assertEquals("North Farm", byId("farms", farmId).getString("name"));
    }

    @Test
    public void farmRequestsWithoutAnswerShowConnectionError() throws Exception {
        int user = createAccount();
        int farmId = seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();
        shadowOf(fields).clickMenuItem(R.id.action_farms);
        shadowOf(startNext(FarmsViewController.class)).clickMenuItem(R.id.action_add_farms);
        SelectFarmLocationViewController location = startNext(SelectFarmLocationViewController.class);
        map(location);
        shadowOf(location).clickMenuItem(R.id.action_next);
        AddFarmViewController add = startNext(AddFarmViewController.class);
        type(list(add), NAME, "South Farm");
        String error = app.getString(R.string.connection_error_message);
        // Points the app at a port with nothing listening, so every following request fails.
        appDelegate.setDefaultUrl(closedPort() + "/api/v1");

        shadowOf(add).clickMenuItem(R.id.action_save);
        // Save is disabled while the request runs and enabled again once it has failed.
        assertFalse(menuItem(add, R.id.action_save).isEnabled());
        await("add failed", () -> error.equals(latestMessage()));
        assertTrue(menuItem(add, R.id.action_save).isEnabled());
        assertFalse(add.isFinishing());
        dismissMessage();
        // Leaves the add form and its map screen through the up button, so the edit farm screens
        // can open from fields.
        shadowOf(add).clickMenuItem(android.R.id.home);
        shadowOf(location).clickMenuItem(android.R.id.home);

        EditFarmViewController edit = openEditFarm(fields);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        await("edit failed", () -> error.equals(latestMessage()));
        dismissMessage();
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        idle();
        sheet(edit, DeleteFarmBottomSheetFragment.class).getView().findViewById(R.id.remove_farm_user).performClick();
        await("delete failed", () -> error.equals(latestMessage()));
        assertFalse(edit.isFinishing());
        // Neither the failed add nor the failed delete changed the server: still one active farm.
        assertEquals(1, farmsOf(user).size());
        assertTrue(byId("farms", farmId).getBoolean("active"));
    }

    // ---- helpers ----

    /** Fields menu edit farm: the map screen opens and at once puts the farm form on top. */
    private EditFarmViewController openEditFarm(FieldsViewController fields) {
        // Each startNext here takes the next started activity in turn: first the map screen, then
        // the form it opens.
        shadowOf(fields).clickMenuItem(R.id.action_edit_farm);
        startNext(EditFarmLocationViewController.class);
        return startNext(EditFarmViewController.class);
    }

    /** The row at the position as the list shows it. */
    private View shownRow(ListView list, int position) {
        // Runs pending work, then lays out the list at 480 by 4000 so it builds a child view for
        // each row a test reaches.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are numbered from the first visible row, so the position is turned into that
        // index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types into the input of the row at the position, as the user would. */
    private void type(ListView list, int position, String text) {
        ((TextView) shownRow(list, position).findViewById(R.id.main_text)).setText(text);
    }

    /** Taps the row at the position as the list shows it. */
    private void tapShown(ListView list, int position) {
        // Clicks through the list's item click path with the shown row, its position and its id,
        // then lets the result run.
        list.performItemClick(shownRow(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the search icon of the action bar and types the query into the search box. */
    private void search(AppCompatActivity activity, String query) {
        // Runs pending work so the menu exists before its search item is looked up.
        idle();
        MenuItem item = menuItem(activity, R.id.action_search);
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, false);
        idle();
    }

    /** The access-denied message appears on the action, and only then. */
    private void assertDenied(String message, Runnable action) {
        // Clears earlier dialogs first, so a message left by an earlier step cannot satisfy the
        // assert.
        ShadowAlertDialog.reset();
        action.run();
        idle();
        assertEquals(message, latestMessage());
    }

    private List<JSONObject> farmsOf(int user) {
        // The farms whose ownerUserId is this user, in the order the server returns them.
        return where("farms", "ownerUserId", user);
    }
}
