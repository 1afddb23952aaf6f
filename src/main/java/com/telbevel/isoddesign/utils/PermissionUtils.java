/*
 * Static helpers for runtime permissions. requestPermission asks for a single permission, and the
 * answer comes back through the activity's callback. isPermissionGranted then looks up one
 * permission in the arrays that callback receives. PermissionDeniedDialog tells the user the
 * location permission is missing and, when told to, finishes the activity once the dialog is
 * dismissed.
 */
package com.telbevel.isoddesign.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.telbevel.isoddesign.R;

/**
 * Runtime permission helpers for the map screens.
 */
public abstract class PermissionUtils {

    /**
     * Asks for one permission; the answer arrives in the activity's onRequestPermissionsResult
     * with requestId.
     */
    public static void requestPermission(AppCompatActivity activity, int requestId, String permission, boolean finishActivity) {
        // The system passes requestId back as the requestCode, which is how the activity tells
        // this request apart from others.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * True when the results hold permission and it was granted.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        // The loop stops at the shorter array, and the first matching name decides. For example,
        // with permissions [CAMERA, LOCATION] and results [GRANTED], LOCATION has no result and
        // the method returns false.
        for (int i = 0; i < grantPermissions.length && i < grantResults.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Tells the user that the location permission is missing; with finishActivity it closes the
     * activity once dismissed.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        /**
         * The flag goes in the arguments bundle, which the fragment system restores when it
         * recreates the dialog, so create the dialog through this method.
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null OK listener makes the button just dismiss the dialog, which then reaches
            // onDismiss.
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.location_permission_denied)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // requireArguments throws when a dialog was made without newInstance. getActivity is
            // null once the fragment is detached, so the finish is skipped then.
            if (requireArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
