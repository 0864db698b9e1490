/*
 * Holds the API settings as mutable statics shared by the whole app: the server, the credentials,
 * the page size and the thumbnail fallback, plus URL templates that start empty.
 */
package com.melrozo.carnowcarnowmyanmarlove.config;

public class ApiConstants {
    /** The API server: a setting that points at this machine, where the stand-in listens. */
    public static String baseUrl = "http://localhost:8085";

    public static String apiKey = "carnow-app";
    public static String apiToken = "carnow-token";
    public static String clientId = "carnow-client";
    public static String appKey = "carnow-key";
    public static int pageSize = 20;
    public static String defaultThumbUrl = "";

    // Set from each playlists answer.
    public static String defaultIcon = "";
    /**
     * SearchActivity fills {QUERY} into urlSearch and searchNext, {PAGE} into searchNext and
     * {VIEWID} into urlSearchPlay, and treats an empty urlSearch or urlSearchPlay as search being
     * off.
     */
    public static String urlSearch = "";
    public static String searchNext = "";
    public static String urlSearchPlay = "";
}
