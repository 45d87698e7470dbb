package utils;

import models.AboutItem;

/**
 * App-wide settings.
 */
public class AppConfig {

    /**
     * The API's address (the API stand-in, stubs/api). The only place the app names a host.
     */
    public static String apiUrl = "http://127.0.0.1:8080/";
    /**
     * Prefix for media paths; the server sends full addresses.
     */
    public static String imageBaseUrl = "";
    public static boolean adsEnabled = false;
    public static boolean openAdFlag = true;
    /**
     * One ad slot every this many list items; must not be 0.
     */
    public static int adInterval = 5;
    public static String adNetwork = "admob";
    public static String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static AboutItem aboutItem;
}
