/*
 * Holds process-wide state in static fields: server-based image URLs, bitmaps passed between
 * screens, and the sticker, background-category and dual-pack lists. onCreate stores the instance,
 * fills that state from assets/data.json, then starts the ads SDK, the ad manager and the app-open
 * ad. Because loading comes first, the lists and URLs are ready before any ad callback runs.
 */
package com.alvoro.background.changer.remover.autobackground.changer;

import android.app.Application;
import android.graphics.Bitmap;

import com.alvoro.background.changer.remover.autobackground.changer.nativeads.OpenAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.model.BackgroundCategory;
import app.model.BackgroundPack;
import app.model.EntryType;

import ads.AdManager;

public class MyApplication extends Application {
    public static MyApplication instance;
    public static String keyOne;
    public static String backgroundsUrl;
    public static String keyThree;
    public static String stickersUrl;
    public static String baseUrl;

    public AdManager adManager;
    /**
     * Static slots for handing bitmaps between screens without passing them through intents.
     */
    public static Bitmap sourceBitmap = null;
    public static Bitmap maskBitmap = null;
    public static Bitmap sharedBitmap = null;

    public static ArrayList<BackgroundCategory> itemList = new ArrayList<>();

    public static ArrayList<EntryType> entryList = new ArrayList<>();

    public static ArrayList<BackgroundPack> packList = new ArrayList<>();

    /**
     * Asset-relative font paths; the trailing comments give the array index of the last two
     * entries.
     */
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
     * Returns the object stored by onCreate; if it is called before that, it constructs a new one
     * instead.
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
        instance = this;
        // A missing or malformed data file makes loadData throw, so app start fails in onCreate
        // rather than later.
        loadData();

        MobileAds.initialize(this);
        adManager = new AdManager(this);
        new OpenAd(this);
    }

    /**
     * Points the image addresses at the server setting and fills the sticker packs, background
     * categories and dual packs from assets/data.json.
     */
    public void loadData() {
        baseUrl = getString(R.string.server_url);
        backgroundsUrl = baseUrl + "backgrounds/";
        stickersUrl = baseUrl + "stickers/";
        // Lines are joined without separators; JSON treats newlines between tokens as whitespace,
        // so the parse is unaffected.
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("data.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            JSONObject data = new JSONObject(json.toString());
            // Each list is replaced rather than appended to, so calling loadData again does not
            // duplicate entries.
            entryList = new ArrayList<>();
            JSONArray stickers = data.getJSONArray("stickers");
            for (int i = 0; i < stickers.length(); i++) {
                JSONObject pack = stickers.getJSONObject(i);
                entryList.add(new EntryType(pack.getString("name"), pack.getInt("size")));
            }
            itemList = new ArrayList<>();
            JSONArray categories = data.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                itemList.add(new BackgroundCategory(category.getString("name"), category.getString("folder"), category.getInt("count")));
            }
            packList = new ArrayList<>();
            JSONArray packs = data.getJSONArray("dual");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                packList.add(new BackgroundPack(pack.getString("name"), pack.getString("title"), pack.getString("aspect"), pack.getInt("count")));
            }
        } catch (IOException | JSONException e) {
            // The IOException or JSONException is kept as the cause so the underlying reason is
            // still reported.
            throw new IllegalStateException("assets/data.json cannot be read", e);
        }
    }
}
