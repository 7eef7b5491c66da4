/*
 * Wraps Android's Log at debug, error and warning levels, appends time-stamped lines to a text
 * file in the app's files folder, turns byte counts into B, KB or MB text, and reads and writes
 * strings and longs in one private preferences file. Every preference call goes through
 * getSharedPreferences with the same name, so a value saved by one class is read by another under
 * the same key. The text log depends on FbbApplication's shared context having been set.
 */
package com.gallerex.boilerplate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gallerex.boilerplate.base.FbbApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, the app's text log file, file sizes as text and the app's one shared preferences file.
 */
public class FbbUtils {

    private static final String SHARED_PREFERENCES_NAME = "FbbPreferences";
    private static final String TEXT_LOG_FILE_NAME = "FbbLog.txt";

    public static void log(String tag, String data) {
        Log.d(tag, data);
    }

    public static void log(String data) {
        log(FbbUtils.class.getSimpleName(), data);
    }

    public static void logError(String tag, String data) {
        Log.e(tag, data);
    }

    public static void logWarning(String tag, String data) {
        Log.w(tag, data);
    }

    /**
     * Appends a time-stamped line to the text log in the app's files folder. Does nothing before
     * the application has started.
     */
    public static synchronized void logToTextFile(String tag, String data) {
        // The context comes from FbbApplication, not from the caller, so callers without a context
        // can still log. While it is null, the line is dropped.
        Context context = FbbApplication.getSharedApplicationContext();
        if (context == null) {
            return;
        }
        // A new formatter is made for each call because SimpleDateFormat cannot be shared across
        // threads. Locale.US keeps the digits in the form the tests match.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The second argument, true, opens the file for appending. Try-with-resources closes the
        // writer even when the write fails. Synchronized keeps lines from two threads from
        // interleaving.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), TEXT_LOG_FILE_NAME), true)) {
            writer.write(time + " " + tag + " : " + data + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFormattedFileSizeStringFromFileSizeInBytes(long fileSizeInBytes) {
        // For example, 1023 gives "1023 B". 1536 gives 1536 / 1024.0 = 1.5, printed as "1.50 KB".
        // Negative sizes also fall into this branch. There is no unit above MB, so 5 GB reads as
        // "5120.00 MB".
        if (fileSizeInBytes < 1024L) {
            return fileSizeInBytes + " B";
        } else if (fileSizeInBytes < 1024L * 1024L) {
            // Locale.US keeps the decimal separator a dot whatever the device's locale.
            return String.format(Locale.US, "%.2f KB", fileSizeInBytes / 1024.0);
        }
        return String.format(Locale.US, "%.2f MB", fileSizeInBytes / (1024.0 * 1024.0));
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Written at once, so a value saved just before the process exits is kept. A null value
     * removes the key.
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void saveToSharedPreferences(Context context, String key, long value) {
        // Strings and longs share one file, so a key must keep one type. Reading a long under a
        // key that holds a string throws ClassCastException.
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLongFromSharedPreferences(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
