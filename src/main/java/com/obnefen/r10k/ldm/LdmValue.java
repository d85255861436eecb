package com.obnefen.r10k.ldm;

/**
 * This interface is implemented by all subtypes LdmValue.
 * 
 */
public interface LdmValue {
  /**
   * Provides the model node for this particular value.
   * 
   */
  public LdmNode getModelNode();

}
