/*
 * Abstract base receiver with logging helpers that tag each message with the runtime subclass's
 * simple name; onReceive is left to subclasses.
 */
package com.gallerex.boilerplate.base;

import android.content.BroadcastReceiver;

import com.gallerex.boilerplate.utils.FbbUtils;

public abstract class FbbBroadcastReceiver extends BroadcastReceiver {

    public void log(String data) {
        FbbUtils.log(getClass().getSimpleName(), data);
    }

    public void logError(String data) {
        FbbUtils.logError(getClass().getSimpleName(), data);
    }

    public void logWarning(String data) {
        FbbUtils.logWarning(getClass().getSimpleName(), data);
    }

}
