package com.obnefen.r10k.ldm.impl.expr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A pump value's mapping chain: the byte read from the pump is decoded, then compared; booleans come out as 1 and 0. */
public class LdmExpressionTest {

    @Test
    public void chainDecodesBcdByteAndComparesIt() {
        LdmExpression chain = new BcdExpr();
        chain.next = new EqualExpr(92);
        assertEquals(1, chain.evalChain((byte) 0x92, null));
        assertEquals(0, chain.evalChain((byte) 0x29, null));
    }

    @Test(expected = IllegalStateException.class)
    public void bcdRefusesANibbleOverNine() {
        new BcdExpr().evalChain((byte) 0x9A, null);
    }

    @Test(expected = IllegalStateException.class)
    public void bcdBytesOfAReplyRefuseANibbleOfTen() {
        com.obnefen.r10k.ldm.impl.BitMathUtils.toLongBCD(new byte[]{0x12, 0x3A});
    }
}
