/*
 * Exercises the device-request screens from home: a new request's checks and four-photo upload,
 * the image guide and the way back from it, and editing a request whose photo was rejected. It
 * also covers answers that arrive after the user left, and feedback on a live request. openRequest
 * builds on openHome, opening the requested-devices list and then the row whose text is the given
 * brand. Sent bodies are read back through requests and matched as substrings.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.MyRequestedDevicesFragment;
import com.telbevel.isoddesign.fragments.RequestDeviceFragment;
import com.telbevel.isoddesign.fragments.RequestFeedbackFragment;
import com.telbevel.isoddesign.fragments.WebViewFragment;
import com.telbevel.isoddesign.network.DataMessenger;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

public class RequestDeviceTest extends AppTestCase {

    private void openHome() {
        allowPhotos();
        signIn(STORE, PASSWORD);
        waitForScreen(MainFragment.class);
    }

    private void openRequest(String brand) {
        openHome();
        click(R.id.myRequestedDeviceButton);
        waitForScreen(MyRequestedDevicesFragment.class);
        clickText(brand);
        waitForScreen(RequestDeviceFragment.class);
    }

    @Test
    public void aNewRequestIsCheckedInOrderThenSentWithItsFourPhotos() {
        openHome();
        click(R.id.requestDeviceButton);
        waitForScreen(RequestDeviceFragment.class);
        assertDialog(R.string.ensure_upload_message);

        // Each submit stops at the first empty field, in the order brand, device name, model. The
        // message is still empty when the images check fires, so it is not required before the
        // photos.
        click(R.id.submitBtn);
        assertDialog(R.string.enter_brand_name);
        type(R.id.brandNameET, "Fairphone");
        click(R.id.submitBtn);
        assertDialog(R.string.enter_device_name);
        type(R.id.deviceTypeET, "Phone");
        click(R.id.submitBtn);
        assertDialog(R.string.enter_model);
        type(R.id.modelET, "Fairphone 5");
        click(R.id.submitBtn);
        assertDialog(R.string.add_images, 4);

        addPhoto(0, 0);
        // A row that showed slot 0's photo shows none once it is used for slot 1.
        RecyclerView slots = view(R.id.recyclerView_image);
        // A holder made by hand is bound first to the slot with a photo, then to an empty slot.
        // The adapter has to clear the image on bind, or a reused row would keep showing the old
        // photo.
        RecyclerView.ViewHolder recycled = slots.getAdapter().createViewHolder(slots, 0);
        ImageView photo = recycled.itemView.findViewById(R.id.iconImageView);
        slots.getAdapter().bindViewHolder(recycled, 0);
        // waitUntil idles the main looper until the drawable is set, so the first bind is known to
        // have shown an image before the rebind.
        StoreApiHost.waitUntil(() -> photo.getDrawable() != null);
        slots.getAdapter().bindViewHolder(recycled, 1);
        assertNull(photo.getDrawable());

        for (int slot = 1; slot < 4; slot++)
            addPhoto(slot, slot);
        type(R.id.messageET, "Asked for & wanted");
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertEquals("Your device request has been submitted", dialogMessage());
        List<String> sent = requests("POST modelRequest");
        // Exactly one modelRequest call is expected, and its body lists the upload ids in slot
        // order. The ids from 18 onward are the same ones the other tests see for their first new
        // uploads.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("deviceType=Phone&brand=Fairphone&model=Fairphone 5&message=Asked for & wanted&images=[\"18\",\"19\",\"20\",\"21\"]"));
    }

    @Test
    public void theGuideButtonOpensTheGuideInAWebView() {
        openHome();
        click(R.id.requestDeviceButton);
        waitForScreen(RequestDeviceFragment.class);
        dialogMessage();
        click(R.id.imageGuideBtn);
        waitForScreen(WebViewFragment.class);
        assertEquals(DataMessenger.guidePDFURL, shadowOf((WebView) screen().getView()).getLastLoadedUrl());
        assertTrue(DataMessenger.guidePDFURL.endsWith("Guide.pdf"));

        // Back from the guide, the remade screen still takes and sends its four photos.
        activity.onBackPressed();
        waitForScreen(RequestDeviceFragment.class);
        assertDialog(R.string.ensure_upload_message);
        type(R.id.brandNameET, "Fairphone");
        type(R.id.deviceTypeET, "Phone");
        type(R.id.modelET, "Fairphone 5");
        // There are no submit attempts in between: with brand, device and model filled, the four
        // photos are enough for the request to go.
        for (int slot = 0; slot < 4; slot++)
            addPhoto(slot, slot);
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertTrue(requests("POST modelRequest").get(0).contains("images=[\"18\",\"19\",\"20\",\"21\"]"));
    }

    @Test
    public void aRequestsDetailShowsTheRejectedPhotoAndIsUpdatedAfterReplacingIt() {
        openRequest("Motorola");
        // The Motorola request opens with its saved model and message and no feedback button, and
        // slot 3 is marked rejected.
        assertEquals("Edge 50", ((TextView) view(R.id.modelET)).getText().toString());
        assertEquals("Curved screen", ((TextView) view(R.id.messageET)).getText().toString());
        assertEquals(View.GONE, view(R.id.feedbackBtn).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.recyclerView_image, 3).findViewById(R.id.rejectedText).getVisibility());

        click(row(R.id.recyclerView_image, 3).findViewById(R.id.addImageBtn));
        assertEquals(View.VISIBLE, view(R.id.rejectReasonText).getVisibility());
        assertEquals("The photo is blurred. Take it again in good light.", ((TextView) view(R.id.rejectReasonText)).getText().toString());
        // Back closes the frame that showed the reject reason instead of leaving the screen, since
        // the views read next still belong to this screen.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.sampleImageFrameLayout).getVisibility());

        // The first submit only turns the form into edit mode and relabels the button. The second
        // is refused while the rejected photo still sits in slot 3.
        click(R.id.submitBtn);
        assertEquals(activity.getString(R.string.update_request), ((Button) view(R.id.submitBtn)).getText().toString());
        click(R.id.submitBtn);
        assertDialog(R.string.re_upload_rejected_photos);
        addPhoto(3, 0);
        type(R.id.modelET, "Edge 50 Pro");
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertEquals("Your device request has been updated", dialogMessage());
        // Slots 0 to 2 keep their ids 9, 10 and 11, and only slot 3 carries the new upload,
        // together with the edited model and the kept message.
        assertTrue(requests("POST updateModelRequest").get(0).contains("modelRequestID=3&storeID=1001&deviceType=Phone&brand=Motorola&model=Edge 50 Pro&message=Curved screen&images=[\"9\",\"10\",\"11\",\"18\"]"));
    }

    @Test
    public void answersThatComeAfterTheUserWentBackAreDropped() {
        openRequest("Nokia");
        click(R.id.submitBtn);
        // The user backs out before the update's answer arrives. The screen must then still be the
        // list, so the late answer did not move the user home.
        backBeforeTheAnswer(R.id.submitBtn, "POST updateModelRequest", false);
        assertTrue(screen() instanceof MyRequestedDevicesFragment);

        // The list's error (the session ended meanwhile) comes after the user went back home.
        activity.onBackPressed();
        waitForScreen(MainFragment.class);
        backBeforeTheAnswer(R.id.myRequestedDeviceButton, "POST myModelRequest", true);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void feedbackOnALiveRequestNeedsAMessageAndAPhoto() {
        openRequest("Lenovo");
        // The feedback button shows for this request, unlike the Motorola one above.
        click(R.id.feedbackBtn);
        waitForScreen(RequestFeedbackFragment.class);

        // The feedback text is checked before the photo. One gallery pick and one finished upload
        // then let the feedback go, carrying request id 2 and image id 18.
        click(R.id.submitBtn);
        assertDialog(R.string.enter_feedback);
        type(R.id.messageET, "The cut-out is 1 mm off");
        click(R.id.submitBtn);
        assertDialog(R.string.add_image);
        click(R.id.imageBtn);
        pickImageFromGallery();
        waitForUploads(1);
        click(R.id.submitBtn);
        waitForScreen(MainFragment.class);
        assertEquals("Thank you for your feedback", dialogMessage());
        assertTrue(requests("POST designPatternFeedback").get(0).contains("modelRequestID=2&feedback=The cut-out is 1 mm off&imageID=18"));
    }
}
