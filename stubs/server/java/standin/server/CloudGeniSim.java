package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud GENI simulator (com.obnefen.cloud.CloudGeniApi at CloudUtils.getCloudGeniSimUrl(),
 * "genisim/"), as gui/ListCloudDemoWidget and ldm/geni/CloudDemoBus use it. "Initialise/{instanceId}" loads a device
 * snapshot (the app's snapshot JSON: unitfamily, unittype, unitversion, databytes "class,id" → value, info
 * "class,id" → {unit, range, zero, vi, extended; without a range, extended}, strings "7,id" → text) into a simulated pump and answers "true";
 * "RequestGeniTgm/{instanceId}" takes a raw GENI request telegram and answers the pump's reply telegram: GET (OS 0)
 * reads the values (1 byte in classes 0-6, 2 in 11-13, 4 in 14-16, class 7 a NUL-ended string, class 10 the snapshot's
 * data objects "class10"), SET (OS 2) stores them, INFO (OS 3) gives the scaling info. An unknown instance or a bad
 * telegram gets an empty answer, which the app treats as "no simulator".
 * <p>
 * The pump's firmware manager (class 10, data id 202) answers for the board in focus (its index in 202:9, set by index or
 * by the board's number, 202:99): the snapshot holds each board's overview (202:100) and details (202:10) with the board's
 * index in the sub-id's top four bits. A firmware image written to it (data id 201: board, build and length, then the
 * image, whose header names its software number and version, e.g. "98000111V02.01.00") is taken once all its bytes are
 * in: the pump then tells the image's version as its software version (7:4).
 */
final class CloudGeniSim {

    private static final int SD_DATA_REPLY = 0x24;

    /** One simulated pump. */
    static final class Pump {
        final Map<String, Long> values = new HashMap<>();
        final Map<String, Map<String, Object>> infos = new HashMap<>();
        final Map<Integer, String> strings = new HashMap<>();
        /** Class 10 data objects by "data id,first sub-id". */
        final Map<String, DataObject> objects = new HashMap<>();
    }

    /** A class 10 data object: its type, version and bytes, and how many of them the app has written. */
    static final class DataObject {
        int type;
        int version;
        byte[] data;
        int written;

        DataObject(int type, int version, byte[] data) {
            this.type = type;
            this.version = version;
            this.data = data;
        }
    }

    private final Map<String, Pump> pumps = new ConcurrentHashMap<>();

    CloudHandler.Answer handle(CloudHandler.Call call, String path) {
        if (!"POST".equals(call.method)) {
            return CloudHandler.Answer.text(405, "text/plain", "POST only");
        }
        if (path.startsWith("Initialise/") && path.length() > "Initialise/".length()) {
            Pump pump = load(call.bodyText());
            if (pump == null) {
                return CloudHandler.Answer.text(400, "text/plain", "false");
            }
            pumps.put(path.substring("Initialise/".length()), pump);
            return CloudHandler.Answer.text(200, "text/plain", "true");
        }
        if (path.startsWith("RequestGeniTgm/")) {
            Pump pump = pumps.get(path.substring("RequestGeniTgm/".length()));
            if (pump == null) {
                return new CloudHandler.Answer(404, "application/octet-stream", new byte[0]);
            }
            byte[] reply;
            synchronized (pump) {
                reply = answer(pump, call.body);
            }
            return reply == null ? new CloudHandler.Answer(400, "application/octet-stream", new byte[0])
                    : new CloudHandler.Answer(200, "application/octet-stream", reply);
        }
        return CloudHandler.Answer.text(404, "text/plain", "No such resource: genisim/" + path);
    }

    static Pump load(String snapshot) {
        Map<String, Object> doc = CloudJson.parseObject(snapshot);
        Map<String, Object> databytes = doc == null ? null : CloudJson.object(doc.get("databytes"));
        if (databytes == null) {
            return null;
        }
        Pump pump = new Pump();
        for (Map.Entry<String, Object> e : databytes.entrySet()) {
            if (e.getValue() instanceof Number) {
                pump.values.put(e.getKey().replace(" ", ""), ((Number) e.getValue()).longValue());
            }
        }
        // The family, type and version of the snapshot header are 2.148, 2.149 and 2.150.
        putIfAbsent(pump, "2,148", doc.get("unitfamily"));
        putIfAbsent(pump, "2,149", doc.get("unittype"));
        putIfAbsent(pump, "2,150", doc.get("unitversion"));
        Map<String, Object> infos = CloudJson.object(doc.get("info"));
        if (infos != null) {
            for (Map.Entry<String, Object> e : infos.entrySet()) {
                pump.infos.put(e.getKey().replace(" ", ""), CloudJson.object(e.getValue()));
            }
        }
        Map<String, Object> strings = CloudJson.object(doc.get("strings"));
        if (strings != null) {
            for (Map.Entry<String, Object> e : strings.entrySet()) {
                String[] address = e.getKey().split(",");
                if (address.length == 2 && address[0].trim().equals("7")) {
                    pump.strings.put(Integer.parseInt(address[1].trim()), String.valueOf(e.getValue()));
                }
            }
        }
        for (Object o : CloudJson.array(doc.get("class10"))) {
            Map<String, Object> c = CloudJson.object(o);
            String raw = String.valueOf(CloudJson.string(c, "rawbytes"));
            byte[] data = new byte[(int) number(c.get("objectLength"))];
            for (int i = 0; i < data.length && 2 * i + 2 <= raw.length(); i++) {
                data[i] = (byte) Integer.parseInt(raw.substring(2 * i, 2 * i + 2), 16);
            }
            pump.objects.put(number(c.get("dataId")) + "," + number(c.get("subId")),
                    new DataObject((int) number(c.get("objectType")), (int) number(c.get("objectVersion")), data));
        }
        return pump;
    }

    private static void putIfAbsent(Pump pump, String key, Object value) {
        if (value instanceof Number && !pump.values.containsKey(key)) {
            pump.values.put(key, ((Number) value).longValue());
        }
    }

    /**
     * The reply telegram to a request telegram, or null when the request is no valid GENI telegram. The telegram ends
     * where its length byte says; the app may send the rest of its buffer after it, which is left unread.
     */
    static byte[] answer(Pump pump, byte[] tgm) {
        if (tgm.length < 6) {
            return null;
        }
        int length = tgm[1] & 0xff;
        if (length + 4 > tgm.length) {
            return null;
        }
        int check = (tgm[length + 2] & 0xff) << 8 | (tgm[length + 3] & 0xff);
        if (crc(tgm, 1, length + 2) != check) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SD_DATA_REPLY);
        out.write(0);
        out.write(tgm[3]);
        out.write(tgm[2]);
        int ix = 4;
        while (ix < length + 2) {
            if ((tgm[ix] & 0x80) != 0) {
                ix++;
                continue;
            }
            if (ix + 1 >= length + 2) {
                return null;
            }
            int dataClass = tgm[ix] & 0xff;
            int op = (tgm[ix + 1] >> 6) & 0x3;
            int len = tgm[ix + 1] & 0x3f;
            if (ix + 2 + len > length + 2) {
                return null;
            }
            byte[] data = new byte[len];
            System.arraycopy(tgm, ix + 2, data, 0, len);
            ix += 2 + len;
            byte[] reply;
            switch (op) {
                case 0:
                    reply = get(pump, dataClass, data);
                    break;
                case 2:
                    set(pump, dataClass, data);
                    // A class 10 write is answered with its status byte (0, done).
                    reply = new byte[dataClass == 10 ? 1 : 0];
                    break;
                case 3:
                    reply = info(pump, dataClass, data);
                    break;
                default:
                    continue;
            }
            if (reply.length > 63) {
                byte[] cut = new byte[63];
                System.arraycopy(reply, 0, cut, 0, 63);
                reply = cut;
            }
            out.write(dataClass);
            out.write(reply.length);
            out.write(reply, 0, reply.length);
        }
        byte[] result = out.toByteArray();
        if (result.length - 2 > 255) {
            return null;
        }
        result[1] = (byte) (result.length - 2);
        int crc = crc(result, 1, result.length);
        byte[] framed = new byte[result.length + 2];
        System.arraycopy(result, 0, framed, 0, result.length);
        framed[result.length] = (byte) (crc >>> 8);
        framed[result.length + 1] = (byte) crc;
        return framed;
    }

    private static int width(int dataClass) {
        if (dataClass >= 11 && dataClass <= 13) {
            return 2;
        }
        if (dataClass >= 14 && dataClass <= 16) {
            return 4;
        }
        return 1;
    }

    private static byte[] get(Pump pump, int dataClass, byte[] ids) {
        if (dataClass == 7) {
            String s = ids.length > 0 ? pump.strings.get(ids[0] & 0xff) : null;
            byte[] text = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            byte[] reply = new byte[text.length + 1];
            System.arraycopy(text, 0, reply, 0, text.length);
            return reply;
        }
        if (dataClass == 10) {
            // The object at its first sub-id: status 0, its header (type, version, length) and its first 46 bytes; an
            // object the pump does not have: status 4.
            DataObject object = ids.length >= 3 ? pump.objects.get(class10Key(pump, ids)) : null;
            if (object == null) {
                return new byte[]{4};
            }
            int length = Math.min(object.data.length, 46);
            byte[] reply = new byte[7 + length];
            reply[1] = (byte) (object.type >> 8);
            reply[2] = (byte) object.type;
            reply[3] = (byte) object.version;
            reply[4] = (byte) (object.data.length >> 16);
            reply[5] = (byte) (object.data.length >> 8);
            reply[6] = (byte) object.data.length;
            System.arraycopy(object.data, 0, reply, 7, length);
            return reply;
        }
        int width = width(dataClass);
        byte[] reply = new byte[ids.length * width];
        for (int k = 0; k < ids.length; k++) {
            Long value = pump.values.get(dataClass + "," + (ids[k] & 0xff));
            long v = value == null ? -1 : value;
            for (int b = 0; b < width; b++) {
                reply[k * width + b] = (byte) (v >>> (8 * (width - 1 - b)));
            }
        }
        return reply;
    }

    private static void set(Pump pump, int dataClass, byte[] data) {
        if (dataClass == 7) {
            if (data.length > 0) {
                int end = data.length;
                while (end > 1 && data[end - 1] == 0) {
                    end--;
                }
                pump.strings.put(data[0] & 0xff, new String(data, 1, end - 1, StandardCharsets.UTF_8));
            }
            return;
        }
        if (dataClass == 10) {
            setClass10(pump, data);
            return;
        }
        if (dataClass == 3) {
            // Commands: remembered as the last command given. The front end's test mode (command 0x14, left by the
            // reset, 1) shows in bit 7 of its status 2.81.
            for (byte command : data) {
                pump.values.put("3,last", (long) (command & 0xff));
                if (command == 0x14 || command == 1) {
                    long status = pump.values.getOrDefault("2,81", 0L);
                    pump.values.put("2,81", command == 0x14 ? status | 0x80 : status & ~0x80L);
                }
            }
            return;
        }
        int width = width(dataClass);
        for (int j = 0; j + width < data.length; j += 1 + width) {
            long v = 0;
            for (int b = 0; b < width; b++) {
                v = (v << 8) | (data[j + 1 + b] & 0xff);
            }
            pump.values.put(dataClass + "," + (data[j] & 0xff), v);
        }
    }

    /** The key of the object a class 10 request names (data id, 2-byte sub-id); the firmware manager's board in focus. */
    private static String class10Key(Pump pump, byte[] request) {
        int dataId = request[0] & 0xff;
        int subId = (request[1] & 0xff) << 8 | (request[2] & 0xff);
        DataObject focus = pump.objects.get("202,9");
        if (dataId == 202 && (subId == 10 || subId == 100) && focus != null) {
            subId |= (int) uint32(focus.data, 0) << 12;
        }
        return dataId + "," + subId;
    }

    /**
     * A class 10 write: at an object's first sub-id its 6-byte header (type, version, length; a new object for one the
     * pump does not have), then the data; at a later sub-id the data from its place (52 bytes a sub-id, the first 46).
     */
    private static void setClass10(Pump pump, byte[] data) {
        if (data.length < 3) {
            return;
        }
        int dataId = data[0] & 0xff;
        int subId = (data[1] & 0xff) << 8 | (data[2] & 0xff);
        DataObject object = null;
        int first = -1;
        for (Map.Entry<String, DataObject> e : pump.objects.entrySet()) {
            String[] key = e.getKey().split(",");
            int sub = Integer.parseInt(key[1]);
            if (Integer.parseInt(key[0]) == dataId && sub <= subId && sub > first) {
                first = sub;
                object = e.getValue();
            }
        }
        int from = 3;
        int offset = (subId - first) * 52 - 6;
        if (object == null || first != subId && offset >= object.data.length) {
            if (data.length < 9) {
                return;
            }
            object = new DataObject(0, 0, new byte[0]);
            pump.objects.put(dataId + "," + subId, object);
            first = subId;
        }
        if (first == subId) {
            if (data.length < 9) {
                return;
            }
            int length = (data[6] & 0xff) << 16 | (data[7] & 0xff) << 8 | (data[8] & 0xff);
            object.type = (data[3] & 0xff) << 8 | (data[4] & 0xff);
            object.version = data[5] & 0xff;
            if (length != object.data.length) {
                object.data = new byte[length];
            }
            object.written = 0;
            from = 9;
            offset = 0;
        }
        int count = Math.max(0, Math.min(data.length - from, object.data.length - offset));
        System.arraycopy(data, from, object.data, offset, count);
        object.written += count;
        if (dataId == 202 && subId == 99) {
            // The focus by a board's number goes to the board whose overview starts with that number.
            DataObject focus = pump.objects.get("202,9");
            DataObject overview;
            for (int board = 0; focus != null && (overview = pump.objects.get("202," + (100 | board << 12))) != null; board++) {
                if (uint32(overview.data, 0) == uint32(object.data, 0)) {
                    focus.data[3] = (byte) board;
                }
            }
        } else if (dataId == 201 && object.written >= object.data.length && object.data.length > 9) {
            // A whole firmware image: its header names the software, the version after its last 'V'.
            int end = 9;
            while (end < object.data.length && end < 9 + 37 && object.data[end] != 0) {
                end++;
            }
            String software = new String(object.data, 9, end - 9, StandardCharsets.ISO_8859_1);
            int v = software.lastIndexOf('V');
            if (v >= 0) {
                pump.strings.put(4, software.substring(v));
            }
        }
    }

    private static long uint32(byte[] data, int offset) {
        long v = 0;
        for (int i = offset; i < offset + 4 && i < data.length; i++) {
            v = v << 8 | (data[i] & 0xff);
        }
        return v;
    }

    private static byte[] info(Pump pump, int dataClass, byte[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte id : ids) {
            Map<String, Object> info = pump.infos.get(dataClass + "," + (id & 0xff));
            if (info == null) {
                out.write(0x80);
                continue;
            }
            boolean extended = Boolean.TRUE.equals(info.get("extended")) || !info.containsKey("range");
            boolean vi = Boolean.TRUE.equals(info.get("vi"));
            long unit = number(info.get("unit"));
            long zero = number(info.get("zero"));
            long range = number(info.get("range"));
            out.write(0x80 + (extended ? 3 : 2) + (vi ? 0x20 : 0));
            out.write((int) (unit + (zero >= 0 ? 0 : 128)));
            long magnitude = Math.abs(zero);
            if (extended) {
                out.write((int) (magnitude >> 8));
                out.write((int) magnitude);
            } else {
                out.write((int) magnitude);
                out.write((int) range);
            }
        }
        return out.toByteArray();
    }

    private static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    /** The GENI check value: CRC-CCITT from 0xFFFF, inverted, over buffer[from, to). */
    static int crc(byte[] buffer, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (buffer[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return ~crc & 0xFFFF;
    }
}
