/*
 * Holds the shared string keys used for intent extras and broadcast actions across the services,
 * plus a date format used for archive dates.
 */
package com.velvivio.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {
    public static String SHOUTCAST_URL = "shoutcastUrl";
    public static String SHOUTCAST_RESULT_RECEIVER = "shoutCastResultReceiver";
    public static String ITUNES_URL = "iTunesUrl";
    public static String ITUNES_RESULT_RECEIVER = "iTunesResultReceiver";
    public static String RADIO_SERVICE_ACTION = "radioServiceAction";
    public static String STOP_SERVICE = "stopService";
    public static String RADIO_SERVICE_ACTION_RECEIVER = "radioServiceActionReceiver";
    /**
     * Formats as a two-digit day, a two-digit month and a four-digit year separated by hyphens,
     * using the default locale that applies when the class loads.
     */
    public static DateFormat ARCHIVE_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
}
