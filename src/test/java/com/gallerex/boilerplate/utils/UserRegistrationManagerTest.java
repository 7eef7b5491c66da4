/*
 * Runs UserRegistrationManager first with no server and then against a local AppServer, checking
 * that each failure's reason reaches the Outcome and that the same calls succeed once the server
 * can answer. The order of calls matters: the version sync fails before registration because the
 * server knows no user yet, and passes after it.
 */
package com.gallerex.boilerplate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallerex.boilerplate.base.FbbApplication;
import com.gallerex.boilerplate.base.FbbApplicationTest;
import com.gallerex.boilerplate.example.ExampleStart.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegistrationManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void failuresReachTheListenersWithTheirReasonAndAreTriedAgain() throws Exception {
        // No AppServer is running yet, so the reason must be a refused connection.
        assertTrue(ask(true).startsWith("java.net.ConnectException"));

        // The server takes 1.0 as the newest version and reports hasVersionChanged only when the
        // sent version differs from it.
        AppServer server = FbbApplicationTest.startAppServer("1.0");
        try {
            // No user is registered yet, so the server answers the sync with 404.
            assertTrue(ask(false).startsWith("java.io.IOException: Server answered 404"));
            assertEquals("successful", ask(true));
            assertEquals("successful", ask(false));
            // The first registered user gets id 1, because ids count up from the number of users
            // already stored.
            assertEquals("1.0", server.appVersions.get("1"));
            // The app sent 1.0, the same as the newest version, so no update details are expected.
            assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    /** Asks for the registration, or else the app version sync, and gives the outcome. */
    private String ask(boolean registration) throws Exception {
        Outcome outcome = new Outcome();
        if (registration) {
            UserRegistrationManager.getInstance(app).registerUserIfNotYetRegistered(outcome);
        } else {
            UserRegistrationManager.getInstance(app).checkAndSyncCurrentAppVersionWithServer(outcome);
        }
        return outcome.await();
    }
}
