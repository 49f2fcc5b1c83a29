// Stand-in for the Analysys analytics SDK's ObserverListener (the SDK and its server can't be had
// here): what the SDK tells an observer of the profile values and events it records.
package com.analysys;

public interface ObserverListener {
    void onUserProfile(String key, String value);

    void onEventMessage(String message);
}
