/*
 * Collects GscGeniDataInfo entries keyed by their decimal id, in insertion order, beside the
 * GscFileClassEndInfo given at construction. On a clash with an existing id, AddGSCGeniDataInfo
 * either copies just the value or replaces the whole entry.
 */
package com.obnefen.r10k.gsc.parser;

import java.util.LinkedHashMap;
import java.util.Map;

public class GscDataSegment {
	Map<Integer, GscGeniDataInfo> gscGeniDataInfos; 
	
	private GscFileClassEndInfo GscFileClassEndInfo;
	
	public GscDataSegment(GscFileClassEndInfo fileClassEndInfo) {
		 
		GscFileClassEndInfo=fileClassEndInfo;		
		gscGeniDataInfos=new LinkedHashMap<Integer, GscGeniDataInfo>();
	}
	
	public void AddGSCGeniDataInfo(GscGeniDataInfo info,boolean isOverWrite) {
		
		if(gscGeniDataInfos.containsKey(info.IdToDecimal()))
		{
			//overwrite value only
			if(isOverWrite)
			{
					gscGeniDataInfos.get(info.IdToDecimal()).setValue(info.getValue());	
			}
			else //overwrite the complete data info
			{
					// Removing before putting moves the replaced id to the end of the iteration
					// order, which a bare put would not do.
					gscGeniDataInfos.remove(info.IdToDecimal());
					gscGeniDataInfos.put(info.IdToDecimal(), info);
			}
			 
				
		}
		else {
			gscGeniDataInfos.put(info.IdToDecimal(), info);
		}	
		
	}
	
	
	
	public GscFileClassEndInfo getGscFileClassEndInfo() {
		return GscFileClassEndInfo;
	}

	public Map<Integer,GscGeniDataInfo> getGscGeniDataInfos()
	{
		return this.gscGeniDataInfos;
	}

}
