package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasure;
import com.obnefen.r10k.ldm.geni.GeniMeasureExternalSign;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * k_p is shown and written with a sign, while the device holds the magnitude and the sign in
 * separate registers.
 */
public class NegativeKPWorkaround {
    
    private static final LdmUri KP_URI = new LdmUriImpl("/PI_controller/k_p");
    private static final LdmUri KP_URI_SIGN = new LdmUriImpl("/PI_controller/k_p_sign");
    
    private GeniMeasure kpsignmeasure; //keep track of this (last known) measure since we need it when writing the setpoint (see below)
    
    public void sendRequestSetBeforeMapping(LdmRequestSet reqSet) {
        writeKP(reqSet);
        pollKP(reqSet);
    }

    public void receivedTelegram(GeniDevice device, LdmValues newMeasures, LdmValues previousMeasures) {
        /*
         * The value for k_p is an absolute value, and the sign is an external value in k_p_sign.
         * 
         * Map kp to a GeniMeasureExternalSign such that it shows the actual value with sign. Keep track of the measure holding the sign to update it when writing the setpoint too (see below).
         */
        if (!(newMeasures.containsKey(KP_URI) || newMeasures.containsKey(KP_URI_SIGN) || newMeasures.containsKey(LdmUris.REDWOLF_FE_SOFTVER_POSITIVE))) {
            return;
        }

        // Either half may come from previous measures. The exact class check wraps only a plain
        // GeniMeasureInteger k_p and skips any subclass of it.
        GeniMeasure lastestKpMeasure = (GeniMeasure) GeniDeviceModelWorkarounds.getLastestMeasure(newMeasures, previousMeasures, KP_URI);
        GeniMeasure lastestKpSignMeasure = (GeniMeasure) GeniDeviceModelWorkarounds.getLastestMeasure(newMeasures, previousMeasures, KP_URI_SIGN);

        if (lastestKpMeasure != null && lastestKpSignMeasure != null) {

            if (lastestKpMeasure.getClass().equals(GeniMeasureInteger.class) == false) {
                return;
            }

            kpsignmeasure = lastestKpSignMeasure; 
            
            GeniMeasureExternalSign kPMeasureSign = new GeniMeasureExternalSign(//
                    (GeniMeasureInteger) lastestKpMeasure, //
                    (GeniValue) device.getGeniLogicalMappingRegistry().getNode(KP_URI), lastestKpSignMeasure, newMeasures);

            newMeasures.put(KP_URI, kPMeasureSign);
        }
    }

    
    /**
     * Writing a negative k_p sends its magnitude as a Double, e.g. -2.5 becomes 2.5, and selects
     * the sign option named "negative" (case ignored). Zero and positive values select the first
     * option not so named. This is skipped for non-numeric values and until a sign measure has
     * been received.
     */
    protected void writeKP(LdmRequestSet reqSet){
    	for (Object g : reqSet.getToDoList()) {
            if (KP_URI.equals(g) && kpsignmeasure != null ) {
                
                Object reqValue = reqSet.getParameterMap().get(g);
                if(!(reqValue instanceof Number))
                	continue;
                
                Number number = (Number)reqValue;
                
                boolean negativeSetpoint = false;
                if(number.doubleValue() < 0.0)
                {
                	negativeSetpoint = true;
                	number = number.doubleValue() * (-1.0); //convert from negative to positive
                    reqSet.getParameterMap().put(KP_URI, number); //replace the reqested value
                }
                
                for(LdmOptionValue opt :kpsignmeasure.getAvailableOptions()) {  //check the options for whether writing a negative k_p
                	boolean isNegativeOption = opt.getName().equalsIgnoreCase("negative");
                	if(isNegativeOption == negativeSetpoint) {
                		reqSet.setOption(KP_URI_SIGN, opt);
                		// Only the first matching option is set, and the whole method stops here.
                		return;
                	}
                }
            }
        }
    }
    
     
    /**
     * Adds the k_p sign and the "+Software Version" register to the poll group containing k_p.
     */
    protected void pollKP(LdmRequestSet reqSet) {
        // Only the first group containing k_p is extended. The method returns right after adding
        // to it.
        for (Object g : reqSet.getToDoList()) {
            if (g instanceof LdmValueGroup == false)
                continue;
            LdmValueGroup gp = (LdmValueGroup) g;
            for (LdmUri a : gp.getChildren()) {
                if (KP_URI.equals(a)) {
                    gp.addChild(KP_URI_SIGN);
                    gp.addChild(LdmUris.REDWOLF_FE_SOFTVER_POSITIVE);
                    return;
                }
            }
        }
    }
}
