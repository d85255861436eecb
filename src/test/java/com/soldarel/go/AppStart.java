package com.soldarel.go;

import android.content.Intent;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServers;

import java.io.File;
import java.util.List;

/**
 * The app's start under Robolectric, its host here: the real manifest, Application and launcher activity, then the steps
 * of -Dsteps, separated by ';': "tap:TEXT", "tap:#id" ("#id@N" the Nth view with the id), "type:#id=TEXT", "pick:TEXT" (turns a wheel to the row),
 * "level:N" (as a user of that user level), "dongle:SNAPSHOT" (before the start: a dongle stand-in with a pump of the
 * snapshot resource, the simulator setting pointing at it), "ble:SNAPSHOT" (before the start: a pump with Bluetooth LE in
 * reach, with the values of the snapshot resource), "bledongle:SNAPSHOT" (before the start: a dongle with Bluetooth LE and
 * a pump of the snapshot resource, picked in the app earlier), "btdongle:SNAPSHOT" (before the start: a dongle stand-in
 * with a pump of the snapshot resource, over Bluetooth, not paired), "btpaired:SNAPSHOT" (the same, paired and picked in
 * the app earlier), "btfound" (the phone's Bluetooth discovery finds it), "btbonded" (the system's pairing with it ends
 * bonded), "browser:FIELD=VALUE&..." (sends the open sign-in page's form and
 * follows it back into the app), "ime:#id" (presses the keyboard's action key in the field), "action:TEXT" (picks the
 * action bar's item), "allow" (grants the permissions the app asked for), "photo:FILE" (the camera or gallery started for
 * a result answers with the picture), "draw:#id" (a finger stroke across the view; "draw:#id=X1,Y1,X2,Y2" from point to point, in fractions of the view), "wheel:N=VALUE" (turns the Nth number wheel to VALUE), "grant:PERMISSION" (grants android.permission.PERMISSION), "scan:CODE" ('|' standing for ';'; the scanner
 * the app opened sees the code), "jobs" (the system runs the scheduled jobs), "agent:PATH=TEXT" (the chat
 * stand-in's agent, see AppDriver.agent), "choose:ITEM" (an item of a drop-down list),
 * "location:LAT,LON,STREET,CITY,POSTCODE,COUNTRY" (the device is there; its geocoder names the place so), "back", "menu" (opens the fly-in
 * menu), "wait:MILLISECONDS"; a first step "view:FILE" starts the app with a VIEW intent
 * on FILE, on the connect screen (the app offers an opened snapshot there; it restores that screen when it was left
 * on it). After each step it prints the texts on the screen, the log's warnings and errors and the intents the app started
 * for other apps since the last step (see started), and writes a PNG to
 * app/target/screens/. Not a test: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Before the app is made: the chat key setting is read as the manifest's receivers are made. */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void start() throws Exception {
        String[] steps = System.getProperty("steps", "").split(";");
        Intent intent = null;
        if (steps[0].startsWith("view:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(steps[0].substring(5))));
            AppDriver.restoreConnectScreen();
        }
        for (String step : steps) {
            if (step.trim().startsWith("dongle:")) {
                AppDriver.dongle(step.trim().substring(7));
            } else if (step.trim().startsWith("ble:")) {
                AppDriver.blePump(step.trim().substring(4));
            } else if (step.trim().startsWith("bledongle:")) {
                AppDriver.bleDongle(step.trim().substring(10));
            } else if (step.trim().startsWith("btdongle:")) {
                AppDriver.bluetoothDongle(step.trim().substring(9));
            } else if (step.trim().startsWith("btpaired:")) {
                AppDriver.pairedBluetoothDongle(step.trim().substring(9));
            }
        }
        AppDriver app = AppDriver.start(intent);
        show(app, 0, "start");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty() || step.startsWith("view:") || step.startsWith("dongle:") || step.startsWith("ble:") || step.startsWith("bledongle:") || step.startsWith("btdongle:") || step.startsWith("btpaired:")) {
                continue;
            }
            if (step.startsWith("tap:")) {
                app.tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                String[] field = step.substring(5).split("=", 2);
                app.type(field[0], field[1]);
            } else if (step.startsWith("scan:")) {
                app.scan(step.substring(5).replace('|', ';'));
            } else if (step.startsWith("action:")) {
                app.action(step.substring(7));
            } else if (step.startsWith("ime:")) {
                app.ime(step.substring(4));
            } else if (step.startsWith("pick:")) {
                app.pick(step.substring(5));
            } else if (step.startsWith("wheel:")) {
                String[] to = step.substring(6).split("=", 2);
                app.wheel(Integer.parseInt(to[0]), to[1]);
            } else if (step.startsWith("level:")) {
                app.level(Integer.parseInt(step.substring(6)));
            } else if (step.equals("browser") || step.startsWith("browser:")) {
                app.browser(step.length() > 7 ? step.substring(8) : "");
            } else if (step.equals("allow")) {
                app.allow();
            } else if (step.startsWith("photo:")) {
                app.photo(new File(step.substring(6)));
            } else if (step.startsWith("draw:")) {
                app.draw(step.substring(5));
            } else if (step.equals("jobs")) {
                app.runJobs();
            } else if (step.startsWith("location:")) {
                String[] at = step.substring(9).split(",");
                app.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]), at[2], at[3], at[4], at[5]);
            } else if (step.startsWith("choose:")) {
                app.choose(step.substring(7));
            } else if (step.startsWith("agent:")) {
                String[] call = step.substring(6).split("=", 2);
                System.out.println("  agent: " + app.agent(call[0], call.length > 1 ? call[1] : ""));
            } else if (step.startsWith("grant:")) {
                app.grant("android.permission." + step.substring(6));
            } else if (step.equals("btfound")) {
                app.bluetoothFound();
            } else if (step.equals("btbonded")) {
                app.bluetoothBonded();
            } else if (step.equals("back")) {
                app.back();
            } else if (step.equals("menu")) {
                app.menu();
            } else if (step.startsWith("wait:")) {
                app.wait(Integer.parseInt(step.substring(5)));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(app, i + 1, step);
        }
    }

    private static int logged;

    private static final java.util.Set<Intent> STARTED = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /**
     * The activities the app started for other apps since the last step (Robolectric's list of started activities, whatever
     * a step took from it), as the phone's chooser shows them: the chooser's intent unwrapped; its action, type, subject,
     * the names of the files it attaches and the address it views.
     */
    private static void started() {
        List<Intent> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities");
        for (Intent intent : started) {
            if (!STARTED.add(intent) || intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                continue;
            }
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            Object stream = shown.getExtras() == null ? null : shown.getExtras().get(Intent.EXTRA_STREAM);
            List<String> files = new java.util.ArrayList<>();
            for (Object uri : stream instanceof List ? (List<?>) stream : stream != null ? List.of(stream) : List.of()) {
                files.add(((Uri) uri).getLastPathSegment());
            }
            System.out.println("  started: " + shown.getAction() + (shown.getType() != null ? " type " + shown.getType() : "")
                    + (shown.getStringExtra(Intent.EXTRA_SUBJECT) != null ? " subject \"" + shown.getStringExtra(Intent.EXTRA_SUBJECT) + "\"" : "")
                    + (files.isEmpty() ? "" : " files " + files) + (shown.getData() != null ? " data " + shown.getData() : ""));
        }
    }

    private static void show(AppDriver app, int number, String step) throws Exception {
        System.out.println("== " + number + " " + step + " ==" + app.texts());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            if (item.type >= Integer.getInteger("log", android.util.Log.WARN)) {
                System.out.println("  log " + item.tag + ": " + item.msg + (item.throwable != null ? " " + android.util.Log.getStackTraceString(item.throwable) : ""));
            }
        }
        logged = logs.size();
        started();
        app.picture(new File(String.format("target/screens/%02d.png", number)));
    }
}
