/*
 * Base for file entries whose identity is their absolute path. Two entries are equal when they
 * have the same concrete class and equal paths, and hashCode is taken from the same path.
 */
package com.obnefen.r10k;

public abstract class FileInfo {

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        FileInfo other = (FileInfo) obj;
        // An entry with a null path equals only itself, not even another entry with a null path;
        // such entries hash to 0.
        if(getAbsolutePath() == null) {
            return false;
        }
        return getAbsolutePath().equals(other.getAbsolutePath());
    }

    @Override
    public int hashCode() {
        if(getAbsolutePath() == null) {
            return 0;
        }
        return getAbsolutePath().hashCode();
    }

    public abstract String getAbsolutePath();
    public abstract String getParent();
    public abstract String getFilename();

    public String getDisplayTitle() {
        return "";
    }

    public String getDisplaySubtitle() {
        return "";
    }
}
