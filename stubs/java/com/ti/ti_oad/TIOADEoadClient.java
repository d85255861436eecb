/*
 * Stand-in for com.ti.ti_oad.TIOADEoadClient of TI's enhanced OAD Android library (not served by
 * any registry). It connects to the device it is given over GATT and finds its OAD service, then
 * reports it ready; start reads the image (a file Uri or an asset name), writes its OAD image
 * header to the image-identify characteristic (the device answers 0 when the image is for it,
 * else tiOADClientFileIsNotForDevice), starts the transfer on the control characteristic and
 * writes each block the device asks for (4 bytes block number, then the data) to the
 * image-block characteristic, reporting the progress the app shows; when the device reports the
 * download complete it enables the image and reports the device's verdict (its check of the
 * image's CRC) as the end state.
 */
package com.ti.ti_oad;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TIOADEoadClient {

    private static final String TAG = "TIOADEoadClient";
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IMAGE_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID IMAGE_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final UUID IMAGE_CONTROL = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    /** Control commands and answers: start the transfer, enable the image, a block request and its status. */
    public static final byte START = 0x03;
    public static final byte ENABLE = 0x04;
    public static final byte BLOCK_REQUEST = 0x12;
    public static final byte DOWNLOAD_COMPLETE = 0x0E;
    /** Bytes of image data per block. */
    public static final int BLOCK_SIZE = 240;
    /** The length of the OAD image header. */
    public static final int HEADER_LENGTH = 44;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private TIOADEoadClientProgressCallback callback;
    private volatile byte[] image;
    private volatile boolean abort;

    public TIOADEoadClient(Context context) {
        this.context = context;
    }

    public void initializeTIOADEoadProgrammingOnDevice(BluetoothDevice device, TIOADEoadClientProgressCallback callback) {
        this.callback = callback;
        status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientInitializing);
        if (device == null) {
            status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientConnectTimeout);
        } else {
            gatt = device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
        }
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
        if (image.length < HEADER_LENGTH) {
            status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            return;
        }
        abort = false;
        this.image = image;
        write(IMAGE_IDENTIFY, Arrays.copyOf(image, HEADER_LENGTH));
    }

    private void write(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(OAD_SERVICE).getCharacteristic(characteristic);
        c.setValue(value);
        gatt.writeCharacteristic(c);
    }

    /** The device's answers: to the image header, block requests, the download's end and the image's enabling. */
    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && image != null) {
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService oad = g.getService(OAD_SERVICE);
            status(oad == null ? TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientConnectTimeout
                    : TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (c.getUuid().equals(IMAGE_IDENTIFY)) {
                if (value[0] != 0) {
                    end(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
                    return;
                }
                status(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientImageTransfer);
                write(IMAGE_CONTROL, new byte[]{START});
            } else if (value[0] == BLOCK_REQUEST && value[1] == DOWNLOAD_COMPLETE) {
                write(IMAGE_CONTROL, new byte[]{ENABLE});
            } else if (value[0] == BLOCK_REQUEST) {
                if (abort) {
                    end(TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientProgrammingAbortedByUser);
                    return;
                }
                int block = ByteBuffer.wrap(value, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
                byte[] data = Arrays.copyOfRange(image, block * BLOCK_SIZE, Math.min(image.length, (block + 1) * BLOCK_SIZE));
                callback.oadProgressUpdate(100f * (block + 1) / blocks, block);
                write(IMAGE_BLOCK, ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(block).put(data).array());
            } else if (value[0] == ENABLE) {
                end(value[1] == 0 ? TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK
                        : TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            }
        }
    };

    private void end(TIOADEoadDefinitions.oadStatusEnumeration status) {
        image = null;
        gatt.close();
        status(status);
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
