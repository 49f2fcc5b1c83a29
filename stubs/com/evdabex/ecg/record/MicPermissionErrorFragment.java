// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the error screen for a missing
// microphone permission (the preferences are injected by MicPermissionErrorFragment_MembersInjector).
package com.evdabex.ecg.record;

public class MicPermissionErrorFragment extends RecordingError1ButtonFragment {
    AppPreferences appPreferences;

    @Override
    void onHelp() {
        Util.openInBrowser(requireContext(), Urls.getFullUrl("app-redirect/i-need-help-in-recording-mic-error"));
    }
}
