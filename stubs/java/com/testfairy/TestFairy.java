package com.testfairy;

import android.app.Application;

/**
 * Stand-in for the TestFairy in-app analytics and feedback SDK, which Maven Central does not serve
 * (it comes from its maker's own repository, out of reach here). It keeps what the app gives it
 * (the application and key it was started with, whether the feedback form is off, the current
 * user id) and sends nothing anywhere.
 */
public final class TestFairy {

    private static Application application;
    private static String key;
    private static boolean feedbackFormEnabled = true;
    private static String userId;

    private TestFairy() {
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
