package com.obnefen.caps.model;

import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.ResultGridEntry;

/**
 * A product as kept by CapsProductStorage in favourites, compare and projects. The frequency is
 * stored as text, "50Hz" or "60Hz" when it was set from a CapsFrequency.
 */
public class PersistentProduct {

    private static final String HZ = "Hz";

    private final String pumpSystemId;
    private final String productNumber;
    private final String productName;
    private final String phase;
    private final String voltage;
    private String frequency;

    public PersistentProduct(String pumpSystemId, String productNumber, String productName, String phase, String voltage,
            String frequency) {
        this.pumpSystemId = pumpSystemId;
        this.productNumber = productNumber;
        this.productName = productName;
        this.phase = phase;
        this.voltage = voltage;
        this.frequency = frequency;
    }

    /**
     * The frequency is left unset; callers that know it set it with {@link #setFrequency(CapsFrequency)}.
     */
    public PersistentProduct(Product product) {
        this(product.getPumpSystemId(), product.getProductNumber(), product.getName(), product.getPhase(),
                product.getVoltage(), null);
    }

    public PersistentProduct(ResultGridEntry entry) {
        this(entry.getPumpSystemId(), entry.getProductNumber(), entry.getProductName(), entry.getNumberOfPhases(),
                entry.getRatedVoltage(), entry.getMainsFrequency());
    }

    public String getPumpSystemId() {
        return pumpSystemId;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getProductName() {
        return productName;
    }

    public String getPhase() {
        return phase;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getFrequency() {
        return frequency;
    }

    /**
     * A null frequency clears the stored one.
     */
    public void setFrequency(CapsFrequency capsFrequency) {
        frequency = capsFrequency == null ? null : capsFrequency.stringValue() + HZ;
    }

    /**
     * @return the frequency for "50Hz" or "60Hz", null for any other or no frequency.
     */
    public CapsFrequency getCapsFrequency() {
        for (CapsFrequency f : CapsFrequency.values()) {
            if ((f.stringValue() + HZ).equals(frequency)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PersistentProduct [pumpSystemId=" + pumpSystemId + ", productNumber=" + productNumber + ", productName="
                + productName + ", frequency=" + frequency + "]";
    }
}
