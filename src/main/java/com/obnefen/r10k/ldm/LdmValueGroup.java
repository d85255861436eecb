package com.obnefen.r10k.ldm;

import java.util.List;

/**
 * A group of LDM URIs whose observers are notified when values for the group are updated.
 */
public interface LdmValueGroup {
  /**
   * Adds a URI to the group.
   * 
   * @param ldmUri to try and insert.
   */
  public void addChild(LdmUri ldmUri);

  /**
   * Varargs counterpart of addChild for several URIs.
   */
  public void addChildren(LdmUri... uris);

  /**
   * The URIs currently in the group. clear and removeChild shrink it.
   */
  public List<LdmUri> getChildren();

  public void removeChild(LdmUri ldmUri);

  /**
   * Registered observers are called through onUpdate when notifyObservers runs.
   */
  public void addObserver(LdmValueGroupObserver observer);

  public void removeObserver(LdmValueGroupObserver observer);

  /**
   * Notify all observers on the group.
   *
   * @param device the device the data came from.
   * @param measurements the received values. 
   */
  public void notifyObservers(LdmDevice device, LdmValues measurements);

  /**
   * Removes all children. 
   */
  public void clear();
  /**
   * True if any of the given values belongs to a URI of this group.
   *
   */

  public boolean knowsAnyUri(LdmValues values);

}
