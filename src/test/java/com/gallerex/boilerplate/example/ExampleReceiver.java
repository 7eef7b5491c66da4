/*
 * A receiver built on FbbBroadcastReceiver that logs each action it receives through the base
 * class's log. The tests read these entries under the tag "ExampleReceiver".
 */
package com.gallerex.boilerplate.example;

import android.content.Context;
import android.content.Intent;

import com.gallerex.boilerplate.base.FbbBroadcastReceiver;

/** The README's example receiver: logs each broadcast it receives. */
public class ExampleReceiver extends FbbBroadcastReceiver {

    public static final String ACTION = "com.gallerex.boilerplate.example.STICKERS_SAVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        log("received " + intent.getAction());
    }
}
