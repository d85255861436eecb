/*
 * Holds what was parsed from one GSC file: its name, description, module type number, code name,
 * file info and its data segments. Segments are kept in insertion order, keyed by each segment's
 * class-end key. GENI data can only be attached to a segment already added under that key, and
 * data for any other key is dropped.
 */
package com.obnefen.r10k.gsc.parser;

import java.util.LinkedHashMap;
import java.util.Map;

public class GscParseData {

	// GSC File Content object model
	private String gscFileName;
	private String description;
	private String moduleTypeNumber;
	private String codeName;
	/**
	 * Package-private, so code in the same package can change segments without going through the
	 * add methods.
	 */
	Map<String, GscDataSegment> gscDataSegments = new LinkedHashMap<String, GscDataSegment>();
	private GscFileInfo gscFileInfo = new GscFileInfo();

	// Getter and Setter
	public void setGscFileName(String fileName) {
		this.gscFileName = fileName;
	}

	public String getGscFileName() {
		return this.gscFileName;
	}

	public void setDescription(String fileDescription) {
		this.description = fileDescription;
	}

	public String getDescription() {
		return this.description;
	}

	public void setModuleTypeNumber(String moduleType) {
		this.moduleTypeNumber = moduleType;
	}

	public String getModuleTypeNumber() {
		return this.moduleTypeNumber;
	}

	public void setCodeName(String code) {
		this.codeName = code;
	}

	public String getCodeName() {
		return this.codeName;
	}

	public Map<String, GscDataSegment> getGscDataSegments() {
		return this.gscDataSegments;
	}

	public void setGscFileInfo(GscFileInfo gscFileInfo) {
		this.gscFileInfo = gscFileInfo;
	}

	public GscFileInfo getGscFileInfo() {
		return this.gscFileInfo;
	}

	public void AddGSCDataSegments(GscDataSegment dataSegment) {
		// The first segment added under a key is kept; a later one with the same key is ignored
		// rather than replacing it.
		if (!this.gscDataSegments.containsKey(dataSegment.getGscFileClassEndInfo().getFileClassEndInfoKey())) {
			this.gscDataSegments.put(dataSegment.getGscFileClassEndInfo().getFileClassEndInfoKey(), dataSegment);
		}
	}

	public void AddGSCGeniDataInfo(String gscFileClassEndInfoKey, GscGeniDataInfo geniDataInfo, boolean shallUpdate) {
		// shallUpdate is passed through unchanged to the segment, which decides what it means.
		if (this.gscDataSegments.containsKey(gscFileClassEndInfoKey)) {
			this.gscDataSegments.get(gscFileClassEndInfoKey).AddGSCGeniDataInfo(geniDataInfo, shallUpdate);
		}
	}

	public boolean IsDataSegmentExists(String gscFileClassEndInfoKey) {
		return this.gscDataSegments.containsKey(gscFileClassEndInfoKey);
	}

}
