/*
 * Turns a DCD value address string into a DCD tree node, accepting a plain two-number form or a
 * byte/bit form; calculateAddress and getUnmappedPart just return null.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmMappingParser;
import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.impl.LdmNodeDCDImpl;
import com.obnefen.r10k.ldm.impl.LdmNodeImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCDMappingParser implements LdmMappingParser {

    /**
     * Plain form, e.g. DCD///7/3 gives group 1 = 7 and group 2 = 3.
     */
    private static final Pattern ADDR_SPLIT = Pattern.compile("^DCD///(\\d+)/([0-9]+)$");
    /**
     * Bit form, e.g. DCD///7/byte2/bit5 gives 7, 2 and 5.
     */
    private static final Pattern ADDR_SPLIT_BIT = Pattern.compile("^DCD///(\\d+)/byte([0-9]+)/bit([0-9]+)$");

    @Override
    public LdmNodeImpl map(LdmNodeImpl parent, String nodeName, String ldmValueAddress) {
        Matcher m = ADDR_SPLIT.matcher(ldmValueAddress);
        boolean bitvar = false;
        // The plain pattern is tried first; only on a miss is m replaced by the bit matcher, so
        // bitvar is true just for the bit form.
        if (!m.matches()) {
            m = ADDR_SPLIT_BIT.matcher(ldmValueAddress);

            if (m.matches()) {
                bitvar = true;
            }
        }
        if (m.matches()) {
            int arg1 = Integer.parseInt(m.group(1));
            int arg2 = Integer.parseInt(m.group(2));
            if (bitvar) {
                int arg3 = Integer.parseInt(m.group(3));
                return new LdmNodeDCDImpl(parent, nodeName, arg1, arg2, arg3);
            } else {
                return new LdmNodeDCDImpl(parent, nodeName, arg1, arg2);
            }
        }
        // Neither pattern matched, so no node is built.
        return null;
    }

    @Override
    public LdmValueAddress calculateAddress(String unmappedValueInMap) {
        return null;
    }

    @Override
    public String getUnmappedPart(String addressToMatch) {
        return null;
    }
}
