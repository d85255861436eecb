package standin.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for a pump with Bluetooth LE, as com.soldarel.blehandler.BleHandler reaches it through the phone's Bluetooth
 * (Robolectric's shadows): it advertises (a scan result with the GENI service, a name ending in the last four digits of
 * its address and the maker's data: family, type and version of its snapshot, its connect button pushed), is paired,
 * accepts the GATT connection and offers the GENI service with one GENI characteristic (written by the app, notifying
 * back). The GENI telegrams written to it, in pieces of up to 20 bytes, go to CloudGeniSim's pump over a demo snapshot
 * (a resource under src/main/resources/snapshots); the reply goes back in pieces as notifications. The link's events
 * reach the app on the main thread, as a device's do.
 */
public final class BlePump {

    static final UUID GENI_SERVICE = UUID.fromString("0000fe5d-0000-1000-8000-00805f9b34fb");
    static final UUID GENI_DATA = UUID.fromString("859cffd1-036e-432a-aa28-1a0085b87ba9");
    static final UUID NOTIFICATION_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String ADDRESS = "00:12:4B:0A:1B:2C";
    static final String NAME = "GO Pump 1B2C";
    private static final int PIECE = 20;

    private final CloudGeniSim.Pump pump;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BlePump(CloudGeniSim.Pump pump) {
        this.pump = pump;
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setGattConnectionInterceptor(this::connected);
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55, SystemClock.elapsedRealtimeNanos()));
    }

    /** A pump in reach of the phone, holding the values of the snapshot (a resource path); Bluetooth LE is on. */
    public static BlePump start(String snapshot) throws IOException {
        try (InputStream in = BlePump.class.getResourceAsStream(snapshot)) {
            if (in == null) {
                throw new IOException("no snapshot " + snapshot);
            }
            return new BlePump(CloudGeniSim.load(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
    }

    /** Advertising data and scan response, 62 bytes: flags, the GENI service, the maker's data, the name. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{3, 0x03, 0x5D, (byte) 0xFE}, 0, 4);
        byte[] maker = {
                14, (byte) 0xFF, 0x28, 0x03, value("2,148"), value("2,149"), value("2,150"), 0,
                0x10, 0, 0, 0, 0, 0, 0};
        out.write(maker, 0, maker.length);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    private byte value(String key) {
        Long v = pump.values.get(key);
        return v == null ? 0 : (byte) (long) v;
    }

    /** The app's GATT connection: the services to discover, then the link comes up. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(GENI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic geni = new BluetoothGattCharacteristic(GENI_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        geni.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(geni);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(geni);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        main.postDelayed(() -> {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            Shadows.shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadow.notifyConnection(ADDRESS);
        }, 100);
    }

    /**
     * The app's callback behind a stand-in's GATT link: the link's events reach the app on the main thread, as a device's
     * do; a reply goes back as notifications in pieces of up to 20 bytes.
     */
    abstract static class GattLink extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final Handler main = new Handler(Looper.getMainLooper());
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        GattLink(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            main.post(() -> app.onMtuChanged(gatt, mtu, status));
        }

        void notifyInPieces(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] reply) {
            for (int at = 0; reply != null && at < reply.length; at += PIECE) {
                byte[] out = Arrays.copyOfRange(reply, at, Math.min(reply.length, at + PIECE));
                main.post(() -> {
                    characteristic.setValue(out);
                    app.onCharacteristicChanged(gatt, characteristic);
                });
            }
        }
    }

    /** What the app writes to the GENI characteristic goes to the pump. */
    private final class Link extends GattLink {

        Link(BluetoothGattCallback app) {
            super(app);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue();
            received.write(piece, 0, piece.length);
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            byte[] tgm = received.toByteArray();
            if (tgm.length >= 2 && tgm.length >= (tgm[1] & 0xff) + 4) {
                received.reset();
                byte[] reply = null;
                if (tgm[0] == 0x27) {
                    synchronized (pump) {
                        reply = CloudGeniSim.answer(pump, tgm);
                    }
                }
                notifyInPieces(gatt, characteristic, reply);
            }
        }
    }
}
