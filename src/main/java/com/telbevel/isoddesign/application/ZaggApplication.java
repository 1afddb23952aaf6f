/*
 * Process-wide Application subclass that, when the process starts, stores itself as a static
 * singleton, starts TestFairy, initializes Firebase, and applies the saved UI language. It also
 * fetches a Firebase messaging token and caches it in the default preferences, but only when no
 * token is stored yet. The static helpers hide the soft keyboard, attach tap-to-hide listeners
 * across a view tree, and test whether a locale is written right-to-left. sharedPreferences(),
 * getInstance() and setLanguageByLocale rely on instance, which is set only in onCreate, so they
 * cannot work before the application object is created.
 */
package com.telbevel.isoddesign.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.Utils;
import com.testfairy.TestFairy;

import java.util.Locale;

public class ZaggApplication extends Application {
    private static Context appContext;
    public static final String PREF_KEY = "ZaggKey";
    /**
     * Opens the private preferences file named by PREF_KEY through the singleton, so it needs
     * onCreate to have run.
     */
    public static SharedPreferences sharedPreferences(){
        return instance.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }
    private FirebaseApp firebaseApp;
    private static ZaggApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else because setLanguageByLocale, called at the end of
        // onCreate, reaches resources through getInstance().
        instance = this;
        setAppContext(getApplicationContext());
        TestFairy.disableFeedbackForm();
        TestFairy.begin(this, "SDK-PLACEHOLDER");
        // Reads google_app_id, google_api_key, gcm_defaultSenderId and project_id from resources.
        firebaseApp = FirebaseApp.initializeApp(this);
        // An empty string, the default when nothing is saved, means no cached token, and only then
        // is a new one requested.
        final String token = Utils.getDefaultPreferences().getString("FCMToken", "");
        Log.d("TOKEN", token);
        if (token.equals(""))
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the token is only logged and nothing is stored, so the preference
                    // stays empty and the next launch asks again.
                    if (!task.isSuccessful()) {
                        Log.d("TOKEN", task.getException().getMessage());
                    } else {
                        String token = task.getResult();
                        Log.d("TOKEN", token);
                        if (token != null)
                            Utils.getPreferenceEditor().putString("FCMToken", token).commit();
                    }
                }
            });

        // Falls back to "en" when no language has been saved yet.
        String lang = Utils.getDefaultPreferences().getString(Utils.locale, "en");
        setLanguageByLocale(lang);
    }

    /**
     * Splits an Android resource-style tag at "-r" (for example "pt-rBR" becomes language "pt" and
     * country "BR", while "he" becomes Locale("he", "")), then sets that locale as the JVM default
     * and on the application's resources. An empty tag skips the locale change but is still saved
     * and passed to MyAPI.
     */
    public void setLanguageByLocale(String lang) {
        if(!lang.isEmpty()) {
            String language = "";
            String country = "";

            if (lang.contains("-r")) {
                String[] splited = lang.split("-r");
                language = splited[0];
                country = splited[1];
            } else
                language = lang;
            Locale locale = new Locale(language, country);

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            // Updates the application-level resources, so strings loaded after this call use the
            // new locale.
            getInstance().getResources().updateConfiguration(config, getInstance().getResources().getDisplayMetrics());
        }
        SharedPreferences.Editor editor = Utils.getPreferenceEditor();
        editor.putString(Utils.locale, lang);
        editor.commit();
        // Keeps the network layer's language in step with the value just saved.
        MyAPI.setCurrentLanguage(lang);
    }

    /**
     * Java's Locale reports Hebrew with the legacy code "iw"; this returns "he" in that case and
     * the plain language code otherwise.
     */
    private static String languageWithLatestHebrew(){
        return Locale.getDefault().getLanguage().equals("iw") ? "he" : Locale.getDefault().getLanguage();
    }

    /**
     * Needs a focused view for its window token; when nothing has focus, the method does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText, including ViewGroups,
     * gets a touch listener that hides the keyboard, replacing any touch listener it already had.
     * Returning false lets the touch continue to the view's normal handling. EditTexts keep their
     * behaviour, so tapping a field still opens the keyboard.
     */
    public static void setupUI(final Activity activity, View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(activity);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Null-safe variant that uses the given view's token; HIDE_NOT_ALWAYS leaves a keyboard the
     * user opened explicitly in place.
     */
    public static void hideKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    
    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    
    /**
     * Judges direction by the first character of the locale's display name, shown in the default
     * locale's language; a Hebrew or Arabic first letter yields true.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ZaggApplication getInstance() {
        return instance;
    }

    /**
     * Instance method that writes the static context read by getAppContext().
     */
    public void setAppContext(Context context) {
        appContext = context;
    }
}
