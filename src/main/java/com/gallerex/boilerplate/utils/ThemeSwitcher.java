package com.gallerex.boilerplate.utils;

import android.app.Activity;

import com.gallerex.boilerplate.R;

/**
 * Gives each activity the app's theme as it is created.
 */
public class ThemeSwitcher {

    public static void onActivityCreateSetTheme(Activity activity) {
        // Must run before the activity sets its content view, or views already made keep the old
        // theme.
        activity.setTheme(R.style.AppTheme);
    }
}
