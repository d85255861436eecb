/*
 * Routes GENI telegrams between a selected bus and the devices, device state, observers and status
 * handlers. Replies come in through receivedTelegram(bus, ...). While `discovering` names a scan
 * kind, a reply either creates a device (forkNewDeviceTask) or builds and updates a radio-list
 * entry in `listedDevices` (notifyRadioListEntry). Otherwise the reply updates the matching
 * device's state, measures and status handlers. Outgoing requests go through sendRequestSet or
 * sendDirectTelegrams to `busses.get(0)`, so connectBus or addBus must run before any send or
 * addDevice. `listedDevices` is guarded by its own monitor, and `statusHandlerState` ties sent
 * telegrams to their replies and timeouts.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.bt.geni.BLECommunicationManager;
import com.obnefen.r10k.bt.geni.BLEDongleConnectionManager;
import com.obnefen.r10k.bt.geni.DongleConnectionManager;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBigDataInfo;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmAbstractDeviceManager;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Basic GENI implementation of device manager.
 */
public class GeniDeviceManager<A extends GeniDeviceAddress, D extends GeniDevice> extends LdmAbstractDeviceManager<A, D> {

    private static final String LOG = "GeniDeviceManager";

    /**
     * Radio-list entries keyed by device address. Every access here holds this map's monitor.
     * discoverDevices clears it for every kind except RADIO_LIST_RESCAN, so a rescan keeps and
     * updates the entries of the previous radio-list scan.
     */
    private final Map<A, GeniDeviceListEntry> listedDevices = new HashMap<>();

    /**
     * Current scan kind, or null when no scan runs. receivedTelegram(bus, ...) reads it on every
     * reply to choose between device creation, radio-list handling and the normal device path.
     */
    private LdmDeviceManager.DISCOVERY_KIND discovering;
    /**
     * Buses in use. Every send helper here uses index 0, so with an empty list those calls throw
     * IndexOutOfBoundsException.
     */
    private List<GeniBus<A, D>> busses = new ArrayList<>();
    private GeniStatusHandlerState statusHandlerState;
    private GeniPollManager<A, D> pollManager;
    private GeniDemoBus<A, D> demoModeBus;
    private GeniBusDongle<A, D> geniBusDongle;
    private DongleConnectionManager dongleConnManager;
    private final BLEDongleConnectionManager bleDongleConnectionManager;
    private BLECommunicationManager<A, D> bleReceiver;
    private final CloudDemoBus<A, D> cloudDemoBus;

    /**
     * Every bus instance is built up front, and the dongle bus and both connection managers share
     * the same serial comm object. None is put into `busses` here, so until connectBus or addBus
     * runs there is no bus to send on.
     */
    GeniDeviceManager(GeniSerialComm geniSerialComm) {
        this.statusHandlerState = new GeniStatusHandlerState();
        this.pollManager = new GeniPollManager<>(this, getPollTable());
        this.demoModeBus = new GeniDemoBus<>(this);
        this.geniBusDongle = new GeniBusDongle<>(this, geniSerialComm);
        dongleConnManager = new DongleConnectionManager(geniSerialComm);
        bleDongleConnectionManager = new BLEDongleConnectionManager(geniSerialComm);
        bleReceiver = new BLECommunicationManager<>(this);
        cloudDemoBus = new CloudDemoBus<>(this);
    }

    public GeniStatusHandlerState getStatusHandlerState() {
        return statusHandlerState;
    }

    public BLECommunicationManager<A, D> getBleReceiver() {
        return bleReceiver;
    }

    public LdmDeviceManager.DISCOVERY_KIND getDiscovering() {
        return discovering;
    }

    public void setDiscovering(LdmDeviceManager.DISCOVERY_KIND discovering) {
        this.discovering = discovering;
    }

    /**
     * If the selected instance is already in the list, the call returns and changes nothing.
     * Otherwise every current bus is disabled, the list is cleared, and the new bus is added and
     * enabled. STRAIGHT_GENI maps to null, so connecting it disables everything and leaves the
     * list empty.
     */
    public void connectBus(BUS bus) {
    	GeniBus<A, D> newBus = selectBusInstance(bus);
    	for (GeniBus<A,D> sameBus : this.busses) {
    	    if (sameBus == newBus) {
    	        return;
    	    }
    	}

        for (GeniBus<A,D> oldBus: this.busses) {
        	oldBus.setEnable(false);
		}
        this.busses.clear();

    	if (newBus != null) {
    	    addBus(newBus);
    	}
    }

    /**
     * Maps the enum to the single instance created in the constructor, so connecting the same kind
     * twice yields the same object. Any value not listed, such as STRAIGHT_GENI, gives null. The
     * method is protected, so a subclass may override it to change the mapping.
     */
    protected GeniBus<A,D> selectBusInstance(BUS bus) {
    	switch (bus) {
			case DONGLE:
				return geniBusDongle;
			case SNAPSHOT:
				return demoModeBus;
			case BLE:
				return bleReceiver;
			case CLOUD:
				return cloudDemoBus;
			default:
				return null;
    	}
    }

    /**
     * @return the demo mode bus.
     */
    public GeniBus<A, D> getNullBus() {
        return demoModeBus;
    }

    public void setDemoDeviceSnapshot(GeniDeviceState snapshot) {
        if(demoModeBus != null)
            demoModeBus.setDemoDeviceSnapshot(snapshot);
    }

    /**
     * Forwards the context to both BLE parts: the BLE bus and the BLE dongle connection manager.
     */
    public void setGuiContext(GuiContext guiContext) {
		bleReceiver.setGuiContext(guiContext);
        bleDongleConnectionManager.setGuiContext(guiContext, BLEUtils.getInstance());
	}

    /**
     * Stops the poll manager, the dongle, snapshot and cloud buses, and the status handler state.
     */
    public void destroy() {
        pollManager.kill();
        geniBusDongle.kill();
        demoModeBus.kill();
        cloudDemoBus.kill();
        statusHandlerState.kill();
    }

    /**
     * After the superclass drops its devices, every bus in the list is reset, whether it is
     * enabled or not.
     */
    @Override
	public void clearDevices() {
		super.clearDevices();
		for (GeniBus<A, D> bus : busses) {
			bus.reset();
		}
	}

    /**
     * Only enabled buses are asked to rescan. Unlike discoverDevices, it leaves `discovering`,
     * `listedDevices` and the status handlers as they are.
     */
    public void rediscoverDevices() throws IOException {
        for (GeniBus<A, D> aBus : busses) {
            if (aBus.isEnabled()) {
                aBus.dongleClearArtIR();
                aBus.dongleScanRadio();
            }
        }
    }

    @Override
    public void discoverDevices(LdmDeviceManager.DISCOVERY_KIND radioDirect) throws IOException {
        // A rescan keeps the listed entries and the registered status handlers. Every other kind
        // starts from an empty list with no handlers.
        if (radioDirect != LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN) {
            synchronized (listedDevices) {
            	listedDevices.clear();
            }
            statusHandlerState.removeAllStatusHandlers();
        }

    	// Set before any bus starts, so replies that arrive while startDeviceDiscovery runs are
    	// already routed by the new kind.
    	this.discovering = radioDirect;
    	for (GeniBus<A, D> aBus : busses) {
    		if (aBus.isEnabled()) {
				aBus.startDeviceDiscovery(radioDirect);
			}
    	}
    }

    @Override
    public void stopDeviceDiscovery() {
        // Cleared first, so replies that arrive from here on take the normal device path. If this
        // method runs before onDeviceDiscoveryStopped, that method sends no radio-list queries,
        // because `discovering` is null and the list is empty.
        this.discovering = null;
        for (GeniBus<A,D> bus : busses) {
            if (bus.isEnabled()) {
                bus.stopDeviceDiscovery();
            }
        }
    	synchronized(listedDevices) {
    	    listedDevices.clear();
    	}
    }

    /**
     * Appends and enables without disabling other buses or checking for duplicates. The send
     * helpers only ever use the first bus in the list.
     */
    public void addBus(GeniBus<A, D> aBus) {
    	busses.add(aBus);
        aBus.setEnable(true);
    }

    @Override
    public int getNumberOfOutstandingRequests() {
        // Sums the counts of enabled buses only, so the count of a disabled bus is ignored even if
        // it still holds requests.
        int numberOfOutStandingRequests = 0;
        for(GeniBus<A, D> bus : busses) {
            if(bus.isEnabled())
                numberOfOutStandingRequests += bus.getNumberOfOutstandingRequests();
        }
        return numberOfOutStandingRequests;
    }

    @Override
    public void setDongleType(LdmDeviceManager.DONGLE_TYPE bt) {
        // Only BLE activates the BLE connection manager. Every other value activates the serial
        // dongle connection manager; a null value compares unequal and takes that branch too.
        if (bt == LdmDeviceManager.DONGLE_TYPE.BLE) {
			bleDongleConnectionManager.activate();
		} else {
			dongleConnManager.activate();
		}
    }

    public void disConnectMI301() {
    	 Log.d("DON", "<<<< DISCONNECT >>>>");
    	 // Only the BLE dongle connection manager is destroyed here. The buses and the `busses`
    	 // list stay as they are.
    	 bleDongleConnectionManager.destroy();
    }
    
    /**
     * Does nothing here; a subclass may override it.
     */
    public void afterBusStateChanged(GeniBus<A, D> bus) {
    }

    /**
     * @return true if the error was expected and the device is known.
     */
    public boolean receivedError(GeniBus<A,D> bus, GeniTelegram sentTelegram) {
        // The failed telegram's destination is matched against device handles on the same bus, the
        // same way replies are matched by their source.
        byte address = sentTelegram.getDestinationAddress();
        D dev = findDevice(bus, address);
        
        Log.d(LOG, "receivedError: handle=" + address + ", device=" + dev);        

		// Runs even when no device matches, so the timeout bookkeeping of the status handlers
		// happens for unknown addresses too.
		boolean isExpectedError = statusHandlerState.singleTelegramTimeout(sentTelegram);

        return isExpectedError && dev != null;
    }

    public void receivedTelegram(GeniBus<A,D> bus, GeniTelegram sentTelegram, GeniTelegram replyTelegram) {
    	
    	// Scan modes come first. For example, with `discovering` set to IR, every reply goes to
    	// device creation and never reaches the state-update path below.
    	if (LdmDeviceManager.DISCOVERY_KIND.IR == discovering
    			|| LdmDeviceManager.DISCOVERY_KIND.RADIO_DIRECT == discovering
    			|| LdmDeviceManager.DISCOVERY_KIND.CLOUD == discovering) {
			forkNewDeviceTask(bus, sentTelegram, replyTelegram);			
			return;
    	}
    	if (LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST == discovering
    			|| LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN == discovering) {
			notifyRadioListEntry(bus, sentTelegram, replyTelegram);
			return;
    	}
    	
        // Outside scanning, the reply's source address is matched as a device handle on this bus.
        // A reply with no matching device reaches the next method with null.
        D device = findDevice(bus, replyTelegram.getSourceAddress());
        receivedTelegram(device, sentTelegram, replyTelegram);
    }

    public void receivedTelegram(final D device, GeniTelegram request, GeniTelegram reply) {

        // An unknown device still lets any handler waiting on this request finish, with null
        // measures and the status treated as OK.
        if (device == null) {
            Log.d(LOG, "Unknown device sent us a telegram, Req:" + request + ", Reply: " + reply );
            // Unknown device, just notify the handlers.
            statusHandlerState.notifyStatusHandlers(request, reply, null, true);
        	return;
        }

        // Runs before the state update, so a device whose GENI address was just changed by a set
        // is stored under its new byte address.
        handleAddressChangingTelegrams(device, request, reply);

        // With a null reply nothing below runs, and the status handlers are not notified from
        // here.
        if (reply != null) {
        	boolean updateOk = true;
        	LdmValues measures;
        	List<GeniAPDU> replyApdus = reply.parseAsApduList();
        	// The class-10 path applies only when the reply holds exactly one APDU.
        	if (replyApdus.size() == 1 && replyApdus.get(0).getDataClass() == 0xA) {
        		// Data class 0xA replies take the class 10 data object path.
        		measures = new LdmValuesImpl();
        		// The handler state matched to this request is passed along, so a follow-up
        		// request for the next sub id is added to the same handler.
        		GeniStatusHandlerState.StatusHandlerState statusHandlerState2 = statusHandlerState.findHandlerState(request);
        		boolean allClass10DataReceived = updateDeviceStateClass10(device, request, replyApdus.get(0), statusHandlerState2);
        		// While the chain is incomplete, no measures are made or sent to observers, but
        		// the handlers below still get the empty measure set with `updateOk` true.
        		if (allClass10DataReceived) {
	        		device.makeClass10Measure(request, measures);
	        		measures.close();
	        		Log.d(LOG, "Made measures from request: " + measures.size());
	        		device.inspectNewMeasures(this, measures);
	        		notifyObservers(device, measures);
        		}
        	} else {
        		// updateOk is false if any reply APDU had a nonzero acknowledge code.
            	updateOk = updateDeviceStateAndInfoState(device, request, reply);
            	// Add reply to the reply log
            	device.getReplayLog().updateReplayLog(request, reply, device);
            	Log.d(LOG, "ReplayLog: added entry: " + reply);
            	device.notifyStateUpdated();
            	// Make measures
            	measures = makeCurrentMeasures(device, request);
        		device.receivedTelegram(request, reply, measures);
        		measures.close();
        		Log.d(LOG, "Made measures from request: " + measures.size());
        		device.inspectNewMeasures(this, measures);
        		notifyObservers(device, measures);
        	}
            // Runs for both paths, after the observers, so a handler sees the same measures the
            // observers got.
            statusHandlerState.notifyStatusHandlers(request, reply, measures, updateOk);
        }
    }

	/**
	 * Request and reply APDUs are paired by index, so the request must have at least as many APDUs
	 * as the reply. Only set operations (operation specifier 2) on class 4 that were acknowledged
	 * with 0 are used. Their data is read as id/value pairs: for example, data 46, 0x21 sets the
	 * device's GENI byte address to 0x21. The address object is changed in place; findDevice
	 * compares only the bus id and the handle, so lookups still find the device.
	 */
	private void handleAddressChangingTelegrams(D device, GeniTelegram request, GeniTelegram reply) {
        if (request == null || reply == null) {
            return;
        }
        List<GeniAPDU> replyApdus = reply.parseAsApduList();
        List<GeniAPDU> requestApdus = request.parseAsApduList();
        for (int i = 0; i < replyApdus.size(); i++) {
            GeniAPDU replyApdu = replyApdus.get(i);
            if (replyApdu.getAcknowledgeCode() != 0) {
                continue;
            }
            GeniAPDU requestApdu = requestApdus.get(i);
            if (requestApdu.getOperationSpecifier() != 2) {
                continue;
            }
            if (requestApdu.getDataClass() != 4) {
                continue;
            }
            GeniAPDU apdu = requestApdu;
            // Data id 46 sets a new GENI address.
            for (int j = 0; j < apdu.getDataLength(); j += 2) {
                if (apdu.getDataByte(j) == 46) {
                    byte newAddr = apdu.getDataByte(j + 1);
                    GeniDeviceAddress geniAddr = device.getAddress();
                    geniAddr.setGeniByteAddress(newAddr);
                }
            }
        }
    }

    /**
     * Decodes the class number from request byte 0 and the sub id from bytes 1 and 2, big-endian.
     * For example, 0x47, 0x00, 0x03 gives class 0x47, sub 3. The result is true only when the
     * chain is complete, or when a bare status byte arrives for a chain whose first object holds
     * more than one byte. If the object is unknown or the request is null, the result is false.
     */
    private boolean updateDeviceStateClass10(D device, GeniTelegram request, GeniAPDU reply, GeniStatusHandlerState.StatusHandlerState statusHandlerState2) {
    	GeniDeviceState geniDeviceState = device.getDeviceState();
    	if (request != null) {
    		GeniAPDU reqApdu = request.parseAsApduList().get(0);
    		int classNumber = reqApdu.getDataByte(0) & 0xFF;
    		int classSubNumber = ((reqApdu.getDataByte(1) & 0xFF) << 8) | (reqApdu.getDataByte(2) & 0xFF);
	    	if (reply.getAcknowledgeCode() != 0) {
	    		Log.e(LOG, "updateDeviceStateClass10: Got Acknowledge=" + reply.getAcknowledgeCode());
	    		// We did not get the data, so remove it.
	    		geniDeviceState.removeClass10DataObject(classNumber, classSubNumber);
	    		return false;
	    	}
	    	// A reply with one data byte carries no object data. The chain is checked from its
	    	// first sub id: if that object is missing or has length 1 or less, this sub id's
	    	// object is removed.
	    	if (reply.getDataLength() == 1) {
	    		Log.e(LOG, "updateDeviceStateClass10: Got ObjectStatus=" + (reply.getDataByte(0) & 0xFF));
	    		// Only an object status was received.
	    		int firstInChain = geniDeviceState.getClassFirstSubId(classNumber, classSubNumber);
	    		Class10DataObject obj = geniDeviceState.findClass10DataObject(classNumber, firstInChain);
	    		if (obj == null || obj.getObjectLength() <= 1) {
	    			geniDeviceState.removeClass10DataObject(classNumber, classSubNumber);
	    			return false;
	    		}
	    		return true;
	    	}
	    	
	    	Class10DataObject obj = geniDeviceState.findClass10DataObject(classNumber, classSubNumber);
	    	
	    	if (obj != null) {
	    		// The bytes are stored before the last-sub-id check. For example, sub 3 with last
	    		// sub 5 stores sub 3 and then asks for sub 4, encoded as 0x00, 0x04.
	    		geniDeviceState.setClass10Bytes(classNumber, classSubNumber, reply);
	    		// Check if we have received the last one
	    		int lastSubId = geniDeviceState.getClassLastSubId(classNumber, classSubNumber);
	    		if (classSubNumber < lastSubId) {
	    			// We have not received all class-10-data-objects, so request the next in chain.
	    			int nextSubId = (classSubNumber + 1);
	    			// The follow-up copies the addresses of the original request, so it goes to
	    			// the same device the chain started with.
	    			GeniBuilder builder = new GeniBuilder(12, (byte)0x27, request.getSourceAddress(), request.getDestinationAddress());
	    			builder.addAPDU(10, 0, new byte[] { (byte)classNumber, (byte)(nextSubId >> 8), (byte)nextSubId });
	    			GeniBus<A, D> bus = selectBusForTelegram(device);
	    			GeniTelegram t = builder.close().asTelegram();
	   	             // Registered with the handler before it is sent, so the handler waits for the
	   	             // next reply as well. With no bus, it is registered but never sent.
	   	             if (statusHandlerState2 != null) {
	   	            	 statusHandlerState2.addTelegram(t);
	   	             }
	    			if (bus != null) {
	    				bus.sendTelegramForNextSubID(t);
	    			}
	    			return false;
	    		}
	    		return true;
	    	}
    	}
    	return false;
    }

    /**
     * Only groups that know at least one URI in the measures are called. An exception from one
     * group is logged and the remaining groups are still notified. `knownGroups` comes from the
     * superclass.
     */
    void notifyObservers(D device, LdmValues measures) {
		for (LdmValueGroup r : knownGroups) {
			if (r.knowsAnyUri(measures)) {
				try {
					r.notifyObservers(device, measures);
				} catch (Exception e) {
					Log.e(LOG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Runs on the calling thread; no task is started. Only a reply with exactly three APDUs,
	 * answering a request with the same payload as makeConnectionRequest(0, 0), is used. The first
	 * APDU's first data byte is taken as the GENI bus address, and together with the bus id and
	 * the reply's source handle it forms the device key. An already known key adds nothing. A
	 * failure while creating or adding the device, including the case of an empty bus list, is
	 * logged and the reply is dropped.
	 */
	private void forkNewDeviceTask(final GeniBus<A, D> bus, final GeniTelegram request, GeniTelegram reply) {
        List<GeniAPDU> list = reply.parseAsApduList();
        if (list.size() != 3) {
            // Not the right amount of APDUs in the reply.
            return;
        }
        GeniTelegram conReq = GeniTelegram.makeConnectionRequest((byte) 0, (byte) 0);
        if (!request.isSamePayload(conReq)) {
            Log.w(LOG, "Got unexpected reply during scan for request: " + request);
            return;
        }
        byte sourceAddress = reply.getSourceAddress();
        byte geniBusAddress = list.get(0).getDataByte(0);

        A key = makeDeviceAddress(bus, sourceAddress, geniBusAddress);
        if (getDeviceByAddress(key) == null) {
            try {
                D newDev = createDeviceFromConReq(key, reply);
                addDevice(newDev);
            } catch (Exception e) {
                Log.e(LOG, "Failed while adding device", e);
            }
        }
    }

    /**
     * The map's monitor is held for all the handling, including the bus sends and the observer
     * callbacks made inside it.
     */
    private void notifyRadioListEntry(GeniBus<A,D> bus, GeniTelegram request, GeniTelegram reply) {
        synchronized (listedDevices) {
        	notifyRadioListEntryImpl(bus, request, reply);
        }
    }

	private void notifyRadioListEntryImpl(GeniBus<A, D> bus, GeniTelegram request, GeniTelegram reply) {
        // A reply to a connection request with first argument 1 is handled as device creation, the
        // same way as in the IR and radio-direct scans.
        GeniTelegram conReq = GeniTelegram.makeConnectionRequest((byte) 1, (byte) 0);
        if (request.isSamePayload(conReq)) {    
        	forkNewDeviceTask(bus, request, reply);
        	return;
        }
        A key;
        byte sourceAddress = reply.getSourceAddress();

        List<GeniAPDU> list = reply.parseAsApduList();
        GeniAPDU apdu = list.get(0);
        // A class-4 first APDU carries the bus address and builds the key directly. Any other
        // class can only be matched to an entry already listed under the reply's source handle.
        if (apdu.getDataClass() != 4) {
            // Look the device up among the listed devices by its handle.
            key = null;
            for (A k : listedDevices.keySet()) {
                if (k.getDeviceHandle() == sourceAddress) {
                    key = k;
                    break;
                }
            }
        } else {
            byte geniBusAddress = apdu.getDataByte(0);
            key = makeDeviceAddress(bus, sourceAddress, geniBusAddress);
        }

        if (key == null) {
            // unknown device that never got the first reply - just ignore it, as we can never figure out what it is.
            return;
        }
        
        
        GeniDeviceListEntry entry = listedDevices.get(key);
        
        // New entries are made only from a reply with a second APDU. With no entry and one APDU,
        // `entry` stays null and the observers below are called with null.
        if (entry == null && list.size() > 1) {
            GeniAPDU replyApdu = list.get(1);
            byte unit_familiy = replyApdu.getDataByte(0);
            byte unit_type = replyApdu.getDataByte(1);
            // Byte 2's upper nibble is the device type: for example, 0x35 gives 3. The mask drops
            // the sign bits of the shifted byte.
            byte device_type = (byte) ((replyApdu.getDataByte(2) >> 4) & 0xF);
			
            // Skip devices that are hidden from the radio list
            if(isdeviceBlackListedInRadioList(unit_familiy, unit_type))
            	return;

            byte wd = replyApdu.getDataByte(3);
            byte al = replyApdu.getDataByte(4);
            entry = new GeniDeviceListEntry(key, unit_familiy, unit_type, device_type);
            if (wd != 0 && wd != (byte) 0xFF) { // 0xFF == no warning.
                entry.setAlarmState(GeniDeviceListEntry.ALARM_STATE.WARNING);
            }
            // Checked after the warning byte, so when both bytes are set the entry ends in ALARM.
            if (al != 0 && al != (byte) 0xFF) { // 0xFF == no alarm.
            	entry.setAlarmState(GeniDeviceListEntry.ALARM_STATE.ALARM);
            }

            // The extra query goes out before the entry is stored, and the entry is stored only
            // after the blacklist check, so a hidden device never enters the list.
            radioListSendExtraTelegrams(unit_familiy, unit_type, bus, key);
            listedDevices.put(key, entry);
        } else if (entry != null) {
        	// Update using the APDUs in the reply
        	List<GeniAPDU> requestApdus = request.parseAsApduList();
        	List<GeniAPDU> replyApdus = reply.parseAsApduList();
        	// Request and reply APDUs are paired by index, and only those acknowledged with 0
        	// update the entry.
        	for (int i = 0; i < requestApdus.size(); i++) {
        		GeniAPDU requestApdu = requestApdus.get(i);
        		GeniAPDU replyApdu = replyApdus.get(i);
        		if (replyApdu.getAcknowledgeCode() != 0) {
        			continue;
        		}
        		int classNumber = replyApdu.getDataClass();

        		switch (classNumber) {
					case 0x2: {
						// Each request data id is paired with the reply byte at the same offset.
						// For example, request ids 0x05, 0x9E with reply bytes 0x03, 0x01 set the
						// master lookup for address 3 and then ALARM.
						for (int offSet = 0; offSet < requestApdu.getDataLength(); offSet++) {
	        	            int dataId = requestApdu.getDataByte(offSet) & 0xFF;
	        	            int dataByte = replyApdu.getDataByte(offSet) & 0xFF;
	        	            switch (dataId) {
		        	            case 0x02: {
		        	            	if (dataByte == 0x00) {
		        	            		entry.setMasterDevice(null);
		        	            	}
		        	            	break;
		        	            }
		        	            case 0x05: { // GENI_ID_GROUPMA:
		        	                byte groupMasterDevice = (byte)dataByte;
		        	           		if (groupMasterDevice == (byte)0xFF) {
		        	           			// "Device uses no Group Master Device mechanism."
		        	           			entry.setMasterDevice(null);
		        	           		} else {
		        	           			// Try to find the master device entry of the same pan id first.
		        	           			if (groupMasterDevice == key.getGeniByteAddress()) {
		        	           				// If no listed entry has the same PAN id and that
		        	           				// address, the master stays as it was. If several
		        	           				// match, the last one visited wins.
		        	           				entry.setMasterDevice(entry);
		        	           			} else {
			        	           			for (Map.Entry<A, GeniDeviceListEntry> deviceEntry : listedDevices.entrySet()) {
								           		GeniDeviceListEntry devEntry = deviceEntry.getValue();
								           		if (entry.getDevicePanId() == devEntry.getDevicePanId() &&
		        	           						deviceEntry.getKey().getGeniByteAddress() == groupMasterDevice) {
								           			
									           		entry.setMasterDevice(devEntry);
				           						}
		        	           				}
		        	           			}
		        	           		}
		        	            	break;
		        	            }        	                
		        	            case 0x9C: { // GENI_ID_WARNINGINFO:
		        	            	if (dataByte != 0x00 && dataByte != 0xFF) {
		        	            		// The state is set in the order of the request ids, so a
		        	            		// warning id placed after the alarm id turns ALARM back
		        	            		// into WARNING.
		        	            		entry.setAlarmState(GeniDeviceListEntry.ALARM_STATE.WARNING);
		        	            	}
	        	            		break;
		        	            }
		        	            case 0x9E: { // GENI_ID_ALARMINFO:
		        	            	if (dataByte != 0x00 && dataByte != 0xFF) {
		        	            		entry.setAlarmState(GeniDeviceListEntry.ALARM_STATE.ALARM);
		        	            	}
	        	            		break;
		        	            }
		        	            default: {
		        	            	Log.w(LOG, "Got unknown data id in notifyRadioListEntry: " + dataId);
		        	            }
	        	            }
	        	        }
						break;
					}
					case 0x4: {
						// Nothing to update for this data class.
						break;
					}
					case 0x7: { // GENI_DATA_CLASS_PLAIN_TEXT:
						for (int offSet = 0; offSet < requestApdu.getDataLength(); offSet++) {
	        	            byte dataId = requestApdu.getDataByte(offSet);
							switch (dataId) {
								case 0x01: // GENI_ID_PRODUCT_OR_MODEL_NAME:
									// The whole reply data becomes the text, so each matching id
									// in the request gets that same text.
									entry.setProductText(extractClass7Text(replyApdu));
									break;
								case 0x11: // GENI_ID_USER_DEFINED_NAME:
									entry.setUserText(extractClass7Text(replyApdu));
									break;
								default:
									Log.w(LOG, "Got unknown data id in notifyRadioListEntry: " + dataId);
	        	            }
						}
						break;
					}
					case 0xA: { // GENI_DATA_CLASS_LARGE_DATA_OBJECT:
						int classNo = requestApdu.getDataByte(0) & 0xFF;
						int subId = ((requestApdu.getDataByte(1) & 0xFF) << 8) | (requestApdu.getDataByte(2) & 0xFF);
						// Only class 0x47, sub 0 is understood here. Its reply byte 9 is treated
						// as the group master's address and matched the same way as data id 0x05.
						if (classNo == 0x47 && subId == 0x0) {
				           	byte groupID = replyApdu.getDataByte(9);
			           		if (groupID == key.getGeniByteAddress()) {
			           			entry.setMasterDevice(entry);
			           		} else {
				           		for (Map.Entry<A, GeniDeviceListEntry> deviceEntry : listedDevices.entrySet()) {
				           			GeniDeviceListEntry devEntry = deviceEntry.getValue();
									if (entry.getDevicePanId() == devEntry.getDevicePanId() &&
										deviceEntry.getKey().getGeniByteAddress() == groupID) {
					           				entry.setMasterDevice(devEntry);
				           			}
		           				}
			           		}
						} else {
							Log.w(LOG, "Got unknown class 10 data in notifyRadioListEntry, reqApdu: " + requestApdu);
						}
						break;
					}
					default: {
						Log.w(LOG, "Got unknown data class in notifyRadioListEntry: " + replyApdu.getDataClass());
					}
        		}
        	}
        }
        
        // Signal level and lock state are refreshed on every dongle reply. MAC, network id and PAN
        // id are fetched only once, while the MAC is still null. The PAN id they set is what the
        // master matching above compares.
        if (bus instanceof GeniBusDongle<?,?>) {
        	GeniBusDongle<A, D> dongleBus = (GeniBusDongle<A, D>) bus;
        	if (entry != null) {
	        	entry.setSignalLevel(dongleBus.getSignalLevel(key));
	        	entry.setKeyState(dongleBus.getLockedState(key) ? GeniDeviceListEntry.KEY_STATE.LOCKED : GeniDeviceListEntry.KEY_STATE.UNLOCKED);
	        	if (entry.getMacAddr() == null) {
	        		entry.setMacAddr(dongleBus.getDeviceMacAddr(key));
	        		entry.setNetworkId(dongleBus.getDeviceNetworkId(key));
	        		entry.setDevicePanId(dongleBus.getDevicePanId(key));
	        	}
        	}
        }
        // Observers are called on every handled reply, not only for new entries, so they must cope
        // with repeated and updated entries.
        for (LdmDeviceObserver observer : observers) {
            try {
                observer.onDeviceDiscovered(entry);
            } catch (Exception e) {
                Log.e(LOG, "Failed while adding device, inside observer.onDeviceDiscovered", e);
            }
        }
    }

	/**
	 * Family 2 with type 7, and any type in family 0x27, get the same extra query, sent to the
	 * entry's device handle.
	 */
	private void radioListSendExtraTelegrams(byte unit_familiy, byte unit_type, GeniBus<A, D> bus, A address) {
        if (unit_familiy == 2 && unit_type == 7) {
        	bus.sendTelegram(GeniTelegram.makeRadioListQuerySaverSeq3Telegram((byte) 0, address.getDeviceHandle()));
        } else if (unit_familiy == 0x27) {
        	bus.sendTelegram(GeniTelegram.makeRadioListQuerySaverSeq3Telegram((byte) 0, address.getDeviceHandle()));
        }
	}

    /**
     * Returns whether a device is hidden from the radio list.
     */
	private boolean isdeviceBlackListedInRadioList(byte unit_familiy, byte unit_type) {

		// Do not filter if global developer feature is enabled.
		if (R10KApplication.globalDeveloperFeatureEnable())
			return false;

		// Family 37 with type 1 is hidden unless the developer feature is on.
		if (unit_familiy == (byte)37 && unit_type == (byte)1) {
			return true;
		}

		return false;
	}

    public void onDeviceDiscoveryStarted() {
        // An exception from one observer is logged and the others are still called.
        for (LdmDeviceObserver observer : observers) {
            try {
                observer.onDeviceDiscoveryStarted();
            } catch (Exception e) {
                Log.e(LOG, "Failed while invoking onDeviceDiscoveryStarted, oberserver " + observer, e);
            }
        }
    }

    public void onDeviceDiscoveryStopped() {
        // Only radio-list scans send the follow-up queries: two per listed entry, to its handle,
        // on the first bus. Their replies reach notifyRadioListEntry only while `discovering`
        // still names a radio-list kind.
        if (LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST == discovering || LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN == discovering) {
            synchronized (listedDevices) {
                for (Map.Entry<A, GeniDeviceListEntry> entry : listedDevices.entrySet()) {
                    GeniDeviceListEntry dev = entry.getValue();
                    GeniBus<A, D> bus = selectBusForTelegram(dev);
                    byte handle = entry.getKey().getDeviceHandle();
                    if (bus != null) {
                        bus.sendTelegram(GeniTelegram.makeRadioListQuerySeq1Telegram((byte) 0, handle));
                        bus.sendTelegram(GeniTelegram.makeRadioListQuerySeq2Telegram((byte) 0, handle));
                    }
                }
            }
        }
        for (LdmDeviceObserver observer : observers) {
            try {
                observer.onDeviceDiscoveryStopped();
            } catch (Exception e) {
                Log.e(LOG, "Failed while invoking onDeviceDiscoveryStopped, oberserver " + observer, e);
            }
        }
    }

	/**
	 * Returns an empty string when the APDU's acknowledge code is not 0 or when it holds no data.
	 * Otherwise all data bytes are turned into the text.
	 */
	private String extractClass7Text(GeniAPDU apdu) {
		if (apdu.getAcknowledgeCode() != 0 ||
			apdu.getDataLength() <= 0) {
			// No data
			return "";
		}
		byte[] bytes = new byte[apdu.getDataLength()];
		apdu.copyAllBytesTo(bytes);
		return GeniMeasureString.makeString(bytes);
	}

    private A makeDeviceAddress(GeniBus<A, D> bus, byte devHandle, byte geniBusAddress) {
        // The cast is unchecked, and the object created is always a plain GeniDeviceAddress, so
        // this holds only while A is GeniDeviceAddress itself.
        return (A) new GeniDeviceAddress(bus.getBusId(), devHandle, geniBusAddress);
    }

    /**
     * Returns false if any reply APDU has a nonzero acknowledge code, but still processes the
     * other APDUs. If the request and reply hold different numbers of APDUs, the
     * IllegalStateException thrown here leaves receivedTelegram before any handler is notified.
     */
    private boolean updateDeviceStateAndInfoState(GeniDevice device, GeniTelegram request, GeniTelegram reply) {

        List<GeniAPDU> reqApdus = request.parseAsApduList();
        List<GeniAPDU> replyApdus = reply.parseAsApduList();
        if (reqApdus.size() != replyApdus.size()) {
            // This is unexpected and should not happen
            throw new IllegalStateException( "Request and reply does not have same number of APDUs. Mismatched reply?");
        }

        Iterator<GeniAPDU> replyApduItr = replyApdus.iterator();

        boolean ok = true;
        GeniDeviceState deviceState = device.getDeviceState();
        for (GeniAPDU requestApdu : reqApdus) {
            GeniAPDU replyApdu = replyApduItr.next();
            int errorCode = replyApdu.getAcknowledgeCode();

            int operationSpecifier = requestApdu.getOperationSpecifier();
            int dataClass = requestApdu.getDataClass();

            if (errorCode != 0) {
            	ok = false;
                if (errorCode == 1) {
                    Log.e(LOG, "Reply had a ACK of 1: Data Class unknown, reply APDU data field will be empty. " +
                               "req:" + request.toString() + ". Reply: " + reply.toString());
                } else if(errorCode == 2) {
                    int illegalDataId = replyApdu.getDataByte(0) & 0xFF;
                    Log.e(LOG, "Reply had a ACK of 2: First unknown field " + illegalDataId + ". " +
                               "req:" + request.toString() + ". Reply: " + reply.toString());
                    // An info request rejected with code 2 marks the first unknown id as having no
                    // info, so it is not counted as missing info. Any other operation marks the id
                    // as illegal for that class.
                    if (operationSpecifier == 3) {
                    	// To mimic that the remote node supports INFO, we set this ack 2 to have no information.
                    	Log.e(LOG, "INFO Reply had a ACK of 2: Setting field to have info, as if we got a no-info reply.");
                    	GeniValueAddress va = device.getGeniValueAddress((byte)dataClass, (byte)illegalDataId);
                    	device.markInfoOkay(va);
                    } else {
                    	device.markIllegalDataId(replyApdu.getDataClass(), illegalDataId);
                    }
                } else if(errorCode == 3) {
                    Log.e(LOG, "Reply had a ACK of 3: Operation illegal or Data Class write buffer is full, APDU data field will be empty. " +
                              "req:" + request.toString() + ". Reply: " + reply.toString());
                } else {
                    Log.e(LOG, "Reply had a nonzero ACK. Skipping apdu. " +
                               "req:" + request.toString() + ". Reply: " + reply.toString());
                }
            } else if( operationSpecifier == 0 ) {
                // Get
                if( dataClass == 9 ) {
                    // nothing to store
                } else if( dataClass == 7 ) {
                    // The whole reply data is stored as one string under the request's first data
                    // id.
                    byte dataId = requestApdu.getDataByte( 0 );

                    int length = replyApdu.getDataLength();

                    byte[] data = new byte[ length ];

                    for( int i=0; i<length; i++ ) {
                        data[i] = replyApdu.getDataByte( i );
                    }

                    deviceState.setClass7String( dataId, GeniMeasureString.makeString( data ) );
                } else if( dataClass > 7  ) {
                    // Numbers ...
                    for( int x=0; x < requestApdu.getDataLength(); x++  ) {

                        byte dataId = requestApdu.getDataByte( x );
                        long number = replyApdu.getExtendedValueAtIndex( replyApdu, x );
                        GeniValueAddress valueAddress =  new GeniValueAddress((byte) dataClass, dataId);
                        Log.d(LOG, "At " + x + " gva=" + valueAddress +" reply=" + number );
                        deviceState.setLong(valueAddress, number );

                    }
                } else {
                    // Bytes ..
                    for( int x=0; x < requestApdu.getDataLength(); x++ ) {

                        byte dataId  = requestApdu.getDataByte( x );
                        byte dataVal = replyApdu.getDataByte( x );
                        GeniValueAddress valueAddress =  new GeniValueAddress((byte) dataClass, dataId);
                        deviceState.setByte(valueAddress, dataVal);

                    }
                }
            } else if( operationSpecifier == 3 ) {
                List<GeniInfoUnit> infoUnits = replyApdu.parseAllInfo();
                List<GeniBigDataInfo> bigDataInfos = replyApdu.parseBigDataInfo();
                // Info units and big-data infos are matched to request ids by index. A missing
                // info unit marks the id as having no info.
                for( int x=0; x < requestApdu.getDataLength(); x++ ) {

                	GeniInfoUnit infoUnit = null;
                	try {
                		if (x < infoUnits.size()) {
                			infoUnit = infoUnits.get(x);
                		}

                		GeniValueAddress addr = device.getGeniValueAddress((byte) dataClass, requestApdu.getDataByte(x));
                		Log.d("InfoReceived", "addr=" + addr + ": " + infoUnit);

                		if(infoUnit != null) {
                			device.addInfoMapping(addr, infoUnit);
                		} else {
                			device.markInfoOkay(addr);
                		}
                		// If there are fewer big-data infos than ids, this throws after the info
                		// mapping has already been stored. The exception is caught below, so that
                		// id's info mapping stays.
                		device.addBigDataInfoMapping(addr, bigDataInfos.get(x));

                	} catch(IndexOutOfBoundsException  e) {
                		Log.d(LOG, "Exception:" + e.getMessage());
                	}
                }
            }
        }
        return ok;
    }

	/**
	 * Builds the measures from the device state already updated for this reply, one address per
	 * request data id, and only for get (0) and info (3) APDUs. A failure for one address is
	 * logged, and the remaining ids are still handled.
	 */
	private LdmValues makeCurrentMeasures(GeniDevice device, GeniTelegram request) {
		LdmValuesImpl set = new LdmValuesImpl();
        List<GeniAPDU> reqApdus = request.parseAsApduList();

        GeniDeviceState deviceState = device.getDeviceState();

        for (GeniAPDU reqApdu : reqApdus) {
        	int operationSpecifier = reqApdu.getOperationSpecifier();
        	if (operationSpecifier != 0 && operationSpecifier != 3) {
        		// Only handle get and info
        		continue;
        	}
        	for (int i = 0; i < reqApdu.getDataLength(); i++) {
        		byte dataId = reqApdu.getDataByte(i);
        		GeniValueAddress geniValueAddress = device.getGeniValueAddress(reqApdu.getDataClass(), dataId);
        		try {
        			device.makeMeasuresFromDeviceStateSingleAddress(deviceState, geniValueAddress, set);
        		} catch (Exception e) {
        			Log.e(LOG, "failed to make measure at request apdu offset: " + i + "\n" + e.getMessage(), e);
        		}
    			
        		// In get requests a multi-id address takes up its further bytes and poll extra
        		// bytes in the request, so the index skips them. For example, one further byte and
        		// two extra bytes at index 0 move the next read to index 4. Info requests are not
        		// skipped this way.
        		if (operationSpecifier == 0) {
					if (geniValueAddress instanceof GeniValueAddressMultiDataIds) {
						GeniValueAddressMultiDataIds ad = (GeniValueAddressMultiDataIds) geniValueAddress;
						i += ad.getFurtherBytes().length;
						byte[] addExtra = ad.getPollExtraBytes();
						if (addExtra != null) {
							i += addExtra.length;
						}
                	}
               	}
        	}
        }
        return set;
    }


    /**
     * Synchronized on this manager. The bus comes from the first entry in the list, so this throws
     * when no bus is connected. The dongle is told the device's handle and GENI address, and the
     * bus is configured, before the superclass registers the device.
     */
    @Override
    public synchronized void addDevice(D newDev) {
    	GeniBus<A, D> bus = selectBusForTelegram(newDev);
    	GeniDeviceAddress addr = newDev.getAddress();
    	
    	bus.setDongleSelectedGeniAddress(addr.getDeviceHandle(), addr.getGeniByteAddress()); 
    	
		configureBus(newDev, bus);

		super.addDevice(newDev);
    }

    /**
     * Only dongle buses get device-specific configuration; any other bus is left unchanged.
     */
    protected void configureBus(D device, GeniBus<A, D> bus) {
    	if( bus instanceof GeniBusDongle<?,?> ) {
    		GeniBusDongle dongleBus = (GeniBusDongle) bus;
    		device.configureGeniBusDongle(dongleBus);
    	}
	}

    /**
     * Reads family and type from the second APDU. Family 0x1C with type 0x01 takes the low nibble
     * of byte 2; every other device takes the upper nibble. For example, byte 2 = 0x93 gives 3 in
     * the first case and 9 otherwise, because the final 0xF mask removes the sign bits of the
     * shift. The cast to D holds only while D is GeniDevice itself.
     */
    private D createDeviceFromConReq(GeniDeviceAddress key, GeniTelegram reply) {
        List<GeniAPDU> list = reply.parseAsApduList();
        GeniAPDU apdu = list.get(1);
        byte unit_familiy = (apdu.getDataByte(0));
        byte unit_type = (apdu.getDataByte(1));
        int device_type = ((unit_familiy & 0xFF) == 0x1C) && (unit_type & 0xFF) == 0x01 ? 
        		(int)(apdu.getDataByte(2)) : ((byte)(apdu.getDataByte(2) >> 4)); 

        return (D) new GeniDevice(key, unit_familiy, unit_type, (byte)( 0xF & device_type));
    }

    private D findDevice(GeniBus<A, D> bus, byte deviceAddress) {
        // Linear search returning the first device with the same bus id and handle. The GENI byte
        // address is not compared.
        for (D device : devices) {
            if (device.getAddress().getBusId().equals(bus.getBusId()) &&
            	device.getAddress().getDeviceHandle() == deviceAddress) {
                return device;
            }
        }
        return null;
    }

    // Script/Snapshot support
    // We only send telegram on the first bus.

	public void sendTelegramsForSafeSnapshot(final List<GeniTelegram> telegrams, final LdmRequestSetStatusHandler statusHandler) throws IOException {
		// Registered before any telegram is sent, so each reply can be matched to the handler. The
		// value 500 is passed as the time per telegram. Unlike sendDirectTelegrams, no class-10
		// start is recorded.
		if (statusHandler != null) {
	        statusHandlerState.registerStatusHandler(statusHandler, telegrams, 500);
		}
		for (GeniTelegram telegram : telegrams) {
			busses.get(0).sendTelegram(telegram);
		}
	}

	public void sendDirectTelegrams(final GeniDevice device, final List<GeniTelegram> telegrams, final LdmRequestSetStatusHandler statusHandler, int millis_pr_telegram) throws IOException {
		// The handler is registered even when the device is null, although then nothing is sent.
		if (statusHandler != null) {
	        statusHandlerState.registerStatusHandler(statusHandler, telegrams, millis_pr_telegram);
		}
		if (device != null) {
			GeniBus<A, D> bus = selectBusForTelegram(device);
			GeniDeviceState geniDeviceState = device.getDeviceState();
			for (GeniTelegram tgm : telegrams) {
				/**
				 * When we send the initial Class10-telegram, we have to update what telegrams that can be received.
				 */
				handleClass10InitialTelegram(geniDeviceState, tgm);
				if (bus != null) {
					bus.sendTelegram(tgm);
				}
			}
		}
	}

	/**
	 * Only a telegram with exactly one APDU of data class 10 is recorded. For example, data 0x47,
	 * 0x00, 0x02 records class 0x47 with sub id 2.
	 */
	private void handleClass10InitialTelegram(GeniDeviceState geniDeviceState, GeniTelegram tgm) {
		List<GeniAPDU> reqApdus = tgm.parseAsApduList();
		if (reqApdus.size() == 1) {
			GeniAPDU apdu = reqApdus.get(0);
			if (apdu.getDataClass() == 10) {
				// Record the class number and sub id of the initial class 10 request.
				int subId = ((apdu.getDataByte(1) & 0xFF) << 8) | (apdu.getDataByte(2) & 0xFF);
				geniDeviceState.setClass10InitialTelegramSent(apdu.getDataByte(0) & 0xFF, subId);
			}
		}
	}

	/**
	 * The address is ignored. Every device maps to the first bus, and an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public GeniBus<A,D> getBusForDeviceAddress(LdmDeviceAddress addr) {
		return busses.get(0);
	}

	/**
	 * A null device gives null, which callers here check before sending.
	 */
	public GeniBus<A, D> selectBusForTelegram(LdmDevice dev) {
		if(dev != null)
			return getBusForDeviceAddress(dev.getAddress());
		return null;
	}

    @Override
	public void sendRequestSet(final GeniDevice addressedDev, final LdmRequestSet request, final LdmRequestSetStatusHandler statusHandler) throws IOException {
		// The telegrams are mapped before the refresh work starts. The refresh URIs have their
		// info mappings flushed and are polled once as a group through the poll table, before the
		// direct telegrams are sent.
		List<GeniTelegram> telegrams = addressedDev.mapReqestSetToTelegrams(request);

		List<LdmUri> refresh = request.getRefreshInfo();
		if (!refresh.isEmpty()) {
			// We have requested to read the new info texts
			LdmUri[] uris = refresh.toArray(new LdmUri[refresh.size()]);
			addressedDev.flushInfoMapping(uris);
			LdmValueGroup dg = new LdmValueGroupImpl();
			dg.addChildren(uris);
			getPollTable().pollOnce(addressedDev, dg, null);
		}
		sendDirectTelegrams(addressedDev, telegrams, statusHandler, request.getMillisPrTelegram());
        
	}

	/**
	 * Each call starts a new thread. Only a GeniDeviceListEntry is handled; any other device is
	 * ignored. With a key, the key is set and a connection request to the handle is registered
	 * with the handler, using 1000 as the time per telegram, and then sent. Without a key, only
	 * connectToUnlockedDevice runs, and the handler is never used.
	 */
	public void unlockRadioDevice(final LdmDevice dev, final byte[] optionalKey, final LdmRequestSetStatusHandler statusHandler) {
		Thread runner = new Thread() {
			public void run() {
				if (dev instanceof GeniDeviceListEntry) {
			        GeniDeviceListEntry radioListEntry = (GeniDeviceListEntry) dev;
			        byte handle = radioListEntry.getAddress().getDeviceHandle();
			        GeniBus<A, D> bus = getBusforDevice(dev);
			        if (optionalKey != null) {
			            bus.setDeviceKey(handle, optionalKey);
			            
		                GeniTelegram conReq = GeniTelegram.makeConnectionRequest((byte) 0, handle);
		                if(statusHandler != null) {
		                    List<GeniTelegram> toRegister = new ArrayList<>(1);
		                    toRegister.add(conReq);
		                    statusHandlerState.registerStatusHandler(statusHandler, toRegister, 1000);
		                }
		                bus.sendTelegram(conReq);
		            } else {
		                bus.connectToUnlockedDevice(handle);
		            }
		        }
			}
		};
		runner.start();
	}

    /**
     * Unlike unlockRadioDevice, the connection request is sent in both cases: after setting the
     * key, or after connectToUnlockedDevice. The handler, when given, is registered before the
     * request is sent.
     */
    public void unlockRadioDeviceForHandle(final GeniBus<A, D> bus, final byte handle, final byte[] optionalKey, final LdmRequestSetStatusHandler statusHandler) {
        Thread runner = new Thread() {

            public void run() {
                if (optionalKey != null) {
                    bus.setDeviceKey(handle, optionalKey);
                } else {
                    bus.connectToUnlockedDevice(handle);
                }

                GeniTelegram conReq = GeniTelegram.makeConnectionRequest((byte) 0, handle);
                if(statusHandler != null) {
                    List<GeniTelegram> toRegister = new ArrayList<>(1);
                    toRegister.add(conReq);
                    statusHandlerState.registerStatusHandler(statusHandler, toRegister, 1000);
                }
                bus.sendTelegram(conReq);
            }
        };
        runner.start();
    }

    /**
     * Both values are narrowed to a byte, so 300 becomes 44.
     */
    public GeniValueAddress makeGeniValueAddress(int classNumber, int dataId) {
        return new GeniValueAddress((byte) classNumber, (byte) dataId);
    }

	public GeniBus<A, D> getBusforDevice(LdmDevice dev) {
		return selectBusForTelegram(dev);
	}

	public List<GeniBus<A,D>> getAllBusses() {
		// A read-only view over the live list, so it shows later connectBus and addBus changes.
		return Collections.unmodifiableList(busses);
	}

	@Override
	public synchronized void setDeviceNotSupported() {
		super.setDeviceNotSupported();
	}

    /**
     * STRAIGHT_GENI has no bus instance in selectBusInstance, so connecting it leaves the list
     * empty.
     */
    public enum BUS {
        BLE,
        DONGLE,
        SNAPSHOT,
        STRAIGHT_GENI,
        CLOUD,
    }
}
