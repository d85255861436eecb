/*
 * Plain holder for an update recipe string and a list of lists of ProductUpdate, read and written
 * only through its getters and setters.
 */
package com.obnefen.r10k.gui;

import java.util.List;

public class FwProductResponse {
    private String update_recepie;
    /**
     * Stays null until setProductUpdates is called.
     */
    private List<List<ProductUpdate>> product_updates = null;

    public String getUpdateRecepie() {
        return update_recepie;
    }

    public void setUpdateRecepie(String update_recepie) {
        this.update_recepie = update_recepie;
    }

    public List<List<ProductUpdate>> getProductUpdates() {
        return product_updates;
    }

    public void setProductUpdates(List<List<ProductUpdate>> product_updates) {
        this.product_updates = product_updates;
    }
}
