/*
 * Stand-in for the push token source (stubs/): it makes one random token per process, or hands
 * out the one a run sets, and completes each request at once on the caller's thread.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /** The token handed out; a run or test may set another. */
    public static String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = token;
        return new Task<>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }
}
