package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's cloud services (com.obnefen.cloud.CloudUtils' cloud host "/", sign-in "signin/", mobile
 * service "mobile/", extended warranty "ggg/", cloud GENI simulator "genisim/", configurations "gsc/" and the free
 * monitoring page), doing the work from data/cloud: the sign-in users (CloudSignIn), the app's releases, the firmware
 * catalogue and files, the GSC configuration files and the warranty offers. What the app posts (reports, report files,
 * table rows, blobs, pump data, warranty registrations) is kept in memory and answered back from there. The feature
 * package list (GET functionalpackages) comes from functionalpackages.json; the voucher and licence endpoints always refuse.
 * The operator publishes a release over app.json with a POST to app/release ({"appid", "latest", "minimum"}).
 */
final class CloudHandler implements HttpHandler {

    /** One request, read in full. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final byte[] body;
        private Map<String, String> params;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** This server's address as the client reached it, ending in "/". */
        String base() {
            String host = header("Host");
            return host == null ? StandInServers.address() : "http://" + host + "/";
        }

        /** The query parameters, and the form parameters of a form body. */
        Map<String, String> params() {
            if (params == null) {
                params = new LinkedHashMap<>();
                decodeForm(exchange.getRequestURI().getRawQuery(), params);
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    decodeForm(bodyText(), params);
                }
            }
            return params;
        }

        String param(String name) {
            return params().get(name);
        }
    }

    /** One answer. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=utf-8", CloudJson.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int status, String type, String text) {
            return new Answer(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final String REFUSED = "Licences and vouchers cannot be validated by this server.";

    private final File data;
    private final CloudSignIn signIn;
    private final CloudGeniSim geniSim = new CloudGeniSim();
    private final SecureRandom random = new SecureRandom();

    /** Mobile service tables: name (lower case) → rows. */
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    /** Blob storage: "container/name" → bytes; and the upload signature of each created blob. */
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final Map<String, String> blobSignatures = new ConcurrentHashMap<>();
    /** Report files per user e-mail: file name → stored entry (filename, reportID, dateCreated, contents). */
    private final Map<String, Map<String, Map<String, Object>>> userFiles = new ConcurrentHashMap<>();
    /** Pump data uploads (bigdata/configurationfile and bigdata/data). */
    private final List<Map<String, Object>> uploads = new ArrayList<>();
    /** Warranty registrations: "country/number/serial" → registration. */
    private final Map<String, Map<String, Object>> registrations = new ConcurrentHashMap<>();
    /** Releases published by the operator (app/release) over those of data/cloud/app.json, per app id. */
    private final Map<String, Map<String, Object>> releases = new ConcurrentHashMap<>();

    CloudHandler(File data) {
        this.data = data;
        this.signIn = new CloudSignIn(data);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            java.net.URI uri = exchange.getRequestURI();
            // A request line "//users/v2/me" (a base URL ending in "/" joined to "/users/...") parses as an authority.
            String path = (uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() : "")
                    + uri.getPath();
            path = path.replaceAll("/{2,}", "/");
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            answer = route(call, path);
        } catch (Exception e) {
            answer = Answer.json(500, CloudJson.obj("message", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
        if (!head && answer.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Answer route(Call call, String path) throws IOException {
        if (path.startsWith("signin/")) {
            return signIn.handle(call, path.substring("signin/".length()));
        }
        if (path.startsWith("mobile/")) {
            return mobile(call, path.substring("mobile/".length()));
        }
        if (path.startsWith("ggg/")) {
            return warranty(call, path.substring("ggg/".length()));
        }
        if (path.startsWith("genisim/")) {
            return geniSim.handle(call, path.substring("genisim/".length()));
        }
        if (path.startsWith("gsc/")) {
            return gsc(path.substring("gsc/".length()));
        }
        if (path.equals("functionalpackages") && "GET".equals(call.method)) {
            // the catalogue of feature packages (no licence in it): data/cloud/functionalpackages.json
            return new Answer(200, "application/json; charset=utf-8",
                    Files.readAllBytes(new File(data, "functionalpackages.json").toPath()));
        }
        if (path.startsWith("functionalpackages") || path.contains("voucher") || path.contains("license")) {
            return Answer.json(403, CloudJson.obj("message", REFUSED));
        }
        switch (path) {
            case "firmware/recipe":
                return firmwareRecipe(call);
            case "firmware/file":
                return firmwareFile(call);
            case "app/forceupdate":
                return forceUpdate(call);
            case "app/release":
                return release(call);
            case "bigdata/configurationfile":
            case "bigdata/data":
                return upload(call, path);
            case "freemonitoring":
                return freeMonitoring();
            case "reports/pdf":
                return reportPdf(call);
            case "users/v2/me":
            case "users/me/files":
            case "users/me/files/store":
            case "users/me/files/retrieve":
            case "users/me/files/delete":
                return user(call, path);
            default:
                return Answer.json(404, CloudJson.obj("message", "No such resource: /" + path));
        }
    }

    // ---- User and report files -------------------------------------------------------------------------------

    private Answer user(Call call, String path) {
        CloudSignIn.Session session = signIn.bearer(call.header("Authorization"));
        if (session == null) {
            return Answer.json(401, CloudJson.obj("message", "Sign in first: no valid bearer token"));
        }
        String email = CloudJson.string(session.user, "email");
        Map<String, Map<String, Object>> files = userFiles.computeIfAbsent(email, k -> new ConcurrentHashMap<>());
        switch (path) {
            case "users/v2/me":
                return Answer.json(200, CloudSignIn.profile(session.user));
            case "users/me/files": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> f : files.values()) {
                    list.add(CloudJson.obj("filename", f.get("filename"), "reportID", f.get("reportID"),
                            "dateCreated", f.get("dateCreated"), "contentType", f.get("contentType"),
                            "size", ((byte[]) f.get("bytes")).length));
                }
                return Answer.json(200, list);
            }
            case "users/me/files/store": {
                Map<String, Object> request = CloudJson.parseObject(call.bodyText());
                String name = CloudJson.string(request, "filename");
                String contents = CloudJson.string(request, "contents");
                if (name == null || name.isEmpty() || contents == null) {
                    return Answer.json(400, CloudJson.obj("message", "filename and contents are required"));
                }
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(contents);
                } catch (IllegalArgumentException e) {
                    return Answer.json(400, CloudJson.obj("message", "contents is no base64"));
                }
                Map<String, Object> stored = CloudJson.obj("filename", name, "reportID", CloudJson.string(request, "reportID"),
                        "dateCreated", CloudJson.string(request, "dateCreated"),
                        "contentType", CloudJson.string(request, "contentType"), "bytes", bytes);
                files.put(name, stored);
                return Answer.json(200, CloudJson.obj("filename", name, "size", bytes.length));
            }
            case "users/me/files/retrieve": {
                Map<String, Object> f = files.get(String.valueOf(call.param("filename")));
                if (f == null) {
                    return Answer.json(404, CloudJson.obj("message", "No file " + call.param("filename")));
                }
                String type = f.get("contentType") == null ? "application/octet-stream" : (String) f.get("contentType");
                return new Answer(200, type, (byte[]) f.get("bytes"));
            }
            default: {
                Map<String, Object> f = files.remove(String.valueOf(call.param("filename")));
                return f == null ? Answer.json(404, CloudJson.obj("message", "No file " + call.param("filename")))
                        : Answer.json(200, CloudJson.obj("deleted", f.get("filename")));
            }
        }
    }

    /** Turns the report JSON into a PDF listing its sections and values. */
    private Answer reportPdf(Call call) {
        Object report;
        try {
            report = CloudJson.parse(call.bodyText());
        } catch (RuntimeException e) {
            return Answer.json(400, CloudJson.obj("message", "The report is no JSON: " + e.getMessage()));
        }
        List<String> lines = new ArrayList<>();
        Map<String, Object> info = CloudJson.object(CloudJson.object(report) == null ? null : CloudJson.object(report).get("ReporterInfo"));
        if (info != null) {
            lines.add("Report " + nz(CloudJson.string(info, "Title")) + " " + nz(CloudJson.string(info, "Name"))
                    + " " + nz(CloudJson.string(info, "ServiceReportID")));
            lines.add("");
        }
        flatten("", report, lines);
        return new Answer(200, "application/pdf", CloudPdf.render(lines));
    }

    private static void flatten(String prefix, Object value, List<String> lines) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : CloudJson.object(value).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Map || v instanceof List) {
                    lines.add(prefix + e.getKey());
                    flatten(prefix + "  ", v, lines);
                } else {
                    lines.add(prefix + e.getKey() + ": " + (v == null ? "" : v));
                }
            }
        } else if (value instanceof List) {
            int i = 1;
            for (Object item : CloudJson.array(value)) {
                if (item instanceof Map || item instanceof List) {
                    lines.add(prefix + "#" + i);
                    flatten(prefix + "  ", item, lines);
                } else {
                    lines.add(prefix + "#" + i + ": " + item);
                }
                i++;
            }
        } else if (value != null) {
            lines.add(prefix + value);
        }
    }

    // ---- App release -------------------------------------------------------------------------------------------

    private Answer forceUpdate(Call call) throws IOException {
        Map<String, Object> apps = CloudJson.object(readJson("app.json").get("apps"));
        Map<String, Object> app = releases.containsKey(String.valueOf(call.param("appid"))) ? releases.get(call.param("appid"))
                : apps == null ? null : CloudJson.object(apps.get(String.valueOf(call.param("appid"))));
        String version = call.param("appversion");
        if (app == null || version == null) {
            return Answer.json(404, CloudJson.obj("message", "Unknown app " + call.param("appid")));
        }
        String latest = CloudJson.string(app, "latest");
        String minimum = CloudJson.string(app, "minimum");
        boolean newer = compareVersions(version, latest) < 0;
        return Answer.json(200, CloudJson.obj("LatestVersion", newer ? latest : "0",
                "VersionUpdate", minimum != null && compareVersions(version, minimum) < 0));
    }

    /** The operator publishes a release: POST {"appid", "latest", "minimum"}; the app's next check answers by it. */
    private Answer release(Call call) {
        Map<String, Object> release = CloudJson.parseObject(call.bodyText());
        if (!"POST".equals(call.method) || release == null || CloudJson.string(release, "appid") == null
                || CloudJson.string(release, "latest") == null) {
            return Answer.json(400, CloudJson.obj("message", "POST {appid, latest, minimum}"));
        }
        releases.put(CloudJson.string(release, "appid"), release);
        return Answer.json(200, release);
    }

    /** Compares dotted versions number by number ("2.9" < "2.13"); letters are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ---- Firmware ----------------------------------------------------------------------------------------------

    /**
     * The recipe for the pump in the request: for each of its elements (board hardware number and software version)
     * the newest release of data/cloud/firmware/catalogue.json for that hardware, when it is newer than the
     * element's software. Hardware is matched on its number and revision, the first 13 characters (the rest of the
     * string the pump reports holds its production data); an element without software is not updated.
     */
    private Answer firmwareRecipe(Call call) throws IOException {
        Map<String, Object> request = CloudJson.parseObject(call.bodyText());
        Map<String, Object> configuration = request == null ? null : CloudJson.object(request.get("configuration"));
        if (configuration == null) {
            return Answer.json(400, CloudJson.obj("status", CloudJson.obj("code", 400, "message", "configuration is required")));
        }
        List<Object> releases = CloudJson.array(readJson("firmware/catalogue.json").get("releases"));
        List<Object> updates = new ArrayList<>();
        int seq = 1;
        for (Object o : CloudJson.array(configuration.get("elements"))) {
            Map<String, Object> element = CloudJson.object(o);
            String hw = CloudJson.string(element, "hw_sap_no_rev");
            String sw = CloudJson.string(element, "sw_sap_no_ver");
            if (hw == null || sw == null || sw.trim().isEmpty()) {
                continue;
            }
            Map<String, Object> best = null;
            for (Object r : releases) {
                Map<String, Object> release = CloudJson.object(r);
                if (hwSapNoRev(hw).equals(hwSapNoRev(CloudJson.string(release, "hw_sap_no_rev")))
                        && (best == null || compareVersions(swVersion(CloudJson.string(release, "sw_sap_no_ver")),
                        swVersion(CloudJson.string(best, "sw_sap_no_ver"))) > 0)) {
                    best = release;
                }
            }
            String newSw = CloudJson.string(best, "sw_sap_no_ver");
            if (best == null || compareVersions(swVersion(newSw), swVersion(sw)) <= 0) {
                continue;
            }
            File file = firmwareFile(CloudJson.string(best, "file"));
            byte[] bytes = Files.readAllBytes(file.toPath());
            String sha = sha256(bytes);
            updates.add(CloudJson.obj("seq_no", String.valueOf(seq++), "hw_sap_no_rev", hw, "old_sw_sap_no_ver", sw,
                    "new_sw_sap_no_ver", newSw, "file_id", sha.substring(0, 16), "sha256", sha,
                    "filesize", String.valueOf(bytes.length)));
        }
        Map<String, Object> recipe = new LinkedHashMap<>();
        for (String key : new String[]{"type", "unit_family", "unit_type", "unit_version", "product_sap_no_rev",
                "product_year", "product_week", "product_serial_no", "initial_gsc_file", "initial_gsc_file_ver"}) {
            recipe.put(key, configuration.get(key));
        }
        recipe.put("updates", updates);
        String message = updates.isEmpty() ? "No updates" : updates.size() + " update(s)";
        return Answer.json(200, CloudJson.obj("status", CloudJson.obj("code", 200, "message", message), "recipe", recipe));
    }

    /** The hardware number and revision of a board, "98765432R0001" of "98765432R0001YW2114SN00000001PS00". */
    private static String hwSapNoRev(String hw) {
        return hw == null ? "" : hw.length() > 13 ? hw.substring(0, 13) : hw;
    }

    /** The version part of a software number "98765432V01.02.03" (after the last 'V'). */
    private static String swVersion(String sapNoVer) {
        if (sapNoVer == null) {
            return "0";
        }
        int v = sapNoVer.toUpperCase(Locale.ROOT).lastIndexOf('V');
        return v >= 0 ? sapNoVer.substring(v + 1) : sapNoVer;
    }

    /** The firmware file named by the fileid and hash headers, with its name in the "filename" header. */
    private Answer firmwareFile(Call call) throws IOException {
        String fileId = call.header("fileid");
        String hash = call.header("hash");
        if (fileId == null || hash == null) {
            return Answer.json(400, CloudJson.obj("message", "fileid and hash headers are required"));
        }
        for (Object r : CloudJson.array(readJson("firmware/catalogue.json").get("releases"))) {
            File file = firmwareFile(CloudJson.string(CloudJson.object(r), "file"));
            byte[] bytes = Files.readAllBytes(file.toPath());
            String sha = sha256(bytes);
            if (sha.startsWith(fileId) && sha.equalsIgnoreCase(hash)) {
                Answer answer = new Answer(200, "application/octet-stream", bytes);
                answer.headers.put("filename", file.getName());
                return answer;
            }
        }
        return Answer.json(404, CloudJson.obj("message", "No firmware file " + fileId + " with that hash"));
    }

    private File firmwareFile(String relative) throws IOException {
        File dir = new File(data, "firmware").getCanonicalFile();
        File file = new File(dir, String.valueOf(relative)).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            throw new IOException("catalogue names a missing file: " + relative);
        }
        return file;
    }

    // ---- Standard configurations (GSC) -------------------------------------------------------------------------

    /**
     * configuration_files_xml.zip (and the emulator's Configuration_Files_Xml.txt): a zip of data/cloud/gsc/files, a
     * second after it is asked for;
     * timestamp.nu: the time of its newest file, after a 13-character label, as GscConfigurationUpdateTask reads it,
     * then "No. of rows :" and the number of rows (classifications, properties and their map) in GSCFileIndex.xml.
     */
    private Answer gsc(String name) throws IOException {
        File dir = new File(data, "gsc/files");
        List<File> files = new ArrayList<>();
        listFiles(dir, files);
        if (name.equalsIgnoreCase("configuration_files_xml.zip") || name.equalsIgnoreCase("Configuration_Files_Xml.txt")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File f : files) {
                    String entry = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                    ZipEntry ze = new ZipEntry(entry);
                    ze.setTime(f.lastModified());
                    zip.putNextEntry(ze);
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
            // The catalogue takes its time to arrive, as over the network: a second.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new Answer(200, "application/zip", bytes.toByteArray());
        }
        if (name.equals("timestamp.nu")) {
            long newest = 0;
            for (File f : files) {
                newest = Math.max(newest, f.lastModified());
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            File index = new File(dir, "GSCFileIndex.xml");
            int rows = 0;
            if (index.isFile()) {
                java.util.regex.Matcher row = java.util.regex.Pattern.compile("<(Classification|Propertie|PropertyMap)\\s")
                        .matcher(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
                while (row.find()) {
                    rows++;
                }
            }
            return Answer.text(200, "text/plain", "GSC timestamp" + format.format(new Date(newest)) + "\n"
                    + "No. of rows :" + rows + "\n");
        }
        return Answer.json(404, CloudJson.obj("message", "No GSC file " + name));
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                listFiles(c, out);
            } else {
                out.add(c);
            }
        }
    }

    // ---- Pump data uploads and the free monitoring page ---------------------------------------------------------

    private Answer upload(Call call, String path) {
        if ("GET".equals(call.method)) { // the uploads of that kind received so far, as the cloud keeps them
            List<Object> received = new ArrayList<>();
            synchronized (uploads) {
                for (Map<String, Object> u : uploads) {
                    if (path.equals("bigdata/" + u.get("kind"))) {
                        received.add(u);
                    }
                }
            }
            return Answer.json(200, received);
        }
        if (!"POST".equals(call.method)) {
            return Answer.json(405, CloudJson.obj("message", "POST only"));
        }
        if (call.body.length == 0) {
            return Answer.json(400, CloudJson.obj("message", "Empty upload"));
        }
        Map<String, Object> entry = CloudJson.obj("id", UUID.randomUUID().toString(), "kind", path.substring("bigdata/".length()),
                "filename", call.param("filename"), "clientid", call.param("clientid"),
                "appversion", call.param("appversion"), "devicemodel", call.param("devicemodel"),
                "receivedAt", isoNow(), "size", call.body.length, "body", call.bodyText());
        synchronized (uploads) {
            uploads.add(entry);
        }
        return Answer.json(200, CloudJson.obj("id", entry.get("id"), "receivedAt", entry.get("receivedAt"), "size", call.body.length));
    }

    /** The page the free-monitoring e-mail links to: the commissioning files received so far. */
    private Answer freeMonitoring() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Free monitoring</title></head><body>");
        html.append("<h1>Free monitoring</h1><table><tr><th>File</th><th>Received</th><th>App</th><th>Bytes</th></tr>");
        int count = 0;
        synchronized (uploads) {
            for (Map<String, Object> u : uploads) {
                if ("configurationfile".equals(u.get("kind"))) {
                    count++;
                    html.append("<tr><td>").append(CloudSignIn.escape(String.valueOf(u.get("filename")))).append("</td><td>")
                            .append(u.get("receivedAt")).append("</td><td>")
                            .append(CloudSignIn.escape(String.valueOf(u.get("appversion")))).append("</td><td>")
                            .append(u.get("size")).append("</td></tr>");
                }
            }
        }
        html.append("</table><p>").append(count).append(" commissioned device(s).</p></body></html>");
        return Answer.text(200, "text/html; charset=utf-8", html.toString());
    }

    // ---- Mobile service: tables and blobs -----------------------------------------------------------------------

    private Answer mobile(Call call, String path) {
        if (path.startsWith("blobs/")) {
            return blob(call, path.substring("blobs/".length()));
        }
        if (!path.startsWith("tables/") || path.length() == "tables/".length()) {
            return Answer.json(404, CloudJson.obj("error", "No such resource: mobile/" + path));
        }
        String name = path.substring("tables/".length()).toLowerCase(Locale.ROOT);
        List<Map<String, Object>> rows = tables.computeIfAbsent(name, k -> new ArrayList<>());
        if ("GET".equals(call.method) && name.equals("blobs")) {
            // The uploaded blobs of a container, by their storage names.
            String container = call.param("container");
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, byte[]> blob : new java.util.TreeMap<>(blobs).entrySet()) {
                String[] key = blob.getKey().split("/", 2);
                if (container == null || container.equals(key[0])) {
                    result.add(CloudJson.obj("Container", key[0], "BlobName", key[1], "Size", String.valueOf(blob.getValue().length)));
                }
            }
            return Answer.json(200, result);
        }
        if ("GET".equals(call.method)) {
            List<Object> result = new ArrayList<>();
            synchronized (rows) {
                for (Map<String, Object> row : rows) {
                    if (matches(row, call.params())) {
                        result.add(row);
                    }
                }
            }
            return Answer.json(200, result);
        }
        if (!"POST".equals(call.method)) {
            return Answer.json(405, CloudJson.obj("error", "GET or POST only"));
        }
        Map<String, Object> item;
        String type = call.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !call.bodyText().trim().startsWith("{")) {
            item = new LinkedHashMap<>();
            Map<String, String> form = new LinkedHashMap<>();
            decodeForm(call.bodyText(), form);
            item.putAll(form);
        } else {
            item = CloudJson.parseObject(call.bodyText());
        }
        if (item == null) {
            return Answer.json(400, CloudJson.obj("error", "The item is no JSON object"));
        }
        if (name.equals("blobs")) {
            return createBlob(call, item);
        }
        item.put("id", UUID.randomUUID().toString());
        item.put("createdAt", isoNow());
        synchronized (rows) {
            rows.add(item);
        }
        return Answer.json(201, item);
    }

    private static boolean matches(Map<String, Object> row, Map<String, String> filter) {
        for (Map.Entry<String, String> f : filter.entrySet()) {
            if (!f.getKey().startsWith("$") && !f.getValue().equals(CloudJson.string(row, f.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** A blob entry with a signed URL under which its bytes may be PUT once. */
    private Answer createBlob(Call call, Map<String, Object> item) {
        String container = CloudJson.string(item, "container");
        String blobName = CloudJson.string(item, "blobName");
        if (container == null || blobName == null || container.contains("/") || blobName.contains("/")) {
            return Answer.json(400, CloudJson.obj("error", "container and blobName are required"));
        }
        byte[] sig = new byte[18];
        random.nextBytes(sig);
        String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        blobSignatures.put(container + "/" + blobName, signature);
        Map<String, Object> row = CloudJson.obj("id", UUID.randomUUID().toString(), "container", container,
                "blobName", blobName, "sasUrl", call.base() + "mobile/blobs/" + container + "/" + blobName + "?sig=" + signature,
                "createdAt", isoNow());
        List<Map<String, Object>> rows = tables.computeIfAbsent("blobs", k -> new ArrayList<>());
        synchronized (rows) {
            rows.add(row);
        }
        return Answer.json(201, row);
    }

    private Answer blob(Call call, String key) {
        if ("PUT".equals(call.method)) {
            String signature = blobSignatures.get(key);
            if (signature == null || !signature.equals(call.param("sig"))) {
                return Answer.text(403, "text/plain", "Signature does not match");
            }
            blobs.put(key, call.body);
            return new Answer(201, "text/plain", new byte[0]);
        }
        byte[] bytes = blobs.get(key);
        return bytes == null ? Answer.text(404, "text/plain", "No blob " + key) : new Answer(200, "application/octet-stream", bytes);
    }

    // ---- Extended warranty ---------------------------------------------------------------------------------------

    /**
     * GET {country}/products/{number}/{serial}: a registered product (200), an eligible unregistered one (404 with
     * object_type "product" and the country's offers) or an unknown country (404, object_type "country");
     * POST {country}/products registers; PUT {country}/products/{number}/{serial} adds the paid premium.
     */
    private Answer warranty(Call call, String path) throws IOException {
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("Token token=") || auth.length() == "Token token=".length()) {
            return Answer.json(401, CloudJson.obj("message", "Token required"));
        }
        String[] parts = path.split("/");
        if (parts.length < 2 || !parts[1].equals("products")) {
            return Answer.json(404, CloudJson.obj("object_type", "route", "message", "No such resource"));
        }
        String country = parts[0].toUpperCase(Locale.ROOT);
        Map<String, Object> offer = CloudJson.object(CloudJson.object(readJson("ggg/warranty.json").get("countries")) == null ? null
                : CloudJson.object(readJson("ggg/warranty.json").get("countries")).get(country));
        if (offer == null) {
            return Answer.json(404, CloudJson.obj("object_type", "country", "message", "No warranty offers in " + country));
        }
        if (parts.length == 2 && "POST".equals(call.method)) {
            Map<String, Object> info = CloudJson.parseObject(call.bodyText());
            String number = CloudJson.string(info, "product_number");
            String serial = CloudJson.string(info, "serial_number");
            String email = CloudJson.string(info, "email");
            if (number == null || serial == null || email == null || !email.contains("@")) {
                return Answer.json(422, CloudJson.obj("message", "product_number, serial_number and a valid email are required"));
            }
            if (!eligible(offer, number)) {
                return Answer.json(422, CloudJson.obj("message", "Product " + number + " has no extended warranty"));
            }
            String key = country + "/" + number + "/" + serial;
            if (registrations.containsKey(key)) {
                return Answer.json(409, CloudJson.obj("message", "Already registered"));
            }
            Map<String, Object> registration = CloudJson.obj("number", number, "serial", serial, "status", "registered",
                    "email", email, "commissioning_date", CloudJson.string(info, "commissioning_date"),
                    "guarantee_type", CloudJson.string(info, "guarantee_type"), "registered_at", isoNow());
            registrations.put(key, registration);
            return Answer.json(200, withOffer(registration, offer));
        }
        if (parts.length == 4) {
            String key = country + "/" + parts[2] + "/" + parts[3];
            Map<String, Object> registration = registrations.get(key);
            if ("GET".equals(call.method)) {
                if (registration != null) {
                    return Answer.json(200, withOffer(registration, offer));
                }
                if (!eligible(offer, parts[2])) {
                    return Answer.json(404, CloudJson.obj("object_type", "product_type", "message", "Not eligible"));
                }
                return Answer.json(404, withOffer(CloudJson.obj("object_type", "product", "number", parts[2],
                        "serial", parts[3], "message", "Product not registered"), offer));
            }
            if ("PUT".equals(call.method)) {
                if (registration == null) {
                    return Answer.json(404, CloudJson.obj("object_type", "product", "message", "Product not registered"));
                }
                Map<String, Object> update = CloudJson.parseObject(call.bodyText());
                Map<String, Object> paid = update == null ? null : CloudJson.object(update.get("ggg_premium"));
                if (paid == null || !offered(offer, paid)) {
                    return Answer.json(422, CloudJson.obj("message", "No such premium offer"));
                }
                registration.put("premium", paid);
                registration.put("status", "premium");
                registration.put("guarantee_type", update.get("guarantee_type"));
                if (update != null && update.get("email") != null) {
                    registration.put("email", update.get("email"));
                }
                return Answer.json(200, withOffer(registration, offer));
            }
        }
        return Answer.json(405, CloudJson.obj("message", "Method not allowed"));
    }

    private static boolean eligible(Map<String, Object> offer, String number) {
        for (Object prefix : CloudJson.array(offer.get("product_number_prefixes"))) {
            if (number.startsWith(String.valueOf(prefix))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the paid duration and price are one of the country's price variants. */
    private static boolean offered(Map<String, Object> offer, Map<String, Object> paid) {
        for (Object v : CloudJson.array(offer.get("price_variants"))) {
            Map<String, Object> variant = CloudJson.object(v);
            if (String.valueOf(CloudJson.string(variant, "duration")).equals(CloudJson.string(paid, "duration"))
                    && Double.parseDouble(String.valueOf(CloudJson.string(variant, "price")))
                    == parseDouble(CloudJson.string(paid, "price"))) {
                return true;
            }
        }
        return false;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static Map<String, Object> withOffer(Map<String, Object> base, Map<String, Object> offer) {
        Map<String, Object> answer = new LinkedHashMap<>(base);
        boolean premium = "premium".equals(base.get("status"));
        answer.put("ggg_premium_possible", !premium && Boolean.TRUE.equals(offer.get("premium_possible")));
        answer.put("ggg_premium_price_variants", premium ? new ArrayList<>() : CloudJson.array(offer.get("price_variants")));
        return answer;
    }

    // ---- Helpers -----------------------------------------------------------------------------------------------

    private Map<String, Object> readJson(String relative) throws IOException {
        Map<String, Object> doc = CloudJson.parseObject(new String(Files.readAllBytes(new File(data, relative).toPath()),
                StandardCharsets.UTF_8));
        if (doc == null) {
            throw new IOException("data/cloud/" + relative + " is no JSON object");
        }
        return doc;
    }

    static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String isoNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
