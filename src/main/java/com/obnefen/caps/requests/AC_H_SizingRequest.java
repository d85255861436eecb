/*
 * Shared base for the aircon and heating sizing requests. Its setters store flow, head and
 * connection type, and createXml writes them, together with the context settings and inherited
 * product options, into one CAPSRequest/SizingRequest XML document. The setters only store values,
 * so a request must be fully set before its XML is built.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;

import java.io.IOException;

public abstract class AC_H_SizingRequest extends SizingRequest {

	/**
	 * head and flow stay 0.0, and connType stays null, until their setters run; the aircon
	 * subclass reads these fields directly.
	 */
	protected double head;
	protected double flow;
	protected String connType;

	public AC_H_SizingRequest(CapsContext cctx, SizingType type) {
		super(cctx, type);

	}

	public void setConnType(String ct) {
		connType = ct;
	}

	public void setFlow(double flow) {
		this.flow = flow;
	}

	public void setHead(double head) {
		this.head = head;
	}

	@Override
	protected void createXml(CapsXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException,
			IOException {
		// The document is declared as ISO-8859-1 and its elements follow a fixed order; the endTag
		// and endDocument calls at the bottom close what is opened here.
		serializer.startDocument("ISO-8859-1", true);
		serializer.startTag("CAPSRequest");
		serializer.attribute("CustomerID", "mobileCAPS");

		serializer.startTag("SizingRequest");

		serializer.addSimpleTagAndText("Application", this.type.toString());
		serializer.addSimpleTagAndText("Language", cctx.getLanguage());
		serializer.addSimpleTagAndText("UnitSystem", cctx.getUnits().asXmlServerValue());
		
		serializer.addSimpleTagAndText("Flow", formatFlow(this.flow));
		serializer.addSimpleTagAndText("Head", formatHead(this.head));
		
		serializer.addSimpleTagAndText("Frequency", cctx.getFrequency().stringValue());
		// HeatingSeason is always written as the constant 285, whatever the request type.
		serializer.addSimpleTagAndText("HeatingSeason", String.valueOf(285));
	
		addProductRange(serializer, designation);
					
		serializer.addSimpleTagAndText("ConnectionType", this.connType);
		serializer.addSimpleTagAndText("PumpDesign", this.pumpDesign);
		serializer.addSimpleTagAndText("Phase", formatPhase(this.phase));

        serializer.addSimpleTagAndText("QuotationTextWanted", formatBoolean(this.quotationTextWanted));
        serializer.addSimpleTagAndText("DataListWanted", formatBoolean(this.datalistWanted));
        serializer.addSimpleTagAndText("CurveSetWanted", formatBoolean(this.curveSetWanted));
		serializer.addSimpleTagAndText("NumberOfHits", formatInteger(this.numberOfHits));
		
		serializer.addSimpleTagAndText("ImpellerTrimMode", "Fixed impeller");
		serializer.addSimpleTagAndText("AllowConfiguration", "false");
			
		serializer.endTag("SizingRequest");
		serializer.endTag("CAPSRequest");
		serializer.endDocument();

	}
}
