/*
 * Holds a class id, a separator and an end type. getFileClassEndInfoKey joins them into a string
 * key, and compare and compareTo order instances by the text of all three concatenated.
 */
package com.obnefen.r10k.gsc.parser;

import java.util.Comparator;

public class GscFileClassEndInfo implements Comparable<GscFileClassEndInfo>,Comparator<GscFileClassEndInfo>
{
	private int _classId;
    private final String _separator;
    private final GscClassEndType _endType;
    
	public GscFileClassEndInfo(int classId, String separator, GscClassEndType classEndType)
	{
		_classId = classId;
        _separator = separator;
        _endType = classEndType;
	}

    public void setClassId(int aValue){
        _classId =aValue;
    }
	public int getClassId(){
        return _classId;
    }
	public String getSeparator() {
        return _separator;
    }
	public GscClassEndType getClassEndType() {
        return _endType;
    }

    public String getFileClassEndInfoKey()
    {
        // Example: id 12, separator "-" and Front give "12_-_FRONT"; any other end type gives
        // "BACK".
        return getClassId()+ "_" + getSeparator() + "_" + (getClassEndType()==GscClassEndType.Front ? "FRONT" : "BACK");
    }
    @Override
    public int compare(GscFileClassEndInfo lhs, GscFileClassEndInfo rhs) {

        String classId1 = lhs.getClassId() + lhs.getSeparator() + lhs.getClassEndType();
        String classId2 = rhs.getClassId() + rhs.getSeparator() + rhs.getClassEndType();
        // This compares text, not numbers: with equal separators, class 10 sorts before class 9
        // because '1' is less than '9'.
        return classId1.compareTo(classId2);
    }

    @Override
    public int compareTo(GscFileClassEndInfo o) {
        return compare(this, o);
    }
}
