/*
 * Holds six string fields that describe one element, each with a plain getter and setter that do
 * no checking.
 */
package com.obnefen.r10k.gui;

/**
 * No constructor is declared, so every field starts as null until its setter runs or code in the
 * same package assigns it directly.
 */
public class Element {
    String type;

    String hw_sap_no;

    String hw_rev;

    String serial_no;

    String sw_sap_no;

    String sw_ver;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHw_sap_no() {
        return hw_sap_no;
    }

    public void setHw_sap_no(String hw_sap_no) {
        this.hw_sap_no = hw_sap_no;
    }

    public String getHw_rev() {
        return hw_rev;
    }

    public void setHw_rev(String hw_rev) {
        this.hw_rev = hw_rev;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getSw_sap_no() {
        return sw_sap_no;
    }

    public void setSw_sap_no(String sw_sap_no) {
        this.sw_sap_no = sw_sap_no;
    }

    public String getSw_ver() {
        return sw_ver;
    }

    public void setSw_ver(String sw_ver) {
        this.sw_ver = sw_ver;
    }
}
