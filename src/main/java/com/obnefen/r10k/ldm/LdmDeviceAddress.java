package com.obnefen.r10k.ldm;

/**
 * Represents the address of a device. It is up to the concrete implementation to define its form.
 */
public interface LdmDeviceAddress {

}
