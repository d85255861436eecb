/*
 * Marker type returned by LdmRegistry.makeCommand; it declares no members.
 */
package com.obnefen.r10k.ldm;

public interface LdmCommand {
}
