package com.obnefen.r10k.gsc.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is responsible for containing GscFileStructure information
 * 
 */
public class GscFileStructureInfo {

	private String productName;

	private Map<Integer, GscFileClassEndInfo> gscFileStructures;

	private boolean isConfiguartionSetObjectExists = false;
	private boolean isModuleTypeNumberExists = false;
	/**
	 * Both strings start empty, so they are never null unless a caller sets null.
	 */
	private String codeName = "";
	private String moduleTypeNumber = "";

	/**
	 * Default constructor
	 * 
	 */
	public GscFileStructureInfo() {
		// A LinkedHashMap keeps insertion order, so getSeparatorList returns separators in the
		// order they were added, not sorted by class index.
		gscFileStructures = new LinkedHashMap<Integer, GscFileClassEndInfo>();
	}

	/**
	 * Return true, if the configuration set object is available,otherwise
	 * return false
	 * 
	 */
	public boolean getIsConfiguartionSetObjectExists() {
		return isConfiguartionSetObjectExists;
	}

	/**
	 * Set the configuration set object is exists
	 * 
	 */
	public void setIsConfiguartionSetObjectExists(boolean isObjectExists) {
		isConfiguartionSetObjectExists = isObjectExists;
	}

	/**
	 * Set the product name
	 * 
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Return the product name
	 * 
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Set the code name
	 * 
	 */
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	/**
	 * Returns the Code name
	 * 
	 */
	public String getCodeName() {
		return this.codeName;
	}

	/**
	 * Set whether the module type number exists
	 * 
	 */
	public void setIsModuleTypeNumberExists(boolean isModuleTypeNumberExist) {
		isModuleTypeNumberExists = isModuleTypeNumberExist;
	}

	/**
	 * Return whether the module type number exists
	 * 
	 */
	public boolean getIsModuleTypeNumberExists() {
		return isModuleTypeNumberExists;
	}

	/**
	 * Set the module type number
	 * 
	 */
	public void setModuleTypeNumber(String moduleType) {
		this.moduleTypeNumber = moduleType;
	}

	/**
	 * Return the Module type number
	 * 
	 */
	public String getModuleTypeNumber() {
		return this.moduleTypeNumber;
	}

	/**
	 * Add the file class type information
	 * 
	 */
	public void AddGscFileClassEndInfo(int classIndex, GscFileClassEndInfo gscFileClassEndInfo) {
		// Removing before putting moves a replaced index to the end of the iteration order, where
		// a plain put would keep its old position. For example, adding 1, 2 and then 1 again gives
		// the order 2, 1.
		if (gscFileStructures.containsKey(classIndex)) {
			gscFileStructures.remove(classIndex);
			gscFileStructures.put(classIndex, gscFileClassEndInfo);
		} else {
			gscFileStructures.put(classIndex, gscFileClassEndInfo);
		}
	}

	/**
	 * Return the file structure class information
	 * 
	 * @return Map<Integer,GscFileClassEndInfo>
	 */
	public Map<Integer, GscFileClassEndInfo> getFileStructures() {
		// This returns the live map, so changes the caller makes also change this structure.
		return gscFileStructures;
	}

	/**
	 * Return the separator information
	 * 
	 * @return List <String>
	 */
	public ArrayList<String> getSeparatorList() {

		ArrayList<String> separatorList = new ArrayList<String>();

		for (Map.Entry<Integer, GscFileClassEndInfo> entry : gscFileStructures.entrySet()) {
			GscFileClassEndInfo fileClassEndIn = entry.getValue();
			// Null entries are skipped, so the list can be shorter than the map.
			if (fileClassEndIn != null) {
				separatorList.add(fileClassEndIn.getSeparator());
			}
		}
		return separatorList;
	}
}
