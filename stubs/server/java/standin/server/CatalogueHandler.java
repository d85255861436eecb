/*
 * Reads catalogue.xml once, in the constructor, into linked lists of applications, families,
 * products, part lists and replacements. Each product carries its dimensions and a Q/H/P1 curve,
 * and each family keeps its document and video elements. Nothing changes these lists after
 * loading. handle strips the context path and trailing slashes from each request, then dispatches
 * on what is left to builders that answer with XML (written through the small Xml string helper),
 * JSON, a hand-assembled one-page PDF, a short HTML page, or PNG images drawn with headless
 * Java2D. Sizing parses a posted XML request and derives the flow and head from it. It keeps the
 * products whose interpolated head at that flow reaches the required head, ordered by head times
 * power. Unknown routes get a 404 and thrown exceptions get a 500 with the exception text, and
 * every exchange is closed in the finally block.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the product catalogue service (the "caps" server of com.obnefen.cloud.CloudUtils.getCapsServer()):
 * answers the requests of com.obnefen.caps.requests (the paths of RequestRestApi and CloudRestApi, the image URLs of
 * ImagingRequest and UrlHacks, the sizing POST) in the formats the parsers of com.obnefen.caps read, computed from the
 * products in data/caps/catalogue.xml: hierarchy, names, result grids, guided search, product data, sizing by duty
 * point, replacements, literature, videos, service parts and the images (product pictures from data/caps/images,
 * curves and drawings drawn from the data).
 */
final class CatalogueHandler implements HttpHandler {

    private static final double M3H_TO_GPM = 4.402868;
    private static final double M_TO_FT = 3.28084;
    /** Metres of water head per bar of pressure. */
    private static final double BAR_TO_M = 10.197;

    private final File dir;
    private final List<App> apps = new ArrayList<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<Replacement> replacements = new ArrayList<>();
    private final List<PartList> partLists = new ArrayList<>();

    CatalogueHandler(File dir) {
        this.dir = dir;
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            load(new File(dir, "catalogue.xml"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the catalogue data in " + dir, e);
        }
    }

    // ---------------------------------------------------------------- data

    private static final class App {
        String code, name, descr;
        final List<Family> families = new ArrayList<>();
    }

    private static final class Family {
        String code, name, descr, design, connection, image;
        App app;
        final List<Product> products = new ArrayList<>();
        final List<Element> documents = new ArrayList<>();
        final List<Element> videos = new ArrayList<>();
        final List<PartList> partLists = new ArrayList<>();
    }

    private static final class Product {
        String id, number, name, frequency, phase, voltage, pipecon, pmax, portport, eei, label, ean;
        int[] dims;
        double[][] curve; // rows of Q (m3/h), H (m), P1 (W), Q ascending
        Family family;

        double maxFlow() {
            return curve[curve.length - 1][0];
        }

        double maxHead() {
            return curve[0][1];
        }

        double maxPower() {
            double p = 0;
            for (double[] row : curve) {
                p = Math.max(p, row[2]);
            }
            return p;
        }

        /** The head at flow q, linear between the duty points; NaN outside the curve. */
        double headAt(double q) {
            return interpolate(q, 1);
        }

        double powerAt(double q) {
            return interpolate(q, 2);
        }

        private double interpolate(double q, int col) {
            if (q < curve[0][0] || q > maxFlow()) {
                return Double.NaN;
            }
            for (int i = 1; i < curve.length; i++) {
                if (q <= curve[i][0]) {
                    double[] a = curve[i - 1];
                    double[] b = curve[i];
                    double t = b[0] == a[0] ? 0 : (q - a[0]) / (b[0] - a[0]);
                    return a[col] + t * (b[col] - a[col]);
                }
            }
            return curve[0][col];
        }
    }

    private static final class Replacement {
        String oldName, oldNumber;
        final List<String[]> news = new ArrayList<>(); // pump system id, comment
    }

    private static final class PartList {
        int id;
        String type, model;
        Family family;
        final List<Kit> kits = new ArrayList<>();
    }

    private static final class Kit {
        String number, count, description;
        final List<String[]> parts = new ArrayList<>(); // position, description
    }

    private void load(File file) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        for (Element ea : children(doc.getDocumentElement(), "application")) {
            App app = new App();
            app.code = ea.getAttribute("code");
            app.name = ea.getAttribute("name");
            app.descr = ea.getAttribute("descr");
            apps.add(app);
            for (Element ef : children(ea, "family")) {
                Family f = new Family();
                f.code = ef.getAttribute("code");
                f.name = ef.getAttribute("name");
                f.descr = ef.getAttribute("descr");
                f.design = ef.getAttribute("design");
                f.connection = ef.getAttribute("connection");
                f.image = ef.getAttribute("image");
                f.app = app;
                app.families.add(f);
                families.put(f.code, f);
                for (Element ep : children(ef, "product")) {
                    Product p = new Product();
                    p.id = ep.getAttribute("id");
                    p.number = ep.getAttribute("number");
                    p.name = ep.getAttribute("name");
                    p.frequency = ep.getAttribute("frequency");
                    p.phase = ep.getAttribute("phase");
                    p.voltage = ep.getAttribute("voltage");
                    p.pipecon = ep.getAttribute("pipecon");
                    p.pmax = ep.getAttribute("pmax");
                    p.portport = ep.getAttribute("portport");
                    p.eei = ep.getAttribute("eei");
                    p.label = ep.getAttribute("label");
                    p.ean = ep.getAttribute("ean");
                    String[] d = ep.getAttribute("dims").trim().split("\\s+");
                    p.dims = new int[] {Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])};
                    List<double[]> rows = new ArrayList<>();
                    for (String point : children(ep, "curve").get(0).getTextContent().split(";")) {
                        String[] v = point.trim().split("\\s+");
                        rows.add(new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])});
                    }
                    p.curve = rows.toArray(new double[0][]);
                    p.family = f;
                    f.products.add(p);
                    products.put(p.id, p);
                }
                f.documents.addAll(children(ef, "document"));
                f.videos.addAll(children(ef, "video"));
                for (Element el : children(ef, "partlist")) {
                    PartList pl = new PartList();
                    pl.id = partLists.size() + 1;
                    pl.type = el.getAttribute("type");
                    pl.model = el.getAttribute("model");
                    pl.family = f;
                    for (Element ek : children(el, "kit")) {
                        Kit kit = new Kit();
                        kit.number = ek.getAttribute("number");
                        kit.count = ek.getAttribute("count");
                        kit.description = ek.getAttribute("description");
                        for (Element part : children(ek, "part")) {
                            kit.parts.add(new String[] {part.getAttribute("pos"), part.getAttribute("description")});
                        }
                        pl.kits.add(kit);
                    }
                    f.partLists.add(pl);
                    partLists.add(pl);
                }
            }
        }
        for (Element er : children(doc.getDocumentElement(), "replacement")) {
            Replacement r = new Replacement();
            r.oldName = er.getAttribute("oldname");
            r.oldNumber = er.getAttribute("oldnumber");
            for (Element en : children(er, "new")) {
                r.news.add(new String[] {en.getAttribute("id"), en.getAttribute("comment")});
            }
            replacements.add(r);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private Product productByNumber(String number) {
        if (number == null) {
            return null;
        }
        String n = number.replace(" ", "").trim();
        for (Product p : products.values()) {
            if (p.number.equals(n)) {
                return p;
            }
        }
        return null;
    }

    /** The products of a hierarchy code (all for an empty code), in data order. */
    private List<Product> productsUnder(String code) {
        List<Product> list = new ArrayList<>();
        for (App app : apps) {
            for (Family f : app.families) {
                if (code == null || code.isEmpty() || code.equals(app.code) || code.equals(f.code)) {
                    list.addAll(f.products);
                }
            }
        }
        return list;
    }

    /** The products of the given frequency, or all of them when none has it. */
    private static List<Product> ofFrequency(List<Product> list, String frequency) {
        List<Product> matching = new ArrayList<>();
        for (Product p : list) {
            if (frequency == null || frequency.isEmpty() || frequency.equals(p.frequency)) {
                matching.add(p);
            }
        }
        return matching.isEmpty() ? list : matching;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String context = ex.getHttpContext().getPath();
            String route = path.startsWith(context) ? path.substring(context.length()) : path;
            while (route.endsWith("/")) {
                route = route.substring(0, route.length() - 1);
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + context;
            switch (route) {
                case "product/producthierarchy":
                    xml(ex, hierarchy(q.get("producthierarchycode")));
                    break;
                case "product/productnames":
                    xml(ex, productNames(q.get("producthierarchycode"), q.get("frequency")));
                    break;
                case "product/productname/resultgrid":
                    xml(ex, nameResultGrid(q));
                    break;
                case "product/guidedsearch":
                    xml(ex, guidedSearch(q));
                    break;
                case "product/pumpsystemid":
                    xml(ex, pumpSystemId(q.get("productnumber")));
                    break;
                case "product/product":
                    send(ex, products.containsKey(q.get("pumpsystemid")) ? 200 : 404, "application/xml",
                        product(products.get(q.get("pumpsystemid")), base));
                    break;
                case "product/productdata/category":
                    send(ex, products.containsKey(q.get("pumpsystemid")) ? 200 : 404, "application/xml",
                        specs(products.get(q.get("pumpsystemid")), "3".equals(q.get("unitsystem"))));
                    break;
                case "quotationtext":
                    send(ex, products.containsKey(q.get("pumpsystemid")) ? 200 : 404, "application/json",
                        quotation(products.get(q.get("pumpsystemid"))));
                    break;
                case "product/servicedetails":
                    xml(ex, serviceDetails(q.get("productnumber"), base));
                    break;
                case "replacement/guidedsearch":
                    xml(ex, replacementSearch(q.get("searchstring")));
                    break;
                case "replacement/guidedsearch/resultgrid":
                    xml(ex, replacementGrid(q.get("searchstring")));
                    break;
                case "literature/document":
                    xml(ex, documents(q, base));
                    break;
                case "literature/video":
                    xml(ex, videoDocuments(q.get("pumpsystemid")));
                    break;
                case "literature/videolist":
                    xml(ex, videoList(q.get("id"), base));
                    break;
                case "literature/file":
                    literatureFile(ex, q.get("id"));
                    break;
                case "literature/videofile":
                    videoFile(ex, q.get("id"));
                    break;
                case "imaging/imagestream":
                    image(ex, q);
                    break;
                case "imaging/fetch/servicedrawing":
                    serviceDrawing(ex, q);
                    break;
                case "xml/sizing/resultgrid":
                    xml(ex, sizing(readAll(ex.getRequestBody())));
                    break;
                default:
                    send(ex, 404, "text/plain", "no such catalogue request: " + route);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "catalogue stand-in failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/xml; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- XML writing

    private static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        Xml open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        Xml text(String tag, String text) {
            sb.append('<').append(tag).append('>').append(escape(text == null ? "" : text)).append("</").append(tag).append('>');
            return this;
        }

        Xml link(String href, String mediaType, String rel) {
            return open("link").text("href", href).text("mediatype", mediaType).text("rel", rel).close("link");
        }

        @Override
        public String toString() {
            return sb.toString();
        }

        static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    // ---------------------------------------------------------------- hierarchy, names, grids

    private String hierarchy(String code) {
        Xml x = new Xml().open("producthierarchynodes");
        if (code == null || code.isEmpty()) {
            for (App app : apps) {
                node(x, app.name, app.descr, app.code, !app.families.isEmpty(), true, false);
            }
        } else {
            for (App app : apps) {
                if (app.code.equals(code)) {
                    for (Family f : app.families) {
                        node(x, f.name, f.descr, f.code, false, false, true);
                    }
                }
            }
        }
        return x.close("producthierarchynodes").toString();
    }

    private static void node(Xml x, String name, String descr, String code, boolean children, boolean application,
                             boolean group) {
        x.open("producthierarcynode").text("name", name).text("descr", descr).text("producthierarchycode", code)
            .text("haschildren", "" + children).text("isapplication", "" + application).text("isproductgroup", "" + group)
            .open("links").link("imaging/imagestream?arg=" + code + "&type=grp", "image/png", "image").close("links")
            .close("producthierarcynode");
    }

    private String productNames(String code, String frequency) {
        Set<String> names = new LinkedHashSet<>();
        for (Product p : ofFrequency(productsUnder(code), frequency)) {
            names.add(p.name);
        }
        Xml x = new Xml().open("ArrayOfstring");
        for (String name : names) {
            x.text("string", name);
        }
        return x.close("ArrayOfstring").toString();
    }

    private String nameResultGrid(Map<String, String> q) {
        List<Product> list = new ArrayList<>();
        String name = q.get("productname");
        for (Product p : ofFrequency(productsUnder(q.get("producthierarchycode")), q.get("frequency"))) {
            if (name == null || name.isEmpty() || p.name.equalsIgnoreCase(name.trim())) {
                list.add(p);
            }
        }
        int max = parseInt(q.get("maxhits"));
        if (max > 0 && list.size() > max) {
            list = list.subList(0, max);
        }
        return resultGrid("resultgrid", list, null, list.isEmpty() ? "No products found." : null);
    }

    private static final String[] GRID_HEADERS = {"PRODNO", "PRODNAME", "F", "U", "PHASE", "PIPECON", "PMAXBAR",
        "PORTPORT", "ENERGYEEI", "LABEL", "SALESREG", "EANNO", "#COMMENT"};

    /** A result grid of the products; comments (or null) per product; an optional message. */
    private static String resultGrid(String root, List<Product> list, List<String> comments, String message) {
        Xml x = new Xml().open(root);
        if (!root.equals("resultgrid")) {
            x.open("resultgrid");
        }
        x.open("headerlist");
        for (String h : GRID_HEADERS) {
            x.open("resultgridheaderdata").text("label", h).text("tooltip", h).close("resultgridheaderdata");
        }
        x.close("headerlist").open("pumpsystemidlist");
        for (Product p : list) {
            x.text("string", p.id);
        }
        x.close("pumpsystemidlist").open("valuelist");
        for (int i = 0; i < list.size(); i++) {
            Product p = list.get(i);
            String comment = comments == null ? "" : comments.get(i);
            String[] row = {p.number, p.name, p.frequency + "Hz", p.voltage, p.phase, p.pipecon, p.pmax, p.portport, p.eei,
                p.label, "International", p.ean, comment};
            x.open("ArrayOfstring");
            for (String v : row) {
                x.text("string", v);
            }
            x.close("ArrayOfstring");
        }
        x.close("valuelist");
        if (message != null) {
            x.text("message", message);
        }
        if (!root.equals("resultgrid")) {
            x.close("resultgrid");
        }
        return x.close(root).toString();
    }

    // ---------------------------------------------------------------- search

    private String guidedSearch(Map<String, String> q) {
        String s = q.get("searchstring") == null ? "" : q.get("searchstring").trim().toLowerCase(Locale.ROOT);
        Xml x = new Xml().open("guidedsearchitems");
        if (!s.isEmpty()) {
            int hits = 0;
            if ("true".equals(q.get("prodgroupsearch"))) {
                for (Family f : families.values()) {
                    if (f.name.toLowerCase(Locale.ROOT).contains(s) && hits++ < 25) {
                        item(x, f.name, f.code, "productgroup");
                    }
                }
            }
            Set<String> names = new LinkedHashSet<>();
            List<Product> found = new ArrayList<>();
            for (Product p : products.values()) {
                boolean byName = p.name.toLowerCase(Locale.ROOT).contains(s)
                    || p.family.name.toLowerCase(Locale.ROOT).contains(s);
                if (byName || p.number.startsWith(s.replace(" ", ""))) {
                    found.add(p);
                    if (byName) {
                        names.add(p.name);
                    }
                }
            }
            if (!"false".equals(q.get("prodnamesearch"))) {
                for (String name : names) {
                    if (hits++ < 25) {
                        item(x, name, name, "productname");
                    }
                }
            }
            for (Product p : found) {
                if (hits++ < 25) {
                    item(x, p.name + ", " + p.frequency + " Hz, " + p.number, p.number, "product");
                }
            }
        }
        return x.close("guidedsearchitems").toString();
    }

    private static void item(Xml x, String text, String id, String type) {
        x.open("guidedsearchitem").text("text", text).text("id", id).text("type", type).close("guidedsearchitem");
    }

    private String pumpSystemId(String number) {
        Product p = productByNumber(number);
        Xml x = new Xml().open("pumpsystemid");
        if (p != null) {
            x.text("id", p.id);
        }
        return x.close("pumpsystemid").toString();
    }

    private String replacementSearch(String searchString) {
        String s = searchString == null ? "" : searchString.trim().toLowerCase(Locale.ROOT);
        Xml x = new Xml().open("guidedsearchitems");
        if (!s.isEmpty()) {
            for (Replacement r : replacements) {
                if (r.oldName.toLowerCase(Locale.ROOT).contains(s) || r.oldNumber.startsWith(s.replace(" ", ""))) {
                    item(x, r.oldName, r.oldNumber, "product");
                }
            }
        }
        return x.close("guidedsearchitems").toString();
    }

    private String replacementGrid(String searchString) {
        String s = searchString == null ? "" : searchString.trim();
        Replacement found = null;
        for (Replacement r : replacements) {
            if (r.oldName.equalsIgnoreCase(s) || r.oldNumber.equals(s.replace(" ", ""))) {
                found = r;
            }
        }
        if (found == null && !s.isEmpty()) {
            for (Replacement r : replacements) {
                if (found == null && r.oldName.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT))) {
                    found = r;
                }
            }
        }
        List<Product> list = new ArrayList<>();
        List<String> comments = new ArrayList<>();
        if (found != null) {
            for (String[] n : found.news) {
                if (products.containsKey(n[0])) {
                    list.add(products.get(n[0]));
                    comments.add(n[1]);
                }
            }
        }
        return resultGrid("resultgrid", list, comments, list.isEmpty() ? "No replacement found." : null);
    }

    // ---------------------------------------------------------------- product, specs, quotation

    private static String product(Product p, String base) {
        if (p == null) {
            return "";
        }
        String img = base + "imaging/imagestream?arg=" + p.number + "&type=";
        Xml x = new Xml().open("product").text("name", p.name).text("productnumber", p.number).text("pumpsystemid", p.id)
            .text("is50hz", "" + "50".equals(p.frequency)).text("is60hz", "" + "60".equals(p.frequency))
            .text("voltage", p.voltage).text("phase", p.phase);
        linkTag(x, "picture", img + "img", "image/png");
        linkTag(x, "curve", img + "dpcrv", "image/png");
        linkTag(x, "dimensionaldrawing", img + "drw", "image/png");
        linkTag(x, "electricaldiagram", img + "wir", "image/png");
        linkTag(x, "motorcurve", img + "dpmcrv", "image/png");
        linkTag(x, "productdata", base + "product/productdata/category?pumpsystemid=" + p.id, "application/xml");
        linkTag(x, "quotationtext", base + "quotationtext?pumpsystemid=" + p.id, "application/json");
        if (!p.family.partLists.isEmpty()) {
            linkTag(x, "servicedetail", base + "product/servicedetails?productnumber=" + p.number, "application/xml");
        }
        return x.close("product").toString();
    }

    private static void linkTag(Xml x, String tag, String href, String mediaType) {
        x.open(tag).link(href, mediaType, tag).close(tag);
    }

    private static String specs(Product p, boolean us) {
        if (p == null) {
            return "";
        }
        Xml x = new Xml().open("categories");
        category(x, "acc", "General", new String[][] {
            {"Product name", p.name}, {"Product number", p.number}, {"EAN number", p.ean},
            {"Product range", p.family.name}, {"Pump design", p.family.design}, {"Application", p.family.app.name}});
        category(x, "hydr", "Hydraulic data", new String[][] {
            {"Maximum flow", us ? fmt(p.maxFlow() * M3H_TO_GPM) + " US gpm" : fmt(p.maxFlow()) + " m³/h"},
            {"Maximum head", us ? fmt(p.maxHead() * M_TO_FT) + " ft" : fmt(p.maxHead()) + " m"},
            {"Maximum operating pressure", p.pmax + " bar"},
            {"Pipe connection", p.pipecon},
            {"Connection type", p.family.connection},
            {"Port-to-port length", p.portport.isEmpty() ? "" : p.portport + " mm"}});
        category(x, "elec", "Electrical data", new String[][] {
            {"Mains frequency", p.frequency + " Hz"}, {"Rated voltage", p.voltage},
            {"Number of phases", p.phase}, {"Maximum power input P1", fmt(p.maxPower()) + " W"}});
        category(x, "inst", "Installation", new String[][] {
            {"Height", p.dims[0] + " mm"}, {"Width", p.dims[1] + " mm"}, {"Length", p.dims[2] + " mm"}});
        if (!p.eei.isEmpty() || !p.label.isEmpty()) {
            category(x, "energy", "Energy", new String[][] {{"EEI", p.eei}, {"Energy label", p.label}});
        }
        return x.close("categories").toString();
    }

    private static void category(Xml x, String id, String name, String[][] pairs) {
        x.open("category").text("id", id).text("name", name).open("datapairs");
        for (String[] pair : pairs) {
            if (pair[1] != null && !pair[1].isEmpty()) {
                x.open("datapair").text("name", pair[0]).text("value", pair[1]).close("datapair");
            }
        }
        x.close("datapairs").close("category");
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    private static String quotation(Product p) {
        if (p == null) {
            return "";
        }
        String text = p.name + " (" + p.number + ")\r\n" + p.family.descr + ", " + p.family.design.toLowerCase(Locale.ROOT)
            + " design.\r\nDuty range up to " + fmt(p.maxFlow()) + " m3/h and " + fmt(p.maxHead()) + " m head.\r\n"
            + "Pipe connection " + p.pipecon + ", maximum operating pressure " + p.pmax + " bar.\r\n"
            + "Motor: " + p.voltage + ", " + p.frequency + " Hz, maximum power input " + fmt(p.maxPower()) + " W.";
        return "{\"entities\":[{\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r")
            .replace("\n", "\\n") + "\"}]}";
    }

    // ---------------------------------------------------------------- literature

    private String documents(Map<String, String> q, String base) {
        Product p = productByNumber(q.get("productnumber"));
        Set<String> types = new LinkedHashSet<>();
        for (String t : (q.get("documenttype") == null ? "" : q.get("documenttype")).split(",")) {
            types.add(t.trim().toUpperCase(Locale.ROOT));
        }
        Xml x = new Xml().open("documents");
        if (p != null) {
            for (Element d : p.family.documents) {
                if (types.contains("") || types.contains(d.getAttribute("type"))) {
                    x.open("document").text("id", d.getAttribute("id")).text("title", d.getAttribute("title"))
                        .text("description", d.getAttribute("description"))
                        .text("publicationnumber", d.getAttribute("number"))
                        .text("publisheddate", d.getAttribute("date")).text("filesize", d.getAttribute("size"))
                        .text("fileid", d.getAttribute("id")).text("documenttypecode", d.getAttribute("type"))
                        .text("languagecode", q.get("languagecode"))
                        .open("links").link(base + "literature/file?id=" + d.getAttribute("id"), "application/pdf", "filedata")
                        .close("links").close("document");
                }
            }
        }
        return x.close("documents").toString();
    }

    private String videoDocuments(String pumpSystemId) {
        Product p = products.get(pumpSystemId);
        Xml x = new Xml().open("documents");
        if (p != null) {
            for (Element v : p.family.videos) {
                x.open("document").text("id", v.getAttribute("id")).text("title", v.getAttribute("title"))
                    .text("description", children(v, "clip").size() + " videos").text("fileid", v.getAttribute("id"))
                    .close("document");
            }
        }
        return x.close("documents").toString();
    }

    private Element video(String id) {
        for (Family f : families.values()) {
            for (Element v : f.videos) {
                if (v.getAttribute("id").equals(id)) {
                    return v;
                }
            }
        }
        return null;
    }

    private String videoList(String id, String base) {
        Element v = video(id);
        Xml x = new Xml().open("videos");
        if (v != null) {
            x.text("title", v.getAttribute("title"));
            List<Element> clips = children(v, "clip");
            for (int i = 0; i < clips.size(); i++) {
                x.open("video").text("title", clips.get(i).getAttribute("title")).open("links")
                    .link(base + "literature/videofile?id=" + id + "-" + (i + 1), "text/html", "youtube")
                    .close("links").close("video");
            }
        }
        return x.close("videos").toString();
    }

    private void videoFile(HttpExchange ex, String id) throws IOException {
        String[] parts = id == null ? new String[0] : id.split("-");
        Element v = parts.length == 2 ? video(parts[0]) : null;
        int n = parts.length == 2 ? parseInt(parts[1]) : 0;
        if (v == null || n < 1 || n > children(v, "clip").size()) {
            send(ex, 404, "text/plain", "no such video");
            return;
        }
        String title = Xml.escape(children(v, "clip").get(n - 1).getAttribute("title"));
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
            + title + "</h1><p>" + Xml.escape(v.getAttribute("title")) + "</p></body></html>");
    }

    /** The document as a one-page PDF with its title, description and numbers. */
    private void literatureFile(HttpExchange ex, String id) throws IOException {
        Element doc = null;
        for (Family f : families.values()) {
            for (Element d : f.documents) {
                if (d.getAttribute("id").equals(id)) {
                    doc = d;
                }
            }
        }
        if (doc == null) {
            send(ex, 404, "text/plain", "no such document");
            return;
        }
        String[] lines = {doc.getAttribute("title"), doc.getAttribute("description"),
            "Publication " + doc.getAttribute("number") + ", " + doc.getAttribute("date")};
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 56 780 Td 22 TL");
        for (String line : lines) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        content.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
            .append("\n%%EOF\n");
        send(ex, 200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---------------------------------------------------------------- service parts

    private String serviceDetails(String number, String base) {
        Product p = productByNumber(number);
        Xml x = new Xml().open("servicedetail").text("productnumber", number).open("partlists");
        if (p != null) {
            for (PartList pl : p.family.partLists) {
                x.open("partlist").text("partlisttype", pl.type).text("partlistmodel", pl.model).open("drawings")
                    .open("drawing").text("title", "Exploded view " + pl.model)
                    .link(base + "imaging/servicedrawing?id=" + pl.id, "image/png", "drawing")
                    .close("drawing").close("drawings").open("parts");
                for (Kit kit : pl.kits) {
                    x.open("part").text("partnumber", kit.number).text("description", kit.description)
                        .text("count", kit.count).open("parts");
                    for (String[] part : kit.parts) {
                        x.open("part").text("positionnumber", part[0]).text("description", part[1]).close("part");
                    }
                    x.close("parts").close("part");
                }
                x.close("parts").close("partlist");
            }
        }
        return x.close("partlists").close("servicedetail").toString();
    }

    /** The exploded view of a part list: one box per part of its kits, with a hotspot (the part's position) on each. */
    private void serviceDrawing(HttpExchange ex, Map<String, String> q) throws IOException {
        int id = parseInt(q.get("id"));
        if (id < 1 || id > partLists.size()) {
            send(ex, 404, "text/plain", "no such drawing");
            return;
        }
        PartList pl = partLists.get(id - 1);
        List<String[]> parts = new ArrayList<>();
        for (Kit kit : pl.kits) {
            parts.addAll(kit.parts);
        }
        int w = 800;
        int rowH = 120;
        int h = 80 + rowH * parts.size();
        BufferedImage im = canvas(w, h);
        Graphics2D g = im.createGraphics();
        setup(g);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString("Exploded view " + pl.model, 30, 45);
        Xml x = new Xml().open("servicedrawingimage");
        StringBuilder hotspots = new StringBuilder();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        for (int i = 0; i < parts.size(); i++) {
            String[] part = parts.get(i);
            int y = 70 + i * rowH;
            int bw = 260 + (i % 2) * 120;
            int bx = (w - bw) / 2;
            g.setColor(new Color(200, 210, 220));
            g.fillRoundRect(bx, y, bw, rowH - 30, 20, 20);
            g.setColor(Color.DARK_GRAY);
            g.drawRoundRect(bx, y, bw, rowH - 30, 20, 20);
            g.drawString(part[1], bx + 20, y + 50);
            int cx = bx + bw + 40;
            int cy = y + (rowH - 30) / 2;
            g.drawLine(bx + bw, cy, cx - 22, cy);
            g.drawOval(cx - 22, cy - 22, 44, 44);
            g.drawString(part[0], cx - 6, cy + 7);
            hotspots.append("<hotspot><text>").append(Xml.escape(part[0])).append("</text><x1>").append(cx - 22)
                .append("</x1><y1>").append(cy - 22).append("</y1><x2>").append(cx + 22).append("</x2><y2>")
                .append(cy + 22).append("</y2></hotspot>");
        }
        g.dispose();
        x.text("data", Base64.getEncoder().encodeToString(png(im))).text("extension", "png").text("size", w + "x" + h);
        String body = x.toString() + "<hotspots>" + hotspots + "</hotspots></servicedrawingimage>";
        xml(ex, body);
    }

    // ---------------------------------------------------------------- sizing

    private String sizing(byte[] body) throws Exception {
        Element req = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(body)).getDocumentElement().getElementsByTagName("SizingRequest").item(0);
        String application = field(req, "Application");
        double flow = number(field(req, "Flow"));
        if (!field(req, "FlowLiterSec").isEmpty()) {
            flow = number(field(req, "FlowLiterSec")) * 3.6;
        }
        double head = field(req, "Head").isEmpty()
            ? number(field(req, "GeodeticHead")) + number(field(req, "FrictionLosses"))
                + number(field(req, "DischargePressureConsumer")) * BAR_TO_M
            : number(field(req, "Head"));
        String frequency = field(req, "Frequency");
        String connection = field(req, "ConnectionType");
        String design = field(req, "PumpDesign");
        int phase = (int) number(field(req, "Phase"));
        int hits = (int) number(field(req, "NumberOfHits"));
        String appCode = "Heating".equals(application) ? "HEATING" : "Air-conditioning".equals(application) ? "AIRCON"
            : "Pressure boosting".equals(application) ? "PRESBOOS" : "Wastewater".equals(application) ? "SEWAGE" : "";

        List<Product> fits = new ArrayList<>();
        if (flow > 0 && head > 0) {
            for (Product p : productsUnder(appCode)) {
                boolean matches = (frequency.isEmpty() || frequency.equals(p.frequency))
                    && (phase == 0 || String.valueOf(phase).equals(p.phase))
                    && (connection.isEmpty() || "Any".equalsIgnoreCase(connection)
                        || p.family.connection.equalsIgnoreCase(connection))
                    && (design.isEmpty() || "Any".equalsIgnoreCase(design) || p.family.design.equalsIgnoreCase(design));
                double h = p.headAt(flow);
                if (matches && !Double.isNaN(h) && h >= head) {
                    fits.add(p);
                }
            }
        }
        final double q = flow;
        fits.sort((a, b) -> Double.compare(a.headAt(q) * a.powerAt(q), b.headAt(q) * b.powerAt(q)));
        if (hits > 0 && fits.size() > hits) {
            fits = fits.subList(0, hits);
        }
        return resultGrid("resultgridrest", fits, null, fits.isEmpty()
            ? "No pumps found for " + fmt(flow) + " m3/h at " + fmt(head) + " m." : null);
    }

    private static String field(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static double number(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- images

    private void image(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.get("type") == null ? "img" : q.get("type");
        String arg = q.get("arg") == null ? "" : q.get("arg").trim();
        int w = parseInt(q.get("w")) > 0 ? Math.min(parseInt(q.get("w")), 2000) : 200;
        int h = parseInt(q.get("h")) > 0 ? Math.min(parseInt(q.get("h")), 2000) : 200;
        BufferedImage im;
        if ("grp".equals(type)) {
            Family f = families.get(arg);
            if (f == null) {
                for (App app : apps) {
                    if (app.code.equals(arg) && !app.families.isEmpty()) {
                        f = app.families.get(0);
                    }
                }
            }
            im = f == null ? null : picture(f, w, h);
        } else {
            Product p = productByNumber(arg);
            if (p == null) {
                im = null;
            } else if ("img".equals(type)) {
                im = picture(p.family, w, h);
            } else if ("dpcrv".equals(type) || "dpmcrv".equals(type)) {
                im = curve(p, w, h, "dpmcrv".equals(type), number(q.get("qreq")), number(q.get("hreq")),
                    parseInt(q.get("dpx")), parseInt(q.get("dpy")), "3".equals(q.get("unitsystem")));
            } else if ("drw".equals(type)) {
                im = drawing(p, w, h);
            } else if ("wir".equals(type)) {
                im = wiring(p, w, h);
            } else {
                im = null;
            }
        }
        if (im == null) {
            send(ex, 404, "text/plain", "no such image");
        } else {
            send(ex, 200, "image/png", png(im));
        }
    }

    private static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static BufferedImage canvas(int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return im;
    }

    private static void setup(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** The family's picture from data/caps/images, scaled into w x h. */
    private BufferedImage picture(Family f, int w, int h) throws IOException {
        File file = new File(new File(dir, "images"), f.image);
        if (!file.isFile()) {
            return null;
        }
        BufferedImage src = ImageIO.read(file);
        BufferedImage im = canvas(w, h);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        double s = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
        int dw = (int) (src.getWidth() * s);
        int dh = (int) (src.getHeight() * s);
        g.drawImage(src, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
        g.dispose();
        return im;
    }

    /**
     * The QH curve (or, for the motor curve, P1 over Q) of the product, with the duty point: given as Q/H (m3/h, m),
     * or as a pixel (dpx, dpy) of this image, which is read back into Q/H on the curve's axes.
     */
    private static BufferedImage curve(Product p, int w, int h, boolean power, double qReq, double hReq, int dpx, int dpy,
                                       boolean us) {
        BufferedImage im = canvas(w, h);
        Graphics2D g = im.createGraphics();
        setup(g);
        int left = Math.max(50, w / 10);
        int right = w - Math.max(20, w / 30);
        int top = Math.max(30, h / 10);
        int bottom = h - Math.max(40, h / 8);
        double qMax = niceMax(p.maxFlow());
        double yMax = niceMax(power ? p.maxPower() : p.maxHead());
        double qf = us ? M3H_TO_GPM : 1;
        double yf = us && !power ? M_TO_FT : 1;
        g.setColor(new Color(230, 230, 230));
        for (int i = 0; i <= 5; i++) {
            int x = left + (right - left) * i / 5;
            int y = bottom - (bottom - top) * i / 5;
            g.drawLine(x, top, x, bottom);
            g.drawLine(left, y, right, y);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(left, top, right - left, bottom - top);
        int fs = Math.max(10, Math.min(w, h) / 30);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fs));
        for (int i = 0; i <= 5; i++) {
            g.drawString(fmt(qMax * qf * i / 5), left + (right - left) * i / 5 - fs / 2, bottom + fs + 4);
            g.drawString(fmt(yMax * yf * i / 5), 4, bottom - (bottom - top) * i / 5 + fs / 3);
        }
        String qUnit = us ? "Q [US gpm]" : "Q [m³/h]";
        String yUnit = power ? "P1 [W]" : us ? "H [ft]" : "H [m]";
        g.drawString(qUnit, right - g.getFontMetrics().stringWidth(qUnit), h - 6);
        g.drawString(yUnit, 4, top - 8);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fs));
        g.drawString(p.name + "  " + p.frequency + " Hz", left + 8, top + fs + 4);
        g.setColor(new Color(0, 85, 150));
        g.setStroke(new BasicStroke(Math.max(2f, w / 250f)));
        int col = power ? 2 : 1;
        for (int i = 1; i < p.curve.length; i++) {
            g.drawLine(left + (int) ((right - left) * p.curve[i - 1][0] / qMax),
                bottom - (int) ((bottom - top) * p.curve[i - 1][col] / yMax),
                left + (int) ((right - left) * p.curve[i][0] / qMax),
                bottom - (int) ((bottom - top) * p.curve[i][col] / yMax));
        }
        if (qReq <= 0 && dpx > left && dpx < right) {
            qReq = qMax * (dpx - left) / (right - left);
            hReq = dpy > top && dpy < bottom ? yMax * (bottom - dpy) / (bottom - top) : 0;
        }
        if (qReq > 0) {
            double onCurve = power ? p.powerAt(qReq) : p.headAt(qReq);
            double y = power ? onCurve : hReq;
            g.setColor(new Color(200, 30, 30));
            int x = left + (int) ((right - left) * qReq / qMax);
            if (!Double.isNaN(y) && y > 0) {
                int py = bottom - (int) ((bottom - top) * y / yMax);
                g.fillOval(x - 5, py - 5, 10, 10);
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fs));
            String label = "Q = " + fmt(qReq * qf) + (power
                ? ", P1 = " + (Double.isNaN(onCurve) ? "-" : fmt(onCurve))
                : ", H = " + fmt(y * yf) + (Double.isNaN(onCurve) ? "" : " (pump " + fmt(onCurve * yf) + ")"));
            g.drawString(label, left + 8, top + 2 * fs + 10);
        }
        g.dispose();
        return im;
    }

    private static double niceMax(double v) {
        double step = Math.pow(10, Math.floor(Math.log10(v)));
        for (double m : new double[] {1, 1.5, 2, 2.5, 3, 4, 5, 6, 8, 10}) {
            if (m * step >= v * 1.1) {
                return m * step;
            }
        }
        return 10 * step;
    }

    /** A front and side view of the product with its height, width and length. */
    private static BufferedImage drawing(Product p, int w, int h) {
        BufferedImage im = canvas(w, h);
        Graphics2D g = im.createGraphics();
        setup(g);
        int fs = Math.max(10, Math.min(w, h) / 25);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fs));
        double s = Math.min((w / 2.0 - 60) / Math.max(p.dims[1], p.dims[2]), (h - 80.0) / p.dims[0]);
        int ph = (int) (p.dims[0] * s);
        int[] widths = {(int) (p.dims[2] * s), (int) (p.dims[1] * s)};
        String[] labels = {"L = " + p.dims[2] + " mm", "W = " + p.dims[1] + " mm"};
        g.setColor(Color.DARK_GRAY);
        for (int v = 0; v < 2; v++) {
            int cx = w / 4 + v * w / 2;
            int x0 = cx - widths[v] / 2;
            int y0 = 30;
            g.drawRect(x0, y0, widths[v], ph);
            g.drawLine(x0, y0 + ph * 2 / 3, x0 + widths[v], y0 + ph * 2 / 3);
            g.drawLine(x0, y0 + ph + 12, x0 + widths[v], y0 + ph + 12);
            g.drawString(labels[v], cx - g.getFontMetrics().stringWidth(labels[v]) / 2, y0 + ph + 14 + fs);
        }
        int x = w / 4 - widths[0] / 2 - 12;
        g.drawLine(x, 30, x, 30 + ph);
        g.drawString("H = " + p.dims[0] + " mm", w / 4 - widths[0] / 2 + 6, 30 + fs + 4);
        g.drawString(p.name + ", " + p.pipecon, 4, h - 6);
        g.dispose();
        return im;
    }

    /** The terminal box of the product: L, N, PE or L1, L2, L3, PE after its number of phases. */
    private static BufferedImage wiring(Product p, int w, int h) {
        BufferedImage im = canvas(w, h);
        Graphics2D g = im.createGraphics();
        setup(g);
        String[] terminals = "3".equals(p.phase) ? new String[] {"L1", "L2", "L3", "PE"} : new String[] {"L", "N", "PE"};
        int fs = Math.max(10, Math.min(w, h) / 20);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fs));
        g.setColor(Color.DARK_GRAY);
        g.drawString(p.voltage + ", " + p.frequency + " Hz", 20, 10 + fs);
        int step = (w - 40) / terminals.length;
        for (int i = 0; i < terminals.length; i++) {
            int cx = 20 + step * i + step / 2;
            g.drawOval(cx - fs, h / 2 - fs, 2 * fs, 2 * fs);
            g.drawString(terminals[i], cx - g.getFontMetrics().stringWidth(terminals[i]) / 2, h / 2 + fs / 3);
            g.drawLine(cx, h / 2 + fs, cx, h - 20);
        }
        g.drawRect(10, h / 2 - 2 * fs, w - 20, 4 * fs);
        g.dispose();
        return im;
    }
}
