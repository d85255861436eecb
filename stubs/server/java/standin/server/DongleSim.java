package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Stand-in for a GENI dongle (IR and radio) with one pump behind it, as the app reaches it over TCP through
 * com.obnefen.r10k.bt.geni.NetworkSerial (the developer setting "simulator.ip" holds "127.0.0.1:port") and speaks to it
 * in ldm/geni/dongle GeniBusDongle and GeniRSLP: telegrams (start delimiter, length, DA, SA, payload, CRC) whose DA is
 * the dongle (0) or a device handle (1 the pump seen by IR, 2 the pump's radio ART row) and whose SA is the app's
 * sequence number. The dongle answers its own (RSLP) requests as GeniBusDongle.handleRSLPreply reads them - battery,
 * name, firmware, MAC, time counter, ART rows, device keys, scan/connect status, and acknowledges its commands (name
 * and key set are kept); a telegram for a handle goes to the pump (CloudGeniSim's pump logic over a demo snapshot under
 * src/main/resources/snapshots) and its reply comes back with the handle in DA and the sequence number in SA.
 * Started with "PUMP+MODULE" (two snapshots), the pump sits behind a radio module: the module answers on ART row 2 and
 * the pump on row 3, both rows with the same MAC and each with its own GENI address (4.46 of its snapshot).
 */
public final class DongleSim implements Closeable {

    private static final int ART_PUMP_ROW = 2;

    private final ServerSocket server;
    private final CloudGeniSim.Pump pump;
    private final CloudGeniSim.Pump module;
    private final byte[] mac = {0x00, 0x12, 0x4b, 0x00, 0x01, 0x02, 0x03, 0x04};
    private final byte[] pumpMac = {0x00, 0x12, 0x4b, 0x00, 0x0a, 0x0b, 0x0c, 0x0d};
    private final byte[][] keys = new byte[128][];
    private volatile String name = "GO Dongle";
    private volatile int battery = 87;
    private volatile boolean scanned;

    /**
     * Telegrams for a handle (as the app sent them) that the pump does not answer: the dongle answers each with its
     * no-reply telegram (no data, the handle and the sequence number), as for a pump out of reach.
     */
    public static volatile java.util.function.Predicate<byte[]> unanswered = tgm -> false;

    private DongleSim(CloudGeniSim.Pump pump, CloudGeniSim.Pump module) throws IOException {
        this.pump = pump;
        this.module = module;
        this.server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "DongleSim");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * A dongle on a free port of this machine whose pump holds the values of the snapshot (a resource path); "PUMP+MODULE"
     * puts the pump behind a radio module holding the values of the second snapshot.
     */
    public static DongleSim start(String snapshot) throws IOException {
        String[] parts = snapshot.split("\\+", 2);
        return new DongleSim(load(parts[0]), parts.length > 1 ? load(parts[1]) : null);
    }

    private static CloudGeniSim.Pump load(String snapshot) throws IOException {
        try (InputStream in = DongleSim.class.getResourceAsStream(snapshot)) {
            if (in == null) {
                throw new IOException("no snapshot " + snapshot);
            }
            return CloudGeniSim.load(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The address as the app's simulator setting takes it: "host:port". */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public String name() {
        return name;
    }

    /** The radio module's value at "class,id" (null without a module, or where it holds none). */
    public Long moduleValue(String address) {
        if (module == null) {
            return null;
        }
        synchronized (module) {
            return module.values.get(address);
        }
    }

    public void setBattery(int level) {
        battery = level;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> talk(socket), "DongleSim link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int sd = in.read();
                if (sd < 0) {
                    return;
                }
                int length = in.readUnsignedByte();
                byte[] tgm = new byte[length + 4];
                tgm[0] = (byte) sd;
                tgm[1] = (byte) length;
                in.readFully(tgm, 2, length + 2);
                byte[] reply = answer(tgm);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    byte[] answer(byte[] tgm) {
        int length = tgm[1] & 0xff;
        if (length < 2 || CloudGeniSim.crc(tgm, 1, length + 2) != ((tgm[length + 2] & 0xff) << 8 | (tgm[length + 3] & 0xff))) {
            return null;
        }
        int handle = tgm[2] & 0xff;
        int seqNo = tgm[3] & 0xff;
        if (handle != 0 && unanswered.test(tgm)) {
            byte[] none = {0x24, 2, (byte) handle, (byte) seqNo, 0, 0};
            seal(none, 0, 4);
            return none;
        }
        if (handle != 0) {
            // To the pump, as if from the app's address; the pump's reply swaps them back to handle and sequence number.
            byte[] request = tgm.clone();
            request[2] = (byte) seqNo;
            request[3] = (byte) handle;
            seal(request, 0, length + 2);
            CloudGeniSim.Pump device = module != null && handle == ART_PUMP_ROW ? module : pump;
            synchronized (device) {
                return CloudGeniSim.answer(device, request);
            }
        }
        if (length < 4) {
            return null;
        }
        byte[] data = Arrays.copyOfRange(tgm, 6, length + 2);
        byte[] reply = frame(seqNo, tgm[4] & 0xff, tgm[5] & 0xff, rslp(tgm[4] & 0xff, tgm[5] & 0xff, data));
        if ((tgm[4] & 0xff) == 3 && ((tgm[5] & 0xff) == 0x11 || (tgm[5] & 0xff) == 0x14)) {
            // A radio connect is acknowledged, then answered once the pump took the connection: this pump takes it at once.
            byte[] twice = Arrays.copyOf(reply, reply.length * 2);
            System.arraycopy(reply, 0, twice, reply.length, reply.length);
            return twice;
        }
        if ((tgm[4] & 0xff) == 3 && (tgm[5] & 0xff) == 0x05) {
            // A radio scan is acknowledged, then ended by its SCAN_RADIO_STATUS (done) under the scan's sequence number.
            byte[] done = frame(seqNo, 2, 0x32, new byte[]{1});
            byte[] both = Arrays.copyOf(reply, reply.length + done.length);
            System.arraycopy(done, 0, both, reply.length, done.length);
            return both;
        }
        return reply;
    }

    /** The data of the dongle's reply to one of its own requests (group 2) or commands (group 3). */
    private synchronized byte[] rslp(int group, int command, byte[] data) {
        if (group == 3) {
            if (command == 0x15) {
                int end = 0;
                while (end < data.length && data[end] != 0) {
                    end++;
                }
                name = new String(data, 0, end, StandardCharsets.UTF_8);
            } else if (command == 0x08 && data.length >= 17) {
                keys[data[0] & 0x7f] = Arrays.copyOfRange(data, 1, 17);
            } else if (command == 0x05 || command == 0x11 || command == 0x14) {
                scanned = true;
            }
            return new byte[0];
        }
        if (group != 2) {
            return new byte[0];
        }
        switch (command) {
            case 0x0C:
                return new byte[]{(byte) battery};
            case 0x69:
                return Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 18);
            case 0x68:
            case 0x65:
                return new byte[]{2, 1, 0};
            case 0x0F:
                return mac.clone();
            case 0x0A:
                return new byte[]{0, 0, 0, 1};
            case 0x32:
            case 0x35:
            case 0x36:
                return new byte[]{1};
            case 0x0D: {
                int row = data.length > 0 ? data[0] & 0xff : 0;
                byte[] r = new byte[22];
                r[0] = (byte) row;
                CloudGeniSim.Pump device = module == null ? (row == ART_PUMP_ROW ? pump : null)
                        : row == ART_PUMP_ROW ? module : row == ART_PUMP_ROW + 1 ? pump : null;
                if (device != null && scanned) {
                    Long address = device.values.get("4,46");
                    r[1] = (byte) (address == null ? 0x20 : address);
                    r[2] = 1;
                    r[6] = 1;
                    System.arraycopy(pumpMac, 0, r, 7, 8);
                    r[17] = 0x12;
                    r[18] = 0x34;
                    r[19] = 0x00;
                    r[20] = 0x01;
                    r[21] = (byte) 200;
                }
                return r;
            }
            case 0x0E: {
                int slot = data.length > 0 ? data[0] & 0x7f : 0;
                byte[] r = new byte[17];
                r[0] = (byte) slot;
                if (keys[slot] != null) {
                    System.arraycopy(keys[slot], 0, r, 1, 16);
                }
                return r;
            }
            default:
                return new byte[0];
        }
    }

    private static byte[] frame(int seqNo, int group, int command, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x24);
        out.write(data.length + 4);
        out.write(0);
        out.write(seqNo);
        out.write(group);
        out.write(command);
        out.write(data, 0, data.length);
        out.write(0);
        out.write(0);
        byte[] tgm = out.toByteArray();
        seal(tgm, 0, tgm.length - 2);
        return tgm;
    }

    /** Ends the telegram that starts at start with its CRC, at end (over the bytes after its start byte). */
    static void seal(byte[] tgm, int start, int end) {
        int crc = CloudGeniSim.crc(tgm, start + 1, end);
        tgm[end] = (byte) (crc >>> 8);
        tgm[end + 1] = (byte) crc;
    }
}
