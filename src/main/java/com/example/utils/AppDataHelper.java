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

    public void init() {
        AppConfig.publisherId = prefs.getString("publisher_id", AppConfig.publisherId);
        AppConfig.primaryAdActive = prefs.getBoolean("banner_ad", AppConfig.primaryAdActive);
        AppConfig.primaryAdUnitId = prefs.getString("banner_ad_id", AppConfig.primaryAdUnitId);
        AppConfig.primaryAdNetwork = prefs.getString("banner_ad_network", AppConfig.primaryAdNetwork);
        AppConfig.tertiaryAdActive = prefs.getBoolean("native_ad", AppConfig.tertiaryAdActive);
        AppConfig.tertiaryAdUnitId = prefs.getString("native_ad_id", AppConfig.tertiaryAdUnitId);
        AppConfig.tertiaryAdNetwork = prefs.getString("native_ad_network", AppConfig.tertiaryAdNetwork);
        AppConfig.maxItems = prefs.getInt("native_ad_position", AppConfig.maxItems);
        AppConfig.pageSize = prefs.getInt("page_size", AppConfig.pageSize);
    }

    public void saveAppDetails() {
        prefs.edit()
                .putString("publisher_id", AppConfig.publisherId)
                .putBoolean("banner_ad", AppConfig.primaryAdActive)
                .putString("banner_ad_id", AppConfig.primaryAdUnitId)
                .putString("banner_ad_network", AppConfig.primaryAdNetwork)
                .putBoolean("native_ad", AppConfig.tertiaryAdActive)
                .putString("native_ad_id", AppConfig.tertiaryAdUnitId)
                .putString("native_ad_network", AppConfig.tertiaryAdNetwork)
                .putInt("native_ad_position", AppConfig.maxItems)
                .putInt("page_size", AppConfig.pageSize)
                .apply();
    }
}
