/*
 * Collects RestrictedArea elements from a SAX parse into a map keyed by profile name and then by
 * the class and end that the element's Segment attribute stands for. startElement parses the
 * element's attributes into instance fields, and endElement copies those fields into a new
 * RestrictedArea and files it. The fields therefore carry state from each start tag to its end
 * tag. After parsing, RestrictedAreas(profileName) reads the result for one profile.
 */
package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GscRestrictedAreasSaxXmlHandler extends DefaultHandler {

    /**
     * Segment attribute codes that getGscFileClassEndInfo maps to a class number and end; for
     * example, 3 maps to class 12, back.
     */
    public static final int CL_4_FE = 0;
    public static final int CL_12_FE = 1;
    public static final int CL_4_BE = 2;
    public static final int CL_12_BE = 3;
    public static final int CL_15_FE = 4;
    public static final int CL_10_FE = 5;
    public static final int CL_7_FE = 6;

	/**
	 * Filled from the "SlutId" attribute.
	 */
	private int sultId;
	private int startId;
	private int segment;
	private int profileId;
	private int id;
    private String profileName;

	private String temp;

	private static final String TAG = "GscRestrictedAreasSaxXmlHandler";

	@Override
	public void startDocument() {
		Log.i(TAG, "GSC Config Start document");
	}

	@Override
	public void endDocument() {		
		Log.i(TAG, "GSC Config End document");
	}
	/**
	 * A non-static inner class, so each instance is tied to a handler instance.
	 */
	public class RestrictedArea {
		public int sultId;
		public int startId;
		public int segment;
		public int profileId;
		public String profileName;
		public int id;
		public GscFileClassEndInfo gscFileClassEndInfo;		
	}
	/**
	 * Ordered by insertion, first by profile name and then by class-end info; keys in the inner
	 * map are matched by GscFileClassEndInfo's own equality.
	 */
	Map<String, Map<GscFileClassEndInfo, ArrayList<RestrictedArea>>> restrictedAreas = new LinkedHashMap<>();

	private void addRestrictedArea(RestrictedArea restrictedArea){
		// The first area for a profile creates both levels; later ones append to the list for
		// their class-end info or start a new list. A null profile name or null class-end info is
		// a valid LinkedHashMap key, so such areas are still stored.
		if (!restrictedAreas.containsKey(restrictedArea.profileName)) {
			ArrayList<RestrictedArea> lstRestrictedAreas = new ArrayList<RestrictedArea>();
			lstRestrictedAreas.add(restrictedArea);
			Map<GscFileClassEndInfo, ArrayList<RestrictedArea>> restrictedAreasSegment = new LinkedHashMap<>();
			restrictedAreasSegment.put(restrictedArea.gscFileClassEndInfo, lstRestrictedAreas);
			restrictedAreas.put(restrictedArea.profileName, restrictedAreasSegment);			
		}
		else {
			
			if (restrictedAreas.get(restrictedArea.profileName).containsKey( restrictedArea.gscFileClassEndInfo)){
				restrictedAreas.get(restrictedArea.profileName).get(restrictedArea.gscFileClassEndInfo).add(restrictedArea);
			}
			else {
				ArrayList<RestrictedArea> lstRestrictedAreas = new ArrayList<RestrictedArea>();
				lstRestrictedAreas.add(restrictedArea);
				restrictedAreas.get(restrictedArea.profileName).put(restrictedArea.gscFileClassEndInfo, lstRestrictedAreas);	
			}

		}
	}

	public Map<GscFileClassEndInfo, ArrayList<RestrictedArea>> RestrictedAreas(
			String profileName) {
		// An unknown profile gets a new empty map rather than null; a known one gets the stored
		// map itself, so changes to it reach this handler.
		if (restrictedAreas.containsKey(profileName)) {
			return restrictedAreas.get(profileName);
		}
		return new LinkedHashMap<>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		try{
			if (qName.equalsIgnoreCase("RestrictedArea")) {				
				// A missing or non-numeric attribute makes parseInt throw. The error is rethrown
				// as SAXException, which ends the parse, and fields assigned before it stay
				// changed.
				temp = attributes.getValue("SlutId");
				sultId = Integer.parseInt(temp);
				temp = attributes.getValue("StartId");				
				startId = Integer.parseInt(temp);
				temp = attributes.getValue("Segment");
				segment = Integer.parseInt(temp);
				profileName = attributes.getValue("ProfileName");
				temp = attributes.getValue("ProfileId");
				profileId = Integer.parseInt(temp);	
				temp = attributes.getValue("Id");
				id = Integer.parseInt(temp);
			}			
		}
		catch(Exception exp){
			Log.i(TAG, "startElement Error:" + exp.getLocalizedMessage());
			throw new SAXException(exp);
		}
	}

	/**
	 * Segment values other than the seven codes above give null.
	 */
	public GscFileClassEndInfo getGscFileClassEndInfo(int segment) {
	    
	    if (segment == CL_4_FE) {
	        return new GscFileClassEndInfo(4, GscFileStructureFactory.CLASS4_FRONT, GscClassEndType.Front);
	    }
        if (segment == CL_4_BE) {
            return new GscFileClassEndInfo(4, GscFileStructureFactory.CLASS4_BACK, GscClassEndType.Back);
        }
        if (segment == CL_12_FE) {
            return new GscFileClassEndInfo(12, GscFileStructureFactory.CLASS12_FRONT, GscClassEndType.Front);
        }
        if (segment == CL_12_BE) {
            return new GscFileClassEndInfo(12, GscFileStructureFactory.CLASS12_BACK, GscClassEndType.Back);
        }
        if (segment == CL_15_FE) {
            return new GscFileClassEndInfo(15, GscFileStructureFactory.CLASS15_FRONT, GscClassEndType.Front);
        }
        if (segment == CL_10_FE) {
            return new GscFileClassEndInfo(10, GscFileStructureFactory.CLASS10_FRONT, GscClassEndType.Front);
        }
        if (segment == CL_7_FE) {
            return new GscFileClassEndInfo(7, GscFileStructureFactory.CLASS7_FRONT, GscClassEndType.Front);
        }	    
	    return null;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {	
		try{
			// Any exception while building or filing an area is swallowed, so that area is skipped
			// and parsing goes on.
			if (qName.equalsIgnoreCase("RestrictedArea")) {
				RestrictedArea restrictedArea = new RestrictedArea();
				restrictedArea.sultId = this.sultId;
				restrictedArea.startId = this.startId;
				restrictedArea.segment = this.segment;
				restrictedArea.profileId = this.profileId;
				restrictedArea.id = this.id;
				restrictedArea.profileName = this.profileName;
				restrictedArea.gscFileClassEndInfo = getGscFileClassEndInfo(this.segment);

				addRestrictedArea(restrictedArea);
			}
		}
		catch(Exception exp){
		}
	}
}
