/*
 * Stand-in for the old GCM client's service base (stubs/): it hands the GCM intents it is
 * started with to the callbacks; nothing is received from a network.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Intents are routed by the receive action first, then by the error, unregistered and
 * registration_id extras, in that order. Unregistering stores an empty ID, and the sender IDs
 * passed to the constructor are ignored.
 */
public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.getStringExtra("error") != null) {
            onError(context, intent.getStringExtra("error"));
        } else if (intent.getStringExtra("unregistered") != null) {
            String old = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.store(context, "");
            onUnregistered(context, old);
        } else if (intent.getStringExtra("registration_id") != null) {
            GCMRegistrar.store(context, intent.getStringExtra("registration_id"));
            onRegistered(context, intent.getStringExtra("registration_id"));
        }
    }
}
