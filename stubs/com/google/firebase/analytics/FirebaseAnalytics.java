/*
 * Stand-in for Firebase Analytics (stubs/): records each event in this process and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** Each logged event as "name {key=value, ...}", oldest first. */
    public static final List<String> events = new ArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name).append(" {");
        // A null params throws here, while Firebase Analytics accepts null.
        for (String key : params.keySet()) {
            sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(key).append('=').append(params.get(key));
        }
        synchronized (events) {
            events.add(sb.append('}').toString());
        }
    }
}
