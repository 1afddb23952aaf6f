/*
 * Covers updating an existing device: searching the device list, picking a device and a design,
 * and the design request with five photos. It also covers answers that arrive after the user went
 * back, and editing a requested design that is sent as PATCH. shownDevices and search read the
 * list as the user sees it. openRequestedDesign goes from sign-in to the Galaxy S24 design
 * request.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.fragments.DesignRequestFragment;
import com.telbevel.isoddesign.fragments.DesignSelectionFragment;
import com.telbevel.isoddesign.fragments.DesignsRequestedFragment;
import com.telbevel.isoddesign.fragments.DeviceListFragment;
import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.WebViewFragment;

import org.junit.Test;

public class UpdateDeviceTest extends AppTestCase {

    /**
     * A hidden list counts as empty whatever its adapter still holds, so the no-result state reads
     * 0.
     */
    private int shownDevices() {
        RecyclerView list = view(R.id.recyclerView_product);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /** Types into the search box and waits out the 600 ms pause the list waits for. */
    private void search(String text) {
        ((EditText) view(R.id.search_input)).setText(text);
        // 800 ms leaves 200 ms beyond the list's pause. waitUntil idles the main looper every 10
        // ms meanwhile, so the delayed search can run.
        long typed = System.currentTimeMillis();
        StoreApiHost.waitUntil(() -> System.currentTimeMillis() - typed > 800);
    }

    private void openRequestedDesign() {
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        click(R.id.myRequestedDesignButton);
        waitForScreen(DesignsRequestedFragment.class);
        clickText("Galaxy S24");
        waitForScreen(DesignRequestFragment.class);
    }

    @Test
    public void theDeviceListIsSearchedAfterAPauseAndADesignIsRequestedWithFivePhotos() {
        allowPhotos();
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
        click(R.id.updateExistingDeviceButton);
        waitForScreen(DeviceListFragment.class);
        assertEquals(4, shownDevices());

        search("andr");
        assertEquals(3, shownDevices());
        search("sams");
        assertEquals(1, shownDevices());
        // A search with no match hides the list and shows the no-device text. Closing the search
        // brings all four devices back and hides the text again.
        search("nothing like it");
        assertEquals(View.VISIBLE, view(R.id.noDeviceTextView).getVisibility());
        assertEquals(0, shownDevices());
        click(R.id.searchCloseBtn);
        assertEquals(4, shownDevices());
        assertEquals(View.GONE, view(R.id.noDeviceTextView).getVisibility());

        clickText("Pixel 8");
        waitForScreen(DesignSelectionFragment.class);
        // A row that showed the verified "Full body" gets the layout's colours back for "Screen only".
        RecyclerView designs = view(R.id.recyclerView_product);
        // Two holders of the same view type are made. One is bound to the verified "Full body" row
        // and then reused for "Screen only"; the other is never bound. The reused one must match
        // the untouched one's text colours and background, so binding has to restore the layout's
        // defaults.
        RecyclerView.ViewHolder recycled = designs.getAdapter().createViewHolder(designs, 0), fresh = designs.getAdapter().createViewHolder(designs, 0);
        designs.getAdapter().bindViewHolder(recycled, 0);
        designs.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(((TextView) fresh.itemView).getTextColors(), ((TextView) recycled.itemView).getTextColors());
        assertEquals(fresh.itemView.getBackground(), recycled.itemView.getBackground());
        // A verified design only shows a message: the next click still finds "Screen only" on this
        // list.
        clickText("Full body");
        assertEquals("Design is already verified", dialogMessage());
        clickText("Screen only");
        waitForScreen(DesignRequestFragment.class);
        assertDialog(R.string.install_shield_message);
        // A detour through the image guide remakes the screen; it still sends five photos.
        click(R.id.imageGuideBtn);
        waitForScreen(WebViewFragment.class);
        activity.onBackPressed();
        waitForScreen(DesignRequestFragment.class);
        assertDialog(R.string.install_shield_message);
        // The remade screen keeps the chosen device's brand and design type.
        assertEquals("Google", ((TextView) view(R.id.brandNameET)).getText().toString());
        assertEquals("Screen only", ((TextView) view(R.id.designTypeET)).getText().toString());

        // The message is checked before the photos, and this request needs five photos.
        click(R.id.submitBtn);
        assertDialog(R.string.please_enter_message);
        type(R.id.messageET, "Thinner bezel");
        click(R.id.submitBtn);
        assertDialog(R.string.add_images, 5);
        for (int slot = 0; slot < 5; slot++)
            addPhoto(slot, slot);
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertEquals("Your design request has been submitted", dialogMessage());
        // The body names model 1 and design 12 for the Pixel 8 and Screen only picks, with the
        // five upload ids in slot order.
        assertTrue(requests("POST designRequest").get(0).contains("modelID=1&designID=12&message=Thinner bezel&images=[\"18\",\"19\",\"20\",\"21\",\"22\"]"));
    }

    @Test
    public void answersThatComeAfterTheUserWentBackAreDropped() {
        openRequestedDesign();
        click(R.id.submitBtn);
        // The late PATCH answer must leave the user on the requested-designs list they went back
        // to.
        backBeforeTheAnswer(R.id.submitBtn, "PATCH designRequest", false);
        assertTrue(screen() instanceof DesignsRequestedFragment);

        // The device list's error (the session ended meanwhile) comes after the user went back home.
        activity.onBackPressed();
        waitForScreen(MainFragment.class);
        backBeforeTheAnswer(R.id.updateExistingDeviceButton, "GET devices", true);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void aRequestedDesignIsShownThenItsMessageEditedAndSentAsPatch() {
        openRequestedDesign();
        assertEquals("Cut-out for the new camera", ((TextView) view(R.id.messageET)).getText().toString());
        assertEquals("Full body", ((TextView) view(R.id.designTypeET)).getText().toString());
        // A requested design opens read-only. The first submit unlocks the message and the second
        // sends it.
        assertTrue(!view(R.id.messageET).isEnabled());

        click(R.id.submitBtn);
        assertTrue(view(R.id.messageET).isEnabled());
        type(R.id.messageET, "Cut-out for both cameras");
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertEquals("Your design request has been updated", dialogMessage());
        // The PATCH carries the request id, the new message and the five saved image ids 13 to 17
        // unchanged, since no photo was replaced.
        assertTrue(requests("PATCH designRequest").get(0).contains("id=1&message=Cut-out for both cameras&images=[\"13\",\"14\",\"15\",\"16\",\"17\"]"));
    }
}
