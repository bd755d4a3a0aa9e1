/*
 * Drives the season and growth stage screens end to end under Robolectric. Each test seeds a user,
 * farm and field as rows in the server's tables, signs in, and walks from the fields list to the
 * field's detail screen. From there it goes on to the season, probe picker, sensor sign-in,
 * edit-season or growth stage screens, then checks both what the screens show and the rows the
 * server now holds. Helpers find list rows by item type rather than by position, drive menus and
 * date pickers, and wait for message dialogs. Failure tests take the server down and expect the
 * connection error message with the server rows unchanged.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.list_setup.Item;
import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;
import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.EditSeasonViewController;
import br.com.alrilix.irrigatorpro.view.EditStageDateViewController;
import br.com.alrilix.irrigatorpro.view.GrowthStagesViewController;
import br.com.alrilix.irrigatorpro.view.SelectFieldSeasonViewController;
import br.com.alrilix.irrigatorpro.view.SelectProbeViewController;
import br.com.alrilix.irrigatorpro.view.SelectStageDateViewController;
import br.com.alrilix.irrigatorpro.view.TrellisLoginViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Seasons and growth stages: adding a season to a field with its stage dates and data
 * source (UGA probe, sensor platform sensor or manual entry), editing and deleting it, and the
 * growth stage screens.
 */
public class SeasonJobsTest extends AppTestCase {

    FieldsViewController fields;
    /**
     * Daily output screen that openEditSeason passes through; the delete test checks it closes
     * once its season is gone.
     */
    DailyOutputViewController daily;
    /**
     * Id of the field openDetail seeded, compared with the fieldId of a season the app saves.
     */
    int fieldId;

    /**
     * Signs in with one farm and one field, with a season planted the given days ago on the probe
     * of the given radio id ("manual" for manually entered data; no season when null), and opens
     * the field's detail screen.
     */
    private DetailViewController openDetail(String radioId, int plantedDaysAgo) throws Exception {
        int user = createAccount();
        fieldId = seedField(seedFarm(user, "North Farm"), "Pivot 1");
        // With null no season is seeded, so the detail screen still offers the add-season action.
        if (radioId != null) {
            int fsId = seedFieldSeason(fieldId, radioId, plantedDaysAgo);
            // The manual case links the season to probe 99999, the same probe a season saved as
            // manually entered links to, named and with temperature reading off so the edit test
            // can change both.
            if (radioId.equals("manual")) {
                server.insert("fieldSeasonProbes", new JSONObject().put("fieldSeasonId", fsId).put("probeId", 99999)
                        .put("name", "Soil moisture").put("temperatureReading", false));
            }
        }
        fields = launchSignedIn();
        tap(list(fields), "Pivot 1");
        return startNext(DetailViewController.class);
    }

    /** The detail screen's add-season item, then the season screen with its seasons listed. */
    private SelectFieldSeasonViewController openSeasonScreen(DetailViewController detail) {
        menu(detail, R.id.action_add_field_season);
        SelectFieldSeasonViewController select = startNext(SelectFieldSeasonViewController.class);
        // The seasons arrive over the network; more than three rows is taken as the list having
        // loaded.
        await("seasons listed", () -> rows(list(select)).size() > 3);
        return select;
    }

    /** Daily output from the detail's probe row, then its edit-season item. */
    private EditSeasonViewController openEditSeason(DetailViewController detail) {
        // The first probe-type row of the detail list opens the daily output screen, whose menu
        // holds the edit-season item.
        clickType(list(detail), R.integer.list_item_probe);
        daily = startNext(DailyOutputViewController.class);
        menu(daily, R.id.action_edit_stage);
        return startNext(EditSeasonViewController.class);
    }

    /** Taps the n-th row (from 0) of the given row type. */
    private void clickType(ListView list, int type, int n) {
        tap(list, positionOfType(list, type, n));
    }

    private void clickType(ListView list, int type) {
        clickType(list, type, 0);
    }

    /** The row view of the n-th row of the given type, as the list shows it now. */
    private View rowOfType(ListView list, int type, int n) {
        // Passing no recycled view makes the adapter build a fresh row from its current data, so
        // this works even for rows scrolled off screen.
        return list.getAdapter().getView(positionOfType(list, type, n), null, list);
    }

    /**
     * Counts down n only on rows of the wanted type, because the type test runs before n-- == 0.
     * With types [header, action, action] and n = 1 for action, the first action leaves n at 0 and
     * the second returns position 2.
     */
    private static int positionOfType(ListView list, int type, int n) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getType() == type && n-- == 0) {
                return i;
            }
        }
        // A missing row fails the test with a clear message instead of an index error later.
        throw new AssertionError("no row of that type");
    }

    /** The UGA (0) or sensor platform (1) row's label: its text, or its hint when none is chosen. */
    private String sourceRow(ListView list, int tag) {
        TextView label = (TextView) rowOfType(list, R.integer.list_item_option_action, tag).findViewById(R.id.main_label);
        // An empty label falls back to its hint with a 'hint:' prefix, so 'nothing chosen' can't
        // be mistaken for a chosen probe.
        return label.getText().length() > 0 ? label.getText().toString() : "hint:" + label.getHint();
    }

    /** Types into the text box of the n-th row of the given type. */
    private void type(ListView list, int rowType, int n, String text) {
        ((TextView) rowOfType(list, rowType, n).findViewById(R.id.main_text)).setText(text);
    }

    private void menu(Activity activity, int id) {
        // The shadow click runs the screen's menu handler; idle then lets posted work finish
        // before the test looks.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Runs the action and returns the text of the message dialog it led to. */
    private String messageAfter(Runnable action) {
        // Remembered so the wait only accepts a dialog shown after the action.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Progress dialogs are AlertDialogs too, so the wait skips them until the message dialog
        // replaces them.
        await("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return latestMessage();
    }

    private DatePickerDialog datePicker() {
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the day in the date picker the screen showed last and confirms it. */
    private DatePickerDialog pickDate(Calendar day) {
        DatePickerDialog picker = datePicker();
        // DatePickerDialog takes a zero-based month, which Calendar.MONTH already is.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen's listener, and idle lets it update its
        // list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picker;
    }

    /**
     * Midnight today moved by the given days, so dates compare by day alone. Negative days go
     * back: -40 is the planting day of a season seeded 40 days ago.
     */
    private static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, days);
        return day;
    }

    private static String api(Calendar day) {
        return api(day.getTimeInMillis());
    }

    private static String api(long time) {
        // The server's date text; the US locale keeps digits and calendar independent of the
        // device locale. Also used to compare picker minimums by day, ignoring the time of day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(time));
    }

    /** The start dates the stand-in holds for a field season, by growth stage name. */
    private List<String> stageDates(int fieldSeasonId) throws Exception {
        List<String> out = new ArrayList<>();
        // Iterates copies of both tables, so rows the server adds during the loop can't break it.
        for (JSONObject p : new ArrayList<>(server.table("phenologies"))) {
            if (p.getInt("fieldSeasonId") == fieldSeasonId) {
                for (JSONObject g : new ArrayList<>(server.table("growthStages"))) {
                    // Joins each stage date row to its growth stage by id, giving entries of the
                    // stage name, a space and the start date.
                    if (g.getInt("id") == p.getInt("growthStageId")) {
                        out.add(g.getString("name") + " " + p.getString("startDate"));
                    }
                }
            }
        }
        return out;
    }

    private JSONObject last(String table) {
        List<JSONObject> rows = server.table(table);
        // The newest inserted row; throws when the table is empty.
        return rows.get(rows.size() - 1);
    }

    private JSONObject signedInUser() {
        return where("users", "email", email).get(0);
    }

    private JSONObject probeByRadio(String radioId) {
        return where("probes", "radioId", radioId).get(0);
    }

    private JSONObject linkOf(int fieldSeasonId) {
        return where("fieldSeasonProbes", "fieldSeasonId", fieldSeasonId).get(0);
    }

    /** Saves the season screen and waits for it to close; returns the new field season row. */
    private JSONObject saveSeason(SelectFieldSeasonViewController select) {
        menu(select, R.id.action_save);
        // The screen finishes only after a successful save, so this wait also waits out the
        // network call.
        await("season saved", select::isFinishing);
        return last("fieldSeasons");
    }

    /** The sensor platform sign-in from a season screen's sensor platform row. */
    private TrellisLoginViewController clickTrellisRow(Activity season) {
        // Option-action row 1 is the sensor platform row; row 0 is the probe row.
        clickType(list(season), R.integer.list_item_option_action, 1);
        return startNext(TrellisLoginViewController.class);
    }

    /** From the season screen's sensor platform row: signs in with the given password. */
    private TrellisLoginViewController trellisLogin(Activity season, String password) {
        TrellisLoginViewController login = clickTrellisRow(season);
        // Input 0 takes the email and input 1 the password.
        type(list(login), R.integer.list_item_input, 0, "grower@sensors.example");
        type(list(login), R.integer.list_item_input, 1, password);
        menu(login, R.id.action_sign_in);
        return login;
    }

    /** The sensor picker the sign-in opened, with the account's sensors listed. */
    private SelectProbeViewController sensorPicker() {
        // A successful sign-in starts the picker; the wait sees it queued before startNext takes
        // it.
        await("signed in to the sensor platform", () -> shadowOf(app).peekNextStartedActivity() != null);
        SelectProbeViewController picker = startNext(SelectProbeViewController.class);
        // The account lists two sensors and one other row, so more than one row means the load has
        // arrived.
        await("sensors listed", () -> rows(list(picker)).size() > 1);
        return picker;
    }

    /** The UGA probe picker from a season screen, with the probes loaded. */
    private SelectProbeViewController ugaPicker(Activity season) {
        clickType(list(season), R.integer.list_item_option_action, 0);
        SelectProbeViewController picker = startNext(SelectProbeViewController.class);
        // The picker shows its centre text once its probe load has finished.
        await("probes loaded", () -> picker.findViewById(R.id.center_text).getVisibility() == View.VISIBLE);
        return picker;
    }

    /** Types into the picker's search box, which the picker keeps open in its action bar. */
    private void search(SelectProbeViewController picker, String text) {
        // The search box is found in the window's view tree; submit false feeds the query listener
        // as typing would, without submitting.
        findView(picker.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
        idle();
    }

    /** Whether the screen's action bar shows the item of the given title as a button. */
    private boolean actionShown(Activity activity, int titleId) {
        idle();
        // Searches the window's view tree for a visible view described by the item's title.
        return withDescription(activity.getWindow().getDecorView(), app.getString(titleId));
    }

    /**
     * Depth-first over the view tree. A view counts only if it is visible itself; its parents'
     * visibility is not checked.
     */
    private static boolean withDescription(View v, String description) {
        if (v.getVisibility() == View.VISIBLE && description.equals(String.valueOf(v.getContentDescription()))) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (withDescription(((ViewGroup) v).getChildAt(i), description)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addSeasonToFieldFromDetail() throws Exception {
        DetailViewController detail = openDetail(null, 0);
        String season = seasonName();
        assertTrue(actionShown(detail, R.string.action_add_field_season));
        SelectFieldSeasonViewController select = openSeasonScreen(detail);
        // Selecting the season alone is not enough: saving with no data source is refused with the
        // data-source message.
        tap(list(select), seasonName());
        menu(select, R.id.action_save);
        assertEquals(app.getString(R.string.select_soil_moisture_data_source_message), latestMessage());

        // Manual entry as the source; the saved season then links to probe 99999 and gets six
        // stage start dates.
        tap(list(select), app.getString(R.string.manually_entered_data));
        JSONObject fs = saveSeason(select);
        assertEquals(fieldId, fs.getInt("fieldId"));
        assertEquals(99999, linkOf(fs.getInt("id")).getInt("probeId"));
        assertEquals(6, stageDates(fs.getInt("id")).size());
        // The detail screen reloads on its own after the season screen closes, so its subtitle is
        // awaited.
        await("detail shows the season", () -> String.valueOf(detail.getSupportActionBar().getSubtitle()).startsWith(season));
    }

    @Test
    public void changeStageStartDateWhileCreatingSeason() throws Exception {
        SelectFieldSeasonViewController select = openSeasonScreen(openDetail(null, 0));
        tap(list(select), seasonName());
        tap(list(select), "First Square");
        SelectStageDateViewController stage = startNext(SelectStageDateViewController.class);
        clickType(list(stage), R.integer.list_item_option_action);
        // Day 40 is after the minimum, so the picker accepts it.
        DatePickerDialog picker = pickDate(daysFromToday(40));
        // The minimum is the previous stage's (Emergence, day 7) start plus two days.
        assertEquals(api(daysFromToday(9)), api(picker.getDatePicker().getMinDate()));
        menu(stage, R.id.action_save);
        assertTrue(stage.isFinishing());
        String shown = new SimpleDateFormat(appDelegate.getDateFormat(), Locale.US).format(daysFromToday(40).getTime());
        // The season screen shows the new date in the app's date format, not the server's.
        assertTrue(rows(list(select)).toString(), rows(list(select)).toString().contains("First Square / " + app.getString(R.string.start_date) + " " + shown));

        tap(list(select), app.getString(R.string.manually_entered_data));
        JSONObject fs = saveSeason(select);
        List<String> dates = stageDates(fs.getInt("id"));
        // Emergence stays on day 7 and First Square moves to day 40. First Bloom lands on day 65,
        // 25 days after the new First Square, so later stages shift with the changed one.
        assertTrue(dates.toString(), dates.contains("Emergence " + api(daysFromToday(7))));
        assertTrue(dates.toString(), dates.contains("First Square " + api(daysFromToday(40))));
        assertTrue(dates.toString(), dates.contains("First Bloom " + api(daysFromToday(65))));
    }

    @Test
    public void selectUgaProbeBySearchAndTap() throws Exception {
        SelectFieldSeasonViewController select = openSeasonScreen(openDetail(null, 0));
        tap(list(select), seasonName());
        SelectProbeViewController picker = ugaPicker(select);
        assertEquals(app.getString(R.string.search_uga_probe_title), picker.getSupportActionBar().getTitle());
        // The search alone updates the source row: no match leaves the hint, and lower case 'c3'
        // already fills in C3 without a tap.
        search(picker, "no probe");
        assertEquals("hint:" + app.getString(R.string.uga_probe), sourceRow(list(select), 0));
        search(picker, "c3");
        assertEquals("C3", sourceRow(list(select), 0));
        // For B2 the row is tapped and Done pressed, which closes the picker.
        search(picker, "B2");
        tap(list(picker), "B2");
        menu(picker, R.id.action_done);
        assertTrue(picker.isFinishing());
        assertEquals("B2", sourceRow(list(select), 0));

        JSONObject fs = saveSeason(select);
        // The season links to the probe row of radio id B2.
        assertEquals(probeByRadio("B2").getInt("id"), linkOf(fs.getInt("id")).getInt("probeId"));
    }

    @Test
    public void signInToSensorPlatformAndSelectSensor() throws Exception {
        SelectFieldSeasonViewController select = openSeasonScreen(openDetail(null, 0));
        tap(list(select), seasonName());
        // An empty password is refused with the password message; the sign-in screen stays open
        // for a retry.
        TrellisLoginViewController login = trellisLogin(select, "");
        assertEquals(app.getString(R.string.type_password_trellis), latestMessage());
        type(list(login), R.integer.list_item_input, 1, "sensor-pass");
        menu(login, R.id.action_sign_in);
        SelectProbeViewController picker = sensorPicker();
        List<String> sensors = rows(list(picker));
        // Sensors are listed by name in the order shown; three rows in all.
        assertTrue(sensors.toString(), sensors.get(0).startsWith("North pivot") && sensors.get(1).startsWith("South pivot"));
        assertEquals(3, sensors.size());
        tap(list(picker), "South pivot");
        menu(picker, R.id.action_done);
        // Done closes both the picker and the sign-in screen behind it.
        assertTrue(picker.isFinishing() && login.isFinishing());
        assertEquals("South pivot", sourceRow(list(select), 1));

        JSONObject fs = saveSeason(select);
        // The chosen sensor is stored as a probe row with radio id TS-1002 and type T.
        JSONObject sensor = probeByRadio("TS-1002");
        assertEquals("T", sensor.getString("type"));
        JSONObject link = linkOf(fs.getInt("id"));
        assertEquals(sensor.getInt("id"), link.getInt("probeId"));
        // The season link keeps the platform's bearer token and the MD5 of the sign-in email, not
        // the email itself.
        String token = appDelegate.getUser_2().getTrellisToken();
        assertTrue(token.startsWith("Bearer "));
        assertEquals(token, link.getString("token"));
        assertEquals(new Md5Encrypt().md5("grower@sensors.example"), link.getString("username"));
        // The token reaches the user's row on the app's server later than the save, hence the
        // wait.
        await("token sent to the app's server", () -> token.equals(signedInUser().optString("trellisToken")));
    }

    @Test
    public void signOutOfSensorPlatformFromPicker() throws Exception {
        SelectFieldSeasonViewController select = openSeasonScreen(openDetail(null, 0));
        tap(list(select), seasonName());
        trellisLogin(select, "sensor-pass");
        SelectProbeViewController picker = sensorPicker();
        tap(list(picker), "North pivot");
        menu(picker, R.id.action_done);
        assertEquals("North pivot", sourceRow(list(select), 1));

        // The stored sign-in opens the picker again by itself.
        clickTrellisRow(select);
        picker = sensorPicker();
        // Signing out clears the stored token and password, closes the picker and puts the sensor
        // row back on its hint.
        menu(picker, R.id.action_sign_out);
        assertTrue(picker.isFinishing());
        assertNull(appDelegate.getUser_2().getTrellisToken());
        assertNull(appDelegate.getUser_2().getTrellisPassword());
        assertEquals("hint:" + app.getString(R.string.trellis_sensor), sourceRow(list(select), 1));
    }

    @Test
    public void editSeasonDataSourceDescriptionAndTemperature() throws Exception {
        DetailViewController detail = openDetail("manual", 40);
        // Fetched before editing; the asserts below read this same object after the save.
        JSONObject link = linkOf(last("fieldSeasons").getInt("id"));
        EditSeasonViewController edit = openEditSeason(detail);
        assertEquals("Pivot 1 | " + seasonName(), edit.getSupportActionBar().getSubtitle());

        // Tapping the already chosen manual row leaves no source selected, so the save is refused.
        tap(list(edit), app.getString(R.string.manually_entered_data));
        menu(edit, R.id.action_save);
        assertEquals(app.getString(R.string.select_soil_moisture_data_source_message), latestMessage());

        SelectProbeViewController picker = ugaPicker(edit);
        // Typing C3 alone selects it, so Done returns it without a tap.
        search(picker, "C3");
        menu(picker, R.id.action_done);
        assertEquals("C3", sourceRow(list(edit), 0));
        // The optional input sets the link's name and the switch its temperature reading, as the
        // asserts below show.
        type(list(edit), R.integer.list_item_input_optional, 0, "East corner");
        ((Switch) rowOfType(list(edit), R.integer.list_item_switch, 0).findViewById(R.id.simpleSwitch)).setChecked(false);
        menu(edit, R.id.action_save);
        await("season edited", edit::isFinishing);
        // The existing link is changed in place, not replaced by a new row.
        assertEquals(probeByRadio("C3").getInt("id"), link.getInt("probeId"));
        assertEquals("East corner", link.getString("name"));
        assertFalse(link.getBoolean("temperatureReading"));
        await("detail shows the new source", () -> rows(list(detail)).toString().contains("East corner / C3"));
    }

    @Test
    public void deleteSeasonFromEditSeason() throws Exception {
        DetailViewController detail = openDetail("A1", 40);
        int fsId = last("fieldSeasons").getInt("id");
        EditSeasonViewController edit = openEditSeason(detail);
        menu(edit, R.id.action_delete);
        // Delete opens a sheet fragment; its remove button confirms the deletion.
        android.support.v4.app.Fragment sheet = edit.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.remove_farm_user).performClick();
        await("season deleted", edit::isFinishing);
        for (JSONObject fs : new ArrayList<>(server.table("fieldSeasons"))) {
            assertFalse(fs.getInt("id") == fsId);
        }
        // The daily output screen closes as well, and the detail screen returns to its no-season
        // state.
        assertTrue(daily.isFinishing());
        assertTrue(actionShown(detail, R.string.action_add_field_season));
        assertEquals(app.getString(R.string.tap_add_field_season), centerText(detail));
    }

    @Test
    public void viewGrowthStagesWithCurrentStageMarked() throws Exception {
        DetailViewController detail = openDetail("A1", 40);
        // A season with model outputs can't be replaced from the detail screen.
        assertFalse(actionShown(detail, R.string.action_add_field_season));
        clickType(list(detail), R.integer.list_item_stage);
        GrowthStagesViewController stages = startNext(GrowthStagesViewController.class);
        assertEquals(app.getString(R.string.crop_development), stages.getSupportActionBar().getTitle());
        // Stage rows load from the server; more than six rows means the six stages have arrived.
        await("stages listed", () -> rows(list(stages)).size() > 6);
        List<String> names = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // Reads the first six stage rows by type: their text and the colour of each indicator's
        // GradientDrawable background.
        for (int i = 0; i < 6; i++) {
            View row = rowOfType(list(stages), R.integer.list_item_stage, i);
            names.add(texts(row));
            colours.add(((GradientDrawable) row.findViewById(R.id.indicator).getBackground()).getColor().getDefaultColor());
        }
        String planted = new SimpleDateFormat(appDelegate.getDateFormat(), Locale.US).format(daysFromToday(-40).getTime());
        assertEquals("PL / Planting / " + app.getString(R.string.start_date) + " " + planted, names.get(0));
        assertTrue(names.toString(), names.get(2).startsWith("FS / First Square"));
        int green = appDelegate.getDefaultGreenColor();
        // Forty days after planting the first three stages (planting, emergence, first square) are
        // green and the last three are not.
        assertEquals(List.of(green, green, green), colours.subList(0, 3));
        assertFalse(colours.subList(3, 6).contains(green));
    }

    @Test
    public void editKeyEventStageDate() throws Exception {
        DetailViewController detail = openDetail("A1", 40);
        int fsId = last("fieldSeasons").getInt("id");
        clickType(list(detail), R.integer.list_item_stage);
        GrowthStagesViewController stages = startNext(GrowthStagesViewController.class);
        await("stages listed", () -> rows(list(stages)).size() > 6);
        // Emergence opens no screen, so its date can't be edited here; First Square opens the edit
        // screen.
        tap(list(stages), "Emergence");
        assertNull(shadowOf(app).peekNextStartedActivity());
        tap(list(stages), "First Square");
        EditStageDateViewController edit = startNext(EditStageDateViewController.class);
        // Saving without changing the date is refused with the choose-different-date message.
        menu(edit, R.id.action_save);
        assertEquals(app.getString(R.string.choose_different_date), latestMessage());

        clickType(list(edit), R.integer.list_item_option_action);
        DatePickerDialog picker = pickDate(daysFromToday(3));
        menu(edit, R.id.action_save);
        await("stage date saved", edit::isFinishing);
        List<String> dates = stageDates(fsId);
        assertTrue(dates.toString(), dates.contains("First Square " + api(daysFromToday(3))));
        // First Bloom follows at day 28, 25 days after the new First Square date.
        assertTrue(dates.toString(), dates.contains("First Bloom " + api(daysFromToday(28))));
        // The stand-in's outputs now put the field back in Emergence, and the list follows.
        await("stages reloaded", () -> rows(list(stages)).size() > 6);
        int green = appDelegate.getDefaultGreenColor();
        // Stage row 1 is Emergence and row 2 First Square.
        View firstSquare = rowOfType(list(stages), R.integer.list_item_stage, 2);
        View emergence = rowOfType(list(stages), R.integer.list_item_stage, 1);
        assertEquals(green, ((GradientDrawable) emergence.findViewById(R.id.indicator).getBackground()).getColor().getDefaultColor());
        assertFalse(green == ((GradientDrawable) firstSquare.findViewById(R.id.indicator).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void seasonAndSensorPlatformRules() {
        ValidationMethods validation = new ValidationMethods(app);
        // With no season given the season message comes back.
        assertEquals(app.getString(R.string.select_season_message), validation.validateFieldSeason(null, null).getMessage());
        User user = new User();
        // A whitespace-only email counts as missing.
        user.setTrellisEmail("  ");
        user.setTrellisPassword("sensor-pass");
        assertEquals(app.getString(R.string.type_email_trellis), validation.validateLoginTrellis(user).getMessage());
        user.setTrellisEmail("grower@sensors.example");
        // So does a whitespace-only password.
        user.setTrellisPassword(" ");
        assertEquals(app.getString(R.string.type_password_trellis), validation.validateLoginTrellis(user).getMessage());
        user.setTrellisPassword("sensor-pass");
        assertTrue(validation.validateLoginTrellis(user).getValid());
    }

    @Test
    public void seasonScreenFailuresAndFirstStageMinimum() throws Exception {
        SelectFieldSeasonViewController select = openSeasonScreen(openDetail(null, 0));
        tap(list(select), seasonName());
        // The first stage may start up to a year back.
        tap(list(select), "Planting");
        SelectStageDateViewController stage = startNext(SelectStageDateViewController.class);
        clickType(list(stage), R.integer.list_item_option_action);
        // Midnight today less one calendar year is the first stage's minimum on this screen.
        Calendar yearAgo = daysFromToday(0);
        yearAgo.add(Calendar.YEAR, -1);
        assertEquals(api(yearAgo), api(datePicker().getDatePicker().getMinDate()));
        // Home leaves the stage screen without saving a date.
        menu(stage, android.R.id.home);

        // The sensor platform refuses a wrong password; the app only says the connection failed.
        String connectionError = app.getString(R.string.connection_error_message);
        TrellisLoginViewController login = clickTrellisRow(select);
        type(list(login), R.integer.list_item_input, 0, "grower@sensors.example");
        type(list(login), R.integer.list_item_input, 1, "wrong-pass");
        assertEquals(connectionError, messageAfter(() -> menu(login, R.id.action_sign_in)));
        // A refused sign-in stores no token.
        assertNull(appDelegate.getUser_2().getTrellisToken());
        menu(login, android.R.id.home);

        tap(list(select), app.getString(R.string.manually_entered_data));
        // Count kept to show the failed save adds no season row.
        int seasons = server.table("fieldSeasons").size();
        serverDown(true);
        assertEquals(connectionError, messageAfter(() -> menu(select, R.id.action_save)));
        // After the failure the season screen stays open, so nothing typed is lost.
        assertFalse(select.isFinishing());
        assertEquals(seasons, server.table("fieldSeasons").size());
    }

    @Test
    public void editSeasonFailures() throws Exception {
        EditSeasonViewController edit = openEditSeason(openDetail("A1", 40));
        int fsId = last("fieldSeasons").getInt("id");
        serverDown(true);
        String connectionError = app.getString(R.string.connection_error_message);
        assertEquals(connectionError, messageAfter(() -> menu(edit, R.id.action_save)));
        // Delete needs the sheet's remove button too; both failures leave the screen open and the
        // season row in place.
        assertEquals(connectionError, messageAfter(() -> {
            menu(edit, R.id.action_delete);
            edit.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.remove_farm_user).performClick();
        }));
        assertFalse(edit.isFinishing());
        assertEquals(fsId, last("fieldSeasons").getInt("id"));
    }

    @Test
    public void growthStageFailuresAndFirstStageMinimum() throws Exception {
        DetailViewController detail = openDetail("A1", 40);
        String url = appDelegate.getDefaultUrl();
        String connectionError = app.getString(R.string.connection_error_message);
        serverDown(true);
        // One-element array so the lambda can hand back the screen it started.
        GrowthStagesViewController[] stages = new GrowthStagesViewController[1];
        assertEquals(connectionError, messageAfter(() -> {
            clickType(list(detail), R.integer.list_item_stage);
            stages[0] = startNext(GrowthStagesViewController.class);
        }));
        // A failed load leaves the pull-to-refresh prompt in the centre.
        assertEquals(app.getString(R.string.pull_to_refresh), centerText(stages[0]));

        // The URL read before the failure is set back, so the refresh reaches the server again.
        appDelegate.setDefaultUrl(url);
        pullToRefresh(stages[0]);
        await("stages listed", () -> rows(list(stages[0])).size() > 6);
        // The first stage may start from 1 January of last year.
        tap(list(stages[0]), "Planting");
        EditStageDateViewController edit = startNext(EditStageDateViewController.class);
        clickType(list(edit), R.integer.list_item_option_action);
        // 1 January of the previous year, at midnight.
        Calendar firstOfLastYear = daysFromToday(0);
        firstOfLastYear.add(Calendar.YEAR, -1);
        firstOfLastYear.set(Calendar.DAY_OF_YEAR, 1);
        assertEquals(api(firstOfLastYear), api(datePicker().getDatePicker().getMinDate()));
        // Day -42 is two days before the seeded planting day.
        pickDate(daysFromToday(-42));
        serverDown(true);
        assertEquals(connectionError, messageAfter(() -> menu(edit, R.id.action_save)));
        assertFalse(edit.isFinishing());
        // The failed save leaves the stages as they were, so the same date can be sent again.
        assertEquals("Planting", appDelegate.getGrowthStages().get(0).getName());
        assertEquals(api(daysFromToday(-40)), api(appDelegate.getGrowthStages().get(0).getStartDate().getTime()));
        // With the server back, the same screen saves the same date.
        serverDown(false);
        menu(edit, R.id.action_save);
        await("stage date saved", edit::isFinishing);
        // The server now holds the moved planting date.
        assertTrue(stageDates(last("fieldSeasons").getInt("id")).contains("Planting " + api(daysFromToday(-42))));
    }
}
