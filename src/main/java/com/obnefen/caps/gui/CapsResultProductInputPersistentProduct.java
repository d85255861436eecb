/*
 * Adapts PersistentProduct to CapsResultProductInput by passing each accessor straight to the
 * product's matching getter, except the comment, which is always returned as the empty string.
 */
package com.obnefen.caps.gui;

import com.obnefen.caps.model.PersistentProduct;

public class CapsResultProductInputPersistentProduct implements CapsResultProductInput<PersistentProduct> {

    /**
     * Every getter except getComment dereferences the product, so a null product throws
     * NullPointerException.
     */
    @Override
    public String getProductName(PersistentProduct product) {
        return product.getProductName();
    }

    @Override
    public String getProductNumber(PersistentProduct product) {
        return product.getProductNumber();
    }

    @Override
    public String getPhase(PersistentProduct product) {
        return product.getPhase();
    }

    @Override
    public String getVoltage(PersistentProduct product) {
        return product.getVoltage();
    }

    @Override
    public String getFrequency(PersistentProduct product) {
        return product.getFrequency();
    }

    @Override
    public String getComment(PersistentProduct product) {
        return "";
    }

}
