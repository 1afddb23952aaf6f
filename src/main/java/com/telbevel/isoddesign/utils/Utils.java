/*
 * Static helpers for preferences, dialogs, connectivity, date formatting and a cached device id.
 * All preference access goes through one private "ZAGG_WARRANTY" file. Writes commit
 * synchronously, and reads return "" for missing keys. Both dialog builders return an unshown
 * dialog; errorAlert builds and shows one in a single step.
 */
package com.telbevel.isoddesign.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static String locale = "locale";
    static String preference = "ZAGG_WARRANTY";

    public static SharedPreferences getDefaultPreferences() {
        // Every helper here uses the same "ZAGG_WARRANTY" file.
        return ZaggApplication.getInstance().getSharedPreferences(preference, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferenceEditor() {
        return getDefaultPreferences().edit();
    }

    public static void putString(String key, String value) {
        // commit blocks the calling thread until the write reaches disk.
        getPreferenceEditor().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key and a stored empty string both return "".
        return getDefaultPreferences().getString(key, "");
    }

    public static AlertDialog showProgressDialog(Context context, String message) {
        AlertDialog.Builder alb = new AlertDialog.Builder(context);
        alb.setCancelable(false);
        // The inflated layout is used as the custom title, so the message appears there. Because
        // the dialog is not cancelable, the caller must dismiss it.
        View dialog = View.inflate(context, R.layout.custom_progress_dialog, null);
        TextView messageTextView = dialog.findViewById(R.id.altertDialogTextView);
        messageTextView.setText(message);

        alb.setCustomTitle(dialog);
        return alb.create();
    }

    public static AlertDialog createDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
        // An empty title shows no title bar.
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        // The empty listener still closes the dialog, since a positive button dismisses by
        // default.
        alertDialogBuilder.setPositiveButton(R.string.ok, (di, i) -> { });
        return alertDialogBuilder.create();
    }

    public static void errorAlert(Context context, String title, String message) {
        // A null context skips the dialog silently instead of failing.
        if (context == null)
            return;
        createDialog(context, title, message).show();
    }

    /**
     * Check if Internet is connected
     */
    public static boolean isNetworkAvailable(Context pContext) {
        boolean isConnected = false;
        ConnectivityManager conMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }
        // Returns true as soon as any network reports CONNECTED, without checking whether the
        // internet is actually reachable.
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++)
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                }
        }
        return isConnected;
    }

    public static String getDate(String dateStr) {
        try {

            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM, yyyy");

            // The input is epoch seconds; for example, "90" becomes 90000 ms and is formatted in
            // the default locale and time zone. Null or non-numeric input falls into the catch and
            // yields "".
            Date date = new Date(Long.parseLong(dateStr) * 1000);
            return targetFormat.format(date);

        } catch (Exception e) {
        }

        return "";
    }

    private static String deviceId;

    public static String getDeviceId(Context context) {
        // The id is cached only after a call with a non-null context.
        if (deviceId != null)
            return deviceId;
        // This fallback literal is returned when there is no context or ANDROID_ID is null. With a
        // null context it is not cached, so a later call with a context can still read the real
        // id.
        String tempId = "ee:44:55:55:ee";

        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                tempId = androidId;
            }
            deviceId = tempId;

        }
        return tempId;
    }
}
