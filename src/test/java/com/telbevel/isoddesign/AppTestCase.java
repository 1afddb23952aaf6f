package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbevel.isoddesign.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import storeapi.StoreApiServer;

/**
 * Runs the app as a user does: MainActivity under Robolectric, typed text and clicks on its real
 * views, the store API stand-in answering over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String STORE = "1001", PASSWORD = "store1001";

    protected StoreApiServer server;
    protected MainActivity activity;
    protected org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void startHost() throws Exception {
        server = StoreApiHost.fresh();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        StoreApiHost.waitUntil(() -> true);
        return activity;
    }

    /** Starts MainActivity and signs in from its sign-in screen. */
    protected MainActivity signIn(String storeID, String password) {
        startMain();
        type(R.id.email_edit_text, storeID);
        type(R.id.password_edit_text, password);
        click(R.id.login_button);
        StoreApiHost.waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void waitForScreen(Class<? extends Fragment> type) {
        StoreApiHost.waitUntil(() -> type.isInstance(screen()) && screen().isResumed()
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        click(view(id));
    }

    protected static void click(View view) {
        view.performClick();
        StoreApiHost.waitUntil(() -> true);
    }

    /**
     * Opens the drawer with the toolbar's menu button and clicks the item with this text. The
     * drawer slides in only as frames are drawn, which Robolectric does not do, so its rows are
     * clicked where they lie.
     */
    protected void chooseInDrawer(int item) {
        click(find(view(R.id.app_bar), v -> v instanceof android.widget.ImageButton));
        clickText(activity.getString(item));
    }

    /** Clicks the visible view with this text, or its nearest clickable parent. */
    protected void clickText(String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    protected static void clickText(View root, String text) {
        // Lets a frame pass, so lists such as the drawer's have laid out their rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View view = find(root, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString()));
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        click(view);
    }

    /** The row at position of the list with this id, once laid out. */
    protected View row(int list, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return ((androidx.recyclerview.widget.RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds a photo to a slot as a user does: the guide first, Got it, then a gallery pick. */
    protected void addPhoto(int slot, int uploadsSoFar) {
        click(row(R.id.recyclerView_image, slot).findViewById(R.id.addImageBtn));
        assertEquals(View.VISIBLE, view(R.id.sampleImageFrameLayout).getVisibility());
        click(R.id.gotItBtn);
        pickImageFromGallery();
        waitForUploads(uploadsSoFar + 1);
    }

    /** Waits until the upload that SavePost runs has been answered and its dialog is gone. */
    protected void waitForUploads(int count) {
        StoreApiHost.waitUntil(() -> requests("POST imageUpload").size() == count && !dialog().isShowing());
    }

    protected static View find(View root, Predicate<View> match) {
        if (match.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog on top, which is then dismissed. */
    protected static String dialogMessage() {
        Dialog dialog = dialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        StoreApiHost.waitUntil(() -> true);
        return message;
    }

    /** Waits for the app's answer dialog, then returns its message and presses its OK. */
    protected static String confirmDialog() {
        StoreApiHost.waitUntil(() -> dialog() != null && dialog().isShowing());
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        click(dialog().findViewById(android.R.id.button1));
        return message;
    }

    protected void assertDialog(int string, Object... args) {
        assertEquals(activity.getString(string, args), dialogMessage());
    }

    /**
     * Takes the steps while the stand-in holds its answers back, as a slow network does, then
     * lets them go and waits until the app has had the answer to the request that starts so.
     */
    protected void whileTheAnswerWaits(String request, Runnable steps) {
        synchronized (server) {
            steps.run();
        }
        StoreApiHost.waitUntil(() -> !requests(request).isEmpty());
        long answered = System.currentTimeMillis();
        StoreApiHost.waitUntil(() -> System.currentTimeMillis() - answered > 500);
    }

    /**
     * Presses the button and goes back before the answer comes; with sessionEnds the store's
     * session also ends meanwhile, so the answer is an error.
     */
    protected void backBeforeTheAnswer(int button, String request, boolean sessionEnds) {
        whileTheAnswerWaits(request, () -> {
            click(button);
            activity.onBackPressed();
            if (sessionEnds)
                server.reset();
        });
    }

    /** The API calls the stand-in got whose "METHOD name" starts so. */
    protected List<String> requests(String start) {
        return server.requests().stream().filter(r -> r.startsWith(start)).collect(Collectors.toList());
    }

    /** The user allows what MainActivity asks for at its start. */
    protected static void allowPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    /**
     * Answers the photo dialog as a user picking a gallery image: the app's TakeImage asks for
     * "Gallery", and the picked image comes back to the fragment that asked.
     */
    protected void pickImageFromGallery() {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        ListView choices = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        assertEquals(activity.getString(R.string.gallery), ((TextView) choices.getAdapter().getView(1, null, choices)).getText().toString());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        StoreApiHost.waitUntil(() -> true);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://com.example.gallery/photo/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[64]));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        StoreApiHost.waitUntil(() -> true);
    }
}
