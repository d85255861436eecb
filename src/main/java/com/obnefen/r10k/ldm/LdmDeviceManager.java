package com.obnefen.r10k.ldm;

import java.io.IOException;
import java.util.Collection;

/**
 * Manages devices connected to the app and informs observers about them.
 *  
 * @param <A>
 *          Represents the more concrete device contact type for classes using this interface.
 * @param <D>
 *          Represents the more concrete device handle for classes using this interface.
 */

public interface LdmDeviceManager<A extends LdmDeviceAddress, D extends LdmDevice> extends
    LdmValueGroupRegistry {
  /**
   * 
   * Initiates the scanning for devices. When devices are discovered or removed the manager informs
   * the observers.
   * 
   * @param method
   *          specify the method of discovery.
   */
  public void discoverDevices(DISCOVERY_KIND method) throws IOException;

  /**
   * Stop any ongoing device discovery.
   */
  public void stopDeviceDiscovery();

  /**
   * 
   * clear the internally collected device list.
   */
  public void clearDevices();

  /**
   * Sends the passed LdmRequestSet to the device. The outcome is reported to the callback passed by
   * the caller.
   * 
   * @param device
   *          The device through which this request will be communicated.
   * @param requestSet
   *          The request to send
   * @throws IOException
   *           can occur while the underlying connection is sending the request.
   */
  public void sendRequestSet(D device, LdmRequestSet requestSet, LdmRequestSetStatusHandler callback)
      throws IOException;

  /**
   * Gets the known set of devices.
   */
  public Collection<D> getAllDevices();

  /**
   * The poll table used to add and poll value groups for the managed devices.
   */
  public LdmPollTable getPollTable();

  /**
   * Registers an observer for device changes.
   * 
   * @param observer
   *          to add
   */
  public void addObserver(LdmDeviceObserver observer);

  /**
   * 
   * Specifies that an observer will no longer receive notifications concerning changes in the
   * available devices.
   * 
   * @param observer
   *          to remove
   */
  public void removeObserver(LdmDeviceObserver observer);

  /**
   * Sets the current dongle type.
   * 
   * @param dongleType
   */
  public void setDongleType(DONGLE_TYPE dongleType);

  /**
   * Gets the number of outstanding requests.
   * 
   * @return number of unserviced request.
   */
  public int getNumberOfOutstandingRequests();

  /**
   * Passed to discoverDevices. The RADIO kinds cover Bluetooth pumps, the BLE kinds cover BLE, and
   * IR, DEMO and CLOUD are separate kinds.
   */
  public enum DISCOVERY_KIND {
    IR,
    /**
     * Triggers a compilation of a list of Bluetooth Pumps.
     */
    RADIO_LIST,

    /**
     * Triggers a explicit rescan of in the list of Bluetooth Pumps.
     */
    RADIO_LIST_RESCAN,
    RADIO_DIRECT, DEMO,

    /**
     * BLE_LIST, BLE_LIST_RESCAN and BLE_DIRECT are the BLE counterparts of the RADIO kinds above.
     */
    BLE_LIST,

    BLE_LIST_RESCAN,
    BLE_DIRECT,

    CLOUD
  }

  /**
   * The values accepted by setDongleType.
   */
  public enum DONGLE_TYPE {
    BLUETOOTH, BLE
  }

}
