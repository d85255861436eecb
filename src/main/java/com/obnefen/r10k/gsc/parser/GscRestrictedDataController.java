/*
 * Loads restricted-area records from a bundled XML resource into storage and reads them back for
 * one profile. parseRestrictData builds a SAX reader whose inner handler collects each
 * RestrictedArea element's attributes in startElement and inserts one row in endElement. All of
 * that runs inside a single transaction that first deletes the existing rows. readRestrictData
 * asks RestrictedDataStorage for the rows of a profile and keeps the result in
 * segmentRestrictedIDs. The two static methods parse the same resource with
 * GscRestrictedAreasSaxXmlHandler instead, and Remove walks the areas that handler returns for a
 * profile; the parsing methods log parse and I/O failures rather than throwing them.
 */
package com.obnefen.r10k.gsc.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.RestrictedDataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GscRestrictedDataController {
    public static final int CL_4_FE = 0;
    public static final int CL_12_FE = 1;
    public static final int CL_4_BE = 2;
    public static final int CL_12_BE = 3;
    public static final int CL_15_FE = 4;
    public static final int CL_10_FE = 5;
    public static final int CL_7_FE = 6;
    private static String TAG = "GscRestrictedDataParser";
    /**
     * Replaced, not merged, by each readRestrictData call, so it holds only the last profile read.
     */
    Map<Integer, List<Integer>> segmentRestrictedIDs = new HashMap();

    /**
     * Opens a fresh storage on the application context, queries once and closes it before
     * returning; the returned map is the same object now held in segmentRestrictedIDs.
     */
    public Map<Integer, List<Integer>> readRestrictData(String profileName) {

        Context context = R10KApplication.getInstance();
        RestrictedDataStorage restrictedDataStorage = new RestrictedDataStorage(context);

        segmentRestrictedIDs = restrictedDataStorage.getrowsinProfile(profileName);

        restrictedDataStorage.close();

        return segmentRestrictedIDs;
    }

    public void parseRestrictData() {
        InputStream gscReader = null;
        String fileName = "restrictedareas.xml";
        // The leading slash makes the path resolve from the classpath root rather than from this
        // package; a missing resource yields a null stream.
        gscReader = GscDeviceState.class.getResourceAsStream("/restrictedarea/" + fileName);

        // get a handler to your database!
        Context context = R10KApplication.getInstance();
        RestrictedDataStorage restrictedDataStorage = new RestrictedDataStorage(context);

        SQLiteDatabase db = restrictedDataStorage.getSQLiteDatabase();

        XMLReader reader = null;
        // The handler gets the storage object, not the database, and writes rows through it while
        // the transaction below is open.
        GscRestrictSaxXmlHandler handler = new GscRestrictSaxXmlHandler(restrictedDataStorage);

        try {

            // If parser setup fails here, the error is only logged and reader stays null.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            reader = parser.getXMLReader();

            reader.setContentHandler(handler);

        } catch (SAXException e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        } catch (ParserConfigurationException pce) {
            Log.e(TAG, "Exception:" + pce.getMessage());
        }

        try {
            // Delete and parse share one transaction, so the new rows replace the old ones
            // together or not at all.
            db.beginTransaction();

            restrictedDataStorage.deleteData(db);

            // With no reader, parsing is skipped but the transaction is still marked successful,
            // so the delete commits and the table is left empty.
            if (reader != null) {
                reader.parse(new InputSource(gscReader));
            }
            // Reached only when parse returns normally; any exception from the handler or the
            // reader skips it.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
            // the delete and every row inserted during the parse.
            db.endTransaction();
            if (gscReader != null) {
                try {
                    gscReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:" + e.getMessage());
                }
            }
            // Storage is closed last, after the transaction has ended and the stream is closed.
            restrictedDataStorage.close();
        }
    }

    /**
     * Parses the resource with the areas handler and logs any failure; the inner finally closes
     * the stream before a SAXException from parse reaches the outer catch.
     */
    public static void RemoveRestrictedIds(String profileName, GscDeviceState gscDeviceState) {
        String fileName = "restrictedareas.xml";
        InputStream gscReader = GscDeviceState.class.getResourceAsStream("/restrictedarea/" + fileName);

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();

            GscRestrictedAreasSaxXmlHandler handler = new GscRestrictedAreasSaxXmlHandler();
            reader.setContentHandler(handler);

            try {
                reader.parse(new InputSource(gscReader));
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            } finally {
                if (gscReader != null) {
                    try {
                        gscReader.close();
                    } catch (IOException e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        } catch (SAXException e) {
            Log.e("Error", e.getMessage());
        } catch (ParserConfigurationException pce) {
            Log.e("Error", pce.getMessage());
        }
    }

    public static  void Remove(String profileName,GscDeviceState gscDeviceState) {
        String fileName = "restrictedareas.xml";
        InputStream gscReader = GscDeviceState.class.getResourceAsStream("/restrictedarea/" + fileName);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();

            GscRestrictedAreasSaxXmlHandler handler = new GscRestrictedAreasSaxXmlHandler();
            reader.setContentHandler(handler);

            try {
                reader.parse(new InputSource(gscReader));

                // The handler is queried only after parse has returned, so it has seen every
                // element in the resource.
                Map<GscFileClassEndInfo, ArrayList<GscRestrictedAreasSaxXmlHandler.RestrictedArea>> restrictedAreaList = handler.RestrictedAreas(profileName);

                Set<Map.Entry<GscFileClassEndInfo, ArrayList<GscRestrictedAreasSaxXmlHandler.RestrictedArea>>> restrictedAreaSet = restrictedAreaList.entrySet();
                Iterator<Map.Entry<GscFileClassEndInfo, ArrayList<GscRestrictedAreasSaxXmlHandler.RestrictedArea>>> restrictedAreaItr = restrictedAreaSet.iterator();

                while (restrictedAreaItr.hasNext()) {
                    Map.Entry restrictedAreaMapEntry = (Map.Entry) restrictedAreaItr.next();

                    ArrayList<GscRestrictedAreasSaxXmlHandler.RestrictedArea> restrictedAreaLst = (ArrayList<GscRestrictedAreasSaxXmlHandler.RestrictedArea>) restrictedAreaMapEntry.getValue();
                    GscFileClassEndInfo fileClassEndInfo = (GscFileClassEndInfo) restrictedAreaMapEntry.getKey();

                    for (GscRestrictedAreasSaxXmlHandler.RestrictedArea restrictedArea : restrictedAreaLst) {
                        // The range is half-open: startId 10 and sultId 13 give i = 10, 11, 12,
                        // three calls, and a sultId not greater than startId gives none.
                        for (int i = restrictedArea.startId; i < restrictedArea.sultId; i++) {
                            gscDeviceState.getGeniDeviceStates(fileClassEndInfo.getClassEndType());
                        }

                    }
                }
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            } finally {
                if (gscReader != null) {
                    try {
                        gscReader.close();
                    } catch (IOException e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        } catch (SAXException e) {
            Log.e("Error", e.getMessage());
        } catch (ParserConfigurationException pce) {
            Log.e("Error", pce.getMessage());
        }
    }

    /**
     * Carries one RestrictedArea element's values from startElement to endElement in its fields,
     * so a nested RestrictedArea would overwrite them before the outer row is written; each
     * endElement inserts one row through the storage given at construction.
     */
    class GscRestrictSaxXmlHandler extends DefaultHandler {
        private static final String TAG = "GscDownloader";
        private int insertedRecordValue = 0;
        private int rid;
        private int profileId;
        private String profileName;
        private int segment;
        private int startId;
        private int sultId;
        /**
         * Keep the raw attribute strings last read, including one that then failed to parse.
         */
        private String tempid, tempprofileId, tempstartId, tempsegment;
        RestrictedDataStorage _db;

        public GscRestrictSaxXmlHandler(RestrictedDataStorage db) {
            _db = db;
        }

        @Override
        public void startDocument() {
            Log.i(TAG, "GSC Config Start document");
        }

        @Override
        public void endDocument() {
            Log.i(TAG, "GSC Config End document");
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            try {
                // Element names are matched without regard to case, so restrictedarea also
                // matches.
                if (qName.equalsIgnoreCase("RestrictedArea")) {
                    // Attributes are parsed one after another. If one is missing or not numeric,
                    // the parse is aborted and no row is inserted. The XML
                    // attribute is spelled "SlutId".
                    sultId = Integer.parseInt(atts.getValue("SlutId"));
                    startId = Integer.parseInt(tempstartId = atts.getValue("StartId"));
                    segment = Integer.parseInt(tempsegment = atts.getValue("Segment"));
                    profileId = Integer.parseInt(tempprofileId = atts.getValue("ProfileId"));
                    rid = Integer.parseInt(tempid = atts.getValue("Id"));
                    // ProfileName is stored as read; if it is absent the value is null and the
                    // element is not rejected.
                    profileName = atts.getValue("ProfileName");
                }
            } catch (Exception e) {
                Log.i(TAG, "startElement Error:" + e.getLocalizedMessage());
                // Wrapping in SAXException stops the parse, and parseRestrictData catches it and
                // rolls back.
                throw new SAXException(e);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            try {
                // A failed insert aborts the parse, so the transaction is rolled back.
                if (qName.equalsIgnoreCase("RestrictedArea")) {
                    _db.insertRow(rid, profileId, profileName, segment, startId, sultId);
                    Log.d(TAG, "%%% endElement() rid =   " + rid);
                    Log.d(TAG, "%%% endElement() profileId =   " + profileId);
                    Log.d(TAG, "%%% endElement() profileName =   " + profileName);
                    Log.d(TAG, "%%% endElement() segment =   " + segment);
                    Log.d(TAG, "%%% endElement() startId =   " + startId);
                    Log.d(TAG, "%%% endElement() sultId =   " + sultId);
                }
            } catch (Exception e) {
                Log.e(TAG, "endElement Error:" + e.getLocalizedMessage());
                throw new SAXException(e);
            }
        }

        /**
         * All data comes from attributes, so text content is ignored.
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }
    }
}
