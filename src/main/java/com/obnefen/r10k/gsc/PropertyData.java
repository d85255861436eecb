/*
 * Keeps an ordered list of property entries, copied from the constructor's list, plus a selected
 * property id, and maps that id back to its position in the list.
 */
package com.obnefen.r10k.gsc;

import java.util.ArrayList;
import java.util.List;

public class PropertyData
{

    private List<PropertyInfo> propertyInfos = new ArrayList<PropertyInfo>();

    public int SelectedPropertieId;


    public PropertyData(List<PropertyInfo> propInfos)
    {

        propertyInfos.addAll(propInfos);
    }

    public void AddPropertyInfo(PropertyInfo propInfo)
    {
        propertyInfos.add(propInfo);
    }

    public void AddPropertyInfo(int index, PropertyInfo propInfo)
    {
        propertyInfos.add(index, propInfo);
    }

    public List<PropertyInfo> getPropertyInfos()
    {
        return propertyInfos;
    }


    public int getSelectedPropertieIndex()
    {
        return this.IndexOf(this.SelectedPropertieId);
    }

    /**
     * Returns the first position whose PropertieId matches; id 0 and an unknown id both give 0,
     * the same as the first entry.
     */
    public int IndexOf(int _SelectedPropertieId)
    {

        if (_SelectedPropertieId == 0)
            return 0;

        for (int i = 0; i < propertyInfos.size(); i++)
        {
            if (propertyInfos.get(i).PropertieId == _SelectedPropertieId)
                return i;
        }

        return 0;
    }


}
