/*
 * Stand-in for the push token source's result type (stubs/).
 */
package app.instanceid;

public interface InstanceIdResult {
    String getToken();
}
