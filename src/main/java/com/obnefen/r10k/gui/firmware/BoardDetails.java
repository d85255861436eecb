/*
 * Mutable holder for one board's title, number, external-flash flag and two part numbers, filled
 * through setters after an empty construction. The fields are package-private, so
 * FirmwareBoardAdapter reads isExtFlash directly as well as through the getter.
 */
package com.obnefen.r10k.gui.firmware;

import androidx.annotation.NonNull;

public class BoardDetails {
    String title;
    String number;
    /**
     * A boxed Boolean that stays null until setExtFlash is called. Unboxing it in an if-test while
     * it is null throws a NullPointerException.
     */
    Boolean isExtFlash;
    String hw_sap_no;
    String sw_sap_no;

    public BoardDetails() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getExtFlash() {
        return isExtFlash;
    }

    public void setExtFlash(Boolean extFlash) {
        isExtFlash = extFlash;
    }

    public String getHw_sap_no() {
        return hw_sap_no;
    }

    public void setHw_sap_no(String hw_sap_no) {
        this.hw_sap_no = hw_sap_no;
    }

    public String getSw_sap_no() {
        return sw_sap_no;
    }

    public void setSw_sap_no(String sw_sap_no) {
        this.sw_sap_no = sw_sap_no;
    }

    @NonNull
    @Override
    public String toString() {
        // Puts each field on its own line for display or logging. Unset fields print as "null".
        return "Title : "+title+"\n NUMBER :"+number+"\n isExternal :"+isExtFlash+"\nhw_sap_no :"+hw_sap_no+"\nsw_sap_no :"+sw_sap_no;
    }
}
