/*
 * Robolectric tests drive the farm-users screen, reached from the fields screen through the
 * edit-farm map and form, against the server tables inherited from AppTestCase. Each test seeds
 * accounts and farm-user links with account and link, opens the screen with openFarmUsers, acts
 * through choose, menu or invite, and then awaits the row texts, the message of the last alert
 * dialog or the server rows. The jobs tests cover listing, inviting, resending, admin changes,
 * contact mail, removal and leaving a farm. The rules tests cover email checks, invite replies,
 * menu items per row kind, admin-only access and connection errors. openFarmUsers keeps the map
 * and form screens in fields so later steps can use or check them.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import br.com.alrilix.irrigatorpro.fragment_setup.DeleteFarmUsersBottomSheetFragment;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteInvitationBottomSheetFragment;
import br.com.alrilix.irrigatorpro.fragment_setup.DeleteSelfFarmUsersBottomSheetFragment;
import br.com.alrilix.irrigatorpro.view.EditFarmLocationViewController;
import br.com.alrilix.irrigatorpro.view.EditFarmViewController;
import br.com.alrilix.irrigatorpro.view.FarmUsersViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The users of a farm, from Fields → edit farm → farm users. */
public class FarmUserJobsTest extends AppTestCase {

    /**
     * Set by openFarmUsers; leavesAFarmOfAnotherAccount checks that this screen finishes once the
     * user leaves the farm.
     */
    private EditFarmLocationViewController map;
    /**
     * Also set by openFarmUsers; farmUsersAreForAdminsOnly taps its farm-user menu item again
     * after the users screen has closed.
     */
    private EditFarmViewController form;

    // ---- jobs ----

    @Test
    public void listsTheFarmUsersAndRefreshes() throws Exception {
        // The second link is an accepted non-admin account; the third has no userId, so it is
        // listed as a pending invitation.
        int farm = seedFarm(createAccount(), "North Farm");
        link(farm, account("bob"), "bob", false, true);
        link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // The first row is the signed-in admin, and each expected list in these tests ends with an
        // empty row text.
        assertEquals(Arrays.asList("Ann / Admin / " + email, "Bob / " + mail("bob"),
                "carol / Invitation sent / " + mail("carol"), ""), rows(list(users)));
        // Opening the screen must leave a log of type Fu whose contentId is this farm's id.
        assertTrue(where("logs", "type", "Fu").stream().anyMatch(l -> l.optInt("contentId") == farm));

        // This link is added after the list has loaded, so its row can only appear through the
        // reload that pull-to-refresh starts.
        link(farm, null, "dan", false, false);
        pullToRefresh(users);
        await("refreshed", () -> rows(list(users)).contains("dan / Invitation sent / " + mail("dan")));
    }

    @Test
    public void invitesAUserByEmail() throws Exception {
        seedFarm(createAccount(), "North Farm");
        account("bob");
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // The dialog rejects this address before any request, so no farmUsers row carries it.
        invite(users, "user@domain");
        assertEquals(app.getString(R.string.type_valid_email), message());
        assertTrue(where("farmUsers", "email", "user@domain").isEmpty());

        // An address that already has an account is linked at once: the row is accepted, not
        // admin, and shown without Invitation sent.
        invite(users, mail("bob"));
        await("invitation sent", () -> (app.getString(R.string.an_invitation_was_sent_to) + " " + mail("bob")).equals(message())
                && rows(list(users)).contains("Bob / " + mail("bob")));
        JSONObject row = where("farmUsers", "email", mail("bob")).get(0);
        assertTrue(row.getBoolean("accepted"));
        assertFalse(row.getBoolean("admin"));
    }

    @Test
    public void resendsAPendingInvitation() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        int carol = link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // Row 0 is the signed-in user, so position 1 is the pending invitation.
        choose(users, 1, app.getString(R.string.resend_invitation));
        await("resent", () -> (app.getString(R.string.an_invitation_was_sent_to) + " " + mail("carol")).equals(message()));
        // link seeds invitesSent with 1, so one resend makes it 2.
        assertEquals(2, byId("farmUsers", carol).getInt("invitesSent"));
    }

    @Test
    public void grantsAndRevokesAdmin() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        int bob = link(farm, account("bob"), "bob", false, true);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // Both choices act on the same row; its text gains and then loses Admin while the screen
        // stays open.
        choose(users, 1, app.getString(R.string.make_farm_admin));
        await("made admin", () -> rows(list(users)).contains("Bob / Admin / " + mail("bob")));
        assertTrue(byId("farmUsers", bob).getBoolean("admin"));

        choose(users, 1, app.getString(R.string.disable_admin_privileges));
        await("admin revoked", () -> rows(list(users)).contains("Bob / " + mail("bob")));
        assertFalse(byId("farmUsers", bob).getBoolean("admin"));
        assertFalse(users.isFinishing());
    }

    @Test
    public void contactsAUserByMail() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        link(farm, account("bob"), "bob", false, true);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        choose(users, 1, app.getString(R.string.contact));
        // Contact starts an ACTION_VIEW intent whose mailto URI holds the row's email followed by
        // a subject query.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString(), mail.getData().toString().startsWith("mailto:" + mail("bob") + "?subject="));
    }

    @Test
    public void removesAnotherUser() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        int bob = link(farm, account("bob"), "bob", false, true);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        choose(users, 1, app.getString(R.string.delete_farm_user));
        // The title of the confirmation sheet names the user who will be removed.
        View sheet = sheet(users, DeleteFarmUsersBottomSheetFragment.class).getView();
        assertEquals(app.getString(R.string.are_you_sure_delete_farm_user) + " Bob " + app.getString(R.string.from_your_farm),
                ((android.widget.TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.remove_farm_user).performClick();
        // Only the signed-in row and the trailing empty row remain once the removal is done.
        await("removed", () -> rows(list(users)).equals(Arrays.asList("Ann / Admin / " + email, "")));
        assertNull(byId("farmUsers", bob));
    }

    @Test
    public void cancelsAPendingInvitation() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        int carol = link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        choose(users, 1, app.getString(R.string.delete_invitation));
        // A pending invitation gets a different sheet, whose title carries the invited email
        // instead of a name.
        View sheet = sheet(users, DeleteInvitationBottomSheetFragment.class).getView();
        assertEquals(app.getString(R.string.delete_invitation_message, mail("carol")),
                ((android.widget.TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.remove_farm_user).performClick();
        await("cancelled", () -> rows(list(users)).equals(Arrays.asList("Ann / Admin / " + email, "")));
        assertNull(byId("farmUsers", carol));
    }

    @Test
    public void leavesAFarmOfAnotherAccount() throws Exception {
        int me = createAccount();
        int river = seedFarm(account("olga"), "River Farm");
        // With a null name, link uses the signed-in email and the name Ann, so the signed-in
        // account is an accepted admin of a farm owned by another account.
        int mine = link(river, me, null, true, true);
        seedFarm(me, "Home Farm");
        FieldsViewController fields = launchSignedIn();
        // The other account's farm is created before Home Farm and is the one the fields screen
        // shows first.
        assertEquals("River Farm", fields.getSupportActionBar().getTitle().toString());
        FarmUsersViewController users = openFarmUsers(fields);
        assertEquals(Arrays.asList("Olga / Admin / " + mail("olga"), "Ann / Admin / " + email, ""), rows(list(users)));

        // Here row 1 is the signed-in user, so removal opens the sheet that asks to leave the
        // farm.
        choose(users, 1, app.getString(R.string.delete_farm_user));
        View sheet = sheet(users, DeleteSelfFarmUsersBottomSheetFragment.class).getView();
        assertEquals(app.getString(R.string.leave_farm_message, "River Farm"),
                ((android.widget.TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.remove_farm_user).performClick();
        // Leaving closes the users screen and switches the fields screen to the remaining farm;
        // the map and form must be finished too.
        await("left the farm", () -> users.isFinishing() && "Home Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        assertTrue(form.isFinishing() && map.isFinishing());
        assertNull(byId("farmUsers", mine));
        assertEquals(1, appDelegate.getFarms().size());
    }

    // ---- rules ----

    @Test
    public void inviteDialogChecksTheEmail() throws Exception {
        seedFarm(createAccount(), "North Farm");
        FarmUsersViewController users = openFarmUsers(launchSignedIn());
        // Counted first so the check below proves that neither rejected address wrote a row.
        int links = server.table("farmUsers").size();

        // An empty address gets type_email; text without an @ gets type_valid_email.
        invite(users, "");
        assertEquals(app.getString(R.string.type_email), message());
        invite(users, "grower.farm.example");
        assertEquals(app.getString(R.string.type_valid_email), message());
        assertEquals(links, server.table("farmUsers").size());
    }

    @Test
    public void inviteRepliesLeadWhereTheCodeSays() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        link(farm, account("bob"), "bob", false, true);
        int carol = link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // An address that already has an account gets the already-registered reply.
        invite(users, mail("bob"));
        await("user present", () -> (mail("bob") + " " + app.getString(R.string.farm_user_already_registered)).equals(message()));

        // An address with a pending invitation gets a question dialog; its positive button
        // resends, raising invitesSent from 1 to 2.
        invite(users, mail("carol"));
        await("email present", () -> (mail("carol") + " " + app.getString(R.string.farm_user_invitation_already_sent)).equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("resent", () -> (app.getString(R.string.an_invitation_was_sent_to) + " " + mail("carol")).equals(message()));
        assertEquals(2, byId("farmUsers", carol).getInt("invitesSent"));

        // Added before the invite and counted after, so the dan row proves the screen reloads
        // after the invalid-email reply, and an unchanged count proves that reply wrote nothing.
        link(farm, null, "dan", false, false);
        int links = server.table("farmUsers").size();
        invite(users, "first.last@farm");
        await("email invalid", () -> (app.getString(R.string.the_email) + " first.last@farm " + app.getString(R.string.invalid_email)).equals(message()));
        await("reloaded", () -> rows(list(users)).contains("dan / Invitation sent / " + mail("dan")));
        assertEquals(links, server.table("farmUsers").size());
    }

    @Test
    public void contextMenuOffersItemsByRowKind() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        link(farm, account("bob"), "bob", false, true);
        link(farm, account("dan"), "dan", true, true);
        link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());

        // The signed-in row offers only Contact; an accepted non-admin adds Make farm admin and
        // Remove user; an admin gets Remove admin privileges instead; an invitation shows its
        // email as the header and offers Resend and Delete invitation.
        assertEquals("Ann: [Contact]", menu(users, 0));
        assertEquals("Bob: [Make farm admin, Contact, Remove user]", menu(users, 1));
        assertEquals("Dan: [Remove admin privileges, Contact, Remove user]", menu(users, 2));
        assertEquals(mail("carol") + ": [Resend invitation, Contact, Delete invitation]", menu(users, 3));
    }

    @Test
    public void farmUsersAreForAdminsOnly() throws Exception {
        int me = createAccount();
        int river = seedFarm(account("olga"), "River Farm");
        int mine = link(river, me, null, true, true);
        FieldsViewController fields = launchSignedIn();
        FarmUsersViewController users = openFarmUsers(fields);

        // As admin of another account's farm, the signed-in user sits at row 1 with the admin
        // items.
        assertEquals("Ann: [Remove admin privileges, Contact, Remove user]", menu(users, 1));
        // Dropping one's own admin rights closes the screen instead of updating the row.
        choose(users, 1, app.getString(R.string.disable_admin_privileges));
        await("screen closed", users::isFinishing);
        assertFalse(byId("farmUsers", mine).getBoolean("admin"));

        // Without admin rights the form's farm-user item shows a denial naming the owner's email
        // and the farm, and starts no activity.
        shadowOf(form).clickMenuItem(R.id.action_farm_user);
        assertEquals(app.getString(R.string.access_denied_farm_user) + " " + mail("olga") + " " + app.getString(R.string.to_request)
                + " River Farm " + app.getString(R.string.admin_privileges), message());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowTheConnectionError() throws Exception {
        int farm = seedFarm(createAccount(), "North Farm");
        int bob = link(farm, account("bob"), "bob", false, true);
        int carol = link(farm, null, "carol", false, false);
        FarmUsersViewController users = openFarmUsers(launchSignedIn());
        String error = app.getString(R.string.connection_error_message);
        // The rows vanish from the server after the list has loaded, so every action on them fails
        // with connection_error_message.
        remove("farmUsers", bob);
        remove("farmUsers", carol);

        choose(users, 1, app.getString(R.string.make_farm_admin));
        await("admin failed", () -> error.equals(message()));
        // Dismissed so the next message() reads the next failure's dialog rather than this one,
        // which would still be showing.
        dismissMessage();
        choose(users, 1, app.getString(R.string.delete_farm_user));
        sheet(users, DeleteFarmUsersBottomSheetFragment.class).getView().findViewById(R.id.remove_farm_user).performClick();
        await("remove failed", () -> error.equals(message()));
        dismissMessage();
        choose(users, 2, app.getString(R.string.resend_invitation));
        await("resend failed", () -> error.equals(message()));
        dismissMessage();

        // Removing the farm as well makes both the invite and the reload fail.
        remove("farms", farm);
        invite(users, mail("erin"));
        await("invite failed", () -> error.equals(message()));
        dismissMessage();
        pullToRefresh(users);
        await("load failed", () -> error.equals(message()));
    }

    // ---- helpers ----

    /** Fields → edit farm (map, then form) → farm users, loaded. */
    private FarmUsersViewController openFarmUsers(FieldsViewController fields) {
        // startNext takes started activities in order, so the map must be taken before the form it
        // leads to.
        shadowOf(fields).clickMenuItem(R.id.action_edit_farm);
        map = startNext(EditFarmLocationViewController.class);
        form = startNext(EditFarmViewController.class);
        shadowOf(form).clickMenuItem(R.id.action_farm_user);
        FarmUsersViewController users = startNext(FarmUsersViewController.class);
        // Waits for more than one item, since every loaded list holds at least the signed-in row
        // and the empty row.
        await("farm users loaded", () -> list(users).getAdapter() != null && list(users).getAdapter().getCount() > 1);
        return users;
    }

    private String mail(String name) {
        // Puts the name and a dot in front of the signed-in email, giving each seeded person a
        // distinct address.
        return name + "." + email;
    }

    /** An account of another person, named after the start of its email. */
    private int account(String name) throws Exception {
        // Capitalizes the first letter, so bob becomes Bob, which is the name the rows show; the
        // id of the inserted row is returned.
        return server.insert("users", new JSONObject().put("name", name.substring(0, 1).toUpperCase() + name.substring(1))
                .put("lastname", "Smith").put("email", mail(name)).put("password", "x").put("profile", "OPERATOR"));
    }

    /** A farm-user link; with no account, a pending invitation of that name's email. */
    private int link(int farmId, Integer userId, String name, boolean admin, boolean accepted) throws Exception {
        // A null userId makes a pending invitation; a null name links the signed-in email under
        // the name Ann. invitesSent starts at 1 and owner is always false.
        return server.insert("farmUsers", new JSONObject().put("farmId", farmId).put("userId", userId)
                .put("email", name == null ? email : mail(name)).put("name", name == null ? "Ann" : name)
                .put("admin", admin).put("owner", false).put("accepted", accepted).put("active", true).put("invitesSent", 1));
    }

    /** The row goes from the stand-in as if another device had removed it. */
    private static void remove(String table, int id) {
        // Holds the lock on server while the row is removed, so the change does not interleave
        // with other code that synchronizes on it.
        synchronized (server) {
            server.table(table).remove(byId(table, id));
        }
    }

    /** Taps a row; the context menu it opens, as "header: [items]". */
    private String menu(FarmUsersViewController users, int position) {
        AlertDialog dialog = tapRow(users, position);
        List<String> items = new ArrayList<>();
        // Collects each item title from the dialog's list adapter.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        String text = shadowOf(dialog).getTitle() + ": " + items;
        // Dismissed so the next tapRow does not find this dialog as the latest one.
        dialog.dismiss();
        return text;
    }

    private AlertDialog tapRow(FarmUsersViewController users, int position) {
        ListView list = list(users);
        // Idle first so the list has laid out its child views.
        idle();
        // getChildAt counts only visible children, hence the offset by the first visible position;
        // the position is passed as the id too.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Idle again so the click's context menu is shown before it is fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a row and picks the context-menu item of that title. */
    private void choose(FarmUsersViewController users, int position, String title) {
        AlertDialog dialog = tapRow(users, position);
        // Picks the first item whose title matches and returns; a title not offered fails the test
        // with an AssertionError.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    /** Menu "add user" → types the email in the dialog → Send. */
    private void invite(FarmUsersViewController users, String address) {
        shadowOf(users).clickMenuItem(R.id.action_add_farm_user);
        // typeInDialog fills the add-user dialog with the address and sends it.
        typeInDialog(address);
    }

    /** The message of the alert dialog shown last, or null (also for dialogs without one). */
    private String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog exists, when the last one is no longer showing, or when it has no
        // message.
        CharSequence text = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return text == null ? null : text.toString();
    }
}
