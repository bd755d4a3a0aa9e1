/*
 * Runs the field screens through whole user flows in a Robolectric-driven app. Each test seeds a
 * farm, its fields and their seasons through the server object, then launches signed in. It taps
 * rows and selects menu items, waiting on asynchronous loads, and checks both the rows on screen
 * and the records and log entries stored on the server. The farm, fieldId and fieldSeason fields
 * are set by seedFieldInSeason and read by entry, field and logged, so those helpers only make
 * sense after a seed call in the same test. The later tests pin down field validation, stepper
 * limits, detail rows by season state, non-admin denial and connection-error handling.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.fragment_setup.AddFieldBottomSheetFragment;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFieldBottomSheetFragment;
import br.com.alrilix.irrigatorpro.model.Field;
import br.com.alrilix.irrigatorpro.model.SoilType;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;
import br.com.alrilix.irrigatorpro.view.AddFieldViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.EditFieldLocationViewController;
import br.com.alrilix.irrigatorpro.view.EditFieldViewController;
import br.com.alrilix.irrigatorpro.view.ExistingFieldsViewController;
import br.com.alrilix.irrigatorpro.view.LatestReadingsViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldLocationViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;
import br.com.alrilix.irrigatorpro.view.SelectProbeViewController;
import br.com.alrilix.irrigatorpro.view.SelectSoilTypeViewController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Field jobs: a field's detail, adding a field with its first season, giving an existing
 * field a season, editing, deleting, latest readings; then the rules they rest on.
 */
public class FieldJobsTest extends AppTestCase {

    /**
     * Farm of the current test, set by seedFieldInSeason or directly by a test; field() filters by
     * it, and the add-field test expects the saved farmId to equal it.
     */
    private int farm;
    /**
     * Id of "Pivot 1" from seedFieldInSeason; the "Fi_d" and "LR" log checks look for it as
     * contentId.
     */
    private int fieldId;
    /**
     * Season that entry() attaches every new entry to; it stays 0 in a test that never calls
     * seedFieldInSeason.
     */
    private int fieldSeason;

    @Test
    public void detailShowsRecommendationProbeStageAndMessage() throws Exception {
        // Row 1 of the fields list is the first field, "Pivot 1"; the seeded season planted 40
        // days ago shows up below as "40 DAP".
        DetailViewController detail = openDetail(signInWithField(), 1);
        assertEquals("Pivot 1", detail.getSupportActionBar().getTitle());
        assertEquals(seasonName() + " | 25 acres ", detail.getSupportActionBar().getSubtitle());
        // Five rows: recommendation, probe, a row not checked here, growth stage, and an empty
        // message row at index 4.
        List<String> rows = rows(list(detail));
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("Irrigate today / Daily water use: 0.15 in / Soil moisture data"));
        assertEquals("Probe A1 / A1 | AWC: 0.0 in / 0.0", rows.get(1));
        assertEquals("FS / First Square / Day 6 of 26 | 40 DAP", rows.get(3));
        assertEquals("", rows.get(4));
        // Logging happens after the screen loads, so the log entry is polled for rather than read
        // once.
        await("detail logged", () -> logged("Fi_d", fieldId));

        // 1 in of irrigation today lifts the soil to 0.85 in: 5 days at 0.15 in a day.
        entry(new JSONObject().put("source", "U").put("irrigation", 1.0), 0);
        // Refresh reloads asynchronously; the await then polls row 0 until the new recommendation
        // appears.
        pullToRefresh(detail);
        await("detail refreshed", () -> row(list(detail), 0).contains("Irrigate in 5 days"));
    }

    @Test
    public void addNewFieldWithItsFirstSeason() throws Exception {
        FieldsViewController fields = signInWithField();
        // The new field's pin is dropped at 31.3, -83.35, and that latitude is checked on the
        // stored record further down.
        AddFieldViewController form = openAddFieldForm(fields, new LatLng(31.3, -83.35));
        ListView list = list(form);
        ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.main_text)).setText("Pivot 2");
        // One tap on plus in the area row (row 3) turns the starting 25 acres into the 25.5 shown
        // below.
        list.getAdapter().getView(3, null, list).findViewById(R.id.plus_button).performClick();
        // Saving before a soil type is chosen stops on the select_soil_type message and does not
        // leave the form.
        select(form, R.id.action_save);
        assertEquals(app.getString(R.string.select_soil_type), latestMessage());

        pickSoilType(form, "cecil");
        assertEquals(Arrays.asList("NAME", "Pivot 2", "AREA", "25.5 acres  / - / +", "IRRIGATION CAPACITY",
                "0.50 inches / - / +", "SOIL TYPE", "Cecil sandy loam", ""), rows(list));
        // With a name and soil type set, save now passes and moves on to the season screen.
        SelectFieldSeasonViewController season = openSeasonScreen(form);
        tap(list(season), 1);
        // On this screen, row 5 is the one that opens the probe picker.
        tap(list(season), 5);
        SelectProbeViewController picker = startNext(SelectProbeViewController.class);
        // The picker's center text turning visible is the signal used for the probe list having
        // loaded.
        await("probes loaded", () -> picker.findViewById(R.id.center_text).getVisibility() == View.VISIBLE);
        ((SearchView) MenuItemCompat.getActionView(menuItem(picker, R.id.action_search))).setQuery("B2", false);
        tap(list(picker), 0);
        select(picker, R.id.action_done);
        // Saving on the season screen is what stores both the field and its season; until here
        // nothing is written.
        select(season, R.id.action_save);

        // Each field takes two rows in the fields list, so one field gives 3 rows and two fields
        // give 5; the progress bar must also be gone.
        await("field saved", () -> rows(list(fields)).size() == 5 && !loading(fields));
        assertTrue(rows(list(fields)).get(3), rows(list(fields)).get(3).startsWith("Pivot 2 / Cotton |  25.5 acres  / Growth stage: Planting"));
        // The whole add chain closes: season screen, form, and the location screen, whose static
        // instance is cleared.
        assertTrue(season.isFinishing() && form.isFinishing() && SelectFieldLocationViewController.getActivityInstance() == null);
        JSONObject field = field("Pivot 2");
        assertEquals(25.5, field.getDouble("acres"), 0);
        assertEquals(31.3, field.getDouble("latitude"), 0);
        assertEquals(farm, field.getInt("farmId"));
        // The soil type is stored by id, so the expected id is looked up by the name picked in the
        // search.
        assertEquals(where("soilTypes", "name", "Cecil sandy loam").get(0).getInt("id"), field.getInt("soilTypeId"));
        int newSeason = where("fieldSeasons", "fieldId", field.getInt("id")).get(0).getInt("id");
        // The probe link goes through fieldSeasonProbes: the new season's row must point at the id
        // of radio "B2".
        assertEquals(where("probes", "radioId", "B2").get(0).getInt("id"), where("fieldSeasonProbes", "fieldSeasonId", newSeason).get(0).getInt("probeId"));
        await("season save logged", () -> logged("Fs_s", newSeason));
    }

    @Test
    public void addSeasonToExistingField() throws Exception {
        // "Pivot 1" is seeded with a season, and the two other fields have none; only those two
        // are listed as existing fields.
        seedFieldInSeason();
        int old = seedField(farm, "Old Pivot");
        int west = seedField(farm, "West Pivot");
        FieldsViewController fields = launchSignedIn();
        select(fields, R.id.action_add_field);
        sheet(fields, AddFieldBottomSheetFragment.class).getView().findViewById(R.id.existent_field).performClick();
        ExistingFieldsViewController existing = startNext(ExistingFieldsViewController.class);
        assertEquals(Arrays.asList("", "Old Pivot / 25 acres  / Tifton loamy sand", "", "West Pivot / 25 acres  / Tifton loamy sand", ""),
                rows(list(existing)));
        tap(list(existing), 1);

        SelectFieldSeasonViewController season = startNext(SelectFieldSeasonViewController.class);
        assertEquals("Old Pivot", season.getSupportActionBar().getTitle());
        // More than 8 rows means the season list has finished loading.
        await("seasons loaded", () -> rows(list(season)).size() > 8);
        tap(list(season), 1);
        tap(list(season), 7);
        // Save here adds a season to the picked field and returns to the fields list, where "Old
        // Pivot" now sits in row 3 with its crop.
        select(season, R.id.action_save);
        await("season saved", () -> row(list(fields), 3).startsWith("Old Pivot / Cotton"));
        assertTrue(season.isFinishing() && existing.isFinishing());
        int added = where("fieldSeasons", "fieldId", old).get(0).getInt("id");
        // The season is stored with probeId 99999 even though no probe picker was opened in this
        // flow.
        assertEquals(99999, where("fieldSeasonProbes", "fieldSeasonId", added).get(0).getInt("probeId"));

        // The next field from the same screen starts with no season ticked.
        select(fields, R.id.action_add_field);
        sheet(fields, AddFieldBottomSheetFragment.class).getView().findViewById(R.id.existent_field).performClick();
        ExistingFieldsViewController again = startNext(ExistingFieldsViewController.class);
        tap(list(again), find(list(again), "West Pivot"));
        SelectFieldSeasonViewController second = startNext(SelectFieldSeasonViewController.class);
        await("seasons loaded", () -> rows(list(second)).size() > 8);
        // Only row 7 is tapped and row 1 is not, so no season is chosen; save must show
        // select_season_message and store nothing for "West Pivot".
        tap(list(second), 7);
        assertEquals(app.getString(R.string.select_season_message), newMessage(() -> select(second, R.id.action_save)));
        assertTrue(where("fieldSeasons", "fieldId", west).isEmpty());
    }

    @Test
    public void editFieldDetailsAndLocation() throws Exception {
        FieldsViewController fields = signInWithField();
        DetailViewController detail = openDetail(fields, 1);
        EditFieldViewController form = openEditForm(detail);
        ListView list = list(form);
        ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.main_text)).setText("");
        select(form, R.id.action_save);
        assertEquals(app.getString(R.string.type_field_name), latestMessage());
        pickSoilType(form, "cecil");

        // Up to the map, move the pin, and on to the form again.
        form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        EditFieldLocationViewController location = EditFieldLocationViewController.getActivityInstance();
        // The pin moves to 31.4, -83.4, which are the coordinates expected on the stored record
        // after the save.
        map(location).clickMap(new LatLng(31.4, -83.4));
        select(location, R.id.action_next);
        // Next opens a fresh form instance; row 7 still reads "Cecil sandy loam", so the soil type
        // picked on the first form outlives that instance.
        EditFieldViewController form2 = startNext(EditFieldViewController.class);
        ListView list2 = list(form2);
        assertEquals("Cecil sandy loam", row(list2, 7));
        ((TextView) list2.getAdapter().getView(1, null, list2).findViewById(R.id.main_text)).setText("Pivot East");
        select(form2, R.id.action_save);

        // The rename shows in row 1 of the fields list, and the still-open detail screen updates
        // its title as well.
        await("field edited", () -> row(list(fields), 1).startsWith("Pivot East / Cotton"));
        assertEquals("Pivot East", detail.getSupportActionBar().getTitle());
        assertTrue(form2.isFinishing() && location.isFinishing());
        JSONObject field = field("Pivot East");
        assertEquals(31.4, field.getDouble("latitude"), 0);
        assertEquals(-83.4, field.getDouble("longitude"), 0);
        assertEquals(where("soilTypes", "name", "Cecil sandy loam").get(0).getInt("id"), field.getInt("soilTypeId"));
    }

    @Test
    public void deleteField() throws Exception {
        seedFieldInSeason();
        int second = seedField(farm, "Pivot 2");
        // A second field with its own season, so the fields list starts with 5 rows and "Pivot 2"
        // at row 3.
        seedFieldSeason(second, "B2", 40);
        FieldsViewController fields = launchSignedIn();
        DetailViewController detail = openDetail(fields, 3);
        EditFieldViewController form = openEditForm(detail);
        select(form, R.id.action_delete);
        View sheet = sheet(form, DeleteFieldBottomSheetFragment.class).getView();
        assertEquals(app.getString(R.string.delete_field_message) + " / " + app.getString(R.string.delete_field), texts(sheet));
        // The control with id remove_farm_user is the confirming button in this delete sheet.
        sheet.findViewById(R.id.remove_farm_user).performClick();

        // After the delete, the detail screen closes and the list drops from 5 to 3 rows, leaving
        // "Pivot 1" at row 1.
        await("field deleted", () -> detail.isFinishing() && rows(list(fields)).size() == 3 && !loading(fields));
        assertTrue(form.isFinishing() && EditFieldLocationViewController.getActivityInstance() == null);
        assertTrue(rows(list(fields)).get(1).startsWith("Pivot 1"));
        assertEquals(seasonName() + " | 1 field", fields.getSupportActionBar().getSubtitle());
        // The field record still exists on the server, with active set to false.
        assertFalse(byId("fields", second).getBoolean("active"));
        await("delete logged", () -> logged("Fi_e_d", second));
    }

    @Test
    public void latestReadingsAfterEntries() throws Exception {
        seedFieldInSeason();
        // Irrigation 0.75 in and rain 0.3 in dated one day ago; soil readings and temperatures one
        // hour ago. The returned dates give the expected time text.
        Date watered = entry(new JSONObject().put("source", "U").put("irrigation", 0.75).put("precipitation", 0.3), 86400000L);
        Date read = entry(new JSONObject().put("source", "U_s").put("soilPotential8", 20).put("soilPotential16", 35)
                .put("soilPotential24", 50).put("maxTemperature", 33).put("minTemperature", 20), 3600000L);
        DetailViewController detail = openDetail(launchSignedIn(), 1);
        // The latest readings item is visible because the season has a probe and entries.
        assertTrue(menuItem(detail, R.id.action_latest_readings).isVisible());
        select(detail, R.id.action_latest_readings);

        LatestReadingsViewController latest = startNext(LatestReadingsViewController.class);
        SimpleDateFormat hour = new SimpleDateFormat(appDelegate.getDateFormatHourUS(), Locale.US);
        // Rain 0.3 shows with two decimals as 0.30 in. The temperatures are turned into Fahrenheit
        // and rounded: 33 × 9/5 + 32 = 91.4 shows as 91 °F, and 20 gives 68 °F.
        assertEquals(Arrays.asList("LATEST READINGS",
                "SM / Soil Moisture / SP8 20.0 | SP16 35.0 | SP24 50.0 / " + hour.format(read),
                "0.75 in / Irrigation / " + hour.format(watered), "0.30 in / Rain / " + hour.format(watered),
                "91 °F / Max temperature / " + hour.format(read), "68 °F / Min temperature / " + hour.format(read), ""),
                rows(list(latest)));
        assertEquals(seasonName() + " | 25 acres ", latest.getSupportActionBar().getSubtitle());
        await("latest readings logged", () -> logged("LR", fieldId));
    }

    // ---- rules ----

    @Test
    public void validateFieldNeedsNameAndSoilType() {
        ValidationMethods validation = new ValidationMethods(app);
        Field field = new Field();
        // A name of spaces alone counts as no name, and the name is checked before the soil type.
        field.setName("   ");
        field.setSoilType(new SoilType());
        ValidationReturn result = validation.validateField(field);
        assertFalse(result.getValid());
        assertEquals(app.getString(R.string.type_field_name), result.getMessage());

        field.setName("Pivot 3");
        // With a real name, a null soil type fails with select_soil_type.
        field.setSoilType(null);
        result = validation.validateField(field);
        assertFalse(result.getValid());
        assertEquals(app.getString(R.string.select_soil_type), result.getMessage());

        field.setSoilType(new SoilType());
        // Any non-null SoilType passes, even one with no fields set.
        assertTrue(validation.validateField(field).getValid());
    }

    @Test
    public void steppersKeepAreaAndCapacityInLimits() throws Exception {
        AddFieldViewController form = openAddFieldForm(signInWithField(), new LatLng(31.3, -83.35));
        ListView list = list(form);
        // Area is row 3: typing 9999 and then plus still reads 2000 acres, so the value is held at
        // 2000.
        typeInStepperDialog(list, 3, "9999");
        list.getAdapter().getView(3, null, list).findViewById(R.id.plus_button).performClick();
        assertEquals("2000 acres  / - / +", rows(list).get(3));
        // Typing 0 and then minus gives 0.1 acres, the lowest area shown.
        typeInStepperDialog(list, 3, "0");
        list.getAdapter().getView(3, null, list).findViewById(R.id.minus_button).performClick();
        assertEquals("0.1 acres  / - / +", rows(list).get(3));

        // Capacity is row 5 and is held between 2.00 and 0.10 inches the same way; unlike area, it
        // always shows two decimals.
        typeInStepperDialog(list, 5, "5");
        list.getAdapter().getView(5, null, list).findViewById(R.id.plus_button).performClick();
        assertEquals("2.00 inches / - / +", rows(list).get(5));
        typeInStepperDialog(list, 5, "0");
        list.getAdapter().getView(5, null, list).findViewById(R.id.minus_button).performClick();
        assertEquals("0.10 inches / - / +", rows(list).get(5));
    }

    @Test
    public void detailRowsAndMenuFollowTheSeasonState() throws Exception {
        // Four fields cover four states: harvested (planted 140 days ago), not yet planted (-3
        // days), no probe, and no season. They sit at rows 1, 3, 5 and 7.
        farm = seedFarm(createAccount(), "North Farm");
        seedFieldSeason(seedField(farm, "A harvested"), "A1", 140);
        seedFieldSeason(seedField(farm, "B not planted"), "A1", -3);
        seedFieldSeason(seedField(farm, "C no probe"), "none", 10);
        seedField(farm, "D no season");
        FieldsViewController fields = launchSignedIn();
        // The harvested field's list row already ends with the harvested label next to the Harvest
        // stage.
        assertTrue(rows(list(fields)).get(1).endsWith("Growth stage: Harvest / " + app.getString(R.string.harvested)));

        DetailViewController detail = openDetail(fields, 1);
        assertTrue(rows(list(detail)).get(0).startsWith(app.getString(R.string.harvested)));
        assertTrue(rows(list(detail)).get(3).endsWith("| 135 DAP"));
        // A harvested field offers adding a new season.
        assertTrue(menuItem(detail, R.id.action_add_field_season).isVisible());
        back(detail);

        detail = openDetail(fields, 3);
        SimpleDateFormat day = new SimpleDateFormat(appDelegate.getDateFormat(), Locale.US);
        // Planting three days ahead shows "starts on" with today plus 3 × 86400000 ms, in the
        // app's date format.
        assertEquals("PL / Planting / " + app.getString(R.string.starts_on) + " " + day.format(new Date(System.currentTimeMillis() + 3 * 86400000L)),
                rows(list(detail)).get(3));
        // A season that has not started yet hides the add-season item.
        assertFalse(menuItem(detail, R.id.action_add_field_season).isVisible());
        back(detail);

        // Without a model output (no probe) or without a season: the add item and the hint.
        for (int position : new int[] {5, 7}) {
            detail = openDetail(fields, position);
            assertEquals(app.getString(R.string.tap_add_field_season), centerText(detail));
            assertTrue(menuItem(detail, R.id.action_add_field_season).isVisible());
            assertFalse(menuItem(detail, R.id.action_latest_readings).isVisible());
            // Only row 7, the field with no season at all, gets no_season_registered as its
            // subtitle.
            assertEquals(position == 7, app.getString(R.string.no_season_registered).equals(detail.getSupportActionBar().getSubtitle()));
            back(detail);
        }
    }

    @Test
    public void onlyFarmAdminsAddEditOrDeleteFields() throws Exception {
        int me = createAccount();
        // A separate owner account holds the farm; the signed-in user only joins it as an accepted
        // member, with admin and owner both false.
        int ownerId = server.insert("users", new JSONObject().put("name", "Owen").put("email", "owner." + email)
                .put("password", "x").put("tokens", new org.json.JSONArray()));
        farm = seedFarm(ownerId, "North Farm");
        server.insert("farmUsers", new JSONObject().put("farmId", farm).put("userId", me).put("email", email)
                .put("admin", false).put("owner", false).put("accepted", true).put("active", true));
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);
        FieldsViewController fields = launchSignedIn();
        // The denial text names the owner's email and the farm, joined with the app's strings in
        // this order.
        String denied = app.getString(R.string.access_denied_action) + " owner." + email + " " + app.getString(R.string.to_request)
                + " North Farm " + app.getString(R.string.admin_privileges);

        assertEquals(denied, newMessage(() -> select(fields, R.id.action_add_field)));
        // The denial replaces the add sheet entirely.
        assertNull(sheet(fields, AddFieldBottomSheetFragment.class));

        EditFieldViewController form = openEditForm(openDetail(fields, 1));
        ListView list = list(form);
        assertEquals(Arrays.asList("NAME", "Pivot 1", "AREA"), rows(list).subList(0, 3));
        // The name text view is hidden for a non-admin, and the name row, the soil type row, save
        // and delete all answer with the denial.
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.main_text).getVisibility() == View.VISIBLE);
        assertEquals(denied, newMessage(() -> tap(list, 1)));
        assertEquals(denied, newMessage(() -> tap(list, 7)));
        assertEquals(denied, newMessage(() -> select(form, R.id.action_save)));
        assertEquals(denied, newMessage(() -> select(form, R.id.action_delete)));
        assertNull(sheet(form, DeleteFieldBottomSheetFragment.class));

        GoogleMap map = map(EditFieldLocationViewController.getActivityInstance());
        // The pin cannot be dragged, and a map click leaves the temp field's latitude at 31.29644
        // instead of 31.4, and opens no screen.
        assertFalse(map.getMarkers().get(0).isDraggable());
        map.clickMap(new LatLng(31.4, -83.4));
        assertEquals(31.29644, appDelegate.getTempField().getLatitude(), 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowTheConnectionError() throws Exception {
        FieldsViewController fields = signInWithField();
        String error = app.getString(R.string.connection_error_message);
        DetailViewController detail = openDetail(fields, 1);
        // From here on every request fails, so refresh, save and delete each end in the connection
        // error message.
        serverDown(true);
        awaitMessage(error, () -> pullToRefresh(detail));

        EditFieldViewController form = openEditForm(detail);
        awaitMessage(error, () -> select(form, R.id.action_save));
        // After a failed save the save item is enabled again, so the user can retry.
        assertTrue(menuItem(form, R.id.action_save).isEnabled());
        select(form, R.id.action_delete);
        awaitMessage(error, () -> sheet(form, DeleteFieldBottomSheetFragment.class).getView()
                .findViewById(R.id.remove_farm_user).performClick());
        // A failed delete leaves the detail screen open.
        assertFalse(detail.isFinishing());
        back(form);
        // Back has to walk out through form, location screen and detail in that order, because all
        // three are still open.
        back(EditFieldLocationViewController.getActivityInstance());
        back(detail);

        // The server is reachable again so that the add flow can load its soil types and seasons,
        // then goes down just before the final save.
        serverDown(false);
        AddFieldViewController add = openAddFieldForm(fields, new LatLng(31.3, -83.35));
        ((TextView) list(add).getAdapter().getView(1, null, list(add)).findViewById(R.id.main_text)).setText("Pivot 2");
        pickSoilType(add, "tifton");
        SelectFieldSeasonViewController season = openSeasonScreen(add);
        tap(list(season), 1);
        tap(list(season), 7);
        serverDown(true);
        awaitMessage(error, () -> select(season, R.id.action_save));
        assertTrue(menuItem(season, R.id.action_save).isEnabled());
        assertFalse(season.isFinishing());
        // The failed save leaves the season screen open with save enabled, and no field stored
        // under the new name.
        assertNull(field("Pivot 2"));
    }

    // ---- helpers ----

    /** A new account's farm with the field "Pivot 1", planted 40 days ago, probe A1; signed in. */
    private FieldsViewController signInWithField() throws Exception {
        seedFieldInSeason();
        return launchSignedIn();
    }

    /**
     * Sets all three instance fields: a new account's farm, "Pivot 1", and a season on probe "A1"
     * planted 40 days ago.
     */
    private void seedFieldInSeason() throws Exception {
        farm = seedFarm(createAccount(), "North Farm");
        fieldId = seedField(farm, "Pivot 1");
        fieldSeason = seedFieldSeason(fieldId, "A1", 40);
    }

    /** An entry of the field season dated the given milliseconds ago; its date. */
    private Date entry(JSONObject entry, long ago) throws Exception {
        // The date is now minus ago, formatted with a numeric zone offset; for example, ago =
        // 3600000 dates the entry one hour back.
        Date date = new Date(System.currentTimeMillis() - ago);
        server.insert("entries", entry.put("fieldSeasonId", fieldSeason)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(date)));
        return date;
    }

    private boolean logged(String type, int contentId) {
        // Matches on both log type and contentId; optInt gives 0 when contentId is absent.
        return where("logs", "type", type).stream().anyMatch(l -> l.optInt("contentId") == contentId);
    }

    /** The field of this test's farm with that name, or null. */
    private JSONObject field(String name) {
        // Restricted to this test's farm; returns null when no field by that name was saved, which
        // the failed-save test relies on.
        return where("fields", "farmId", farm).stream().filter(r -> name.equals(r.optString("name"))).findFirst().orElse(null);
    }

    private static boolean loading(Activity activity) {
        return activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    private void select(Activity activity, int itemId) {
        // Calls the activity's handler directly, then idles so that work posted by the handler
        // runs before the caller checks anything.
        activity.onOptionsItemSelected(menuItem(activity, itemId));
        idle();
    }

    private void back(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    /** The message dialog that the action shows; fails when it shows none. */
    private String newMessage(Runnable action) {
        // Compares dialog identity before and after, because latestMessage would otherwise return
        // an older dialog's text; suited only to messages shown without waiting on the network.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        idle();
        assertNotSame("no message shown", before, ShadowAlertDialog.getLatestAlertDialog());
        return latestMessage();
    }

    /** Runs the action and waits for a new message dialog with that text. */
    private void awaitMessage(String expected, Runnable action) {
        // No idle here: the await polls until a different dialog with the expected text appears,
        // for messages that follow a request.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        await("message " + expected, () -> ShadowAlertDialog.getLatestAlertDialog() != before && expected.equals(latestMessage()));
    }

    private DetailViewController openDetail(FieldsViewController fields, int position) {
        tap(list(fields), position);
        return startNext(DetailViewController.class);
    }

    /** Add field, new field, the pin moved to the point, next: the new field form. */
    private AddFieldViewController openAddFieldForm(FieldsViewController fields, LatLng point) {
        // From the add sheet's "new field" choice to the location screen, where the click places
        // the pin; next then opens the add form.
        select(fields, R.id.action_add_field);
        sheet(fields, AddFieldBottomSheetFragment.class).getView().findViewById(R.id.new_field).performClick();
        SelectFieldLocationViewController location = startNext(SelectFieldLocationViewController.class);
        map(location).clickMap(point);
        select(location, R.id.action_next);
        return startNext(AddFieldViewController.class);
    }

    /** The soil type row, a search, the first type found, done. */
    private void pickSoilType(Activity form, String search) {
        // Row 7 is the soil type row on both the add and edit forms.
        tap(list(form), 7);
        SelectSoilTypeViewController picker = startNext(SelectSoilTypeViewController.class);
        await("soil types loaded", () -> rows(list(picker)).size() > 1);
        // Done starts enabled only when a soil type was chosen before.
        assertEquals(appDelegate.getSoilTypeSelected() != null, menuItem(picker, R.id.action_done).isEnabled());
        ((SearchView) MenuItemCompat.getActionView(menuItem(picker, R.id.action_search))).setQuery(search, false);
        // The search must leave exactly two rows, and row 0, the first match, is the one tapped.
        assertEquals(2, rows(list(picker)).size());
        tap(list(picker), 0);
        select(picker, R.id.action_done);
        assertTrue(picker.isFinishing());
    }

    private SelectFieldSeasonViewController openSeasonScreen(AddFieldViewController form) {
        // Save on a valid add form opens the season screen rather than storing anything.
        select(form, R.id.action_save);
        SelectFieldSeasonViewController season = startNext(SelectFieldSeasonViewController.class);
        await("seasons loaded", () -> rows(list(season)).size() > 8);
        return season;
    }

    /** Detail's edit item: the map opens the field form at once. */
    private EditFieldViewController openEditForm(DetailViewController detail) {
        // The edit item opens the location screen, which at once starts the form, so both are
        // taken off the started queue in that order.
        select(detail, R.id.action_edit_fields);
        startNext(EditFieldLocationViewController.class);
        return startNext(EditFieldViewController.class);
    }

    /** A tap on a stepper row, the value typed in the dialog it shows, set. */
    private void typeInStepperDialog(ListView list, int position, String value) {
        // Tapping a stepper row opens a dialog for typing the value directly.
        tap(list, position);
        typeInDialog(value);
    }
}
