package com.welvetro;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class HttpHandler {

    /** GETs reqUrl and returns the body, or null when the request fails. */
    public String makeServiceCall(String reqUrl) {
        try (InputStream in = new URL(reqUrl).openStream()) {
            // "\\A" matches only at the start, so next() returns the whole body; an empty body
            // gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            Log.e("hh", "Exception: " + e.getMessage());
            return null;
        }
    }
}
