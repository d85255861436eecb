/*
 * Reads a meta XML document into public lists and answers file-version lookups from that same
 * parsed document. parseGSCMetaFile pulls the XML out of an entry in the downloaded GSC zip, while
 * parseGSCMetaFileCloud passes its argument straight on. Both end in parseXMLFile, which stores
 * the DOM in doc and rebuilds the condition, version and configuration-reference lists.
 * getFileVersion reads doc again, so it must follow a parse call, and it refills
 * gsc_config_file_list on every call.
 */
package com.obnefen.r10k.gsc.parser;

import android.content.Context;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gsc.GscDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GSCMetaParser {
	/**
	 * DOM from the latest parseXMLFile; null until the first parse.
	 */
	Document doc;
	public static final String TAG_SYS_CONFIG     = "SoldarelSystemConfiguration";
	public static final String TAG_ROUTED         = "Routed";
	public static final String TAG_MAPPING        = "Mapping";
	public static final String TAG_CLASS          = "Class";
	public static final String TAG_ID             = "ID";
	public static final String TAG_CHECK_PARA     = "CheckParameters";
	public static final String TAG_CONDITION 	  = "Condition";
	public static final String TAG_VERSION 	      = "Version";
	public static final String TAG_CONFIGURATION  = "Configuration";
	public static final String TAG_FILE 		  = "File";
	public static final String TAG_CONF_FILEVERSION  = "FileVersion";
	public static final String TAG_FILE_VER  	  = "FileVersion";
	public static final String TAG_CONF_NAME      = "Name";
	/* ***************Meta File system configuration attribute tag value*********************************** */
	public static final String ATTR_SYS_CONFIG_ID       = "Id";
	public static final String ATTR_ROUTED_CHANNEL 		= "Channel";
	public static final String ATTR_ROUTED_ADDR 		= "Addr";
	public static final String ATTR_ROUTED_ENABLED 		= "Enabled";	
	public static final String ATTR_MAPPING_VER 		= "UnitVersion";
	public static final String ATTR_MAPPING_FAMILY 		= "UnitFamily";
	public static final String ATTR_MAPPING_TYPE 		= "UnitType";
	public static final String ATTR_CLASS_GENICLASS     =  "GeniClass";
	public static final String ATTR_ID_GENIID        	=  "GeniID";
	public static final String ATTR_VER_REF             =  "Ref";
	public static final String ATTR_CONF_REF            =  "Ref";
	public static final String ATTR_VER_PRIORITY        =  "Priority";
	public static final String ATTR_CONDITION_NAME      ="Name";
	public static final String ATTR_FILE_TYPE           ="Type";
	public static final String ATTR_FILE_USER           ="User";
	private static final String TAG                     = null;
	XMLDOMParser dom_parser = new XMLDOMParser();
    ArrayList<HashMap<String, String>> menuItems     = new ArrayList<HashMap<String, String>>();
    /**
     * Each list is cleared and refilled by its parse or lookup, so an instance holds only the
     * results of its latest call.
     */
    public ArrayList<GSCMetaCondition> gsc_condit_list      = new ArrayList<GSCMetaCondition>();
    public ArrayList<GSCMetaVersion> gsc_version_list       = new ArrayList<GSCMetaVersion>();
    public ArrayList<String> gsc_config_ref                 = new ArrayList<String>();
    public ArrayList<GSCMetaConfigFile> gsc_config_file_list= new ArrayList<GSCMetaConfigFile>();
	GSCMetaCondition condtion = new GSCMetaCondition();

	Context contxt = null;
	public GSCMetaParser(Context context){
		contxt = context;
	}

    public void parseGSCMetaFileCloud(String metaFileName){
        parseXMLFile(metaFileName);
    }


	/**
	 * Failures are only logged: a missing entry, an unreadable zip, bad XML or a non-numeric
	 * priority. The lists then keep whatever parseXMLFile had filled before it stopped.
	 */
	public void parseGSCMetaFile(String metaFileName){

		ZipFile gsc_zip_file=null;
		try{
		    String gscFileName = GscDownloadHelper.getGSCConfigFileName();
            gsc_zip_file = new ZipFile(gscFileName);

	      // getEntry returns null for a missing entry, which makes getInputStream throw; that ends
	      // in the generic catch below.
	      InputStream in = gsc_zip_file.getInputStream(gsc_zip_file.getEntry("GSC Files/"+metaFileName));
	      // The bytes are decoded with the platform default charset, and it is the XML text, not a
	      // file name, that parseXMLFile receives here.
	      parseXMLFile(new String(IOUtils.toByteArray(in)));
	    }catch (DOMException e) {
		  Log.d(TAG, "Error in parser : "+e.toString());

  	    }catch (Exception e) {
	      Log.d(TAG, "Error in parser : "+e.toString());
	    }
	    finally{
	    	// Closing the ZipFile also closes the entry stream opened above.
	    	if(gsc_zip_file != null){
	    		try {
					gsc_zip_file.close();
		        } catch (IOException e) {
			       Log.e(TAG, e.toString());
		        }
	    	}	
	    }
	}
	public void parseXMLFile(String metaFileName){
			  doc = dom_parser.getDomElement(metaFileName);
 			  
              if(gsc_condit_list.size() > 0)
            	  gsc_condit_list.clear();
              
              NodeList cl_conditon = doc.getElementsByTagName(TAG_CONDITION);
              if(cl_conditon != null){
	              for (int i = 0; i < cl_conditon.getLength(); i++) {
					String name = dom_parser.getAttributeFromTAG(doc, TAG_CONDITION, ATTR_CONDITION_NAME, i);
					GSCMetaCondition gsc_condt = new GSCMetaCondition();	              
					// The first Condition without a Name ends the loop, so any later Conditions
					// are dropped even if they are named.
					if(name == null)
						  break;
					gsc_condt.name     = name;
					// Routed, Class and ID values are fetched with the same index i, so the i-th
					// Condition is paired with the i-th Routed, Class and ID element in the
					// document.
					gsc_condt.routed   = dom_parser.getAttributeFromTAG(doc, TAG_ROUTED, ATTR_ROUTED_ENABLED, i);
					gsc_condt.channel  = dom_parser.getAttributeFromTAG(doc, TAG_ROUTED, ATTR_ROUTED_CHANNEL, i);
					gsc_condt.addr     = dom_parser.getAttributeFromTAG(doc, TAG_ROUTED, ATTR_ROUTED_ADDR, i);
					gsc_condt.geniClass= dom_parser.getAttributeFromTAG(doc, TAG_CLASS, ATTR_CLASS_GENICLASS, i);
					gsc_condt.geniId   = dom_parser.getAttributeFromTAG(doc, TAG_ID, ATTR_ID_GENIID, i);
					gsc_condt.value    = dom_parser.getValueFromTAG(doc, TAG_ID, i);
					gsc_condit_list.add(gsc_condt);
	              }
              }
              
  
              if(gsc_version_list.size() > 0)
            	  gsc_version_list.clear();
              NodeList cl_version = doc.getElementsByTagName(TAG_VERSION);
              if(cl_version != null){   
	              for (int i = 0; i < cl_version.getLength(); i++) {
	            	  	GSCMetaVersion gsc_version = new GSCMetaVersion();
						gsc_version.ref = dom_parser.getAttributeFromTAG(doc, TAG_VERSION, ATTR_VER_REF, i);
						// Integer.valueOf throws NumberFormatException when Priority is absent or
						// not a whole number, e.g. "3" gives 3 but "high" aborts the rest of the
						// parse.
						gsc_version.priority = Integer.valueOf(dom_parser.getAttributeFromTAG(doc, TAG_VERSION, ATTR_VER_PRIORITY, i));
						Element conditionEl = (Element) cl_version.item(i);
						// The condition text is looked up only inside this Version element, unlike
						// the document-wide indexed lookups.
						gsc_version.conditionValue = dom_parser.getValue(conditionEl, TAG_CONDITION);
						gsc_version_list.add(gsc_version);
	              }
              }
              
              if(gsc_config_ref.size() > 0)
            	  gsc_config_ref.clear();
              NodeList cl_configuration = doc.getElementsByTagName(TAG_CONFIGURATION);
              if(cl_configuration != null){
			    for (int i = 0; i < cl_configuration.getLength(); i++) {
						gsc_config_ref.add(dom_parser.getAttributeFromTAG(doc, TAG_CONFIGURATION, ATTR_CONF_REF, i));
			      }
              }
	}

    public String getFileVersion(String ref){
        String file_ver = null;

        if(gsc_config_file_list.size() > 0)
    	  gsc_config_file_list.clear();

        // cl_version holds File elements, and i matches the index getAttributeFromTAG uses for
        // TAG_FILE below.
        NodeList cl_version = doc.getElementsByTagName(TAG_FILE);
        if(cl_version != null){
	        for (int i = 0; i < cl_version.getLength(); i++) {
	        	Element file_el = (Element) cl_version.item(i);
				// A File is kept only when the first attribute of its parent element equals ref.
				String conf_rec = getNodeAttributeValue(file_el.getParentNode());
				if(conf_rec == null) continue;
				if(conf_rec.equals(ref)){
	        	  	GSCMetaConfigFile gsc_conf_file = new GSCMetaConfigFile();
					gsc_conf_file.type = dom_parser.getAttributeFromTAG(doc, TAG_FILE, ATTR_FILE_TYPE, i);
					gsc_conf_file.user = dom_parser.getAttributeFromTAG(doc, TAG_FILE, ATTR_FILE_USER, i);
					Element file_el_ver = (Element) cl_version.item(i);
					gsc_conf_file.name = dom_parser.getValue(file_el_ver, TAG_CONF_NAME);
					gsc_conf_file.fileVerion = dom_parser.getValue(file_el_ver, TAG_FILE_VER);
	        	  	gsc_config_file_list.add(gsc_conf_file);
				}
	        }
        }

        // When several matching files have User "Service", the last one wins; the result stays
        // null when none does.
        for (int i = 0; i < gsc_config_file_list.size(); i++) {
          if(gsc_config_file_list.get(i).user.equals("Service")){
        	  file_ver = gsc_config_file_list.get(i).fileVerion;
          }
        }
        return file_ver;
    }

    /**
     * Yields the value of the node's first attribute; null only when the node itself is null.
     */
    private String getNodeAttributeValue(Node tag){
        String attrname= null;
        if(tag != null)
            attrname= tag.getAttributes().item(0).getNodeValue();
        return attrname;
    }
    
}
