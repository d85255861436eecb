/*
 * Looks up the current value stored at an address while an expression chain is being evaluated.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.LdmValueAddress;

public interface EvalContext {

	Object getValue(LdmValueAddress valueAddress);

}
