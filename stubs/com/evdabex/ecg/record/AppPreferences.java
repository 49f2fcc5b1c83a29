// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the SDK's preferences, injected
// into its error screens; the screens of this build read none of them.
package com.evdabex.ecg.record;

public class AppPreferences {
}
