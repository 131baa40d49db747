package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' entry point: the stand-in ads need no start-up work. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
