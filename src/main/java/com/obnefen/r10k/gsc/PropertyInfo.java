/*
 * Holds one property's id, display value and group name as public fields.
 */
package com.obnefen.r10k.gsc;

public class PropertyInfo
{
    public int PropertieId;
    public String PropertieValue;
    public String GroupName;
}
