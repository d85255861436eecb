package com.soldarel.go;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import java.io.File;

/**
 * The phone's media scanner (Robolectric has the media store, its FakeMediaProvider, but no scanner): a picture the app
 * asks it to scan (ACTION_MEDIA_SCANNER_SCAN_FILE) is entered in the media store where it lies, on the scanner's own
 * thread, as the device's runs apart from the app. The phone has its camera's folder, DCIM/Camera.
 */
public final class DeviceMediaScanner extends BroadcastReceiver {

    static void install(Context app) {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        HandlerThread scanner = new HandlerThread("media-scanner");
        scanner.start();
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        app.registerReceiver(new DeviceMediaScanner(), scan, null, new Handler(scanner.getLooper()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        File picture = new File(intent.getData().getPath());
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.MediaColumns.DISPLAY_NAME, picture.getName());
        entry.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.getExternalStorageDirectory().toURI()
                .relativize(picture.getParentFile().toURI()).getPath());
        Uri scanned = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        ContentValues where = new ContentValues();
        where.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        context.getContentResolver().update(scanned, where, null, null);
    }
}
