package com.gallerex.boilerplate.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.gallerex.boilerplate.R;
import com.gallerex.boilerplate.base.FbbApplication;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers the user with the app's server once and keeps the server told of the app's current
 * version. Requests run one at a time off the main thread, in the order asked, and listeners are
 * told on that thread.
 */
public class UserRegistrationManager {

    private static final String REGISTERED_USER_ID = "REGISTERED_USER_ID";
    private static final String SYNCED_APP_VERSION = "SYNCED_APP_VERSION";

    private static UserRegistrationManager instance;

    /**
     * One thread, so requests run strictly in the order they were queued. postInOrder and the
     * tests' waiting rely on this.
     */
    private final ExecutorService requestQueue = Executors.newSingleThreadExecutor();
    private Context context;

    public interface RegisterUserListener {
        void onUserRegistrationSuccessful();
        void onUserRegistrationFailed(String errorMessage);
    }

    public interface UpdateUserRegistrationCurrentAppVersionListener {
        void onUpdateUserRegistrationCurrentAppVersionSuccessful();
        void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage);
    }

    /** The one instance, pointed at the application of the given context for the requests asked next. */
    public static synchronized UserRegistrationManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserRegistrationManager();
        }
        // Replaced on every call, always with the application context, so the singleton never
        // keeps an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Once registered, the listener is told of success with no request. */
    public void registerUserIfNotYetRegistered(final RegisterUserListener listener) {
        // Captured now, so a later getInstance call cannot change the context this queued request
        // uses.
        final Context context = this.context;
        requestQueue.execute(() -> {
            try {
                // Posts only while no id is saved. After the first successful registration, calls
                // just report success.
                if (getUserId(context) == null) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // post adds userId, which is still null here, so the key is left out of the
                    // body.
                    JSONObject answer = post(context, "register", new JSONObject()
                            .put("appId", FbbApplication.getAppId())
                            .put("appVersionName", packageInfo.versionName)
                            .put("model", Build.MODEL)
                            .put("sdk", Build.VERSION.SDK_INT)
                            .put("ramInMb", FbbApplication.amountOfRam));
                    // An answer without "userId" throws. Nothing is saved and the failure goes to
                    // the listener.
                    FbbUtils.saveToSharedPreferences(context, REGISTERED_USER_ID, answer.getString("userId"));
                }
                // The listener runs on the queue thread, never the main thread.
                listener.onUserRegistrationSuccessful();
            } catch (Exception e) {
                listener.onUserRegistrationFailed(e.toString());
            }
        });
    }

    /**
     * Sends the app's version when it differs from the last one the server has taken, and hands
     * the server's answer to the application.
     */
    public void checkAndSyncCurrentAppVersionWithServer(final UpdateUserRegistrationCurrentAppVersionListener listener) {
        final Context context = this.context;
        requestQueue.execute(() -> {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Compared by versionName only. A new versionCode under the same name sends
                // nothing. With no saved version, the names always differ.
                if (!packageInfo.versionName.equals(FbbUtils.getStringFromSharedPreferences(context, SYNCED_APP_VERSION, null))) {
                    JSONObject answer = post(context, "app-version", new JSONObject()
                            .put("appVersionName", packageInfo.versionName)
                            .put("appVersionCode", packageInfo.versionCode));
                    // Saved only after a 200 answer, so a failed post is tried again at the next
                    // check.
                    FbbUtils.saveToSharedPreferences(context, SYNCED_APP_VERSION, packageInfo.versionName);
                    FbbApplication.setNewUpdateAvailableForAppDetails(answer);
                }
                listener.onUpdateUserRegistrationCurrentAppVersionSuccessful();
            } catch (Exception e) {
                listener.onUpdateUserRegistrationCurrentAppVersionFailed(e.toString());
            }
        });
    }

    /** Posts after the requests asked before it, then runs onTaken if the server took it. */
    void postInOrder(final String path, final JSONObject body, final Runnable onTaken) {
        final Context context = this.context;
        requestQueue.execute(() -> {
            try {
                post(context, path, body);
                // Runs on the queue thread, and only after a 200 answer. A failure is logged and
                // not retried.
                if (onTaken != null) {
                    onTaken.run();
                }
            } catch (Exception e) {
                FbbUtils.logWarning(UserRegistrationManager.class.getSimpleName(), "Posting " + path + " failed : " + e);
            }
        });
    }

    private static String getUserId(Context context) {
        return FbbUtils.getStringFromSharedPreferences(context, REGISTERED_USER_ID, null);
    }

    /** Posts the body with the user id and the app version type; an error status is thrown. */
    private static JSONObject post(Context context, String path, JSONObject body) throws Exception {
        FbbApplication.AppVersionType appVersionType = FbbApplication.getAppVersionType();
        // Changes the caller's body object in place. A null id removes the key.
        body.put("userId", getUserId(context));
        if (appVersionType.getApiIdentifierKey() != null) {
            body.put(appVersionType.getApiIdentifierKey(), true);
        }
        // path is appended as it stands, so server_base_url must end with '/'.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_base_url) + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (appVersionType.getApiIdentifierHeader() != null) {
            connection.setRequestProperty(appVersionType.getApiIdentifierHeader(), "true");
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        // Below 400 the body stream is read. From 400 on the error stream is read, which can be
        // null.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter makes next() return the whole stream at once. An empty body makes
        // next() throw, and the caller sees that as a failure.
        String answer = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        connection.disconnect();
        // Only 200 counts. Other 2xx and all 3xx codes throw too, with the body read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server answered " + status + " : " + answer);
        }
        // A 200 answer must be a JSON object, or JSONException reaches the caller.
        return new JSONObject(answer);
    }
}
