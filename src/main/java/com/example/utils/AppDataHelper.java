/*
 * Stores the ad and paging settings kept in AppConfig's static fields in a private preferences
 * file named "app_details", and loads them back. init copies each saved value into AppConfig;
 * saveAppDetails writes the same nine keys from it. A value round-trips only when both methods use
 * the same key and type for it.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app details (ads, page size) that AppDetailsTask puts in AppConfig, so later starts
 * have them without asking the server.
 */
public class AppDataHelper {

    private SharedPreferences prefs;

    public AppDataHelper(Context context) {
        prefs = context.getSharedPreferences("app_details", Context.MODE_PRIVATE);
    }

    /**
     * Each getter's default is the field's current value, so a key that was never saved leaves
     * that AppConfig field unchanged.
     */
    public void init() {
        AppConfig.publisherId = prefs.getString("publisher_id", AppConfig.publisherId);
        AppConfig.bannerAdActive = prefs.getBoolean("banner_ad", AppConfig.bannerAdActive);
        AppConfig.bannerAdUnitId = prefs.getString("banner_ad_id", AppConfig.bannerAdUnitId);
        AppConfig.bannerAdNetwork = prefs.getString("banner_ad_network", AppConfig.bannerAdNetwork);
        AppConfig.nativeAdActive = prefs.getBoolean("native_ad", AppConfig.nativeAdActive);
        AppConfig.nativeAdUnitId = prefs.getString("native_ad_id", AppConfig.nativeAdUnitId);
        AppConfig.nativeAdNetwork = prefs.getString("native_ad_network", AppConfig.nativeAdNetwork);
        // maxItems is stored under "native_ad_position"; saveAppDetails uses the same pairing, and
        // both must change together.
        AppConfig.maxItems = prefs.getInt("native_ad_position", AppConfig.maxItems);
        AppConfig.pageSize = prefs.getInt("page_size", AppConfig.pageSize);
    }

    public void saveAppDetails() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following init already sees the new values.
        prefs.edit()
                .putString("publisher_id", AppConfig.publisherId)
                .putBoolean("banner_ad", AppConfig.bannerAdActive)
                .putString("banner_ad_id", AppConfig.bannerAdUnitId)
                .putString("banner_ad_network", AppConfig.bannerAdNetwork)
                .putBoolean("native_ad", AppConfig.nativeAdActive)
                .putString("native_ad_id", AppConfig.nativeAdUnitId)
                .putString("native_ad_network", AppConfig.nativeAdNetwork)
                .putInt("native_ad_position", AppConfig.maxItems)
                .putInt("page_size", AppConfig.pageSize)
                .apply();
    }
}
