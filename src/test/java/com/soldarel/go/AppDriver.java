package com.soldarel.go;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.BarcodeCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does, for the start and the tests: launches the launcher activity the way the device does
 * (an Android id, the manifest's start-up provider), then taps, types, picks and reads what the screen shows.
 */
public final class AppDriver {

    public final Activity activity;

    private AppDriver(Activity activity) {
        this.activity = activity;
    }

    /** Starts the app with the intent (ACTION_MAIN when null) and lets the first screen settle. */
    public static AppDriver start(Intent intent) throws ClassNotFoundException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
        Robolectric.setupContentProvider(InitializationProvider.class);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.obnefen.r10k.R10kHomeScreen");
        AppDriver app = new AppDriver(Robolectric.buildActivity(launcher, intent == null ? new Intent(Intent.ACTION_MAIN) : intent).setup().get());
        app.settle();
        return app;
    }

    /** Half a second of frames: the device draws each frame, which drives the animations that draw themselves along. */
    public void settle() {
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 31; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen().draw(frame);
        }
    }

    /** Lets the time pass, on the clock of the main thread and on the wall clock that the app's own threads run by. */
    public void wait(int milliseconds) throws InterruptedException {
        for (int passed = 0; passed < milliseconds; passed += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** The dialog on top, else the activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The shown view with the text, or with the id name when what starts with '#'. */
    public View find(String what) {
        int id = what.startsWith("#") ? activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()) : 0;
        View found = find(screen(), what, id);
        if (found == null) {
            throw new IllegalArgumentException("nothing on the screen is " + what);
        }
        return found;
    }

    private static View find(View view, String what, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean shows(String what) {
        int id = what.startsWith("#") ? activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()) : 0;
        return find(screen(), what, id) != null;
    }

    /** Taps the view, or the clickable view or list row that holds it. */
    public void tap(String what) {
        View view = find(what);
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = parent;
        }
        view.performClick();
        settle();
    }

    public void type(String what, String text) {
        ((EditText) find(what)).setText(text);
        settle();
    }

    /** Turns the wheel (the scroll view of rows) that shows the text until its row is the selected one. */
    public void pick(String text) {
        View row = find(text);
        while (!(row.getParent() instanceof ViewGroup && ((View) row.getParent()).getParent() instanceof ScrollView)) {
            row = (View) row.getParent();
        }
        ViewGroup rows = (ViewGroup) row.getParent();
        ((ScrollView) rows.getParent()).scrollTo(0, (rows.indexOfChild(row) - 2) * row.getHeight());
        settle();
    }

    /** Grants the app a permission, as the user does in the system's permission dialog. */
    public void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Holds a code with the text in front of the camera (the camera stand-in), runs the activity the app started for a
     * result (the scanner) and hands its result back to the app.
     */
    public void scan(String text) {
        System.setProperty(BarcodeCamera.PROPERTY, text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(scannerClass(started.intent), started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> scannerClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void back() {
        activity.onBackPressed();
        settle();
    }

    /** Opens the fly-in menu. */
    public void menu() {
        first(screen(), DrawerLayout.class).openDrawer(GravityCompat.START);
        settle();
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

    /** The texts on the screen, one a line; typed fields in brackets. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collect(screen(), texts);
        return texts.toString();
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

    public void picture(File file) throws Exception {
        View screen = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
