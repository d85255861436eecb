/*
 * Declares per-field accessors that let a result list read display strings from any product type
 * T.
 */
package com.obnefen.caps.gui;

public interface CapsResultProductInput<T> {

    public String getProductName(T product);

    public String getProductNumber(T product);

    public String getPhase(T product);

    public String getVoltage(T product);

    public String getFrequency(T product);

    public String getComment(T product);

}
