package com.obnefen.r10k.Model;

/**
 * One product of the connect screen's product list: its name and the unit family, type and
 * version that pick its picture.
 */
public class ProductListModel {
    private final String name;
    private final int unitFamily;
    private final int unitType;
    private final int version;

    public ProductListModel(String name, int unitFamily, int unitType, int version) {
        this.name = name;
        this.unitFamily = unitFamily;
        this.unitType = unitType;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getUnitFamily() {
        return unitFamily;
    }

    public int getUnitType() {
        return unitType;
    }

    public int getVersion() {
        return version;
    }
}
