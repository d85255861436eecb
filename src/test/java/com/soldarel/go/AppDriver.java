package com.soldarel.go;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does, for the start and the tests: launches the launcher activity the way the device does
 * (an Android id, the manifest's start-up provider), then taps, types, picks and reads what the screen shows.
 */
public final class AppDriver {

    public final Activity activity;
    private ActivityController<? extends Activity> home;

    private AppDriver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Retrofit hands its answers to the main thread only where it finds Android's VM (by its name), as on the device;
     * here the JVM's name would make it answer on its network threads. Its platform is chosen once, when first used.
     */
    private static void retrofitOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the app with the intent (ACTION_MAIN when null) and lets the first screen settle. */
    public static AppDriver start(Intent intent) throws ClassNotFoundException {
        retrofitOnMainThread();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
        Robolectric.setupContentProvider(InitializationProvider.class);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.obnefen.r10k.R10kHomeScreen");
        ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, intent == null ? new Intent(Intent.ACTION_MAIN) : intent).setup();
        AppDriver app = new AppDriver(home.get());
        app.home = home;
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

    /**
     * Lets the time pass, on the clock of the main thread and on the wall clock that the app's own threads run by: the main
     * thread's clock moves on by the wall time that passed, its own work included, as on a device.
     */
    public void wait(int milliseconds) throws InterruptedException {
        long last = System.nanoTime();
        long end = last + TimeUnit.MILLISECONDS.toNanos(milliseconds);
        while (last < end) {
            Thread.sleep(50);
            long now = System.nanoTime();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.NANOSECONDS);
            last = now;
        }
        settle();
    }

    /** The dialog on top, else the activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The shown view with the text (or a view without text tagged with it, as pager pages are), or with the id name when what starts with '#'. */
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
        if (id != 0 ? view.getId() == id : view instanceof TextView ? what.contentEquals(((TextView) view).getText()) : what.equals(view.getTag())) {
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

    /** Presses the keyboard's action key in the field: the action (search, done...) that its imeOptions name. */
    public void ime(String what) {
        TextView field = (TextView) find(what);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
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

    /** The user answers the system's permission prompt with Allow: the permissions the app asked for last are granted. */
    public void allow() {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        settle();
    }

    /**
     * The camera or gallery app that the app started for a result answers with the picture in the file: the camera writes
     * it where the app asked it to, the gallery hands back its address.
     */
    public void photo(File picture) throws IOException {
        Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(picture.toPath(), out);
            }
        } else {
            answer.setData(Uri.fromFile(picture));
        }
        Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        settle();
    }

    /** A finger stroke across the view (or the view under it that takes touches), from its upper left to its lower right. */
    public void draw(String what) {
        View view = find(what);
        long down = SystemClock.uptimeMillis();
        float width = view.getWidth();
        float height = view.getHeight();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, width * (2 + i * 6) / 80, height * (2 + i * 6 + i % 2 * 10) / 80, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    public void back() {
        activity.onBackPressed();
        settle();
    }

    /** Picks the item of the action bar (an icon or in its overflow menu) with the title. */
    public void action(String title) {
        Menu menu = first(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("the action bar has no " + title);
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

    /** The texts on the screen, one a line; typed fields in brackets; what a web view shows after "web:". */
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
        if (view instanceof WebView) {
            ShadowWebView web = Shadows.shadowOf((WebView) view);
            texts.append("\n  web: ").append(web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl());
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

    /**
     * Stands as a user who has entered the password of the user level (settings, user info): the check itself stays;
     * this starts behind it. The menu is built anew.
     */
    public void level(int level) {
        com.obnefen.r10k.gui.R10KPreferences.setUserLevel(level);
        activity.invalidateOptionsMenu();
        settle();
    }

    /**
     * The browser the app opened last, on the sign-in stand-in's page: sends the page's form with the fields given
     * ("username=...&password=...", none for a page without a form), and follows the page's redirect back into the app
     * as the device does (the home screen holds the app's redirect scheme: a new intent to it). An activity of the app
     * that this starts (TokenActivity) runs on top until it finishes; then the home screen resumes.
     */
    public void browser(String form) throws Exception {
        Intent browser = null;
        for (Intent started; (started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction()) && started.getData() != null && started.getData().getScheme().startsWith("http")) {
                browser = started;
            }
        }
        if (browser == null) {
            throw new IllegalStateException("no browser is open");
        }
        String page = browser.getDataString();
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(page + (form.isEmpty() ? "" : (page.contains("?") ? "&" : "?") + form)).openConnection();
        http.setInstanceFollowRedirects(false);
        String back = http.getHeaderField("Location");
        if (http.getResponseCode() / 100 != 3 || back == null) {
            throw new IllegalStateException("the browser stays on the page: HTTP " + http.getResponseCode());
        }
        home.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(back)));
        settle();
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            home.pause();
            ActivityController<? extends Activity> top = Robolectric.buildActivity(type, started).setup();
            for (int waited = 0; !top.get().isFinishing() && waited < 10000; waited += 50) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            top.pause().stop().destroy();
            home.resume();
        }
        settle();
    }
}
