/*
 * Plain mutable holder of eleven string fields describing an update entry. Each field starts null
 * and has a camel-case getter and setter that store and return the reference without any
 * validation or conversion. Values that look numeric or like hashes, such as seq_no, filesize and
 * sha, therefore stay strings, and callers must parse and check them themselves.
 */
package com.obnefen.r10k.gui;

public class ProductUpdate {
	private String file_type = null;
	private String file = null;
	private String seq_no = null;
	private String hw_sap_no = null;
	private String hw_rev = null;
	private String sw_sap_no = null;
	private String sw_ver = null;
	private String sha = null;
	private String filesize = null;
	private String sw_file = null;
	private String type = null;
	
	public String getFileType() {
		return file_type;
	}
	public void setFileType(String file_type) {
	      this.file_type = file_type;
	}
	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
	      this.file = file;
	}

	public String getSeqNo() {
		return seq_no;
	}
	public void setSeqNo(String seq_no) {
	      this.seq_no = seq_no;
	}
	
	public String getHwSapNo() {
		return hw_sap_no;
	}
	public void setHwSapNo(String hw_sap_no) {
	      this.hw_sap_no = hw_sap_no;
	}
	
	public String getHwRev() {
		return hw_rev;
	}
	public void setHwRev(String hw_rev) {
	      this.hw_rev = hw_rev;
	}

	public String getSwSapNo() {
		return sw_sap_no;
	}
	public void setSwSapNo(String sw_sap_no) {
	      this.sw_sap_no = sw_sap_no;
	}

	public String getSwVer() {
		return sw_ver;
	}
	public void setSwVer(String sw_ver) {
	      this.sw_ver = sw_ver;
	}
	
	public String getSha() {
		return sha;
	}
	public void setSha(String sha) {
	      this.sha = sha;
	}

	/**
	 * Kept as a String; whether it holds a valid number is for the caller to check.
	 */
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
	      this.filesize = filesize;
	}
	
	public String getSwFile() {
		return sw_file;
	}
	public void setSwFile(String sw_file) {
	      this.sw_file = sw_file;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
	      this.type = type;
	}
}
