package com.obnefen.r10k.gsc.parser;

/**
 * Tells whether a GSC class refers to a unit's front end or its back end.
 */
public enum GscClassEndType {
    // Unit front end
    Front,
    // Unit back end
    Back
}
