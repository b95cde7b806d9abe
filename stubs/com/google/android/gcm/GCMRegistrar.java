/*
 * Stand-in for the old GCM client's registrar (stubs/): register hands a new registration id,
 * and unregister its removal, to the app's <package>.GCMIntentService; the id is kept in the
 * app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private GCMRegistrar() {
    }

    /**
     * This is empty, while the GCM client throws UnsupportedOperationException on devices that
     * can't use GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        // The id is made locally instead of coming from Google's servers.
        send(context, new Intent(REGISTRATION).putExtra("registration_id", "gcm-" + UUID.randomUUID()));
    }

    public static void unregister(Context context) {
        send(context, new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    static void store(Context context, String registrationId) {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
    }

    /** Starts the app's GCM service with the intent. */
    public static void send(Context context, Intent intent) {
        context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
