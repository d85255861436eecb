package com.soldarel.go;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does, for the start and the tests: launches the launcher activity the way the device does
 * (an Android id, external storage mounted, the manifest's start-up provider), then taps, types, picks and reads what the screen shows.
 */
public final class AppDriver {

    public final Activity activity;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file provider keeps the app's folders for the process; each test's app has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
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

    /** The system runs the app's scheduled jobs, as it does once their conditions (a network) are met. */
    public void runJobs() throws ClassNotFoundException {
        for (JobInfo job : activity.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            @SuppressWarnings("unchecked")
            Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.setupService(type);
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null));
        }
        settle();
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
