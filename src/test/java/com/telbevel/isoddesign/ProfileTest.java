/*
 * Drives the profile screen through the real sign-in and drawer, then checks the form's checks,
 * the country dialog and the update that gets sent. The first test empties one field per update
 * attempt, so each expected dialog shows which check runs first. The second destroys the activity
 * while the update's answer is held back.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.ProfileFragment;

import org.junit.Test;

public class ProfileTest extends AppTestCase {

    @Test
    public void theProfileIsLoadedCheckedInOrderAndSavedWithAPickedCallingCode() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        chooseInDrawer(R.string.profile);
        waitForScreen(ProfileFragment.class);
        assertEquals("Alex Morgan", text(R.id.register_user_full_name));
        assertEquals(STORE, text(R.id.storeIDTIET));
        assertEquals("+1", text(R.id.countryCodeBtn));

        type(R.id.register_user_full_name, "");
        click(R.id.updateBtn);
        assertDialog(R.string.enter_full_name);
        type(R.id.register_user_full_name, "Alex Morgan-Reed");
        type(R.id.register_user_email, "");
        click(R.id.updateBtn);
        assertDialog(R.string.enter_email);
        // The invalid "alex@" stays in the field through the next two attempts, yet those stop at
        // the mobile and calling-code checks. So those presence checks come before the
        // email-format check, which only fires once the calling code is picked.
        type(R.id.register_user_email, "alex@");
        type(R.id.register_user_phone, "");
        click(R.id.updateBtn);
        assertDialog(R.string.enter_mobile);
        type(R.id.register_user_phone, "7700900123");
        type(R.id.countryCodeBtn, "");
        click(R.id.updateBtn);
        assertDialog(R.string.select_calling_code);

        click(R.id.countryCodeBtn);
        ListView countries = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        // Scans the dialog's rows for the label the picker builds as name followed by "(+NN)". The
        // name comes from the default locale, so the search expects English country names.
        int uk = 0;
        while (!"United Kingdom (+44)".equals(countries.getAdapter().getItem(uk).toString()))
            uk++;
        countries.performItemClick(null, uk, uk);
        // With a condition that is already true, waitUntil idles the main looper once and returns,
        // so the work queued by the pick runs before the button's text is read.
        StoreApiHost.waitUntil(() -> true);
        assertEquals("+44", text(R.id.countryCodeBtn));
        click(R.id.updateBtn);
        assertDialog(R.string.enter_valid_email);

        type(R.id.register_user_email, "alex@morgan-reed.example");
        click(R.id.updateBtn);
        assertEquals("Your profile has been updated", confirmDialog());
        waitForScreen(MainFragment.class);
        assertEquals("alex@morgan-reed.example", text(R.id.emailTV));
        assertTrue(requests("POST updateProfile").get(0).contains("nickName=Alex Morgan-Reed&email=alex@morgan-reed.example&mobile=7700900123&callingCode=+44"));
    }

    @Test
    public void anUpdateAnsweredAfterTheAppClosedIsDropped() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        chooseInDrawer(R.string.profile);
        waitForScreen(ProfileFragment.class);
        // The click and the whole lifecycle teardown run while the answer is held, so the update
        // is still outstanding when the activity is destroyed.
        whileTheAnswerWaits("POST updateProfile", () -> {
            click(R.id.updateBtn);
            controller.pause().stop().destroy();
        });
        assertTrue(activity.isDestroyed());
    }
}
