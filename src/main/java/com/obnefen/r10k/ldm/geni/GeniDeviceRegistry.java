/*
 * Maps a unit family and type pair to a device name, PPI file name and logical model file name
 * read from the GeniDevices.xml classpath resource. The one shared instance is built on the first
 * getInstance call, when a SAX handler turns each GeniDevice element into an entry; lookups then
 * scan those entries in order, and each getter returns null when no pair matches.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class uses the information in the XML to translate between family/type
 * and filenames for PPI and Logical model information. Also, it translates
 * between family/type and the device name
 */
public class GeniDeviceRegistry {

	// ----------------------------------------------------------
	// PART 1 - construction and statics

	private static GeniDeviceRegistry instance;

	/** Returns an instance (reusing previous instance if possible). */
	public static GeniDeviceRegistry getInstance() {
		// Created lazily; a failed parse is rethrown unchecked and leaves instance null, so a
		// later call parses again.
		if (instance == null) {
			try {
				instance = new GeniDeviceRegistry();
			} catch (Exception ex) {
				// This should never exception - so if it does,this runtime
				// exception will just make it blow up.
				throw new RuntimeException(ex);
			}
		}

		return instance;
	}

	private static class GeniDeviceUnitFamily {
		int unit_family;
		int unit_type;
		String deviceName;
		String logicalName;
		String ppiName;
	}

	private List<GeniDeviceUnitFamily> units = new ArrayList<GeniDeviceUnitFamily>();

	// ------------------------------------
	// PART 2 - finding things

	public String getPPIFileName(int family, int type) {
		GeniDeviceUnitFamily found = findUnit(family, type);

		return (found == null) ? null : found.ppiName;
	}

	public String getLogicalModelFileName(int family, int type) {
		GeniDeviceUnitFamily found = findUnit(family, type);

		return (found == null) ? null : found.logicalName;
	}

	public String getDeviceName(int family, int type) {
		GeniDeviceUnitFamily found = findUnit(family, type);

		return (found == null) ? null : found.deviceName;
	}

	/**
	 * Linear search over the parsed units; returns null when none matches.
	 */
	private GeniDeviceUnitFamily findUnit(int family, int type) {
		Log.v("Searching...", "Looking FOR " + family + "," + type + ".");
		// First match wins, so a repeated family/type pair in the XML only yields its first entry;
		// every entry is logged at verbose level during the scan.
		for (GeniDeviceUnitFamily fam : units) {
			Log.v("Searching...", "Looking at " + fam.unit_family + ","
					+ fam.unit_type + ".");
			if (fam.unit_family == family && fam.unit_type == type) {
				return fam;
			}
		}
		return null;
	}

	// ------------------------------------
	// PART 3 - Parsing
	private GeniDeviceRegistry() throws SAXException, IOException,
			ParserConfigurationException {
		parse();
	}

	private void parse() throws SAXException, IOException,
			ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();

		MyMappingHandler mappingHandler = new MyMappingHandler();

		// The path starts with a slash, so it is resolved from the classpath root, not the class's
		// package.
		parser.parse(LogicalMappingParser.class
				.getResourceAsStream("/xml/GeniDevices.xml"), mappingHandler);
	}

	private class MyMappingHandler extends DefaultHandler {
		GeniDeviceUnitFamily current = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("GeniDevice".equals(qName)) {
				current = new GeniDeviceUnitFamily();
			}

			// Remembers the element just opened so characters can tell which field its text
			// belongs to.
			curKey = qName;
		}

		private String curKey;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text fields are appended rather than set because SAX may deliver one element's text
			// in several characters calls; the numeric fields are parsed with Integer.parseInt,
			// which throws on non-numeric text.
			if (curKey != null && length > 0) {
				String val = new String(ch, start, length);
				if ("unit_family".equals(curKey)) {
					current.unit_family = Integer.parseInt(val);
				} else if ("unit_type".equals(curKey)) {
					current.unit_type = Integer.parseInt(val);
				} else if ("DeviceName".equals(curKey)) {
					current.deviceName = (current.deviceName == null) ? val : current.deviceName + val;
				} else if ("PPIName".equals(curKey)) {
					current.ppiName = (current.ppiName == null) ? val : current.ppiName + val;
				} else if ("LogicalName".equals(curKey)) {
					current.logicalName = (current.logicalName == null) ? val : current.logicalName + val;
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("GeniDevice".equals(qName)) {
				units.add(current);
				current = null;
			}
			// Clearing the key after every end tag means whitespace between elements, which
			// arrives with no open field, is ignored.
			curKey = null;
		}
	}

}
