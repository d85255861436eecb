/*
 * Builds the XML sizing request for wastewater pumps. It extends the shared sizing base, which
 * posts the XML and parses the result grid. Callers set the flow, head, losses, installation and
 * impeller options through setters before the request is sent. createXml then writes them into a
 * single CAPSRequest/SizingRequest document, together with language, units and frequency from the
 * CapsContext and the shared flags from the base class.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;

import java.io.IOException;

public class WasteWaterSizingRequest extends SizingRequest {

    private double frictionLosses;
    private double flowLiterSec;

	private String wastewaterInstallation;
	private boolean explosionProofMotorWanted;
	/**
	 * The four impeller options are nullable Booleans, so each has three states. Null leaves its
	 * tag out of the XML, while true and false are written explicitly.
	 */
	private Boolean impellerGrinderWanted;
	private Boolean impellerChannelWanted;
	private Boolean impelllerVortexWanted;
	private Boolean impellerSemiOpenWanted;

	/**
	 * Kept as a String and written as given, with no number formatting.
	 */
	private String numberOfPumps;
	private double geodeticHead;


	public WasteWaterSizingRequest(CapsContext cctx) {
		super(cctx, SizingType.WASTEWATER);
	}

	public void setFlowLiterSec(double value) {
		this.flowLiterSec = value;
	}

	public void setWastewaterInstallation(String value) {
		this.wastewaterInstallation = value;
	}

	public void setExplosionProofMotorWanted(boolean value) {
		this.explosionProofMotorWanted = value;
	}

	public void setImpellerChannelWanted(Boolean value) {
		this.impellerChannelWanted = value;
	}

	public void setImpelllerVortexWanted(Boolean value) {
		this.impelllerVortexWanted = value;
	}

	public void setImpellerSemiOpenWanted(Boolean value) {
		this.impellerSemiOpenWanted = value;
	}

	public void setImpellerGrinderWanted(Boolean value) {
		this.impellerGrinderWanted = value;
	}

	public void setNumberOfPumps(String value) {
		this.numberOfPumps = value;
	}

	public void setGeodeticHead(double value) {
		this.geodeticHead = value;
	}

	public void setFrictionLosses(double value) {
		this.frictionLosses = value;
	}

	@Override
	protected void createXml(CapsXmlSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException {
		// Declares ISO-8859-1, the same charset the base getData uses to encode the text.
		ser.startDocument("ISO-8859-1", true);
		ser.startTag("CAPSRequest");
		ser.attribute("CustomerID", "mobileCAPS");


		ser.startTag("SizingRequest");

		ser.addSimpleTagAndText("Application", this.type.toString());
		ser.addSimpleTagAndText("Language", this.cctx.getLanguage());
		ser.addSimpleTagAndText("UnitSystem", this.cctx.getUnits().asXmlServerValue());
		// These numbers go through the inherited format helpers rather than Double.toString, so
		// their textual form is set in the parent class.
		ser.addSimpleTagAndText("FlowLiterSec", formatFlowLiterSec(this.flowLiterSec));
		ser.addSimpleTagAndText("GeodeticHead", formatGeodeticHead(this.geodeticHead));
		ser.addSimpleTagAndText("FrictionLosses", formatFrictionLosses(this.frictionLosses));

		ser.startTag("WastewaterDetails");
		// Written as given even when null; the serializer's handling of null text decides what
		// appears.
		ser.addSimpleTagAndText("WastewaterInstallation", this.wastewaterInstallation);
		ser.addSimpleTagAndText("ExplosionProofMotorWanted", formatBoolean(this.explosionProofMotorWanted));
		if (this.impellerGrinderWanted != null) {
			ser.addSimpleTagAndText("ImpellerGrinderWanted", formatBoolean(this.impellerGrinderWanted));
		}
		if (this.impellerChannelWanted != null) {
			ser.addSimpleTagAndText("ImpellerChannelWanted", formatBoolean(this.impellerChannelWanted));
		}
		if (this.impelllerVortexWanted != null) {
			ser.addSimpleTagAndText("ImpellerVortexWanted", formatBoolean(this.impelllerVortexWanted));
		}
		if (this.impellerSemiOpenWanted != null) {
			ser.addSimpleTagAndText("ImpellerSemiOpenWanted", formatBoolean(this.impellerSemiOpenWanted));
		}
		ser.endTag("WastewaterDetails");

		ser.addSimpleTagAndText("Frequency", this.cctx.getFrequency().stringValue());

		// The base version writes nothing, so by default the document has no product-range element
		// between Frequency and NumberOfPumps.
		addProductRange(ser, designation);

		ser.addSimpleTagAndText("NumberOfPumps", this.numberOfPumps);
		ser.addSimpleTagAndText("QuotationTextWanted", formatBoolean(this.quotationTextWanted));
		ser.addSimpleTagAndText("DataListWanted", formatBoolean(this.datalistWanted));
		ser.addSimpleTagAndText("CurveSetWanted", formatBoolean(this.curveSetWanted));
		ser.addSimpleTagAndText("NumberOfHits", formatInteger(this.numberOfHits));
		// These two values are fixed, so every wastewater request asks for a fixed impeller and
		// disallows configuration, whatever the caller set.
		ser.addSimpleTagAndText("ImpellerTrimMode", "Fixed impeller");
		ser.addSimpleTagAndText("AllowConfiguration", "false");

		ser.endTag("SizingRequest");

		ser.endTag("CAPSRequest");
		ser.endDocument();
	}
}
