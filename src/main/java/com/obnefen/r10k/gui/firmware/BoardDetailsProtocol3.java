/*
 * Same five-field board record as BoardDetails, filled through setters after an empty
 * construction. Here the fields are private, so every read goes through the getters. toString
 * gives the same multi-line text, one field per line.
 */
package com.obnefen.r10k.gui.firmware;

import androidx.annotation.NonNull;

public class BoardDetailsProtocol3 {
    private String title;
    private String number;
    /**
     * A boxed flag that stays null until setExtFlash is called. A caller that unboxes it must set
     * it first.
     */
    private Boolean isExtFlash;
    private String hw_sap_no;
    private String sw_sap_no;

    public BoardDetailsProtocol3() {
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
        // Multi-line dump of all five fields, identical in format to BoardDetails. Fields that
        // were never set appear as "null".
        return "Title : "+title+"\n NUMBER :"+number+"\n isExternal :"+isExtFlash+"\nhw_sap_no :"+hw_sap_no+"\nsw_sap_no :"+sw_sap_no;
    }
}
