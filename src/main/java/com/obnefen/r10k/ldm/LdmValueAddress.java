package com.obnefen.r10k.ldm;

/**
 * Represents the address of a value in a specific device. It is up to the concrete implementation
 * of this interface to provide the translation between the LDM URI and the physical address of the
 * data on the bus.
 *
 */
public interface LdmValueAddress {
}
