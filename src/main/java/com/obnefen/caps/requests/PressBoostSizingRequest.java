/*
 * Pressure-boosting sizing request. Setters store flow, geodetic head, friction losses and
 * boosting details, and createXml writes them, with the context and inherited product settings,
 * into a CAPSRequest/SizingRequest XML document. Boosting-specific values are grouped in a nested
 * PressureBoostingDetails element. Unlike the aircon and heating requests, it writes no
 * ConnectionType or Phase tag.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;

import java.io.IOException;

public class PressBoostSizingRequest extends SizingRequest {

	/**
	 * Numeric fields default to 0.0, strings to null and preferBoosterSets to false until they are
	 * set.
	 */
	private double flow;
	private double geodeticHead;
	private double frictionLosses;
	private String pressBoostingInstallation;
	private double dischargePressureConsumer;
	private boolean preferBoosterSets;
	private String controlMode;

	public PressBoostSizingRequest(CapsContext cctx) {
		super(cctx, SizingRequest.SizingType.PRESS_BOOSTING);
	}

	public void setFlow(double flow) {
		this.flow = flow;
	}

    public void setGeodeticHead( double geodeticHead){
        this.geodeticHead = geodeticHead;
    }

    public void setFrictionLosses( double frictionLoss){
        this.frictionLosses = frictionLoss;
    }

    public void setPressBoostingInstallation( String installation){
        this.pressBoostingInstallation = installation;
    }

    /**
     * Stores the value written inside PressureBoostingDetails through
     * formatDischargePressureConsumer.
     */
    public void setDischargePressureConsumer( double flow){
        this.dischargePressureConsumer = flow;
    }

    public void setPreferBoosterSets( boolean boosters){
        this.preferBoosterSets = boosters;
    }

    public void setControlMode( String mode){
        this.controlMode = mode;
    }
	

	@Override
	protected void createXml(CapsXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startDocument("ISO-8859-1", true);
		serializer.startTag("CAPSRequest");
		serializer.attribute("CustomerID", "mobileCAPS");
		serializer.startTag("SizingRequest");

		serializer.addSimpleTagAndText("Application", this.type.toString());
		serializer.addSimpleTagAndText("Language", this.cctx.getLanguage());
		serializer.addSimpleTagAndText("UnitSystem", this.cctx.getUnits().asXmlServerValue());
		// Each numeric value passes through its own format helper from the parent before it
		// becomes element text.
		serializer.addSimpleTagAndText("Flow", formatFlow(this.flow));
        serializer.addSimpleTagAndText("GeodeticHead", formatGeodeticHead(this.geodeticHead));
        serializer.addSimpleTagAndText("FrictionLosses", formatFrictionLosses(this.frictionLosses));

        // Installation, consumer discharge pressure and booster preference are nested here,
        // between FrictionLosses and Frequency.
        serializer.startTag("PressureBoostingDetails");
        serializer.addSimpleTagAndText( "PressureBoostingInstallation", this.pressBoostingInstallation);
        serializer.addSimpleTagAndText( "DischargePressureConsumer", formatDischargePressureConsumer(this.dischargePressureConsumer));
        serializer.addSimpleTagAndText( "PreferBoosterSets", formatBoolean(this.preferBoosterSets));
        serializer.endTag("PressureBoostingDetails");

		
		serializer.addSimpleTagAndText("Frequency", this.cctx.getFrequency().stringValue());

		addProductRange(serializer, designation);		
		
		serializer.addSimpleTagAndText("PumpDesign", this.pumpDesign);
		// ControlMode takes the position after PumpDesign where the aircon and heating documents
		// put Phase.
		serializer.addSimpleTagAndText("ControlMode", this.controlMode);

        serializer.addSimpleTagAndText("QuotationTextWanted", formatBoolean(this.quotationTextWanted));
        serializer.addSimpleTagAndText("DataListWanted", formatBoolean(this.datalistWanted));
        serializer.addSimpleTagAndText("CurveSetWanted", formatBoolean(this.curveSetWanted));
		serializer.addSimpleTagAndText("NumberOfHits", formatInteger(this.numberOfHits));

		// Impeller trim mode and configuration permission are fixed constants, as in the heating
		// request's document.
		serializer.addSimpleTagAndText("ImpellerTrimMode", "Fixed impeller");
		serializer.addSimpleTagAndText("AllowConfiguration", "false");		
		
		serializer.endTag("SizingRequest");
		serializer.endTag("CAPSRequest");
		serializer.endDocument();	
	}
}
