/*
 * Plain data holder for a firmware product request. It carries the unit's family, type and
 * version, product identity fields (SAP number, revision, year, week, serial), the initial GSC
 * file and its version, an update request version, and a list of `Element` entries. Every field is
 * a `String` except the list. Each has a plain getter and setter with no validation, defaults or
 * conversion, so fields that are never set stay null.
 */
package com.obnefen.r10k.gui;

import java.util.List;

public class FirmwareProductRequestJson {

    /**
     * Fields keep snake_case names, and so do their accessors, for example `getProduct_sap_no`, so
     * the field and accessor names line up one to one.
     */
    String type;
    String unit_family;
    String unit_type;
    String unit_version;
    String product_sap_no;
    /**
     * Year, week and serial number are kept as strings too, so any numeric formatting is up to
     * whoever fills them in.
     */
    String product_rev;
    String product_year;
    String product_week;
    String product_serial_no;
    String initial_gsc_file;
    String initial_gsc_file_ver;
    /**
     * Declared among the string fields, but its accessors come before the `elements` field in the
     * class body.
     */
    String update_request_version;

    public String getUpdate_request_version() {
        return update_request_version;
    }

    public void setUpdate_request_version(String update_request_version) {
        this.update_request_version = update_request_version;
    }

    /**
     * Package-private like the other fields, so classes in the same package can read or assign it
     * directly without the setter.
     */
    List<Element> elements;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_family() {
        return unit_family;
    }

    public void setUnit_family(String unit_family) {
        this.unit_family = unit_family;
    }

    public String getUnit_type() {
        return unit_type;
    }

    public void setUnit_type(String unit_type) {
        this.unit_type = unit_type;
    }

    public String getUnit_version() {
        return unit_version;
    }

    public void setUnit_version(String unit_version) {
        this.unit_version = unit_version;
    }

    public String getProduct_sap_no() {
        return product_sap_no;
    }

    public void setProduct_sap_no(String product_sap_no) {
        this.product_sap_no = product_sap_no;
    }

    public String getProduct_rev() {
        return product_rev;
    }

    public void setProduct_rev(String product_rev) {
        this.product_rev = product_rev;
    }

    public String getProduct_year() {
        return product_year;
    }

    public void setProduct_year(String product_year) {
        this.product_year = product_year;
    }

    public String getProduct_week() {
        return product_week;
    }

    public void setProduct_week(String product_week) {
        this.product_week = product_week;
    }

    public String getProduct_serial_no() {
        return product_serial_no;
    }

    public void setProduct_serial_no(String product_serial_no) {
        this.product_serial_no = product_serial_no;
    }

    public String getInitial_gsc_file() { return initial_gsc_file; }

    public void setInitial_gsc_file(String initial_gsc_file) { this.initial_gsc_file = initial_gsc_file; }

    public String getInitial_gsc_file_ver() { return initial_gsc_file_ver; }

    public void setInitial_gsc_file_ver(String initial_gsc_file_ver) { this.initial_gsc_file_ver = initial_gsc_file_ver; }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * request.
     */
    public List<Element> getElements() {
        return elements;
    }

    /**
     * Stores the given reference as-is; passing null leaves the request without elements.
     */
    public void setElements(List<Element> elements) {
        this.elements = elements;
    }
}
