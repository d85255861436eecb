package com.obnefen.r10k.ldm;

/**
 * This interface is used to register and remove LdmValueGroups.
 * 
 */
public interface LdmValueGroupRegistry {

	/**
	 * Counterpart of removeGroup. Registers a group with the registry.
	 */
	void addGroup(LdmValueGroup storeGroup);



	/**
	 * Removes the LdmValueGroup provided.
	 * <p>
	 * @param ldmValueGroup the groups which should be removed from the active list of groups.
	 */
	public void removeGroup(LdmValueGroup ldmValueGroup);
}
