package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class SessionJobsTest extends AppTestCase {

    @Test
    public void launchSignsInWithStoredCredentials() throws Exception {
        int user = createAccount();
        int farm = seedFarm(user, "North Farm");
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);
        FieldsViewController fields = launchSignedIn();
        System.out.println("TITLE " + fields.getSupportActionBar().getTitle() + " | " + fields.getSupportActionBar().getSubtitle());
        System.out.println("ROWS " + rows((ListView) fields.findViewById(R.id.list)));
        assertTrue(server.table("deviceTokens").size() > 0);
    }
}
