/*
 * Stand-in for Firebase Messaging's RemoteMessage (stubs/): a message read from the Bundle it
 * arrives in. Keys under "google." and "gcm.", "from", "message_type" and "collapse_key" belong to
 * the transport; "gcm.n.e" = "1" marks a notification payload, whose text is "gcm.n.body".
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Builds a new map on each call in this stub, unlike Firebase, which builds the data map once
     * and returns it again.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return "1".equals(bundle.getString("gcm.n.e")) ? new Notification(bundle) : null;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + getData();
    }

    public static final class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }
    }
}
