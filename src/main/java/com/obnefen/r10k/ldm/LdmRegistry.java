package com.obnefen.r10k.ldm;

import java.util.List;

/**
 * Manages the mapping between LDM URI and the actual addresses used by the concrete implementation.
 * Also creates commands for a device.
 *
 */
public interface LdmRegistry<URI extends LdmNode, VA extends LdmValueAddress> {

  /**
   * Gets the address value for a given measureUri.
   * 
   */
  public VA get(LdmUri measureUri);

  /**
   * Reverse lookup. One address can map to several URIs, hence a list.
   */
  public List<URI> get(VA valueAddress);

  /**
   * Builds a command object for the given device and command URI.
   */
  public LdmCommand makeCommand(LdmDevice device, LdmUri commandUri);
}
