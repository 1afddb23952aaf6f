/*
 * Checks the sign-in screen in four cases. Empty fields are stopped before any login call, and a
 * refused password keeps the user out. A good sign-in reaches home and stays signed in when the
 * activity starts again. A store with an incomplete profile lands on the profile screen.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telbevel.isoddesign.fragments.LoginFragment;
import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.ProfileFragment;
import com.telbevel.isoddesign.models.LoginResponse;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    @Test
    public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
        startMain();
        click(R.id.login_button);
        assertDialog(R.string.enter_store_id);
        type(R.id.email_edit_text, STORE);
        click(R.id.login_button);
        assertDialog(R.string.enter_password);
        // No login request was logged, so both checks run before the app calls the server.
        assertTrue(requests("POST login").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn(STORE, "wrong");
        assertEquals("Invalid store ID or password", dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
        // A refused sign-in leaves the app on the login screen with no stored login.
        assertNull(LoginResponse.getObject());
    }

    @Test
    public void signingInOpensHomeShowsTheStoreAndSurvivesARestart() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        assertEquals(STORE, ((TextView) view(R.id.storeIDTV)).getText().toString());
        assertEquals("alex@central-phones.example", ((TextView) view(R.id.emailTV)).getText().toString());
        // The password went in the body, not in the URL.
        assertFalse(requests("POST login").get(0).contains(PASSWORD));

        // Starting the main activity again goes straight home, and the stored login still carries
        // the store id.
        startMain();
        waitForScreen(MainFragment.class);
        assertEquals(STORE, LoginResponse.getObject().storeID);
    }

    @Test
    public void anIncompleteProfileOpensTheProfileScreen() {
        signIn("1002", "store1002");
        waitForScreen(ProfileFragment.class);
    }
}
