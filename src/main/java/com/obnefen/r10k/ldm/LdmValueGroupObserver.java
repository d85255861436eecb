package com.obnefen.r10k.ldm;

/**
 * Receives updates sent by LdmValueGroup.notifyObservers.
 */
public interface LdmValueGroupObserver {

  /**
   * Invoked when values of the observed group have been updated.
   * 
   * <p>
   */

  public void onUpdate(LdmValueGroup source, LdmDevice device, LdmValues measurement);

}
