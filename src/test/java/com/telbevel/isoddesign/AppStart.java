package com.telbevel.isoddesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as the host: the store API stand-in, the real
 * Application, then the launcher activity from the manifest. It prints what the first screen
 * shows, picks the language that is ticked, and prints the screen that comes next. Not a test:
 * it asserts nothing. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Store API stand-in: " + com.telbevel.isoddesign.network.MyAPI.BASE_URL + " (port " + StoreApiHost.fresh().port() + ")");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        show(first);

        first.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity second = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        StoreApiHost.waitUntil(() -> true);
        show(second);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Prints each visible view that shows text or has an id of the app's, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        boolean ownId = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f;
        if (!text.isEmpty() || hint != null || ownId)
            System.out.println(indent + view.getClass().getSimpleName()
                    + (ownId ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                    + (text.isEmpty() ? "" : " \"" + text + "\"") + (hint == null ? "" : " (hint: " + hint + ")"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + " ");
    }
}
