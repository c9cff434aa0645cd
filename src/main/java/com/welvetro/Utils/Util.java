package com.welvetro.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * PLACES_URL is fixed when this class first loads, so places.url must be set before Util is first
 * used.
 */
public class Util {
    /** The Places web service; the system property places.url points it elsewhere. */
    public static final String PLACES_URL =
            System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place/");

    /** Taps on the ATM list, so that every other one shows the interstitial. */
    public static int count;

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // True only for an active, connected network; it does not show that Places is reachable.
        return info != null && info.isConnected();
    }
}
