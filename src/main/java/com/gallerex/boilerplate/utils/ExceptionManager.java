package com.gallerex.boilerplate.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the details of an uncaught exception for the next start, and reports exceptions to the
 * app's server.
 */
public class ExceptionManager {

    /** The key the crash handler reads the saved exception back from. */
    public static final String LAST_EXCEPTION_SHARED_PREFS = "LAST_EXCEPTION_SHARED_PREFS";

    private static final String EXCEPTION_PATH = "exception";

    /**
     * The save is committed at once, so it lasts even if the process exits right after. A JSON
     * error drops the record and only prints the trace.
     */
    public static void setLatestUnCaughtExceptionDetails(Context context, Throwable exception, String threadDetails) {
        try {
            FbbUtils.saveToSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS,
                    toJson(exception).put("threadDetails", threadDetails).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the exception saved on an earlier run, and clears it once the server has taken it.
     */
    public static void postLastSavedExceptionToServerAndClear(final Context context) throws JSONException {
        String exceptionJsonStr = FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, null);
        // Null or empty means nothing was saved, so no request is queued.
        if (!TextUtils.isEmpty(exceptionJsonStr)) {
            // Cleared only after the server has taken it. A failed post leaves it saved for the
            // next start.
            UserRegistrationManager.getInstance(context).postInOrder(EXCEPTION_PATH, new JSONObject(exceptionJsonStr),
                    () -> FbbUtils.saveToSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, (String) null));
        }
    }

    public static void processCaughtException(Context context, Throwable exception, String place) {
        // Written to the text log before the post is queued, so the exception is kept even if the
        // post fails. Post failures are only logged.
        FbbUtils.logToTextFile(ExceptionManager.class.getSimpleName(), place + " : " + Log.getStackTraceString(exception));
        try {
            UserRegistrationManager.getInstance(context).postInOrder(EXCEPTION_PATH, toJson(exception).put("place", place), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * time is milliseconds since the epoch. A null message makes JSONObject.put drop the "message"
     * key.
     */
    private static JSONObject toJson(Throwable exception) throws JSONException {
        return new JSONObject()
                .put("exceptionClass", exception.getClass().getName())
                .put("message", exception.getMessage())
                .put("stackTrace", Log.getStackTraceString(exception))
                .put("time", FbbUtils.getCurrentTimestamp());
    }
}
