package com.obnefen.caps.model;

import java.util.Date;

/**
 * A downloaded document as kept by CapsProductStorage: its url, the local file name and when it was
 * last used.
 */
public class PersistentDocument {

    private final String url;
    private final String fileName;
    private final Date lastUsed;

    public PersistentDocument(String url, String fileName, Date lastUsed) {
        this.url = url;
        this.fileName = fileName;
        this.lastUsed = lastUsed;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    @Override
    public String toString() {
        return "PersistentDocument [url=" + url + ", fileName=" + fileName + ", lastUsed=" + lastUsed + "]";
    }
}
