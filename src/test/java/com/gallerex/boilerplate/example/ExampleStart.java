package com.gallerex.boilerplate.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.gallerex.boilerplate.utils.UserRegistrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (see the README): Robolectric creates FbbApplication from the manifest, then
 * this runs the example screen and receiver and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.showPage(1);
        app.registerReceiver(new ExampleReceiver(), new IntentFilter(ExampleReceiver.ACTION));
        app.sendBroadcast(new Intent(ExampleReceiver.ACTION));
        // Delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the start's server requests are done, so their logs are printed too.
        awaitServerRequests(app);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + " : " + item.msg);
        }
    }

    /** Waits for the requests asked so far: the server requests run one at a time, in order. */
    public static void awaitServerRequests(Context context) throws Exception {
        Outcome outcome = new Outcome();
        // Queued last, so it completes only after every earlier request. Once registered, it posts
        // nothing itself.
        UserRegistrationManager.getInstance(context).registerUserIfNotYetRegistered(outcome);
        // A failure also ends the wait. Its reason is not checked here.
        outcome.await();
    }

    /** Listens for either request and completes with "successful" or the failure's reason. */
    public static class Outcome extends CompletableFuture<String> implements UserRegistrationManager.RegisterUserListener,
            UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener {
        public String await() throws Exception {
            // The 20-second bound turns a stuck request into a TimeoutException instead of a hang.
            return get(20, TimeUnit.SECONDS);
        }

        @Override
        public void onUserRegistrationSuccessful() {
            // Only the first completion counts. Later calls leave the value as it is.
            complete("successful");
        }

        @Override
        public void onUserRegistrationFailed(String errorMessage) {
            complete(errorMessage);
        }

        @Override
        public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
            complete("successful");
        }

        @Override
        public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage) {
            complete(errorMessage);
        }
    }
}
