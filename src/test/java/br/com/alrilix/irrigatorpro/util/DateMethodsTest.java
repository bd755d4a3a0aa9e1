/*
 * Tests DateMethods' growth-stage date chaining, its stage edits and its token-expiry check under
 * Robolectric. setDateStages fills each stage's start and end from today and the durations.
 * updateDateStages and updateDateStagesEdit re-chain the stages after an edited one.
 * updateDateStagesEdit also records on the shared AppDelegate which stage today falls in. Expected
 * dates are built with the same DateMethods.datePlusDays the code uses, so the tests check the
 * chaining and not the day arithmetic itself.
 */
package br.com.alrilix.irrigatorpro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.alrilix.irrigatorpro.model.GrowthStage;
import br.com.alrilix.irrigatorpro.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateMethodsTest {

    AppDelegate appDelegate;
    DateMethods dateMethods;

    @Before
    public void setUp() {
        // Clearing the shared AppDelegate keeps a user or current growth stage set by one test
        // from reaching the next.
        AppDelegate.setInstance(null);
        appDelegate = AppDelegate.getInstance();
        dateMethods = new DateMethods(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppDelegate.setInstance(null);
    }

    /**
     * Builds stages with 1-based ids and an index equal to their position; for example, stages(0,
     * 10) gives ids 1 and 2 with indexes 0 and 1.
     */
    private ArrayList<GrowthStage> stages(int... durations) {
        ArrayList<GrowthStage> list = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            GrowthStage stage = new GrowthStage();
            stage.setGrowthStagesId(i + 1);
            stage.setDuration(durations[i]);
            stage.setIndex(i);
            list.add(stage);
        }
        return list;
    }

    /**
     * Midnight of the current day in the default time zone, the base that every expected stage
     * date is counted from.
     */
    private Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Compares the two dates as text in the app's API date pattern, so any part of the date the
     * pattern leaves out is ignored.
     */
    private void assertDay(Date expected, Date actual) {
        String pattern = appDelegate.getDateFormatApi();
        assertEquals(dateMethods.dateToString(expected, pattern), dateMethods.dateToString(actual, pattern));
    }

    @Test
    public void setDateStagesChainsStagesFromToday() {
        // With durations 0, 10 and 5, stage 0 starts and ends today, stage 1 starts at that end
        // (today) and ends at today+10. Stage 2 therefore runs from today+10 to today+15: each
        // start is the previous end.
        ArrayList<GrowthStage> list = stages(0, 10, 5);
        assertSame(list, dateMethods.setDateStages(list));

        assertDay(today(), list.get(0).getStartDate());
        assertDay(today(), list.get(0).getEndDate());
        assertDay(today(), list.get(1).getStartDate());
        assertDay(dateMethods.datePlusDays(today(), 10), list.get(2).getStartDate());
        assertDay(dateMethods.datePlusDays(today(), 15), list.get(2).getEndDate());
    }

    @Test
    public void updateDateStagesMovesLaterStagesOnly() {
        // Unedited chain for durations 0, 10, 5, 7: stage 3 would start at today+15.
        ArrayList<GrowthStage> list = dateMethods.setDateStages(stages(0, 10, 5, 7));

        // The stage date screen works on a copy of the listed stage.
        GrowthStage copy = new GrowthStage();
        copy.setIndex(2);
        copy.setDuration(5);
        Date newStart = dateMethods.datePlusDays(today(), 20);
        copy.setStartDate(newStart);
        copy.setEndDate(dateMethods.datePlusDays(newStart, 5));
        // The copy is matched to the listed stage by index 2. Stage 1 is checked to stay put,
        // while stage 3 is re-chained from the copy's end: start today+25, end today+25+7 =
        // today+32.
        dateMethods.updateDateStages(list, copy);

        assertDay(today(), list.get(1).getStartDate());
        assertDay(newStart, list.get(2).getStartDate());
        assertDay(dateMethods.datePlusDays(today(), 25), list.get(3).getStartDate());
        assertDay(dateMethods.datePlusDays(today(), 32), list.get(3).getEndDate());
    }

    @Test
    public void updateDateStagesEditSetsTheStageTodayFallsIn() {
        // Stage 0 runs from today-30 to today-20, and the edited stage 1 from today-5 to today+5.
        // Today lies inside stage 1, so stage 1 is expected as the current stage, and stage 2 is
        // expected to start at stage 1's end, today+5.
        ArrayList<GrowthStage> list = stages(10, 10, 10);
        Date start = dateMethods.datePlusDays(today(), -30);
        list.get(0).setStartDate(start);
        list.get(0).setEndDate(dateMethods.datePlusDays(start, 10));
        GrowthStage edited = list.get(1);
        edited.setStartDate(dateMethods.datePlusDays(today(), -5));
        edited.setEndDate(dateMethods.datePlusDays(edited.getStartDate(), 10));
        appDelegate.setNewCurrentGrowthStage(null);

        dateMethods.updateDateStagesEdit(list, edited);
        assertDay(dateMethods.datePlusDays(today(), 5), list.get(2).getStartDate());
        assertSame(edited, appDelegate.getNewCurrentGrowthStage());

        // Moving the stage into the future makes the stage before it the current one.
        edited.setStartDate(dateMethods.datePlusDays(today(), 3));
        edited.setEndDate(dateMethods.datePlusDays(edited.getStartDate(), 10));
        dateMethods.updateDateStagesEdit(list, edited);
        assertSame(list.get(0), appDelegate.getNewCurrentGrowthStage());
    }

    @Test
    public void tokenExpiry() {
        // Before sign-in the user has no token date.
        appDelegate.setUser(new User());
        assertFalse(dateMethods.checkIfTokenExpired(RuntimeEnvironment.getApplication()));

        User user = new User();
        String pattern = appDelegate.getDatePersistFormatHour();
        // Token dates are kept as text in the persist pattern with hours. One dated three days
        // ahead is not expired, while one dated an hour ago, checked below, is.
        user.setTokenDate(dateMethods.dateToString(dateMethods.datePlusDays(new Date(), 3), pattern));
        appDelegate.setUser(user);
        assertFalse(dateMethods.checkIfTokenExpired(RuntimeEnvironment.getApplication()));

        user.setTokenDate(dateMethods.dateToString(dateMethods.datePlusHours(new Date(), -1), pattern));
        assertTrue(dateMethods.checkIfTokenExpired(RuntimeEnvironment.getApplication()));
    }
}
