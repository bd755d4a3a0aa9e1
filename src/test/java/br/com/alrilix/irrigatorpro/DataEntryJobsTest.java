/*
 * Drives the app's rain and irrigation, soil moisture and soil temperature forms through
 * Robolectric as a user would, then checks what the app stored and what the daily and hourly lists
 * show afterwards. Each UI test first seeds a field season and opens the daily or hourly output
 * screen, using helpers shared with OutputJobsTest. It then either opens an add form through the
 * input sheet or taps a seeded entry's hourly row to open its editor. Most tests try an invalid
 * save first and check the message, then a valid one, and wait until the form is finishing and the
 * screen underneath has reloaded. One test calls ValidationMethods directly to pin down each
 * message and boundary.
 */
package br.com.alrilix.irrigatorpro;

import static br.com.alrilix.irrigatorpro.OutputJobsTest.openDaily;
import static br.com.alrilix.irrigatorpro.OutputJobsTest.openHourly;
import static br.com.alrilix.irrigatorpro.OutputJobsTest.seedEntry;
import static br.com.alrilix.irrigatorpro.OutputJobsTest.seedSeason;
import static br.com.alrilix.irrigatorpro.OutputJobsTest.sheetItem;
import static br.com.alrilix.irrigatorpro.OutputJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.model.HourlyOutput;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;
import br.com.alrilix.irrigatorpro.view.AddIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.AddSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.AddTemperatureViewController;
import br.com.alrilix.irrigatorpro.view.HourlyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DailyOutputViewController;
import br.com.alrilix.irrigatorpro.view.DetailViewController;
import br.com.alrilix.irrigatorpro.view.EditIrrigationViewController;
import br.com.alrilix.irrigatorpro.view.EditSoilMoistureViewController;
import br.com.alrilix.irrigatorpro.view.EditTemperatureViewController;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rain/irrigation, soil moisture and temperature entries, added from the daily and hourly
 * sheets, edited and deleted from their hourly rows; and the rules of ValidationMethods they rest on.
 */
public class DataEntryJobsTest extends AppTestCase {

    @Test
    public void addRainIrrigationFromDailySheet() throws Exception {
        // The returned id selects the season's stored entries afterwards; this test reads only the
        // first, since the form makes just one.
        int fs = seedSeason(this, 15);
        DailyOutputViewController daily = openDaily(this);
        // Input data opens a sheet rather than a form; its rain item is what starts the add form.
        shadowOf(daily).clickMenuItem(R.id.action_input_data);
        sheetItem(daily, R.id.rain_and_irrigation).performClick();
        AddIrrigationViewController add = startNext(AddIrrigationViewController.class);
        ListView form = list(add);
        assertEquals("Rain & Irrigation", add.getSupportActionBar().getTitle());

        // Sets the entry to yesterday at 9:30 through the real date and time dialogs, so rows 1
        // and 3 must show what the dialogs returned.
        pickDateAndTime(form, 1, 9, 30);
        assertEquals(day(1), row(form, 1));
        assertEquals("9:30 AM", row(form, 3));

        // With the date set but no amount or note, validation stops the save and shows its
        // message.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("Enter the rain or irrigation amount, or add a note.", latestMessage());

        // Row 6 is the irrigation input on a form opened from the daily sheet; typing "100" shows
        // 1.00 inches and stores 1.0, so the typed digits are read as hundredths.
        click(form, 6);
        typeInDialog("100");
        assertTrue(row(form, 6), row(form, 6).startsWith("Irrigation: 1.00 inches"));
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving finishes the form and reloads the daily list; waiting for both keeps the next
        // reads from seeing the old list.
        await("saved and daily reloaded", () -> add.isFinishing() && list(daily).getVisibility() == View.VISIBLE);

        JSONObject entry = stored("entries", fs).get(0);
        // "U" is the source of a rain and irrigation entry; rain was never typed, so precipitation
        // stays 0.0.
        assertEquals("U", entry.getString("source"));
        assertEquals(1.0, entry.getDouble("irrigation"), 0);
        assertEquals(0.0, entry.getDouble("precipitation"), 0);
        assertTrue(row(list(daily), 3), row(list(daily), 3).contains("1.00 in / Irrigation / Registered at 9:30 AM"));
        assertTrue(row(list(daily), 1), row(list(daily), 1).startsWith("Irrigate in 14 days / EM"));
        // The new entry must reach the detail screen and the app delegate's latest reading as
        // well, not only the daily list.
        assertTrue(row(list(DetailViewController.getActivityInstance()), 0).contains("Irrigate in 14 days"));
        assertEquals(1.0, appDelegate.getFieldSelected().getFieldSeason().getLatestReading().getLatestIrrigation(), 0);
    }

    @Test
    public void addSoilMoistureFromHourlySheet() throws Exception {
        int fs = seedSeason(this, 15);
        // Hourly outputs of the day one day back; the form opened from there shows the field and
        // that day in its subtitle instead of asking for a date.
        HourlyOutputViewController hourly = openHourly(this, openDaily(this), 1);
        shadowOf(hourly).clickMenuItem(R.id.action_input_data);
        sheetItem(hourly, R.id.soil_moisture).performClick();
        AddSoilMoistureViewController add = startNext(AddSoilMoistureViewController.class);
        ListView form = list(add);
        assertEquals("Pivot 1 | " + day(1), add.getSupportActionBar().getSubtitle());

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("Enter at least one soil water potential reading, or add a note.", latestMessage());

        // Depth rows are found by label rather than by a fixed position.
        click(form, find(form, "SP8"));
        typeInDialog("35");
        click(form, find(form, "SP24"));
        typeInDialog("60");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The hourly screen has finished reloading once its progress bar is gone.
        await("saved and hourly reloaded", () -> add.isFinishing() && hourly.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        JSONObject entry = stored("entries", fs).get(0);
        assertEquals("U_s", entry.getString("source"));
        assertEquals(35.0, entry.getDouble("soilPotential8"), 0);
        assertEquals(60.0, entry.getDouble("soilPotential24"), 0);
        // SP16 was left untouched, so it is stored and shown as 0.0 next to the two typed depths.
        assertTrue(row(list(hourly), 3), row(list(hourly), 3).contains("SP8 35.0 | SP16 0.0 | SP24 60.0"));
        assertEquals(35.0, appDelegate.getFieldSelected().getFieldSeason().getLatestReading().getLatestSp8(), 0);
    }

    @Test
    public void addTemperatureFromDailySheet() throws Exception {
        int fs = seedSeason(this, 15);
        DailyOutputViewController daily = openDaily(this);
        shadowOf(daily).clickMenuItem(R.id.action_input_data);
        sheetItem(daily, R.id.temperature).performClick();
        AddTemperatureViewController add = startNext(AddTemperatureViewController.class);
        ListView form = list(add);
        assertEquals("Soil Temperature", add.getSupportActionBar().getTitle());
        // Two days back at 2:00 PM, which the daily row later shows as "Registered at 2:00 PM".
        pickDateAndTime(form, 2, 14, 0);

        // Only Max is typed; the rejection that follows shows the form already holds a minimum of
        // 75°F, and a maximum equal to it is refused because it must be strictly higher.
        click(form, find(form, "Max"));
        typeInDialog("75");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("The maximum temperature must be higher than the minimum temperature.", latestMessage());

        click(form, find(form, "Max"));
        typeInDialog("95");
        shadowOf(add).clickMenuItem(R.id.action_save);
        await("saved and daily reloaded", () -> add.isFinishing() && list(daily).getVisibility() == View.VISIBLE);

        JSONObject entry = stored("entries", fs).get(0);
        assertEquals("U_t", entry.getString("source"));
        // Temperatures are stored in Celsius: (95 − 32) × 5 / 9 = 35 and (75 − 32) × 5 / 9 ≈
        // 23.889; the daily row and latest reading show 95 again in °F.
        assertEquals(35.0, entry.getDouble("maxTemperature"), 0.001);
        assertEquals(23.889, entry.getDouble("minTemperature"), 0.001);
        assertTrue(row(list(daily), 5), row(list(daily), 5).contains("95°F / Max temperature / Registered at 2:00 PM"));
        assertEquals(95.0, appDelegate.getFieldSelected().getFieldSeason().getLatestReading().getLatestMaxTemperature(), 0.001);
    }

    @Test
    public void editRainIrrigationFromHourlyRow() throws Exception {
        int fs = seedSeason(this, 15);
        // Seeds one user entry one day back at 10:00 with 0.5 in of rain; the id is kept to prove
        // the edit updates this record instead of adding one.
        int id = seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U").put("precipitation", 0.5).put("irrigation", 0));
        EditIrrigationViewController edit = openEntry(EditIrrigationViewController.class);
        ListView form = list(edit);
        assertEquals("Edit Rain & Irrigation", edit.getSupportActionBar().getTitle());

        // Clearing the rain leaves both amounts at zero, which trips the same rule as an empty add
        // form.
        click(form, find(form, "Rain"));
        typeInDialog("0");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("Enter the rain or irrigation amount, or add a note.", latestMessage());

        click(form, find(form, "Irrigation"));
        // Here a typed "1" is stored as 1.0 inch of irrigation.
        typeInDialog("1");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        HourlyOutputViewController hourly = HourlyOutputViewController.getActivityInstance();
        await("saved and hourly reloaded", () -> edit.isFinishing() && hourly.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        JSONObject entry = stored("entries", fs).get(0);
        assertEquals(id, entry.getInt("id"));
        assertEquals(0.0, entry.getDouble("precipitation"), 0);
        assertEquals(1.0, entry.getDouble("irrigation"), 0);
        // Row 3 is the entry row under the 10:00 AM header; its text now leads with the
        // irrigation.
        assertTrue(row(list(hourly), 3), row(list(hourly), 3).startsWith("1.20 / Available water / Water input / 1.00 in / Irrigation"));
    }

    @Test
    public void deleteRainIrrigationThroughItsSheet() throws Exception {
        int fs = seedSeason(this, 15);
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U").put("precipitation", 0.5).put("irrigation", 0));
        EditIrrigationViewController edit = openEntry(EditIrrigationViewController.class);
        // The question checked is the one for this entry type; each editor has its own.
        deleteThroughSheet(edit, "Are you sure you want to delete this rain/irrigation entry?");
        assertTrue(stored("entries", fs).isEmpty());
    }

    @Test
    public void editSoilMoistureFromHourlyRow() throws Exception {
        int fs = seedSeason(this, 15);
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U_s").put("soilPotential8", 30).put("soilPotential16", 40).put("soilPotential24", 50));
        EditSoilMoistureViewController edit = openEntry(EditSoilMoistureViewController.class);
        ListView form = list(edit);
        // Zeroing all three depths counts as no reading at all, so the save is refused just as on
        // an empty form.
        for (String depth : new String[] {"SP8", "SP16", "SP24"}) {
            click(form, find(form, depth));
            typeInDialog("0");
        }
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("Enter at least one soil water potential reading, or add a note.", latestMessage());

        // The notes input is the row right after the "NOTES" header.
        int notes = find(form, "NOTES") + 1;
        OutputJobsTest.type(form, notes, "Wet corner");
        click(form, find(form, "SP16"));
        typeInDialog("45");
        // The reading redraws the rows; the notes box shows the typed notes again.
        assertEquals("Wet corner", ((TextView) form.getAdapter().getView(notes, null, form).findViewById(R.id.text1)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        HourlyOutputViewController hourly = HourlyOutputViewController.getActivityInstance();
        await("saved and hourly reloaded", () -> edit.isFinishing() && hourly.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        JSONObject entry = stored("entries", fs).get(0);
        assertEquals(45.0, entry.getDouble("soilPotential16"), 0);
        assertEquals(0.0, entry.getDouble("soilPotential8"), 0);
        // Notes are saved under "comment", alongside the one depth left nonzero.
        assertEquals("Wet corner", entry.getString("comment"));
        assertTrue(row(list(hourly), 3), row(list(hourly), 3).contains("SP8 0.0 | SP16 45.0 | SP24 0.0"));
    }

    @Test
    public void deleteSoilMoistureThroughItsSheet() throws Exception {
        int fs = seedSeason(this, 15);
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U_s").put("soilPotential8", 30).put("soilPotential16", 40).put("soilPotential24", 50));
        EditSoilMoistureViewController edit = openEntry(EditSoilMoistureViewController.class);
        deleteThroughSheet(edit, "Are you sure you want to delete this soil moisture entry?");
        assertTrue(stored("entries", fs).isEmpty());
    }

    @Test
    public void editTemperatureFromHourlyRow() throws Exception {
        int fs = seedSeason(this, 15);
        // Stored as 35°C max and 20°C min; the editor shows them in °F.
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U_t").put("maxTemperature", 35).put("minTemperature", 20));
        EditTemperatureViewController edit = openEntry(EditTemperatureViewController.class);
        ListView form = list(edit);
        assertEquals("Edit Soil Temperature", edit.getSupportActionBar().getTitle());

        click(form, find(form, "Min"));
        // A minimum of 95°F equals the 95°F maximum (35°C), so the save is refused.
        typeInDialog("95");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("The maximum temperature must be higher than the minimum temperature.", latestMessage());

        click(form, find(form, "Min"));
        typeInDialog("77");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        HourlyOutputViewController hourly = HourlyOutputViewController.getActivityInstance();
        await("saved and hourly reloaded", () -> edit.isFinishing() && hourly.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        JSONObject entry = stored("entries", fs).get(0);
        assertEquals(35.0, entry.getDouble("maxTemperature"), 0.001);
        // 77°F becomes (77 − 32) × 5 / 9 = 25°C, while the untouched maximum stays 35°C.
        assertEquals(25.0, entry.getDouble("minTemperature"), 0.001);
        assertTrue(row(list(hourly), 3), row(list(hourly), 3).contains("95°F / Max temperature / Registered in the app / 77°F / Min temperature"));
    }

    @Test
    public void deleteTemperatureThroughItsSheet() throws Exception {
        int fs = seedSeason(this, 15);
        seedEntry(this, fs, 1, 10, new JSONObject().put("source", "U_t").put("maxTemperature", 35).put("minTemperature", 20));
        EditTemperatureViewController edit = openEntry(EditTemperatureViewController.class);
        deleteThroughSheet(edit, "Are you sure you want to delete this temperature entry?");
        assertTrue(stored("entries", fs).isEmpty());
    }

    @Test
    public void entryValidationRules() {
        ValidationMethods rules = new ValidationMethods(app);
        HourlyOutput water = new HourlyOutput();
        water.setRain(0.0);
        water.setIrrigation(0.0);
        // The date is checked before the amounts, so an undated entry gets "Select a date." even
        // though its amounts are empty too.
        assertEquals("Select a date.", failure(rules.validateIrrigationEntry(water)));
        water.setDate(new Date());
        assertEquals("Enter the rain or irrigation amount, or add a note.", failure(rules.validateIrrigationEntry(water)));
        // A note that is set, even to an empty string, is enough for an entry with no rain or
        // irrigation.
        water.setObservation("");
        assertEquals(null, failure(rules.validateIrrigationEntry(water)));

        HourlyOutput soil = new HourlyOutput();
        soil.setSp8(0.0);
        soil.setSp16(0.0);
        soil.setSp24(0.0);
        assertEquals("Select a date.", failure(rules.validateSoilMoistureEntry(soil)));
        soil.setDate(new Date());
        assertEquals("Enter at least one soil water potential reading, or add a note.", failure(rules.validateSoilMoistureEntry(soil)));
        // Any single nonzero depth makes a soil moisture entry valid.
        soil.setSp24(1.0);
        assertEquals(null, failure(rules.validateSoilMoistureEntry(soil)));

        HourlyOutput temperature = new HourlyOutput();
        // 80 and 80 are refused and 81 over 80 passes, so the maximum must be strictly higher.
        temperature.setMaxTemp(80.0);
        temperature.setMinTemp(80.0);
        assertEquals("Select a date.", failure(rules.validateTemperatureEntry(temperature)));
        temperature.setDate(new Date());
        assertEquals("The maximum temperature must be higher than the minimum temperature.", failure(rules.validateTemperatureEntry(temperature)));
        temperature.setMaxTemp(81.0);
        assertEquals(null, failure(rules.validateTemperatureEntry(temperature)));

        Date latest = new Date();
        // 29 days and 1 hour before the latest output passes, exactly 30 days fails with 3 as the
        // last argument, the same date passes with 1, and a null latest date always passes.
        water.setDate(new Date(latest.getTime() - 29 * DateUtils.DAY_IN_MILLIS - DateUtils.HOUR_IN_MILLIS));
        assertTrue(rules.validateDataEntry(water, latest, 3).getValid());
        water.setDate(new Date(latest.getTime() - 30 * DateUtils.DAY_IN_MILLIS));
        assertFalse(rules.validateDataEntry(water, latest, 3).getValid());
        assertTrue(rules.validateDataEntry(water, latest, 1).getValid());
        assertTrue(rules.validateDataEntry(water, null, 3).getValid());
    }

    @Test
    public void entryThirtyDaysBeforeLatestOutputAsksFirst() throws Exception {
        // A season long enough that a date 40 days back still gets its own section on the daily
        // list.
        int fs = seedSeason(this, 45);
        DailyOutputViewController daily = openDaily(this);
        shadowOf(daily).clickMenuItem(R.id.action_input_data);
        sheetItem(daily, R.id.rain_and_irrigation).performClick();
        AddIrrigationViewController add = startNext(AddIrrigationViewController.class);
        ListView form = list(add);
        pickDateAndTime(form, 40, 8, 0);
        // Row 5 is the rain input; "125" is stored as 1.25 inches of precipitation.
        click(form, 5);
        typeInDialog("125");

        shadowOf(add).clickMenuItem(R.id.action_save);
        // Such an old entry asks for confirmation first, and nothing is stored until the positive
        // button is pressed.
        assertEquals("This entry is more than 30 days older than the latest model run. Do you want to save it anyway?", latestMessage());
        assertTrue(stored("entries", fs).isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("saved and its day loaded", () -> add.isFinishing() && list(daily).getVisibility() == View.VISIBLE);

        assertEquals(1.25, stored("entries", fs).get(0).getDouble("precipitation"), 0);
        // The day's section header is found by its date; the new entry is the row directly below
        // it.
        int section = find(list(daily), day(40));
        assertTrue(row(list(daily), section + 1), row(list(daily), section + 1).contains("1.25 in / Rain / Registered at 8:00 AM"));
    }

    @Test
    public void failedSaveShowsConnectionError() throws Exception {
        seedSeason(this, 15);
        HourlyOutputViewController hourly = openHourly(this, openDaily(this), 1);
        shadowOf(hourly).clickMenuItem(R.id.action_input_data);
        sheetItem(hourly, R.id.rain_and_irrigation).performClick();
        AddIrrigationViewController add = startNext(AddIrrigationViewController.class);
        // On a form opened from the hourly sheet there are no date and time rows, and row 3 takes
        // the typed amount.
        click(list(add), 3);
        typeInDialog("050");

        // From here on the app's requests fail, so the save can only end in the connection
        // message.
        serverDown(true);
        shadowOf(add).clickMenuItem(R.id.action_save);
        await("failed", () -> "Could not reach the server. Check your internet connection and try again.".equals(latestMessage()));
        // A failed save keeps the form open and enables Save again so the user can retry.
        assertFalse(add.isFinishing());
        assertTrue(menuItem(add, R.id.action_save).isEnabled());
    }

    // ---- helpers ----

    /** Opens yesterday's hourly outputs and taps the row of the one entry seeded at 10:00. */
    private <T extends AppCompatActivity> T openEntry(Class<T> editor) throws Exception {
        // Row 2 is the header of the seeded 10:00 entry and row 3 its entry row, which opens the
        // matching editor.
        HourlyOutputViewController hourly = openHourly(this, openDaily(this), 1);
        assertTrue(row(list(hourly), 2), row(list(hourly), 2).startsWith("10:00 AM from User"));
        click(list(hourly), 3);
        // Returns the editor that the tap started, typed as the given class.
        return startNext(editor);
    }

    /** Menu Delete, then the sheet's delete row: the editor closes and the hourly list loses the row. */
    private void deleteThroughSheet(AppCompatActivity edit, String question) {
        // The sheet's delete row reuses the remove_farm_user id used by the farm delete sheet.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        assertEquals(question, ((TextView) sheetItem(edit, R.id.title)).getText().toString());
        sheetItem(edit, R.id.remove_farm_user).performClick();
        HourlyOutputViewController hourly = HourlyOutputViewController.getActivityInstance();
        // Once the seeded entry is gone the hourly list has three rows, starting with the model's
        // 11:00 PM output.
        await("deleted and hourly reloaded", () -> edit.isFinishing() && count(list(hourly)) == 3);
        assertEquals("11:00 PM from Model", row(list(hourly), 0));
    }

    /**
     * Turns a result into one string for assertEquals: null when it passes, otherwise its message.
     */
    private static String failure(ValidationReturn result) {
        return result.getValid() ? null : result.getMessage();
    }

    /** Picks a day and a time on the date and time rows (1 and 3) of a form opened from the daily sheet. */
    private void pickDateAndTime(ListView form, int daysAgo, int hour, int minute) {
        click(form, 1);
        // Counts back by calendar days from now, so the same day(n) used in the row asserts is
        // picked.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // Sets the date on the dialog the row tap opened, then confirms it with the positive
        // button so the form receives it.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        click(form, 3);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private Dialog latestDialog() {
        // Runs pending UI work first, so the dialog opened by the preceding click is the latest
        // one.
        idle();
        return ShadowDialog.getLatestDialog();
    }
}
