/*
 * Declares two public static string constants for rewarded-video placement identifiers, and
 * nothing else.
 */
package com.gallerex.boilerplate.ads;

public class AppnextAdManager {

    public final static String MTIE_REWARDED_VIDEO_PLACEMENT_ID = "YOUR_MTIE_REWARDED_VIDEO_PLACEMENT_ID";
    public final static String MTM_REWARDED_VIDEO_PLACEMENT_ID = "YOUR_MTM_REWARDED_VIDEO_PLACEMENT_ID";
}
