package com.obnefen.r10k.ldm;

import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Holds a running sequence of values such as an option measure or text command, that the LDM
 * protocol layer should attempt to commit to the pump.
 * <p>
 */

public class LdmRequestSet {

  private Map<LdmUri, Object> parameters;
  /**
   * Holds, in call order, URIs, GeniAPDU and APDUBuilder objects, and value groups.
   */
  private List<Object> todo;
  private List<LdmUri> refreshInfo;
  private boolean noPiggyBackPoll;
  private int timeoutPrTelegram;
  private LdmDevice targetDevice;

  /**
   * Marks a parameter as a command.
   */
  public static final Object COMMAND;
  /**
   * Marks a parameter as undefined.
   */
  public static final Object UNDEFINED;
  private LdmRequestSet nextLdmRequest;

  static {
    // Sentinel objects that match only themselves. Compare against them by identity.
    COMMAND = new Object();
    UNDEFINED = new Object();
  }

  /**
   * Default constructor.
   */
  public LdmRequestSet() {
    this.parameters = new HashMap<LdmUri, Object>();
    todo = new ArrayList<Object>();
    refreshInfo = new ArrayList<LdmUri>();
    this.noPiggyBackPoll = false;
    // Default of 700 ms per telegram, changeable through setTimeoutPrTelegram.
    timeoutPrTelegram = 700;
    targetDevice = null;
    nextLdmRequest = null;

  }

  /**
   * Attaches a selected option value to the set of parameters.
   * 
   */
  public void setOption(LdmUri measureUri, LdmOptionValue selected) {
    this.parameters.put(measureUri, selected);
    this.todo.add(measureUri);
  }

  /**
   * Specifies the desired scaled value based on an LDM URI.
   * 
   */
  public void setScaled(LdmUri measureUri, double scaledOrExtendedMetricUnits) {
    this.parameters.put(measureUri, scaledOrExtendedMetricUnits);
    this.todo.add(measureUri);
  }

  /**
   * Specifies the desired bit pattern for an LDM URI.
   * 
   */
  public void setRawBits(LdmUri measureUri, long rawBits) {
    // Stored as a Long, while setScaled stores a boxed Double. Readers can tell raw bits from
    // scaled values by type.
    this.parameters.put(measureUri, new Long(rawBits));
    this.todo.add(measureUri);
  }

  /**
   * Attaches an ascii string value to the set of parameters.
   * 
   */
  public void setAsciiString(LdmUri measureUri, String ascii) {
    this.parameters.put(measureUri, ascii);
    this.todo.add(measureUri);
  }

  /**
   * Marks the LDM URI as a command to be sent.
   * 
   */
  public void sendCommand(LdmUri commandUri) {

    this.parameters.put(commandUri, COMMAND);
    this.todo.add(commandUri);
  }

  /**
   * Provides the read access to the LdmParameters.
   * 
   */
  public Map<LdmUri, Object> getParameterMap() {
    // Returns the live map, not a copy. Changes made through it affect this request set.
    return parameters;
  }

  public List<Object> getToDoList() {
    // Returns the live list. Callers adding to it change what is sent.
    return todo;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Object object : todo) {
      // APDUs and value groups are not keys in parameters, so they print without a value.
      if (this.parameters.containsKey(object)) {
        sb.append(object).append("=").append(parameters.get(object)).append(",");
      }
      else {
        sb.append(object.toString()).append(",");
      }
    }
    return sb.toString();
  }

  public void setGeniApdu(APDUBuilder apdu) {
    this.todo.add(apdu);
  }

  /**
   * Adds a raw APDU to the LdmRequestSet.
   * 
   * @param apdu
   */
  public void setGeniApdu(GeniAPDU apdu) {
    this.todo.add(apdu);
  }

  /**
   * Adds an LdmValueGroup to be polled as part of the request set.
   * 
   */
  public void setPollGroup(LdmValueGroup vg) {

    this.todo.add(vg);
  }

  /**
   * Adds the given URI's to the refresh info list.
   * 
   */

  public void setRefreshInfo(LdmUri... groupUri) {

    // Appends each URI in order. Duplicates are kept.
    for (LdmUri uri : groupUri) {
      refreshInfo.add(uri);
    }
  }

  public List<LdmUri> getRefreshInfo() {
    return refreshInfo;
  }

  /**
   * marks the uri with the UNDEFINED value.
   * 
   */

  public void setUndefined(LdmUri measureUri) {

    this.parameters.put(measureUri, UNDEFINED);
    this.todo.add(measureUri);
  }

  /**
   * true if no piggy-back poll should be added to this request.
   * 
   */
  public boolean isNoPiggyBackPoll() {

    return noPiggyBackPoll;
  }

  public void setNoPiggyBackPoll(boolean noPiggyBackPoll) {

    this.noPiggyBackPoll = noPiggyBackPoll;
  }

  /**
   * Gets the set number of milliseconds pr. telegram. default value is 700 mS.
   * 
   */

  public int getMillisPrTelegram() {

    return timeoutPrTelegram;
  }

  public void setTimeoutPrTelegram(int timeoutMillis) {

    this.timeoutPrTelegram = timeoutMillis;
  }

  public boolean isWriteRequest() {

    for (Object obj : todo) {
      if (!(obj instanceof LdmValueGroup)) {
        return true;
      }
    }
    return false;
  }

  /**
   * the device this request set is meant for, or null.
   * 
   */
  public LdmDevice getTargetDevice() {

    return targetDevice;

  }

  public void setTargetDevice(LdmDevice targetDevice) {

    this.targetDevice = targetDevice;

  }

  /**
   * attaches an object based on a URI to the parameters for transmission
   * 
   */
  public void setObject(LdmUri ldmUri, GeniClass10Value value) {
    todo.add(ldmUri);
    this.parameters.put(ldmUri, value);
  }

  public LdmRequestSet getNextLdmRequest() {
    return nextLdmRequest;
  }

  /**
   * Links another request set. This class only stores the link.
   */
  public void setNextLdmRequest(LdmRequestSet nextLdmRequest) {
    this.nextLdmRequest = nextLdmRequest;
  }

}
