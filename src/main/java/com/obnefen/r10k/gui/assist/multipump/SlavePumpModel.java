/*
 * Holds up to six pump name strings for the multi-pump assist flow as a plain mutable bean without
 * checks; every slot starts null, and each setter stores its value exactly as given.
 */
package com.obnefen.r10k.gui.assist.multipump;

public class SlavePumpModel {
    /**
     * In SlaveChooserWidget, slot 1 holds the pump-2 type text and slot 2 the pump-2 function
     * text; slots 3 to 6 are not used there.
     */
    private String pumpNameStr1;
    private String pumpNameStr2;
    private String pumpNameStr3;
    private String pumpNameStr4;
    private String pumpNameStr5;
    private String pumpNameStr6;

    public String getPumpNameStr1() {
        return pumpNameStr1;
    }

    public void setPumpNameStr1(String pumpNameStr1) {
        this.pumpNameStr1 = pumpNameStr1;
    }

    public String getPumpNameStr2() {
        return pumpNameStr2;
    }

    public void setPumpNameStr2(String pumpNameStr2) {
        this.pumpNameStr2 = pumpNameStr2;
    }

    public String getPumpNameStr3() {
        return pumpNameStr3;
    }

    public void setPumpNameStr3(String pumpNameStr3) {
        this.pumpNameStr3 = pumpNameStr3;
    }

    public String getPumpNameStr4() {
        return pumpNameStr4;
    }

    public void setPumpNameStr4(String pumpNameStr4) {
        this.pumpNameStr4 = pumpNameStr4;
    }

    public String getPumpNameStr5() {
        return pumpNameStr5;
    }

    public void setPumpNameStr5(String pumpNameStr5) {
        this.pumpNameStr5 = pumpNameStr5;
    }

    public String getPumpNameStr6() {
        return pumpNameStr6;
    }

    public void setPumpNameStr6(String pumpNameStr6) {
        this.pumpNameStr6 = pumpNameStr6;
    }

    /**
     * Lists all six slots in quotes for logging; an unset slot appears as the text null.
     */
    @Override
    public String toString() {
        return "SlavePumpModel{" +
                "pumpNameStr1='" + pumpNameStr1 + '\'' +
                ", pumpNameStr2='" + pumpNameStr2 + '\'' +
                ", pumpNameStr3='" + pumpNameStr3 + '\'' +
                ", pumpNameStr4='" + pumpNameStr4 + '\'' +
                ", pumpNameStr5='" + pumpNameStr5 + '\'' +
                ", pumpNameStr6='" + pumpNameStr6 + '\'' +
                '}';
    }
}
