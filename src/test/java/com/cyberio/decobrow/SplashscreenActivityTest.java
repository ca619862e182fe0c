/*
 * Checks that the manifest's launcher entry is the splash screen, that it shows the app name, and
 * that after about two seconds it starts MainActivity and finishes itself.
 */
package com.cyberio.decobrow;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    @Test
    public void launcherShowsSplashThenStartsMainActivityAfterTwoSeconds() throws Exception {
        // Resolving a MAIN and LAUNCHER intent within this package finds the activity the phone's
        // launcher would open.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashscreenActivity.class.getName(), launcher.activityInfo.name);

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // The name is read from the first child of the first view inside the content frame.
        assertEquals("DecoBrow", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        long start = System.currentTimeMillis();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Intent next = null;
        // Polls every 20 ms, for at most 10 seconds, until the start intent has been captured and
        // the splash is finishing.
        while ((next == null || !splash.isFinishing()) && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(20);
            // getNextStartedActivity removes the intent it returns, so it is taken only once.
            if (next == null) {
                next = shadowOf(splash).getNextStartedActivity();
            }
        }
        // The 1900 ms floor leaves a little slack below the two-second delay.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
