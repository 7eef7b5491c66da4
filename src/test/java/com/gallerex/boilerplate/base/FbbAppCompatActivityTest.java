/*
 * Drives ExampleActivity through Robolectric to check several things in FbbAppCompatActivity: its
 * running flag, the runOnUiThreadV2 gate, its progress dialogs and the fragment callback.
 * Separately, it checks that ExampleReceiver logs under its own tag.
 */
package com.gallerex.boilerplate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.gallerex.boilerplate.example.ExampleActivity;
import com.gallerex.boilerplate.example.ExampleReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FbbAppCompatActivityTest {

    @Test
    public void activityShowsDialogsHostsFragmentsAndIsReachableWhileAlive() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] ran = {false};
        assertTrue(FbbAppCompatActivity.isRunning());
        // The next assertion expects the runnable to have run by the time this call returns.
        assertTrue(FbbAppCompatActivity.runOnUiThreadV2(() -> ran[0] = true));
        assertTrue(ran[0]);

        activity.showIncrementableProgressDialog("Saving", "Sticker 1");
        ProgressDialog first = activity.progressDialog;
        // Returns true while a dialog is showing. The 60 lands on the incrementable dialog opened
        // just above.
        assertTrue(activity.updateProgressDialogContent(null, "Sticker 2", 60));
        assertEquals(60, first.getProgress());
        activity.showProgressDialog("Loading", "Please wait");
        // Showing a plain dialog hides the incrementable one it replaces.
        assertFalse(first.isShowing());
        activity.dismissProgressDialog();
        // With no dialog left to update, the call returns false.
        assertFalse(activity.updateProgressDialogContent("Saving", "Sticker 3", 90));

        activity.showPage(3);
        // Index 1 is used because the activity's own initialize already logged the dialog update
        // under this tag as entry 0.
        assertEquals("page shown at position 3", ShadowLog.getLogsForTag("ExampleActivity").get(1).msg);

        controller.destroy();
        assertFalse(FbbAppCompatActivity.isRunning());
        // Once the activity is destroyed, the runnable is refused and not run, so ran[0] stays
        // true.
        assertFalse(FbbAppCompatActivity.runOnUiThreadV2(() -> ran[0] = false));
    }

    @Test
    public void receiverLogsUnderItsOwnName() {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new ExampleReceiver(), new IntentFilter(ExampleReceiver.ACTION));
        app.sendBroadcast(new Intent(ExampleReceiver.ACTION));
        // Broadcasts are delivered on the main looper, and idle() runs them before the assertion
        // reads the log.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("received " + ExampleReceiver.ACTION, ShadowLog.getLogsForTag("ExampleReceiver").get(0).msg);
    }
}
