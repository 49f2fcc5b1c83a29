/*
 * Shows the recording error screen asking the user to turn on NFC, with a button that opens the
 * system NFC settings. The device name comes from the override argument when that is non-empty,
 * otherwise from the view model's selected device. Util.getTranslatedDeviceName then converts it
 * before it is formatted into the message. onHelp opens a help page, which a "help url" argument
 * can replace.
 */
package com.evdabex.ecg.record;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.alivecorkitlite.R;
import com.torvolio.ecg.pdf.buildconfig.Injected;

import javax.inject.Inject;

import timber.log.Timber;

public class NfcErrorFragment extends RecordingError1ButtonFragment {

    /**
     * Filled by NfcErrorFragment_MembersInjector.
     */
    @Inject
    @Injected
    AppPreferences appPreferences;

    public NfcErrorFragment() {
        super();
    }

    private void startNFCSettingsActivity() {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(R.string.recording_error_nfc_title);
        // Starts empty, so when there is neither an argument nor a device, an empty name goes to
        // translation.
        String translatedName = "";
        if (getArguments() != null && getArguments().containsKey("com.evdabex.ecg.record.ARG_OVERRIDE_DEVICE_NAME")) {
            translatedName = getArguments().getString("com.evdabex.ecg.record.ARG_OVERRIDE_DEVICE_NAME");
        }
        // Each link of the chain is null-checked, so a missing config, device or name keeps the
        // empty string.
        if (TextUtils.isEmpty(translatedName)
                && getViewModel().getRecordingConfig() != null
                && getViewModel().getRecordingConfig().selectedDevice != null
                && getViewModel().getRecordingConfig().selectedDevice.getName() != null) {
            translatedName = getViewModel().getRecordingConfig().selectedDevice.getName();
        }
        translatedName = new Util().getTranslatedDeviceName(requireActivity(), translatedName);
        // The translated name fills the placeholder in the NFC message string.
        String pleaseEnableNfc = getString(R.string.recording_error_nfc_message, translatedName);
        message.setText(pleaseEnableNfc);
        icon.setImageResource(R.drawable.nfc_icon);
        actionBtn.setText(R.string.go_to_settings);
        actionBtn.setOnClickListener(view -> {
            Timber.tag("EEEE").d("actionBtn setOnClickListener NfcErrorFragment");
            startNFCSettingsActivity();
        });
        return root;
    }

    @Override
    void onHelp() {
        // A "help url" argument, when present, replaces this default page.
        String url = Urls.getFullUrl("app-redirect/i-need-help-nfc-error");
        if (getArguments() != null && getArguments().containsKey("help url")) {
            url = getArguments().getString("help url");
        }
        Util.openInBrowser(requireContext(), url);
    }
}
