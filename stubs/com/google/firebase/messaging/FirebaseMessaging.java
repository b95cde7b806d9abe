/*
 * Stand-in for Firebase Messaging's auto-init switch (stubs/): switching it on announces the
 * token to the app's messaging service once, as a first token is announced.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public final class FirebaseMessaging {
    /** Set by the start-up provider. */
    public static Context context;
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * Starts false and is kept only in memory in this stub, unlike Firebase, where auto-init is on
     * unless the manifest turns it off and the choice is saved.
     */
    private boolean autoInitEnabled;
    private String announced;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
        String token = FirebaseInstanceId.token;
        if (enable && context != null && !token.equals(announced)) {
            announced = token;
            send(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", token));
        }
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /** Starts the app's messaging service with the event. */
    public static void send(Intent event) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (!services.isEmpty()) {
            context.startService(event.setClassName(context, services.get(0).serviceInfo.name));
        }
    }
}
