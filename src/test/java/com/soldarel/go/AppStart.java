package com.soldarel.go;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServers;

import java.io.File;
import java.util.List;

/**
 * The app's start under Robolectric, its host here: the real manifest, Application and launcher activity, then the steps
 * of -Dsteps, separated by ';': "tap:TEXT", "tap:#id", "type:#id=TEXT", "pick:TEXT" (turns a wheel to the row),
 * "back", "menu" (opens the fly-in menu), "wait:MILLISECONDS", "grant:PERMISSION" (grants android.permission.PERMISSION),
 * "scan:TEXT" (the camera sees a code with TEXT, '|' standing for ';'; the scanner the app started hands its result back); a first step "view:FILE" starts the app with a VIEW intent
 * on FILE. After each step it prints the texts on the screen and the log's warnings and errors, and writes a PNG to
 * app/target/screens/. Not a test: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        String[] steps = System.getProperty("steps", "").split(";");
        Intent intent = null;
        if (steps[0].startsWith("view:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(steps[0].substring(5))));
        }
        AppDriver app = AppDriver.start(intent);
        show(app, 0, "start");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty() || step.startsWith("view:")) {
                continue;
            }
            if (step.startsWith("tap:")) {
                app.tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                String[] field = step.substring(5).split("=", 2);
                app.type(field[0], field[1]);
            } else if (step.startsWith("pick:")) {
                app.pick(step.substring(5));
            } else if (step.startsWith("grant:")) {
                app.grant("android.permission." + step.substring(6));
            } else if (step.startsWith("scan:")) {
                app.scan(step.substring(5).replace('|', ';'));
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

    private static void show(AppDriver app, int number, String step) throws Exception {
        System.out.println("== " + number + " " + step + " ==" + app.texts());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            if (item.type >= Integer.getInteger("log", android.util.Log.WARN)) {
                System.out.println("  log " + item.tag + ": " + item.msg + (item.throwable != null ? " " + android.util.Log.getStackTraceString(item.throwable) : ""));
            }
        }
        logged = logs.size();
        app.picture(new File(String.format("target/screens/%02d.png", number)));
    }
}
