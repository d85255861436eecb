package com.obnefen.r10k;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServers;

/**
 * Sign-in, the profile with a picture taken and picked in its gallery, sign-out and sign-in again from the fly-in menu
 * against the sign-in stand-in (job 51).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlyInContainerTest {

    @Test
    public void signInShowProfileSignOutSignInAgain() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.menu();
        assertFalse(app.shows("Login log in")); // the sign-in section is the developer's
        app.tap("Actionbar settings");
        app.level(2000); // behind the user level's password
        app.menu();
        app.tap("Login log in");
        app.wait(1000);
        app.browser("username=test.user@example.com&password=Test-Pass-2024");
        app.wait(1000);
        app.menu();
        app.tap("Test User");
        assertTrue(app.texts(), app.until(() -> app.shows("test.user@example.com") && app.shows("Denmark")));
        app.tap("Txt profile pic"); // the profile's gallery: a picture taken there, then picked, is the profile's
        app.tap("#imgQueue@1");
        app.photo(picture());
        app.until(() -> ((android.view.ViewGroup) app.find("#gridView")).getChildCount() >= 2);
        app.tap("#imgQueue@2");
        app.back();
        assertNotNull(((android.widget.TextView) app.find("#txtProfilePic")).getCompoundDrawables()[2]);
        app.tap("Continue btn");
        app.wait(500);
        app.browser("");
        app.menu();
        assertTrue(app.until(() -> app.shows("Login log in")));
        app.tap("Login log in"); // a second sign-in, with the client the app registered for the first
        app.wait(1000);
        app.browser("username=service.tech@example.com&password=Service-Pass-2024");
        app.wait(1000);
        app.menu();
        assertTrue(app.texts(), app.until(() -> app.shows("Service Technician")));
    }

    /** What the camera sees. */
    private static java.io.File picture() throws Exception {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xffc83c28);
        java.io.File picture = java.io.File.createTempFile("face", ".png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
