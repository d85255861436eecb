/*
 * Covers two things about the home screen. The first test builds R10kHomeScreen directly and
 * advances the main looper's clock so that delayed work runs. It checks that the guide and the
 * disclaimer show together, accepts the disclaimer, opens the drawer and looks for each section
 * title. The second test starts through AppDriver, binds the GENI service, tears the activity down
 * through the driver's own controller, and checks that the connection is no longer bound. shows
 * walks a view tree for a visible text.
 */
package com.obnefen.r10k;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The start: first use shows the guide under the disclaimer; once it is accepted the fly-in menu has its sections. */
@RunWith(RobolectricTestRunner.class)
public class R10kHomeScreenTest {

    @Test
    public void startShowsFirstUseGuideThenMenu() {
        // The device's ANDROID_ID is set before the activity is built, so any read of it at start
        // gets a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
        // Sets up the androidx.startup provider so its initializers run before the activity
        // exists, as they would at launch.
        Robolectric.setupContentProvider(InitializationProvider.class);
        R10kHomeScreen home = Robolectric.buildActivity(R10kHomeScreen.class).setup().get();
        // Runs every posted or delayed main-thread task that falls due within 1.5 s of the
        // looper's clock.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View screen = home.getWindow().getDecorView();

        assertTrue(shows(screen, home.getString(R.string.caps_firstUseGuide_title)));
        assertTrue(home.findViewById(R.id.first_use_done_btn).isShown());
        assertTrue(shows(screen, home.getString(R.string.disclaimer_title)));

        // Accepting the disclaimer leaves the screen that carries the drawer.
        home.findViewById(R.id.r10k_dialog_yes_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DrawerLayout drawer = home.findViewById(R.id.homescreen_outsideflipperframelayout);
        // The drawer opens without animation, so no animation frames need to run.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View menu = home.findViewById(R.id.left_drawer);
        assertNotNull(menu);
        // Titles are searched only in the drawer's subtree, and the failure message names the
        // missing section.
        for (int section : new int[]{R.string.menu_title_remote, R.string.menu_title_reporting,
                R.string.menu_title_general, R.string.menu_title_products, R.string.actionbar_settings}) {
            assertTrue(home.getString(section), shows(menu, home.getString(section)));
        }
    }

    /** A screen that bound the GENI service lets go of it when it is destroyed. */
    @Test
    public void destroyedScreenUnbindsGeniService() throws Exception {
        AppDriver app = AppDriver.start(null);
        ((R10KActivityBase) app.activity).bindGeniService();
        // The connection object is read before the teardown so that the same instance can be
        // looked up afterwards.
        Object connection = ReflectionHelpers.getField(app.activity, "mConnection");
        // AppDriver keeps its ActivityController in the field home; the activity goes through
        // pause, stop and destroy in lifecycle order.
        ReflectionHelpers.<ActivityController<?>>getField(app, "home").pause().stop().destroy();
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
    }

    /**
     * Searches depth-first and returns at the first match. A TextView matches only if isShown is
     * true and its text equals the given text exactly. A leaf that is not a TextView returns
     * false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
