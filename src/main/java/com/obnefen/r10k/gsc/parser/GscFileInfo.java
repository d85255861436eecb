/*
 * Holds a GSC file's description, file name and module type as plain settable fields, and treats
 * any non-empty module type as a supported module.
 */
package com.obnefen.r10k.gsc.parser;

/**
 * Represents the meta data in a GSC File.
 */
public class GscFileInfo {
    private String description;
    private String gscFileName;
    private String moduleType;

    public void setDescription(String strDescription) {
        description = strDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setGscFileName(String strGscFileName) {
        gscFileName = strGscFileName;
    }

    public String getGscFileName() {
        return gscFileName;
    }

    public void setModuleType(String strModuleType) {
        moduleType = strModuleType;
    }

    public String getModuleType() {
        return moduleType;
    }

    /**
     * Call setModuleType with a non-null value first, because a null module type makes isEmpty
     * throw a NullPointerException.
     */
    public boolean isModuleSupported() {
        return !moduleType.isEmpty();
    }

}
