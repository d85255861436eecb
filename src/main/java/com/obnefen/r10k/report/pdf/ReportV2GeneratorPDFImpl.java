/*
 * Turns a JSON report into an A4 PDF in two passes. generateContent walks the report node and
 * feeds a PdfBuilder, which wraps an iText Document and PdfWriter and adds the header, info rows,
 * tables, signature block, photos, histograms and, for expert reports, raw byte and DCD tables.
 * stampPdf then reads the finished PDF back and overlays "Page i of n" on every page, because the
 * page total is only known once the first pass ends. generate decides whether the intermediate PDF
 * is held in memory or in a temporary file, based on free heap. A builder must get setupHeader,
 * then open, then its add calls, then close, and it cannot be reused after close.
 */
package com.obnefen.r10k.report.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
import java.net.MalformedURLException;
import java.net.URL;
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
 * Generates the PDF document for a report.
 */
@SuppressWarnings( { "javadoc", "deprecation" })
public class ReportV2GeneratorPDFImpl {
    // Pattern that toDateLocaleString parses: date and time with a literal 'T' between them and a
    // literal 'Z' at the end, read as UTC.
    private static final String     DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    // Static and shared by every call. The first generate call requires 16 MB of free heap for the
    // in-memory path, and later calls require only 8 MB.
    private static boolean firstRun = true;

    // Heap the VM can still hand out: the maximum heap minus what is already reserved, plus the
    // unused part of the reserved heap. For example, max 64 MB, total 40 MB and free 10 MB give 34
    // MB. Integer division rounds down to whole MB.
    private static int getFreeMB() {
        Runtime rt = Runtime.getRuntime();
        final long free_mb = (rt.maxMemory()-rt.totalMemory()+rt.freeMemory())/(1024*1024);
        System.out.println("PDF: Found free mem="+free_mb);
        return (int)free_mb;
    }
    
    /**
     * Generate a PDF document. 
     * 
     * The generated PDF document will be written to the given file.
     * 
     * @param root        JSONObject representation of the report
     * @param pdfFileName output pdf file name
     * @param resources   resource accessor for localized strings and images
     * @param isExpert    true if the report should contain expert data, false if expert data should be omitted
     */
    public static void generate(JSONObject root, String pdfFileName, ResourceAccessor resources, boolean isExpert) throws IOException {
        // Every exception, the declared IOException included, is wrapped in a RuntimeException by
        // the catch below, so callers see only unchecked failures.
        try {
            long start = System.currentTimeMillis();
            // Threshold is read and firstRun cleared before the memory check, so only the very
            // first call pays the higher 16 MB requirement, whichever path it takes.
            final int MIN_REQUIRED_APP_FREE_MB = (firstRun) ? 16 : 8; 
            firstRun = false;
            // In-memory path: the whole first-pass PDF sits in the buffer and toByteArray copies
            // it once more, so peak use is roughly twice the document size plus the reader's own
            // structures.
            if (getFreeMB() >= MIN_REQUIRED_APP_FREE_MB) { // Use memory buffer
                System.out.println("PDF generation using memory buffer.");            
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                generateContent(root, resources, baos, isExpert);
                // The output file is opened only after generateContent has returned, so a failure
                // while building content creates no output file on this path.
                OutputStream pdfOS = new FileOutputStream(pdfFileName);
                try {
                    stampPdf(
                        new ByteArrayInputStream(baos.toByteArray()),
                        pdfOS);
                } finally {
                    pdfOS.close();
                }
            }
            else { // Use temporary file
                System.out.println("PDF generation using temporary file.");            
                // Temporary-file path for low memory: the first pass is written to a file from the
                // resource accessor, read back for stamping, and removed in the outer finally.
                File r10kReportTmp = resources.createFile("report-tmp.pdf");
                try {
                    OutputStream tmpOS = new FileOutputStream(r10kReportTmp);
                    try {
                        // The temporary stream is closed in its finally before the file is
                        // reopened for reading, so every written byte is on disk before PdfReader
                        // parses it.
                        generateContent(root, resources, tmpOS, isExpert);
                    } finally {
                        tmpOS.close();
                    }

                    FileInputStream tmpIS = new FileInputStream(r10kReportTmp);
                    try {
                        OutputStream pdfOS = new FileOutputStream(pdfFileName);
                        try {
                            stampPdf(tmpIS, pdfOS);
                        } finally {
                            pdfOS.close();
                        }
                    } finally {
                        tmpIS.close();
                    }
                } finally {
                    // Runs on success and on failure alike, so the intermediate file does not
                    // outlive the call.
                    r10kReportTmp.delete();
                }
            }
            // Measured from before the memory check, so the logged time covers generation,
            // stamping and file I/O on either path.
            System.out.println(
                "PDF generation duration: " +                              
                (System.currentTimeMillis()-start) +
                " ms");
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // PdfReader parses the first-pass PDF and PdfStamper copies it to out with extra content,
    // which leaves the original page content untouched. Pages are numbered from 1 to page_count
    // inclusive.
    private static void stampPdf(InputStream in, OutputStream out) throws Exception {
        PdfReader        reader = new PdfReader(in);
        PdfStamper    stamper = new PdfStamper(reader, out);
        final int     page_count = reader.getNumberOfPages();
        // Built-in Type 1 font in Cp1252 encoding. The false flag means it is not embedded, so
        // viewers supply Helvetica themselves.
        final BaseFont bf = BaseFont.createFont("Helvetica-Oblique", "Cp1252", false);
        for (int i = 1;i<=page_count;i++) {
            // Size is read per page, so the label lands in the same corner even if pages differ in
            // size. On A4 (595 x 842 points) the right edge of the text sits at x=543 and its
            // baseline at y=770, inside the header band.
            final Rectangle pgsz = reader.getPageSize(i);
            // getOverContent draws above the existing page content, so the label is not hidden by
            // the header table.
            PdfContentByte overlay = stamper.getOverContent(i);
            overlay.beginText();
            overlay.setFontAndSize(bf, 9);
            overlay.showTextAligned(
                PdfContentByte.ALIGN_RIGHT, 
                "Page "+i+" of "+page_count, 
                pgsz.getWidth()-52, 
                pgsz.getHeight()-72, 
                0);
            overlay.endText();
        }
        // Closing the stamper writes the stamped document to out, so it must come before out is
        // closed.
        stamper.close();
        // Closes the stream the caller passed in; generate also closes it itself, which has no
        // further effect.
        out.close();
    }

    // Builds the whole document body in a fixed order: header, info rows, product tables, values,
    // alarms, signature, photos, histograms, then the expert sections. The order of the builder
    // calls below is the order in the PDF.
    private static void generateContent(JSONObject root, ResourceAccessor resources, OutputStream baos, boolean isExpert) throws DocumentException, JSONException {
        PdfBuilder builder = new PdfBuilder(baos, resources);
        // The header must be set before open so it appears from the first page. The date is passed
        // as "", which leaves the header's right-hand cell blank.
        builder.setupHeader(resources, "");
        
        // Accepts either a wrapper {"Report": {...}} or the report object itself at the top level.
        JSONObject reportNode     = root.optJSONObject("Report");
        if (reportNode == null) reportNode = root;

        // ReporterInfo is required, and getJSONObject throws if it is absent. Only a completely
        // empty object gets the blank defaults below; a non-empty object missing one of these keys
        // makes a later getString throw.
        JSONObject reportInfoNode = reportNode.getJSONObject("ReporterInfo");
        if (reportInfoNode.length()==0) {
            reportInfoNode.put("Name", "");
            reportInfoNode.put("Title", "");
            reportInfoNode.put("NoOfImages", "");
            reportInfoNode.put("Notes", "");

            reportInfoNode.put("ServiceReportID", "");
            reportInfoNode.put("Warranty", "");
            reportInfoNode.put("Lifecyclephase", "");
            reportInfoNode.put("Maintenance", "");
        }

        // open comes after setupHeader and before any content call; iText rejects content added to
        // an unopened document.
        builder.open();

        // Title and Name go into the PDF's document properties, so both keys must exist at this
        // point.
        builder.addMetaData(reportInfoNode);

        // Formatted in the device's default locale, for example a two-digit day, the full month
        // name and a four-digit year.
        final String date = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        
		// A blank or whitespace-only title is replaced by a single space, so the title row is
		// still drawn with its icon and label.
		if ((reportInfoNode.getString("Title")!=null) && !(reportInfoNode.getString("Title").trim().equalsIgnoreCase(""))){
			builder.addTitleDate(reportInfoNode.getString("Title"),date,resources);
		}else {
			builder.addTitleDate(" ",date,resources);
		}

		// Author and image count are shown only as a pair: if either one is blank, both are
		// printed empty and the row layout stays the same.
		if((reportInfoNode.getString("Name")!=null) && !(reportInfoNode.getString("Name").trim().equalsIgnoreCase("")) && ((reportInfoNode.getString("NoOfImages")!=null) && !(reportInfoNode.getString("NoOfImages").trim().equalsIgnoreCase("")))) {
			builder.addAuthorNoofImages(reportInfoNode.getString("Name"),reportInfoNode.getString("NoOfImages"),resources); 
		} else {
			builder.addAuthorNoofImages("","",resources); 
		}

		// Service report ID and warranty
		if((reportInfoNode.getString("ServiceReportID")!=null) && !(reportInfoNode.getString("ServiceReportID").trim().equalsIgnoreCase("")) && (reportInfoNode.getString("Warranty")!=null) && !"".equals(reportInfoNode.getString("Warranty"))) {	
			// No fallback row here. The block is skipped unless the report ID is non-blank after
			// trimming and the warranty is non-empty (the warranty is not trimmed).
			builder.addServiceReportIDWarranty(reportInfoNode.getString("ServiceReportID"),reportInfoNode.getString("Warranty"),resources);
		}

		// Lifecycle phase and maintenance/service reason
		if((reportInfoNode.getString("Lifecyclephase")!=null) && !"".equals(reportInfoNode.getString("Lifecyclephase"))) {

			// When Maintenance is present, a non-empty OtherParts is appended after ": ", so
			// "Repair" and "Seal" become "Repair: Seal". optString gives "" for a missing
			// OtherParts, which selects the plain form.
			if(((reportInfoNode.getString("Maintenance")!=null) && !"".equals(reportInfoNode.getString("Maintenance")))) {
				if((reportInfoNode.optString("OtherParts")!=null) && !"".equals(reportInfoNode.optString("OtherParts"))) {
					builder.addLifecycleMaintainence(reportInfoNode.getString("Lifecyclephase"),reportInfoNode.getString("Maintenance")+": "+reportInfoNode.optString("OtherParts"),resources);
				}
				else
					builder.addLifecycleMaintainence(reportInfoNode.getString("Lifecyclephase"),reportInfoNode.getString("Maintenance"),resources);
			}
			else
				builder.addLifecycleMaintainence(reportInfoNode.getString("Lifecyclephase"),reportInfoNode.getString("Maintenance"),resources);
		}
		// addNotes does its own blank check, so an empty or whitespace-only Notes adds nothing to
		// the page.
		if ((reportInfoNode.getString("Notes")!=null))	{
			builder.addNotes(reportInfoNode.getString("Notes"),resources);
		}

		// The four-argument addTable turns each key of each object into one key cell and one value
		// cell, so two column headers are supplied.
		if (reportNode.has("Unique_product_info")) {
			builder.addTable(
					resources.getString("report.unique.product.identification")+":",
					reportNode.optJSONArray("Unique_product_info"),
					productInfoColNames(resources),
					null);
		}

		if (reportNode.has("product_info")) {
			builder.addTable(
					resources.getString("report.pump.info")+":",
					reportNode.optJSONArray("product_info"),
					productInfoColNames(resources),
					null);
		}

		// Values rows are reshaped into name/value pairs with the unit appended, then printed
		// through VALUES_COL_FIELDS. No column styles or widths are given, so cells are left
		// aligned and columns equal.
		if (reportNode.has("values")) {
			builder.addTable(
					resources.getString("report.values"),
					preprocessValuesArray(reportNode.optJSONArray("values")),
					VALUES_COL_FIELDS,
					valuesColNames(resources),
					null,
					null);
		}

		// Alarm rows become type/description pairs, with the on and off times folded into the
		// description text.
		if (reportNode.has("alarms")) {
			builder.addTable(
					resources.getString("report.alarms"),
					preprocessAlarmsArray(resources, reportNode.optJSONArray("alarms")),
					ALARMS_COL_FIELDS,
					alarmColNames(resources),
					null,
					null);
		}

		// The signature block is positioned at the bottom of the current page, or of a fresh page
		// if it does not fit.
		if (reportNode.has("Signature")) {
			builder.addSignatureAndLogos(
					reportNode.getJSONObject("Signature"),
					resources);   
		}
		// getJSONArray throws if Photos is present but not an array. An empty array adds no pages.
		if (reportNode.has("Photos")) {
			JSONArray photos = reportNode.getJSONArray("Photos");
			if(photos!=null && photos.length()>0) 
			{
				builder.addPhotos(
						reportNode.getJSONArray("Photos"),
						resources);   
			}
		}
		// These are JVM-wide system properties holding colour strings. They are set before
		// add3dHistograms runs and remain set after this method returns.
		System.setProperty("blueQube", "0x00d2e9");
		System.setProperty("redQube", "0xfc0000");
		System.setProperty("yellowQube", "0xead45f");
		System.setProperty("greenQube", "0x9eef83");
		if (reportNode.has("histogram3d")) {
			JSONArray histogram3d = reportNode.getJSONArray("histogram3d");
			if(histogram3d!=null && histogram3d.length()>0) 
			{
				// The full root is passed along with each histogram's index, so the histogram
				// table code can reach data outside the histogram3d array.
				builder.add3dHistograms(root,
						reportNode.optJSONArray("histogram3d"),
						resources);   
			}
		}
		// Expert sections are looked up on root, not reportNode, so when the report is wrapped in
		// "Report" their data must sit at the top level.
		if (isExpert){
			addGeniState       (root, resources, builder);
			addDcdValues       (root, resources, builder);
		}
		// Closing the document ends the first pass; stampPdf can only read complete bytes after
		// this.
		builder.close();
    }

    // Prints the top-level "DCD-values" array as a two-column table of id and values. Nothing is
    // added when the key is missing or is not an array.
    private static void addDcdValues(JSONObject root, ResourceAccessor resources, PdfBuilder builder) throws JSONException, DocumentException {
        JSONArray dcdValues = root.optJSONArray("DCD-values");
        if (dcdValues != null) {
            String title = resources.getString("report.dcd.headline");
            // The width array is handed to setTotalWidth as column widths, giving the id column a
            // quarter and the values column three quarters.
            builder.addTable(
            		100f,
                title,
                dcdValues,
                DCD_COL_FIELDS,
                new String[] {
                    resources.getString("report.id"),
                    resources.getString("report.dcdvalues")},
                    DCD_COL_STYLES,
                new float[] { 0.25f, 0.75f });
        }
    }
    
    // GeniState.databytes must be an object whose keys look like "class,id" and whose values are
    // integers. Only the classes in CLASS_VALID_CLASSES are printed, each on the new page that
    // addRawDataTables starts.
    private static void addGeniState(JSONObject root, ResourceAccessor resources, PdfBuilder builder) throws JSONException, DocumentException {
        JSONObject gsNode = root.optJSONObject("GeniState");
        if (gsNode != null) {
            addRawDataTables(
                    builder, 
                    gsNode.getJSONObject("databytes"), 
                    resources,
                    CLASS_VALID_CLASSES);
        }
    }
    
    // Returns null for null input, which makes addTable skip the section. For example,
    // {"name":"Speed","value":"1450","unit":"rpm"} becomes value "1450 rpm", and with no unit or a
    // null unit it becomes "1450". Missing values become "", but "name" is required, and getString
    // throws without it.
    private static JSONArray preprocessValuesArray(JSONArray values) throws JSONException {
        JSONArray newArray = new JSONArray();
        if (values==null) newArray=null;
        else {
            for (int i = 0;i<values.length();i++) {
                JSONObject entry = (JSONObject)values.get(i);
                JSONObject newEntry = new JSONObject();
                newEntry.put("name", entry.getString("name"));
                final String val = PdfBuilder.getString(entry, "value", "");
                final String unit= PdfBuilder.getString(entry,  "unit",  "");
                newEntry.put("value",val + ("".equals(unit) ? "" : (" "+unit)));
                newArray.put(newEntry);
            }
        }
        return newArray;
    }

    // Copies type and description, then appends localized on and off lines for non-empty appear
    // and disappear dates. For example, description "Overheat" with only an appeardate becomes
    // "Overheat\n<on label>: <appeardate>". Returns null for null input.
    private static JSONArray preprocessAlarmsArray(ResourceAccessor resources, JSONArray values) throws JSONException {
        JSONArray newArray = new JSONArray();
        if (values==null) newArray=null;
        else {
            for (int i = 0;i<values.length();i++) {
                JSONObject entry = (JSONObject)values.get(i);
                JSONObject newEntry = new JSONObject();
                newEntry.put("type", entry.getString("type"));
                String appearVal = PdfBuilder.getString(entry, "appeardate", null);
                String dissapearVal = PdfBuilder.getString(entry, "disappeardate", null);
                String descriptionValue = entry.getString("description");
                if (appearVal != null && !"".equals(appearVal)){
                	descriptionValue += "\n" + resources.getString("alarmlog.on") + ": " + appearVal;
                }
                if (dissapearVal != null && !"".equals(dissapearVal)){
                	descriptionValue += "\n" + resources.getString("alarmlog.off") + ": " + dissapearVal;
                }
                newEntry.put("description", descriptionValue);
                newArray.put(newEntry);
            }
        }
        return newArray;
    }
    
	// Parses a UTC timestamp in DATEFORMAT and renders it with Date.toLocaleString, which uses the
	// device's default locale and time zone. Null, empty or unparseable input gives "". A parse
	// failure is printed, not thrown.
	public static String toDateLocaleString (String stringDate)
	{
		String dateLocaleString = "";
		if(stringDate!=null && !"".equals(stringDate))
		{
			SimpleDateFormat sdf =  null;
			Date date = null;
			sdf = new SimpleDateFormat(DATEFORMAT, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try
			{
				date = sdf.parse(stringDate); //Date in given format is converted to Date
			}
			catch (ParseException e){
				e.printStackTrace();
			}
			if (date != null) dateLocaleString = date.toLocaleString();
		}
		return dateLocaleString;
	}

    // Groups the byte map by class and prints one table per class. For example, key "7,12" with
    // value 165 becomes row id "12", dec "165", hex "0xa5", bin "1010" + NBSP + "0101" in class
    // "7". Keys without a comma are dropped, and getInt throws for non-integer values.
    private static void addRawDataTables(PdfBuilder builder, JSONObject src, ResourceAccessor resources, int[] classes) throws JSONException, DocumentException {
        builder.newPage();
        TreeMap<String,ArrayList<JSONObject>> cls_tabs = new TreeMap<String,ArrayList<JSONObject>>();
        // Move all information from JSON object->lists, one list pr. class
        Iterator<String> it = src.keys();
        while (it.hasNext()) {
            String key = it.next();
            int value = src.getInt(key);
            int sep_pos = key.indexOf(",");
            if (sep_pos>=0) {
                String cls = key.substring(0,sep_pos);
                String id  = key.substring(sep_pos+1);
                String dec = Integer.toString(value);
                // Padding to 8 digits and then splitting after the 4th digit gives a nibble split
                // for values 0 to 255. Longer binary strings are still split after their first 4
                // digits.
                String bin = bitgroup(zero_pad_to(8, Integer.toBinaryString(value)));
                String hex = "0x"+zero_pad_to(2, Integer.toHexString(value));
                JSONObject row = new JSONObject()
                    .put("id", id)
                    .put("dec", dec)
                    .put("hex", hex)
                    .put("bin", bin);
                ArrayList<JSONObject> cls_tab = getOrCreateListInMap(cls_tabs, cls);
                cls_tab.add(row);
            }
        }
        // Generate a table for each of the given classes
        for (int i=0;i<classes.length;i++) {
            String className = ""+classes[i];
            // Lookup uses the decimal text of the class number, so a key written as "07,1" would
            // not match class 7.
            ArrayList<JSONObject> cls_tab = cls_tabs.get(className);
            if (cls_tab!=null) {
                // Sort list
                Collections.sort(cls_tab, CLASS_ROW_COMPARATOR);
                // Copy list to JSON array in sorted order
                JSONArray cls_tab2 = new JSONArray();
                for (JSONObject o : cls_tab) {
                    cls_tab2.put(o);
                }
                // Display list as a table
                builder.addTable(
                    100,
                    resources.getString("report.class."+className)+":", 
                    cls_tab2, 
                    CLASS_COL_FIELDS,
                    classColNames(resources), 
                    CLASS_COL_STYLES, 
                    null);
            }
        }
    }
    
    // The two header captions used for both product info tables in generateContent.
    private static String[] productInfoColNames(ResourceAccessor resources) {
        return new String[] { 
            resources.getString("report.pump.info"),        
            resources.getString("report.pump.info.value")
        };
    }
    
    // Header captions pairing the unique-info label with the same value caption that
    // productInfoColNames uses.
    private static String[] uniqueProductInfoColNames(ResourceAccessor resources) {
        return new String[] { 
            resources.getString("report.unique.info"),        
            resources.getString("report.pump.info.value")
        };
    }

    // Headers for the values table. There must be one entry per VALUES_COL_FIELDS field.
    private static String[] valuesColNames(ResourceAccessor resources) {
        return new String[] { 
            resources.getString("report.parameter"),
            resources.getString("report.value")
        };
    }

    // Headers for the alarms table, one entry per ALARMS_COL_FIELDS field.
    private static String[] alarmColNames(ResourceAccessor resources) {
        return new String[] { 
            resources.getString("report.type"),
            resources.getString("report.description")
        };
    }
    
    // Four headers matching CLASS_COL_FIELDS and CLASS_COL_STYLES by index.
    private static String[] classColNames(ResourceAccessor resources) {
        return new String[] {
            resources.getString("report.id"),
            resources.getString("general.decimal"),
            resources.getString("general.hex"),
            resources.getString("general.binary")
        };
    }

    // Left-pads with '0' up to width w. Longer strings are returned unchanged, so zero_pad_to(2,
    // "a5") stays "a5" and zero_pad_to(2, "5") gives "05".
    private static String zero_pad_to(int w, String s) {
        while (s.length()<w) {
            s = "0"+s;
        }
        return s;
    }
    
    // Non-breaking space. It keeps bit groups from wrapping apart and gives otherwise empty
    // phrases and cells real content, so they keep a line height.
    public static final char NBSP = '\u00A0'; // &nbsp; 
    
    // Inserts NBSP after the 4th character and needs at least 4 characters; the caller guarantees
    // this by padding to 8 first.
    private static String bitgroup(String s) {
        return s.substring(0,4) + NBSP + s.substring(4);
    }

    // Returns the list for a key, creating and storing an empty one on first use, so rows of the
    // same class build up in one list.
    private static ArrayList<JSONObject> getOrCreateListInMap(TreeMap<String, ArrayList<JSONObject>> map, String key) {
        ArrayList<JSONObject> r = map.get(key);
        if (r==null) {
            r = new ArrayList<JSONObject>();
            map.put(key, r);
        }
        return r;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Table stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private static final int ALIGN_RIGHT = 1;
    // Style values are bit flags: cell() tests the ALIGN_RIGHT bit, and NORMAL (0) means left
    // aligned.
    private static final int NORMAL = 0;
    
    // Field names are read from each row object by position. Each array must be as long as its
    // matching name and style arrays, because addTable indexes styles by field index and
    // prepareTable indexes styles by header index.
    private static final String[] ALARMS_COL_FIELDS  = new String[] { "type" , "description" };
    private static final String[] VALUES_COL_FIELDS  = new String[] { "name" ,      "value" };
    private static final String[] CLASS_COL_FIELDS   = new String[] { "id"   ,        "dec", "hex", "bin" };
    // Id is left aligned and the three numeric renderings are right aligned, so digits line up
    // down each column.
    private static final int   [] CLASS_COL_STYLES   = new int[]    { NORMAL ,ALIGN_RIGHT, ALIGN_RIGHT, ALIGN_RIGHT };
    private static final String[] DCD_COL_FIELDS     = new String[] { "id",   "values" };
    private static final int   [] DCD_COL_STYLES     = new int[]    { NORMAL, NORMAL };

    // Byte classes printed in expert reports, in this order. Classes not listed here are dropped
    // from the PDF.
    private static final int[] CLASS_VALID_CLASSES =
        new int[] { 2, 4, 5, 7, 11, 12, 13, 14, 15, 16 };
    
    // Orders class rows by their id parsed as an int. A non-numeric id throws
    // NumberFormatException from inside Collections.sort.
    private static final Comparator<JSONObject> CLASS_ROW_COMPARATOR = 
        new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                int id1;
                int id2;
                try {
                    id1 = Integer.parseInt(o1.getString("id"));
                    id2 = Integer.parseInt(o2.getString("id"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                return id1-id2;
            }
        };
    
    // Borderless cell for the small info icons, with 10 points of padding on the left and top. The
    // cell does not wrap its content.
    private static PdfPCell createReportImageCell(Image img, int halignment) {
        PdfPCell cell = new PdfPCell();
        cell.addElement(img);
        cell.setNoWrap(true);
        cell.setBorder(0);
        cell.setHorizontalAlignment(halignment);
        cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPaddingLeft(10);
        cell.setPaddingTop(10);
        return cell;
    }
    
    // Borderless, non-wrapping cell for a label and value paragraph, aligned to the top. The right
    // padding of 20 separates it from the next cell.
    private static PdfPCell createReportInfoCell(Paragraph par, int halignment) {
        PdfPCell cell = new PdfPCell();
        cell.addElement(par);
        cell.setNoWrap(true);
        cell.setBorder(0);
        cell.setHorizontalAlignment(halignment);
        cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
        cell.setPaddingRight(20);
        return cell;
    }

    // Wraps one iText Document and its PdfWriter and offers one method per report section, each
    // appending to the current position in the document. Table rows are zebra-shaded by row index,
    // and header rows use bold text on a white background.
    static class PdfBuilder {
        
        
        private static final Color CELL_HEADER_BG = Color.WHITE;
        /**
         * Even data rows (0, 2, 4, …) are light grey and odd rows white, so the first data row
         * under the header is grey.
         */
        private static final Color CELL_EVEN_BG   = new Color(0xE6,0xE6,0xE6);
        private static final Color CELL_ODD_BG    = Color.WHITE;
        
        /**
         * Both are set to null by close, so any call after close fails on a null reference instead
         * of writing to a finished document.
         */
        private Document  document;
        private PdfWriter writer;
        
        /**
         * headerTitleFont and largeTxtFont are package-visible because the anonymous header class
         * and the cell helpers read them.
         */
        final Font headerTitleFont;               
        final Font largeTxtFont;  
        private final Font parHdrFont;
        private final Font txtFont;    
        private final Font txtBoldFont;  
        private final Font cellHdrFont;
        private final Font cellFont;
        
        /**
         * A4 page with margins of 50 points on the left, right and top and 40 at the bottom.
         * getInstance binds the writer to dest, so every page goes to that stream.
         */
        public PdfBuilder(OutputStream dest, ResourceAccessor res) throws DocumentException {
            this.document = new Document(PageSize.A4, 50, 50, 50, 40);
            writer = PdfWriter.getInstance(document, dest);

            BaseFont baseFont = res.getBaseFont();
                        
            headerTitleFont = new Font(baseFont,22,Font.NORMAL);
            largeTxtFont = new Font(baseFont,10,Font.NORMAL);
            parHdrFont = new Font   (baseFont, 10, Font.BOLD, Color.BLACK);
            // txtFont is bold, the same as txtBoldFont, so notes and captions added through text()
            // print in bold.
            txtFont = new Font   (baseFont, 10, Font.BOLD);
            txtBoldFont = new Font   (baseFont, 10, Font.BOLD);
        	cellHdrFont = new Font   (baseFont, 10, Font.BOLD,   Color.BLACK);
            cellFont    = new Font   (baseFont, 10, Font.NORMAL, Color.BLACK);
        }

        /**
         * iText skips a page break when the current page is still empty, so repeated calls do not
         * create blank pages.
         */
        public void newPage() {
			document.newPage();			
		}

		public void open() throws DocumentException {
            document.open();
        }
        
        /**
         * Closing the document flushes the last page to the destination stream.
         */
        public void close() throws DocumentException {
            document.close();
            document = null;
            writer   = null;
        }
        
        public void addMetaData(JSONObject reportInfoNode) throws JSONException  {
            document.addTitle(reportInfoNode.getString("Title"));             
            document.addAuthor(reportInfoNode.getString("Name"));
        }
        
        /**
         * The header is an anonymous HeaderFooter whose paragraph() returns a 2x2 table: the
         * localized title on the left and the date on the right with a 1-point rule under both,
         * then a row of NBSP spacer cells. headerTitle and date are captured once and reused on
         * every page.
         */
        public void setupHeader(ResourceAccessor resources, String date) 
            throws JSONException, DocumentException {
            
            final String headerTitle = resources.getString("report.pdf.header");
         
            HeaderFooter header = 
                new HeaderFooter(
                    new Phrase(""),
                    new Phrase("")) 
            {
                @Override
                public Paragraph paragraph() {
                    Paragraph p = new Paragraph();
                    PdfPTable tab = new PdfPTable(2);
                        tab.setSpacingBefore(12);
                        tab.setSpacingAfter(12);
                    tab.setWidthPercentage(100);
                        tab.addCell(topCell(headerTitle, headerTitleFont, Element.ALIGN_LEFT));
                        tab.addCell(topCell(date, headerTitleFont, Element.ALIGN_RIGHT));
                        tab.addCell(bottomCell());
                        tab.addCell(bottomCell());
                    p.add(tab);
                    return p;
                }

                private PdfPCell topCell(String txt, Font font, int halign) {
                    PdfPCell c = new PdfPCell(new Phrase(txt, font));
                    c.setHorizontalAlignment(halign);
                    c.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM); 
                    c.setBorder(PdfPCell.BOTTOM);
                    c.setBorderWidth(1);
                    c.setPaddingBottom(4);
                    return c;
                }
                
                private PdfPCell bottomCell() {
                    // The NBSP gives the spacer row a line of height in largeTxtFont; an empty
                    // phrase would leave the row with almost no height.
                    PdfPCell c = new PdfPCell(new Phrase(NBSP+"",largeTxtFont));
                    c.setBorder(0);
                    return c;
                }
            };
            // The border is removed so that the only rule under the header is the bottom border of
            // the table cells.
            header.setBorder(0);
            header.setAlignment(Element.ALIGN_RIGHT);
            document.setHeader(header);
        }
        
        /**
         * One row of a 12-column table: icon, label and value, four empty cells, then the same
         * again for the date. The 6 + 6 cells fill exactly one row. Each column gets 1/12 of the
         * width, and the non-wrapping text cells extend over the empty cells beside them. The
         * "Date" label is a literal, not a resource string.
         */
        public void addTitleDate(String title,String date, ResourceAccessor resources) throws JSONException, DocumentException {
                PdfPTable table = new PdfPTable(12);
                table.setSpacingBefore(5);
                table.setWidthPercentage(100);
               
                // Title and date, each with an icon
                	Image img = resources.getReportInfoImage("title");
                	// The icon is scaled to fit within 25 x 25 points, keeping its aspect ratio.
                	img.scaleToFit(25, 25);
                	img.setBorderWidth(1);
                PdfPCell cellTitleImg = createReportImageCell(img,Element.ALIGN_LEFT);
                
                Paragraph parTitle = new Paragraph();
                parTitle.add(largeText(resources.getString("report.title")));
         		parTitle.add(parHeader(title));
         		PdfPCell cellTitle = createReportInfoCell(parTitle,Element.ALIGN_LEFT);	
         		
         		Image imgDt = resources.getReportInfoImage("date");
         		imgDt.scaleToFit(25, 25);
         		imgDt.setBorderWidth(1);
         		PdfPCell dtImg  = createReportImageCell(imgDt,Element.ALIGN_LEFT);

         		Paragraph parDt = new Paragraph();
         		parDt.add(largeText("Date"));
         		parDt.add(parHeader(date));
         		PdfPCell cellDt = createReportInfoCell(parDt,Element.ALIGN_LEFT);	
         		
         		// Two newlines give the filler cell the same height as a label and value cell. The
         		// same cell object is added to the table several times.
         		Paragraph empty = new Paragraph();
         		empty.add(emptyLine());
         		empty.add(emptyLine());
         		PdfPCell cellEmpty = createReportInfoCell(empty,Element.ALIGN_LEFT);	
                
                table.addCell(cellTitleImg);
                table.addCell(cellTitle);
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                
                table.addCell(dtImg);
                table.addCell(cellDt);	
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 

                document.add(table);
            }
            
            /**
             * Same 12-cell layout as addTitleDate, with author and image count. "Number of images"
             * is a literal label.
             */
            public void addAuthorNoofImages(String Name,String noofImages, ResourceAccessor resources) throws JSONException, DocumentException {
                PdfPTable table = new PdfPTable(12);
                table.setSpacingBefore(10);
                table.setWidthPercentage(100);
               
                // Author and number of images
                	Image authorImg = resources.getReportInfoImage("author");
                	authorImg.scaleToFit(25, 25);
                	authorImg.setBorderWidth(1);
                PdfPCell authorImage = createReportImageCell(authorImg,Element.ALIGN_LEFT);
      
                Paragraph parAuthor = new Paragraph();
                parAuthor.add(largeText(resources.getString("report.author")));
         		parAuthor.add(parHeader(Name));
         		PdfPCell cellAuthor = createReportInfoCell(parAuthor,Element.ALIGN_LEFT);	
         		
         		Image lamp = resources.getReportInfoImage("number");
         		lamp.scaleToFit(25, 25);
         		lamp.setBorderWidth(1);
            	PdfPCell imgLamp  = createReportImageCell(lamp,Element.ALIGN_LEFT);
         		
         		Paragraph parNoofimages = new Paragraph();
         		parNoofimages.add(largeText("Number of images"));
         		parNoofimages.add(parHeader(noofImages));
         		PdfPCell cellNoofimages = createReportInfoCell(parNoofimages,Element.ALIGN_LEFT);	
         		
         		Paragraph empty = new Paragraph();
         		empty.add(emptyLine());
         		empty.add(emptyLine());
         		PdfPCell cellEmpty = createReportInfoCell(empty,Element.ALIGN_LEFT);	
                
                table.addCell(authorImage);
                table.addCell(cellAuthor);
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                
                table.addCell(imgLamp);
                table.addCell(cellNoofimages);	
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                
                document.add(table);  
            }
            
            /**
             * Same 12-cell layout, showing the service report ID next to the warranty. Both icons
             * come from the "author" image, and the ID label uses the resource key
             * "report.service.reprot.id" exactly as written.
             */
            public void addServiceReportIDWarranty(String ReportID,String Warranty, ResourceAccessor resources) throws JSONException, DocumentException {
                PdfPTable table = new PdfPTable(12);
                table.setSpacingBefore(10);
                table.setWidthPercentage(100);
               
                // Service report ID and warranty
                	Image authorImg = resources.getReportInfoImage("author");
                	authorImg.scaleToFit(25, 25);
                	authorImg.setBorderWidth(1);
                PdfPCell authorImage = createReportImageCell(authorImg,Element.ALIGN_LEFT);
      
                Paragraph parAuthor = new Paragraph();
                parAuthor.add(largeText(resources.getString("report.service.reprot.id")));
         		parAuthor.add(parHeader(ReportID));
         		PdfPCell cellAuthor = createReportInfoCell(parAuthor,Element.ALIGN_LEFT);	
         		
         		Image lamp = resources.getReportInfoImage("author");
         		lamp.scaleToFit(25, 25);
         		lamp.setBorderWidth(1);
            	PdfPCell imgLamp  = createReportImageCell(lamp,Element.ALIGN_LEFT);
         		
         		Paragraph parNoofimages = new Paragraph();
         		parNoofimages.add(largeText("Warranty"));
         		parNoofimages.add(parHeader(Warranty));
         		PdfPCell cellNoofimages = createReportInfoCell(parNoofimages,Element.ALIGN_LEFT);	
         		
         		Paragraph empty = new Paragraph();
         		empty.add(emptyLine());
         		empty.add(emptyLine());
         		PdfPCell cellEmpty = createReportInfoCell(empty,Element.ALIGN_LEFT);	
                
                table.addCell(authorImage);
                table.addCell(cellAuthor);
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                
                table.addCell(imgLamp);
                table.addCell(cellNoofimages);	
                table.addCell(cellEmpty);
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                table.addCell(cellEmpty); 
                
                document.add(table);
            }
            
            /**
             * Same 12-cell layout with lifecycle phase and maintenance reason. Both labels are
             * literals and both icons are the "author" image. An empty maintenance value still
             * draws its label.
             */
            public void addLifecycleMaintainence(String lifecycle,String maintainence, ResourceAccessor resources) throws JSONException, DocumentException {
            	 PdfPTable table = new PdfPTable(12);
                 table.setSpacingBefore(10);
                 table.setWidthPercentage(100);
                 
                 // Lifecycle phase and maintenance/service reason
                 Image authorImg1 = resources.getReportInfoImage("author");
                 authorImg1.scaleToFit(25, 25);
                 authorImg1.setBorderWidth(1);
                 PdfPCell authorImage1 = createReportImageCell(authorImg1,Element.ALIGN_LEFT);
       
                 Paragraph parAuthor1 = new Paragraph();
                 parAuthor1.add(largeText("Lifecycle phase"));
	         	 parAuthor1.add(parHeader(lifecycle));

	         	 PdfPCell cellAuthor1 = createReportInfoCell(parAuthor1,Element.ALIGN_LEFT);	
	          		
	          	 Image lamp1 = resources.getReportInfoImage("author");
	          	 lamp1.scaleToFit(25, 25);
	          	 lamp1.setBorderWidth(1);
	          	 PdfPCell imgLamp1  = createReportImageCell(lamp1,Element.ALIGN_LEFT);
	          		
	          	 Paragraph parNoofimages1 = new Paragraph();
	          	 parNoofimages1.add(largeText("Maintenance/Service reason"));
	             parNoofimages1.add(parHeader(maintainence));
	             PdfPCell cellNoofimages1 = createReportInfoCell(parNoofimages1,Element.ALIGN_LEFT);	
	          		
	             Paragraph empty1 = new Paragraph();
	             empty1.add(emptyLine());
	             empty1.add(emptyLine());
	             PdfPCell cellEmpty1 = createReportInfoCell(empty1,Element.ALIGN_LEFT);	
	                 
	             table.addCell(authorImage1);
	             table.addCell(cellAuthor1);
	             table.addCell(cellEmpty1);
	             table.addCell(cellEmpty1); 
	             table.addCell(cellEmpty1); 
	             table.addCell(cellEmpty1); 
	                 
	             table.addCell(imgLamp1);
	             table.addCell(cellNoofimages1);	
	             table.addCell(cellEmpty1);
	             table.addCell(cellEmpty1); 
	             table.addCell(cellEmpty1); 
	             table.addCell(cellEmpty1); 	                
	             
	             document.add(table);
            }
            
            /**
             * Adds a blank line, the literal label and the value as a stand-alone paragraph
             * outside any table.
             */
            public void addLifecycle_phase(String lifeCyclePhase, ResourceAccessor resources) throws JSONException, DocumentException {
                Paragraph p = new Paragraph();
                p.add(emptyLine());
            	p.add(largeText("Lifecycle phase"));
         		p.add(parHeader(lifeCyclePhase));
         		document.add(p);
            }
            
            /**
             * Same paragraph form as addLifecycle_phase, under the maintenance label. The
             * parameter holds the maintenance text.
             */
            public void addMaintenance_phase(String lifeCyclePhase, ResourceAccessor resources) throws JSONException, DocumentException {
                Paragraph p = new Paragraph();
                p.add(emptyLine());
                p.add(largeText("Maintenance/Service reason"));
         		p.add(parHeader(lifeCyclePhase));
         		document.add(p);
            }
            
            /**
             * Same paragraph form, under the literal "Warranty" label.
             */
            public void addWarranty(String lifeCyclePhase, ResourceAccessor resources) throws JSONException, DocumentException {
                Paragraph p = new Paragraph();
                p.add(emptyLine());
                p.add(largeText("Warranty"));
         		p.add(parHeader(lifeCyclePhase));
         		document.add(p);
            }
            
            /**
             * Null, empty or whitespace-only notes add nothing. Otherwise the localized title is
             * followed by the notes in txtFont.
             */
            public void addNotes(String notes, ResourceAccessor resources) throws JSONException, DocumentException {
            	if(notes!=null && !"".equals(notes.trim())){
            		Paragraph p = new Paragraph();
            		p.add(emptyLine());
            		p.add(largeText(resources.getString("report.notes.title")));
            		p.add(text(notes)); 	
            		document.add(p);
            	}
            }
            
            /**
             * One page per histogram entry: newPage comes before the caption and image are added,
             * so each histogram starts on a fresh page. The image at each entry's "Uri" is
             * stretched to exactly 450 x 325 points, Histogram3DTable gets the document, the table
             * and the entry index, and a footer logo cell with 100 points of top padding follows.
             * The caption number j always equals i + 1.
             */
            public void add3dHistograms(JSONObject root, JSONArray src, ResourceAccessor resources) throws JSONException, DocumentException {
            	Image img= null;
            	int j = 1;
            	if(src!=null && src.length()!=0){
            		for(int i=0;i<src.length();i++){
            		Paragraph p = new Paragraph();
            		p.add(emptyLine());
                    p.add(text("Histogram " +(j)));
                    p.add(emptyLine());        		
                    PdfPCell sigcell;
                    PdfPTable sigLineTable = new PdfPTable(1);
                    sigLineTable.setSpacingBefore(2);
                    sigLineTable.setWidthPercentage(100);
                    Phrase img_row = new Phrase();
                    document.newPage();
                    JSONObject o= (JSONObject) src.get(i);
                    String filePath = o.getString("Uri");
                    img= resources.getImage(filePath);
                    img.scaleAbsolute(450f, 325f);
                    img.setBorderWidth(8);
                	// A Chunk built with changeLeading set to true lets the line grow to the image
                	// height, so the image is not clipped inside the phrase.
                	img_row.add(new Chunk(img, 0, 0, true));
                	sigcell = new PdfPCell(new Phrase(img_row));
                	sigcell.setBorder(PdfPCell.NO_BORDER);
                	sigcell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                	sigLineTable.addCell(sigcell);
                         // Histogram stamp table
                          Histogram3DTable mHistogram3dTable = new Histogram3DTable();
                          mHistogram3dTable.generateTable(root, i, document, sigLineTable, resources);	

                            // Footer logo
                            Image footimage = resources.getFooterLogo("right");
                            footimage.scaleToFit(500, 200);
                            footimage.setBorderWidth(10);
                            PdfPCell footsigcell = new PdfPCell(footimage);
                            footsigcell.setBorder(0);
                            footsigcell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
                            footsigcell.setPaddingTop(100);
                            sigLineTable.addCell(footsigcell);
                   
                    document.add(p);
                    document.add(sigLineTable);
                    j++;
            		}	
            	}          	  
           
            }
            	
            /**
             * One page per photo, each with a caption "Image n", the photo and the footer logo.
             * URIs containing "http" are downloaded and re-encoded; all others are loaded through
             * the resource accessor.
             */
            public void addPhotos(JSONArray src, ResourceAccessor resources) throws JSONException, DocumentException {
            	int j =1;
            	Log.i("ReportV2", "Total Images: "+src.length());
            	for(int i=0;i<src.length();i++){
            		Paragraph p = new Paragraph();
            		p.add(emptyLine());
                    p.add(text("Image " +(j)));
                    p.add(emptyLine());
                    PdfPCell sigcell;
                    document.newPage();
                    PdfPTable sigLineTable = new PdfPTable(1);
                    sigLineTable.setSpacingBefore(2);
                    sigLineTable.setWidthPercentage(100);
                    Phrase img_row = new Phrase();
                  
                         if (src.length() > 0) {
                         JSONObject o= (JSONObject) src.get(i); 
    	
                        Image image = null;
                        // Remote images are downloaded and re-encoded as PNG
                        if (o.getString("Uri").contains("http")) {
                    		String filePath = o.getString("Uri").toString().replaceAll("file:///https%3A", "https:/");
            				URL newurl = null;
            				try 
            				{
            					newurl = new URL(filePath);
            				} 
            				catch (MalformedURLException e) 
            				{
            					e.printStackTrace();
            				}
            				try 
            				{
            					ByteArrayOutputStream stream = new ByteArrayOutputStream();
            				    Bitmap bitmap;
            					// The stream is closed in its finally even if decoding fails. The
            					// decoded bitmap is written out as PNG, and iText reads those
            					// bytes as an image.
            					InputStream in = newurl.openConnection().getInputStream();
            					try {
            						bitmap = BitmapFactory.decodeStream(in);
            					} finally {
            						in.close();
            					}
            					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            					image = Image.getInstance(stream.toByteArray());
            					
            				} 
            				catch (Exception e) 
            				{
            					// A failed download or decode, including a URI that does not parse
            					// as a URL, is caught here and leaves image null. The page is
            					// still produced with its caption and footer logo but no photo.
            					e.printStackTrace();
            				}
            			} else 
            			{
                           image = resources.getImage(o.getString("Uri"));
            			}
                        Log.i("vvvvvvv", "*************** Image created**************");
                        if (image != null) {
                        // The photo is stretched to exactly 475 x 325 points, so photos with other
                        // proportions are distorted.
                        image.scaleAbsolute(475f, 325f);
                        image.setBorderWidth(8);
                        Log.i("vvvvvvv", "*************** Start : Image row add**************");
                    	// From the second photo on, a text line holding a single space is placed
                    	// in front of the image inside the phrase.
                    	if(i>0)
                    		img_row.add(text(" "));
                        
                	   img_row.add(new Chunk(image, 0, 0, true));
                        }
                	   Log.i("vvvvvvv", "*************** End : Image row add**************");
                }
                	   sigcell = new PdfPCell(new Phrase(img_row));
                	   sigcell.setBorder(PdfPCell.NO_BORDER);
                	   sigcell.setHorizontalAlignment(PdfPCell.ALIGN_TOP);
                	   sigLineTable.addCell(sigcell);
                	   Log.i("vvvvvvv", "*************** Added to table**************");
                    
                            // Footer logo
                            Image footimage = resources.getFooterLogo("right");
                            footimage.scaleToFit(500, 200);
                            footimage.setBorderWidth(10);
                            PdfPCell footsigcell = new PdfPCell(footimage);
                            footsigcell.setBorder(0);
                            footsigcell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
                            // The large top padding pushes the logo toward the bottom of the photo
                            // page.
                            footsigcell.setPaddingTop(240);
                            sigLineTable.addCell(footsigcell);
                   
                    document.add(p);
                    document.add(sigLineTable);
                    j++;
            	}	
            }
        
        /**
         * Shortcut for the seven-argument addTable with the width set to 100 percent.
         */
        public void addTable(String title, JSONArray src, String[] col_fields, String[] col_names, int[] col_styles, float[] colWidths) 
            throws JSONException, DocumentException {
            addTable(100f, title,src,col_fields,col_names,col_styles,colWidths);
        }
        
        /**
         * Key/value layout: each key of each row object becomes one row with a key cell and a
         * value cell, so colNames should have two entries for cells to line up. Both cells use
         * col_styles[0], and shading follows the object index r, so all keys of one object share a
         * shade. getString throws if a value is JSON null.
         */
        public void addTable(String title, JSONArray src, String[] colNames, int[] col_styles) 
            throws DocumentException, JSONException 
        {
            if (src != null) {
                addTableHeader(title);
                PdfPTable tab = prepareTable(100,colNames,col_styles);
                tab.setHorizontalAlignment(Element.ALIGN_LEFT);
                for (int r=0;r<src.length();r++) {
                     JSONObject o = src.getJSONObject(r);
                    Iterator<String> it = o.keys();
                    while (it.hasNext()) {
                        String k = it.next();
                        tab.addCell(cell(r, k,
                            (col_styles==null) ? NORMAL : col_styles[0]));
                        tab.addCell(cell(r, o.getString(k),
                            (col_styles==null) ? NORMAL : col_styles[0]));
                    }
                }
                document.add(tab);
            }
        }
        
        /**
         * Main table builder. A null src adds nothing, not even the title. Each row gets one cell
         * per entry in col_fields, and missing or null fields print as "".
         */
        public void addTable(float width_pct, String title, JSONArray src, String[] col_fields, String[] col_names, int[] col_styles, float[] colWidths) 
            throws JSONException, DocumentException 
        {
            if (src != null) {
                addTableHeader(title);
                PdfPTable tab = prepareTable(width_pct,col_names,col_styles);
                tab.setHorizontalAlignment(Element.ALIGN_LEFT);
                if (colWidths!=null) {
                    // When colWidths is given, the array goes to setTotalWidth as column widths.
                    tab.setTotalWidth(colWidths);
                }
                for (int r=0;r<src.length();r++) {
                    JSONObject row_src = src.getJSONObject(r);
                    for (int c=0;c<col_fields.length;c++) {
                        tab.addCell(cell(r, 
                            getString(row_src, col_fields[c], ""),
                            (col_styles==null) ? NORMAL : col_styles[c]));
                    }
                }
                document.add(tab);
            }
        }
        
        /**
         * Returns def when the key is missing or holds JSON null, otherwise the value as a string.
         * For example, {"unit":null} with def "" gives "".
         */
        public static String getString(JSONObject o, String key, String def) throws JSONException {
        	return (((!o.has(key))||o.isNull(key)) ? def : o.getString(key));
        }

        /**
         * A blank line and then the title in largeTxtFont, added as its own paragraph before the
         * table.
         */
        private void addTableHeader(String title) throws DocumentException {
            Paragraph par = new Paragraph();
            par.add(emptyLine());
            par.add(largeText(title));
            document.add(par);
           
        }

        /**
         * The column count equals col_names.length. setHeaderRows(1) makes the header row repeat
         * at the top of every page the table runs onto. Header cells are built with row number -1,
         * which selects the header font and background.
         */
        private PdfPTable prepareTable(float width_pct, String[] col_names, int[] col_styles) {
            PdfPTable tab = new PdfPTable(col_names.length);
            tab.setSpacingBefore(12);
            tab.setSpacingAfter(12);
            tab.setWidthPercentage(width_pct);
            // Must follow the header cells' meaning: the first row added becomes the repeated
            // header, so the header cells are added before any data row.
            tab.setHeaderRows(1);
            for (int c=0;c<col_names.length;c++) {
                tab.addCell(cell(-1, col_names[c],
                    (col_styles==null) ? NORMAL : col_styles[c]));
            }
            return tab;
        }

        /**
         * Places the signature table so that it ends at the bottom margin, and draws a centered
         * signature caption line at a fixed position over it. For example, at y=500 with a
         * 200-point table (240 with the +40 allowance) and a bottom margin of 40, the skip is 220,
         * and the line sits at 500 - 220 - 120 + 10 = 170.
         */
        public void addSignatureAndLogos(JSONObject signatureNode, ResourceAccessor resources) throws JSONException, DocumentException {
            String signatureImageUrl = signatureNode.getString("Uri");
                PdfPTable table = createSignatureAndLogos(signatureImageUrl, resources);
                float page_width = document.right() - document.left();
                // A total width must be set before getTotalHeight can report a real height for the
                // table.
                table.setTotalWidth(page_width);
                table.setSpacingBefore(0);
                table.setSpacingAfter(0);
                // Adding an NBSP phrase forces pending content to be laid out, so
                // getVerticalPosition below reflects the current line.
                document.add(new Phrase(NBSP+""));
                float table_height = table.getTotalHeight()+40;
                // If the table and its allowance do not fit on this page, a new page is started
                // and calcVSkip is computed again below from the new position.
                if (calcVSkip(table_height)<=0) {
                    document.newPage();
                    document.add(new Phrase(NBSP+""));
                }
                table.setSpacingBefore(calcVSkip(table_height));
                
                // Narrow 200-point table whose only cell has a top border, which draws the line
                // above the "signature" caption.
                PdfPTable sigLineTable = new PdfPTable(1);
                sigLineTable.setTotalWidth(200);
                PdfPCell sigcell = new PdfPCell(new Phrase(resources.getString("report.signature")));
                sigcell.setBorder(PdfPCell.TOP);
                sigcell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                sigLineTable.addCell(sigcell);
                
                // Signature line is drawn centered, half-way into the signature table
                float yPos = 
                    writer.getVerticalPosition(true) -
                    calcVSkip(table_height) - table_height/2;
                yPos += 10;
                // writeSelectedRows draws at absolute coordinates on the direct content, outside
                // the document flow. On A4 the left edge is 50 + (495 - 200) / 2 = 197.5.
                sigLineTable.writeSelectedRows(0, -1,
                    document.leftMargin() + (page_width-sigLineTable.getTotalWidth())/2,
                    yPos,
                    writer.getDirectContent());
                
                document.add(table);
        }

        /**
         * Free vertical space left on the current page after reserving height, measured down to
         * the bottom margin. Zero or less means the content does not fit.
         */
        private float calcVSkip(float height) {
            float ypos = writer.getVerticalPosition(true);
            float page_bottom = document.bottomMargin();
            return ypos - height - page_bottom;
        }

        /**
         * Two-column table: the signature image scaled to fit 200 x 100 points spans both columns,
         * and the footer logo below it also spans both, with 30 points of top padding.
         */
        private static PdfPTable createSignatureAndLogos(String signatureImageUrl, ResourceAccessor resources) throws JSONException {
            PdfPTable table = new PdfPTable(2);
            table.setSpacingBefore(5);
            table.setWidthPercentage(100);
            
            Image img = resources.getImage(signatureImageUrl);
            img.scaleToFit(200, 100);
            img.setBorderWidth(8);
            PdfPCell sigcell = new PdfPCell(img);
            
            sigcell.setColspan(2);
            sigcell.setBorder(PdfPCell.BOTTOM);
            sigcell.setPadding(5.0f);
            sigcell.setBorderWidth(0.0f);
            sigcell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(sigcell);
            
            Image footimage = resources.getFooterLogo("right");
            footimage.scaleToFit(500, 200);
            footimage.setBorderWidth(10);
            PdfPCell footsigcell = new PdfPCell(footimage);
            footsigcell.setColspan(2);
            
            footsigcell.setBorder(0);
            footsigcell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            footsigcell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            footsigcell.setPadding(0.0f);
            footsigcell.setPaddingTop(30.0f);
            
            table.addCell(footsigcell);
            
            return table;
        }

        /**
         * Chunk.NEWLINE is a shared constant, so the same element is returned on every call.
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
         * A row number of -1 means a header cell, which uses bold text on CELL_HEADER_BG. Data
         * rows alternate grey and white by parity. For example, rownr 3 is odd and gets white. The
         * style value only changes alignment when its ALIGN_RIGHT bit is set.
         */
        private PdfPCell cell(int rownr, String s, int style) {
            final Color bg;
            if (rownr<0)         bg = CELL_HEADER_BG;
            else if ((rownr%2)==0) bg = CELL_EVEN_BG;
            else                   bg = CELL_ODD_BG;
            final Font font = (rownr<0) ? cellHdrFont : cellFont;
            PdfPCell cell = new PdfPCell(new Phrase(s, font));
            cell.setBackgroundColor(bg);
            cell.setBorder(0);
            // Padding of 3 on all sides, then the left and right sides are widened to 8. These
            // calls must stay in this order, or setPadding would reset the wider sides.
            cell.setPadding(3);
            cell.setPaddingLeft(8);
            cell.setPaddingRight(8);
            int h_alignment = PdfPCell.ALIGN_LEFT;
            if ((style & ALIGN_RIGHT)!=0) {
                h_alignment = PdfPCell.ALIGN_RIGHT;
            }
            cell.setHorizontalAlignment(h_alignment);
            return cell;
        }
    }

}
