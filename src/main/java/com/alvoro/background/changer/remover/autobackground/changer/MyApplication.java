package com.alvoro.background.changer.remover.autobackground.changer;

import android.app.Application;
import android.graphics.Bitmap;

import com.alvoro.background.changer.remover.autobackground.changer.nativeads.OpenAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import p3.BackgroundCategory;
import p3.EntryType;

import u3.AdManager;

public class MyApplication extends Application {
    public static MyApplication instance;
    public static String keyOne;
    public static String keyTwo;
    public static String keyThree;
    public static String keyFour;

    public AdManager adManager;
    public static Bitmap cachedBitmap = null;
    public static Bitmap savedBitmap = null;
    public static Bitmap sharedBitmap = null;

    public static ArrayList<BackgroundCategory> itemList = new ArrayList<>();

    public static ArrayList<EntryType> entryList = new ArrayList<>();

    public static String[] fontPaths =
            {
                    "fonts/font1.ttf",
                    "fonts/font2.ttf",
                    "fonts/font3.ttf",
                    "fonts/font4.ttf",
                    "fonts/font5.ttf",
                    "fonts/font6.ttf",
                    "fonts/font8.ttf",
                    "fonts/font10.ttf",
                    "fonts/tattoo5.ttf", //8
                    "fonts/tattoo11.ttf" //9
            };

    /**
     * Before onCreate runs, this returns a bare instance that the framework has not started, so
     * its adManager is null.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ad setup so code reached during initialisation that calls getInstance gets
        // the real application object.
        instance = this;

        MobileAds.initialize(this);
        adManager = new AdManager(this);
        new OpenAd(this);
    }
}
