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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import com.ti.ti_oad.TIOADEoadClient;

/**
 * Stand-in for the GENI dongle with Bluetooth LE (product family 0x23, unit type 4), as com.soldarel.blehandler.BleHandler
 * and com.obnefen.r10k.renesas.RenesasDevice reach it through the phone's Bluetooth (Robolectric's shadows). It advertises
 * (a name ending in the last four digits of its address, the maker's data with family and type), is paired, and offers
 * four services: GENI (the dongle's own requests and its pump are answered by a DongleSim over a demo snapshot), the
 * device information with its radio firmware's revision (0x2a28), TI's OAD service, through which the radio takes a new
 * firmware image (see oad), and the Renesas service of its GENI processor's boot
 * loader. A soft reboot (RSLP 3/7) over GENI starts the boot loader, which speaks the self-programmer protocol of
 * SelfProgrammerProtocol: wrapped telegrams (0x73, length, sequence number, 0, the command telegram, CRC) answered in the
 * same wrapper with an error byte. It tells its ID (page size, blocks) and its update sequence (which blocks to clear,
 * program and verify, with the commands for each), clears and programs its flash as told, and on the verify's end checks
 * the sum the app sent against the sum of its flash (error 6 when they differ). The firmware version it tells (RSLP 2/0x68,
 * 2/0x65) is the one its flash holds.
 */
public final class BleDongle {

    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    static final UUID RENESAS_SERVICE = UUID.fromString("859cfe00-036e-432a-aa28-1a0085b87ba9");
    static final UUID RENESAS_DATA = UUID.fromString("859cfe01-036e-432a-aa28-1a0085b87ba9");
    public static final String ADDRESS = "00:12:4B:0A:2D:3E";
    static final String NAME = "GO Dongle 2D3E";
    /** The radio firmware's image ID (the start of its OAD image header). */
    static final String IMAGE_ID = "CC26x2R1";

    /** The GENI processor's flash: its size, page size and pages per block. */
    static final int FLASH_SIZE = 261104;
    static final int PAGE = 128;
    static final int BLOCK = 8 * PAGE;
    /** The time the radio takes to store an OAD image block. */
    static final int OAD_BLOCK_MS = 60;
    /** The update sequence: first block, last block, then the commands that start it, begin each block, fill it, end it. */
    static final int[][] SEQUENCE = {{0, 1, 0x3b, 0x3e, 0x40, 0}, {0, 1, 0x3c, 0x3f, 0x41, 0x43}, {0, 1, 0x3c, 0x45, 0x46, 0x47}};

    private final DongleSim geni;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final byte[] flash = new byte[FLASH_SIZE];
    private volatile boolean bootLoader;
    private int step = -1;
    private int block;
    private int page;
    private int expectedSum;
    /** The radio firmware's revision string, as the dongle's device information holds it. */
    private volatile String revision = "BLE OAD v5.0.0";
    private ByteArrayOutputStream oadImage;
    private int oadLength;

    private BleDongle(DongleSim geni) {
        this.geni = geni;
        Arrays.fill(flash, (byte) 0xFF);
        // the firmware in place: its first block, with its name and version after the reset vector
        Arrays.fill(flash, 0, BLOCK, (byte) 0x5A);
        byte[] name = "GENI APP 2.1.0\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, flash, 4, name.length);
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
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** A dongle in reach of the phone with a pump of the snapshot (a resource path) behind it; Bluetooth LE is on. */
    public static BleDongle start(String snapshot) throws IOException {
        return new BleDongle(DongleSim.start(snapshot));
    }

    /** The flash of the GENI processor, as programmed so far. */
    public byte[] flash() {
        return flash.clone();
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{3, 0x03, 0x5D, (byte) 0xFE}, 0, 4);
        byte[] maker = {14, (byte) 0xFF, 0x28, 0x03, 0x23, 0x04, 0x02, 0, 0, 0, 0, 0, 0, 0, 0};
        out.write(maker, 0, maker.length);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BlePump.NOTIFICATION_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** A GATT connection of the app (its dongle link, or the update's): the services to discover, then the link comes up. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService geniService = new BluetoothGattService(BlePump.GENI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        shadow.allowCharacteristicNotification(notifying(geniService, BlePump.GENI_DATA));
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(SOFTWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(this.revision.getBytes(StandardCharsets.US_ASCII));
        info.addCharacteristic(revision);
        BluetoothGattService oad = new BluetoothGattService(TIOADEoadClient.OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{TIOADEoadClient.IMAGE_IDENTIFY, TIOADEoadClient.IMAGE_BLOCK, TIOADEoadClient.IMAGE_CONTROL}) {
            shadow.allowCharacteristicNotification(notifying(oad, uuid));
        }
        BluetoothGattService renesas = new BluetoothGattService(RENESAS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        shadow.allowCharacteristicNotification(notifying(renesas, RENESAS_DATA));
        shadow.addDiscoverableService(geniService);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(renesas);
        shadow.addDiscoverableService(oad);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        main.postDelayed(() -> {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            Shadows.shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadow.notifyConnection(ADDRESS);
        }, 100);
    }

    /** What the app writes to the GENI characteristic: the dongle's link; a soft reboot starts the boot loader. */
    private byte[] geni(byte[] tgm) {
        if ((tgm[1] & 0xff) >= 4 && tgm[2] == 0 && tgm[4] == 3 && tgm[5] == 0x07) {
            synchronized (this) {
                bootLoader = true;
                step = -1;
            }
        }
        byte[] reply = geni.answer(tgm);
        byte[] version = version();
        if (reply != null && reply.length == 11 && reply[4] == 2 && (reply[5] == 0x68 || reply[5] == 0x65) && version != null) {
            // its firmware's version is the one its flash holds
            System.arraycopy(version, 0, reply, 6, 3);
            DongleSim.seal(reply, 0, 9);
        }
        return reply;
    }

    /** The version of the firmware in the flash ("APP major.minor.patch" near its start), or null while there is none. */
    private synchronized byte[] version() {
        String head = new String(flash, 0, 32, StandardCharsets.ISO_8859_1);
        int at = head.indexOf("APP ");
        if (at < 0) {
            return null;
        }
        String[] v = head.substring(at + 4).split("\0")[0].split("\\.");
        return new byte[]{(byte) Integer.parseInt(v[0]), (byte) Integer.parseInt(v[1]), (byte) Integer.parseInt(v[2])};
    }

    /**
     * What the app writes to the OAD service (TI's OAD): the image header (answered 0 on the identify characteristic when
     * the image ID is this radio's), the start, the blocks (each answered with the next block's request, the last with
     * the download's end) and the enabling, which checks the image's CRC-32 (bytes 8-11, over all that follows) and then
     * runs it: the revision becomes the image's version (bytes 32-34: major, minor, patch).
     */
    private synchronized byte[] oad(UUID uuid, byte[] value) {
        ByteBuffer le = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (uuid.equals(TIOADEoadClient.IMAGE_IDENTIFY)) {
            boolean ours = value.length >= TIOADEoadClient.HEADER_LENGTH && new String(value, 0, 8, StandardCharsets.US_ASCII).equals(IMAGE_ID);
            oadLength = ours ? le.getInt(24) : 0;
            oadImage = null;
            return new byte[]{(byte) (ours ? 0 : 1)};
        }
        if (uuid.equals(TIOADEoadClient.IMAGE_BLOCK) && oadImage != null) {
            oadImage.write(value, 4, value.length - 4);
            int next = le.getInt(0) + 1;
            return oadImage.size() >= oadLength ? new byte[]{TIOADEoadClient.BLOCK_REQUEST, TIOADEoadClient.DOWNLOAD_COMPLETE}
                    : ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(TIOADEoadClient.BLOCK_REQUEST).put((byte) 0).putInt(next).array();
        }
        if (value[0] == TIOADEoadClient.START && oadLength > 0) {
            oadImage = new ByteArrayOutputStream();
            return new byte[]{TIOADEoadClient.BLOCK_REQUEST, 0, 0, 0, 0, 0};
        }
        if (value[0] == TIOADEoadClient.ENABLE && oadImage != null) {
            byte[] image = oadImage.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(image, 12, image.length - 12);
            boolean valid = image.length == oadLength && ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).getInt(8) == (int) crc.getValue();
            if (valid) {
                revision = "BLE OAD v" + (char) image[32] + "." + (char) image[33] + "." + (char) image[34];
            }
            oadImage = null;
            return new byte[]{TIOADEoadClient.ENABLE, (byte) (valid ? 0 : 1)};
        }
        return null;
    }

    /** A wrapped self-programmer telegram to the boot loader: its wrapped answer, or none while the application runs. */
    private synchronized byte[] selfProgrammer(byte[] wrapped) {
        int length = wrapped[1] & 0xff;
        if (!bootLoader || length < 9 || CloudGeniSim.crc(wrapped, 1, length - 1) != ((wrapped[length - 1] & 0xff) << 8 | (wrapped[length] & 0xff))) {
            return null;
        }
        int seqNo = wrapped[2] & 0xff;
        int command = wrapped[6] & 0xff;
        byte[] data = Arrays.copyOfRange(wrapped, 7, 4 + (wrapped[5] & 0xff) - 1);
        switch (command) {
            case 0x01: {
                // ID: bytes 9-12 0xAF, page size at 13, the number of blocks 11 from the end
                byte[] id = new byte[35];
                Arrays.fill(id, 6, 10, (byte) 0xAF);
                id[10] = (byte) PAGE;
                id[id.length - 9] = (byte) (FLASH_SIZE / BLOCK);
                return wrap(seqNo, 0, 0xAA, id);
            }
            case 0x02: {
                // the sequence: how many, then 22 bytes each from byte 20 (17 of the data)
                byte[] sequence = new byte[17 + 22 * SEQUENCE.length + 1];
                sequence[0] = (byte) SEQUENCE.length;
                for (int i = 0; i < SEQUENCE.length; i++) {
                    for (int j = 0; j < 6; j++) {
                        sequence[17 + 22 * i + j] = (byte) SEQUENCE[i][j];
                    }
                }
                return wrap(seqNo, 0, 0xAA, sequence);
            }
            case 0x3b:
            case 0x3c:
                step = command == 0x3b ? 0 : step + 1;
                block = step < SEQUENCE.length ? SEQUENCE[step][0] - 1 : 0;
                break;
            case 0x3f:
                block++;
                page = 0;
                break;
            case 0x40:
                block++;
                Arrays.fill(flash, block * BLOCK, Math.min(FLASH_SIZE, (block + 1) * BLOCK), (byte) 0xFF);
                break;
            case 0x41:
                System.arraycopy(data, 0, flash, block * BLOCK + page * PAGE, Math.min(data.length, FLASH_SIZE - block * BLOCK - page * PAGE));
                page++;
                break;
            case 0x45:
                expectedSum = (data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24;
                break;
            case 0x47: {
                int sum = 0;
                for (int i = 0; i < FLASH_SIZE; i += 4) {
                    sum += (flash[i] & 0xff) | (flash[i + 1] & 0xff) << 8 | (flash[i + 2] & 0xff) << 16 | (flash[i + 3] & 0xff) << 24;
                }
                if (sum != expectedSum) {
                    return wrap(seqNo, 6, -1, null);
                }
                break;
            }
            default:
                break;
        }
        return wrap(seqNo, 0, 0xBB, new byte[0]);
    }

    /** The answer in the wrapper: 0x73, length, sequence number, error, the answer's telegram (0x72, length, type, data, CRC), CRC. */
    private static byte[] wrap(int seqNo, int error, int type, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x73);
        out.write(0);
        out.write(seqNo);
        out.write(error);
        if (data != null) {
            out.write(0x72);
            out.write(data.length + 4);
            out.write(type);
            out.write(data, 0, data.length);
            out.write(0);
            out.write(0);
        }
        out.write(0);
        out.write(0);
        byte[] tgm = out.toByteArray();
        tgm[1] = (byte) (tgm.length - 1);
        if (data != null) {
            DongleSim.seal(tgm, 4, 4 + data.length + 3);
        }
        DongleSim.seal(tgm, 0, tgm.length - 2);
        return tgm;
    }

    /** What the app writes, in pieces, goes to the dongle once whole. */
    private final class Link extends BlePump.GattLink {

        Link(BluetoothGattCallback app) {
            super(app);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            main.post(() -> app.onCharacteristicRead(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue();
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            if (characteristic.getService().getUuid().equals(TIOADEoadClient.OAD_SERVICE)) {
                byte[] answer = oad(characteristic.getUuid(), piece);
                BluetoothGattCharacteristic to = characteristic.getService().getCharacteristic(
                        characteristic.getUuid().equals(TIOADEoadClient.IMAGE_IDENTIFY) ? TIOADEoadClient.IMAGE_IDENTIFY : TIOADEoadClient.IMAGE_CONTROL);
                if (answer != null) {
                    main.postDelayed(() -> {
                        to.setValue(answer);
                        app.onCharacteristicChanged(gatt, to);
                    }, characteristic.getUuid().equals(TIOADEoadClient.IMAGE_BLOCK) ? OAD_BLOCK_MS : 0);
                }
                return;
            }
            byte[] reply = null;
            synchronized (received) {
                received.write(piece, 0, piece.length);
                byte[] tgm = received.toByteArray();
                boolean geniLink = characteristic.getUuid().equals(BlePump.GENI_DATA);
                if (tgm.length < 2 || tgm.length < (tgm[1] & 0xff) + (geniLink ? 4 : 1)) {
                    return;
                }
                received.reset();
                reply = geniLink ? geni(tgm) : selfProgrammer(tgm);
            }
            notifyInPieces(gatt, characteristic, reply);
        }
    }
}
