package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import com.obnefen.r10k.ldm.geni.Class10DataObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a Class10DataObject when each data element ends and adds it to the
 * front-end device state. The GENI and header values are held in fields, so those elements must
 * come before their data element.
 */
public class GscClass10DataObjectXmlHandler extends DefaultHandler
{
    private static final String TAG = "GscClass10DataObjectXmlHandler";

    private String geniClassData;
    private Integer geniClassIdValue;

    private String geniIdData;
    private Integer geniIdValue;

    private String geniSubIdData;
    private Integer geniSubIdValue;

    private String headerTypeData;
    private Integer headerTypeValue;

    private String headerVersionData;
    private Integer headerVersionValue;

    private String dataType;

    private String dataIds;

    private String format;

    private final GscDeviceState gscDeviceState;

    public GscClass10DataObjectXmlHandler(GscDeviceState gscDeviceState) {
        this.gscDeviceState = gscDeviceState;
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

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        try
        {
            if(qName.equalsIgnoreCase("GENI"))
            {
                geniClassData = attributes.getValue("class");
                // A missing or non-numeric attribute throws, and the catch only logs it. Fields
                // set before the failure hold new values, and the rest keep the previous element's
                // values.
                geniClassIdValue = Integer.parseInt(geniClassData);
                geniIdData = attributes.getValue("id");
                geniIdValue = Integer.parseInt(geniIdData);
                geniSubIdData = attributes.getValue("sub_id");
                geniSubIdValue = Integer.parseInt(geniSubIdData);
            }
            else if(qName.equalsIgnoreCase("header"))
            {
                headerTypeData = attributes.getValue("type");
                // The type attribute identifies the type of data contained in the object.
                headerTypeValue = Integer.parseInt(headerTypeData);
                headerVersionData = attributes.getValue("version");
                // The version attribute specifies the version of the data type.
                headerVersionValue = Integer.parseInt(headerVersionData);
            }
            else if(qName.equalsIgnoreCase("data"))
            {
                dataIds = "";
                dataType = attributes.getValue("type");
                format = attributes.getValue("format");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "startElement Error:" + e.getLocalizedMessage());
        }
    }
    /**
     * Each chunk is appended to what came before. The text is reset when a data element starts.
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
            if (qName.equalsIgnoreCase("GENI"))
            {
                // Nothing to do here, the attributes were read in startElement
            }
            else if (qName.equalsIgnoreCase("header"))
            {
                // Nothing to do here, the attributes were read in startElement
            }
            else if (qName.equalsIgnoreCase("data"))
            {
                // When we get here we already parsed the data and we have all the
                // information that we need to (re)create the Class10DataObject
                // The availability flag is set only after the object is added, so it is not set if
                // the split or parse below throws.
                String[] ids = dataIds.split(",");
                // The object length is the count of comma-separated values. For example, "1,72,43"
                // gives 3.
                int length = ids.length;
                Class10DataObject class10DataObject = new Class10DataObject(geniIdValue, geniSubIdValue);
                class10DataObject.setObjectLength(length);
                class10DataObject.setObjectType(headerTypeValue);
                class10DataObject.setObjectVersion(headerVersionValue);
                // Only the first length bytes of the object data are filled in
                byte[] diffDataBytes = class10DataObject.getObjectDataBytes();
                for (int i = 0; i < length; i++)
                {
                    // Each value is trimmed and then narrowed to a byte, so 141 is stored as -115.
                    diffDataBytes[i] = (byte) Integer.parseInt(ids[i].trim());
                }
                // Added only after every value parses. Any exception skips the add and is only
                // logged.
                gscDeviceState.getFrontEndGeniDeviceState().addClass10DataObject(class10DataObject);
                gscDeviceState.setClass10DataObjectAvailable(true);
            }
        }catch (Exception e)
        {
            Log.d(TAG, "endElement Error:" + e.getLocalizedMessage());
        }
    }
}
