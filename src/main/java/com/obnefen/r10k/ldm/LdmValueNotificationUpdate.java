package com.obnefen.r10k.ldm;

/**
 * Used to let the observer know that the measurements have been updated.
 * 
 */
public interface LdmValueNotificationUpdate {
  /**
   * The flag is passed to the observer together with the update notice.
   */
  public void onLdmValueUpdate(boolean clearFirst);
}
