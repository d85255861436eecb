/*
 * Abstract base holding a DCD id and its data words.
 */
package com.obnefen.r10k.ldm.geni;

abstract public class DCDValues {

    private final int dcdId;
    private int len;

    public DCDValues(int dcdId, int len) {
        this.dcdId = dcdId;
        // The stored length is one less than the given one, so getLen returns len - 1.
        this.len = len - 1;
    }

    abstract public int getDataAt(int index);

    abstract public int getSize();

    public int getLen() {
        return this.len;
    }

    public int getDcdId() {
        return this.dcdId;
    }

    public boolean hasEntry(int val) {
        for (int i = 0; i < getSize(); i++) {
            if (getDataAt(i) == val) {
                return true;
            }
        }
        return false;
    }

    public boolean isBitEnabled(int ix, int bit) {
        if (ix > getSize()) {
            return false;
        }
        // ix is one-based: ix 2, bit 3 reads word 1, e.g. 0x08 >> 3 & 1 = 1, so true.
        return (getDataAt(ix - 1) >> bit & 0x1) != 0;
    }

}
