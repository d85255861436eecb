package com.soldarel.go;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here: the real manifest, Application and launcher activity, then the steps
 * of -Dsteps, separated by ';': "tap:TEXT", "tap:#id", "type:#id=TEXT", "back", "menu" (opens the fly-in menu),
 * "wait:MILLISECONDS"; a first step "view:FILE" starts the app with a VIEW intent on FILE. After each step it prints the
 * texts on the screen and writes a PNG to app/target/screens/. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        String[] steps = System.getProperty("steps", "").split(";");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (steps[0].startsWith("view:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(steps[0].substring(5))));
        }
        // The host is a device: it has an id, and it installs the manifest's providers as Android does at start
        // (androidx.startup's starts WorkManager).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
        Robolectric.setupContentProvider(InitializationProvider.class);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.obnefen.r10k.R10kHomeScreen");
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle(activity);
        show(activity, 0, "start");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty() || step.startsWith("view:")) {
                continue;
            }
            View screen = top(activity);
            if (step.startsWith("tap:")) {
                View view = find(screen, activity, step.substring(4));
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            } else if (step.startsWith("type:")) {
                String[] field = step.substring(5).split("=", 2);
                ((EditText) find(screen, activity, field[0])).setText(field[1]);
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.equals("menu")) {
                DrawerLayout drawer = first(screen, DrawerLayout.class);
                drawer.openDrawer(GravityCompat.START);
            } else if (step.startsWith("wait:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            settle(activity);
            show(activity, i + 1, step);
        }
    }

    private static void settle(Activity activity) {
        // Half a second of frames: a device draws the screen each frame, which drives the animations that draw
        // themselves along (the fly-in menu's slide).
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 31; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            top(activity).draw(frame);
        }
    }

    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(View root, Activity activity, String what) {
        View found = what.startsWith("#")
                ? root.findViewById(activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()))
                : byText(root, what);
        if (found == null) {
            throw new IllegalArgumentException("nothing on the screen is " + what);
        }
        return found;
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity activity, int number, String step) throws Exception {
        View screen = top(activity);
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        System.out.println("== " + number + " " + step + " ==" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", number)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(view instanceof EditText ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
