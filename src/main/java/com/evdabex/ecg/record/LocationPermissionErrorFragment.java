/*
 * Shows the recording error screen for a missing location permission or, when the "arg_value"
 * argument names NEARBY_DEVICES_PERMISSION, for the Bluetooth scan and connect permissions.
 * onCreateView picks the texts and wires the action button to requestPermission, which either
 * starts the multi-permission launcher or asks for fine location through PermissionsUtil. The
 * launcher callback and onRequestPermissionsResult both call the view model's restart once access
 * is granted. After a failed location result, permissionDenied is set, so a later tap opens the
 * app settings instead of asking again.
 */
package com.evdabex.ecg.record;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.evdabex.alivecorkitlite.R;
import timber.log.Timber;

import java.util.Arrays;

public class LocationPermissionErrorFragment extends RecordingError1ButtonFragment {

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<String []> requestMultiplePermissions = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // On API levels below 31 the result is ignored.
                if (Build.VERSION.SDK_INT >= 31) {
                    // A permission missing from the result map counts as not granted.
                    boolean bluetoothConnect = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false);
                    boolean bluetoothScan = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);
                    if (bluetoothConnect && bluetoothScan) {
                        // Permission is granted. Continue the action or workflow in your
                        // app.
                        Timber.d("bluetoothScan granted");
                        getViewModel().restart();
                    } else {
                        // If either permission is missing, the user goes to the app's settings
                        // screen instead of being asked again.
                        Timber.d("bluetoothScan Not granted. Could be declined before.");
                        Util.startMyAppSettings(requireActivity());
                    }
                }
            });
    public LocationPermissionErrorFragment() {
        super();
    }
    private void requestPermission() {
        Timber.tag("EEEE").d("requestPermission(): Show Rationale? %b",
                ActivityCompat.shouldShowRequestPermissionRationale(this.requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION));
        // The nearby-devices request is made only when the arguments name
        // NEARBY_DEVICES_PERMISSION, the device runs Android 12 (S) or later and
        // PermissionsUtil.isBleEnabled reports false; otherwise control falls through to the
        // location check.
        if (getArguments() != null) {
            Timber.tag("EEEE").d("getArguments(): %s", getArguments());
            String recordingError = getArguments().getString("arg_value", null);
            if (recordingError != null && recordingError.equals(RecordingError.NEARBY_DEVICES_PERMISSION.name())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !PermissionsUtil.isBleEnabled(requireActivity().getApplicationContext())) {
                    Timber.i("Needs NEARBY_DEVICES_PERMISSION.");
                    requestMultiplePermissions.launch(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                    });
                    // Returning keeps the location flow below from also running on the same tap.
                    return;
                }
            }
        }

        // The location flow is skipped on S and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Denied before and no rationale allowed any more: only the app settings can grant it
            if (permissionDenied && !ActivityCompat.shouldShowRequestPermissionRationale(this.requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // A missing settings activity is swallowed, so the tap then has no visible effect.
                try {
                    Util.startMyAppSettings(this.requireActivity());
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                PermissionsUtil.askForFineLocation(this);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(R.string.recording_error_triangle_location_permission_title);
        message.setText(R.string.recording_error_triangle_location_permission_message);
        // Nearby-devices mode replaces the default location texts set just above.
        if (getArguments() != null) {
            String recordingError = getArguments().getString("arg_value", null);
            if (recordingError != null && recordingError.equals(RecordingError.NEARBY_DEVICES_PERMISSION.name())) {
                title.setText(R.string.nearby_request_title);
                message.setText(R.string.nearby_request);
            }
        }
        icon.setImageResource(R.drawable.location_icon);
        actionBtn.setText(R.string.allow_access);
        actionBtn.setOnClickListener(view -> requestPermission());
        helpBtn.setText(R.string.learn_more);
        return root;
    }

    @Override
    void onHelp() {
        String url = Urls.getFullUrl("app-redirect/i-need-help-in-recording-location-error");
        // A "help url" argument, when present, replaces the default help page.
        if (getArguments() != null && getArguments().containsKey("help url")) {
            url = getArguments().getString("help url");
        }
        Util.openInBrowser(requireContext(), url);
    }

    /**
     * Set only after a failed location result and never cleared here, so it lasts for this
     * fragment instance.
     */
    private boolean permissionDenied;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Timber.v("onRequestPermissionsResult: %d:\n%s\n%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        // Each pass overwrites allGranted, so only the last entry counts. For example, permissions
        // [FINE, COARSE] with both granted yields false, because the last entry is not
        // ACCESS_FINE_LOCATION.
        boolean allGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Fetch the current state of the permission
            int permissionState = grantResults[i];
            allGranted = permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && (permissionState == PackageManager.PERMISSION_GRANTED);
        }

        // Empty result arrays leave allGranted false and are treated as a denial.
        if (allGranted) {
            getViewModel().restart();
        } else {
            Timber.w("User denied location permission");
            permissionDenied = true;
        }
    }

}
