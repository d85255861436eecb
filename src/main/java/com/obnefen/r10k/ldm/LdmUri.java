package com.obnefen.r10k.ldm;

/**
 * A common handle for Pump data.
 * 
 *
 */
public interface LdmUri extends Comparable<LdmUri> {

  /**
   * Obtain the uri string of this LdmUri.
   * 
   * @return the URIString of the Node.
   */
  public String getUri();

}
