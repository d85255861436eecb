/*
 * Builds a PDF service report from a JSON tree with iText, then stamps page numbers onto it in a
 * second pass. generate chooses where the first pass is written: an in-memory buffer when enough
 * heap is free, otherwise a temporary file obtained from the ResourceAccessor. generateContent
 * walks the JSON and drives the nested PdfBuilder, which owns the iText Document and PdfWriter;
 * the builder must be set up, opened, filled and then closed once. Helper methods reshape value,
 * alarm and raw register data into row objects whose field names select the table columns.
 * stampPdf then rereads the finished PDF and writes an "n/total" label on every page.
 */
package com.obnefen.r10k.report.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the static firstRun flag makes generate's memory threshold depend on
 * whether an earlier call has already run in this class loader.
 */
public class ReportGeneratorPDFImpl {

    /**
     * Estimates how much heap can still be obtained, in MB: the part of the maximum heap not yet
     * reserved plus the free space inside the reserved part. For example, max 256, total 100 and
     * free 20 give 256 - 100 + 20 = 176. The long result is narrowed to int.
     */
    private static int getFreeMB() {
        Runtime rt = Runtime.getRuntime();
        long freeMB = (rt.maxMemory() - rt.totalMemory() + rt.freeMemory())
                / (1024 * 1024);
        System.out.println("PDF: Found free mem=" + freeMB);
        return (int) freeMB;
    }

    // More free memory is required on the first run
    private static boolean firstRun = true;

    /**
     * This will generate a new PDF file based on the data contained in
     * ReporterInfo or Report_Data.
     *
     * @param pdfFile
     *            --- The file to write the PDF to.
     * @throws IOException
     */
    public static void generate(JSONObject root,
                                String pdfFile,
                                ResourceAccessor resources,
                                boolean expertMode) throws IOException {
        // Any Exception thrown inside, IOException included, is rethrown wrapped in a
        // RuntimeException.
        try {
            long start = System.currentTimeMillis();
            int req;
            // The first call needs 16 MB free to take the memory path and later calls need 8 MB.
            // The flag is cleared before the check, so even a first run that fails lowers the
            // threshold for the next call.
            if (firstRun) {
                req = 16;
            }
            else {
                req = 8;
            }
            firstRun = false;
            // On the memory path the whole unstamped PDF is held twice at once: in baos, and in
            // the array that toByteArray copies out for the reader.
            if (getFreeMB() >= req) {
                // Impl. B: use a memory buffer to store
                // the report before adding the page numbers
                System.out.println("PDF generation using memory buffer.");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                generateContent(root, resources, baos, expertMode);
                // stampPdf closes the FileOutputStream it is given, so the output file is complete
                // when this call returns.
                stampPdf(new ByteArrayInputStream(baos.toByteArray()),
                         new FileOutputStream(pdfFile));
            }
            else {
                // Impl. A: use a temporary PDF-file to store
                // the report before adding the page numbers
                System.out.println("PDF generation using temporary file.");
                File tempFile = resources.createFile("report-tmp.pdf");
                OutputStream tmpOS = new FileOutputStream(tempFile);
                FileInputStream tmpIS = null;
                try {
                    generateContent(root, resources, tmpOS, expertMode);
                    // The temporary file must be closed, and so flushed, before it is read back for
                    // stamping. It is deleted once stamping has finished or failed.
                    tmpOS.close();
                    tmpIS = new FileInputStream(tempFile);
                    stampPdf(tmpIS, new FileOutputStream(pdfFile));
                }
                finally {
                    // Closing again here covers the case where generateContent threw before the
                    // first close; closing an already closed FileOutputStream has no effect.
                    tmpOS.close();
                    if (tmpIS != null) {
                        tmpIS.close();
                    }
                    tempFile.delete();
                }
            }
            // The measured time covers both passes, content generation and stamping.
            System.out.println("PDF generation duration: "
                               + (System.currentTimeMillis() - start)
                               + " ms");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Add the stamp to the (complete) PDF document
     */
    private static void stampPdf(InputStream in, OutputStream out)
            throws Exception {

        // Reads the complete PDF back and writes a copy through PdfStamper, drawing on each page's
        // over-content layer so the label sits above the existing content.
        PdfReader reader = new PdfReader(in);
        PdfStamper stamper = new PdfStamper(reader, out);

        int page_count = reader.getNumberOfPages();
        // Helvetica-Bold is one of the standard PDF base fonts, so with embedding turned off no
        // font file is needed.
        BaseFont bf = BaseFont.createFont("Helvetica-Bold",
                                          "Cp1252",
                                          false);
        // iText numbers pages from 1, so the loop runs from 1 to page_count inclusive.
        for (int i = 1; i <= page_count; i++) {
            Rectangle pgsz = reader.getPageSize(i);
            PdfContentByte overlay = stamper.getOverContent(i);
            overlay.beginText();
            overlay.setFontAndSize(bf, 12);

            // The label, e.g. "3/7", is right-aligned so that its right edge sits 52 pt from the
            // page's right edge, with its baseline 86 pt below the top. On an A4 page (595 x 842
            // pt) that is x = 543, y = 756. Sizes are read per page, so pages of other sizes keep
            // the same offsets from the top-right corner.
            overlay.showTextAligned(Element.ALIGN_RIGHT,
                                    "" + i + "/" + page_count,
                                    pgsz.getWidth() - 52,
                                    pgsz.getHeight() - 86,
                                    0);
            overlay.endText();
        }

        // Closing the stamper writes the stamped PDF to out; out is then closed too, so callers
        // must not reuse that stream.
        stamper.close();
        out.close();
    }

    private static void generateContent(JSONObject root,
                                        ResourceAccessor resources,
                                        OutputStream baos,
                                        boolean expertMode) throws DocumentException,
                                                           JSONException {
        PdfBuilder b = new PdfBuilder(baos, resources);
        // The header date is the current date in the default locale and time zone, written as day,
        // full month name and four-digit year. It is fixed once and shown on every page.
        String date = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        // The header is installed before b.open() so that iText applies it from the first page on.
        b.setupHeader(resources, date);

        // optJSONObject returns null when the key is absent or does not hold an object, which
        // triggers the fallback below.
        JSONObject reportNode = root.optJSONObject("Report");
        if (reportNode == null) {
            // Without a "Report" node the root itself holds the report data
            reportNode = root;
        }
        // getJSONObject and getString throw JSONException for a missing key. ReporterInfo and its
        // Title, Name, ServiceReportID, Warranty, Lifecyclephase and Maintenance entries are
        // therefore all required, even when their sections end up skipped.
        JSONObject repInfoNode = reportNode.getJSONObject("ReporterInfo");

        // open() must come after setupHeader and before any content is added, because the Document
        // accepts content only while it is open.
        b.open();

        b.addMetaData(repInfoNode);
        b.addTitle(repInfoNode.getString("Title"), resources);
        b.addAuthor(repInfoNode.getString("Name"), resources);
        // A blank or whitespace-only service report ID is skipped. The warranty, lifecycle and
        // maintenance sections below are skipped only when their value is exactly empty.
        if (repInfoNode.getString("ServiceReportID") != null
            && !repInfoNode.getString("ServiceReportID")
                           .trim()
                           .equalsIgnoreCase("")) { 
            b.addServiceReportID(repInfoNode.getString("ServiceReportID"),
                                 resources);
        }

        if (repInfoNode.getString("Warranty") != null
            && !"".equals(repInfoNode.getString("Warranty"))) {
            b.addWarranty(repInfoNode.getString("Warranty"), resources);
        }
        if (repInfoNode.getString("Lifecyclephase") != null
            && !"".equals(repInfoNode.getString("Lifecyclephase"))) {
            b.addLifecycle_phase(repInfoNode.getString("Lifecyclephase"),
                                 resources);
        }
        if (repInfoNode.getString("Maintenance") != null
            && !"".equals(repInfoNode.getString("Maintenance"))) {
            // OtherParts is read only when Maintenance is non-empty. In that case Maintenance
            // "Seal" and OtherParts "Bearing" print as "Seal:-  Bearing".
            if (repInfoNode.getString("OtherParts") != null
                && !"".equals(repInfoNode.getString("OtherParts"))) {
                b.addMaintenance_phase(repInfoNode.getString("Maintenance")
                                       + ":-  "
                                       + repInfoNode.getString("OtherParts"),
                                       resources);
            }
            else {
                b.addMaintenance_phase(repInfoNode.getString("Maintenance"),
                                       resources);
            }
        }
        // Notes, Photos and Signature are required keys. Notes may still be blank, in which case
        // addNotes adds nothing; an empty Photos array likewise adds nothing.
        b.addNotes(reportNode.getString("Notes"), resources);
        b.addPhotos(reportNode.getJSONArray("Photos"), resources);
        // The unique-product table appears only when its array exists. The pump info table below
        // is always requested, but the four-argument addTable skips a null array. Both tables take
        // their headings from productInfoColNames.
        if (reportNode.optJSONArray("Unique_product_info") != null) {
            b.addTable(resources.getString("report.unique.product.identification")
                       + ":",
                       reportNode.optJSONArray("Unique_product_info"),
                       productInfoColNames(resources),
                       null);
        }
        b.addTable(resources.getString("report.pump.info") + ":",
                   reportNode.optJSONArray("product_info"),
                   productInfoColNames(resources),
                   null);

        // values and alarms pass through the preprocessors first. A missing array stays null
        // through them, and the table, title included, is then left out.
        b.addTable(resources.getString("report.values"),
                   preprocessValuesArray(reportNode.optJSONArray("values")),
                   VALUES_COL_FIELDS,
                   valuesColNames(resources),
                   null,
                   null);
        b.addTable(resources.getString("report.alarms"),
                   preprocessAlarmsArray(resources,
                                         reportNode.optJSONArray("alarms")),
                   ALARMS_COL_FIELDS,
                   alarmColNames(resources),
                   null,
                   null);
        // The signature block is pushed toward the bottom of the current page. Each histogram that
        // follows starts on a new page of its own.
        b.addSignatureAndLogos(reportNode.getJSONObject("Signature"), resources);
        b.add3dHistograms(root,
                          reportNode.optJSONArray("histogram3d"),
                          resources);
        // Expert mode appends the raw register tables, which begin on a fresh page, and then the
        // DCD table. Both are read from root rather than from the Report node.
        if (expertMode) {
            addGeniState(root, resources, b);
            addDcdValues(root, resources, b);
        }
        // Closing ends the document. The builder cannot be used afterwards, because close clears
        // its document and writer.
        b.close();
    }

    private static void addDcdValues(JSONObject root,
                                     ResourceAccessor resources,
                                     PdfBuilder b)
            throws JSONException, DocumentException {
        // DCD-values is read from root, and nothing is added when it is absent. Each row supplies
        // id and values fields, both left-aligned. The widths 0.25 and 0.75 give the two columns a
        // 1:3 split of the full width.
        JSONArray dcdValues = root.optJSONArray("DCD-values");
        if (dcdValues != null) {
            String title = resources.getString("report.dcd.headline");
            b.addTable(100f,
                       title,
                       dcdValues,
                       DCD_COL_FIELDS,
                       new String[] { resources.getString("report.id"),
                                     resources.getString("report.dcdvalues") },
                       DCD_COL_STYLES,
                       new float[] { 0.25f, 0.75f });
        }
    }

    private static void addGeniState(JSONObject root,
                                     ResourceAccessor resources,
                                     PdfBuilder b)
            throws JSONException, DocumentException {
        // GeniState.databytes maps keys of the form "class,id" to integer byte values. Only the
        // classes listed in CLASS_VALID_CLASSES are printed.
        JSONObject gsNode = root.optJSONObject("GeniState");
        if (gsNode != null) {
            addRawDataTables(b,
                             gsNode.getJSONObject("databytes"),
                             resources,
                             CLASS_VALID_CLASSES);
        }
    }

    /**
     * Field names pick values out of each row object in column order. The alarm and value field
     * names match the keys written by the two preprocessors below.
     */
    private static final String[] ALARMS_COL_FIELDS  = new String[] { "type",
                                                                     "description" };
    private static final String[] VALUES_COL_FIELDS  = new String[] {
            "name",
            "value" };
    /**
     * Keys written for each row by addRawDataTables. CLASS_COL_STYLES matches them position by
     * position: id stays left-aligned, and the three number columns are right-aligned through the
     * ALIGN_RIGHT bit.
     */
    private static final String[] CLASS_COL_FIELDS   = new String[] {
            "id",
            "dec",
            "hex",
            "bin" };
    private static final int[]    CLASS_COL_STYLES   = new int[] {
            0,
            1,
            1,
            1 };
    private static final String[] DCD_COL_FIELDS     = new String[] { "id",
                                                                     "values" };
    /**
     * Style 0 for both DCD columns means left alignment.
     */
    private static final int[]    DCD_COL_STYLES     = new int[] { 0, 0 };

    /**
     * Class numbers to print, in this order. They are turned into decimal strings before lookup,
     * so 0x0b has to appear in the data as class "11".
     */
    private static final int[]    CLASS_VALID_CLASSES;
    static {
        CLASS_VALID_CLASSES = new int[] { 0x02,
                                         0x04,
                                         0x05,
                                         0x07,
                                         0x0b,
                                         0x0c,
                                         0x0d,
                                         0x0e,
                                         0x0f,
                                         0x10 };
    }

    /**
     * Builds a new array of {name, value} rows, appending the unit after a space when one is
     * present. Value "230" with unit "V" gives "230 V"; with no unit it stays "230". A null input
     * returns null so the caller's table is skipped. Each entry must be an object with a name.
     */
    private static JSONArray preprocessValuesArray(JSONArray values)
            throws JSONException {
        JSONArray newArray = new JSONArray();
        if (values == null) {
            newArray = null;
        }
        else {
            for (int i = 0; i < values.length(); i++) {
                JSONObject entry = (JSONObject) values.get(i);
                JSONObject newEntry = new JSONObject();
                newEntry.put("name", entry.getString("name"));
                String val = PdfBuilder.getString(entry, "value", "");
                String unit = PdfBuilder.getString(entry, "unit", "");
                newEntry.put("value", val
                                      + ("".equals(unit)
                                                        ? ""
                                                        : " " + unit));
                newArray.put(newEntry);
            }
        }
        return newArray;
    }

    /**
     * Builds {type, description} rows. For each date that is present and non-empty, a new line is
     * added below the description: first "<on label>: <appeardate>", then "<off label>:
     * <disappeardate>". The dates are copied as given, not reformatted. type and description are
     * required, and a null input returns null.
     */
    private static JSONArray preprocessAlarmsArray(ResourceAccessor resources,
                                                   JSONArray values)
            throws JSONException {
        JSONArray newArray = new JSONArray();
        if (values == null) {
            newArray = null;
        }
        else {
            for (int i = 0; i < values.length(); i++) {
                JSONObject entry = (JSONObject) values.get(i);
                JSONObject newEntry = new JSONObject();
                newEntry.put("type", entry.getString("type"));
                String appearVal = PdfBuilder.getString(entry,
                                                        "appeardate",
                                                        null);
                String dissapearVal = PdfBuilder.getString(entry,
                                                           "disappeardate",
                                                           null);
                String descriptionValue = entry.getString("description");

                if (appearVal != null && !"".equals(appearVal)) {
                    descriptionValue = descriptionValue
                                       + "\n"
                                       + resources.getString("alarmlog.on")
                                       + ": "
                                       + appearVal;
                }
                if (dissapearVal != null && !"".equals(dissapearVal)) {
                    descriptionValue = descriptionValue
                                       + "\n"
                                       + resources.getString("alarmlog.off")
                                       + ": "
                                       + dissapearVal;
                }
                newEntry.put("description", descriptionValue);
                newArray.put(newEntry);
            }
        }
        return newArray;
    }

    /**
     * Converts a UTC timestamp in DATEFORMAT to Date.toLocaleString output, in the JVM's default
     * locale and time zone. Null or empty input yields "". Text that does not parse has its stack
     * trace printed and is returned unchanged.
     */
    public static String toDateLocaleString(String stringDate) {
        String s;

        if(stringDate == null || "".equals(stringDate)){
            s = "";
        } else {
            Date date = null;
            // Locale.US makes parsing independent of the default locale. Because Z is only a
            // literal in the pattern, setting the UTC zone is what makes the parsed time count as
            // UTC rather than local time.
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            s = (date != null) ? date.toLocaleString() : stringDate;
        }
        return s;
    }

    /**
     * Each of these heading helpers returns a new array of localized strings. The array's length
     * sets the table's column count in prepareTable, so it has to match the field list used with
     * it.
     */
    private static final String[] productInfoColNames(ResourceAccessor resources) {
        return new String[] { resources.getString("report.pump.info"),
                                 resources.getString("report.pump.info.value") };
    }

    private static final String[] uniqueProductInfoColNames(ResourceAccessor resources) {
        return new String[] { resources.getString("report.unique.info"),
                                 resources.getString("report.pump.info.value") };
    }

    private static final String[] valuesColNames(ResourceAccessor resources) {
        return new String[] { resources.getString("report.parameter"),
                                 resources.getString("report.value") };
    }

    private static final String[] alarmColNames(ResourceAccessor resources) {
        return new String[] { resources.getString("report.type"),
                                 resources.getString("report.description") };
    }

    /**
     * Four headings, matching the four CLASS_COL_FIELDS.
     */
    private static final String[] classColNames(ResourceAccessor resources) {
        return new String[] { resources.getString("report.id"),
                                 resources.getString("general.decimal"),
                                 resources.getString("general.hex"),
                                 resources.getString("general.binary") };
    }

    /**
     * Orders raw-data rows by numeric id, so "10" follows "9". A missing id raises a
     * RuntimeException and a non-numeric one a NumberFormatException; either one aborts the sort
     * and the report.
     */
    private static final Comparator<JSONObject> CLASS_ROW_COMPARATOR  = new Comparator<JSONObject>() {
                                                                          public int compare(JSONObject a,
                                                                                             JSONObject b) {
                                                                              int a_id;
                                                                              int b_id;
                                                                              try {
                                                                                  a_id = Integer.parseInt(a.getString("id"));
                                                                                  b_id = Integer.parseInt(b.getString("id"));
                                                                              }
                                                                              catch (JSONException e) {
                                                                                  throw new RuntimeException(e);
                                                                              }
                                                                              return a_id - b_id;
                                                                          }
                                                                      };


    private static void addRawDataTables(PdfBuilder b, JSONObject src,
                                         ResourceAccessor resources,
                                         int[] classes) throws JSONException, DocumentException {

        // Start on next page
        b.newPage();

        /*
         * For each class, the rows are collected in order to rearrange them
         * (on class) later.
         */
        TreeMap<String, ArrayList<JSONObject>> cls_tabs = new TreeMap<String, ArrayList<JSONObject>>();
        // keys() yields the entries in no particular order, which is why rows are grouped here and
        // sorted only later.
        Iterator<String> it = src.keys();

        while (it.hasNext()) {
            String key = it.next();
            // The value is converted before the comma check, so a non-numeric value fails even
            // under a key that would be ignored.
            int value = src.getInt(key);
            // Keys without a comma are ignored. The split is at the first comma, so "11,42" gives
            // class "11" and id "42".
            int sep_pos = key.indexOf(",");
            if (sep_pos >= 0) {
                String cls = key.substring(0, sep_pos);
                String id = key.substring(sep_pos + 1);
                String dec = Integer.toString(value);
                // For value 83, dec is "83", and bin is "1010011" padded to "01010011" and grouped
                // as "0101" NBSP "0011"; hex "53" becomes "0x53". Larger values are not truncated:
                // 300 gives bin "1001" NBSP "01100" and hex "0x12c".
                String bin = bitgroup(zero_pad_to(8,
                                                        Integer.toBinaryString(value)));
                String hex = "0x"
                             + zero_pad_to(2, Integer.toHexString(value));
                JSONObject row = new JSONObject().put("id", id)
                                                 .put("dec", dec)
                                                 .put("hex", hex)
                                                 .put("bin", bin);
                ArrayList<JSONObject> cls_tab = getOrCreateListInMap(cls_tabs,
                                                                     cls);
                cls_tab.add(row);
            }
        }

        /*
         * Then print out the collected rows for each known class.
         */
        for (int i = 0; i < classes.length; i++) {
            // Concatenation yields the decimal form, so 0x0b looks up "11". Output follows this
            // array's order, not the TreeMap's string order, in which "10" comes before "2".
            String className = "" + classes[i];
            ArrayList<JSONObject> cls_tab = cls_tabs.get(className);
            if (cls_tab != null) {
                // The grouped list is sorted in place just before it is copied into the JSONArray
                // that addTable expects.
                Collections.sort(cls_tab, CLASS_ROW_COMPARATOR);

                JSONArray cls_tab2 = new JSONArray();
                for (JSONObject o : cls_tab) {
                    cls_tab2.put(o);
                }

                // Each heading comes from a resource key built from the decimal class number, e.g.
                // report.class.11, with a colon appended.
                b.addTable(100f,
                           resources.getString("report.class." + className)
                               + ":",
                           cls_tab2,
                           CLASS_COL_FIELDS,
                           classColNames(resources),
                           CLASS_COL_STYLES,
                           null);
            }
        }
    }

    // Left-pads a string with zeros to a minimum width, e.g.
    // zero_pad_to(5,"123") => "00123"
    private static String zero_pad_to(int w, String s) {
        // A string that is already w characters or longer comes back unchanged.
        while (s.length() < w) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Non-breaking space. It keeps the two bit groups on one line, and serves as filler text for
     * the header spacer cells and the spacer phrases in addSignatureAndLogos.
     */
    public static final char NBSP = '\u00A0';

    // Splits a binary string after the fourth digit with a non-breaking space, e.g.
    // bitgroup("01010011") => "0101 0011"
    private static String bitgroup(String s) {
        // Needs at least four characters, or substring throws; after zero_pad_to(8, ...) that
        // always holds.
        return new StringBuilder().append(s.substring(0, 4))
                                  .append(NBSP)
                                  .append(s.substring(4))
                                  .toString();
    }

    /**
     * Returns the list stored under key, first storing a new empty list if none exists, so callers
     * can append without a null check.
     */
    private static ArrayList<JSONObject> getOrCreateListInMap(TreeMap<String, ArrayList<JSONObject>> map,
                                                             String key) {
        ArrayList<JSONObject> r = map.get(key);
        if (r == null) {
            r = new ArrayList<JSONObject>();
            map.put(key, r);
        }
        return r;
    }

    /**
     * Owns one iText Document (A4, 50 pt margins on every side) and its PdfWriter. All fonts share
     * the ResourceAccessor's base font, so the text styles differ only in size, weight and colour.
     */
    static class PdfBuilder {

        private final Font       parHdrFont;
        final Font               largeTxtFont;
        private final Font       txtFont;
        final Font               txtBoldFont;
        private final Font       cellHdrFont;
        private final Font       cellFont;

        private Document         document    = new Document(PageSize.A4,
                                                            50,
                                                            50,
                                                            50,
                                                            50);
        private PdfWriter        writer;

        private final static Color   CELL_HEADER_BG   = Color.BLACK;
        private final static Color   CELL_EVEN_BG     = Color.WHITE;
        /**
         * Data rows alternate white and light grey, starting with white at row 0. Heading cells
         * are black with white bold text.
         */
        private final static Color   CELL_ODD_BG      = new Color(230, 230, 230);

        public PdfBuilder(OutputStream dest,
                          ResourceAccessor res) throws DocumentException {
            // getInstance binds the writer to the document, so content added later is written to
            // dest.
            writer = PdfWriter.getInstance(document, dest);

            BaseFont baseFont = res.getBaseFont();
            parHdrFont = new Font(baseFont,
                                  12,
                                  Font.NORMAL,
                                  Color.gray);
            largeTxtFont = new Font(baseFont,
                                    18,
                                    Font.BOLD);
            txtFont = new Font(baseFont,
                               12,
                               Font.NORMAL);
            txtBoldFont = new Font(baseFont,
                                   12,
                                   Font.BOLD);
            cellHdrFont = new Font(baseFont,
                                   12,
                                   Font.BOLD,
                                   Color.WHITE);
            cellFont = new Font(baseFont,
                                12,
                                Font.NORMAL,
                                Color.BLACK);


        }


        public void newPage() {
            document.newPage();
        }

        public void open() throws DocumentException {
            document.open();
        }

        /**
         * After close the builder holds no document or writer, so any further call fails with a
         * NullPointerException.
         */
        public void close() throws DocumentException {
            document.close();
            document = null;
            writer = null;
        }

        public void addMetaData(JSONObject repInfoNode)
                throws JSONException {
            document.addTitle(repInfoNode.getString("Title"));
            document.addAuthor(repInfoNode.getString("Name"));
        }

        /**
         * Installs a header built as a two-column table. The localized header title in large bold
         * sits on the left and the date in bold on the right, both above a 2 pt bottom border,
         * followed by a row of blank large-font cells that leaves space below. headerTitle and
         * date are final so the anonymous subclass can capture them.
         */
        public void setupHeader(final ResourceAccessor resources, final String date)
                throws JSONException, DocumentException {
            final String headerTitle = resources.getString("report.pdf.header");
            HeaderFooter header = new HeaderFooter(new Phrase(""),
                                                   new Phrase("")) {

                // Overriding paragraph() replaces HeaderFooter's usual phrase-based content with
                // the table built here.
                @Override
                public Paragraph paragraph() {

                    Paragraph p = new Paragraph();

                    PdfPTable tab = new PdfPTable(2);
                    tab.setSpacingBefore(12);
                    tab.setSpacingAfter(12);
                    tab.setWidthPercentage(100);

                    tab.addCell(topCell(headerTitle, largeTxtFont, Element.ALIGN_LEFT));
                    tab.addCell(topCell(date,
                                        txtBoldFont,
                                        Element.ALIGN_RIGHT));
                    tab.addCell(bottomCell());
                    tab.addCell(bottomCell());

                    p.add(tab);
                    return p;
                }

                private PdfPCell topCell(String txt,
                                         Font font,
                                         int halign) {
                    PdfPCell c = new PdfPCell(new Phrase(txt, font));
                    c.setHorizontalAlignment(halign);
                    c.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    c.setBorder(Rectangle.BOTTOM);
                    c.setBorderWidth(2);
                    c.setPaddingBottom(4);
                    return c;
                }

                private PdfPCell bottomCell() {
                    PdfPCell c = new PdfPCell(new Phrase(NBSP + "",
                                                         largeTxtFont));
                    c.setBorder(Rectangle.NO_BORDER);
                    return c;
                }
            };

            // Only the header box itself gets no border and right alignment; the table inside
            // spans the full width.
            header.setBorder(Rectangle.NO_BORDER);
            header.setAlignment(Element.ALIGN_RIGHT);
            document.setHeader(header);
        }

        /**
         * Adds a blank line, a grey caption taken from resources and the value in large bold. The
         * other single-value sections below use the same three-part layout.
         */
        public void addTitle(String title, ResourceAccessor resources)
                throws JSONException, DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(parHeader(resources.getString("report.title")));
            par.add(largeText(title));
            document.add(par);
        }

        public void addAuthor(String author, ResourceAccessor resources)
                throws JSONException, DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(parHeader(resources.getString("report.author")));
            par.add(largeText(author));
            document.add(par);
        }

        public void addServiceReportID(String serviceReportID,
                                       ResourceAccessor resources)
                                           throws JSONException,
                                           DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(parHeader(resources.getString("report.service.reprot.id")));
            par.add(largeText(serviceReportID));
            document.add(par);
        }

        public void addLifecycle_phase(String lifeCyclePhase,
                                       ResourceAccessor resources)
                                           throws JSONException,
                                           DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            // Unlike the sections above, this caption and the two below are fixed English strings
            // rather than resource lookups.
            par.add(parHeader("Lifecycle phase"));
            par.add(largeText(lifeCyclePhase));
            document.add(par);
        }

        public void addMaintenance_phase(String lifeCyclePhase,
                                         ResourceAccessor resources)
                                             throws JSONException,
                                             DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(parHeader("Maintenance/Service reason"));
            par.add(largeText(lifeCyclePhase));
            document.add(par);
        }

        public void addWarranty(String lifeCyclePhase,
                                ResourceAccessor resources)
                                    throws JSONException, DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(parHeader("Warranty"));
            par.add(largeText(lifeCyclePhase));
            document.add(par);
        }

        /**
         * Null or whitespace-only notes count as empty and add nothing.
         */
        public void addNotes(String notes, ResourceAccessor resources)
                throws JSONException, DocumentException {
            if (notes != null && !"".equals(notes.trim())) {
                Paragraph par = new Paragraph();
                par.add(emptyLine());
                par.add(parHeader(resources.getString("report.notes.title")));
                par.add(text(notes));
                document.add(par);
            }
        }

        /**
         * For each entry, starts a new page, adds the image at Uri scaled to 450 x 375 pt in a
         * borderless one-column table, then adds the table Histogram3DTable produces for the same
         * index. A null or empty array adds nothing.
         */
        public void add3dHistograms(JSONObject root,
                                    JSONArray src,
                                    ResourceAccessor resources)
                throws JSONException, DocumentException {
            if (src != null && src.length() != 0) {
                for (int i = 0; i < src.length(); i++) {

                    PdfPTable sigLineTable = new PdfPTable(1);
                    sigLineTable.setSpacingBefore(5);
                    sigLineTable.setWidthPercentage(100);
                    Phrase img_row = new Phrase();
                    this.document.newPage();
                    Image image = resources.getImage(((JSONObject) src.get(i))
                                                    .getString("Uri"));
                    image.scaleAbsolute(450, 375);
                    image.setBorderWidth(8);
                    img_row.add(new Chunk(image, 0, 0, true));

                    PdfPCell sigcell = new PdfPCell(new Phrase(img_row));
                    sigcell.setBorder(Rectangle.NO_BORDER);
                    sigcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    sigLineTable.addCell(sigcell);
                    this.document.add(sigLineTable);

                    // System properties are JVM-wide, so these four values are rewritten on every
                    // iteration and stay set after the report is done.
                    System.setProperty("blueQube", "0x00d2e9");
                    System.setProperty("redQube", "0xfc0000");
                    System.setProperty("yellowQube", "0xead45f");
                    System.setProperty("greenQube", "0x9eef83");
                    Histogram3DTable mHistogram3dTable = new Histogram3DTable();
                    mHistogram3dTable.generateTable(root,
                                                    i,
                                                    this.document,
                                                    null,
                                                    resources);
                }

            }
        }

        /**
         * src must not be null, since length() is called directly; generateContent guarantees this
         * through getJSONArray. Thumbnails are scaled to exactly 160 x 120 pt and separated by a
         * space, so they flow along a line and wrap at the page width.
         */
        public void addPhotos(JSONArray src, ResourceAccessor resources)
                throws JSONException, DocumentException {
            if (src.length() != 0) {
                Paragraph par = new Paragraph();
                par.add(emptyLine());
                par.add(parHeader(resources.getString("report.photos")));
                Phrase img_row = new Phrase();
                for (int i = 0; i < src.length(); i++) {
                    Image image = resources.getImage(((JSONObject) src.get(i))
                                                        .getString("Uri"));
                    image.scaleAbsolute(160, 120);
                    image.setBorderWidth(8);

                    if (i > 0) {
                        img_row.add(text(" "));
                    }
                    img_row.add(new Chunk(image, 0, 0, true));
                }
                // The caption paragraph goes in first and the image phrase after it, so the
                // thumbnails follow their caption.
                this.document.add(par);
                this.document.add(img_row);
            }
        }

        /**
         * Full-width (100%) form of the seven-argument addTable.
         */
        public void addTable(String title,
                             JSONArray src,
                             String[] col_fields,
                             String[] col_names,
                             int[] col_styles,
                             float[] colWidths) throws JSONException, DocumentException {
            addTable(100f, title, src, col_fields, col_names, col_styles, colWidths);
        }

        /**
         * Lays out each row object as key/value pairs. For every key from keys(), the key and its
         * string value fill one row of a two-column table, so one object can produce several rows,
         * all sharing the shade of its array index. colNames needs two entries for the pairs to
         * line up.
         */
        public void addTable(String title, JSONArray src,
                String[] colNames,
                int[] col_styles) throws DocumentException, JSONException {

            if (src != null) {
                addTableHeader(title);
                PdfPTable tab = prepareTable(100f, colNames, col_styles);
                tab.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Actually add the data rows to the table:
                for (int r = 0; r < src.length(); r++) {
                    JSONObject o = src.getJSONObject(r);
                    Iterator<String> it = o.keys();

                    while (it.hasNext()) {
                        String k = it.next();
                        int col_style;
                        col_style = (col_styles == null ? 0
                                                        : col_styles[0]);
                        tab.addCell(cell(r, k, col_style));
                        col_style = (col_styles == null ? 0
                                                        : col_styles[0]);
                        tab.addCell(cell(r, o.getString(k), col_style));
                    }
                }

                document.add(tab);
            }
        }

        /**
         * Fills one row per array element, taking each column's value from col_fields of the row
         * object; missing or null fields print as empty cells. col_names should match col_fields
         * in length, and col_styles, when given, must be at least as long. A null src adds
         * nothing, not even the title.
         */
        public void addTable(float width_pct,
                             String title,
                             JSONArray src,
                             String[] col_fields,
                             String[] col_names,
                             int[] col_styles,
                             float[] colWidths // optional
        ) throws JSONException, DocumentException {
            if (src != null) {
                addTableHeader(title);
                PdfPTable tab = prepareTable(width_pct, col_names, col_styles);
                tab.setHorizontalAlignment(Element.ALIGN_LEFT);


                // Optional column widths; the DCD table passes 0.25 and 0.75 here.
                if (colWidths != null) {
                    tab.setTotalWidth(colWidths);
                }

                // Actually add the data rows to the table:
                for (int r = 0; r < src.length(); r++) {
                    JSONObject row_src = src.getJSONObject(r);

                    for (int c = 0; c < col_fields.length; c++) {
                        int i = (col_styles == null ? 0 : col_styles[c]);
                        tab.addCell(cell(r,
                                         getString(row_src,
                                                   col_fields[c],
                                                   ""),
                                         i));
                    }
                }

                document.add(tab);
            }
        }

        /**
         * Returns def when the key is absent or holds JSON null, which lets the preprocessors tell
         * a missing unit or date apart from a present one.
         */
        public static String getString(JSONObject o,
                                       String key,
                                       String def) throws JSONException {
            return o.has(key) && !o.isNull(key) ? o.getString(key) : def;
        }

        private void addTableHeader(String title)
                throws DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(largeText(title));
            document.add(par);
        }

        /**
         * The column count comes from col_names. The heading row is marked as a header row, so
         * iText repeats it at the top of every page that a long table spans.
         */
        private PdfPTable prepareTable(float width_pct,
                                       String[] col_names,
                                       int[] col_styles) {

            PdfPTable tab = new PdfPTable(col_names.length);

            tab.setSpacingBefore(12);
            tab.setSpacingAfter(12);
            tab.setWidthPercentage(width_pct);
            tab.setHeaderRows(1);

            // Add column headers before we actually add the data rows
            for (int c = 0; c < col_names.length; c++) {
                int i = (col_styles == null ? 0 : col_styles[c]);
                tab.addCell(cell(-1, col_names[c], i));
            }
            return tab;
        }

        public void addSignatureAndLogos(JSONObject signatureNode,
                                         ResourceAccessor resources)
                                             throws JSONException,
                                             DocumentException {

            // The signature's Uri is required, as is the image it points to.
            String signatureImageUrl = signatureNode.getString("Uri");
            PdfPTable table = createSignatureAndLogos(signatureImageUrl,
                                                      resources);
            // Usable width between the margins: 595 - 50 - 50 = 495 pt on A4. Setting it as the
            // total width is what lets getTotalHeight below return the laid-out height.
            float page_width = document.right() - document.left();

            table.setTotalWidth(page_width);
            table.setSpacingBefore(0f);
            table.setSpacingAfter(0f);

            // We want the signature and logos to the be positioned at the bottom of the
            // page. In order to do this, we compute the size of the content
            // that will be added before the signature and logos and adjust spacingBefore
            // accordingly. But first, we add a newline to make sure we have a current
            // vertical position.
            document.add(new Phrase(NBSP + ""));

            // Table height plus 40 pts. of extra room
            float table_height = table.getTotalHeight() + 40f;

            // Compute the vertical advance needed to calculate the bottom
            // position:
            if (calcVSkip(table_height) <= 0f) {
                // With no room left on this page, move on and add a spacer again, so the writer
                // has a current position at the top of the new page.
                document.newPage();
                document.add(new Phrase(NBSP + ""));
            }

            // Set spacingBefore:
            table.setSpacingBefore(calcVSkip(table_height));
            //signing line
            PdfPTable sigLineTable = new PdfPTable(1);
            // The signing line is a 200 pt one-cell table with only a top border. The border draws
            // the line, and the localized label sits centred beneath it.
            sigLineTable.setTotalWidth(200);
            PdfPCell sigcell = new PdfPCell(new Phrase(resources.getString("report.signature")));
            sigcell.setBorder(Rectangle.TOP);
            sigcell.setHorizontalAlignment(Element.ALIGN_CENTER);
            sigLineTable.addCell(sigcell);

            // Worked example: current y 500, a table 160 pt high so table_height 200, and bottom
            // margin 50. The skip is 500 - 200 - 50 = 250, so the table spans y 250 down to 90, 40
            // pt above the margin, and the line goes at 500 - 250 - 100 + 10 = 160.
            float yPos = writer.getVerticalPosition(true)
                         - calcVSkip(table_height)
                         - (table_height / 2)
                         + 10;

            // writeSelectedRows draws all rows (0 to -1) straight onto the page at an absolute
            // position, outside the normal flow. The x value centres the 200 pt table: on A4, 50 +
            // 495 / 2 - 100 = 197.5.
            sigLineTable.writeSelectedRows(0,
                                           -1,
                                           document.leftMargin() + page_width / 2
                                           - (sigLineTable.getTotalWidth() / 2),
                                           yPos,
                                           writer.getDirectContent());

            // Drawing the line directly does not move the flow position, so this table still lands
            // at the spacing computed from the same y.
            document.add(table);
        }

        /**
         * Space left below the current position after reserving height and the bottom margin. A
         * positive result means the block fits, e.g. 500 - 200 - 50 = 250.
         */
        private float calcVSkip(float height) {
            float ypos = writer.getVerticalPosition(true);
            float page_bottom = document.bottomMargin();
            return ypos - height - page_bottom;
        }

        /**
         * Two-column table: the signature image spans both columns above a 3 pt bottom rule, with
         * the left and right footer logos in the row below.
         */
        private static PdfPTable createSignatureAndLogos(String signatureImageUrl,
                                                         ResourceAccessor resources)
                                                             throws JSONException {

            PdfPTable table = new PdfPTable(2);
            table.setSpacingBefore(5);
            table.setWidthPercentage(100);

            Image image = resources.getImage(signatureImageUrl);
            // scaleToFit keeps the aspect ratio within 200 x 100 pt, unlike the fixed
            // scaleAbsolute sizes used for photos and histograms.
            image.scaleToFit(200, 100);
            image.setBorderWidth(8);

            PdfPCell sigcell = new PdfPCell(image);
            sigcell.setColspan(2);
            sigcell.setBorder(Rectangle.BOTTOM);
            sigcell.setPadding(3);
            sigcell.setBorderWidth(3);
            sigcell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(sigcell);

            Image bit = resources.getFooterLogo("left");
            bit.scaleToFit(200, 25);
            Image logo = resources.getFooterLogo("right");
            logo.scaleToFit(200, 25);
            PdfPCell cell1 = createImageCell(bit,
                                             Element.ALIGN_LEFT);
            PdfPCell cell2 = createImageCell(logo,
                                             Element.ALIGN_RIGHT);
            table.addCell(cell1);
            table.addCell(cell2);

            return table;
        }

        /**
         * Chunk.NEWLINE is a shared line-break chunk, used as the blank line that opens each
         * section.
         */
        private Element emptyLine() {
            return Chunk.NEWLINE;
        }

        private Element parHeader(String s) {
            return new Paragraph(s, parHdrFont);
        }

        private Element text(String s) {
            return new Paragraph(s, txtFont);
        }

        private Element largeText(String s) {
            return new Paragraph(s, largeTxtFont);
        }

        /**
         * Row index -1 marks the heading row. Data rows 0, 2, 4... are white and rows 1, 3, 5...
         * light grey. Only the ALIGN_RIGHT bit of style is read, so 1 aligns right and 0 aligns
         * left.
         */
        private PdfPCell cell(int rownr, String s, int style) {
            Color bg;
            if (rownr < 0) {
                bg = CELL_HEADER_BG;
            } else if (rownr % 2 == 0) {
                bg = CELL_EVEN_BG;
            } else {
                bg = CELL_ODD_BG;
            }
            Font font = (rownr < 0 ? cellHdrFont : cellFont);
            PdfPCell cell = new PdfPCell(new Phrase(s, font));
            cell.setBackgroundColor(bg);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPadding(3);
            cell.setPaddingLeft(8);
            cell.setPaddingRight(8);
            int h_alignment = Element.ALIGN_LEFT;
            if ((style & ALIGN_RIGHT) != 0) {
                h_alignment = Element.ALIGN_RIGHT;
            }
            cell.setHorizontalAlignment(h_alignment);
            return cell;
        }
    }

    /**
     * Creates an image cell for a report logo.
     *
     * @param img
     *            image which is to be inserted into the table cell.
     * @param halignment
     *            horizontal alignment of the image. for left side image pass
     *            Element.ALIGN_LEFT. for right side image pass Element.ALIGN_RIGHT.
     */
    private static PdfPCell createImageCell(Image img,
                                            int halignment) {
        // Padding is zero except 4 pt on top, and the image is bottom-aligned, so the two logos
        // line up along the bottom of their row.
        PdfPCell cell = new PdfPCell(img);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(halignment);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setPadding(0f);
        cell.setPaddingTop(4f);
        return cell;
    }

    /**
     * Style value for the default left alignment; 0 in the style arrays means the same.
     */
    private static final int      NORMAL             = 0x00;

    /**
     * Bit flag that cell() tests in each style value to right-align a cell.
     */
    private static final int      ALIGN_RIGHT        = 0x01;

    /**
     * Pattern for UTC timestamps with a literal T and Z, read by toDateLocaleString.
     */
    private static final String   DATEFORMAT         = "yyyy-MM-dd'T'HH:mm:ss'Z'";
}
