/*
 * Stand-in for com.ti.ti_oad.TIOADEoadClient of TI's enhanced OAD Android library (not served by
 * any registry). There is no radio here: the client takes the device it is given, reports it
 * ready, reads the image (a file Uri or an asset name), hands it on block by block with the
 * progress the app shows, and reports the end state. The image last handed on is kept in
 * lastProgrammedImage. All callbacks come from the client's own worker thread, as with the real
 * client's Bluetooth callbacks.
 */
package com.ti.ti_oad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TIOADEoadClient {

    private static final String TAG = "TIOADEoadClient";
    /** Bytes per image block. */
    static final int BLOCK_SIZE = 240;

    /** The last image that was handed on completely, or null. */
    public static volatile byte[] lastProgrammedImage;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private BluetoothDevice device;
    private TIOADEoadClientProgressCallback callback;
    private volatile boolean abort;

    public TIOADEoadClient(Context context) {
        this.context = context;
    }

    public void initializeTIOADEoadProgrammingOnDevice(BluetoothDevice device, TIOADEoadClientProgressCallback callback) {
        this.device = device;
        this.callback = callback;
        worker.execute(() -> {
            status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientInitializing);
            if (device == null) {
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientConnectTimeout);
            } else {
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady);
            }
        });
    }

    /** Programs the image at fileUri (a file or content Uri). */
    public void start(Uri fileUri) {
        worker.execute(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(fileUri)) {
                program(readAll(in));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot read " + fileUri, e);
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            }
        });
    }

    /** Programs the image stored in the app's assets under assetFileName. */
    public void start(String assetFileName) {
        worker.execute(() -> {
            try (InputStream in = context.getAssets().open(assetFileName)) {
                program(readAll(in));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot read asset " + assetFileName, e);
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            }
        });
    }

    public void abortProgramming() {
        abort = true;
    }

    private void program(byte[] image) {
        if (image.length == 0) {
            status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            return;
        }
        abort = false;
        status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientImageTransfer);
        int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        for (int block = 0; block < blocks; block++) {
            if (abort) {
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientProgrammingAbortedByUser);
                return;
            }
            callback.oadProgressUpdate(100f * (block + 1) / blocks, block);
        }
        lastProgrammedImage = image;
        Log.d(TAG, "image of " + image.length + " bytes (" + blocks + " blocks) handed on to " + device);
        status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK);
    }

    private void status(TIOADEoadDefinitions.oadStatusEnumeration status) {
        Log.d(TAG, "status " + status);
        if (callback != null) {
            callback.oadStatusUpdate(status);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
