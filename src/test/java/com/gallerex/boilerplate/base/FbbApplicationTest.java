/*
 * Checks FbbApplication's start against a local AppServer listening on the port taken from
 * strings.xml. It tests four behaviours: registration and version sync happen once; an uncaught
 * exception is saved and text-logged, then posted on the next start; both storage permissions are
 * needed; and the profile-data cache flag and sync time can be reset. Robolectric creates the app
 * for each test. awaitServerRequests waits for the app's queued requests by adding one more
 * request behind them on the same single-thread queue.
 */
package com.gallerex.boilerplate.base;

import static com.gallerex.boilerplate.example.ExampleStart.awaitServerRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.gallerex.boilerplate.example.ExampleStart.Outcome;
import com.gallerex.boilerplate.utils.ExceptionManager;
import com.gallerex.boilerplate.utils.FbbUtils;
import com.gallerex.boilerplate.utils.UserRegistrationManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FbbApplicationTest {

    /**
     * The server is static, so one instance lives across all tests in the class. Its users,
     * appVersions and exceptions keep growing, so tests read sizes before asserting by index.
     */
    private static AppServer server;
    private final FbbApplication app = (FbbApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // "2.0" is the newest version the server offers, against the app's "1.0", so the sync
        // answer reports an update.
        server = startAppServer("2.0");
    }

    /** Starts the stand-in on the port of the app's server setting, before Robolectric creates the app. */
    public static AppServer startAppServer(String newestAppVersion) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")));
        Matcher port = Pattern.compile("server_base_url\">http://localhost:(\\d+)/").matcher(strings);
        // Fails early when the setting is not a localhost URL with a port.
        assertTrue(port.find());
        return new AppServer(Integer.parseInt(port.group(1)), newestAppVersion);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startRegistersTheUserAndSyncsTheAppVersionOnce() throws Exception {
        awaitServerRequests(app);

        assertTrue(ShadowLog.getLogsForTag("FbbUtils").get(0).msg.contains(FbbApplication.getAppId() + " Started"));
        assertEquals(FbbApplication.PhonePerformanceType.GOOD, FbbApplication.getCurrentPhonePerformanceType());
        // The test takes the newest user's id to be the number of users the server holds.
        String userId = String.valueOf(server.users.size());
        // post() adds the version type's header and body key, and the server records both with the
        // registration.
        assertTrue(server.users.get(userId).startsWith("X-is-ss-love-version {"));
        assertTrue(server.users.get(userId).contains("\"_isSsLoveVersion\":true"));
        assertEquals("1.0", server.appVersions.get(userId));
        assertEquals("2.0", FbbApplication.getNewUpdateAvailableForAppDetails().getString("newestAppVersion"));

        // Once registered and synced, nothing is sent again.
        FbbApplication.setNewUpdateAvailableForAppDetails(null);

        Outcome outcome = new Outcome();
        // The stored synced version already equals the app's, so no request is sent and the update
        // details stay null.
        UserRegistrationManager.getInstance(app).checkAndSyncCurrentAppVersionWithServer(outcome);

        assertEquals("successful", outcome.await());
        // The user count is unchanged, so no second registration happened.
        assertEquals(userId, String.valueOf(server.users.size()));
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
    }

    @Test
    public void uncaughtExceptionIsSavedAndLoggedThenPostedOnTheNextStart() throws Exception {
        // Allows every permission except exit, which throws. The handler's exit then comes back to
        // the test as a SecurityException instead of ending the JVM.
        SecurityManager blockExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(blockExit);
        try {
            // Calls the handler the app installed as default, just as a thread dying of this
            // exception would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("sticker lost"));
            fail("the process did not exit");
        } catch (SecurityException exited) {
        } finally {
            // Removed in finally so the manager stays in place for no later test.
            System.setSecurityManager(null);
        }
        String saved = FbbUtils.getStringFromSharedPreferences(app, ExceptionManager.LAST_EXCEPTION_SHARED_PREFS, null);
        assertEquals("sticker lost", new JSONObject(saved).getString("message"));
        // The handler also writes the stack trace to the text log, tagged with the application's
        // name.
        assertTrue(textLog().contains("MyApplication : onUncaughtException :java.lang.IllegalStateException: sticker lost"));

        awaitServerRequests(app);
        // Counted only after earlier requests have drained, so the indexes below point at reports
        // this test adds.
        int reports = server.exceptions.size();
        // Running onCreate again acts as the next start and queues the saved exception. The caught
        // exception is queued behind it, so the two reach the server in this order.
        app.onCreate();
        ExceptionManager.processCaughtException(app, new IllegalArgumentException("bad frame"), "At saving");
        awaitServerRequests(app);

        assertTrue(server.exceptions.get(reports).contains("sticker lost"));
        assertTrue(server.exceptions.get(reports + 1).contains("\"place\":\"At saving\""));
        // The saved exception is cleared only after the server took it.
        assertNull(FbbUtils.getStringFromSharedPreferences(app, ExceptionManager.LAST_EXCEPTION_SHARED_PREFS, null));
        assertTrue(textLog().contains("ExceptionManager : At saving : java.lang.IllegalArgumentException: bad frame"));
    }

    @Test
    public void storagePermissionsMustBothBeGranted() {
        // Granting read alone is not enough.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(FbbApplication.arePermissionsAlreadyGranted(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(FbbApplication.arePermissionsAlreadyGranted(app));
    }

    @Test
    public void profileDataCacheFlagsAndSyncTime() {
        FbbApplication.setAsLatestProfileDataCacheAvailable(app);
        assertTrue(FbbApplication.isLatestProfileDataInCache());
        // Once the cache is marked available, a sync time above 0 is stored.
        assertTrue(FbbApplication.getLatestProfileDataLastSyncedAt(app) > 0);

        FbbApplication.resetSyncLatestProfileDataTimeout(app);
        FbbApplication.setAsLatestProfileDataCacheExpired();
        // After both calls, the stored time reads 0 and the cache flag is false.
        assertEquals(0, FbbApplication.getLatestProfileDataLastSyncedAt(app));
        assertFalse(FbbApplication.isLatestProfileDataInCache());
    }

    private String textLog() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "FbbLog.txt").toPath()));
    }
}
