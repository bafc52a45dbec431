/*
 * Resolves the package's launcher activity through the package manager, using the Application that
 * Robolectric built from the manifest, and starts it with the same MAIN/LAUNCHER intent. It then
 * drains the main looper and walks the visible view tree depth-first with collect to gather the
 * non-empty texts. The gathered texts are printed, and the first screen must mention "Qibla" while
 * the Application must have its heading font loaded.
 */
package com.renvibex.qiblafinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.renvibex.qiblafinder.activities.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app the way a launcher does: the manifest's Application, then its launcher activity,
 * and prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity in the package may answer MAIN/LAUNCHER, so found.get(0) below is
        // unambiguous.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity, which
        // fails the test before anything is built.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, so texts set from posted runnables are on screen before
        // collecting.
        ShadowLooper.idleMainLooper();
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("First screen of " + launcher.getSimpleName() + ":" + shown);
        assertNotNull(app.headingFont);
        assertTrue(shown.toString().contains("Qibla"));
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view cuts off its whole subtree, so texts under a hidden parent are
        // skipped even when the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
