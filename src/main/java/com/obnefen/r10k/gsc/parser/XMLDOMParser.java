package com.obnefen.r10k.gsc.parser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.obnefen.r10k.Log;

/**
 * DOM helpers for the GSC meta XML: parses the XML text into a Document and reads attributes and
 * texts of elements picked by tag name and position in document order.
 */
public class XMLDOMParser {
	private static final String TAG = "XMLDOMParser";

	/**
	 * Parses the XML text. Returns null when it is no well-formed XML; external entities are never
	 * resolved.
	 */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The attribute attrName of the index-th element named tagName, or null when there is no such
	 * element or it has no such attribute.
	 */
	public String getAttributeFromTAG(Document doc, String tagName, String attrName, int index) {
		Node node = doc.getElementsByTagName(tagName).item(index);
		if (!(node instanceof Element) || !((Element) node).hasAttribute(attrName)) {
			return null;
		}
		return ((Element) node).getAttribute(attrName);
	}

	/**
	 * The text of the index-th element named tagName, or null when there is no such element.
	 */
	public String getValueFromTAG(Document doc, String tagName, int index) {
		return getElementValue(doc.getElementsByTagName(tagName).item(index));
	}

	/**
	 * The text of the first element named tagName inside item, or null when there is none.
	 */
	public String getValue(Element item, String tagName) {
		NodeList nodes = item.getElementsByTagName(tagName);
		return getElementValue(nodes.item(0));
	}

	private String getElementValue(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
