/*
 * Abstract base for the requests in this package. It holds the shared CapsContext, a non-blocking
 * flag and a chain generator, and defines two hooks for subclasses. asNameValuePairs fills the
 * empty map that asParams creates and that toString prints. createXml writes into a serializer
 * prepared by xmlToWriter or writeXmlToStream. getData returns null here, and the subclasses fall
 * back to it when their own call fails.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;
import com.obnefen.caps.ChainRequestGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Request {
	protected final CapsContext cctx;
    private ChainRequestGenerator generator;
	private boolean isNonBlocking;

	public Request(final CapsContext cctx) {
		this.cctx = cctx;
		this.isNonBlocking = false;
	}
	
	public void xmlToWriter(final Writer writer) {
		final CapsXmlSerializer xml = new CapsXmlSerializer();
		try {
			xml.setOutput(writer);
			createXml(xml);
		} catch (final Exception e) {
			// Checked serializer errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	public void writeXmlToStream(final OutputStream os) {
		final CapsXmlSerializer xml = new CapsXmlSerializer();
		try {
			xml.setOutput(os);
			createXml(xml);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes nothing by default; subclasses that send XML override it.
	 */
	protected void createXml(final CapsXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

	}

	protected String formatFlow(final double flowLperSec) {
		// Concatenation uses Double.toString, so 1.5 gives "1.5" and 2 gives "2.0"; the other
		// double formatters behave the same way.
		return flowLperSec + "";
	}

	protected String formatHead(final double headM2) {
		return headM2 + "";
	}

	protected String formatGeodeticHead(final double geodeticHeadM) {
		return geodeticHeadM + "";
	}

	protected String formatFrictionLosses(final double frictionLossesM) {
		return frictionLossesM + "";
	}

	protected String formatDischargePressureConsumer(final double dischargePressureConsumerM) {
		return dischargePressureConsumerM + "";
	}

	protected String formatPhase(final double phase) {
		// The cast truncates toward zero before printing, so 3.9 becomes "3" and -1.5 becomes
		// "-1".
		return ((int) phase) + "";
	}

	protected String formatFlowLiterSec(final double flowLiterSec) {
		return "" + flowLiterSec;
	}

	protected String formatBoolean(final boolean todo) {
		return todo + "";
	}

	protected String formatInteger(final int intField) {
		return intField + "";
	}

	public Object getData(final String tag, final int Id) {
		return null;
	}

	/**
	 * This method is final, so every subclass starts from a fresh, empty map, and each call builds
	 * a new one.
	 */
	public final HashMap<String, String> asParams() {
		return asNameValuePairs(new HashMap<>());
	}

	protected HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
		return params;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		HashMap<String, String> paramMap = this.asParams();
		if (paramMap != null) {
			Iterator<Map.Entry<String, String>> entrySetIterator = paramMap.entrySet().iterator();
			Map.Entry<String, String> entry;
			// The update clause runs after each next() and appends one " {key=value} " group per
			// entry in HashMap order. A map holding only frequency=50 prints " {frequency=50} ",
			// and an empty map prints "".
			for (; entrySetIterator.hasNext(); sb.append(" {" + entry.getKey() + "=" + entry.getValue() + "} ")) {
				entry = entrySetIterator.next();
			}
		}
		return sb.toString();
	}

	public boolean isNonBlocking() {
		return isNonBlocking;
	}
	
	public void setNonBlocking(boolean nonBlocking) {
		isNonBlocking = nonBlocking;
	}

	public ChainRequestGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(ChainRequestGenerator generator) {
		this.generator = generator;
	}
	
	
}
