/*
 * Drives the Probe Connection screen with Robolectric: reading the selected farm's probes through
 * a bridge service, retrying one probe, sending the readings to the server, browsing what was sent
 * and switching farms. The tests seed two farms through signInWithTwoFarms, open the screen from
 * the fields menu with probeScreen, and start reads with getData or a tapped row. read then steps
 * the fake main looper while polling the app's probe status, collecting the connection row at each
 * new status until a given condition holds. Readings kept between runs live as a JSON array under
 * the "probeData" preference, which storedReadings and readingsStored inspect; sends and history
 * go to the server's entries table.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;
import br.com.alrilix.irrigatorpro.view.ProbeConnectionViewController;
import br.com.alrilix.irrigatorpro.view.ProbeDataViewController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Probe Connection: the probes of the selected farm read through the bridge stand-in,
 * whose seed has readings for A1 and B2 and none for C3. North Farm holds Pivot 1 (A1) and
 * Pivot 3 (C3), South Farm holds Pivot 2 (B2). The bridge is asked again every second of the fake
 * clock, so a read takes a few seconds of it and only a little real time.
 */
public class ProbeBridgeJobsTest extends AppTestCase {

    /**
     * The A1 reading line as the screen formats it; reused by several tests for both fresh and
     * stored readings.
     */
    private static final String A1_READINGS = "SP8: 18.0 | SP16: 25.0 | SP24: 31.0 / Max temp: 85°F | Min temp: 75°F"
            + " / Battery life: 87% | Battery power: 3.9V";

    /**
     * Set by signInWithTwoFarms (user also by getDataChecksTheFarmBeforeAskingTheBridge) so later
     * checks can find the user, the North Farm id and the Pivot 1 season id.
     */
    private int user, north, pivot1;

    /** Get Data with no bridge on the Wi-Fi, then through the bridge's four steps to the rows. */
    @Test
    public void readsTheFarmsProbesThroughTheBridge() throws Exception {
        ProbeConnectionViewController probe = probeScreen(signInWithTwoFarms()).get();
        assertEquals("Probe Connection", probe.getSupportActionBar().getTitle());
        assertEquals("North Farm", probe.getSupportActionBar().getSubtitle());
        // Before any read there is only the connection row and a closing empty row.
        assertEquals(Arrays.asList("Read the probes from the base station / Connect to the base station Wi-Fi / Get Data", ""),
                rows(list(probe)));

        String bridge = appDelegate.getDefaultUrlBridge();
        // Pointing the bridge at a closed port makes Get Data fail with the probe connection
        // error; the real URL is restored before reading.
        appDelegate.setDefaultUrlBridge(closedPort() + "/bridge");
        getData(probe);
        awaitMessage(R.string.connection_error_probe);

        appDelegate.setDefaultUrlBridge(bridge);
        List<String> steps = read(probe, this::readingsStored);
        // Each status change of the bridge adds the connection row as it then looks, and the final
        // entry is the row after the readings are stored.
        assertEquals(Arrays.asList(
                "Command received / Step 1 of 4 / # seconds left / Get Data",
                "Waiting for sensors to wake up / Step 2 of 4 / # seconds left / Get Data",
                "Reading sensors / Step 3 of 4 / # seconds left / Get Data",
                "Data available / Step 4 of 4 / Step completed / Get Data",
                "Data available / Connect to the internet to send the data / Get Data"), steps);

        List<String> rows = rows(list(probe));
        assertEquals(4, rows.size());
        // Rows come back as connection row, C3 (no readings), A1, then the closing row; the time
        // of day is stripped so only the date is compared.
        assertEquals("Pivot 3 | Probe C3 / C3 | " + today() + " / Could not read this probe. Tap to try again.", noTime(rows.get(1)));
        assertEquals("Pivot 1 | Probe A1 / A1 | " + today() + " / " + A1_READINGS, noTime(rows.get(2)));
        JSONArray stored = storedReadings();
        // Only A1 yields a stored reading, since the bridge has nothing for C3.
        assertEquals(1, stored.length());
        assertEquals("A1", stored.getJSONObject(0).getString("nodeAddr"));
        // The stored temperature is in Fahrenheit; it shows as the rounded 85°F in A1_READINGS.
        assertEquals(85.1, stored.getJSONObject(0).getDouble("temp1"), 0.01);
        assertTrue(menuItem(probe, R.id.action_send).isVisible());
    }

    /** A tap on the row of C3 asks the bridge for C3 alone; first it is still silent, then it answers. */
    @Test
    public void retriesAProbeThatDidNotAnswer() throws Exception {
        ProbeConnectionViewController probe = probeScreen(signInWithTwoFarms()).get();
        read(probe, this::readingsStored);

        // Cleared so latestMessage reflects only dialogs from the retry.
        ShadowAlertDialog.reset();
        String notAvailable = app.getString(R.string.probe_data_not_available);
        // Tapping the C3 row starts a read of that probe alone; with no node for C3 the read ends
        // with the not-available message.
        List<String> steps = read(probe, () -> notAvailable.equals(latestMessage()), tap(probe, "Pivot 3 | Probe C3"));
        assertEquals("Command received / Step 1 of 4 / # seconds left / Get Data", steps.get(0));
        assertTrue(rows(list(probe)).get(1).endsWith("Could not read this probe. Tap to try again."));

        JSONObject node = new JSONObject().put("nodeAddr", "C3").put("sm1", 12.0).put("sm2", 20.0).put("sm3", 28.0)
                .put("battLife", 15.0).put("temp1", 30.0).put("temp2", 22.0).put("batt", 3.4).put("awake", 1.0).put("boardTemp", 30.0);
        // The bridge node is added to the server's table for the second try and removed afterwards
        // even if the read fails.
        server.insert("bridgeNodes", node);
        try {
            read(probe, () -> storedReadings().toString().contains("C3"), tap(probe, "Pivot 3 | Probe C3"));
        } finally {
            // Removal is synchronized on the server because its own threads read the same table.
            synchronized (server) {
                server.table("bridgeNodes").remove(node);
            }
        }
        // The node's 30.0 and 22.0 show as 86°F (30 × 9/5 + 32) and 72°F (71.6 rounded), so bridge
        // temperatures arrive in Celsius.
        assertTrue(noTime(String.join("\n", rows(list(probe)))).contains("Pivot 3 | Probe C3 / C3 | " + today()
                + " / SP8: 12.0 | SP16: 20.0 | SP24: 28.0 / Max temp: 86°F | Min temp: 72°F / Battery life: 15% | Battery power: 3.4V"));
        assertTrue(noTime(rows(list(probe))).contains("Pivot 1 | Probe A1 / A1 | " + today() + " / " + A1_READINGS));
        // The C3 reading is added beside the earlier A1 reading rather than replacing it.
        assertEquals(2, storedReadings().length());
        assertFalse(String.join("\n", rows(list(probe))).contains("Could not read this probe"));
    }

    /** Send posts the readings in °C; they show in the history and in the field's daily outputs. */
    @Test
    public void sendsTheReadingsToTheServer() throws Exception {
        FieldsViewController fields = signInWithTwoFarms();
        ProbeConnectionViewController probe = probeScreen(fields).get();
        read(probe, this::readingsStored);

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_send));
        // Sending shows a progress dialog with this message until the post finishes.
        assertEquals("Sending...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        await("sent", () -> rows(list(probe)).get(0).startsWith("Data sent to the server"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(menuItem(probe, R.id.action_send).isVisible());
        // After a successful send the stored readings are cleared to an empty string and the send
        // action hides.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("probeData", null));
        assertEquals(1, where("entries", "fieldSeasonId", pivot1).size());
        JSONObject entry = where("entries", "fieldSeasonId", pivot1).get(0);
        assertEquals("U_b", entry.getString("source"));
        assertEquals("A1", entry.getString("radioId"));
        assertEquals(18.0, entry.getDouble("soilPotential8"), 0);
        // The stored 85.1°F and 75.2°F are posted as (85.1 − 32) × 5/9 = 29.5 °C and (75.2 − 32) ×
        // 5/9 = 24.0 °C.
        assertEquals(29.5, entry.getDouble("maxTemperature"), 0.01);
        assertEquals(24.0, entry.getDouble("minTemperature"), 0.01);
        // A log entry of type P_d_s is written for the user, with the farm id as its content id.
        await("log", () -> logs(user, "P_d_s").size() == 1);
        assertEquals(north, logs(user, "P_d_s").get(0).getInt("contentId"));

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_sent));
        ProbeDataViewController history = startNext(ProbeDataViewController.class);
        await("history", () -> history.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // The history shows the row under TODAY with the farm, the reading and the sender's name;
        // its lone time is replaced by "#" by noTime.
        assertEquals(Arrays.asList("TODAY", "North Farm / Pivot 1 | Probe A1 / A1 | # / " + A1_READINGS + " / Ann Grower", ""),
                noTime(rows(list(history))));

        // The send also makes the fields screen reload, so the test waits for its progress bar
        // before tapping.
        await("fields reloaded", () -> fields.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        tap(list(fields), "Pivot 1");
        DetailViewController detail = startNext(DetailViewController.class);
        await("detail", () -> find(list(detail), "Probe A1") >= 0);
        tap(list(detail), "Probe A1");
        DailyOutputViewController daily = startNext(DailyOutputViewController.class);
        await("daily outputs", () -> rows(list(daily)).size() > 2);
        assertEquals("TODAY", rows(list(daily)).get(0));
        // The sent maximum temperature appears in the daily output for today.
        assertTrue(rows(list(daily)).get(1), rows(list(daily)).get(1).contains("85°F / Max temperature / Registered at"));
    }

    /** Sent Probe Data lists what was sent, by day, newest first; a tap on a row does nothing. */
    @Test
    public void historyOfSentProbeDataByDay() throws Exception {
        FieldsViewController fields = signInWithTwoFarms();
        // Three readings, one today and two two days ago at 9 AM and 7 AM, to check ordering
        // across and within days.
        sentReading(pivot1, 0, 8, 20.0);
        sentReading(pivot1, 2, 9, 35.0);
        sentReading(pivot1, 2, 7, 40.0);
        ProbeConnectionViewController probe = probeScreen(fields).get();
        // The history action is shown once the server holds sent readings.
        assertTrue(menuItem(probe, R.id.action_sent).isVisible());

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_sent));
        ProbeDataViewController history = startNext(ProbeDataViewController.class);
        assertEquals("Sent Probe Data", history.getSupportActionBar().getTitle());
        await("history", () -> history.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        List<String> rows = rows(list(history));
        // Days newest first, and within a day the later hour first: 9 AM before 7 AM.
        assertEquals(Arrays.asList("TODAY", "8:00 AM", day(2), "9:00 AM", "7:00 AM", ""), times(rows));
        assertTrue(rows.get(1), rows.get(1).contains("SP8: 20.0 | SP16: 25.0 | SP24: 30.0"));
        assertTrue(rows.get(3), rows.get(3).contains("SP8: 35.0"));
        assertTrue(rows.get(4), rows.get(4).contains("SP8: 40.0"));

        tap(list(history), "North Farm / Pivot 1");
        // No screen is started and the history stays open, so the tap has no effect.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(history.isFinishing());
    }

    /** Farms from the probe screen (no add-farm there); back on it the rows are split for South Farm. */
    @Test
    public void switchesFarmFromTheProbeScreen() throws Exception {
        FieldsViewController fields = signInWithTwoFarms();
        ActivityController<ProbeConnectionViewController> screen = probeScreen(fields);
        ProbeConnectionViewController probe = screen.get();
        read(probe, this::readingsStored);

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_farms));
        // The probe screen is paused while the farm list is on top and resumed after, so its
        // resume handling picks up the new farm.
        screen.pause();
        FarmsViewController farms = startNext(FarmsViewController.class);
        // The farm list opened from here hides its add-farm action.
        assertFalse(menuItem(farms, R.id.action_add_farms).isVisible());
        tap(list(farms), "South Farm");
        assertTrue(farms.isFinishing());
        screen.resume();
        idle();

        assertEquals("South Farm", probe.getSupportActionBar().getSubtitle());
        assertEquals("South Farm", fields.getSupportActionBar().getTitle());
        List<String> rows = rows(list(probe));
        assertEquals(4, rows.size());
        // The South Farm has no readings; the North Farm's A1 reading moves under a header for
        // other farms.
        assertEquals("DATA FROM OTHER FARMS", rows.get(1));
        assertEquals("North Farm / Pivot 1 | Probe A1 / A1 | " + today() + " / " + A1_READINGS, noTime(rows.get(2)));
    }

    /** What Get Data checks before it asks the bridge: a farm, fields, and a field with a probe radio id. */
    @Test
    public void getDataChecksTheFarmBeforeAskingTheBridge() throws Exception {
        user = createAccount();
        FieldsViewController fields = launchSignedIn();
        ProbeConnectionViewController probe = probeScreen(fields).get();
        getData(probe);
        // With no farms at all Get Data stops at the no-farms message.
        assertEquals(app.getString(R.string.probe_no_farms_message), latestMessage());
        probe.onBackPressed();

        seedFarm(user, "Empty Farm");
        int manual = seedFarm(user, "Manual Farm");
        // A season with radio id "none" plus a probe record without temperature readings gives
        // Manual Farm a field but no usable probe radio id.
        int season = seedFieldSeason(seedField(manual, "Pivot 9"), "none", 40);
        server.insert("fieldSeasonProbes", new JSONObject().put("fieldSeasonId", season).put("probeId", 99999)
                .put("name", "Manual data").put("temperatureReading", false));
        pullToRefresh(fields);
        // The first farm of the reloaded list becomes the selected one, so the title changes to
        // Empty Farm.
        await("farms loaded", () -> "Empty Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        ActivityController<ProbeConnectionViewController> screen = probeScreen(fields);
        probe = screen.get();
        ShadowAlertDialog.reset();
        getData(probe);
        // Empty Farm has no fields, so Get Data stops at the no-fields message.
        assertEquals(app.getString(R.string.probe_no_fields_message), latestMessage());

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_farms));
        screen.pause();
        tap(list(startNext(FarmsViewController.class)), "Manual Farm");
        screen.resume();
        ShadowAlertDialog.reset();
        getData(probe);
        // Manual Farm has a field but no valid radio id; the list stays at the connection row and
        // the closing row.
        assertEquals(app.getString(R.string.no_fields_valid_radio_id), latestMessage());
        assertEquals(2, rows(list(probe)).size());
    }

    /**
     * Readings stored by a read in an earlier run show at once and can be sent, also one stored
     * without its temperatures (at or below 0 °C); with the server out of reach the send and the
     * history fail with their messages, and an empty history says so.
     */
    @Test
    public void storedReadingsAndServerFailures() throws Exception {
        SimpleDateFormat persisted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Two readings are written straight into the preference before sign-in: C3 from an hour
        // ago without temperatures and A1 from now with them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("probeData", new JSONArray().put(new JSONObject()
                .put("id", 2).put("date", persisted.format(new Date(System.currentTimeMillis() - 3600000)))
                .put("nodeAddr", "C3").put("sm1", 10).put("sm2", 12).put("sm3", 14).put("battLife", 80).put("batt", 3.7)).put(new JSONObject()
                .put("id", 1).put("date", persisted.format(new Date()))
                .put("nodeAddr", "A1").put("sm1", 18).put("sm2", 25).put("sm3", 31).put("battLife", 87).put("batt", 3.9)
                .put("temp1", 85.1).put("temp2", 75.2)).toString()).commit();
        ProbeConnectionViewController probe = probeScreen(signInWithTwoFarms()).get();
        // The newer A1 reading is listed first, before the older C3 reading.
        assertEquals("Pivot 1 | Probe A1 / A1 | " + today() + " / " + A1_READINGS, noTime(rows(list(probe)).get(1)));
        assertTrue(rows(list(probe)).get(2).startsWith("Pivot 3 | Probe C3 / C3 | "));
        assertTrue(menuItem(probe, R.id.action_send).isVisible());

        probe.onOptionsItemSelected(menuItem(probe, R.id.action_sent));
        ProbeDataViewController empty = startNext(ProbeDataViewController.class);
        await("empty history", () -> empty.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // The history screen shows the no-data text in its center when nothing was sent.
        assertEquals(app.getString(R.string.no_probe_data_sent), centerText(empty));

        // Pointing the API at a closed port makes the send fail; the readings stay stored, the
        // send action stays visible and no entries reach the server.
        appDelegate.setDefaultUrl(closedPort() + "/api/v1");
        probe.onOptionsItemSelected(menuItem(probe, R.id.action_send));
        awaitMessage(R.string.connection_error_message);
        assertTrue(menuItem(probe, R.id.action_send).isVisible());
        assertEquals(2, storedReadings().length());
        assertTrue(where("entries", "fieldSeasonId", pivot1).isEmpty());

        ShadowAlertDialog.reset();
        probe.onOptionsItemSelected(menuItem(probe, R.id.action_sent));
        ProbeDataViewController failed = startNext(ProbeDataViewController.class);
        awaitMessage(R.string.connection_error_message);
        // A failed history load shows the connection error label in place of the list.
        assertEquals(app.getString(R.string.connection_error_label), centerText(failed));
    }

    // ---- helpers ----

    private FieldsViewController signInWithTwoFarms() throws Exception {
        user = createAccount();
        north = seedFarm(user, "North Farm");
        // Season planted 40 days ago on probe A1; its id is kept for looking up entries sent for
        // Pivot 1.
        pivot1 = seedFieldSeason(seedField(north, "Pivot 1"), "A1", 40);
        seedFieldSeason(seedField(north, "Pivot 3"), "C3", 40);
        seedFieldSeason(seedField(seedFarm(user, "South Farm"), "Pivot 2"), "B2", 40);
        return launchSignedIn();
    }

    /** Fields menu Probe Connection: the screen the app starts, with its controller for the lifecycle. */
    private ActivityController<ProbeConnectionViewController> probeScreen(FieldsViewController fields) {
        shadowOf(fields).clickMenuItem(R.id.action_probe_connection);
        // Returns the controller of the started screen so tests can pause and resume it.
        return nextController(ProbeConnectionViewController.class);
    }

    /** The Get Data button of the connection row (its onClick is the screen's getData). */
    private void getData(ProbeConnectionViewController probe) {
        ListView list = list(probe);
        // A fresh view of row 0 is built from the adapter and its button clicked; idle then runs
        // the posted work.
        list.getAdapter().getView(0, null, list).findViewById(R.id.get_data_button).performClick();
        idle();
    }

    /**
     * Deferred tap on a named row, used as the start action of read.
     */
    private Runnable tap(ProbeConnectionViewController probe, String row) {
        return () -> tap(list(probe), row);
    }

    private List<String> read(ProbeConnectionViewController probe, BooleanSupplier done) throws Exception {
        // Starts the read with the Get Data button.
        return read(probe, done, () -> getData(probe));
    }

    /**
     * Starts a read and follows the bridge until done: the connection row as each new step showed
     * it (the countdown as "#"), then as it is at the end.
     */
    private List<String> read(ProbeConnectionViewController probe, BooleanSupplier done, Runnable start) throws Exception {
        start.run();
        List<String> steps = new ArrayList<>();
        // Starts at "Connecting..." so a first status with that text is not recorded as a step.
        String[] last = {"Connecting..."};
        // The 30 second limit is real time; the bridge's pacing runs on the fake clock advanced
        // below.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("bridge read did not end: " + steps);
            }
            // Each pass moves the fake clock 250 ms, so the bridge's once-a-second polling
            // advances without waiting for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            String message = appDelegate.getProbeStatus().getMessage();
            // A row is recorded only when the status text changes, so countdown ticks within one
            // step add nothing.
            if (message != null && !message.equals(last[0])) {
                last[0] = message;
                steps.add(rows(list(probe)).get(0).replaceAll("\\d+ seconds left ", "# seconds left"));
            }
            // A short real sleep lets the background requests finish between looper steps.
            Thread.sleep(10);
        }
        // The row as it stands once done holds, added after all recorded steps.
        steps.add(rows(list(probe)).get(0));
        return steps;
    }

    private boolean readingsStored() {
        // True once a JSON array has been stored; the empty default and the cleared value "" both
        // give false.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("probeData", "").startsWith("[");
    }

    private JSONArray storedReadings() {
        // Errors are rethrown unchecked so this can be called inside a BooleanSupplier.
        try {
            return new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString("probeData", ""));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A reading sent from the base station the given days ago at the given hour, as the server holds it. */
    private void sentReading(int fieldSeasonId, int daysAgo, int hour, double sp8) throws Exception {
        // The reading is placed at the whole hour; the format writes the seconds as a literal 00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        // Only soilPotential8 varies, so each row can be recognized by it; the other values match
        // the history assertions.
        server.insert("entries", new JSONObject().put("fieldSeasonId", fieldSeasonId).put("userId", user)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:00Z", Locale.US).format(c.getTime()))
                .put("source", "U_b").put("radioId", "A1").put("soilPotential8", sp8).put("soilPotential16", 25.0)
                .put("soilPotential24", 30.0).put("maxTemperature", 30.0).put("minTemperature", 20.0)
                .put("batteryPower", 3.8).put("batteryLife", 80.0));
    }

    private static String today() {
        return day(0);
    }

    /** The row without its time of day: a date keeps only the day, a lone time becomes "#". */
    private static String noTime(String row) {
        // A time alone between "| " and " /" becomes "#", as in "| 8:00 AM /" → "| # /"; a time
        // following a date is then removed with its leading space.
        return row.replaceAll("\\| \\d{1,2}:\\d\\d [AP]M /", "| # /").replaceAll(" \\d{1,2}:\\d\\d [AP]M", "");
    }

    private static List<String> noTime(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            out.add(noTime(row));
        }
        return out;
    }

    /** Section rows as they are, reading rows as their time of day. */
    private static List<String> times(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            // Picks the time from a reading row such as "| 9:00 AM /"; section rows without such a
            // time are kept whole.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\| (\\d{1,2}:\\d\\d [AP]M) /").matcher(row);
            out.add(m.find() ? m.group(1) : row);
        }
        return out;
    }
}
