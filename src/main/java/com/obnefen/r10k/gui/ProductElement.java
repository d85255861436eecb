/*
 * Mutable holder for one product's identification: type, unit family, type and version, serial and
 * hardware numbers, hardware and firmware versions, a gsc file and its version, and a list of
 * Element entries. The fields are package-private, so code in the same package can use them
 * without the accessors, and they start as null or zero.
 */
package com.obnefen.r10k.gui;

import java.util.List;

public class ProductElement {

	public ProductElement() {

	}

	String type;
	int unit_family;
	int unit_type;
	int unit_version;
	String serial_no;
	String hw_no;
	String hw_ver;
	String fw_ver;
	String gsc_file;
	String gsc_file_ver;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUnit_family() {
		return unit_family;
	}

	public void setUnit_family(int unit_family) {
		this.unit_family = unit_family;
	}

	public int getUnit_type() {
		return unit_type;
	}

	public void setUnit_type(int unit_type) {
		this.unit_type = unit_type;
	}

	public int getUnit_version() {
		return unit_version;
	}

	public void setUnit_version(int unit_version) {
		this.unit_version = unit_version;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public String getHw_no() {
		return hw_no;
	}

	public void setHw_no(String hw_no) {
		this.hw_no = hw_no;
	}

	public String getHw_ver() {
		return hw_ver;
	}

	public void setHw_ver(String hw_ver) {
		this.hw_ver = hw_ver;
	}

	public String getFw_ver() {
		return fw_ver;
	}

	public void setFw_ver(String fw_ver) {
		this.fw_ver = fw_ver;
	}

	public String getGsc_file() {
		return gsc_file;
	}

	public void setGsc_file(String gsc_file) {
		this.gsc_file = gsc_file;
	}

	public String getGsc_file_ver() {
		return gsc_file_ver;
	}

	public void setGsc_file_ver(String gsc_file_ver) {
		this.gsc_file_ver = gsc_file_ver;
	}

	/**
	 * The setter stores and the getter returns this same list instance, and it stays null until
	 * setElements is called.
	 */
	List<Element> elements;

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

}
