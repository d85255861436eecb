package com.soldarel.go;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does, for the start and the tests: launches the launcher activity the way the device does
 * (an Android id, external storage mounted, the manifest's start-up provider), then taps, types, picks and reads what the screen shows.
 */
public final class AppDriver {

    public final Activity activity;
    private ActivityController<? extends Activity> home;

    /** The app's own services, run as the device runs them (Robolectric runs none): by class name. */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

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

    /**
     * Creates the app's services (all but the job services) and hands each one's binder to bindService, as the device
     * does when the app binds it; settle() then starts those the app started and makes anew those it stopped. The binder
     * reaches the app at once, as on the device it does long before a service's work (a download) ends.
     */
    private static void createServices() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        SERVICES.clear();
        ServiceInfo[] services;
        try {
            services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ServiceInfo info : services) {
            if (!Manifest.permission.BIND_JOB_SERVICE.equals(info.permission)) {
                createService(info.name);
            }
        }
    }

    private static void createService(String name) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, name);
        Class<? extends Service> type;
        try {
            type = Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        SERVICES.put(name, service);
        ShadowApplication shadow = org.robolectric.Shadows.shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, name), service.get().onBind(intent));
    }

    /** Robolectric lists a bind among the started services too: a service started and bound at once is started once. */
    private static void runServices() {
        ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Map<String, Intent> started = new java.util.LinkedHashMap<>();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        for (Map.Entry<String, Intent> start : started.entrySet()) {
            ServiceController<? extends Service> service = SERVICES.get(start.getKey());
            if (service != null) {
                service.withIntent(start.getValue()).startCommand(0, ++startId);
            }
        }
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = SERVICES.get(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                createService(stopped.getComponent().getClassName());
            }
        }
    }

    /** Starts the app with the intent (ACTION_MAIN when null) and lets the first screen settle. */
    public static AppDriver start(Intent intent) throws Exception {
        // The servers the app talks to run before it starts: their addresses are the app's settings.
        standin.server.StandInServers.start();
        retrofitOnMainThread();
        // the demo bus's socket (developer features) looks for its pump on this machine
        System.setProperty("go.demo.socket.host", "127.0.0.1");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file provider keeps the app's folders for the process; each test's app has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(InitializationProvider.class);
        DeviceMediaScanner.install(RuntimeEnvironment.getApplication());
        // A view's animation runs by the frames that draw it (settle), as on the device, and ends there: Robolectric's own
        // runner ends it apart from any frame, which leaves a removed view with an out-animation drawn for ever.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // The Choreographer's frames come at their times on the clock, one each 16 ms, as the device's vsync: Robolectric's
        // own ran an animator's frames at once to its end, so an animated vector drawable had ended before the next look.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        createServices();
        installTimePermissions();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.obnefen.r10k.R10kHomeScreen");
        ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, intent == null ? new Intent(Intent.ACTION_MAIN) : intent).setup();
        AppDriver app = new AppDriver(home.get());
        app.home = home;
        app.settle();
        return app;
    }

    /**
     * The state an earlier session leaves when it ended on the connect screen, where an opened .gfpss snapshot is offered:
     * the app restores that screen (preference RESTORE_WIDGET, as rememberGuiWidget writes it) and its "what's new" for
     * this version was dismissed (preference versionCode, as NewFeatureWidget writes it).
     */
    public static void restoreConnectScreen() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("R10000", android.content.Context.MODE_PRIVATE).edit()
                .putString("RESTORE_WIDGET", "com.obnefen.r10k.gui.MainWidget")
                .putInt("versionCode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
    }

    /**
     * Half a second of frames: the device draws each frame at its time (the window's drawing time, which its view root sets
     * before each frame), which drives the animations that draw themselves along, and ends them: a flipper's outgoing view
     * that was removed is dropped once its animation has ended.
     */
    public void settle() {
        for (int i = 0; i < 31; i++) {
            runServices();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            frame();
        }
    }

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    /** A frame drawn at its time (the window's drawing time, which its view root sets before each frame). */
    private void frame() {
        View screen = screen();
        Object window = ReflectionHelpers.getField(screen, "mAttachInfo");
        if (window != null) {
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
        }
        screen.draw(canvas);
    }

    /**
     * Lets the time pass, on the clock of the main thread and on the wall clock that the app's own threads run by: the main
     * thread's clock moves on by the wall time that passed, its own work included, as on a device, whose main thread runs
     * what the app's threads and a device's link post to it at once (a Bluetooth link's pieces go back and forth there) and
     * draws its frames along (ten a second here). So the app's timers on its main thread (a two-second wait for its
     * threads' work) run no faster than those threads, however often a test waits a little.
     */
    public void wait(int milliseconds) throws InterruptedException {
        long last = System.nanoTime();
        long end = last + TimeUnit.MILLISECONDS.toNanos(milliseconds);
        for (long drawn = last; last < end; ) {
            Thread.sleep(5);
            long now = System.nanoTime();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.NANOSECONDS);
            last = now;
            alarms();
            if (now - drawn >= TimeUnit.MILLISECONDS.toNanos(100) || now >= end) {
                runServices();
                frame();
                drawn = now;
            }
        }
    }

    /** The device's alarms that are due go off: the RTC ones by the wall clock (the app reads the real one), the others by the time since boot. */
    private void alarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf(
                (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The dialog on top, else the activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The content of the popup window the app shows over the screen, if one is showing. */
    private static View popup() {
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** The shown view with the text or id on a popup window over the screen, else on the screen. */
    private View findShown(String what, int id) {
        View found = popup() != null ? find(popup(), what, id) : null;
        return found != null ? found : find(screen(), what, id);
    }

    /** The shown view with the text (or a view without text tagged with it, as pager pages are), or with the id name when what starts with '#'. */
    public View find(String what) {
        int id = what.startsWith("#") ? activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()) : 0;
        View found = findShown(what, id);
        if (found == null && id == 0 && scrollTo(screen(), what)) {
            settle();
            found = find(screen(), what, id);
        }
        // What a server or the app's own threads bring may take a while, on a busy machine far more: up to a minute.
        boolean waited = found == null;
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); found == null && System.nanoTime() < end; ) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            found = findShown(what, id);
        }
        if (found == null) {
            throw new IllegalArgumentException("nothing on the screen is " + what + "; it shows:" + texts());
        }
        if (waited) {
            // A screen that has just come is let finish coming, as a user sees it before tapping: the app takes no
            // other screen in the 350 ms after entering one (R10kHomeScreen.enterGuiWidget).
            settle();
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
        if (id != 0 ? view.getId() == id : view instanceof TextView ? what.contentEquals(((TextView) view).getText())
                || view instanceof EditText && what.contentEquals(String.valueOf(label((EditText) view))) : what.equals(view.getTag())) {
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

    /** A state a test waits for (it may read the pump). */
    public interface State {
        boolean holds() throws Exception;
    }

    /** Lets the time pass (as wait does) until the state holds, up to three minutes, as a busy machine may need; true if it holds. */
    public boolean until(State state) throws Exception {
        boolean waited = false;
        for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(3); !state.holds(); wait(100), waited = true) {
            if (System.nanoTime() > end) {
                System.err.println("waited in vain; the screen shows:" + texts());
                return false;
            }
        }
        if (waited) {
            settle(); // what has come is let finish coming, as find does
        }
        return true;
    }

    /** Waits until the app has connected to the pump (its current device, its dashboard made) and the connection's progress has gone. */
    public void connected() throws Exception {
        until(() -> context().getCurrentDevice() != null && context().getPumpMainScreenWidget() != null && !shows("#connect_progress_cancel_button"));
    }

    /** Waits for the app to start an activity with the action (another app's: a viewer, a mail, a chooser); others started before it are passed over. */
    public Intent started(String action) throws Exception {
        Intent[] found = {null};
        until(() -> {
            for (Intent next; found[0] == null && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new IllegalStateException("the app started no " + action + "; it shows:" + texts());
        }
        return found[0];
    }

    public boolean shows(String what) {
        int id = what.startsWith("#") ? activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName()) : 0;
        return findShown(what, id) != null;
    }

    /** Taps the view ("#id@N": the Nth with the id), the clickable view it holds (a button drawn inside a frame), or the clickable view or list row that holds it. */
    public void tap(String what) {
        View view = what.matches("#\\w+@\\d+") ? nth(what) : find(what);
        // The app takes no other screen while it is entering one (R10kHomeScreen.enterGuiWidget, 350 ms): a user sees it come first.
        while (ReflectionHelpers.<Boolean>getField(activity, "isWidgetLoading")) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            frame();
        }
        View held = !view.hasOnClickListeners() && view instanceof ViewGroup ? listening((ViewGroup) view) : null;
        view = held != null ? held : view;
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
        if (!view.hasOnClickListeners() && view instanceof ViewGroup) {
            // The touch lands on the clickable view the holder holds.
            View inner = listening((ViewGroup) view);
            view = inner != null ? inner : view;
        }
        view.performClick();
        settle();
    }

    /** "#id@N": the Nth shown view (from 1, in screen order) with the id name, as rows of a list each hold one. */
    private View nth(String what) {
        int id = activity.getResources().getIdentifier(what.substring(1, what.indexOf('@')), "id", activity.getPackageName());
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(screen(), id, all);
        return all.get(Integer.parseInt(what.substring(what.indexOf('@') + 1)) - 1);
    }

    /** The shown views with the id (an Integer) or of the class, in screen order. */
    private static void collect(View view, Object idOrClass, java.util.List<View> all) {
        if (view.isShown() && (idOrClass.equals(view.getId()) || idOrClass instanceof Class && ((Class<?>) idOrClass).isInstance(view))) {
            all.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), idOrClass, all);
        }
    }

    private static View listening(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = !child.isShown() ? null : child.hasOnClickListeners() ? child
                    : child instanceof ViewGroup ? listening((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** Turns the Nth shown number wheel (a NumberPicker, from 1 in screen order) to the value, as a finger's fling does (its listener is told). */
    public void wheel(int n, String value) {
        java.util.List<View> wheels = new java.util.ArrayList<>();
        collect(screen(), android.widget.NumberPicker.class, wheels);
        android.widget.NumberPicker picker = (android.widget.NumberPicker) wheels.get(n - 1);
        String[] labels = picker.getDisplayedValues();
        int to = labels == null ? Integer.parseInt(value) : picker.getMinValue() + java.util.Arrays.asList(labels).indexOf(value);
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, to), ReflectionHelpers.ClassParameter.from(boolean.class, true));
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
     * it where the app asked it to, the gallery hands back its address. The system's permission prompts started before
     * it are passed over (allow answers those).
     */
    public void photo(File picture) throws Exception {
        ShadowActivity.IntentForResult[] started = {null};
        until(() -> {
            for (ShadowActivity.IntentForResult next; started[0] == null && (next = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                started[0] = "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()) ? null : next;
            }
            return started[0] != null;
        });
        if (started[0] == null) {
            throw new IllegalStateException("no camera or gallery is open");
        }
        Intent asked = started[0].intent;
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

    /**
     * A finger stroke across the view (or the view under it that takes touches), from its upper left to its lower right;
     * "#id=X1,Y1,X2,Y2" a straight one from (X1, Y1) to (X2, Y2), in fractions of its width and height (one point twice: a tap).
     */
    public void draw(String what) {
        String[] at = what.contains("=") ? what.substring(what.indexOf('=') + 1).split(",") : null;
        View view = find(at == null ? what : what.substring(0, what.indexOf('=')));
        long down = SystemClock.uptimeMillis();
        float width = view.getWidth();
        float height = view.getHeight();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at == null ? width * (2 + i * 6) / 80 : width * (Float.parseFloat(at[0]) * (10 - i) + Float.parseFloat(at[2]) * i) / 10;
            float y = at == null ? height * (2 + i * 6 + i % 2 * 10) / 80 : height * (Float.parseFloat(at[1]) * (10 - i) + Float.parseFloat(at[3]) * i) / 10;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, y, 0);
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

    /** The app's context of its screens (the home screen's), which sends its requests to the pump. */
    public com.obnefen.r10k.gui.GuiContext context() throws ReflectiveOperationException {
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("guiContext");
        field.setAccessible(true);
        return (com.obnefen.r10k.gui.GuiContext) field.get(activity);
    }

    /** No request of the app's is under way: none is being handed to the bus on its thread, none locks the screen awaiting its answer. */
    private boolean requestsEnded() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.obnefen.r10k.R10kHomeScreen$"))
                && !((com.obnefen.r10k.R10kHomeScreen) activity).isDisableEntireGui();
    }

    /**
     * Waits until the app's requests to the pump (the writes a step sent, and those their answers send) have ended and the
     * screen's own follow-up on the answer has come (it refreshes the screen two seconds after a request), as a user waits
     * for the screen to come free.
     */
    public void idle() throws Exception {
        do {
            until(this::requestsEnded);
            wait(2500);
        } while (!requestsEnded());
    }

    /**
     * Polls the uris from the pump anew, as the app's own polls do, once the app's own requests (writes) have ended (it drops
     * one sent while another is under way), and gives the app's measurements once the answers are in.
     */
    public com.obnefen.r10k.ldm.LdmValues readFromPump(com.obnefen.r10k.ldm.LdmUri... uris) throws Exception {
        com.obnefen.r10k.gui.GuiContext gc = context();
        com.obnefen.r10k.ldm.LdmValueGroup group = new com.obnefen.r10k.ldm.impl.LdmValueGroupImpl();
        group.addChildren(uris);
        com.obnefen.r10k.ldm.LdmRequestSet read = new com.obnefen.r10k.ldm.LdmRequestSet();
        read.setPollGroup(group);
        boolean[] in = {false};
        for (int tries = 0; tries < 3 && !in[0]; tries++) {
            idle();
            gc.sendRequestSet(read, new com.obnefen.r10k.gui.GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    in[0] = true;
                }
            });
            until(() -> in[0] || requestsEnded());
        }
        return gc.getCurrentMeasurements();
    }

    /** Grants the app a permission, as the user does in the system's permission dialog. */
    public void grant(String permission) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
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

    /** The first view of the type in the view's tree (the view itself included), or null. */
    public static <T> T first(View view, Class<T> type) {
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
        if (popup() != null) {
            collect(popup(), texts);
        }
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
            texts.append("\n  web: ").append(web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl());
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
    /**
     * Before the start: a dongle stand-in (standin.server.DongleSim) with a pump of the snapshot (a resource path) behind
     * it, on a free port; the developer's simulator setting ("simulator.ip") points at it, as RemoteSettingsWidget stores
     * it. The phone has Bluetooth LE and it is on, as a dongle needs.
     */
    public static standin.server.DongleSim dongle(String snapshot) throws java.io.IOException {
        standin.server.DongleSim dongle = standin.server.DongleSim.start(snapshot);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        com.obnefen.r10k.R10KApplication.getSharedPreferencesSingleton().edit().putString("simulator.ip", dongle.address()).commit();
        return dongle;
    }

    /**
     * Before the start: a pump with Bluetooth LE in reach (standin.server.BlePump), holding the values of the snapshot (a
     * resource path); the phone has Bluetooth LE and it is on.
     */
    public static standin.server.BlePump blePump(String snapshot) throws java.io.IOException {
        return standin.server.BlePump.start(snapshot);
    }

    /**
     * Before the start: a dongle with Bluetooth LE (standin.server.BleDongle, a pump of the snapshot resource behind it),
     * picked in the app's dongle list earlier (the preferences BluetoothDiscovery.pairWithDevice stores for an LE dongle).
     */
    public static standin.server.BleDongle bleDongle(String snapshot) throws java.io.IOException {
        standin.server.BleDongle dongle = standin.server.BleDongle.start(snapshot);
        com.obnefen.r10k.R10KApplication.getSharedPreferencesSingleton().edit().putString("simulator.ip", "")
                .putBoolean("IS_BLE_DONGLE_ADDRESS", true).putString("dongle.bt.address", standin.server.BleDongle.ADDRESS).commit();
        return dongle;
    }

    /** The Bluetooth address of the dongle that bluetoothDongle makes. */
    public static final String DONGLE_BT_ADDRESS = "00:12:4B:0A:0B:0C";

    /**
     * Before the start: a Bluetooth dongle (standin.server.DongleSim, a pump of the snapshot resource behind it), not paired
     * yet; its RFCOMM link reaches the stand-in (ShadowDongleSocket). The phone has Bluetooth LE and it is on.
     */
    public static standin.server.DongleSim bluetoothDongle(String snapshot) throws java.io.IOException {
        standin.server.DongleSim dongle = standin.server.DongleSim.start(snapshot);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DONGLE_BT_ADDRESS);
        Shadows.shadowOf(device).setName(dongle.name());
        Shadows.shadowOf(device).setType(android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC);
        Shadows.shadowOf(device).setBondState(android.bluetooth.BluetoothDevice.BOND_NONE);
        ShadowDongleSocket.link(DONGLE_BT_ADDRESS, dongle.address());
        return dongle;
    }

    /**
     * Before the start: the Bluetooth dongle of bluetoothDongle, bonded and picked in the app's dongle list earlier (the
     * preferences BluetoothDiscovery.pairWithDevice stores); the app connects to it as it starts.
     */
    public static standin.server.DongleSim pairedBluetoothDongle(String snapshot) throws java.io.IOException {
        standin.server.DongleSim dongle = bluetoothDongle(snapshot);
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DONGLE_BT_ADDRESS)).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        com.obnefen.r10k.R10KApplication.getSharedPreferencesSingleton().edit().putString("simulator.ip", "")
                .putBoolean("IS_BLE_DONGLE_ADDRESS", false).putString("dongle.bt.address", DONGLE_BT_ADDRESS).commit();
        return dongle;
    }

    /** The phone's Bluetooth discovery, once the app has started it, finds the dongle of bluetoothDongle, then ends. */
    public void bluetoothFound() throws Exception {
        until(() -> android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DONGLE_BT_ADDRESS);
        activity.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        activity.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        settle();
    }

    /** The system's pairing with that dongle ends bonded (in the phone's Bluetooth settings, or on the app's request). */
    public void bluetoothBonded() {
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DONGLE_BT_ADDRESS);
        Shadows.shadowOf(device).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        activity.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, android.bluetooth.BluetoothDevice.BOND_BONDED));
        settle();
    }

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
        Intent[] opened = {null};
        until(() -> { // the app opens it once the sign-in server's discovery has answered
            for (Intent started; (started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(started.getAction()) && started.getData() != null && started.getData().getScheme().startsWith("http")) {
                    opened[0] = started;
                }
            }
            return opened[0] != null;
        });
        Intent browser = opened[0];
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
            for (int waited = 0; !top.get().isFinishing() && waited < 60000; waited += 50) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            top.pause().stop().destroy();
            home.resume();
        }
        settle();
    }

    /**
     * The support agent at the chat stand-in's console: posts to /chat/agent/PATH with the text as the body, e.g.
     * ("online", ""), ("{chat}/message", "Hello"), ("{chat}/end", ""); {chat} is the newest chat. Returns the answer.
     */
    public String agent(String path, String text) throws Exception {
        String chats = System.getProperty("go.chat.server") + "agent/";
        if (path.contains("{chat}")) {
            org.json.JSONArray list = new org.json.JSONObject(http(chats + "chats", null)).getJSONArray("Chats");
            path = path.replace("{chat}", String.valueOf(list.getJSONObject(list.length() - 1).getLong("ChatID")));
        }
        String answer = http(chats + path, text);
        settle();
        return answer;
    }

    private static String http(String url, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (body != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The permissions of the manifest that a device grants at install: the platform's normal ones. */
    private static void installTimePermissions() {
        java.util.List<String> normal = java.util.Arrays.asList(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN);
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (normal.contains(permission)) {
                    org.robolectric.Shadows.shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field's label: its hint, or the hint of the text input layout around it. */
    private static CharSequence label(EditText field) {
        for (android.view.ViewParent parent = field.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof com.google.android.material.textfield.TextInputLayout) {
                return ((com.google.android.material.textfield.TextInputLayout) parent).getHint();
            }
        }
        return field.getHint();
    }

    /** Chooses the item with the text in the drop-down list (spinner) on the screen that offers it. */
    public void choose(String item) {
        for (android.widget.Spinner spinner : all(screen(), android.widget.Spinner.class, new java.util.ArrayList<>())) {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                View row = spinner.getAdapter().getDropDownView(i, null, spinner);
                if (says(row, item)) {
                    spinner.setSelection(i);
                    settle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no list on the screen offers " + item);
    }

    private static boolean says(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (says(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static <T> java.util.List<T> all(View view, Class<T> type, java.util.List<T> found) {
        if (view.isShown() && type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * The device is at the position, which its geocoder names street, city, postcode and country (a code such as
     * "DK"): the user allows the app the location and turns location on, the app comes back to the front, and the
     * device reports the position fix; the job services the app starts on it run.
     */
    public void location(double latitude, double longitude, String street, String city, String postcode, String country) throws Exception {
        android.location.Address place = new android.location.Address(java.util.Locale.getDefault());
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setThoroughfare(street);
        place.setLocality(city);
        place.setPostalCode(postcode);
        place.setCountryCode(country);
        place.setCountryName(new java.util.Locale("", country).getDisplayCountry());
        synchronized (DeviceGeocoder.PLACES) {
            DeviceGeocoder.PLACES.add(place);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        org.robolectric.shadows.ShadowLocationManager locations = org.robolectric.Shadows.shadowOf(
                (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        home.pause();
        home.resume();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        settle();
        jobs();
    }

    /** The work enqueued for the app's job services runs, each on a worker thread, as the system's scheduler runs it. */
    public void jobs() throws Exception {
        while (true) {
            Object[] next;
            synchronized (DeviceJobScheduler.WORK) {
                if (DeviceJobScheduler.WORK.isEmpty()) {
                    break;
                }
                next = DeviceJobScheduler.WORK.remove(0);
            }
            Class<?> type = Class.forName(((android.app.job.JobInfo) next[0]).getService().getClassName());
            @SuppressWarnings("unchecked")
            android.app.Service service = Robolectric.buildService((Class<? extends android.app.Service>) type).create().get();
            java.lang.reflect.Method work = null;
            for (Class<?> c = type; work == null && c != null; c = c.getSuperclass()) {
                try {
                    work = c.getDeclaredMethod("onHandleWork", Intent.class);
                } catch (NoSuchMethodException e) {
                    // declared further up
                }
            }
            work.setAccessible(true);
            final java.lang.reflect.Method handle = work;
            final Intent intent = ((android.app.job.JobWorkItem) next[1]).getIntent();
            Throwable[] failed = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    failed[0] = e.getCause();
                }
            }, "job-" + type.getSimpleName());
            worker.start();
            worker.join();
            service.onDestroy();
            if (failed[0] != null) {
                throw new IllegalStateException("job failed", failed[0]);
            }
            settle();
        }
    }
}
