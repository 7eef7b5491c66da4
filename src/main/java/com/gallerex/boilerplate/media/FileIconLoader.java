package com.gallerex.boilerplate.media;

import android.content.Context;

/**
 * Loads the icons shown for files. The application hands it its context at start.
 */
public class FileIconLoader {

    private static Context applicationContext;

    public static void initialize(Context context) {
        // Keeps the application context, so this static field never holds an activity.
        applicationContext = context.getApplicationContext();
    }
}
