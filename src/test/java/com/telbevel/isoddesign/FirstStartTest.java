/*
 * Checks the first launch and a later one. The manifest's launcher must be LanguageActivity.
 * Picking German and pressing Next saves "de" to preferences and to MyAPI, clears the first-time
 * flag, starts MainActivity and finishes the picker. A second LanguageActivity then finishes at
 * once and goes to MainActivity without building its language list.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbevel.isoddesign.activities.LanguageActivity;
import com.telbevel.isoddesign.activities.MainActivity;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirstStartTest extends AppTestCase {

    @Test
    public void theFirstStartShowsThePickerAndLaterStartsSkipIt() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent through the package manager proves the manifest starts the
        // app at this picker.
        assertEquals(LanguageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, launch).setup().get();
        // clickText lets a frame pass first, so the list rows exist and the row with this text can
        // be found.
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.german));
        click(picker.findViewById(R.id.next_button));

        assertEquals("de", Utils.getDefaultPreferences().getString(Utils.locale, ""));
        assertEquals("de", MyAPI.getCurrentLanguage());
        // The fallback is true, so reading false shows the flag was written as false.
        assertFalse(ZaggApplication.sharedPreferences().getBoolean(LanguageActivity.IS_FIRST_TIME, true));
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());

        // Built in the same test, so the preferences written above still hold. The null list shows
        // this instance finished before its picker view was ever set up.
        LanguageActivity later = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, later.findViewById(R.id.recyclerView_language));
    }
}
