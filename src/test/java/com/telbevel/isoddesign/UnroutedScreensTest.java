/*
 * Signs in, hands each screen to the activity's navigateTo, then checks what the screen shows and
 * what it sends. The design-mat screen is tried twice: once new and once resubmitted from a
 * request saved on the server. The map screen, notifications, settings and the date picker only
 * get their contents checked.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.activities.CameraDemoMyActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.telbevel.isoddesign.fragments.CameraMapFragment;
import com.telbevel.isoddesign.fragments.DatePickerFragment;
import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.NotificationFragment;
import com.telbevel.isoddesign.fragments.RequestDesignMatFragment;
import com.telbevel.isoddesign.fragments.SettingsFragment;
import com.telbevel.isoddesign.network.DataMessenger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Screens no route reaches, hosted by MainActivity.navigateTo as a caller would. */
public class UnroutedScreensTest extends AppTestCase {

    @Test
    public void aDesignMatIsRequestedWithTheProfileAndAnAddress() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        activity.navigateTo(new RequestDesignMatFragment(), true);
        waitForScreen(RequestDesignMatFragment.class);
        // The form is filled from the signed-in profile, and the email field can't be edited.
        assertEquals("Alex Morgan", text(R.id.register_user_full_name));
        assertFalse(view(R.id.register_user_email).isEnabled());
        // Opening the screen starts the map picker activity. The test takes that intent, runs the
        // activity from it and taps OK, after which the picker is finishing.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraDemoMyActivity.class.getName(), map.getComponent().getClassName());
        CameraDemoMyActivity picker = Robolectric.buildActivity(CameraDemoMyActivity.class, map).setup().get();
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.ok));
        assertTrue(picker.isFinishing());

        // The address is checked before the postcode.
        click(R.id.updateBtn);
        assertDialog(R.string.please_enter_store_address);
        type(R.id.addressLine1ET, "4 Quay Road");
        click(R.id.updateBtn);
        assertDialog(R.string.please_enter_postal);
        // The spaces around the postcode are there on purpose: the body expects "62702", so the
        // value is trimmed before sending. Lat, lng and laptop size go out empty.
        type(R.id.postcodeET, " 62702 ");
        click(R.id.updateBtn);
        assertEquals("Your design mat request has been submitted", confirmDialog());
        waitForScreen(MainFragment.class);
        assertTrue(requests("POST requestMat").get(0).contains("storeAddress=4 Quay Road&postCode=62702&lat=&lng=&laptopSize=&"));
    }

    @Test
    public void aResubmittedMatIsFilledFromTheServerAndKeepsItsLaptopSize() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        // An address picked for an earlier form is not sent with this one.
        Address earlier = new Address(Locale.US);
        earlier.setAddressLine(0, "1 Old Road, Shelbyville");
        earlier.setLatitude(1);
        earlier.setLongitude(2);
        DataMessenger.selectedAddress = earlier;
        // resubmit("1") makes the screen load mat 1 from the server, so the test waits until its
        // postcode has filled the field before reading the other fields.
        activity.navigateTo(RequestDesignMatFragment.resubmit("1"), true);
        StoreApiHost.waitUntil(() -> text(R.id.postcodeET).equals("62701"));
        assertEquals("12 High Street, Springfield", text(R.id.addressLine1ET));
        click(R.id.updateBtn);
        StoreApiHost.waitUntil(() -> !requests("POST requestMat").isEmpty());
        // The location sent is the server's one for mat 1, not the 1 and 2 of the earlier address,
        // and the saved laptop size of 15 is kept.
        assertTrue(requests("POST requestMat").get(0).contains("matID=1&storeAddress=12 High Street, Springfield&postCode=62701&lat=39.7817&lng=-89.6501&laptopSize=15"));
    }

    @Test
    public void theMapScreenShowsItsAddressAndHoldsItsMap() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        activity.navigateTo(new CameraMapFragment(), true);
        waitForScreen(CameraMapFragment.class);
        assertNotNull(screen().getView().findViewById(R.id.addressTV));
        // The map is a SupportMapFragment held in the screen's child fragment manager under
        // R.id.map.
        assertTrue(screen().getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void notificationsAndSettingsListTheirRowsAndTheDatePickerHandsTheDateOn() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        activity.navigateTo(new NotificationFragment(), false);
        waitForScreen(NotificationFragment.class);
        // There are three notification rows, and the first shows its date as a relative time.
        assertEquals(3, ((RecyclerView) view(R.id.recyclerView_product)).getAdapter().getItemCount());
        assertEquals("2 hours ago", ((TextView) row(R.id.recyclerView_product, 0).findViewById(R.id.dateText)).getText().toString());

        activity.navigateTo(new SettingsFragment(), false);
        waitForScreen(SettingsFragment.class);
        assertEquals(activity.getString(R.string.language), ((TextView) row(R.id.recyclerView_product, 0).findViewById(R.id.menuItemTitle)).getText().toString());

        // The picker is wired by hand: its onDateSelected callback records each DatePicker it is
        // handed.
        DatePickerFragment dates = new DatePickerFragment();
        List<DatePicker> picked = new ArrayList<>();
        dates.onDateSelected = new com.telbevel.isoddesign.interfaces.IOnCallBack<DatePicker>() {
            @Override
            public void OnCallBack(DatePicker picker) {
                picked.add(picker);
            }
        };
        dates.show(activity.getSupportFragmentManager(), "date");
        StoreApiHost.waitUntil(() -> dialog() instanceof DatePickerDialog);
        // android.R.id.button1 is the dialog's positive button. One press must call back exactly
        // once, with a non-null picker.
        click(dialog().findViewById(android.R.id.button1));
        assertEquals(1, picked.size());
        assertNotNull(picked.get(0));
    }
}
