/*
 * Aircon sizing request: it keeps its parent's flow, head and connection type but overrides
 * createXml. The override writes the same SizingRequest tags in the same order, leaving out
 * HeatingSeason, ImpellerTrimMode and AllowConfiguration.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;

import java.io.IOException;

public class AirconSizingRequest extends AC_H_SizingRequest {

	public AirconSizingRequest(CapsContext cctx) {
		super(cctx, SizingType.AIRCON);
	}

	@Override
	protected void createXml(CapsXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.startDocument("ISO-8859-1", true);
		serializer.startTag("CAPSRequest");
		serializer.attribute("CustomerID", "mobileCAPS");

		serializer.startTag("SizingRequest");

		serializer.addSimpleTagAndText("Application", this.type.toString());
		serializer.addSimpleTagAndText("Language", this.cctx.getLanguage());
		serializer.addSimpleTagAndText("UnitSystem", this.cctx.getUnits().asXmlServerValue());
		// flow and head are the parent's protected fields; both are 0.0 if their setters were
		// never called.
		serializer.addSimpleTagAndText("Flow", formatFlow(flow));
		serializer.addSimpleTagAndText("Head", formatHead(head));

		serializer.addSimpleTagAndText("Frequency", this.cctx.getFrequency().stringValue());
		
		// The product range goes between Frequency and ConnectionType, the same place as in the
		// parent, so only the dropped tags differ between the two documents.
		addProductRange(serializer, designation);		
		
		serializer.addSimpleTagAndText("ConnectionType", connType);
		serializer.addSimpleTagAndText("PumpDesign", pumpDesign);
		serializer.addSimpleTagAndText("Phase", formatPhase(phase));

        serializer.addSimpleTagAndText("QuotationTextWanted", formatBoolean(this.quotationTextWanted));
        serializer.addSimpleTagAndText("DataListWanted", formatBoolean(this.datalistWanted));
        serializer.addSimpleTagAndText("CurveSetWanted", formatBoolean(this.curveSetWanted));
		serializer.addSimpleTagAndText("NumberOfHits", formatInteger(this.numberOfHits));

		serializer.endTag("SizingRequest");

		serializer.endTag("CAPSRequest");
		serializer.endDocument();
	}

}
