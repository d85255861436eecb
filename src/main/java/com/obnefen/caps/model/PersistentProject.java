/*
 * Holds one project's name, description, creation and modification dates and product count as
 * mutable fields. Only the id, name, description and creation date have setters, so the
 * modification date and product counter keep the values given at construction.
 */
package com.obnefen.caps.model;

import java.util.Date;

/**
 * A project as kept by CapsProductStorage. A new project has id 0 until saveProject sets the id
 * the database gave it.
 */
public class PersistentProject {

    private int id;
    private String name;
    private String description;
    private Date dateCreated;
    private Date dateModified;
    /**
     * Taken as given by the caller; the second constructor starts it at 0, and nothing in this
     * class changes it later.
     */
    private int productCounter;

    public PersistentProject(int id, String name, String description, Date dateCreated, Date dateModified,
            int productCounter) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.productCounter = productCounter;
    }

    /**
     * A new project, not yet saved: modified when created, without products.
     */
    public PersistentProject(String name, String description, Date dateCreated) {
        this(0, name, description, dateCreated, dateCreated, 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * Changes only the creation date, so dateModified keeps its constructed value; for a new
     * project, that is the creation date it was built with.
     */
    public void setDateCreate(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public int getProductCounter() {
        return productCounter;
    }
}
