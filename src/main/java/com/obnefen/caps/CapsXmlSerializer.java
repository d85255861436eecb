package com.obnefen.caps;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlSerializer for writing XML.
 *
 * A wrapper for {@link org.xmlpull.v1.XmlSerializer} that fixes the namespace
 * text argument as empty.
 */
public class CapsXmlSerializer {

	private final static String STREAM_ENCODING = "UTF-8";
	/**
	 * An empty namespace writes every element and attribute without a namespace.
	 */
	private final static String NAMESPACE = "";

	private final XmlSerializer serializer;

	/**
	 * Create a new serializer
	 * @see Xml#newSerializer()
	 */
	public CapsXmlSerializer() {
		// Each instance owns its serializer. setOutput must be called before any document content
		// is written.
		serializer = Xml.newSerializer();
	}

	/**
	 * @see XmlSerializer#attribute(String, String, String)
	 */
	public void attribute(final String name, final String value)
			throws IOException, IllegalArgumentException, IllegalStateException {
		serializer.attribute(NAMESPACE, name, value);
	}

	/**
	 * @see XmlSerializer#endTag(String, String)
	 */
	public void endTag(final String name) throws IOException,
			IllegalArgumentException, IllegalStateException {
		serializer.endTag(NAMESPACE, name);
	}

	/**
	 * @see XmlSerializer#flush()
	 */
	public void flush() throws IOException {
		serializer.flush();
	}

	/**
	 * @see XmlSerializer#setOutput(java.io.OutputStream, String)
	 */
	public void setOutput(final OutputStream os) throws IOException,
			IllegalArgumentException, IllegalStateException {
		// Stream output is always encoded as UTF-8, so the encoding passed to startDocument should
		// also be UTF-8.
		serializer.setOutput(os, STREAM_ENCODING);
	}

	/**
	 * @see XmlSerializer#setOutput(Writer)
	 */
	public void setOutput(final Writer writer) throws IOException,
			IllegalArgumentException, IllegalStateException {
		// When writing to a Writer, the Writer's own character set decides the bytes, and
		// STREAM_ENCODING is not used.
		serializer.setOutput(writer);
	}

	/**
	 * @see XmlSerializer#startDocument(String, Boolean)
	 */
	public void startDocument(String encoding, Boolean standalone)
			throws IOException, IllegalArgumentException, IllegalStateException {
		// The encoding is not fixed here. It only sets the declaration, which must match the
		// actual output encoding.
		serializer.startDocument(encoding, standalone);
	}

	/**
	 * @see XmlSerializer#startTag(String, String)
	 */
	public void startTag(final String name) throws IOException,
			IllegalArgumentException, IllegalStateException {
		serializer.startTag(NAMESPACE, name);
	}

	/**
	 * @see XmlSerializer#text(String)
	 */
	public void text(final String text) throws IOException,
			IllegalArgumentException, IllegalStateException {
		serializer.text(text);
	}
	
	/**
	 * Add the tag and text at the current line.
	 * Tag abc + text def = <abc>def</abc>.
	 * 
	 * @param tag
	 * 				Pick any tag, or element name.
	 * @param text
	 * 				Text to start and end with the tag names.
	 */
	public void addSimpleTagAndText(final String tag, final String text) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// The tag must be opened, filled and closed in this order. The result is one element with
		// text content and no attributes.
		startTag(tag);
		text(text);
		endTag(tag);
	}

	/**
	 * @see XmlSerializer#endDocument()
	 */
	public void endDocument() throws IllegalArgumentException,
			IllegalStateException, IOException {
		serializer.endDocument();
	}
}
