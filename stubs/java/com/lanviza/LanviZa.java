package com.lanviza;

import android.app.Application;

/**
 * Stand-in for the LanviZa in-app analytics and feedback SDK, which no registry serves. It keeps
 * what the app gives it (the application and key it was started with, whether the feedback form
 * is off, the current user id) and sends nothing anywhere.
 */
public final class LanviZa {

    private static Application application;
    private static String key;
    private static boolean feedbackFormEnabled = true;
    private static String userId;

    private LanviZa() {
    }

    public static synchronized void begin(Application app, String sdkKey) {
        application = app;
        key = sdkKey;
    }

    public static synchronized void disableFeedbackForm() {
        feedbackFormEnabled = false;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }
}
