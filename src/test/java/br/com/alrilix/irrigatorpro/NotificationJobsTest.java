/*
 * Runs the notifications list, the Firebase push message service and the about screen through
 * their user flows. Each test creates an account, keeps its id in user for log lookups, and
 * launches signed in. The open helper goes from the fields menu to the notifications screen and
 * waits for its first load. Checks cover screen rows, started activities, posted system
 * notifications and stored log entries.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import br.com.alrilix.irrigatorpro.view.AboutViewController;
import br.com.alrilix.irrigatorpro.view.NotificationsViewController;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Notifications, the push message service and the about screen. The stand-in makes
 * one irrigation notification for a field season on each day its days to irrigation drops
 * below 1, so fields planted on different days notify on different days.
 */
public class NotificationJobsTest extends AppTestCase {

    /**
     * Account of the current test; logs(user, type) reads this user's log entries.
     */
    private int user;

    /**
     * Day sections, newest first, rows "farm | field" with the message; pull to refresh adds
     * the notification of a field planted on the same day as Pivot 1 to that day's section.
     */
    @Test
    public void notificationsByDayWithPullToRefresh() throws Exception {
        // Fields planted 40 and 30 days ago notify on different days, so the list has two day
        // sections, with the newer day and "Pivot 2" first.
        user = createAccount();
        int farm = seedFarm(user, "North Farm");
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);
        seedFieldSeason(seedField(farm, "Pivot 2"), "B2", 30);
        NotificationsViewController notifications = open(launchSignedIn());
        assertEquals("Notifications", notifications.getSupportActionBar().getTitle());

        List<String> rows = rows(list(notifications));
        // Five rows: day header, "Pivot 2" row, day header, "Pivot 1" row, and an empty footer.
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("North Farm | Pivot 2 / Irrigate today", "North Farm | Pivot 1 / Irrigate today", ""),
                Arrays.asList(rows.get(1), rows.get(3), rows.get(4)));
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Headers are in MM/dd/yyyy form; after parsing, the first must be the later day.
        assertTrue(rows.get(0) + " after " + rows.get(2), day.parse(rows.get(0)).after(day.parse(rows.get(2))));

        tap(list(notifications), 1);
        // Tapping a notification row starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // "Pivot 3" is planted 40 days ago, like "Pivot 1", so its notification joins the older
        // section and the list grows from 5 to 6 rows.
        seedFieldSeason(seedField(farm, "Pivot 3"), "C3", 40);
        pullToRefresh(notifications);
        await("refreshed", () -> rows(list(notifications)).size() == 6);
        assertEquals(Arrays.asList(rows.get(0), rows.get(1), rows.get(2), rows.get(3), "North Farm | Pivot 3 / Irrigate today", ""),
                rows(list(notifications)));
        // Exactly one "N" log entry for this user.
        await("log", () -> logs(user, "N").size() == 1);
    }

    /** The empty state, then a refresh with the server out of reach. */
    @Test
    public void noNotificationsAndServerFailure() throws Exception {
        user = createAccount();
        NotificationsViewController notifications = open(launchSignedIn());
        // A new account with no farm has no notifications: the center text shows the empty message
        // and there are no rows.
        assertEquals(app.getString(R.string.no_recent_notifications), centerText(notifications));
        assertEquals(0, rows(list(notifications)).size());

        // A base URL on a closed port makes the refresh fail, so the center text switches to the
        // connection error label.
        appDelegate.setDefaultUrl(closedPort() + "/api/v1");
        pullToRefresh(notifications);
        awaitMessage(R.string.connection_error_message);
        assertEquals(app.getString(R.string.connection_error_label), centerText(notifications));
    }

    /**
     * A push message with a "message" entry posts a notification, one without it none; the tap
     * opens the notifications screen.
     */
    @Test
    public void pushMessageOpensTheNotifications() throws Exception {
        user = createAccount();
        seedFieldSeason(seedField(seedFarm(user, "North Farm"), "Pivot 1"), "A1", 40);
        launchSignedIn();

        // The service is built directly and fed messages: one without a "message" entry posts
        // nothing, and one with it posts a single notification.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage("/topics/irrigation", Collections.emptyMap()));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage("/topics/irrigation",
                Collections.singletonMap("message", "Pivot 1 needs irrigation today")));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Irrigation Scheduler", shadowOf(notification).getContentTitle());
        assertEquals("Pivot 1 needs irrigation today", shadowOf(notification).getContentText());
        // Auto-cancel is set, so tapping the notification removes it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Sending the content intent opens the notifications screen, which then loads the seeded
        // field's notification.
        notification.contentIntent.send();
        NotificationsViewController notifications = startNext(NotificationsViewController.class);
        await("loaded", () -> notifications.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("North Farm | Pivot 1 / Irrigate today", rows(list(notifications)).get(1));
    }

    /** The about row and each partner row open their web address; the footer shows the version. */
    @Test
    public void aboutOpensThePartnerSites() throws Exception {
        user = createAccount();
        FieldsViewController fields = launchSignedIn();
        shadowOf(fields).clickMenuItem(R.id.action_about);
        AboutViewController about = startNext(AboutViewController.class);
        assertEquals("About", about.getSupportActionBar().getTitle());
        ListView list = list(about);
        List<String> rows = rows(list);
        // Row 4 is the "DEVELOPMENT" header, and row 7 is the footer with the version.
        assertEquals("DEVELOPMENT", rows.get(4));
        assertTrue(rows.get(7), rows.get(7).endsWith("Irrigation Scheduler. All rights reserved. / v2.0.5"));

        List<String> opened = new ArrayList<>();
        // Rows 0 to 3 and 5 are the ones that open links; each must start an ACTION_VIEW intent,
        // and the label before " / " is paired with its address.
        for (int position : new int[] {0, 1, 2, 3, 5}) {
            click(list, position);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(rows.get(position).split(" / ")[0] + " " + intent.getData());
        }
        assertEquals(Arrays.asList("Irrigation Scheduler http://www.example.com",
                "Flint River Partnership http://www.flintriverwater.org", "United States Department of Agriculture http://www.usda.gov",
                "University of Georgia http://www.uga.edu", "App developer http://www.example.com"), opened);

        // The five clicks leave four "A_w" entries with contentIds 1 to 4. The ids are sorted
        // because the entries need not arrive in click order. There is also one "A" entry.
        await("logs", () -> logs(user, "A_w").size() == 4);
        List<Integer> contents = new ArrayList<>();
        for (JSONObject log : logs(user, "A_w")) {
            contents.add(log.getInt("contentId"));
        }
        Collections.sort(contents);
        assertEquals(Arrays.asList(1, 2, 3, 4), contents);
        assertEquals(1, logs(user, "A").size());
    }

    // ---- helpers ----

    /** Fields menu Notifications: the screen, once its first load has ended. */
    private NotificationsViewController open(FieldsViewController fields) {
        // The menu click goes through the activity shadow, and the wait ends when the progress bar
        // is no longer visible.
        shadowOf(fields).clickMenuItem(R.id.action_notifications);
        NotificationsViewController notifications = startNext(NotificationsViewController.class);
        await("loaded", () -> notifications.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return notifications;
    }
}
