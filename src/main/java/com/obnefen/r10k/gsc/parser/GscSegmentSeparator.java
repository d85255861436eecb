/*
 * Maps separator strings to GscFileClassEndInfo records, each a number with a front or back end
 * type, and checks strings against them.
 */
package com.obnefen.r10k.gsc.parser;

import java.util.LinkedHashMap;

public class GscSegmentSeparator {
    /**
     * LinkedHashMap keeps the seven entries in insertion order, and each key equals the name given
     * to its record.
     */
    public static LinkedHashMap<String, GscFileClassEndInfo> gscMasterFileClassEndInfos = new LinkedHashMap<String, GscFileClassEndInfo>() {{
        put("DEFAULT", new GscFileClassEndInfo(4, "DEFAULT", GscClassEndType.Front));
        put("####", new GscFileClassEndInfo(4, "####", GscClassEndType.Back));
        put(GscFileStructureFactory.CLASS7_FRONT, new GscFileClassEndInfo(7, GscFileStructureFactory.CLASS7_FRONT, GscClassEndType.Front));
        put("@@@@", new GscFileClassEndInfo(12, "@@@@", GscClassEndType.Front));
        put("&&&&", new GscFileClassEndInfo(12, "&&&&", GscClassEndType.Back));
        put("$$$$", new GscFileClassEndInfo(15, "$$$$", GscClassEndType.Front));
        put("ZZZZ", new GscFileClassEndInfo(15, "ZZZZ", GscClassEndType.Back));
    }};

    /**
     * Matches keys exactly and case-sensitively; null returns false because no null key is stored.
     */
    public static boolean isValidSeparator(String Separator){
        return gscMasterFileClassEndInfos.containsKey(Separator);

    }
}
