package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.telbevel.isoddesign.activities.MainActivity;
import com.telbevel.isoddesign.fragments.LanguageFragment;
import com.telbevel.isoddesign.fragments.LoginFragment;
import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.ProfileFragment;
import com.telbevel.isoddesign.models.LoginResponse;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.services.MyFirebaseMessagingService;
import com.telbevel.isoddesign.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends AppTestCase {

    @Test
    public void homeEnablesMyRequestedDevicesWhenTheStoreHasRequests() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        assertTrue(view(R.id.myRequestedDeviceButton).isEnabled());
    }

    @Test
    public void homeDisablesMyRequestedDevicesWhenTheCountIsZero() {
        // Store 1002 lands on the profile screen first. Saving an email and a phone, then
        // confirming the answer dialog, brings it home, and exactly one count request is expected.
        signIn("1002", "store1002");
        waitForScreen(ProfileFragment.class);
        type(R.id.register_user_email, "sam@harbour-mobile.example");
        type(R.id.register_user_phone, "5550202");
        click(R.id.updateBtn);
        // confirmDialog waits for the answer dialog and presses its OK, which is what moves the
        // app on to home.
        confirmDialog();
        waitForScreen(MainFragment.class);
        assertFalse(view(R.id.myRequestedDeviceButton).isEnabled());
        assertEquals(1, requests("POST requestDevicesCount").size());
    }

    @Test
    public void backClosesTheOverlayFirstThenExitsOnTheSecondPressFromHome() {
        startMain();
        // Forgot password shows the overlay; the first back hides it and leaves the sign-in screen
        // in place.
        click(R.id.forgotpassword_button);
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.sampleImageFrameLayout).getVisibility());
        assertTrue(screen() instanceof LoginFragment);

        type(R.id.email_edit_text, STORE);
        type(R.id.password_edit_text, PASSWORD);
        click(R.id.login_button);
        waitForScreen(MainFragment.class);
        // The first back on home only shows the exit toast and leaves the activity running; the
        // second back finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app_back_pressed, activity.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingOutAsksThenForgetsTheLogin() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        chooseInDrawer(R.string.logout);
        // The confirm message is checked before button1, the positive button, is pressed.
        assertEquals(activity.getString(R.string.sure_logout), ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        click(dialog().findViewById(android.R.id.button1));
        waitForScreen(LoginFragment.class);
        assertNull(LoginResponse.getObject());
        // The logout request can arrive after the screen has changed, so it is waited for rather
        // than checked at once.
        StoreApiHost.waitUntil(() -> !requests("POST logout").isEmpty());
    }

    @Test
    public void languageFromTheDrawerIsSavedAppliedAndSentWithRequests() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        chooseInDrawer(R.string.language);
        waitForScreen(LanguageFragment.class);
        // Choosing French and pressing Next saves "fr", sets the default Locale and MyAPI's
        // language, then finishes MainActivity and starts it again with an intent for the same
        // component.
        clickText(activity.getString(R.string.francais));
        click(R.id.next_button);

        assertEquals("fr", Utils.getDefaultPreferences().getString(Utils.locale, ""));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", MyAPI.getCurrentLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), restart.getComponent());

        // The helpers read the activity field, so it is replaced with the restarted instance. The
        // saved login brings this instance straight to home.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitForScreen(MainFragment.class);
        click(R.id.myRequestedDeviceButton);
        StoreApiHost.waitUntil(() -> !requests("POST myModelRequest").isEmpty());
        // The language goes last in the request's parameters, so the French choice must survive
        // the restart and reach the API.
        assertTrue(requests("POST myModelRequest").get(0).endsWith("&lang=fr"));
    }

    @Test
    public void aNewPushTokenIsSentWithTheNextSignIn() {
        // The service receives a new token and then a data message before anyone signs in; the
        // test checks only that the next login request carries that token as a parameter between &
        // separators.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("push-token-7");
        service.onMessageReceived(new RemoteMessage.Builder("store@push").addData("request", "2").build());
        signIn(STORE, PASSWORD);
        assertTrue(requests("POST login").get(0).contains("&deviceToken=push-token-7&"));
    }

    @Test
    public void permissionsDeniedOfferTheSettingsAndGrantedAnswerTrue() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        List<Boolean> answers = new ArrayList<>();
        // Each answer MainActivity gives through onPermissionGranted is collected, so their order
        // can be checked at the end.
        activity.onPermissionGranted = new com.telbevel.isoddesign.interfaces.IOnCallBack<Boolean>() {
            @Override
            public void OnCallBack(Boolean granted) {
                answers.add(granted);
            }
        };
        // Nothing is granted yet, so the app explains why it needs photos, and its positive button
        // opens the app's details page in system settings.
        activity.checkPermissionsAgain(screen());
        assertEquals(activity.getString(R.string.permission_uploading_photos), ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        click(dialog().findViewById(android.R.id.button1));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // -1 is PackageManager.PERMISSION_DENIED, sent back for CAMERA with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});

        allowPhotos();
        activity.checkPermissionsAgain(screen());
        // After the grant, the second check answers true; the list holds one false from the denied
        // round, followed by that true.
        assertEquals(List.of(false, true), answers);
    }
}
