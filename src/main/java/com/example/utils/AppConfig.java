package com.example.utils;

import android.net.Uri;

import core.app.models.AdSettings;
import core.app.models.StyleConfig;

public class AppConfig {

    private static String baseUrl = System.getProperty("quotes.baseUrl", "http://content-host.example/");

    public static final String apiUrl = baseUrl + "api.php";
    public static final String imagesUrl = baseUrl + "images/";
    public static String webTitle;
    public static Boolean primaryAdActive = false;
    public static Boolean secondaryAdActive = false;
    public static Boolean tertiaryAdActive = false;
    public static Boolean primaryAdAllowed = true;
    public static Boolean secondaryAdAllowed = true;
    public static Boolean tertiaryAdAllowed = true;
    public static String publisherId = "";
    public static String primaryAdUnitId = "";
    public static String secondaryAdUnitId = "";
    public static String tertiaryAdUnitId = "";
    public static String primaryAdNetwork = "admob";
    public static String secondaryAdNetwork = "admob";
    public static String tertiaryAdNetwork = "admob";
    public static int maxItems = 8;
    public static int pageSize = 5;
    public static AdSettings adSettings;
    public static StyleConfig itemStyle = new StyleConfig("", "", "", "", "", "", "normal");
    public static String defaultId = "0";
    public static Uri logoUri;
    public static String token = "";
    public static int counter = 0;
    public static Boolean isLogged = false;
    public static Boolean isFromPush = false;
}
