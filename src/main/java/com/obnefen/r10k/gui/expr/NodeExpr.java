/*
 * Leaf of a display expression tree that looks up one measure by its URI. It reads the scaled
 * value for the boolean test and the raw value for numeric comparisons. It adds its URI to a value
 * group so that the measure can be gathered.
 */
package com.obnefen.r10k.gui.expr;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class NodeExpr implements DisplayExpression {

    private final LdmUri uri;

    public NodeExpr(LdmUri uri) {
        this.uri = uri;
    }

    @Override
    public boolean eval(LdmValues measures) {
        LdmMeasure measure = measures.getMeasure(this.uri);

        // An absent measure counts as false.
        if (measure == null) {
            return false;
        }

        // The cast truncates toward zero before the test, so a scaled value of 0.7 becomes 0 and
        // gives false, while 1.2 gives true.
        return (((int) measure.getScaledValue()) != 0);
    }

    @Override
    public double rawVal(LdmValues measures) {
        LdmMeasure measure = measures.getMeasure(this.uri);

        if (measure == null) {
            // An absent measure gives -1, so it never compares greater than any value of -1 or
            // more.
            return -1;
        }

        return measure.getRawValue();
    }

    public String toString() {
        return this.uri.getUri();
    }

    @Override
    public void addUris(LdmValueGroup ldmValueGroup) {
        ldmValueGroup.addChild(this.uri);
    }

}
