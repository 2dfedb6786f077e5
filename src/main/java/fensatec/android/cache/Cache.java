/*
 * Serves as the Application object and holds state that screens share: the web service address,
 * lazily built Google Analytics trackers, and the static article and page lists of the open
 * publication. The lists are shared by reference, so a caller that changes a list returned by a
 * getter changes what every screen sees. The static helpers need no state: they choose an
 * orientation from a width and height, derive a hex key from an email and find the first local
 * IPv4 address.
 */
package fensatec.android.cache;

import android.app.Application;
import android.view.Surface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The application: the web service address, the trackers and what the open publication's screens
 * share (its pages and articles, set by the reader).
 */
public class Cache extends Application {
    public static String URL = "http://ws.newsapp.example/MobileWS/MobileService.asmx";
    public static boolean isChina = false;

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private static ArrayList<Articles> listArticles = new ArrayList<>();
    private static ArrayList<Page> arrayPage = new ArrayList<>();

    /**
     * Builds at most one tracker per enum value and keeps it in mTrackers; synchronized so two
     * threads can't both find the key missing and create two.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Surface.ROTATION_0 when the screen is taller than wide, else Surface.ROTATION_90.
     */
    public static int changeOrientation(int width, int height) {
        // A square screen counts as portrait: 1080 by 1920 and 1000 by 1000 give ROTATION_0, while
        // 1920 by 1080 gives ROTATION_90.
        return height >= width ? Surface.ROTATION_0 : Surface.ROTATION_90;
    }

    /**
     * The key of a user's downloaded pages: the MD5 of the email, in hex. Stored as "userKey".
     */
    public static String setUserKey(String email) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(email.trim().toLowerCase().getBytes("UTF-8"));
            // %032x puts back the leading zeros BigInteger drops, so the key is always 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // Only a four-byte (IPv4) address that isn't loopback is returned, the first
                    // one found; when there is none, or on any error, the result is an empty
                    // string.
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static ArrayList<Articles> getListArticles() {
        return listArticles;
    }

    public static void setListArticles(ArrayList<Articles> list) {
        listArticles = list;
    }

    public static ArrayList<Page> getArrayPage() {
        return arrayPage;
    }

    public static void setArrayPage(ArrayList<Page> list) {
        arrayPage = list;
    }
}
