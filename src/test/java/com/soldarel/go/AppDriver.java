package com.soldarel.go;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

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

    /** The shown view with the text (or a view without text tagged with it, as pager pages are), or with the id name when what starts with '#'. */
    public View find(String what) {
        int id = what.startsWith("#") ? activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()) : 0;
        View found = find(screen(), what, id);
        if (found == null && id == 0 && scrollTo(screen(), what)) {
            settle();
            found = find(screen(), what, id);
        }
        if (found == null) {
            throw new IllegalArgumentException("nothing on the screen is " + what);
        }
        return found;
    }

    /** Scrolls a shown list to its row whose item reads the text (a row out of sight is not laid out); false if none has it. */
    private static boolean scrollTo(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.setSelection(i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * Types the text into the field; a field of the app's own keyboard (a view holding a text view, as R10kEditText) is
     * tapped first, which brings up that keyboard, and then takes the text.
     */
    public void type(String what, String text) {
        View view = find(what);
        if (!(view instanceof EditText)) {
            view.performClick();
            settle();
        }
        (view instanceof TextView ? (TextView) view : first(view, TextView.class)).setText(text);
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

    public void back() {
        activity.onBackPressed();
        settle();
    }

    /**
     * The user holds the code with the text in front of the camera: the barcode scanner that the app started for a
     * result runs (its camera, the stand-in standin.camera.BarcodeCamera, sees the code) and answers the app.
     */
    public void scan(String code) throws ClassNotFoundException {
        System.setProperty("go.camera.scan", code);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalStateException("no scanner is open");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
        ShadowActivity scanner = Shadows.shadowOf(Robolectric.buildActivity(type, asked.intent).setup().get());
        Shadows.shadowOf(activity).receiveResult(asked.intent, scanner.getResultCode(), scanner.getResultIntent());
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
}
