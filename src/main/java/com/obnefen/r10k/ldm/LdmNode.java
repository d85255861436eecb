package com.obnefen.r10k.ldm;

/**
 * A type of URI rooted in the object hierarchy of the LDM model.
 * 
 */
public interface LdmNode extends LdmUri {
  /**
   * The node's name, separate from the full uri string returned by getUri.
   */
  public String getName();
}
