/*
 * Stand-in for Firebase Instance ID's result type (stubs/).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
