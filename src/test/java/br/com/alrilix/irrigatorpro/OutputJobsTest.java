/*
 * Drives the app's daily and hourly output screens with Robolectric against seeded server data and
 * checks their rows, paging, notes, historic-day hints and failure handling. Each test seeds an
 * account, farm, field and season through seedSeason, optionally adds entries or notes with
 * seedEntry, then reaches the daily list through tapProbeRow or openDaily and the hourly list
 * through openHourly. Rows are read by position, so the assertions rely on the list layout: a
 * section row per day followed by its output row, then a closing row. Stored data is checked
 * afterwards by reading the server's tables back with stored.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.view.AddObservationViewController;
import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.HourlyOutputViewController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Daily and hourly outputs of a field season and its notes, from the detail's
 * probe row. The static helpers here also serve DataEntryJobsTest.
 */
public class OutputJobsTest extends AppTestCase {

    /**
     * A season planted 15 days ago has more days than the first page holds, which is what makes
     * the Load more row appear.
     */
    @Test
    public void dailyOutputsNewestFirstWithLoadMore() throws Exception {
        seedSeason(this, 15);
        tapProbeRow(this);
        // The screen is created and its first page let in before it shows, so the page arrives
        // before the menu is built; the add-data item must still be enabled.
        idle();
        // Only create() runs before the first page is awaited; the remaining lifecycle calls come
        // after, so the menu is built once the data is already there.
        ActivityController<DailyOutputViewController> controller = Robolectric.buildActivity(
                DailyOutputViewController.class, shadowOf(app).getNextStartedActivity()).create();
        DailyOutputViewController daily = controller.get();
        await("daily outputs", () -> count(list(daily)) > 2);
        controller.start().postCreate(null).resume().postResume().visible().topActivityResumed(true);
        // The options menu only exists after the full lifecycle, so its items are polled for
        // rather than read at once.
        await("menu", () -> menuItem(daily, R.id.action_input_data) != null);
        ListView list = list(daily);

        assertEquals("Daily Output", daily.getSupportActionBar().getTitle());
        assertTrue(menuItem(daily, R.id.action_input_data).isEnabled());
        assertEquals("TODAY", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).startsWith("Irrigate in 1 day / EM / Emergence / Daily water use: 0.08 in"));
        assertEquals(day(1), row(list, 2));
        // The first page has days 0 to 9, a section row and an output row each, which fills rows 0
        // to 19; row 20 is the Load more row, giving 21.
        assertEquals(21, count(list));
        assertEquals("Load more", row(list, 20));

        click(list, 20);
        // After the second page, days 0 to 15 fill 32 rows and a closing row replaces Load more,
        // giving 33; day 9 stays at row 18 (2 × 9).
        await("second page", () -> count(list) == 33);
        assertEquals(day(9), row(list, 18));
        assertEquals(day(15), row(list, 30));
        // Day 15 is the planting day, so its output row reads as planting.
        assertTrue(row(list, 31), row(list, 31).startsWith("Irrigate in 23 days / PL / Planting"));
        assertEquals("", row(list, 32));
    }

    @Test
    public void hourlyOutputsOfADay() throws Exception {
        // Two entries on the same day: a soil reading at 8 AM and a rain entry at 10 AM.
        int fs = seedSeason(this, 15);
        seedEntry(this, fs, 1, 8, new JSONObject().put("source", "U_s").put("soilPotential8", 30).put("soilPotential16", 40).put("soilPotential24", 50));
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U").put("precipitation", 0.5).put("irrigation", 0).put("comment", "Storm"));
        DailyOutputViewController daily = openDaily(this);
        // Row 3 is day 1's output row, so the rain entry already shows in the daily summary.
        assertTrue(row(list(daily), 3), row(list(daily), 3).contains("0.50 in / Rain"));

        HourlyOutputViewController hourly = openHourly(this, daily, 1);

        ListView list = list(hourly);
        assertEquals("Pivot 1 | " + day(1), hourly.getSupportActionBar().getSubtitle());
        // The hourly list is newest first, a time row then its content row for each entry: the
        // model hour at rows 0–1, the 10 AM entry at 2–3, the 8 AM reading at 4–5, then a closing
        // row, which makes 7.
        assertEquals("11:00 PM from Model", row(list, 0));
        assertEquals("10:00 AM from User", row(list, 2));
        assertTrue(row(list, 3), row(list, 3).contains("Water input / 0.50 in / Rain") && row(list, 3).contains("Storm"));
        assertEquals("8:00 AM from User reading", row(list, 4));
        assertTrue(row(list, 5), row(list, 5).contains("SP8 30.0 | SP16 40.0 | SP24 50.0"));
        assertEquals(7, count(list));
    }

    @Test
    public void addNoteFromHourlySheet() throws Exception {
        int fs = seedSeason(this, 15);
        DailyOutputViewController daily = openDaily(this);
        HourlyOutputViewController hourly = openHourly(this, daily, 0);
        shadowOf(hourly).clickMenuItem(R.id.action_input_data);
        // The add-data menu opens a bottom sheet; its notes item starts the note screen.
        sheetItem(hourly, R.id.notes).performClick();
        AddObservationViewController note = startNext(AddObservationViewController.class);
        assertEquals("Notes", note.getSupportActionBar().getTitle());

        // Saving with the note field still empty is refused with a message and the screen stays
        // open.
        shadowOf(note).clickMenuItem(R.id.action_save);
        assertEquals("Type a note.", latestMessage());

        // The note's text field is the row right after the NOTES header row.
        type(list(note), find(list(note), "NOTES") + 1, "Leaves curling");
        shadowOf(note).clickMenuItem(R.id.action_save);
        // The hourly list goes from 3 rows to 5: the model hour, the new note's two rows and the
        // closing row.
        await("note saved", () -> note.isFinishing() && count(list(hourly)) == 5);

        JSONObject saved = stored("observations", fs).get(0);
        assertEquals("Leaves curling", saved.getString("comment"));
        // Notes are stored with source U_o, which is also how seedEntry routes an entry to the
        // observations table.
        assertEquals("U_o", saved.getString("source"));
        assertTrue(find(list(hourly), "Notes / Registered in the app / Leaves curling") > 0);
    }

    @Test
    public void openNoteFromHourlyRowAndDeleteIt() throws Exception {
        int fs = seedSeason(this, 15);
        // Source U_o makes seedEntry store this in the observations table, so it shows as a note.
        seedEntry(this, fs, 1, 9, new JSONObject().put("source", "U_o").put("comment", "Check pump"));
        DailyOutputViewController daily = openDaily(this);
        HourlyOutputViewController hourly = openHourly(this, daily, 1);
        assertEquals("9:00 AM from UGA probe", row(list(hourly), 2));

        // Row 3 is the content row of the 9 AM note shown at row 2.
        click(list(hourly), 3);
        AddObservationViewController note = startNext(AddObservationViewController.class);
        assertEquals("Check pump", row(list(note), find(list(note), "NOTES") + 1));
        // An existing note opens without a save action; it can only be deleted.
        assertFalse(menuItem(note, R.id.action_save).isVisible());

        shadowOf(note).clickMenuItem(R.id.action_delete);
        // Deleting it leaves only the model hour and the closing row, 3 rows in all.
        await("note deleted", () -> note.isFinishing() && count(list(hourly)) == 3);
        assertTrue(stored("observations", fs).isEmpty());
        assertEquals("11:00 PM from Model", row(list(hourly), 0));
    }

    @Test
    public void historicDaysAreMarkedAndExplained() throws Exception {
        // Planted 3 days ago with an entry 5 days ago, so day 5 lies before the season starts.
        int fs = seedSeason(this, 3);
        seedEntry(this, fs, 5, 8, new JSONObject().put("source", "U").put("precipitation", 2.0).put("irrigation", 0));
        DailyOutputViewController daily = openDaily(this);
        ListView list = list(daily);

        // Days 0 to 3 take rows 0 to 7, with the planting day's output at row 7; day 5's section
        // lands at row 10 and its output at row 11.
        assertEquals(day(5), row(list, 10));
        assertTrue(row(list, 11), row(list, 11).startsWith("Historic data / PL / Planting"));
        assertTrue(row(list, 7), row(list, 7).startsWith("Irrigate in 23 days / PL / Planting"));
        // A fresh row view is built from the adapter so its historic button can be clicked
        // directly.
        list.getAdapter().getView(11, null, list).findViewById(R.id.historicButton).performClick();
        assertEquals("Historic data does not affect current season data", ShadowToast.getTextOfLatestToast());

        // Besides the toast, the button shows a snackbar on the activity's window; its action and
        // text views are found by the design library's ids.
        View close = daily.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Historic data comes from before this season and does not change the results of the current season.",
                ((TextView) daily.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        close.performClick();
        // Closing the snackbar records in the default preferences that the explanation was seen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dailyHistoricMessageViewed", false));
    }

    @Test
    public void dailyLoadFailureThenSeasonGone() throws Exception {
        int fs = seedSeason(this, 15);
        DailyOutputViewController daily = openDaily(this);
        ListView list = list(daily);

        // With the server down, Load more first shows a loading label, then falls back to Load
        // more with the list unchanged at 21 rows.
        serverDown(true);
        click(list, 20);
        assertEquals("Loading more...", row(list, 20));
        await("load failed", () -> "Could not reach the server. Check your internet connection and try again.".equals(latestMessage()));
        assertEquals("Load more", row(list, 20));
        assertEquals(21, count(list));

        serverDown(false);
        // The table is changed under the server's lock because its own threads read the same
        // table.
        synchronized (server) {
            server.table("fieldSeasons").removeIf(row -> row.optInt("id") == fs);
        }
        // A refresh that finds the season gone closes the daily screen and clears its static
        // instance.
        pullToRefresh(daily);
        await("daily closed", daily::isFinishing);
        assertEquals(null, DailyOutputViewController.getActivityInstance());
    }

    // ---- helpers shared with DataEntryJobsTest ----

    /** A farm "North Farm" with field "Pivot 1" and a season on probe A1 planted the given days ago. */
    static int seedSeason(AppTestCase t, int plantedDaysAgo) throws Exception {
        // Creates a fresh account for the farm, so each call seeds a separate user.
        int farm = t.seedFarm(t.createAccount(), "North Farm");
        return t.seedFieldSeason(t.seedField(farm, "Pivot 1"), "A1", plantedDaysAgo);
    }

    /** An entry (a note for source U_o) on the stand-in, as the app would have sent it, at the given hour of a past day. */
    static int seedEntry(AppTestCase t, int fieldSeasonId, int daysAgo, int hour, JSONObject entry) throws Exception {
        // The time is set to the whole hour on the day daysAgo back; the format below drops
        // milliseconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The caller's JSONObject is filled in place with the season, the probe radio id A1 and
        // the date with its zone offset.
        entry.put("fieldSeasonId", fieldSeasonId).put("radioId", "A1")
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(c.getTime()));
        // Entries with source U_o go to the observations table and every other source to entries;
        // the server's insert result is returned.
        return t.server.insert("U_o".equals(entry.optString("source")) ? "observations" : "entries", entry);
    }

    /** The rows of a stand-in table that belong to the field season. */
    static List<JSONObject> stored(String table, int fieldSeasonId) {
        // Reads back the rows of that table whose fieldSeasonId matches.
        return where(table, "fieldSeasonId", fieldSeasonId);
    }

    /** Signs in, taps the field and then the detail's probe row: the daily outputs, loaded. */
    static DailyOutputViewController openDaily(AppTestCase t) throws Exception {
        tapProbeRow(t);
        DailyOutputViewController daily = t.startNext(DailyOutputViewController.class);
        // More than two rows means at least one day beyond the TODAY section has loaded.
        t.await("daily outputs", () -> count(list(daily)) > 2);
        return daily;
    }

    /** Signs in, taps the field and then the detail's probe row, which starts the daily outputs. */
    static void tapProbeRow(AppTestCase t) throws Exception {
        FieldsViewController fields = t.launchSignedIn();
        click(list(fields), find(list(fields), "Pivot 1"));
        DetailViewController detail = t.startNext(DetailViewController.class);
        // The detail rows load asynchronously, so the probe row is polled for before it is tapped.
        t.await("detail rows", () -> find(list(detail), "Probe A1") >= 0);
        click(list(detail), find(list(detail), "Probe A1"));
    }

    /** Taps the output row of a day on the first page (its section sits at twice the days ago). */
    static HourlyOutputViewController openHourly(AppTestCase t, DailyOutputViewController daily, int daysAgo) {
        // Row 0 is TODAY and each day takes two rows, so the output row of daysAgo = 1 is at 2 × 1
        // + 1 = 3; only days of the first page (0 to 9) are reachable.
        click(list(daily), 2 * daysAgo + 1);
        return t.startNext(HourlyOutputViewController.class);
    }

    /** An item of the bottom sheet the screen has just opened. */
    static View sheetItem(AppCompatActivity activity, int id) {
        // Assumes a bottom sheet dialog fragment is currently attached to the activity; its view
        // holds the sheet's items.
        return sheet(activity, BottomSheetDialogFragment.class).getView().findViewById(id);
    }

    /** Types into the text field of a list row, as the row the screen builds would get it. */
    static void type(ListView list, int position, String text) {
        ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).setText(text);
    }
}
