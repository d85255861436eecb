/*
 * Turns a JSON report into a multi-page PDF on Android. It inflates table layouts, fills them with
 * report values, draws them onto PdfDocument page canvases and writes the document to a file.
 * generate resets the shared static state and hands off to createPdf, which starts the first page
 * and draws the header and title block. createPdf then passes a running vertical position through
 * a fixed sequence of table blocks, each returning the y where the next one begins. When a block's
 * estimated height would pass the page limit, pageBreak draws what was built, finishes the page
 * and opens another, and pageBreakEnd redraws the header there. Photos, histograms and the
 * optional geniState tables each begin on fresh pages, and the last open page is finished before
 * the document is written.
 */
package com.hcl.reports.pdf;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obnefen.r10k.reports.pdf.R;
import com.obnefen.r10k.reports.pdf.ResourceAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportV2GeneratorPDFImpl {
    private static final String TAG = "ReportV2";
    /**
     * The single PdfDocument being built. It is created in createPdf, and it is closed either at
     * the end of createPdf or in generate's catch after a failure.
     */
    private static PdfDocument document;
    /**
     * Page size in PDF points is 595 wide by 900 tall. Every page started by newPage gets these
     * two values.
     */
    private static final int mPageHeight = 900;
    private static final int mPageWidth = 595;
    /**
     * Height limit for blocks that flow rows. Such a block breaks the page once its running y plus
     * one more 25 px row would exceed 750. For example, at y 730 the check is 755 > 750, so the
     * page breaks before the next row.
     */
    private static final int mMaxHeight = 750;
    private static Typeface plain;
    /**
     * Every page started by newPage, in start order. getPage reads the entry at mCurrentPageCount
     * - 1, which is the same page as mCurrPage.
     */
    static ArrayList<PdfDocument.Page> mPageList;
    static Typeface mGF_Normal;
    static Typeface mGF_Bold;
    /**
     * Running y position that createPdf threads from block to block. pageBreak also sets it to 0
     * whenever it opens a new page.
     */
    static int mPostion;
    static Context context;
    /**
     * The page that is currently open for drawing. completePage finishes it, and so does the
     * finishPage call at the end of createPdf.
     */
    private static PdfDocument.Page mCurrPage;
    /**
     * Count of pages started so far. Right after newPage it equals the 1-based number of the open
     * page, and that is the number getHeader prints as "Page N".
     */
    private static int mCurrentPageCount;
    static ResourceAccessor resources;
    /**
     * Section titles chosen in createPdf. The choice depends on whether the report carries a
     * systemoperation array, which selects the pump-1 wording, or not, which selects the generic
     * wording.
     */
    static String operationDataTitle = "";
    static String setDataTitle = "";
    static String alarmsTitle = "";
    static String warningsTitle = "";
    static String valuesSettings = "";

    /**
     * Public entry point. It stores resources and the font in static fields, builds the normal and
     * bold typefaces from that font, empties the page list and resets the page count, then hands
     * the work to createPdf. Because all state is static, every call overwrites what the previous
     * call left behind.
     */
    public static void generate(JSONObject data, String path, ResourceAccessor resources, boolean geniState) throws IOException {
        try {
            Log.d(TAG, "Welcome to new report....");
            ReportV2GeneratorPDFImpl.resources = resources;
            plain = resources.getFont();
            mPageList = new ArrayList<>();
            mGF_Normal = Typeface.create(plain, Typeface.NORMAL);
            mGF_Bold = Typeface.create(plain, Typeface.BOLD);
            // Resetting the count numbers the first PageInfo as 0 and makes the header print it as
            // page 1.
            mCurrentPageCount = 0;
            createPdf(path, data, geniState);
        } catch (Exception e) {
            Log.d(TAG, "generate : " + e.getLocalizedMessage());
            if (document != null) {
                // Any failure while finishing the open page is swallowed, so that document.close
                // still runs afterwards.
                try {
                    completePage();
                } catch (Exception ignored) {
                }
                document.close();
            }
        }
    }

    /**
     * Finishes the open page when a page and a document both exist. It leaves mCurrPage set, so a
     * caller that keeps drawing follows it with newPage.
     */
    private static void completePage() {
        if (mCurrPage != null && document != null) {
            document.finishPage(mCurrPage);
        }
    }
    /**
     * Starts a page of 595 × 900 and makes it both the current page and the last list entry.
     * PageInfo receives the count before the increment, so pages are numbered 0, 1, 2 and so on.
     * After the increment, the count equals the open page's 1-based number. The method needs
     * document to be created first.
     */
    private static void newPage() {
        // Create a new page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, mCurrentPageCount).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        mCurrPage = page;
        mPageList.add(page);
        mCurrentPageCount++;
    }

    /**
     * Builds the whole report in a fixed order, feeding each block's returned y into the next
     * block. A block whose JSON key is absent draws nothing and returns its start value, with one
     * exception: getUniqueBlock also adds 25. After the flowing blocks it draws the signature and
     * footer on the current page. Photo, histogram and geniState pages follow, and then the last
     * page is finished and the file written.
     */
    private static void createPdf(String path, JSONObject data, Boolean geniState) {
        context = resources.getContext();
        mPostion = 0;
        document = new PdfDocument();
        // The first page has to exist before getHeader runs, because getPage reads the last entry
        // of mPageList.
        newPage();
        // The header returns topMargin() + 16 = 116, and that is the start y handed to the title
        // block.
        mPostion = getHeader(resources, mCurrentPageCount, 39);
        // If data has no Report object, mListObject is null. The next optJSONArray call then
        // throws, and generate's catch handles it.
        JSONObject mListObject = data.optJSONObject("Report");
        // The title block ignores the incoming y for its own placement. It returns 116 + 35 + 90 =
        // 241 when only the two mandatory title rows are shown.
        mPostion = getTitleBlock(resources, data, mPostion);
        if (mListObject.optJSONArray("Unique_product_info") != null) {
            mPostion = getUniqueBlock(resources, data, mPostion, "Unique_product_info",  resources.getString("report.pump.specific.info"), resources.getString("report.pump.info.value"), "" + resources.getString("report.unique.product.identification"));}
        if (mListObject.optJSONArray("Product_identification_info") != null) {
            mPostion = getUniqueBlock(resources, data, mPostion, "Product_identification_info",  resources.getString("report.conn.pump.info"),resources.getString("report.pump.info.value"), "" + resources.getString("report.pump.id.data"));}
        if (mListObject.optJSONArray("product_info") != null) {
            mPostion = getProductInfoBlock(resources, data, mPostion); }
        if (mListObject.optJSONArray("systemoperation") != null) {
            // The system-level blocks appear only when their arrays exist. Their titles and column
            // headings are trimmed before use.
            mPostion = getGentralBlock(resources, data, mPostion, "systemoperation", resources.getString("report.system.operation.data").trim(), resources.getString("report.value").trim(), null); }
        if (mListObject.optJSONArray("systemsetup") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "systemsetup", resources.getString("report.system.setup").trim(), resources.getString("report.value").trim(), null); }
        // The presence of systemoperation picks the pump-1 titles and clears valuesSettings.
        // Without it, the generic titles apply and valuesSettings gets the "report.values" text.
        if (mListObject.optJSONArray("systemoperation") != null) {
            operationDataTitle = resources.getString("report.pump1.operation.data"); setDataTitle = resources.getString("report.pump1.setup"); alarmsTitle = resources.getString("report.pump1.alarms");warningsTitle = resources.getString("report.pump1.warnings"); valuesSettings =""; }  else {
            operationDataTitle = resources.getString("report.operation.data"); setDataTitle = resources.getString("report.pump.setup"); alarmsTitle = resources.getString("report.alarms");warningsTitle = resources.getString("wn.Warnings"); valuesSettings = resources.getString("report.values");
            // With historical or connected-pump history data, the heading above the values block
            // changes to the "values.settings" text.
            if (mListObject.optJSONArray("historical") != null || mListObject.optJSONArray("ConnectedPumpHistoricalData") != null) valuesSettings = resources.getString("report.values.settings");}
        if (mListObject.optJSONArray("productInformationPump1") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "productInformationPump1", resources.getString("report.pump1.productinformation"),resources.getString("report.value"), null); }
        // When PumpStatus exists, the values block is titled as system setup and is followed by a
        // separate pump-status block. Otherwise, values is titled as operation data.
        if (mListObject.optJSONArray("PumpStatus") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "values", resources.getString("report.system.setup"), resources.getString("report.pump.info.value"), valuesSettings);
            mPostion = getGentralBlock(resources, data, mPostion, "PumpStatus", resources.getString("wn.Pump_status"), resources.getString("report.pump.info.value"), null);
        } else mPostion = getGentralBlock(resources, data, mPostion, "values", resources.getString("report.operation.data"), resources.getString("report.value"), valuesSettings);
        if (mListObject.optJSONArray("ConnectedPumpHistoricalData") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "ConnectedPumpHistoricalData", resources.getString("report.connected.historical.data"),resources.getString("report.pump.info.value"), null); }
        if (mListObject.optJSONArray("OtherPumpHistoricalData") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "OtherPumpHistoricalData", resources.getString("report.other.historical.data"),resources.getString("report.pump.info.value"), null); }
        if (mListObject.optJSONArray("CalenderFunctionData") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "CalenderFunctionData", resources.getString("wn.Date"), resources.getString("wn.Time"), resources.getString("report.calendar"));}
        // The pump setup block is drawn here only for reports without systemoperation. The same
        // key can also be drawn at the later syshistorical/warnings1 check.
        if (mListObject.optJSONArray("systemoperation") == null) {
            mPostion = getGentralBlock(resources, data, mPostion, "pumpsetup", setDataTitle, resources.getString("report.value"), null); }
        // pump1historical is placed here only when syshistorical is absent. When syshistorical is
        // present, the history group further down draws it instead, so it is drawn by only one of
        // the two calls.
        if (mListObject.optJSONArray("syshistorical") == null && mListObject.optJSONArray("pump1historical") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "pump1historical", resources.getString("wn.Pump_1") + " " + resources.getString("report.historical.data"), resources.getString("report.value"), null); }
        if (mListObject.optJSONArray("productInformationPump2") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "productInformationPump2", resources.getString("report.pump2.productinformation"), resources.getString("report.value"), null); }
        // This call has no guard of its own. getGentralBlock skips drawing and returns the start y
        // unchanged when product2OperationData is missing.
        mPostion = getGentralBlock(resources, data, mPostion, "product2OperationData", resources.getString("report.pump2.operation.data"), resources.getString("report.value"), null);
        // This condition requires an empty warnings1 array whenever syshistorical is present and
        // historical is not. Without a warnings1 array the block is skipped.
        if (mListObject.optJSONArray("syshistorical") != null && mListObject.optJSONArray("historical") == null && mListObject.optJSONArray("warnings1") != null && (mListObject.optJSONArray("warnings1")).length() == 0) {
            mPostion = getGentralBlock(resources, data, mPostion, "pumpsetup", setDataTitle, resources.getString("report.value"), null); }
        if (mListObject.optJSONArray("IOsetup") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "IOsetup", resources.getString("report.input.output.setup"), resources.getString("report.value"), null); }
        if (mListObject.optJSONArray("historical") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "historical", resources.getString("report.historical.data"), resources.getString("report.value"), null); }
        if (mListObject.optJSONArray("IOsetupMaster") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "IOsetupMaster", resources.getString("wn.Pump_1") + " "+ resources.getString("report.input.output.setup"), resources.getString("report.value"), null); }
        // With system history present, the system, pump 1 and pump 2 history tables are drawn
        // together in that order.
        if (mListObject.optJSONArray("syshistorical") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "syshistorical", resources.getString("report.system") + " " + resources.getString("report.historical.data"), resources.getString("report.value"), null);
            mPostion = getGentralBlock(resources, data, mPostion, "pump1historical", resources.getString("wn.Pump_1") + " " + resources.getString("report.historical.data"), resources.getString("report.value"), null);
            mPostion = getGentralBlock(resources, data, mPostion, "pump2historical", resources.getString("wn.Pump_2") + " " + resources.getString("report.historical.data"), resources.getString("report.value"), null);
        }
        // Mirror of the pump 1 case: pump2historical is drawn on its own here only when no
        // syshistorical group has already drawn it.
        if (mListObject.optJSONArray("syshistorical") == null && mListObject.optJSONArray("pump2historical") != null) {
            mPostion = getGentralBlock(resources, data, mPostion, "pump2historical", resources.getString("wn.Pump_2") + " " + resources.getString("report.historical.data"), resources.getString("report.value"), null); }
        // Only the alarms table carries the combined "Alarms and warnings" heading. The warnings
        // table gets no heading row.
        mPostion = getAlarmWarningBlock(resources, data, mPostion, "alarms", alarmsTitle, resources.getString("report.description"), resources.getString("wn.Alarms_and_warnings"));
        mPostion = getAlarmWarningBlock(resources, data, mPostion, "warnings", warningsTitle, resources.getString("report.description"), null);
        // Pump 2 alarm and warning tables appear only when their arrays hold at least one entry.
        // An empty array is skipped.
        if(mListObject.optJSONArray("alarms1") != null && (mListObject.optJSONArray("alarms1")).length() >= 1) { mPostion = getAlarmWarningBlock(resources, data, mPostion, "alarms1", resources.getString("report.pump2.alarms"), resources.getString("report.description"), null); }
        if(mListObject.optJSONArray("warnings1") != null && (Objects.requireNonNull(mListObject.optJSONArray("warnings1"))).length() >= 1) { mPostion = getAlarmWarningBlock(resources, data, mPostion, "warnings1", resources.getString("report.pump2.warnings"), resources.getString("report.description"), null); }
        if (mListObject.optJSONArray("SetupInfo") != null) {
            mPostion = getUniqueBlock(resources, data, mPostion, "SetupInfo", resources.getString("report.setup.info"),resources.getString("report.pump.info.value"),  "" + resources.getString("report.setup.info")); }
        // The signature and footer are drawn at fixed y positions on whichever page the flowing
        // blocks ended on. The y returned by the last block is not used for them.
        getSign(resources, data);
        getFooter(resources);
        // Photos and histograms each start on new pages of their own, so they are passed a start y
        // of 0. Their returned y values are not kept.
        if (mListObject != null && mListObject.optJSONArray("Photos") != null && (mListObject.optJSONArray("Photos")).length() >= 1) {
            getPhotoBlock(resources, data, 0, "values", "Test", "Test");
        }
        if (mListObject != null && mListObject.optJSONArray("histogram3d") != null && (mListObject.optJSONArray("histogram3d")).length() >= 1) {
            gethistogram3dBlock(resources, data, 0, "values", "Test", "Test");
        }
        // The geniState tables are built only on request. Raw class tables come first, then class
        // 7 strings, DCD values and class 10 objects, and each table opens a new page.
        if (geniState) {
            addGeniState(data, resources);
            addClass7Values(data, resources);
            addDcdValues(data, resources);
            addClass10Values(data, resources);
        }
        /// Finish the page
        document.finishPage(mCurrPage);

        setPageNumber();
        File mFile = new File(path);

        // An IOException from opening or writing the file is printed and not rethrown. generate
        // therefore returns normally even when no file was produced. The try-with-resources closes
        // the stream in both cases.
        try {
            try (FileOutputStream out = new FileOutputStream(mFile)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        document.close();
    }

    /**
     * Estimates a right-aligned x from a flat width of 5 px per character. For "Page 1" with B = A
     * = 0, the width is 6 × 5 = 30 and the result is 545 − 30 = 515.
     */
    private static int getRightX(String txt, int B, int A) {
        int width = (txt.length() * 5 + B + A); return rightMargin() - (width) - B;
    }

    /**
     * Non-breaking space that bitgroup puts between the two nibbles of a binary string, so the two
     * halves are kept together on one line.
     */
    public static final char NBSP = '\u00A0';

    /**
     * Returns the page most recently started. When mPageList is empty, the exception from get is
     * logged and null is returned. Most callers dereference the result directly.
     */
    private static PdfDocument.Page getPage() {
        PdfDocument.Page mPage = null;
        try {
            mPage = mPageList.get(mCurrentPageCount - 1);
        } catch (Exception e) {
            Log.d(TAG, "getPage Error: " + e.getMessage());
        }
        return mPage;
    }

    /**
     * Draws the report title at (50, 100) in 22 pt, a right-aligned "Page N" in 12 pt and a 1 px
     * rule at y 115 from x 50 to 545. Coordinates are relative to the canvas's current
     * translation. The finally block returns 116 even if drawing failed.
     */
    private static int getHeader(ResourceAccessor resources, int pageNumber, int mCurrTotalPage) {
        Canvas canvas = getPage().getCanvas();
        Paint paint = new Paint();
        try {
            String headerTitle = resources.getString("report.pdf.header");
            paint.setTypeface(mGF_Normal);
            paint.setColor(Color.BLACK);
            paint.setTextSize(22);
            canvas.drawText(headerTitle, leftMargin(), topMargin(), paint);
            paint.setTextSize(12);
            String pageText = "Page " + pageNumber;
            canvas.drawText(pageText, getRightX(pageText, 0, 0), topMargin(), paint);
            paint.setStrokeWidth(1);
            canvas.drawLine(leftMargin(), topMargin() + 15, rightMargin(), topMargin() + 15, paint);
        } catch (Exception e) {
            Log.d(TAG, "getHeader Error: " + e.getMessage());
        } finally {
            return topMargin() + 16;
        }
    }

    /**
     * Draws the reporter summary: three rows of icon/label/value cells taken from
     * Report.ReporterInfo (or data itself when there is no Report), plus an optional notes table.
     * It returns mStartValue + 35 + 90, then adds 45 for each optional row shown. For example, a
     * service ID plus notes from 116 gives 116 + 35 + 90 + 45 + 45 + 45 = 376. If anything throws
     * before mLineInc is set, such as a missing ReporterInfo, the method returns 0.
     */
    private static int getTitleBlock(ResourceAccessor resources, JSONObject mData, int mStartValue) {
        // Get the canvas to draw on
        Canvas canvas = mCurrPage.getCanvas();
        int mLineInc = 0;
        try {
            JSONObject mMainObj = mData.optJSONObject("Report");

            JSONObject mListObject = null;
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // getJSONObject throws when ReporterInfo is absent. The catch then returns 0, and the
            // following blocks, which also require ReporterInfo, draw nothing.
            JSONObject mObj = mListObject.getJSONObject("ReporterInfo");

            // Blank values are filled in only for an entirely empty object, because the later
            // getString calls throw on missing keys. These puts write into the ReporterInfo object
            // held by the caller's data. An object that has some keys but lacks one of these still
            // fails.
            if (mObj.length() == 0) {
                // fill in blank data
                mObj.put("Name", "");
                mObj.put("Title", "");
                mObj.put("NoOfImages", "");
                mObj.put("Notes", "");
                mObj.put("ServiceReportID", "");
                mObj.put("Warranty", "");
                mObj.put("Lifecyclephase", "");
                mObj.put("Maintenance", "");
                mObj.put("Date", "");
            }

            // An empty Date is replaced with the current time in the "MMM dd, yyyy hh:mm a"
            // pattern, using the default locale.
            String dateCreated = mObj.get("Date").toString();
            if (dateCreated.isEmpty()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
                dateCreated = simpleDateFormat.format(new Date());
            }
            canvas.save();

            // The title block is pinned at (50, 140), which is the 100 px top margin plus the 15
            // px header rule plus 25, whatever start y was passed in.
            canvas.translate(leftMargin(), topMargin() + 15 + 25);
            mLineInc = mStartValue + 35;
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rightMargin(), mPageHeight));

            LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Context c = resources.getContext();
            XmlResourceParser layout = c.getResources().getLayout(R.layout.title_elements_notes);
            View mView = i.inflate(layout, null);
            mView.setLayoutParams(new FrameLayout.LayoutParams(rightMargin(), FrameLayout.LayoutParams.WRAP_CONTENT));

            TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
            TableLayout mNoteTable = (TableLayout) mView.findViewById(R.id.note_table_layout);
            TableRow mTitleRow = new TableRow(context);
            TableRow mSubRow = new TableRow(context);
            TableRow mSubRow2 = new TableRow(context);
            TableRow mSubRow3 = new TableRow(context);
            boolean mDisplaySubRow2 = false;
            boolean mDisplaySubRow1 = false;
            // Twelve cases fill three cells per row: title, author and blank; date, image count
            // and blank; service ID, warranty and blank; lifecycle, maintenance and blank. Index
            // 12 matches no case and does nothing.
            for (int i1 = 0; i1 < 13; i1++) {
                switch (i1) {
                    case 0:
                        // A blank or whitespace-only Title is shown as "Unknown". The other fields
                        // fall back to an empty string instead.
                        String title = mObj.getString("Title") != null && !mObj.getString("Title").trim().equalsIgnoreCase("") ?
                                mObj.getString("Title").trim() :
                                "Unknown";
                        View titleText = getTitleRow(resources.getString("report.title"), title, resources.getReportImage("title"), resources);
                        mTitleRow.addView(titleText);
                        break;
                    case 1:
                        String Name = mObj.getString("Name") != null && !mObj.getString("Name").trim().equalsIgnoreCase("") ?
                                mObj.getString("Name").trim() :
                                "";
                        String mStrLBL = "";
                        View authorText = getTitleRow(resources.getString("report.author"), Name, resources.getReportImage("author"), resources);
                        mTitleRow.addView(authorText);
                        break;
                    case 2:
                        mStrLBL = "";
                        View emptyText = getTitleRow(mStrLBL, "", 0, resources);
                        mTitleRow.addView(emptyText);
                        break;
                    case 3:
                        String copyDate = dateCreated;
                        mStrLBL = resources.getString("wn.Date");
                        View datText = getTitleRow(mStrLBL, copyDate, resources.getReportImage("date"), resources);

                        mSubRow.addView(datText);
                        break;
                    case 4:
                        String noOfImages = mObj.getString("NoOfImages") != null && !mObj.getString("NoOfImages").trim().equalsIgnoreCase("") ?
                                mObj.getString("NoOfImages").trim() :
                                "";
                        mStrLBL = resources.getString("report_noofImg_text");
                        View mNumbers = getTitleRow(mStrLBL, noOfImages, resources.getReportImage("number"), resources);
                        mSubRow.addView(mNumbers);
                        break;
                    case 5:
                        mStrLBL = "";
                        View emptyText2 = getTitleRow(mStrLBL, "", 0, resources);
                        mSubRow.addView(emptyText2);
                        break;
                    case 6:
                        String serviceReport = resources.getString("report.service.reprot.id");
                        String mServiceStr = mObj.getString("ServiceReportID") != null && !mObj.getString("ServiceReportID").trim().equalsIgnoreCase("") ?
                                mObj.getString("ServiceReportID").trim() :
                                "";
                        int imgID = resources.getReportImage("service");


                        // Row 2 is shown only for a non-blank service ID. A value of exactly "-"
                        // still passes this check and shows the row, but the dash is removed, so
                        // the cell is empty.
                        if (mServiceStr != null && mServiceStr.trim().length() > 0) {
                            if (mServiceStr.equals("-")) mServiceStr = mServiceStr.replace("-", "");
                            mSubRow2.addView(getTitleRow(serviceReport, mServiceStr, imgID, resources));
                            mDisplaySubRow2 = true;
                        }
                        break;
                    case 7:
                        String warranty = resources.getString("report.warranty");
                        String mWarrantyStr = mObj.getString("Warranty") != null && !mObj.getString("Warranty").trim().equalsIgnoreCase("") ?
                                mObj.getString("Warranty").trim() :
                                "";
                        // Without a warranty, a blank cell stands in only when row 2 is shown, so
                        // the row still has three cells once case 8 adds its blank.
                        imgID = resources.getReportImage("warranty");
                        if (mWarrantyStr != null && mWarrantyStr.trim().length() > 0) {
                            mSubRow2.addView(getTitleRow(warranty, mWarrantyStr, imgID, resources));
                        } else {
                            if (mDisplaySubRow2) mSubRow2.addView(getTitleRow("", "", 0, resources));
                        }

                        break;
                    case 8:
                        mSubRow2.addView(getTitleRow("", "", 0, resources));
                        break;
                    case 9:
                        String lifecycle = resources.getString("wn.Lifecycle");
                        String mLifeStr = mObj.getString("Lifecyclephase") != null && !mObj.getString("Lifecyclephase").trim().equalsIgnoreCase("") ?
                                mObj.getString("Lifecyclephase").trim() :
                                "";
                        imgID = resources.getReportImage("lifecycle");
                        if (mLifeStr != null && mLifeStr.trim().length() > 0) {
                            mSubRow3.addView(getTitleRow(lifecycle, mLifeStr, imgID, resources));
                        } else {
                            mSubRow3.addView(getTitleRow(lifecycle, "", imgID, resources));
                        }
                        // Row 3 (lifecycle and maintenance) is shown whenever row 2 is shown. Case
                        // 10 can also turn it on by itself.
                        if (mDisplaySubRow2) mDisplaySubRow1 = true;
                        break;
                    case 10:
                        String maintenance = resources.getString("report.maintenance.service");
                        String mMaintenanceStr = mObj.getString("Maintenance") != null && !mObj.getString("Maintenance").trim().equalsIgnoreCase("") ?
                                mObj.getString("Maintenance").trim() :
                                "";
                        // optString yields "" for a missing OtherParts, so this field is optional,
                        // unlike Maintenance.
                        String mOtherStr = mObj.optString("OtherParts") != null && !mObj.optString("OtherParts").trim().equalsIgnoreCase("") ?
                                mObj.optString("OtherParts").trim() :
                                "";
                        // Other parts are appended after a space. Maintenance "A" with OtherParts
                        // "B" becomes "A B". An empty Maintenance gives " B", which still counts
                        // as non-blank below.
                        if (mOtherStr != null && !mOtherStr.trim().equalsIgnoreCase("")) {
                            mMaintenanceStr = mMaintenanceStr + " " + mOtherStr;
                        }
                        imgID = resources.getReportImage("maintenance");
                        if (mMaintenanceStr != null && mMaintenanceStr.trim().length() > 0) {
                            mSubRow3.addView(getTitleRow(maintenance, mMaintenanceStr, imgID, resources));
                            mDisplaySubRow1 = true;
                        } else {
                            if (mDisplaySubRow1) mSubRow3.addView(getTitleRow("", "", 0, resources));
                        }

                        break;
                    case 11:
                        mSubRow3.addView(getTitleRow("", "", 0, resources));
                        break;
                }

            }
            // The first two rows are always added and account for 90 px. Each optional row that
            // follows adds 45 px.
            mTitleTable.addView(mTitleRow);
            mTitleTable.addView(mSubRow);
            mLineInc += 90;
            if (mDisplaySubRow2) {
                mTitleTable.addView(mSubRow2);
                mLineInc += 45;
            }
            if (mDisplaySubRow1) {
                mTitleTable.addView(mSubRow3);
                mLineInc += 45;
            }

            // Notes
            if (mObj.getString("Notes") != null && mObj.getString("Notes").trim().length() > 1) {
                TableRow mNotesRow = new TableRow(context);
                String mNotesStr = mObj.getString("Notes");
                mNotesRow.addView(getNotesRow(resources.getString("report.notes.title"), mNotesStr, resources));
                mNoteTable.addView(mNotesRow);
                mLineInc += 45;
            }
            frameLayout.addView(mView);



            // Measure the FrameLayout
            frameLayout.measure(rightMargin(), mPageHeight);
            frameLayout.layout(0, 0, 0, 0);
            // Render onto the page canvas
            canvas.clipRect(0, 0, 500, 900);
            frameLayout.draw(canvas);
            canvas.restore();
            return mLineInc;
        } catch (Exception e) {
            Log.d(TAG, "getTitleBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Draws a key/value table from an array of JSON objects. Every key of every object becomes one
     * row, in the order keys() yields them. The title row and column header add 50, each row adds
     * 25, and the finally block adds another 25. That extra 25 is added even when mKey is absent
     * or an error occurs, so a skipped block still moves the next block down by 25.
     */
    private static int getUniqueBlock(ResourceAccessor resources, JSONObject mData, int mStartValue, String mKey, String mColID, String mColVal, String mListHeaderTitle) {
        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = mStartValue;

        try {
            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");

            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // fails when ReporterInfo is missing
            mListObject.getJSONObject("ReporterInfo");
            if (mListObject.optJSONArray(mKey) != null) {
                // get current page
                canvas = getPage().getCanvas();
                canvas.save();
                // Block content starts 15 px below the running y, at the left margin. This save
                // pairs with the restore at the end, or with the one inside pageBreak if the page
                // breaks.
                canvas.translate(leftMargin(), mStartValue + 15);
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rightMargin(), mPageHeight));
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Context c = resources.getContext();
                XmlResourceParser layout = c.getResources().getLayout(R.layout.title_elements);
                View mView = layoutInflater.inflate(layout, null);
                mView.setLayoutParams(new FrameLayout.LayoutParams(rightMargin(), FrameLayout.LayoutParams.WRAP_CONTENT));
                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);

                if (mListObject.optJSONArray(mKey) != null) {
                    TableRow mTitleRow = new TableRow(context);
                    mTitleRow.addView(getTitleRow(mListHeaderTitle, resources));
                    mTitleTable.addView(mTitleRow);
                    mTitleTable.addView(getTableRow(mColID, mColVal, resources, false, true));
                    mLineInc += 50;
                    JSONArray mArr = mListObject.optJSONArray(mKey);
                    // Shading follows the object index, not the row number. All rows from object 0
                    // are shaded grey, all rows from object 1 are white, and so on, which groups
                    // each object's keys visually.
                    for (int i = 0; i < mArr.length(); i++) {
                        JSONObject mJSONObj = mArr.getJSONObject(i);
                        Iterator<String> mKeys = mJSONObj.keys();
                        while (mKeys.hasNext()) {
                            String mKey1 = mKeys.next();
                            boolean mShadeIt = false;
                            if (i % 2 == 0) mShadeIt = true;
                            mTitleTable.addView(getTableRow(mKey1, mJSONObj.getString(mKey1), resources, mShadeIt, false));
                            mLineInc += 25;
                            // The break happens before the next row would cross 750. pageBreak
                            // draws and closes the old page. The fresh frame, view and table built
                            // afterwards belong to the new page, and pageBreakEnd adds the column
                            // header there and returns 166 as the new y. The section title row is
                            // not repeated.
                            if (mLineInc + 25 > mMaxHeight) {
                                Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                        " mCurrentPageCount: " + mCurrentPageCount + "<<<<<<<<<<<<<<<<");
                                pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                                mLineInc = 0;
                                frameLayout = getFramView();
                                mView = getView();
                                mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                                canvas = getPage().getCanvas();
                                mLineInc = pageBreakEnd(0, canvas, mData, mTitleTable, 25, mColID, mColVal);
                            }
                        }
                    }
                }
                frameLayout.addView(mView);
                // Measure the FrameLayout
                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                // Render onto the page canvas
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            Log.d(TAG, "getUniqueBlock Error : " + e.getLocalizedMessage());
        } finally {
            // The extra 25 acts as a gap after the table and is applied by finally on every path.
            mLineInc += 25;
            return mLineInc;
        }
    }

    /**
     * Creates an empty container 545 wide and 900 tall. Each block adds the inflated table view to
     * it before measuring and drawing.
     */
    private static FrameLayout getFramView() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rightMargin(), mPageHeight));
        return frameLayout;
    }


    /**
     * Inflates a fresh title_elements view, whose title_table_layout receives rows. A new one is
     * needed for every page, because a view can be drawn into only one page's content.
     */
    private static View getView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Context c = resources.getContext();
        XmlResourceParser layout = c.getResources().getLayout(R.layout.title_elements);
        View mView = layoutInflater.inflate(layout, null);
        mView.setLayoutParams(new FrameLayout.LayoutParams(rightMargin(), FrameLayout.LayoutParams.WRAP_CONTENT));
        return mView;
    }

    /**
     * Draws the product_info array as key/value rows, using the same row handling as
     * getUniqueBlock but with fixed titles. Its height is 65 for the block start, 50 for the title
     * and header, and 25 per row. For example, three keys starting at 241 end at 241 + 65 + 50 +
     * 75 = 431.
     */
    private static int getProductInfoBlock(ResourceAccessor resources, JSONObject mData, int mStartValue) {
        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = mStartValue;
        try {
            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // fails when ReporterInfo is missing
            mListObject.getJSONObject("ReporterInfo");
            if (mListObject.optJSONArray("product_info") != null) {
                mLineInc += 65;
                // get current page
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(leftMargin(), mStartValue + 15);
                FrameLayout frameLayout = getFramView();
                View mView = getView();

                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                if (mListObject.optJSONArray("product_info") != null) {
                    TableRow mTitleRow = new TableRow(context);
                    mTitleRow.addView(getTitleRow(resources.getString("report.pump.info"), resources));
                    mTitleTable.addView(mTitleRow);
                    mTitleTable.addView(getTableRow(resources.getString("report.pump.info"), resources.getString("report.pump.info.value"), resources, false, true));
                    mLineInc += 50;
                    JSONArray mArr = mListObject.optJSONArray("product_info");
                    for (int i = 0; i < mArr.length(); i++) {
                        JSONObject mJSONObj = mArr.getJSONObject(i);
                        Iterator<String> mKeys = mJSONObj.keys();
                        while (mKeys.hasNext()) {
                            String mKey = mKeys.next();
                            boolean mShadeIt = false;
                            if (i % 2 == 0) mShadeIt = true;
                            mTitleTable.addView(getTableRow(mKey, mJSONObj.getString(mKey), resources, mShadeIt, false));
                            mLineInc += 25;
                            if (mLineInc + 25 > mMaxHeight) {
                                Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                        " mCurrentPageCount: " + mCurrentPageCount +
                                        "<<<<<<<<<<<<<<<<");
                                pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                                mLineInc = 0;
                                frameLayout = getFramView();
                                mView = getView();
                                mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                                canvas = getPage().getCanvas();
                                // The repeated header on the new page uses the same two fixed
                                // strings as the first header.
                                mLineInc = pageBreakEnd(0, canvas, mData, mTitleTable, 25, resources.getString("report.pump.info"), resources.getString("report.pump.info.value"));
                            }
                        }
                    }
                }
                frameLayout.addView(mView);
                // Measure the FrameLayout
                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                // Render onto the page canvas
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            Log.d(TAG, "getProductInfoBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Draws a titled table from an array of {name, value, unit?} objects, one row per element. It
     * is used for most sections. The height is 65 at the start, 50 for the header area and 25 per
     * row. An element without name or value throws, and the catch then leaves the table undrawn
     * while finally returns the y reached so far.
     */
    private static int getGentralBlock(ResourceAccessor resources, JSONObject mData, int mStartValue, String mKey, String mCalID, String mCalVal, String mHeaderTitle) {
        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = mStartValue;
        try {
            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // fails when ReporterInfo is missing
            mListObject.getJSONObject("ReporterInfo");
            if (mListObject.optJSONArray(mKey) != null) {
                mLineInc += 65;
                // get current page
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(leftMargin(), mStartValue + 15);
                FrameLayout frameLayout = getFramView();
                View mView = getView();

                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                if (mListObject.optJSONArray(mKey) != null) {
                    // Most callers pass null here, so only the column header row appears. A
                    // heading row is added only for non-blank text such as valuesSettings or the
                    // calendar title.
                    if (mHeaderTitle != null && mHeaderTitle.trim().length() >= 1) {
                        TableRow mTitleRow = new TableRow(context);
                        mTitleRow.addView(getTitleRow(mHeaderTitle, resources));
                        mTitleTable.addView(mTitleRow);
                    }
                    mTitleTable.addView(getTableRow(mCalID, mCalVal, resources, false, true));
                    mLineInc += 50;
                    JSONArray mMainArray = mListObject.optJSONArray(mKey);
                    for (int i = 0; i < mMainArray.length(); i++) {
                        JSONObject mJSONObj = mMainArray.getJSONObject(i);
                        String mKey1 = mJSONObj.getString("name").trim();
                        String mVal = mJSONObj.getString("value").trim();
                        // An optional unit is appended after a space. Value "12" with unit "bar"
                        // shows as "12 bar".
                        if (mJSONObj.has("unit")) {
                            String mUnitStr = mJSONObj.getString("unit").trim();
                            mVal = mVal + " " + mUnitStr;
                        }
                        boolean mShadeIt = false;
                        if (i % 2 == 0) mShadeIt = true;
                        mTitleTable.addView(getTableRow(mKey1, mVal, resources, mShadeIt, false));
                        mLineInc += 25;
                        if (mLineInc + 25 > mMaxHeight) {
                            Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                    " mCurrentPageCount: " + mCurrentPageCount +
                                    "<<<<<<<<<<<<<<<<");
                            pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                            mLineInc = 0;
                            frameLayout = getFramView();
                            mView = getView();
                            mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                            canvas = getPage().getCanvas();
                            // This block passes a row gap of 45, so after a break the new y is 116
                            // + 90 = 206, where the other blocks get 166.
                            mLineInc = pageBreakEnd(0, canvas, mData, mTitleTable, 45, mCalID, mCalVal);
                        }
                    }
                }
                frameLayout.addView(mView);
                // Measure the FrameLayout
                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                // Render onto the page canvas
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            Log.d(TAG, "getGentralBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }


    /**
     * Draws alarm or warning entries. Each entry needs category, type, description, On and Off,
     * since getString throws on a missing key. The row shows type in the first column and the
     * description, with any On/Off times on extra lines, in the second.
     */
    private static int getAlarmWarningBlock(ResourceAccessor resources, JSONObject mData, int mStartValue, String mKey, String mCalID, String mCalVal, String mHeaderTitle) {
        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = mStartValue;
        try {
            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // fails when ReporterInfo is missing
            mListObject.getJSONObject("ReporterInfo");
            if (mListObject.optJSONArray(mKey) != null) {
                mLineInc += 65;
                // get current page
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(leftMargin(), mStartValue + 15);
                FrameLayout frameLayout = getFramView();
                View mView = getView();
                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                if (mListObject.optJSONArray(mKey) != null) {
                    if (mHeaderTitle != null && mHeaderTitle.trim().length() >= 1) {
                        TableRow mTitleRow = new TableRow(context);
                        mTitleRow.addView(getTitleRow(mHeaderTitle, resources));
                        mTitleTable.addView(mTitleRow);
                    }
                    mTitleTable.addView(getTableRow(mCalID, mCalVal, resources, false, true));
                    mLineInc += 50;
                    JSONArray mMainArray = mListObject.optJSONArray(mKey);
                    for (int i = 0; i < mMainArray.length(); i++) {
                        JSONObject mJSONObj = mMainArray.getJSONObject(i);
                        String mCategory = mJSONObj.getString("category").trim();
                        String mKey1 = mJSONObj.getString("type").trim();
                        String mVal = mJSONObj.getString("description").trim();
                        // mLineCount counts the text lines in the row: 1 for the description, plus one
                        // for each On or Off time longer than one character. With both times the
                        // row takes 3 * 25 = 75 px.
                        int mLineCount = 1;
                        String mOnStr = mJSONObj.getString("On").trim();
                        String mOffStr = mJSONObj.getString("Off").trim();
                        // A time of one character or less, such as "-", is treated as absent and
                        // adds no line.
                        if (mOnStr != null && mOnStr.trim().length() > 1) {
                            mLineCount = 2; mVal = mVal + " \n " + context.getResources().getString(R.string.alarmlog_on) + ": " + mOnStr.trim();
                        }
                        if (mOffStr != null && mOffStr.trim().length() > 1) {
                            mLineCount++; mVal = mVal + " \n " + context.getResources().getString(R.string.alarmlog_off) + ": " + mOffStr.trim();
                        }

                        boolean mShadeIt = false;
                        if (i % 2 == 0) mShadeIt = true;
                        mTitleTable.addView(getTableRow(mKey1, mVal, resources, mShadeIt, false));

                        // one row height per text line
                        mLineInc += 25 * mLineCount;
                        // The row's full height is already counted at this point. A three-line row
                        // at 700 reaches 775, and 775 + 25 > 750, so the page breaks after that
                        // row is added.
                        if (mLineInc + 25 > mMaxHeight) {
                            Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                    " mCurrentPageCount: " + mCurrentPageCount +
                                    "<<<<<<<<<<<<<<<<");
                            pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                            mLineInc = 0;
                            frameLayout = getFramView();
                            mView = getView();
                            mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                            canvas = getPage().getCanvas();
                            mLineInc = pageBreakEnd(0, canvas, mData, mTitleTable, 25, mCalID, mCalVal);
                        }
                    }
                }
                frameLayout.addView(mView);
                // Measure the FrameLayout
                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                // Render onto the page canvas
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            Log.d(TAG, "getGentralBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Puts each photo from Report.Photos on its own page, starting with a new page. Each photo is
     * labelled "Image 0", "Image 1" and so on by its zero-based index. It returns the y reached on
     * the last photo page, which createPdf does not use.
     */
    private static int getPhotoBlock(ResourceAccessor resources, JSONObject mData, int mStartValue, String mKey, String mCalID, String mCalVal) {
        int mLineInc = 0;
        // Get the canvas to draw on
        Canvas canvas;
        try {
            // photos start on a new page
            completePage();
            newPage();
            // pageBreakEnd draws the header and leaves the canvas saved and translated to (50,
            // 146). The save and translate below then add a further 15 px.
            pageBreakEnd(0, getPage().getCanvas(), mData, 25);
            canvas = getPage().getCanvas();
            canvas.save();
            canvas.translate(0, mStartValue + 15);

            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            // createPdf calls this method only when Photos is non-empty, so this return matters
            // only for other callers.
            if (mListObject.optJSONArray("Photos") == null) return mLineInc;

            FrameLayout frameLayout = getFramView();
            View mView = getView();
            TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
            if (mListObject.optJSONArray("Photos") != null) {
                mLineInc += 50;
                JSONArray mArr = mListObject.optJSONArray("Photos");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mJSONObj = mArr.getJSONObject(i);
                    String mName = mJSONObj.getString("Name").trim();
                    String mUri = mJSONObj.getString("Uri").trim();
                    mTitleTable.addView(getImageRowView(mUri, ("Image " + i), resources));
                    mLineInc += 25;
                    // one photo per page
                    if (i < (mArr.length() - 1)) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                " mCurrentPageCount: " + mCurrentPageCount +
                                "<<<<<<<<<<<<<<<<");
                        pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                        mLineInc = 0;

                        frameLayout = getFramView();
                        mView = getView();
                        mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                        canvas = getPage().getCanvas();
                        mLineInc = pageBreakEnd(0, canvas, mData, 25);
                    }
                }
            }
            frameLayout.addView(mView);
            // Measure the FrameLayout
            frameLayout.measure(rightMargin(), mPageHeight);
            frameLayout.layout(0, 0, 0, 0);
            // Render onto the page canvas
            canvas.clipRect(0, 0, 500, 900);
            frameLayout.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            Log.d(TAG, "getPhotoBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Puts each entry of Report.histogram3d on its own page: the image, followed by a grid of
     * values when the description matches one of four exact strings. Entries with other
     * descriptions get the image only.
     */
    private static int gethistogram3dBlock(ResourceAccessor resources, JSONObject mData, int mStartValue, String mKey, String mCalID, String mCalVal) {
        int mLineInc = 0;
        // Get the canvas to draw on
        Canvas canvas;
        try {
            // histograms start on a new page
            completePage();
            newPage();
            pageBreakEnd(0, Objects.requireNonNull(getPage()).getCanvas(), mData, 25);
            canvas = getPage().getCanvas();
            canvas.save();
            canvas.translate(0, mStartValue + 15);
            JSONObject mListObject = null;
            JSONObject mMainObj = mData.optJSONObject("Report");
            if (mMainObj != null) mListObject = mMainObj;
            else mListObject = mData;
            if (mListObject.optJSONArray("histogram3d") == null) return mLineInc;
            FrameLayout frameLayout = getFramView();
            View mView = getView();
            TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
            if (mListObject.optJSONArray("histogram3d") != null) {
                // Uri - Description
                mLineInc += 50;
                if (mListObject.has("histogram3d")) {
                    JSONArray mArr = mListObject.optJSONArray("histogram3d");
                    if (mArr != null) {
                        for (int i = 0; i < mArr.length(); i++) {
                            JSONObject mJSONObj = mArr.getJSONObject(i);
                            String mName = mJSONObj.getString("Description").trim();
                            String mUri = mJSONObj.getString("Uri").trim();

                            mTitleTable.addView(getImageRow3D(mUri, resources));
                            mLineInc += 25;


                            // The grid data for these descriptions is read from the top-level
                            // objects qht, qpt, qtt and tpt, not from inside Report. A missing
                            // object reaches get3DTable as null. The exception raised there is not
                            // a JSONException, so it escapes to this method's catch, which skips
                            // the remaining entries and drawing.
                            if (mName.equals("3D (Q, H, t)")) {
                                mTitleTable.addView(get3DTable(resources.getString("histogram3d.q") + " / " + resources.getString("histogram3d.h"), mData.optJSONObject("qht")));
                            } else if (mName.equals("3D (Q, P, t)")) {
                                mTitleTable.addView(get3DTable(resources.getString("histogram3d.q") + " / " + resources.getString("histogram3d.p"), mData.optJSONObject("qpt")));
                            } else if (mName.equals("3D (Q, T, t)")) {
                                mTitleTable.addView(get3DTable(resources.getString("histogram3d.q") + " / " + resources.getString("histogram3d.t"), mData.optJSONObject("qtt")));
                            } else if (mName.equals("3D (T, P, t)")) {
                                mTitleTable.addView(get3DTable(resources.getString("histogram3d.t") + " / " + resources.getString("histogram3d.p"), mData.optJSONObject("tpt")));
                            }


                            // one histogram per page
                            if (i < (mArr.length() - 1)) {
                                Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLineInc +
                                        " mCurrentPageCount: " + mCurrentPageCount +
                                        "<<<<<<<<<<<<<<<<");
                                pageBreak(frameLayout, mView, canvas, mData, mTitleTable, 25);
                                mLineInc = 0;
                                frameLayout = getFramView();
                                mView = getView();
                                mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                                canvas = getPage().getCanvas();
                                mLineInc = pageBreakEnd(0, canvas, mData, 25);
                            }
                        }
                    }
                }
            }
            frameLayout.addView(mView);
            // Measure the FrameLayout
            frameLayout.measure(rightMargin(), mPageHeight);
            frameLayout.layout(0, 0, 0, 0);
            // Render onto the page canvas
            canvas.clipRect(0, 0, 500, 900);
            frameLayout.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            Log.d(TAG, "gethistogram3dBlock Error : " + e.getLocalizedMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Builds a bordered grid. Cell (0,0) holds the label text, the top row holds the "rows"
     * strings, the first column holds the "columns" strings, and the body cells come from the
     * arrays row0 to row3. The outer loop runs over columns plus one and the inner loop over rows
     * plus one, so the JSON "columns" become table rows.
     */
    private static View get3DTable(String text, JSONObject mJSONObj) {
        TableLayout table = new TableLayout(context);
        table.setLayoutParams(new TableLayout.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT));

        try {

            JSONArray mRowsArr = mJSONObj.getJSONArray("rows");
            JSONArray mColsArr = mJSONObj.getJSONArray("columns");

            for (int i = 0; i < (mColsArr.length() + 1); i++) {
                TableRow row = new TableRow(context);
                row.setBackgroundColor(Color.BLACK);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(layoutParams);

                for (int j = 0; j < (mRowsArr.length() + 1); j++) {

                    TextView textView = new TextView(context);
                    if (j == 0 && i == 0) {
                        textView.setText(text);
                    }

                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(3);
                    TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(60, 20);

                    textView.setTypeface(mGF_Normal);
                    textView.setGravity(Gravity.CENTER);
                    textView.setWidth(10);

                    if (j != 0 && i == 0) {
                        String mStr = mRowsArr.getString((j - 1)).trim();
                        textView.setText(mStr);
                    }
                    if (i != 0 && j == 0) {
                        String mStr = mColsArr.getString((i - 1)).trim();
                        textView.setText(mStr);
                    } else if (i != 0 && j != 0) {
                        JSONArray mArr = null;

                        // Only grid rows 1 to 4 map to a data array. The columns array therefore
                        // needs at most four entries for the body lookups to find an array.
                        switch (i) {
                            case 1:
                                mArr = mJSONObj.getJSONArray("row0");

                                break;
                            case 2:
                                mArr = mJSONObj.getJSONArray("row1");

                                break;
                            case 3:
                                mArr = mJSONObj.getJSONArray("row2");

                                break;
                            case 4:
                                mArr = mJSONObj.getJSONArray("row3");

                                break;
                        }

                        textView.setText(mArr.getString((j - 1)));

                    }

                    // The row background is black and each cell is white with margins, so the
                    // margins show through as grid lines. Inner lines are 1 px. The top edge (i ==
                    // 0), bottom edge (i == 4), left edge (j == 0) and right edge (j == 6) get 2
                    // px.
                    int l1 = 1;
                    int r1 = 1;
                    int t1 = (i == 0 ? 2 : 1);
                    int b1 = (i == 4 ? 2 : 1);

                    if (j == 0) {
                        l1 = 2;
                        r1 = 1;
                        // The label column is 124 wide and data columns are 60. With six data
                        // columns, 124 + 6 × 60 = 484, which fits the 485 px table.
                        layoutParams1 = new TableRow.LayoutParams(124, 20);

                    } else {
                        if (j == 6) {
                            r1 = 2;
                        }
                    }
                    layoutParams1.setMargins(l1, t1, r1, b1);

                    textView.setBackgroundColor(Color.WHITE);

                    // In the first column of body rows 1 to 4, each row gets its own fixed
                    // background colour in place of white.
                    switch (j) {
                        case 0:
                            switch (i) {
                                case 1:
                                    textView.setBackgroundColor(Color.parseColor("#00d2e9"));
                                    break;
                                case 2:
                                    textView.setBackgroundColor(Color.parseColor("#fc0000"));
                                    break;
                                case 3:
                                    textView.setBackgroundColor(Color.parseColor("#ead45f"));
                                    break;
                                case 4:
                                    textView.setBackgroundColor(Color.parseColor("#9eef83"));
                                    break;
                            }
                            break;
                    }

                    textView.setLayoutParams(layoutParams1);
                    row.addView(textView);
                }
                table.addView(row);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return table;
    }

    /**
     * Finishes a page break on the newly opened page. It saves the canvas, shifts it down 15 px
     * (leftMargin() − 50 is 0), draws the header there and then shifts to the table origin. The
     * save is left open, and the caller's closing restore pops it. The repeated column header goes
     * into the new table, and 116 + 2 × mRowGap is returned, which is 166 for a gap of 25.
     */
    private static int pageBreakEnd(int mStartValue, Canvas canvas, JSONObject mData, TableLayout mTitleTable, int mRowGap, String mCalID, String mCalVal) {
        canvas.save();
        canvas.translate(leftMargin() - 50, 15);
        // The page number printed is mCurrentPageCount, which newPage has just raised to the new
        // page's 1-based number. On these pages the title baseline lands at 115 and the rule at
        // 130.
        int mLastY = getHeader(resources, mCurrentPageCount, getTotalPage(mData));
        // The translations add up, so the table is drawn from (50, 146) on continuation pages.
        canvas.translate(leftMargin(), mLastY + 15);
        mTitleTable.addView(getTableRow(mCalID, mCalVal, resources, false, true));
        mLastY += (mRowGap * 2);
        return mLastY;
    }

    /**
     * Same page setup as the overload above but without a column header row. It is used by
     * sections that start on a fresh page and have no repeated heading. With a gap of 0 it returns
     * 116.
     */
    private static int pageBreakEnd(int mStartValue, Canvas canvas, JSONObject mData, int mRowGap) {
        canvas.save();
        canvas.translate(leftMargin() - 50, 15);
        int mLastY = getHeader(resources, mCurrentPageCount, getTotalPage(mData));
        canvas.translate(leftMargin(), mLastY + 15);
        mLastY += (mRowGap * 2);
        return mLastY;
    }

    /**
     * Draws the table built so far onto the current canvas and restores it, which pops the save
     * the calling block made before translating. It then finishes the page and opens the next one.
     * The caller must replace its frame, view, table and canvas afterwards, because the old ones
     * belong to the closed page. It sets mPostion to 0 and returns it.
     */
    private static int pageBreak(FrameLayout frameLayout, View mView, Canvas canvas, JSONObject mData, TableLayout mTitleTable, int mRowGap) {
        mPostion = 0;
        Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mPostion + " mCurrentPageCount: " + mCurrentPageCount + "<<<<<<<<<<<<<<<<");
        frameLayout.addView(mView);

        // Measure the FrameLayout
        frameLayout.measure(rightMargin(), mPageHeight);
        frameLayout.layout(0, 0, 0, 0);
        canvas.clipRect(0, 0, 500, 900);
        frameLayout.draw(canvas);
        canvas.restore();

        // Finish the page
        completePage();
        newPage();
        return mPostion;

    }

    /**
     * Draws the footer image row at (50, 775) on the current page. Passing 0 leaves the footer
     * image as defined by the layout. The return value is not used by createPdf.
     */
    private static int getFooter(ResourceAccessor resources) {
        Canvas canvas = Objects.requireNonNull(getPage()).getCanvas();
        try {

            canvas.save();
            canvas.translate(leftMargin(), 775);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rightMargin(), mPageHeight));

            frameLayout.addView(getImageRow(0, resources));
            // Measure the FrameLayout
            frameLayout.measure(rightMargin(), mPageHeight);
            frameLayout.layout(0, 0, 0, 0);
            // Render onto the page canvas
            canvas.clipRect(0, 0, 500, 900);
            frameLayout.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            Log.d(TAG, "getFooter Error: " + e.getMessage());
        } finally {
            return topMargin() + 16;
        }
    }

    /**
     * Draws the signature image from Report.Signature.Uri at (247, 675) on the current page. If
     * Report, Signature or Uri is missing, the exception comes before canvas.save. The catch then
     * logs it and nothing is drawn, with the canvas left unchanged.
     */
    private static int getSign(ResourceAccessor resources, JSONObject mData) {
        String loc = null;
        Canvas canvas = getPage().getCanvas();
        try {
            JSONObject mSignObj = mData.optJSONObject("Report").getJSONObject("Signature");
            loc = mSignObj.getString("Uri");

            canvas.save();
            canvas.translate(leftMargin() + 197, 675);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rightMargin(), mPageHeight));


            Uri imgUriSign = Uri.parse(loc);
            frameLayout.addView(getImageRow(imgUriSign, resources));
            // Measure the FrameLayout
            frameLayout.measure(rightMargin(), mPageHeight);
            frameLayout.layout(0, 0, 0, 0);
            // Render onto the page canvas
            canvas.clipRect(0, 0, 500, 900);
            frameLayout.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            Log.d(TAG, "getSign Error: " + e.getMessage());
        } finally {
            return topMargin() + 16;
        }
    }

    /**
     * Bold single-text heading row, used for section titles.
     */
    public static View getTitleRow(String text, ResourceAccessor resources) {
        Typeface tf = mGF_Bold;
        return getTitleRow(text, resources, tf);
    }

    /**
     * Inflates the one-text title layout and sets the given typeface. The text is trimmed, so a
     * null text throws.
     */
    public static View getTitleRow(String text, ResourceAccessor resources, Typeface typeface) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_title);
        View v = i.inflate(layout, null);
        TextView tv = (TextView) v.findViewById(R.id.item_txt1);
        tv.setTypeface(typeface);
        tv.setText(text.trim());
        return v;
    }

    /**
     * Builds a one-row, four-cell table of id, decimal, hex and binary. With heading set, the
     * cells hold the localised column names in bold and mJSONObj may be null. Otherwise each
     * missing key shows "-". The first cell is 115 wide and left-aligned, the others are 110 and
     * right-aligned: 115 + 3 × 110 plus 10 px of margin per cell gives 485. Any exception returns
     * null.
     */
    public static View getGeniTableRow(ResourceAccessor resources, Boolean heading, JSONObject mJSONObj, boolean mShadeBack) {
        try {
            TableLayout table = new TableLayout(context);
            table.setLayoutParams(new TableLayout.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow row = new TableRow(context);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT);
            if (mShadeBack) row.setBackgroundColor(Color.rgb(230, 230, 230));
            else row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(layoutParams);
            for (int i = 0; i < 4; i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(5);
                TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(110, TableLayout.LayoutParams.WRAP_CONTENT);
                textView.setTypeface(mGF_Normal);
                if (heading) textView.setTypeface(mGF_Bold);
                if (i == 0) textView.setGravity(Gravity.LEFT);
                else textView.setGravity(Gravity.RIGHT);
                if (i == 0) {
                    layoutParams1 = new TableRow.LayoutParams(115, TableLayout.LayoutParams.WRAP_CONTENT);
                    textView.setWidth(25);
                } else {
                    textView.setWidth(12);
                }

                switch (i) {
                    case 0:
                        String entry1 = "-";
                        if (heading) {
                            entry1 = resources.getString("report.id");
                            textView.setText(entry1);
                        } else {
                            if (mJSONObj.has("id")) {
                                entry1 = mJSONObj.getString("id").trim();
                            }
                            textView.setText(entry1);
                        }

                        break;
                    case 1:
                        String entry2 = "-";
                        if (heading) {
                            entry2 = resources.getString("general.decimal");
                            textView.setText(entry2);
                        } else {
                            if (mJSONObj.has("dec")) {
                                entry2 = mJSONObj.getString("dec").trim();
                            }
                            textView.setText(entry2);
                        }

                        break;
                    case 2:
                        String entry3 = "-";
                        if (heading) {
                            entry3 = resources.getString("general.hex");
                            textView.setText(entry3);
                        } else {
                            if (mJSONObj.has("hex")) {
                                entry3 = mJSONObj.getString("hex").trim();
                            }
                            textView.setText(entry3);
                        }

                        break;
                    case 3:
                        String entry4 = "-";
                        if (heading) {
                            entry4 = resources.getString("general.binary");
                            textView.setText(entry4);
                        } else {
                            if (mJSONObj.has("bin")) {
                                entry4 = mJSONObj.getString("bin").trim();
                            }
                            textView.setText(entry4);
                        }

                        break;
                }


                layoutParams1.setMargins(5, 1, 5, 1);
                textView.setLayoutParams(layoutParams1);
                row.addView(textView);
            }

            table.addView(row);
            return table;
        } catch (Exception e) {
            Log.d(TAG, "getGeniTableRow Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Single full-width text cell, used by addTable's wide mode to show a whole flattened object
     * per row. Shading gives a grey background, and heading switches to bold.
     */
    public static View getColumRow(ResourceAccessor resources, String mStr, boolean mShadeBack, boolean heading) {
        try {
            TableLayout table = new TableLayout(context);
            table.setLayoutParams(new TableLayout.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow row = new TableRow(context);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT);
            if (mShadeBack) row.setBackgroundColor(Color.rgb(230, 230, 230));
            else row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(layoutParams);
            {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(5);
                TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(480, TableLayout.LayoutParams.WRAP_CONTENT);
                textView.setTypeface(mGF_Normal);
                if (heading) textView.setTypeface(mGF_Bold);
                textView.setGravity(Gravity.LEFT);

                {
                    textView.setWidth(25);
                }
                textView.setText(mStr);
                layoutParams1.setMargins(5, 1, 5, 1);
                textView.setLayoutParams(layoutParams1);
                row.addView(textView);
            }

            table.addView(row);
            return table;
        } catch (Exception e) {
            Log.d(TAG, "getGeniTableRow Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Two-cell row holding id and value, both left-aligned, with the same 115/110 widths as the
     * geni rows. It serves as both the header and the body rows of the narrow addTable.
     */
    public static View get2ColumRow(ResourceAccessor resources, String id, String value, boolean mShadeBack, boolean heading) {
        try {
            TableLayout table = new TableLayout(context);
            table.setLayoutParams(new TableLayout.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row = new TableRow(context);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT);
            if (mShadeBack) row.setBackgroundColor(Color.rgb(230, 230, 230));
            else row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(layoutParams);

            for (int i = 0; i < 2; i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(5);
                TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(110, TableLayout.LayoutParams.WRAP_CONTENT);
                textView.setTypeface(mGF_Normal);
                if (heading) textView.setTypeface(mGF_Bold);
                textView.setGravity(Gravity.LEFT);
                if (i == 0) {
                    layoutParams1 = new TableRow.LayoutParams(115, TableLayout.LayoutParams.WRAP_CONTENT);
                    textView.setWidth(25);
                    textView.setText(id);
                } else {
                    textView.setWidth(12);
                    textView.setText(value);
                }
                layoutParams1.setMargins(5, 1, 5, 1);
                textView.setLayoutParams(layoutParams1);
                row.addView(textView);
            }

            table.addView(row);
            return table;
        } catch (Exception e) {
            Log.d(TAG, "getGeniTableRow Error: " + e.getMessage());
            return null;
        }
    }


    /**
     * Notes row: a bold trimmed label above or beside the trimmed note text, laid out as note_item
     * defines.
     */
    public static View getNotesRow(String text, String text2, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.note_item);
        View v = i.inflate(layout, null);

        TextView tv = (TextView) v.findViewById(R.id.item_txt1);
        TextView tv2 = (TextView) v.findViewById(R.id.item_txt2);

        tv.setTypeface(mGF_Bold);
        tv2.setTypeface(mGF_Normal);

        tv.setText(text.trim());
        tv2.setText(text2.trim());
        return v;
    }

    /**
     * Title-block cell with an icon, a bold label and a value. An img of 0 leaves the icon's
     * background unset. The label is trimmed but the value is used as given.
     */
    public static View getTitleRow(String text, String text2, int img, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.title_item);
        View v = i.inflate(layout, null);

        ImageView fotoMe = (ImageView) v.findViewById(R.id.item_logo);
        TextView tv = (TextView) v.findViewById(R.id.item_txt1);
        TextView tv2 = (TextView) v.findViewById(R.id.item_txt2);

        tv.setTypeface(mGF_Bold);
        tv2.setTypeface(mGF_Normal);

        if (img != 0) fotoMe.setBackgroundResource(img);
        tv.setText(text.trim());
        tv2.setText(text2);
        return v;
    }

    /**
     * Standard 485 px table row with 10 px side padding. The first two columns hold the trimmed
     * texts and the third is cleared. Header rows use bold. Shaded rows get a grey background, and
     * other rows keep the layout's own background.
     */
    public static View getTableRow(String col1, String col2, ResourceAccessor resources, boolean shadeRow, boolean heading) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_row);
        View v = i.inflate(layout, null);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(485, TableLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        v.setPadding(10, 0, 10, 0);

        TextView tv = (TextView) v.findViewById(R.id.item_txt1);
        TextView tv2 = (TextView) v.findViewById(R.id.item_txt2);
        TextView tv3 = (TextView) v.findViewById(R.id.item_txt3);

        if (heading) {
            tv.setTypeface(mGF_Bold);
            tv2.setTypeface(mGF_Bold);
        } else {
            tv.setTypeface(mGF_Normal);
            tv2.setTypeface(mGF_Normal);
        }
        if (shadeRow) v.setBackgroundColor(Color.rgb(230, 230, 230));

        tv.setText(col1.trim());
        tv2.setText(col2.trim());
        tv3.setText("");
        return v;
    }

    /**
     * Image row that shows only the footer image, hiding the photo image. A non-zero id sets the
     * footer's background drawable.
     */
    public static View getImageRow(int img, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_image);
        View v = i.inflate(layout, null);

        ImageView fotoMe = (ImageView) v.findViewById(R.id.item_image);
        ImageView fotoFooter = (ImageView) v.findViewById(R.id.footer_image);
        fotoMe.setVisibility(View.GONE);
        fotoFooter.setVisibility(View.VISIBLE);
        if (img != 0) fotoFooter.setBackgroundResource(img);

        return v;
    }

    /**
     * Image row that shows only the photo image, loaded from the URI, and hides the footer image.
     * The signature uses it.
     */
    public static View getImageRow(Uri img, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_image);
        View v = i.inflate(layout, null);

        ImageView fotoMe = (ImageView) v.findViewById(R.id.item_image);
        ImageView fotoFooter = (ImageView) v.findViewById(R.id.footer_image);
        fotoFooter.setVisibility(View.GONE);
        fotoMe.setVisibility(View.VISIBLE);
        if (img != null) fotoMe.setImageURI(img);
        return v;
    }

    /**
     * Full-page photo row with a bold title. The image is loaded only for strings without "http"
     * in them. A title of one character or less is not set.
     */
    public static View getImageRowView(String img, String title, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_image_page);
        View v = i.inflate(layout, null);

        ImageView fotoMe = (ImageView) v.findViewById(R.id.item_image);
        TextView mTxtTitle = (TextView) v.findViewById(R.id.image_title);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setTypeface(mGF_Bold);

        fotoMe.setVisibility(View.VISIBLE);
        if (img != null && !img.contains("http")) {
            Uri uri = Uri.parse(img);
            fotoMe.setImageURI(uri);
        } else if (img != null) {
            if (img.contains("http")) {
            }
        }

        if (title != null && title.length() > 1) {
            mTxtTitle.setText(title);
        }
        return v;
    }

    /**
     * Histogram image row. As with photos, only strings without "http" are loaded as a URI.
     */
    public static View getImageRow3D(String img, ResourceAccessor resources) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layout = resources.getContext().getResources().getLayout(R.layout.report_table_image_3d);
        View v = i.inflate(layout, null);

        ImageView fotoMe = (ImageView) v.findViewById(R.id.item_image);

        fotoMe.setVisibility(View.VISIBLE);
        if (img != null && !img.contains("http")) {
            Uri uri = Uri.parse(img);
            fotoMe.setImageURI(uri);
        }


        return v;
    }

    private static int getTotalPage(JSONObject mData) {
        return 1;
    }

    private static void setPageNumber() {
    }

    /**
     * Looks up GeniState.databytes and hands it to addRawDataTables with the list of classes to
     * show. A missing GeniState is skipped quietly. A GeniState without databytes makes
     * getJSONObject throw, and the exception is logged.
     */
    private static void addGeniState(JSONObject mData, ResourceAccessor resources) {
        try {
            JSONObject genState = mData.optJSONObject("GeniState");
            if (genState != null) {
                JSONObject rawBytes = genState.getJSONObject("databytes");
                if (rawBytes != null) {
                    addRawDataTables(rawBytes, resources, VALID_CLASS_ELEM_LIST);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "addGeniState Error: " + e.getMessage());
        }
    }

    /**
     * Renders the top-level "DCD-values" array in the narrow two-column table. Each element must
     * provide id and values.
     */
    private static void addDcdValues(JSONObject mData, ResourceAccessor resources) {
        try {
            JSONArray dcdValues = mData.optJSONArray("DCD-values");
            if (dcdValues != null) {
                addTable(resources.getString("report.dcd.headline"), dcdValues, false);
            }
        } catch (Exception e) {
            Log.d(TAG, "addClass7Values Error: " + e.getMessage());
        }
    }

    /**
     * Turns each GeniState.class10 object into a flat object with readable keys and its rawbytes
     * shown as decimal bytes, then renders all of them in one wide table. Every listed field must
     * be present, since getString throws on a missing key.
     */
    private static void addClass10Values(JSONObject mData, ResourceAccessor resources) {
        try {

            JSONObject genState = mData.optJSONObject("GeniState");
            if (genState != null) {
                JSONArray rawBytes = genState.optJSONArray("class10");
                if(rawBytes!= null && rawBytes.length() > 0) {
                    try {
                        JSONArray resultArray = new JSONArray();

                        for (int i = 0; i < rawBytes.length(); i++) {
                            JSONObject arrayObject = rawBytes.getJSONObject(i);

                            if(arrayObject != null && arrayObject.getString("dataId") != null)
                            {
                                String dataId = arrayObject.getString("dataId");
                                String subId = arrayObject.getString("subId");
                                String lastSubId = arrayObject.getString("lastSubId");
                                String objectType = arrayObject.getString("objectType");
                                String objectVersion = arrayObject.getString("objectVersion");
                                String objectLength = arrayObject.getString("objectLength");
                                String rawbytes = arrayObject.getString("rawbytes");
                                // For example, rawbytes "0aff" becomes "10,255,". A non-hex
                                // character throws NumberFormatException, which the inner catch
                                // does not handle, so the outer catch logs it and no table is
                                // drawn.
                                String rawbytesString = convertHexToDecimal(rawbytes);

                                resultArray.put(new JSONObject().put("ID", dataId).put("SubId", subId).put("Type", objectType).put("Version",objectVersion).put("Last subId",lastSubId).put("Length", objectLength).put("Data", rawbytesString));
                            }
                    }

                    // The wide mode of addTable prints each object's JSON text without braces and
                    // quotes, such as ID:3,SubId:1.
                    addTable(resources.getString("report.class.10"), resultArray, true);

                    }catch (JSONException e) {

                      Log.e("Error", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "addClass7Values Error: " + e.getMessage());
        }
    }

    /**
     * Parses the string two characters at a time as base-16 and appends each value with a trailing
     * comma. An odd length parses the last single character on its own: "abc" gives "171,12,". An
     * empty string gives "".
     */
    private static String convertHexToDecimal(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            int decimal = Integer.parseInt(str.substring(i, Math.min(str.length(), i + 2)), 16);
            builder.append(decimal);
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Renders the class 7 entries of GeniState.strings in the narrow table, with each string value
     * shown in the value column. GeniState without strings throws and is logged.
     */
    private static void addClass7Values(JSONObject mData, ResourceAccessor resources) {
        try {

          JSONObject genState = mData.optJSONObject("GeniState");
          if (genState != null) {
              JSONObject rawBytes = genState.getJSONObject("strings");
              if (rawBytes != null) {
                  addTable(resources.getString("report.class.7"), preprocessClass7ValuesArray(rawBytes), false);
              }
          }
        } catch (Exception e) {
            Log.d(TAG, "addClass7Values Error: " + e.getMessage());
        }
    }



    /**
     * Class numbers, in the order their raw-data tables are drawn. Classes in databytes that are
     * missing from this list are left out.
     */
    final private static int VALID_CLASS_ELEM_LIST[] = {0, 2, 4, 5, 7, 10, 11, 12, 13, 14, 15, 16};
    /**
     * Index into VALID_CLASS_ELEM_LIST whose entry is 7. preprocessClass7ValuesArray uses it to
     * select class 7.
     */
    final static int CLASS_7_IDX = 4;


    /**
     * Groups databytes entries keyed "class,element" with integer values by class, then draws one
     * table per listed class, each on a new page, with rows sorted by numeric element. A
     * non-integer value makes getInt throw, and the catch abandons all remaining tables.
     */
    private static void addRawDataTables(JSONObject obj, ResourceAccessor resources, int[] class_elem_list) {
        try {
            TreeMap<String, ArrayList<JSONObject>> mMap = new TreeMap<>();

            Iterator<String> mIterator = obj.keys();
            // keys are "class,element"
            while (mIterator.hasNext()) {
                String mKey = mIterator.next();
                int mVal = obj.getInt(mKey);
                int mIndex = mKey.indexOf(",");
                // Keys without a comma cannot be split into class and element and are skipped.
                if (mIndex < 0) continue;
                String mClass = mKey.substring(0, mIndex);
                String mElement = mKey.substring(mIndex+1);
                String mDecStr = Integer.toString(mVal);
                // The binary text is padded to eight digits and split after the fourth. 10 gives
                // "0000 1010". Wider values are not padded: 300 gives "1001 01100".
                String mBinStr = bitgroup(zero_pad_to(8, Integer.toBinaryString(mVal)));
                // The hex text is padded to two digits in upper case: 10 gives "0x0A" and 300
                // gives "0x12C".
                String mHexStr = "0x" + zero_pad_to(2, Integer.toHexString(mVal)).toUpperCase();
                JSONObject mJSONObj = new JSONObject()
                        .put("id", mElement)
                        .put("dec", mDecStr)
                        .put("hex", mHexStr)
                        .put("bin", mBinStr);
                ArrayList mAL = getOrCreateListInMap(mMap, mClass);
                mAL.add(mJSONObj);
            }
            for (int i = 0; i < class_elem_list.length; i++) {
                String class_num = ("" + class_elem_list[i]);
                ArrayList<JSONObject> class_props_list = mMap.get(class_num);
                if (class_props_list == null) continue;
                Collections.sort(class_props_list, CLASS_ROW_COMPARATOR);
                JSONArray mArr = new JSONArray();
                for (JSONObject mJSONObj : class_props_list) {
                    mArr.put(mJSONObj);
                }
                // Each class title comes from the resource key "report.class." plus the class
                // number, followed by a colon. For example, class 5 uses "report.class.5".
                String mHeaderTxt = resources.getString("report.class." + class_num) + ":";
                addGeniTable(mHeaderTxt, mArr, CLASS_COL_FIELDS, classColNames(resources));
            }
        } catch (Exception e) {
            Log.d(TAG, "addRawDataTables Error: " + e.getMessage());
        }
    }


    final private static String CLASS_COL_FIELDS[] = {"id", "dec", "hex", "bin"};
    final private static String DCD_COL_FIELDS[] = {"id", "values"};

    final private static String ALARMS_COL_FIELDS[] = {"type", "description"};
    final private static String VALUES_COL_FIELDS[] = {"name", "value"};




    private static int addClass7Table(String mHeadTxt, String param, String mHeaderTitle, JSONArray mTmpArr) {
        boolean mShadeBack = false;

        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = 0;
        try {
            try {
                completePage();
                newPage();
                pageBreakEnd(0, Objects.requireNonNull(getPage()).getCanvas(), null, 0);

                String mTitleStr = mHeadTxt;
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(0, 0);

                FrameLayout frameLayout = getFramView();
                View mView = getView();
                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);

                mTitleTable.addView(getTitleRow(mTitleStr, resources, mGF_Normal));

                int mMaxHeightInner = 850;

                int mLastY = 25;
                mLineInc = mLastY;

                int mCount=0;
                // table header
                {
                    mTitleTable.addView(getGeniTableRow(resources, true, null, false));
                    mLineInc += 25;
                    mLastY += 25;
                }
                for (int i = 0; i < mTmpArr.length(); i++) {
                    mShadeBack = false;
                    if (mCount % 2 == 0) mShadeBack = true;
                    mCount+=1;
                    mTitleTable.addView(getGeniTableRow(resources, false, mTmpArr.getJSONObject(i), mShadeBack));
                    mLineInc += 25;
                    mLastY += 25;
                    int mStrLength = mTmpArr.getJSONObject(i).getString("bin").trim().length();

                    if (mStrLength >= 25) {
                        mLineInc += 25;
                        mLastY += 25;
                    }

                    if (mLastY + 25 > mMaxHeightInner) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLastY +
                                " mCurrentPageCount: " + mCurrentPageCount +
                                "<<<<<<<<<<<<<<<<");
                        pageBreak(frameLayout, mView, canvas, null, mTitleTable, 25);
                        mLastY = 0;
                        frameLayout = getFramView();
                        mView = getView();
                        mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                        canvas = getPage().getCanvas();
                        mLastY = pageBreakEnd(0, canvas, null, 25);
                        mLastY -= 50; mLineInc = mLastY;
                        // table header
                        mTitleTable.addView(getGeniTableRow(resources, true, null, false));
                        mMaxHeightInner = 990;
                        mCount = 0;
                    }
                }
                frameLayout.addView(mView);

                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                Log.d(TAG, "addGeniTable inner Error : " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            Log.d(TAG, "addGeniTable Error: " + e.getMessage());
        } finally {
            return mLineInc;
        }
    }



    /**
     * Draws a table on a new page, with a title and then one row per array element, breaking to
     * further pages as needed. In narrow mode each element needs id and values and a column header
     * is repeated on every page. In wide mode each element is flattened to one text cell and there
     * is no header.
     */
    private static int addTable(String mHeadTxt, JSONArray mTmpArr , boolean isWide) {
        boolean mShadeBack = false;

        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = 0;
        try {
            try {
                completePage();
                newPage();
                // Returns 116, which is not used. Rows are counted from 25 on the first page
                // instead.
                pageBreakEnd(0, Objects.requireNonNull(getPage()).getCanvas(), null, 0);

                String mTitleStr = mHeadTxt;
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(0, 0);

                FrameLayout frameLayout = getFramView();
                View mView = getView();
                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);

                mTitleTable.addView(getTitleRow(mTitleStr, resources, mGF_Normal));

                // The first-page limit is 650 for narrow tables and 550 for wide ones. After a
                // break it drops to 510, but narrow rows reset it to 650 on the next row.
                int mMaxHeightInner = 650;

                if(isWide){
                    mMaxHeightInner = 550;
                }

                int mLastY = 25;
                mLineInc = mLastY;

                int mCount=0;

                // table header
                if(!isWide) {
                  mTitleTable.addView(get2ColumRow(resources, resources.getString("report.id"), resources.getString("report.value"), false, true));
                  mLineInc += 25;
                  mLastY += 25;
                }


                for (int i = 0; i < mTmpArr.length(); i++) {
                    mShadeBack = false;
                    if (mCount % 2 == 0) mShadeBack = true;
                    mCount+=1;
                    if(isWide) {
                        // Braces and double quotes are removed, so the object text reads as
                        // key:value pairs separated by commas.
                        String innerText = mTmpArr.getJSONObject(i).toString().replaceAll("\\{|\\}|\"", "");
                      mTitleTable.addView(getColumRow(resources, innerText, mShadeBack, false));
                      mLineInc += 25;
                      mLastY += 25;
                      int mStrLength = innerText.length();

                      // long rows wrap onto extra lines
                      if (mStrLength >= 150) {
                          mLineInc += (mStrLength/150 * 25);
                          mLastY += (mStrLength/150 * 25);
                        }

                    }
                   else{

                      mTitleTable.addView(get2ColumRow(resources, mTmpArr.getJSONObject(i).getString("id").trim(), mTmpArr.getJSONObject(i).getString("values").trim(), mShadeBack, false));
                      mLineInc += 25;
                      mLastY += 25;
                      int mStrLength = mTmpArr.getJSONObject(i).getString("values").trim().length();

                      // A value of 25 characters or more is counted as wrapping onto one extra
                      // line.
                      if (mStrLength >= 25) {
                          mLineInc += 25;
                          mLastY += 25;
                      }

                      mMaxHeightInner = 650;

                    }

                    // With short narrow rows the y starts at 50 and 24 rows fit on the first page:
                    // after 24 rows it is 650, and 675 > 650 breaks. For wide rows from 25 against
                    // 550, 21 short rows fit.
                    if (mLastY + 25 > mMaxHeightInner) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLastY +
                                " mCurrentPageCount: " + mCurrentPageCount +
                                "<<<<<<<<<<<<<<<<");
                        pageBreak(frameLayout, mView, canvas, null, mTitleTable, 25);
                        mLastY = 0;
                        frameLayout = getFramView();
                        mView = getView();
                        mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                        canvas = getPage().getCanvas();
                        mLastY = pageBreakEnd(0, canvas, null, 25);
                        // pageBreakEnd returns 166, and the 50 subtracted here gives 116 as the
                        // starting y on continuation pages.
                        mLastY -= 50; mLineInc = mLastY;
                        // table header
                        if(!isWide){
                        mTitleTable.addView(get2ColumRow(resources, resources.getString("report.id"), resources.getString("report.value"), false, true));

                        }
                        mMaxHeightInner = 510;
                        // Resetting the counter makes the first body row on each new page shaded
                        // again.
                        mCount = 0;
                    }
                }
                frameLayout.addView(mView);

                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                Log.d(TAG, "addGTable inner Error : " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            Log.d(TAG, "addGTable Error: " + e.getMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Draws a geni raw-data table on a new page: a title, a repeated four-column header, and one
     * row per element. Each element needs "bin", since getString throws on a missing key. The
     * column arrays passed in are only logged, and getGeniTableRow chooses the columns itself.
     */
    private static int addGeniTable(String mHeadTxt, JSONArray mTmpArr, String[] colFields, String[] colNames) {
        boolean mShadeBack = false;

        // Get the canvas to draw on
        Canvas canvas;
        int mLineInc = 0;
        try {
            Log.d(TAG, "addGeniTable Error: "+ Arrays.toString(colFields));
            try {
                completePage();
                newPage();
                pageBreakEnd(0, Objects.requireNonNull(getPage()).getCanvas(), null, 0);

                String mTitleStr = mHeadTxt;
                canvas = getPage().getCanvas();
                canvas.save();
                canvas.translate(0, 0);

                FrameLayout frameLayout = getFramView();
                View mView = getView();
                TableLayout mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);

                mTitleTable.addView(getTitleRow(mTitleStr, resources, mGF_Normal));

                int mMaxHeightInner = 650;
                int mLastY = 25;
                mLineInc = mLastY;

                int mCount=0;
                // table header
                {
                    mTitleTable.addView(getGeniTableRow(resources, true, null, false));
                    mLineInc += 25;
                    mLastY += 25;
                }

                for (int i = 0; i < mTmpArr.length(); i++) {
                    mShadeBack = false;
                    if (mCount % 2 == 0) mShadeBack = true;
                    mCount+=1;
                    mTitleTable.addView(getGeniTableRow(resources, false, mTmpArr.getJSONObject(i), mShadeBack));
                    mLineInc += 25;
                    mLastY += 25;
                    // Binary texts of 25 characters or more are counted as wrapping onto a second
                    // line of 25 px.
                    int mStrLength = mTmpArr.getJSONObject(i).getString("bin").trim().length();

                    if(mStrLength >= 25){
                        mLineInc += 25;
                        mLastY += 25;
                    }

                    // On the first page, 24 short rows fit: from 50, the limit of 650 is crossed
                    // after 24 rows. Continuation pages start at 116 with a limit of 770, so 26
                    // short rows fit, since 116 + 26 × 25 + 25 = 791 > 770.
                    if (mLastY + 25 > mMaxHeightInner) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>NEW PAGE :::" + mLastY +
                                " mCurrentPageCount: " + mCurrentPageCount +
                                "<<<<<<<<<<<<<<<<");
                        pageBreak(frameLayout, mView, canvas, null, mTitleTable, 25);
                        mLastY = 0;
                        frameLayout = getFramView();
                        mView = getView();
                        mTitleTable = (TableLayout) mView.findViewById(R.id.title_table_layout);
                        canvas = getPage().getCanvas();
                        mLastY = pageBreakEnd(0, canvas, null, 25);
                        mLastY -= 50; mLineInc = mLastY;
                        // table header
                        mTitleTable.addView(getGeniTableRow(resources, true, null, false));
                        mMaxHeightInner = 770;
                        mCount = 0;
                    }
                }
                frameLayout.addView(mView);

                frameLayout.measure(rightMargin(), mPageHeight);
                frameLayout.layout(0, 0, 0, 0);
                canvas.clipRect(0, 0, 500, 900);
                frameLayout.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                Log.d(TAG, "addGeniTable inner Error : " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            Log.d(TAG, "addGeniTable Error: " + e.getMessage());
        } finally {
            return mLineInc;
        }
    }

    /**
     * Orders rows by numeric id ascending, so "2" sorts before "10" where string order would put
     * it after. A non-numeric id throws NumberFormatException, and a missing id is rethrown as a
     * RuntimeException. Either way the sort is aborted.
     */
    final private static Comparator<JSONObject> CLASS_ROW_COMPARATOR = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            try {
                String mID1 = o1.getString("id");
                Integer mIDNum1 = Integer.parseInt(mID1);
                String mID2 = o2.getString("id");
                Integer mIDNum2 = Integer.parseInt(mID2);
                return (mIDNum1 - mIDNum2);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    };

    private static String[] productInfoColNames(ResourceAccessor resources) {
        return new String[]{resources.getString("report.pump.info"), resources.getString("report.pump.info.value")};
    }

    private static String[] setupInfoColNames(ResourceAccessor resources) {
        return new String[]{resources.getString("report.setup.info"), resources.getString("report.pump.info.value")};
    }

    private static String[] uniqueProductInfoColNames(ResourceAccessor resources) {
        return new String[]{resources.getString("report.pump.specific.info"), resources.getString("report.pump.info.value")};
    }

    private static String[] valuesColNames(ResourceAccessor resources, String category) {
        return new String[]{category, resources.getString("report.value")};
    }


    private static String[] alarmColNames(ResourceAccessor resources, String category) {
        return new String[]{category, resources.getString("report.description")};
    }

    private static String[] classColNames(ResourceAccessor resources) {
        return new String[]{resources.getString("report.id"),
                resources.getString("general.decimal"),
                resources.getString("general.hex"),
                resources.getString("general.binary")};
    }


    /**
     * Returns the list stored under key, first inserting and returning an empty list when there is
     * none, so callers can append directly.
     */
    private static ArrayList<JSONObject> getOrCreateListInMap(TreeMap<String, ArrayList<JSONObject>> map, String key) {
        ArrayList<JSONObject> mList = map.get(key);
        if (mList == null) {
            mList = new ArrayList<>();
            map.put(key, mList);
        }
        return mList;
    }

    /**
     * Splits each "class,id" key of GeniState.strings into class and id and groups {id, values}
     * objects by class. It then returns only the class 7 group, sorted by numeric id. A null input
     * returns null, and an input without class 7 entries returns an empty array.
     */
    private static JSONArray preprocessClass7ValuesArray(JSONObject mJSONObj) throws JSONException {
        JSONArray mTmpArr = new JSONArray();
        if (mJSONObj == null) return null;

        TreeMap<String, ArrayList<JSONObject>> mMap = new TreeMap<>();

        Iterator<String> mIterator = mJSONObj.keys();
        while (mIterator.hasNext()) {
            String mKey = mIterator.next();
            if (mJSONObj.has(mKey)) {
                String mId = "";
                String mValues = "";

                int mIndex = mKey.indexOf(",");
                // A key without a comma gives an index of −1, so substring throws. The exception
                // propagates to addClass7Values, which logs it and draws no class 7 table.
                String mStr1 = mKey.substring(0, mIndex);
                mId = mKey.substring(mIndex + 1);
                mValues = mJSONObj.getString(mKey);

                JSONObject mNewJObj = new JSONObject()
                        .put("id",mId)
                        .put("values",mValues);
                ArrayList<JSONObject> mList = getOrCreateListInMap(mMap, mStr1);
                mList.add(mNewJObj);
            }
        }
        // class 7 entries, sorted by id
        {
            String mStr2 = ("" + VALID_CLASS_ELEM_LIST[CLASS_7_IDX]);
            ArrayList<JSONObject> mList = mMap.get(mStr2);
            if (mList != null) {
                Collections.sort(mList, CLASS_ROW_COMPARATOR);
                for (int i = 0; i < mList.size(); i++) {
                    mTmpArr.put(mList.get(i));
                }
            }
        }
        return mTmpArr;
    }


    /**
     * Left-pads s with '0' to width w. A string already that long or longer is returned unchanged.
     * "A" padded to 2 gives "0A".
     */
    private static String zero_pad_to(int w, String s) {
        String pad = "";
        while (pad.length() + s.length() < w) pad = pad + "0";
        return pad + s;
    }

    /**
     * Inserts NBSP after the fourth character. It needs at least four characters, which the
     * eight-digit padding in addRawDataTables provides.
     */
    private static String bitgroup(String s) {
        return s.substring(0, 4) + NBSP + s.substring(4);
    }

    /**
     * Fixed layout margins: content runs from x 50 to x 545, which leaves 50 px on each side of
     * the 595 px page, and the header baseline sits at y 100.
     */
    private static int leftMargin() {
        return 50;
    }

    private static int rightMargin() {
        return 545;
    }

    private static int topMargin() {
        return 100;
    }
}
