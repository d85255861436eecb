/*
 * Adapts a search result grid entry to CapsResultProductInput. Name, number and comment pass
 * straight through, while phase, voltage and frequency come from the entry's number-of-phases,
 * rated-voltage and mains-frequency getters.
 */
package com.obnefen.caps.gui;

import com.obnefen.caps.responses.ResultGridEntry;

public class CapsResultProductInputResultGrid implements CapsResultProductInput<ResultGridEntry> {

    @Override
    public String getProductName(ResultGridEntry product) {
        return product.getProductName();
    }

    @Override
    public String getProductNumber(ResultGridEntry product) {
        return product.getProductNumber();
    }

    @Override
    public String getPhase(ResultGridEntry product) {
        // The phase shown is the entry's number of phases, already returned as a string.
        return product.getNumberOfPhases();
    }

    @Override
    public String getVoltage(ResultGridEntry product) {
        return product.getRatedVoltage();
    }

    @Override
    public String getFrequency(ResultGridEntry product) {
        return product.getMainsFrequency();
    }

    @Override
    public String getComment(ResultGridEntry product) {
        return product.getComment();
    }

}
