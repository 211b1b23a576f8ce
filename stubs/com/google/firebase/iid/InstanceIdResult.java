// Stand-in for Firebase (com.google.firebase), which no registry here serves. No network: the push
// token is made and kept on this device, analytics events are logged locally.
package com.google.firebase.iid;

/** The device's instance id and its push token. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
