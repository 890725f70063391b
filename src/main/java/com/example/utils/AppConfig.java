/*
 * Process-wide mutable settings shared through static fields: the server base address, which comes
 * from the system property "quotes.baseUrl" or a built-in default, the API and image addresses
 * built from it, per-slot ad switches, unit ids and networks, paging sizes, the current style
 * config and session flags.
 */
package com.example.utils;

import android.net.Uri;

import core.app.models.AdSettings;
import core.app.models.StyleConfig;

public class AppConfig {

    /**
     * Must stay above apiUrl and imagesUrl, because static fields initialise in textual order;
     * both are built from it once, at class load.
     */
    private static String baseUrl = System.getProperty("quotes.baseUrl", "http://content-host.example/");

    /**
     * Built as base plus "api.php", so it is fixed for the life of the process.
     */
    public static final String apiUrl = baseUrl + "api.php";
    public static final String imagesUrl = baseUrl + "images/";
    public static String webTitle;
    public static Boolean bannerAdActive = false;
    public static Boolean secondaryAdActive = false;
    public static Boolean nativeAdActive = false;
    public static Boolean bannerAdAllowed = true;
    public static Boolean secondaryAdAllowed = true;
    public static Boolean nativeAdAllowed = true;
    public static String publisherId = "";
    public static String bannerAdUnitId = "";
    public static String secondaryAdUnitId = "";
    public static String nativeAdUnitId = "";
    public static String bannerAdNetwork = "admob";
    public static String secondaryAdNetwork = "admob";
    public static String nativeAdNetwork = "admob";
    public static int maxItems = 8;
    public static int pageSize = 5;
    public static AdSettings adSettings;
    /**
     * Starts as a placeholder so readers never see null before a real value is assigned.
     */
    public static StyleConfig currentUser = new StyleConfig("", "", "", "", "", "", "normal");
    public static String defaultId = "0";
    public static Uri logoUri;
    public static String defaultCategoryName = "";
    public static int counter = 0;
    public static Boolean isLogged = false;
    public static Boolean isFromPush = false;
}
