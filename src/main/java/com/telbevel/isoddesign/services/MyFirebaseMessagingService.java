/*
 * Logs the data payload of each received message, and stores each new registration token under the
 * "FCMToken" key in the shared preferences file before passing it to the superclass. The commit
 * writes to disk synchronously.
 */
package com.telbevel.isoddesign.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telbevel.isoddesign.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("push data", remoteMessage.getData().toString());
    }

    @Override
    public void onNewToken(String pToken) {
        Utils.getPreferenceEditor().putString("FCMToken", pToken).commit();
        super.onNewToken(pToken);
    }
}
