/*
 * SAX handler that builds configuration sets from XML. Each OBJECT element's ID keys a
 * ConfigurationObject, and each CLASS element inside it maps its ID to the GENI data entries
 * parsed from its text. startElement records the current object and class IDs and resets the text
 * buffer, and characters appends text. endElement for CLASS turns the buffered text into
 * GscGeniDataInfo entries via GscParserUtil. A parse error inside one element is logged, and that
 * element is skipped without stopping the document.
 */
package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GscConfigurationSetXmlHandler extends DefaultHandler
{
    private static final String TAG = "GscClass10DataObjectXmlHandler";

    /**
     * ID of the most recent CLASS start, read by endElement and getGscGeniDataInfo.
     */
    private Integer classIdDataValue;

    private String dataIds;

    private final ConfigurationSets configurationSets;

    private Integer objectIdDataValue;

    public class ConfigurationSets
    {
        /**
         * LinkedHashMap keeps objects in the order their IDs first appear.
         */
        private final Map<Integer, ConfigurationObject> configurationObjects = new LinkedHashMap<Integer, ConfigurationObject>();

        public Map<Integer, ConfigurationObject> getConfigurationObjects()
        {
            return configurationObjects;
        }

        public void addConfigurationObject(int objectIdOrdinal) {
            // put replaces any existing object; startElement checks containsKey first, so a
            // repeated OBJECT ID keeps the first object and its classes.
            configurationObjects.put(objectIdOrdinal, new ConfigurationObject());
        }

        public class ConfigurationObject
        {
            private final Map<Integer, List<GscGeniDataInfo>> classIdInfos = new LinkedHashMap<Integer, List<GscGeniDataInfo>>();

            public Map<Integer, List<GscGeniDataInfo>> getClassInfos()
            {
                return classIdInfos;
            }
        }
    }

    @Override
    public void startDocument()
    {
        Log.d(TAG, "GSC Config Start document");
    }

    @Override
    public void endDocument()
    {
        Log.d(TAG, "GSC Config End document");
    }

    public GscConfigurationSetXmlHandler()
    {
        configurationSets = new ConfigurationSets();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Reset on every element start, so the CLASS text seen in endElement holds only what
        // followed the latest opening tag.
        dataIds = "";
        try
        {
            if (qName.equalsIgnoreCase("OBJECT"))
            {
                // Cleared first so that an unparsable ID leaves it null; CLASS elements under that
                // OBJECT then find no object and are dropped.
                objectIdDataValue = null;
                objectIdDataValue = Integer.parseInt(attributes.getValue("ID"));
                if (!configurationSets.getConfigurationObjects().containsKey(objectIdDataValue))
                {
                    configurationSets.addConfigurationObject(objectIdDataValue);
                }
            }
            else if (qName.equalsIgnoreCase("CLASS"))
            {
                classIdDataValue = Integer.parseInt(attributes.getValue("ID"));
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "startElement Error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Chunks are appended since the latest element start, so endElement sees all text read before
     * the closing tag.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Get the the object field data (e.g. 1,72,43,0,0,0,107,35,141,22,6,96,60,107,1,0)
        dataIds = (dataIds == null ? "" : dataIds) + new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        try
        {
            if (qName.equalsIgnoreCase("CLASS"))
            {
                dataIds = dataIds.trim();
                // Whitespace-only CLASS text adds nothing, not even an empty list.
                if (!dataIds.equals(""))
                {
                    // Each ";"-separated piece is checked on its own, e.g. "a;b;c" gives three
                    // candidates.
                    List<GscGeniDataInfo> gscGeniDataInfo = getGscGeniDataInfo(dataIds.split(";"));

                    if (configurationSets.getConfigurationObjects().containsKey(objectIdDataValue))
                    {
                        ConfigurationSets.ConfigurationObject configurationObject = configurationSets.getConfigurationObjects().get(objectIdDataValue);
                        // Only add classes that has not already been added
                        if (!configurationObject.getClassInfos().containsKey(classIdDataValue))
                        {
                            configurationObject.getClassInfos().put(classIdDataValue, gscGeniDataInfo);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "endElement Error:" + e.getLocalizedMessage());
        }
    }

    private List<GscGeniDataInfo> getGscGeniDataInfo(String[] geniIdSubIdArray) {
        List<GscGeniDataInfo> result = new ArrayList<GscGeniDataInfo>();

        for (String geniIdSubIdTypeArray : geniIdSubIdArray) {

            Boolean isGSCGeniDataInfoLine = GscParserUtil.isGSCGeniDataInfoLine(classIdDataValue, geniIdSubIdTypeArray);
            // Pieces GscParserUtil rejects are skipped, and a null answer counts as a rejection.
            if(Boolean.TRUE.equals(isGSCGeniDataInfoLine))
            {
                result.add(GscParserUtil.parseGeniDataInfo(classIdDataValue, geniIdSubIdTypeArray));
            }
        }
        return result;
    }
}
