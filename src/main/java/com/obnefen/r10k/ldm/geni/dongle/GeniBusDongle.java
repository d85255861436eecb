/*
 * Drives a Bluetooth dongle that relays GENI telegrams to devices. Callers queue telegrams through
 * sendTelegram, and a low-priority shipping thread hands them to the serial link one or two at a
 * time, each under a sequence number from 1 to 15. onReceiveTgm matches every reply back to its
 * request by that number. Replies addressed to the dongle itself (destination 0) go to
 * handleRSLPreply, which keeps the local ART row table, keys, battery and firmware state; other
 * replies are checked, retried or posted to the device manager on the main thread. A
 * DiscoverThread state machine drives IR and radio scans, and an UnlockThread drives a radio
 * connect to one row. The sentBySeqNo array guards all shared state and is also the monitor that
 * every thread waits on and that replies or new telegrams notify.
 */
package com.obnefen.r10k.ldm.geni.dongle;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.bt.geni.GeniTelegramListener;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The 'driver' for the 10K Dongle.
 * <p>
 * Currently it is a one-thread-send-all-telegrams strategy.
 */
public class GeniBusDongle<A extends GeniDeviceAddress, D extends GeniDevice> extends GeniBus<A, D> {

	protected static final String LOG = "GeniBusDongle";

	/**
	 * Radio request numbers read by updateStatusSeqNumber from byte 3 of outgoing group 3 requests
	 * (0x14, 0x05, 0x11) on BLE dongles. updateSeqNumber then writes them into byte 6 of the
	 * matching group 2 requests (0x36, 0x32, 0x35).
	 */
	private int radioConnectSeqNo=0;
	private int radioScanSeqNo=0;
	private int radioRFSeqNo=0;

	/**
	 * Set from each RSLP reply that is released on a BLE dongle: true when that reply asked to
	 * keep waiting. While it is true, the discovery states send status polls instead of moving on.
	 */
	private boolean requestForStatus = false;
	/**
	 * Most recent unlock thread; handleRSLPreply calls performConnect or updateState on it when an
	 * RF status reply (53) arrives.
	 */
	private UnlockThread unlockThread = null;

	/**
	 * Once set, the shipping loop and every discovery loop leave on their next check; nothing in
	 * this class clears it again.
	 */
	private boolean killed;

	private int dongleBatteryLevel;
	private GeniSerialComm geniDongleComm;
	private String dongleName;
	/**
	 * Counts getDongleInfo rounds since the last CONNECTED state, which resets it to 0.
	 */
	private int retryCount = 0;
	/**
	 * Holds -1 until a group 3 command 0x15 reply arrives, then DONGLE_NAME_CHANGE_SUCCESS or
	 * DONGLE_NAME_CHANGE_FAIL.
	 */
	private int dongleNameChangedStatus = -1;
	private GeniTelegram tgm;

	/**
	 * Milliseconds removeTimedOutSeqnos allows a dongle name get or set request before dropping
	 * its slot.
	 */
	private static final int GENI_GET_DONGLE_NAME_TIMEOUT = 1000;

	/***
	 * Static connection requst telegram
	 */
	private static final GeniTelegram CONNECTION_REQUEST_PAYLOAD =
			GeniTelegram.makeConnectionRequest((byte)0, (byte)0);

	/**
	 * Registers a telegram listener and a state listener on the serial link, then starts the
	 * shipping thread. The thread idles until the bus is enabled, so starting it before any
	 * connection is harmless.
	 */
	public GeniBusDongle(final GeniDeviceManager<A,D> deviceManager, GeniSerialComm geniDongleComm) {
		super(deviceManager);
		this.geniDongleComm = geniDongleComm;
		geniDongleComm.addListener(new GeniTelegramListener() {

			public void onTransmit(GeniTelegram tgm) {
			}

			public void onReceive(GeniTelegram tgm) {
				// Every telegram received on the link, from any thread the link uses, enters the
				// matching logic here.
				onReceiveTgm(deviceManager, tgm);
			}
		});
		geniDongleComm.addListener(state -> {
			// Only CONNECTED enables the bus and queries the dongle; OFF disables it; any other
			// state leaves the enable flag as it was.
			boolean online = state.equals(BTSTATE.CONNECTED);
			Log.d(LOG, "DongleListener: Got state="+state);
			if (online) {
				// Runs before enabling so the first device telegram finds currentActiveDeviceKey
				// at 0 and makes handleCorrectDeviceKeyActiveFor load the right key into the
				// freshly connected dongle.
				resetKnownDongleState();
				setEnable(online);

				retryCount = 0;
				getDongleInfo();
			}else if(state.equals(BTSTATE.OFF)){
				setEnable(false);
			}
			// The preference mirrors only the CONNECTING state, so every other state, including
			// CONNECTED, clears it.
			if(state.equals(BTSTATE.CONNECTING)){
				R10KPreferences.setIsDongleConnecting(true);
			}else{
				R10KPreferences.setIsDongleConnecting(false);
			}
		});
		shipOutgoingThread.start();

	}


	public int getDongleNameChangedStatus() {
		return this.dongleNameChangedStatus;
	}

	public void setDongleNameChangedStatus(int status) {
		this.dongleNameChangedStatus = status;
	}

	public String getDongleName() {
		return dongleName;
	}

	public void setDongleName(String name) {
		this.dongleName = name;
	}

	/**
	 * Values stored into dongleNameChangedStatus by handleRSLPreply.
	 */
	private static final int DONGLE_NAME_CHANGE_FAIL=0,DONGLE_NAME_CHANGE_SUCCESS=1;

	public GeniTelegram getTgm() {
		return tgm;
	}

	public void setTgm(GeniTelegram tgm) {
		this.tgm = tgm;
	}

	public int getDongleBatteryLevel() {
		return dongleBatteryLevel;
	}

	public void setDongleBatteryLevel(int dongleBatteryLevel) {
		this.dongleBatteryLevel = dongleBatteryLevel;
	}

	public void kill() {
		killed = true;
	}

	/**
	 * The handle is masked to 0..255, and only rows 1..127 are looked up. The signal byte is
	 * returned unsigned, so a stored byte of -56 yields 200; an unknown row yields 0.
	 */
	public int getSignalLevel(A deviceAddress) {
		int handle = deviceAddress.getDeviceHandle() & 0xff;
		if (handle > 0 && handle < MAX_ART_ROWS) {
			ArtRow row = art[handle];
			if (row != null) {
				return row.signalLevel & 0xff;
			}
		}
		return 0;
	}


	/**
	 * Masks the handle the same way as the other getters and returns null for rows 0, 128 and
	 * above, or rows not yet fetched.
	 */
	public String getDeviceMacAddr( A deviceAddr) {
		int i = deviceAddr.getDeviceHandle() & 0xff;
		return getDeviceMacAddr(i);
	}

	private String getDeviceMacAddr(int i) {
		if (i > 0 && i < MAX_ART_ROWS) {
			ArtRow row = art[i];
			if (row != null) {
				return LdmUtils.macAddrAsString(row.macAddr);
			}
		}
		return null;
	}

	/**
	 * Local mirror of the dongle's ART table, indexed by device handle. Public getters only read
	 * rows 1..127, and discovery fills rows from 2 upward.
	 */
	private static final int MAX_ART_ROWS = 128;
	private final ArtRow[] art = new ArtRow[MAX_ART_ROWS];

	/**
	 * Returns the row's own array, not a copy, so a caller that changes it changes the row.
	 */
	public byte[] getDeviceKey(A deviceAddr) {
		int i = deviceAddr.getDeviceHandle() & 0xff;
		if (i > 0 && i < MAX_ART_ROWS) {
			ArtRow row = art[i];
			if (row != null) {
				return row.keyBytes;
			}
		}
		return null;
	}

	@Override
	public void setDeviceKey(byte deviceHandle, byte[] bs) {
		synchronized (sentBySeqNo) {
			this.discoverThread=null;
			Log.d(LOG, "setDeviceKey on row "+(int)deviceHandle);
			ArtRow row = art[deviceHandle];
			int nonzero = -1;
			if(bs==null || bytesToString(bs).trim().isEmpty()){
				Log.d(LOG, "Key NULL");
				row.keyBytes = null;
			}else{
				try{
					row.keyBytes = new byte[bs.length];
					System.arraycopy(bs, 0, row.keyBytes, 0, bs.length);
					nonzero = 0;
					this.currentActiveDeviceKey=nonzero;
					Log.w(LOG, "currentActiveDeviceKey = "+nonzero);
				}catch(Exception ex){
					Log.d(LOG, ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Row whose key the dongle is believed to hold. It is updated on a key switch here, on a
	 * setKey ack (group 3, 0x08) and on a key read reply (group 2, 0x0e), and is reset to 0 on
	 * connect.
	 */
	private int currentActiveDeviceKey = 0;

	/**
	 * Telegrams addressed to 0 are RSLP commands for the dongle itself; replies carrying
	 * destination 0 are routed to handleRSLPreply.
	 */
	private static final byte DONGLE_ADDRESS_BYTE = 0;

	/**
	 * Returns true if the telegram must not be sent now.
	 * <p>
	 * Essentially we send a setKey Telegram if the specified device is not currently active.
	 */
	private boolean handleCorrectDeviceKeyActiveFor(GeniTelegram tgm) {
		// A null telegram is treated as addressed to the dongle, so it never causes a key switch.
		int dest = tgm!=null?tgm.getDestinationAddress():DONGLE_ADDRESS_BYTE;
		if (dest != DONGLE_ADDRESS_BYTE) {
			dest = dest & 0xff;
			synchronized (sentBySeqNo) {
				// No switching happens during discovery or for handles 0 and 1. Example: with the
				// key of row 3 active, nothing in the dongle and a queued telegram for handle 5,
				// the marker becomes 5, a setKey for row 5 is sent, and true keeps the telegram
				// queued for the next round.
				if (discoverThread==null && dest>1 && dest != this.currentActiveDeviceKey) {
					// Do not switch the key while there are requests in the dongle.
					if(this.inDongleCount>0){
						return true;
					}
					Log.w(LOG,"Switching key from dev "+this.currentActiveDeviceKey+" to "+dest+" for sending tgm");
					this.currentActiveDeviceKey=dest;
					// The setKey bypasses the queue with its own sequence number, so it reaches
					// the dongle before the waiting telegram; its ack confirms
					// currentActiveDeviceKey.
					assignSeqNoAndSendTelegram(GeniRSLP.createDongleSetDeviceKey(dest, art[dest].keyBytes));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when either array is null, including when both are null.
	 */
	private boolean isSameBytes(byte[] bs1, byte[] bs2) {
		if (bs1!=null && bs2!=null) {
			if (bs1.length==bs2.length) {
				for (int i = 0; i < bs1.length; i++) {
					if (bs1[i]!=bs2[i]) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A row counts as unlocked only when its status is exactly 1; unknown rows and out-of-range
	 * handles count as locked.
	 */
	public boolean getLockedState(A deviceAddr) {
		int handle = deviceAddr.getDeviceHandle() & 0xff;
		if (handle > 0 && handle < MAX_ART_ROWS) {
			ArtRow row = art[handle];
			if (row != null) {
				return row.status!=1;
			}
		}
		return true;
	}

	/**
	 * Returns the PAN id as unsigned 0..65535, or -1 when the row is unknown.
	 */
	public int getDevicePanId(A deviceAddr) {
		int i = deviceAddr.getDeviceHandle() & 0xff;
		if (i > 0 && i < MAX_ART_ROWS) {
			ArtRow row = art[i];
			if (row != null) {
				return row.panid & 0xffff;
			}
		}
		return -1;
	}

	/**
	 * Scans every row, including 0 and 1, compares MAC strings, and returns the lowest matching
	 * handle whose GENI address differs from byteAddr. Example: rows 4 and 9 share the MAC, and
	 * row 4 has geniAddr equal to byteAddr, so 9 is returned. With no such row the result is -1.
	 */
	public byte getAllDeviceWithMacAddress(String macAddr, byte byteAddr) {
		List<ArtRow> matches= new ArrayList<GeniBusDongle.ArtRow>();
		List<Byte> nodeaddrs= new ArrayList<>();
		for (int n = 0; n < MAX_ART_ROWS; n++) {
			ArtRow row = art[n];
			if (row!=null && macAddr.equals(LdmUtils.macAddrAsString(row.macAddr))) {
				matches.add(row);
				nodeaddrs.add((byte)n);
			}
		}
		List<Byte> retlist=new ArrayList<>();
		for(int i=0; i<matches.size(); i++) {
			if(matches.get(i).geniAddr!=byteAddr) {
				retlist.add(nodeaddrs.get(i));
			}
		}
		if (retlist.size()>0) {
			return retlist.get(0);
		}
		return -1;
	}

	/**
	 * Returns the stored GENI address byte, or -1 when the row is unknown.
	 */
	public byte getDeviceGeniByteAddress(int i) {
		if (i > 0 && i < MAX_ART_ROWS) {
			ArtRow row = art[i];
			if (row != null) {
				return row.geniAddr;
			}
		}
		return -1;
	}

	/**
	 * Returns the network id as unsigned 0..65535, or -1 when the row is unknown.
	 */
	public int getDeviceNetworkId(A deviceAddr){
		int i = deviceAddr.getDeviceHandle() & 0xff;
		if (i > 0 && i < MAX_ART_ROWS) {
			ArtRow row = art[i];
			if (row != null) {
				return row.nwkid & 0xffff;
			}
		}
		return -1;
	}

	private int batteryLevel;

	/**
	 * Queues a cancel followed by the info requests; the replies fill the firmware, MAC, name and
	 * battery fields in handleRSLPreply. The battery check runs right after queueing, before any
	 * reply can arrive. It repeats only while the level reads -1, which the default of 0 never
	 * does, so there are at most three rounds (retryCount 1, 2, 3).
	 */
	private void getDongleInfo() {
		retryCount++;
		sendTelegram(GeniRSLP.createCancelRequest());
		sendTelegram(GeniRSLP.createGetDongleFirmwareVersion());
		sendTelegram(GeniRSLP.createGetDongleMacAddress());
		sendTelegram(GeniRSLP.createSetRadioScanChannelAllMask());
		sendTelegram(GeniRSLP.createDongleGetBatteryName());
		sendTelegram(GeniRSLP.createFirmwareVersion());
		sendTelegram(GeniRSLP.createDongleGetBatteryLevel());
		if (this.getDongleBatteryLevel() == -1 && retryCount<=2) {
			getDongleInfo();
		}
	}

	/**
	 * Asks the dongle to set the GENI address of row 1 to 0xff.
	 */
	public void dongleClearArtIR() throws IOException {
		Log.d(LOG, "dongleClearArtIR");
		sendTelegram(GeniRSLP.createUpdateArtRowGeniAddr((byte)1, (byte)0xff));
	}


	/**
	 * Shows a toast if rows with the same mac address do not share PAN id and network id, or the other way round.
	 */
	private void verifyNetworkIntegrity() {
		// Checks every pair of live rows from row 2 upward: equal PAN and network ids must
		// coincide with equal MAC addresses. Example: rows 3 and 4 with the same MAC but different
		// PAN ids set failure. The toast is posted to the main looper because a Toast needs a
		// looper thread.
		boolean failure = false;
		for (int n = 2; n<MAX_ART_ROWS; n++) {
			ArtRow artN = art[n];
			if (artN!=null && artN.status!=0) {
				for (int i = n+1; i < MAX_ART_ROWS; i++) {
					ArtRow artI = art[i];
					if (artI!=null && artI.status!=0) {
						boolean shouldbeSame = artI.panid==artN.panid && artI.nwkid==artN.nwkid;
						boolean reallysame = isSameBytes(artN.macAddr,artI.macAddr);
						if (shouldbeSame!=reallysame) {
							failure = true;
						}
					}
				}
			}
		}
		if (failure) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					String msg = "Network problem: There is an address conflict in the network.";	
					Toast.makeText(R10KApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}
		Log.d(LOG, "verifyNetworkIntegrity="+failure);
	}

	/**
	 * Current discovery thread. A DiscoverThread keeps looping only while it is stored here, so
	 * setting this to null stops it. While it is set, key switching is suppressed and device
	 * telegrams are registered for discovery retries.
	 */
	DiscoverThread discoverThread;

	/**
	 * Drops the queue and any running discovery first. When the bus is disabled nothing starts,
	 * and onDeviceDiscoveryStarted is never called. Clearing cancelDiscovery lets timed-out scan
	 * and connect status requests be resent.
	 */
	public void startDeviceDiscovery(LdmDeviceManager.DISCOVERY_KIND kind) throws IOException {
		internalReset();
		Log.e(LOG, "startDeviceDiscovery");
		internalReset();

		if (!isEnabled()) {
			Log.e(LOG, "startDeviceDiscovery - ignored while not enabled");
		} else {
			discoverThread = new DiscoverThread(kind);
			discoverThread.setDaemon(true);
			cancelDiscovery = false;
			discoverThread.start();
		}
	}

	/**
	 * Setting cancelDiscovery stops resends of timed-out scan and connect RSLP requests. Dropping
	 * the field ends the thread loop at its next check. The manager is told on the main thread,
	 * and a pending connect in the dongle is cancelled last.
	 */
	public void stopDeviceDiscovery() {
		cancelDiscovery = true;
		Log.e(LOG, "stopDeviceDiscovery");
		this.discoverThread = null;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deviceManager.onDeviceDiscoveryStopped();
			}
		});
		cancelConnectIfPending();
	}


	/**
	 * Tells the dongle, through the queue, to store a new GENI address for the given row.
	 */
	public void setDongleSelectedGeniAddress(byte deviceHandle, byte geniAddressByte) {
		sendTelegram(GeniRSLP.createUpdateArtRowGeniAddr(deviceHandle, geniAddressByte));
	}

	/**
	 * Always clears the send state and schedules a cancel 1 s later. A new unlock is started only
	 * for handles above 1 whose row has already been fetched.
	 */
	public void connectToUnlockedDevice(byte connectID) {
		cancelConnectPending();
		int i = connectID&0xff;
		if (i>1 && this.art[i] != null)
			makeListConnectRequestSeq1(connectID);
	}


	/**
	 * One-shot thread for a radio connect to a single row; its run holds the sentBySeqNo monitor
	 * except while waiting.
	 */
	private class UnlockThread extends Thread {

		private final byte  deviceHandle;
		private DT_STATE state;
		private boolean isListConnect = false;

		public UnlockThread(byte deviceHandle) {
			super();
			this.deviceHandle  = deviceHandle;
			this.state = DT_STATE.RADIO_DIRECT_CONNECT;
		}

		/**
		 * Sends the RF connect request. On a non-BLE dongle it also queues the row, key and
		 * list-query requests straight away and sets cancelDiscoveryRF, so performConnect will not
		 * repeat them and a timed-out 0x35 is not resent. On a BLE dongle those requests wait for
		 * performConnect.
		 */
		private void makeListConnectRequestSeq(byte connectID){

			Log.d(LOG, "<<< makeListConnectRequestSeq ... >>");
			cancelDiscoveryRF = false;
			connectAckCounter = 0;
			sendTelegram(GeniRSLP.createConnectViaRFToDevice(connectID));

			if(!isBleDongle()){
				sendTelegram(GeniRSLP.createDongleGetArtTableRow(connectID));
				sendTelegram(GeniRSLP.createDongleGetDeviceKey(connectID));
				sendTelegram(GeniTelegram.makeRadioListQuerySeq1Telegram((byte)0, connectID));
				cancelDiscoveryRF = true;
			}
		}

		@Override
		public void run() {
			// On a BLE dongle, waits up to 1 s or until any notify, re-arms both cancel flags so
			// timed-out status polls are resent, then sends the first RF status poll carrying
			// radioRFSeqNo.
			synchronized (sentBySeqNo) {
				makeListConnectRequestSeq(deviceHandle);
				if(isBleDongle()){
					waitForReply(1000);
					cancelDiscoveryRF = false;
					cancelDiscovery = false;
					sendTelegram(GeniRSLP.createConnectViaRFToDeviceStatus(radioRFSeqNo));
				}

			}
		}

		/**
		 * Wakes on any notifyAll of sentBySeqNo, not only the awaited reply, or after the timeout.
		 * On interrupt the interrupt flag is restored.
		 */
		public void waitForReply(int waitFor) {
			try {
				synchronized (sentBySeqNo) {
					sentBySeqNo.wait(waitFor);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.d(LOG, "UnlockThread... "+e.getMessage());
			}
		}

		/**
		 * Called from handleRSLPreply when an RF status reply (53) has byte 6 equal to 1. The
		 * cancelDiscoveryRF guard makes it run once per attempt. It then blocks the calling thread
		 * for up to 2 s or until the next notify.
		 */
		public void performConnect() {
			if(!cancelDiscoveryRF){
				Log.d(LOG, "<<< performConnect >>:");
				cancelDiscoveryRF = true;
				sendTelegram(GeniRSLP.createDongleGetArtTableRow(deviceHandle));
				sendTelegram(GeniRSLP.createDongleGetDeviceKey(deviceHandle));
				sendTelegram(GeniTelegram.makeRadioListQuerySeq1Telegram((byte)0, deviceHandle));
				waitForReply(2000);
				this.isListConnect = true;
			}
		}

		public byte getDeviceHandle() {
			return deviceHandle;
		}

		public boolean isListConnect() {
			return isListConnect;
		}

		public void updateState(DT_STATE stateValue) {
			this.state = stateValue;
		}
	}

	/**
	 * Starts an unlock thread connecting via RF to the device on the given handle.
	 */
	private void makeListConnectRequestSeq1(byte connectID) {
		Log.d(LOG, "<<< makeListConnectRequestSeq1 >>");
		// Replaces the field, so later RF status replies reach only the newest thread.
		unlockThread = new UnlockThread(connectID);
		unlockThread.start();
	}

	/**
	 * Sixteen sequence slots; slot 0 is reserved for the dongle, leaving numbers 1..15 usable.
	 */
	private static final int MAX_SEQNO_LIMIT = 16;
	private static final int MIN_SEQNO = 0x1;


	/**
	 * Drops every in-flight record and the whole queue at once. The cancel is sent 1 s later from
	 * the main thread through assignSeqNoAndSendTelegram, which bypasses the queue and the
	 * two-request limit, so clearing cannot lose it.
	 */
	private void cancelConnectPending() {
		this.clearSendState();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				assignSeqNoAndSendTelegram(GeniRSLP.createCancelRequest());
			}
		}, 1000);
	}

	/**
	 * Send a cancelRequest if there is a request (pending) in the dongle for
	 * RADIO_CONNECT or RADIO_CONNECT_STATUS.
	 */
	private void cancelConnectIfPending() {
		// Checking and cancelling under one lock keeps a reply from freeing the slot between the
		// two steps.
		synchronized (sentBySeqNo) {
			if (isRequestInDongleRadioConnect()) {
				cancelConnectPending();
			}
		}
	}

	/**
	 * Forgets requests in flight without telling anyone. Late replies for those numbers then find
	 * no request and are only logged.
	 */
	private void clearSendState() {
		synchronized (sentBySeqNo) {
			for (int i = 1; i < sentBySeqNo.length; i++) {
				sentBySeqNo[i] = null;
			}
			inDongleCount = 0;
			outgoingTelegramQueue.clear();
		}
	}

	/**
	 * Only slots 1..15 are examined, matching the numbers assignSeqNoAndSendTelegram hands out.
	 */
	private boolean isRequestInDongleRadioConnect() {
		synchronized (sentBySeqNo) {
			for (int i = MIN_SEQNO; i < MAX_SEQNO_LIMIT; i++) {
				GeniTelegram reqSent = sentBySeqNo[i];
				if (GeniRSLP.isRadioConnectTelegram(reqSent) || GeniRSLP.isRadioConnectStatusTelegram(reqSent)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A rescan keeps known rows but resets their status. Unlike startDeviceDiscovery, it neither
	 * clears the queue nor checks whether the bus is enabled.
	 */
	public void dongleScanRadio() throws IOException {
		Log.d(LOG, "dongleScanRadio");
		cancelConnectIfPending();
		this.discoverThread = new DiscoverThread(LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN);
		discoverThread.setDaemon(true);
		discoverThread.start();
	}

	/**
	 * During discovery, device telegrams are also registered for retry. The shipping thread is
	 * woken only when the dongle is empty; otherwise the next reply or timeout wakes it.
	 */
	public void sendTelegram(GeniTelegram tgm) {
		synchronized (sentBySeqNo) {
			if (this.discoverThread!=null) {
				this.discoverThread.sendTelegramInDiscovery(tgm);
			}			
			this.outgoingTelegramQueue.add(tgm);
			if (isDongleEmpty()) {
				// Wake the shipping thread as nothing is waiting in the dongle.
				sentBySeqNo.notifyAll();
			}
		}
	}


	/**
	 * Plain alias of sendTelegram; no sub-id handling happens here.
	 */
	public void sendTelegramForNextSubID(GeniTelegram tgm) {
		this.sendTelegram(tgm);
	}

	/**
	 * True when no sequence slot is believed occupied.
	 */
	protected boolean isDongleEmpty() {
		return this.inDongleCount==0;
	}

	/**
	 * Periodically ships queued telegrams to the dongle, drops requests that got
	 * no reply in time and polls the dongle battery when idle.
	 * <p>
	 * It uses <code>this.sentBySeqNo</code> for registering waiters and obligations.
	 */
	private final Thread shipOutgoingThread = new Thread("GeniBusDongle.shipOutgoingThread") {
		// Waits on the monitor, releasing it meanwhile. After each wake-up it drops timed-out
		// requests and ships at most one telegram. When idle it queues a battery poll and sets the
		// wait to 1 ms, so the polled telegrams ship almost at once. Exceptions are logged and the
		// loop goes on.
		public void run() {
			setPriority(MIN_PRIORITY);
			synchronized (sentBySeqNo) {
				int wait = SHIP_OUTGOING_INTERVAL;
				while (killed == false) {
					try {
						sentBySeqNo.wait(wait);
						// While the bus is disabled, neither timeouts nor shipping are processed;
						// the thread just sleeps again with the same wait.
						if(!isEnabled()){
							continue;
						}
						removeTimedOutSeqnos();
						wait = shipOutgoingStuff();
						if (wait == 0) {
							wait = shipOutgoingStuff();
							if (wait == 0) {
								wait=SHIP_OUTGOING_INTERVAL;
							}
							continue;
						}
						if (pollBatteryStatusAndReconnect()) {
							wait = 1;
						}
					} catch (Exception ex) {
						Log.e(LOG, ex.getMessage(), ex);
					}
				}
			}
		}
	};

	private static final int SHIP_OUTGOING_INTERVAL = 1000;
	private static final int SENT_NEXT_ON_SILENT_INTERVAL = 6000;
	/**
	 * Default milliseconds a request may wait for its reply before its slot is dropped.
	 */
	private static final int SEQNO_NOREPLY_TIMEOUT = 6000;
	/**
	 * A battery poll needs 10 s both since the last poll and since the last write to the dongle.
	 */
	private static final int POLL_DONGLEBATTERY_INTERVAL = 10000;
	//***If Connection is not established within 90 seconds of time, the connection will cancel.***
	private static final int RSLP_RF_CONNECT_TIMEOUT = 90000;
	/**
	 * Setting a unit address gets 20 s before its slot is dropped.
	 */
	private static final int GENI_SET_ADDR_TIMEOUT = 20000;	
	/**
	 * A battery level request gets 1.5 s.
	 */
	private static final int GENI_GET_BATTERY_TIMEOUT = 1500;

	/**
	 * When true, timed-out scan (0x32) and connect (0x36, 0x35) status requests are not resent.
	 */
	private boolean cancelDiscovery;
	/**
	 * When true, a timed-out RF status request (0x35) is not resent and performConnect does
	 * nothing.
	 */
	private boolean cancelDiscoveryRF;
	/***
	 * seqNo=0 is reserved for dongle.
	 */
	private GeniTelegram[] sentBySeqNo = new GeniTelegram[MAX_SEQNO_LIMIT];
	/**
	 * Uptime in milliseconds at which each slot was sent; it is read only while the slot is
	 * non-null.
	 */
	private long[] sentAtBySeqNo = new long[MAX_SEQNO_LIMIT];

	/**
	 * FIFO of telegrams not yet in the dongle; index 0 ships next. Address and key handling insert
	 * at the front to jump ahead.
	 */
	private List<GeniTelegram> outgoingTelegramQueue = new LinkedList<GeniTelegram>();

	/**
	 * Picks a timeout by request kind: a non-BLE RF connect waits 90 s, a BLE one 1 s, a status
	 * poll 500 ms, a battery request 1.5 s, a name request 1 s, a unit address set 20 s, and
	 * anything else 6 s. Expired slots are freed under the lock, and their follow-up runs later on
	 * the main thread.
	 */
	private void removeTimedOutSeqnos() {
		int timeout=0;
		List<GeniTelegram> timedout = new ArrayList<GeniTelegram>();
		synchronized (sentBySeqNo) {
			long xnow = SystemClock.uptimeMillis();
			int i=MIN_SEQNO;
			for (; i < MAX_SEQNO_LIMIT; i++) {
				GeniTelegram reqSent = sentBySeqNo[i];
				if (reqSent!=null) {
					// A request whose first byte is 0x30 gets a zero timeout, so it is dropped on
					// the first pass once any time has passed.
					int destAddr = reqSent.getByteAt(0) & 0xff;
					if (destAddr==0x30) {
						timeout = 0;
					}else if (GeniRSLP.isRadioConnectTelegram(reqSent)) {
						if(!isBleDongle()){
							timeout = RSLP_RF_CONNECT_TIMEOUT;
						}else{
							timeout = 1000;
						}						
					} else if(GeniRSLP.isGetBatteryLevelTelegram(reqSent)){
						timeout = GENI_GET_BATTERY_TIMEOUT;
					} else if(GeniRSLP.isDongleNameSetTelegram(reqSent)|| GeniRSLP.isDongleNameTelegram(reqSent)){
						timeout = GENI_GET_DONGLE_NAME_TIMEOUT;
					}else if(this.isSetUnitAddresssTelegram(reqSent)){
						timeout = GENI_SET_ADDR_TIMEOUT;
					}else if(GeniRSLP.isRadioConnectStatusTelegram(reqSent)){
						timeout = RSLP_RF_CONNECT_STATUS;
					}else {
						timeout = SEQNO_NOREPLY_TIMEOUT;
					}

					// abs keeps a reversed difference from looking like a fresh request.
					long dT = Math.abs(xnow-sentAtBySeqNo[i]);					
					if (dT > timeout) {
						trace("Got no reply for seqNo="+i+" within "+timeout+" thus no reply for "+reqSent);
						sentBySeqNo[i] = null;
						// Frees the slot without notifying, because the caller is the shipping
						// thread itself and ships right after.
						inDongleCount--;					
						timedout.add(reqSent);
					}
				}
			}
		}
		final List<GeniTelegram> timedout2 = timedout;
		// A runnable is posted on every call; with nothing timed out it does nothing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (GeniTelegram reqSent : timedout2) {
					if (reqSent.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
						trace("Handling no reply for RSLP: "+reqSent);
						int groupIdx = reqSent.getByteAt(4) & 0xff;
						int commandIdx = reqSent.getByteAt(5) & 0xff;
						// A missed reply to group 2 command 0x0c, the battery level parsed in
						// handleRSLPreply, is dropped without a retry.
						if (groupIdx == 0x2 && commandIdx == 0xc) {							
							trace("Handling no reply for RSLP of GetBat, closing connection...");
							continue;
						}
						
						// Scan (0x32) and direct connect (0x36) status polls are re-queued, with
						// byte 6 refreshed, until discovery is cancelled.
						if(groupIdx == 0x2 && (commandIdx == 0x36 | commandIdx == 0x32) && !cancelDiscovery){
							Log.d(LOG, "<<< RSLP timeout tgm >>:"+ reqSent+" ~~ cancelDiscovery ::"+cancelDiscovery );
							sendTelegram(updateSeqNumber(reqSent));
						}else if(groupIdx == 0x2 && commandIdx == 0x35 && !cancelDiscoveryRF && !cancelDiscovery){
							Log.d(LOG, "<<< RSLP timeout tgm >>:"+ reqSent+" ~~ cancelDiscovery ::"+cancelDiscovery + " %% cancelDiscoveryRF:"+cancelDiscoveryRF);
							sendTelegram(updateSeqNumber(reqSent));
						}
					}else{
						// inform listener of the lack of reply.
						if (deviceManager.receivedError(GeniBusDongle.this, reqSent)) {
							// The retry is queued and gets a fresh sequence number when shipped.
							sendTelegram(updateSeqNumber(reqSent));
						}
					}
				}
			}
		});
	}

	/**
	 * Counts both telegrams inside the dongle and telegrams still queued; DiscoverThread steps
	 * only when this is 0.
	 */
	public int getNumberOfOutstandingRequests() {
		synchronized (sentBySeqNo) {
			return this.inDongleCount + this.outgoingTelegramQueue.size();
		}
	}
	/**
	 * Dongle telegrams are traced whole; device telegrams are traced one APDU per line.
	 */
	private void tracelogSendAsApdu(GeniTelegram sentTgm, int seqno) {
		trace("Sending request for seqNo="+seqno+" Request-TGM="+System.identityHashCode(sentTgm));
		if (sentTgm.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
			trace(sentTgm.toString());
		} else {
			List<GeniAPDU> apdus = sentTgm.parseAsApduList();
			for (GeniAPDU geniAPDU : apdus) {
				trace(geniAPDU.toString());
			}
		}
	}

	/**
	 * Disabling may have to drop all telegrams to ensure that they dont accidentially
	 * are transmitted when enabling again.
	 */
	public void setEnable(boolean enable) {
		boolean before = isEnabled();
		super.setEnable(enable);
		if (!enable) {
			// Disabling drops the queue and ends discovery; in-flight slots stay until replies or
			// timeouts free them.
			reset();
		}
		// The manager hears only of real changes, not of repeated calls with the same value.
		if (before!=enable) {
			deviceManager.afterBusStateChanged(this);
		}
	}

	private void clearSendQueue() {
		synchronized (this.sentBySeqNo) {
			this.outgoingTelegramQueue.clear();
		}
	}

	public void reset() {
		synchronized (this.sentBySeqNo) {
			internalReset();
		}
	}

	/**
	 * Clears only the queue and the discovery field; unlike clearSendState, slots in the dongle
	 * are kept.
	 */
	private void internalReset() {
		synchronized (this.sentBySeqNo) {
			this.discoverThread = null;
			clearSendQueue();
		}
	}

	public void dropAllPendingTelegrams() {
		synchronized (this.sentBySeqNo) {
			internalReset();
		}
	}

	/**
	 * Number of occupied slots. It rises in assignSeqNoAndSendTelegram and falls on a reply or
	 * timeout; shipping stops at MAX_IN_DONGLE_QUEUE (2).
	 */
	private int inDongleCount = 0;
	private long lastPollBatSentAt = 0;
	/**
	 * Last assigned sequence number; the next search starts just after it, so numbers rotate.
	 */
	private int seqNoOffset = 0;

	/**
	 * Milliseconds shipping pauses after a run of set telegrams; settable through
	 * setAfterSetSendPause.
	 */
	private long afterSetSendPause=2500;
	/**
	 * Three bytes packed high to low from reply 104; for example 0x040203 prints as "4.2.3". 0
	 * means not yet known.
	 */
	private int dongleFirmwareVersion = 0;
	private String firmwareVersion = "";

	/**
	 * Uptime of the last write; a battery poll waits until 10 s have passed since it.
	 */
	private long lastDongleWriteAt = 0;
	/**
	 * Eight bytes filled from group 2 reply 0x0f.
	 */
	private byte[] dongleMacAddressBytes = new byte[8];
	/**
	 * 32-bit value from group 2 reply 10, compared against each row's lastTimeUsed before initial
	 * radio queries.
	 */
	private int dongleTimeCounter;
	private String dongleNameSet;

	/**
	 * Forces setIRAlgorithm to resend its choice and the next device telegram to reload its key.
	 */
	protected void resetKnownDongleState() {
		currentAlgorithm = -1;
		currentActiveDeviceKey=0;
	}


	/**
	 * Searches slots in rotation after the last number used. Example: offset 0 gives (0+0)%15+1 =
	 * 1; offset 15 wraps to (15%15)+1 = 1, so 0 is never assigned. The original telegram is stored
	 * for matching and retries, and a copy carrying the number is sent. A send IOException is only
	 * logged, so the slot stays until it times out. With all 15 slots busy, nothing is sent and 0
	 * is returned.
	 */
	private int assignSeqNoAndSendTelegram(GeniTelegram tgm) {
		synchronized (sentBySeqNo) {
			long xnow = SystemClock.uptimeMillis();
			for (int i = 0; i < MAX_SEQNO_LIMIT-1; i++) {
				int seqNo = ((i+this.seqNoOffset) % (MAX_SEQNO_LIMIT-1)) + MIN_SEQNO;
				if (sentBySeqNo[seqNo]==null) {
					seqNoOffset = seqNo;
					tracelogSendAsApdu(tgm, seqNo);
					sentBySeqNo[seqNo] = tgm;
					sentAtBySeqNo[seqNo] = xnow;
					inDongleCount++;
					GeniBuilder builder = new GeniBuilder(tgm.getStartDelimiter(), (byte)seqNo, tgm.getDestinationAddress());
					builder.copyPayloadFrom(tgm);
					if(isBleDongle()){
						updateStatusSeqNumber(builder.asTelegram());
					}
					try {
						geniDongleComm.send(updateSeqNumber(builder.asTelegram()));
					} catch (IOException e) {
						Log.d(LOG , "Exception:"+ e.getMessage());
					}
					// Each fresh send restarts the delayed-completion count used in onReceiveTgm.
					delayedCompletionCounter=0;
					lastDongleWriteAt = xnow;
					return seqNo;
				}
			}
			Log.e(LOG, "assignSeqNoAndSendTelegram did not find a seqno to assign. This is very unexpected.");
			return 0;
		}
	}


	// Writes the last known radio sequence number into radio requests to the dongle.
	private GeniTelegram updateSeqNumber(final GeniTelegram tgm) {
		// Acts only on dongle-bound group 2 telegrams. It writes into the given telegram and
		// returns it, so a resent stored original is changed too.
		if (tgm.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
			int groupIdx = tgm.getByteAt(4) & 0xff;
			switch (groupIdx) {
			case 02:
				int commandIdx = tgm.getByteAt(5) & 0xff;
				switch (commandIdx) {
				case 0x32:
					tgm.setByteAt(6, (byte) radioScanSeqNo);
					break;
				case 0x35:
					tgm.setByteAt(6, (byte) radioRFSeqNo);
					break;
				case 0x36:
					tgm.setByteAt(6, (byte) radioConnectSeqNo);
					break;
				default:
					break;
				}
			}
		}
		return tgm;
	}

	/**
	 * Records radio request numbers only on BLE dongles, and only for group 3 commands 0x05, 0x11
	 * and 0x14, the same commands whose replies handleRSLPreply treats as acks.
	 */
	private void updateStatusSeqNumber(final GeniTelegram tgm) {
		if (tgm.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
			int groupIdx = tgm.getByteAt(4) & 0xff;
			switch (groupIdx) {
			case 03:
				int commandIdx = tgm.getByteAt(5) & 0xff;
				switch (commandIdx) {
				case 0x05:
					radioScanSeqNo = tgm.getByteAt(3) & 0xff;
					break;
				case 0x11:
					radioRFSeqNo = tgm.getByteAt(3) & 0xff;
					break;					
				case 0x14:
					radioConnectSeqNo = tgm.getByteAt(3) & 0xff;
					break;
				default:
					break;
				}
			}
		}		
	}

	/**
	 * @return wait time in msecs, 200 ms if a telegram was sent, otherwise the time to wait before trying again.
	 */
	private int shipOutgoingStuff() {
		// Gates, in order: link connected, queue non-empty, fewer than two in the dongle,
		// exclusivity, no set/get mixing, correct key, and the post-set pause. Any gate that fails
		// returns the 1 s interval; a telegram actually sent returns 200.
		if(this.geniDongleComm.getState()!=BTSTATE.CONNECTED){
			// A lost link drops every in-flight record, but queued telegrams are kept for later.
			clearSendState();
			return SHIP_OUTGOING_INTERVAL;
		}
		if (outgoingTelegramQueue.isEmpty()) {
			return SHIP_OUTGOING_INTERVAL;
		}
		if (inDongleCount>=MAX_IN_DONGLE_QUEUE) {
			return SHIP_OUTGOING_INTERVAL;
		}
		GeniTelegram nextTgm = outgoingTelegramQueue.get(0);
		if (inDongleCount>0) {
			// A telegram that must be alone waits until the dongle is empty.
			if (mustBeAloneInDongle(nextTgm)) {
				return SHIP_OUTGOING_INTERVAL;
			}
			boolean isSetInQueue=false;
			for (int i = 1; i < MAX_SEQNO_LIMIT; i++) {
				GeniTelegram reqInDongle = sentBySeqNo[i];
				if (reqInDongle!=null && mustBeAloneInDongle(reqInDongle)) {
					return SHIP_OUTGOING_INTERVAL;
				}
				// Example: with a get in the dongle and a set next in the queue, the set waits
				// until the get is answered.
				if (isSetOperation(reqInDongle)) {
					isSetInQueue = true;
				}
			}
			// dont mix set's and gets.
			if (isSetInQueue!=isSetOperation(nextTgm)) {
				return SHIP_OUTGOING_INTERVAL;
			}
		}
		if (handleCorrectDeviceKeyActiveFor(nextTgm)) {
			return SHIP_OUTGOING_INTERVAL;
		}
		// Example with a 2500 ms pause: a radio key set shipped at t=10000 sets noSentBefore to
		// 14500, so at t=12000 shipping waits 2500 ms. A delta outside that window is ignored.
		if (this.noSentBefore!=0) {
			long now = SystemClock.uptimeMillis();
			long afterSetPause = getAfterSetPause();
			long delta = this.noSentBefore-now;
			if (0<delta && delta<=afterSetPause+IR_BROADCAST_INTERVAL) {
				return (int)delta;
			}
		}
		// The pause is armed for telegrams after this one: a long pause after a set matched by
		// isRadioKeyOrPanId, a normal pause after the last set of a run, and none otherwise.
		if (isRadioKeyOrPanId(nextTgm)) {
			this.noSentBefore = SystemClock.uptimeMillis()+getAfterSetPause()+IR_BROADCAST_INTERVAL;
		}else if (this.isSetOperation(nextTgm) && !isSetOperation(peekNextTelegramInQueue())) {
			this.noSentBefore = SystemClock.uptimeMillis()+getAfterSetPause();
		} else {
			noSentBefore=0;
		}
		this.outgoingTelegramQueue.remove(0);
		if(nextTgm != null){
			assignSeqNoAndSendTelegram(nextTgm);
		}
		return 200;
	}

	/**
	 * Returns the telegram queued after the head, or null when there is none.
	 */
	private GeniTelegram peekNextTelegramInQueue() {
		if (outgoingTelegramQueue.size()>1) {
			return outgoingTelegramQueue.get(1);
		}
		return null;
	}

	/**
	 * Looks for a set APDU (operation 2) of class 15 with any id from 22 to 27. Items are five
	 * bytes apart, an id followed by four data bytes.
	 */
	private boolean isRadioKeyOrPanId(GeniTelegram setOperation) {
		if (setOperation==null) {
			return false;
		}
		List<GeniAPDU> apduList = setOperation.parseAsApduList();
		for (GeniAPDU geniAPDU : apduList) {
			if (geniAPDU.getOperationSpecifier()==2) {
				if (geniAPDU.getDataClass()==15) {
					for (int i = 0; i < geniAPDU.getDataLength(); i+=5) {
						int dataId = geniAPDU.getDataByte(i) & 0xff;
						if (22<=dataId && dataId<=27) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setAfterSetSendPause(long newPause){
		this.afterSetSendPause=newPause;
	}

	/**
	 * Uptime before which nothing ships; 0 means no pause. A group 6 RSLP reply also sets it 30 ms
	 * ahead.
	 */
	private long noSentBefore=0;
	private static final int MAX_IN_DONGLE_QUEUE = 2;

	private long getAfterSetPause() {
		return afterSetSendPause;
	}

	/**
	 * @return true: did something
	 */
	private boolean pollBatteryStatusAndReconnect() {
		// Runs only when the link is connected and both the queue and the dongle are empty. The
		// name request is added only for version 2.10 or BLE dongles.
		if (this.geniDongleComm.getState()==BTSTATE.CONNECTED && this.outgoingTelegramQueue.isEmpty() && this.isDongleEmpty()) {
			long xnow = SystemClock.uptimeMillis();
			long deltaPoll = Math.abs(xnow-lastPollBatSentAt);
			long deltaLastUse = Math.abs(xnow-lastDongleWriteAt);
			if (deltaPoll > POLL_DONGLEBATTERY_INTERVAL && deltaLastUse > POLL_DONGLEBATTERY_INTERVAL) {
				lastPollBatSentAt = xnow;
				this.outgoingTelegramQueue.add(GeniRSLP.createDongleGetBatteryLevel());
				this.outgoingTelegramQueue.add(GeniRSLP.createGetDongleFirmwareVersion());
				if(R10kHomeScreen.isDongleVersion210 || this.isBleDongle()){
					this.outgoingTelegramQueue.add(GeniRSLP.createDongleGetBatteryName());
				}
				return true;
			}
		}
		return false;
	}

	/** 
	 * @return true if you must be alone in the dongle in order to get a GOOD answer.
	 */
	private boolean mustBeAloneInDongle(GeniTelegram tgm) {
		// Every dongle-bound telegram outside group 2 must be alone. A device telegram must be
		// alone when it has any class 10 or 3 APDU, a set of class 4 id 46, or a set of class 15
		// id 22..27.
		if (tgm.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
			int groupIdx = tgm.getByteAt(4) & 0xff;
			if (groupIdx==0x02) {
				return false;
			}
			return true;
		} else {
			List<GeniAPDU> apdus = tgm.parseAsApduList();
			for (GeniAPDU geniAPDU : apdus) {
				int cls = geniAPDU.getDataClass();
				if (cls==10) {
					return true;
				}
				if (cls==3) {
					return true;
				}
				if (geniAPDU.getOperationSpecifier()==2) {
					if (cls==4) {
						for (int i = 0; i < geniAPDU.getDataLength(); i+=2) {
							int dataId = geniAPDU.getDataByte(i) & 0xff;
							if (dataId==46) {
								return true;
							}
						}
					}
					if (cls==15) {
						for (int i = 0; i < geniAPDU.getDataLength(); i+=5) {
							int dataId = geniAPDU.getDataByte(i) & 0xff;
							if (22<=dataId && dataId<=27) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Null and dongle-bound telegrams never count as sets, so RSLP commands never block set/get
	 * mixing.
	 */
	private boolean isSetOperation(GeniTelegram tgm) {
		if (tgm!=null && tgm.getDestinationAddress()!=DONGLE_ADDRESS_BYTE) {
			List<GeniAPDU> apdus = tgm.parseAsApduList();
			for (GeniAPDU geniAPDU : apdus) {
				if (geniAPDU.getOperationSpecifier()==2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Note, that we keep track of inDongle due to we MUST not assign the same 
	 * sequence number twice.
	 * <li>These commands has a quick dongle reply.
	 * <li>Some replies cannot be accepted and <code>requestForStatus</code> is
	 * used to tell that the command still is active and we should put up our
	 * listeners again.
	 */
	private void handleRSLPreply(GeniTelegram tgm) {
		Log.d(LOG, "handleRSLPreply tgm "+tgm);
		// The dongle echoes the sequence number in the source byte; the request is looked up here
		// but freed only at the end.
		int seqNo = tgm.getSourceAddress() & 0xff;
		GeniTelegram sentTgm;
		Log.w(LOG, "RSLP: Inspecting Reply for seqNo="+seqNo + " Size>>"+sentAtBySeqNo.length);
		synchronized (sentBySeqNo) {
			sentTgm = sentBySeqNo[seqNo];
		}
		Log.w(LOG, "RSLP: Parsing reply for request: "+sentTgm);
		int groupIdx = tgm.getByteAt(4) & 0xff;
		boolean requestMustWaitForTimeout = false;
		// Group 3 acks: 0x05 always keeps waiting. For 0x11 and 0x14 the counter is reset to 0
		// before each connect, so only the first ack keeps waiting and the second releases the
		// slot.
		if (groupIdx == 03 && tgm.getLength() > 2) {
			int commandCode = tgm.getByteAt(5) & 0xff;
			switch (commandCode) {
			case 0x05:
				requestMustWaitForTimeout = true;
				break;
			case 0x11:
			case 0x14:
				Log.w(LOG, "RSLP: connectAckCounter before is "+this.connectAckCounter);
				this.connectAckCounter++;
				if(this.connectAckCounter == 1){
					requestMustWaitForTimeout = true;
				}
				break;
			case 0x08://DONGLE_KEY
				if(sentTgm != null){
					// Byte 6 of the setKey request names the row whose key is now loaded.
					int keyRow = sentTgm.getByteAt(6) & 0xff;
					Log.w(LOG, "RSLP: Got ack for setKey, thus active key is now for row "+keyRow);
					this.currentActiveDeviceKey=keyRow;
				}
				break;
			case 0x15://RADIO_DONGLE_NAME
				// Success is reported only when the request slot is still tracked; a reply whose
				// request has already timed out counts as a failure.
				if(sentTgm != null){
					setDongleNameChangedStatus(DONGLE_NAME_CHANGE_SUCCESS);
					Log.w(LOG, "RSLP: Got ack for setDongleName");
				}else{
					setDongleNameChangedStatus(DONGLE_NAME_CHANGE_FAIL);
				}
				break;
			default:
				break;
			}
		} else if(groupIdx == 02 && tgm.getLength() > 2){
			int commandCode = tgm.getByteAt(5) & 0xff;
			switch (commandCode) {
			case 10: { // get counter
				// Big-endian bytes 6 to 9; for example 00 00 01 00 gives 256.
				dongleTimeCounter = (((tgm.getByteAt(6) & 0xff) << 24)
						| ((tgm.getByteAt(7) & 0xff) << 16)
						| ((tgm.getByteAt(8) & 0xff) << 8)
						| (tgm.getByteAt(9) & 0xff));
				Log.d(LOG, "Got dongleTimeCounter="+dongleTimeCounter);
				break;
			}
			case 0x0c: {
				this.batteryLevel = tgm.getByteAt(6) & 0xff;
				Log.d(LOG, "Got DongleBatteryLevel="+this.batteryLevel);
				setDongleBatteryLevel(this.batteryLevel);
				SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
				// A zero level is kept in memory but not persisted.
				if (this.batteryLevel != 0) {
					editor.putInt("batterylevel", this.batteryLevel);
				}
				R10KPreferences.commitPreference(editor);
				break;
			}
			case 0x0d: { // query dongle ART table row
				// Row layout: handle in byte 6, geniAddr 7, status 8, lastTimeUsed 9–12, MAC
				// 13–20, PAN id 23–24, network id 25–26, signal 27. Handles of 128 and above are
				// ignored.
				int idx = tgm.getByteAt(6) & 0xff;
				if (idx >= MAX_ART_ROWS) {
					Log.w(LOG, "Ignoring ArtRow reply for handle "+idx);
					break;
				}
				ArtRow row = art[idx];
				if (row==null) {
					row = new ArtRow();
				}
				row.geniAddr = tgm.getByteAt(7);
				row.status = tgm.getByteAt(8);
				row.lastTimeUsed = ((tgm.getByteAt(9) & 0xff) << 24
						| (tgm.getByteAt(10) & 0xff) << 16
						| (tgm.getByteAt(11) & 0xff) << 8
						| (tgm.getByteAt(12) & 0xff));
				row.signalLevel = tgm.getByteAt(27);
				row.panid    = (short)(((tgm.getByteAt(23) & 0xff) << 8) | (tgm.getByteAt(24) & 0xff));
				row.nwkid    = (short)(((tgm.getByteAt(25) & 0xff) << 8) | (tgm.getByteAt(26) & 0xff));
				row.macAddr = new byte[8];
				for (int i = 0; i < 8; i++) {
					row.macAddr[i] = tgm.getByteAt(13+i);
				}
				Log.d(LOG, "Got ArtRow="+idx+": status="+row.status+" signalLevel="+(row.signalLevel&0xff)+" lastTimeUsed="+row.lastTimeUsed+" geniAddr="+row.geniAddr+" panid="+Integer.toHexString(row.panid&0xffff)+" nwkid="+Integer.toHexString(row.nwkid&0xffff));
				art[idx] = row;
				break;
			}
			case 0x0e:{ // device key of an ART row
				// The active-key marker follows this reply even when the row is unknown. A known
				// row takes the 16 key bytes at 7–22, and storing them also cancels and reconnects
				// the unlock.
				int sourceDevice = tgm.getByteAt(6) & 0xff;
				Log.w(LOG, "Switching key from dev "+this.currentActiveDeviceKey+" to "+sourceDevice+" from receiving key from dongle");
				this.currentActiveDeviceKey = sourceDevice;
				ArtRow artRow = sourceDevice < MAX_ART_ROWS ? art[sourceDevice] : null;
				if (artRow!=null) {
					artRow.keyBytes=new byte[16];
					for (int i = 0; i < 16; i++) {
						artRow.keyBytes[i] = tgm.getByteAt(7+i);
					}
					storeNewDeviceKeyInKeystore(getDeviceMacAddr(sourceDevice),artRow.keyBytes);
				}
				break;
			}
			case 0x0f:{
				for(int i=0;i<8;i++) {
					dongleMacAddressBytes[i] = tgm.getByteAt(i+6);
					Log.d(LOG, "Got dongleMacAddressByte "+Integer.toHexString((dongleMacAddressBytes[i]&0xff)));
				}
				break;
			}
			case 50:
			case 51:
			case 52:
				Log.d(LOG, "Replay << " + commandCode+" --- "+(tgm.getByteAt(6) & 0xff)+" >>");
				// Any byte 6 value other than 1 keeps the request waiting.
				if((tgm.getByteAt(6) & 0xff) != 0x1){
					requestMustWaitForTimeout = true;
				}
				break;
			case 53:
			case 54:
				Log.d(LOG, "Replay << " + commandCode+" --- "+(tgm.getByteAt(6) & 0xff)+" >>");
				//If rf connect request not stopped then process it, as connect will not be established if discovery has stopped.
				if((tgm.getByteAt(6) & 0xff) == 0x1){
					if(commandCode == 53 && this.unlockThread!=null){
						unlockThread.performConnect();
					}
				}else{
					if(commandCode == 54 && this.discoverThread != null ){
						stopDeviceDiscovery();
					}else if(commandCode == 53 && this.unlockThread != null){
						unlockThread.updateState(DT_STATE.KILL_ME);
					}
					cancelDiscovery=true;
					cancelDiscoveryRF=true;
					requestMustWaitForTimeout = true;
				}
				break;
			case 101: { // answer to version number request
				// Bytes 6 to 8 are printed as "a.b.c", so 01 02 03 gives "1.2.3"; the result is
				// also persisted.
				int version = ((tgm.getByteAt(6) & 0xff) << 16)
				| ((tgm.getByteAt(7) & 0xff) << 8)
				| (tgm.getByteAt(8) & 0xff);
				StringBuilder sb = new StringBuilder();
				sb.append((version >> 16));
				sb.append(".");
				sb.append((version >> 8) & 0xff);
				sb.append(".");
				sb.append(version & 0xff);
				firmwareVersion = sb.toString();
				addDongleInformation();
				break;
			}
			case 104: { // answer to dongle firmware version request
				int version = ((tgm.getByteAt(6) & 0xff) << 16)
				| ((tgm.getByteAt(7) & 0xff) << 8)
				| (tgm.getByteAt(8) & 0xff);
				dongleFirmwareVersion = version;
				Log.d(LOG, "Got dongleFirmwareVersion="+Integer.toHexString(dongleFirmwareVersion));
				break;
			}
			case 105: // get dongle device name
				Log.d(LOG, "Got dongleName Tgm =" + tgm);
				List<Byte> dongleNamesbytes = new ArrayList<Byte>();
				// Reads 11 bytes, or 18 on BLE, starting at byte 6. Zero bytes are skipped
				// wherever they occur, and the rest are decoded with the platform default charset.
				int activeBytes = 11;
				if(isBleDongle()){
					activeBytes = 18;
				}
				for(int i=0;i< activeBytes;i++) {
					if ((tgm.getByteAt(i + 6) & 0xff) != 0) {
						dongleNamesbytes.add(tgm.getByteAt(i + 6));
					}
				}
				byte[] dongleNames = new byte[dongleNamesbytes.size()];
				for (int j = 0;j<dongleNamesbytes.size();j++){
					dongleNames[j] = dongleNamesbytes.get(j);
				}
				dongleNameSet = new String(dongleNames);
				setDongleName(dongleNameSet);
				Log.d(LOG, "Got dongleName  ="+dongleNameSet);
				break;
			default:
				break;
			}
		}else if (groupIdx == 06) {
			this.noSentBefore=SystemClock.uptimeMillis() + 30;
		}
		// On non-BLE dongles a waiting request keeps its slot until removeTimedOutSeqnos drops it.
		// Otherwise the slot is freed and every waiter is woken: the shipping, discovery and
		// unlock threads.
		if (requestMustWaitForTimeout && !this.isBleDongle()) {
			Log.d(LOG,"RSLP: requestMustWaitForTimeout for request: "+sentTgm);
		} else {
			this.requestForStatus = requestMustWaitForTimeout;
			synchronized (sentBySeqNo) {
				GeniTelegram req = sentBySeqNo[seqNo];
				sentBySeqNo[seqNo] = null;
				if (req!=null) {
					inDongleCount--;
				}
				sentBySeqNo.notifyAll();
			}
		}
	}

	/**
	 * Without a serial link, the dongle is treated as non-BLE.
	 */
	private boolean isBleDongle(){
		if(geniDongleComm != null){
			return this.geniDongleComm.isBleDongle();
		}else{
			return false;
		}
	}

	/**
	 * True on a BLE dongle whose version string equals "6.0.0" or passes
	 * R10kHomeScreen.checkIsVersionDiff against it.
	 */
	private boolean isLatestBleDongle(){
		if(MULTI_RESPONSE_SUPPORT_BLE_VERSION.equalsIgnoreCase(this.getDongleFirmwareVersion())){
			return this.geniDongleComm.isBleDongle();
		}else{
			return this.geniDongleComm.isBleDongle() && R10kHomeScreen.checkIsVersionDiff(MULTI_RESPONSE_SUPPORT_BLE_VERSION,this.getDongleFirmwareVersion());
		}

	}

	/**
	 * Counts group 3 acks for 0x11 and 0x14 since the last connect start.
	 */
	private int connectAckCounter = 0;

	/**
	 * Called after reply 101. The name may still be null if reply 105 has not arrived, and the
	 * dongle version reads "-" while unknown; failures are only logged.
	 */
	private void addDongleInformation() {
		try {
			SharedPreferences.Editor editor = R10KApplication
					.getSharedPreferencesSingleton().edit();
			editor.putString("donglename", dongleNameSet);
			editor.putString("dongleversion", this.getDongleFirmwareVersion());
			editor.putString("donglefirmware", this.firmwareVersion);
			R10KPreferences.commitPreference(editor);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Maps each PAN id to the lowest live row from 2 upward with a non-zero GENI address. Example:
	 * rows 3 and 5 both on PAN 0x1234 give {0x1234: 3}.
	 */
	private SparseArray<Integer> decideNeedForClass10ScanRequests() {
		SparseArray<Integer> handleForPanId = new SparseArray<Integer>();
		for (int i = 2; i<MAX_ART_ROWS; i++) {
			ArtRow row = art[i];
			if (row!=null && row.status!=0 && row.geniAddr!=0) {
				int panid = row.panid & 0xffff;
				Integer prevHandleWithPanid = handleForPanId.get(panid);
				if (prevHandleWithPanid==null) {
					handleForPanId.put(panid, i);
				}
			}
		}
		return handleForPanId;
	}

	/**
	 * Resends stop once the count reaches 13, so a request is resent at most 12 times between
	 * fresh sends.
	 */
	private static final int MAX_DELAYED_COMPLETION = 13;

	private int delayedCompletionCounter = 0;


	/**
	 * Counts empty replies to the same unit-address set request; it is reset when
	 * handleAsSetGeniBusAddressRetry returns false.
	 */
	private int handledAsSetGeniBusAddressRetries = 0;

	private GeniTelegram handledAsSetGeniBusAddress = null;

	/**
	 * Class 10 get request with id 71 and index 0 for handle n.
	 */
	private GeniTelegram makeClass10GetMultiPumpConf(Integer n) {
		return makeClass10GetRequest(n, 71, 0);
	}

	/**
	 * The APDU data is mdata followed by mindex as two big-endian bytes; mindex 300 gives 0x01,
	 * 0x2C.
	 */
	private GeniTelegram makeClass10GetRequest(int n, int mdata, int mindex) {
		GeniBuilder b = new GeniBuilder(12, (byte)39, DONGLE_ADDRESS_BYTE, (byte) n);
		b.addAPDU(10, 0,
				new byte[]{ (byte) mdata, (byte) (mindex >> 8), (byte) (mindex) }
				);
		return b.close().asTelegram();
	}

	/**
	 * Device replies are matched by the source byte. A 5-byte reply with one class 10 APDU whose
	 * first data byte is 1 or 2 means the answer is delayed, so the request is resent under the
	 * same number. An empty (length 2) reply is handled as a timeout. Slots are freed except for
	 * IR replies during discovery, and confirmed address or key changes are intercepted. Outside
	 * the lock, replies that discovery did not claim are checked and forwarded.
	 */
	private void onReceiveTgm(final GeniDeviceManager<A,D> deviceManager, GeniTelegram tgm) {

		if (tgm.getDestinationAddress()==DONGLE_ADDRESS_BYTE) {
			handleRSLPreply(tgm);
			return;
		}
			int seqNo = tgm.getSourceAddress() & 0xff;
			GeniTelegram sentTgm;
			boolean handledByDiscoverycycle = false;
			synchronized (sentBySeqNo) {
				sentTgm = sentBySeqNo[seqNo];
				if (sentTgm != null && tgm.getDestinationAddress() != DONGLE_ADDRESS_BYTE
					&& tgm.getLength()==5
					&& tgm.parseAsApduList().size()==1
					&& tgm.parseAsApduList().get(0).getDataClass()==0x0a) {
					int replyCode = tgm.parseAsApduList().get(0).getDataByte(0) & 0xff;

					if (replyCode==1 || replyCode==2) {
						delayedCompletionCounter++;
						Log.d(LOG, "Received delayed completion reply for "+sentTgm.toString()+" as status "+replyCode+" count number "+delayedCompletionCounter);
						if (delayedCompletionCounter<MAX_DELAYED_COMPLETION) {
							// resend the request with the same seqNo.
							GeniBuilder b = new GeniBuilder(sentTgm.getStartDelimiter(), (byte)seqNo, sentTgm.getDestinationAddress());
							b.copyPayloadFrom(sentTgm);
							try {
								geniDongleComm.send(b.asTelegram());
								return;
							} catch (IOException e) {
								Log.e(LOG, e.getMessage(), e);
							}
						} else {
							Log.d(LOG, "Giving up on delayed completion...");
						}
					}
				}
				trace("Got reply for seqNo="+seqNo+" Request-TGM="+System.identityHashCode(sentTgm)+", inDongleCount="+inDongleCount+", outgoingQueue.size="+outgoingTelegramQueue.size());
				if (this.discoverThread!=null) {
					handledByDiscoverycycle = this.discoverThread.telegramReceived(sentTgm, tgm);					
				}
				// An empty reply first gets the unit-address retry; if that does not apply, the
				// manager decides, and a retry takes a new slot.
				if (sentTgm!=null && tgm.getLength()==2) {
					if (!handleAsSetGeniBusAddressRetry(sentTgm, tgm.getDestinationAddress(), (byte)seqNo)) {
						//timeout for request
						boolean needRetry = deviceManager.receivedError(this, sentTgm);
						Log.d(LOG, "Timeout reply, got resend="+needRetry+" for seqNo="+seqNo);
						if (needRetry) {
							assignSeqNoAndSendTelegram(sentTgm);
						}
					}
				}
				// During discovery, replies to handle 1 keep the slot so several devices can
				// answer one broadcast; the slot later expires by timeout.
				if (tgm.getLength()>2 && this.discoverThread!=null && tgm.getDestinationAddress()==1) {
					// keep for each address on this request
					trace("Waiting for more IR replies");
				} else {
					if (sentBySeqNo[seqNo]!=null) {
						sentBySeqNo[seqNo]=null;
						inDongleCount--;
						sentBySeqNo.notifyAll();
					}
				}
				// Runs under the lock because it inserts at the front of the queue.
				handleAddressAndKeyChangingTelegrams(sentTgm, tgm);
			}
			// Replies claimed by discovery, or of length 2 or less, are never forwarded to the
			// manager.
			if (sentTgm!=null) {
				if(!handledByDiscoverycycle) {
					if (tgm.getLength()>2) {
						if (!verifyMatchingReplyForRequest(sentTgm, tgm)) {
							Log.e(LOG, "Mismatched reply for request: "+sentTgm+"\nreply:   "+tgm);
							boolean needRetry = deviceManager.receivedError(this, sentTgm);
							Log.d(LOG, "Mismatched reply for request: "+sentTgm+", got resend="+needRetry+" for seqNo="+seqNo);
							if (needRetry) {
								assignSeqNoAndSendTelegram(sentTgm);
							}
						} else {
							handleReplyRequest(tgm, sentTgm);
							return;
						}
					}
				}
			} else {
				Log.w(LOG, "request null - Unmatched reply: "+tgm);
			}
	}

	/**
	 * Copies the payload into a new telegram whose source is the reply's destination byte and
	 * whose destination is 1. It is then handed, with its request, to the manager on the main
	 * thread.
	 */
	private void handleReplyRequest(GeniTelegram tgm, GeniTelegram sentTgm) {
		// receive tgm, change destination and send up.
		final GeniBuilder b = new GeniBuilder(tgm.getStartDelimiter(), tgm.getDestinationAddress(), (byte)1);
		b.copyPayloadFrom(tgm);
		final GeniTelegram newReq = sentTgm;
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					deviceManager.receivedTelegram(GeniBusDongle.this, newReq, b.asTelegram());
				}
			});
		} catch (Exception ex) {
			Log.e(LOG, "Failed while handling tgm "+b.asTelegram(), ex);
		}
	}

	/**
	 * Pairs request and reply APDUs by position and acts only on acked (code 0) sets. A class 4 id
	 * 46 queues, at the front, a dongle update of the row's GENI address. Class 15 ids 23 to 26
	 * are assembled into a key.
	 */
	private void handleAddressAndKeyChangingTelegrams(GeniTelegram requestTgm, GeniTelegram replyTgm) {
		if (requestTgm!=null && replyTgm!=null) {
			byte deviceGeniAddressByte = replyTgm.getDestinationAddress();
			List<GeniAPDU> replyApdus = replyTgm.parseAsApduList();
			List<GeniAPDU> requestApdus = requestTgm.parseAsApduList();
			for (int i = 0; i < Math.min(replyApdus.size(), requestApdus.size()); i++) {
				if (replyApdus.get(i).getAcknowledgeCode()==0) {
					GeniAPDU requestApdu = requestApdus.get(i);
					if (requestApdu.getOperationSpecifier()==2) {
						if (requestApdu.getDataClass()==4) {
							for (int j = 0; j < requestApdu.getDataLength(); j+=2) {
								if (requestApdu.getDataByte(j)==46) {
									byte newAddrByte = requestApdu.getDataByte(1+j);
									Log.d(LOG, "Intercepted reply ack'ing a change of unit address to new value "+(0xff&newAddrByte)+", telling dongle.");
									GeniTelegram rslp = GeniRSLP.createUpdateArtRowGeniAddr(deviceGeniAddressByte, newAddrByte);
									this.outgoingTelegramQueue.add(0, rslp);
								}
							}
						} else if (requestApdu.getDataClass()==15) {
							int found=0;
							byte[] key = null;
							for (int j = 0; j < requestApdu.getDataLength(); j+=5) {
								byte dataId = requestApdu.getDataByte(j);
								if (23<=dataId && dataId<=26) {
									if (key==null) {
										key = new byte[16];
									}
									// Example: id 26 gives keyIdx 0, filling key bytes 0–3; id 23
									// fills 12–15. Within each item the four bytes go in reverse
									// order.
									int keyIdx = 26-dataId;
									int bidx = 4*keyIdx;
									for (int k = 0; k<4; k++) {
										key[bidx+3-k] = requestApdu.getDataByte(j+1+k);
									}
									found++;
								}
							}
							// A key is applied only when all four parts were present in the same
							// APDU.
							if (found==4) {
								Log.d(LOG, "Found ack for key change.");
								setDeviceKey(deviceGeniAddressByte, key);
								storeNewDeviceKeyInKeystore(getDeviceMacAddr(deviceGeniAddressByte),key);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Queues a connection request to the unlock thread's handle; nothing happens without an unlock
	 * thread.
	 */
	private void makeListConnect() {
		if(unlockThread != null){
			Log.d(LOG, "makeListConnect send");
			sendTelegram(GeniTelegram.makeConnectionRequest(DONGLE_ADDRESS_BYTE, unlockThread.getDeviceHandle()));
		}
		
	}

	/**
	 * Acts only when the keystore exists and is open. It then clears the send state, queues the
	 * connection request after 500 ms and sends the cancel directly after 1000 ms.
	 */
	private void storeNewDeviceKeyInKeystore(String macAddrAsString, byte[] key) {
		if(macAddrAsString!=null && key!=null) {
			Log.d(LOG, "mac:"+macAddrAsString);
			DongleRadioKeyStorage dongleRadioKeyStorage = GeniServiceWorker.getDongleRadioKeyStorage();
			if (dongleRadioKeyStorage!=null && dongleRadioKeyStorage.isOpen()) {
				dongleRadioKeyStorage.storeKeyForMacAddr(macAddrAsString, key);
				cancelConnectPending();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						makeListConnect();
					}

				}, 500);
			}
		}
	}

	/**
	 * After an empty reply to a set of the unit address, the request is put back at the front of
	 * the queue. From the third empty reply on, it is wrapped between dongle updates to the new
	 * and then the old address. Example from a fresh state: replies 1 and 2 resend it plainly, 3
	 * to 5 resend it wrapped, and the sixth returns false. A request that is not a unit-address
	 * set resets the state.
	 */
	private boolean handleAsSetGeniBusAddressRetry(GeniTelegram sentTgm, byte deviceGeniAddress, byte seqNo) {
		if (this.handledAsSetGeniBusAddress!=sentTgm || ++handledAsSetGeniBusAddressRetries<5) {
			List<GeniAPDU> requestApdus = sentTgm.parseAsApduList();
			for (GeniAPDU requestApdu : requestApdus) {
				if (requestApdu.getOperationSpecifier()==2) {
					if (requestApdu.getDataClass()==4) {
						for (int j = 0; j < requestApdu.getDataLength(); j+=2) {
							if (requestApdu.getDataByte(j)==46) {
								Log.d(LOG, "handleAsSetGeniBusAddressRetry as we got timeout trying to set unit addr. Maybe we just lost the reply in noise?");
								boolean block = handledAsSetGeniBusAddressRetries>1;
								int oldGeniAddrByte = 0xff & art[0xff & deviceGeniAddress].geniAddr;
								int newGeniAddrByte = 0xff & requestApdu.getDataByte(j+1);

								this.outgoingTelegramQueue.add(0, sentTgm);
								if (block) {
									this.outgoingTelegramQueue.add(0, GeniRSLP.createUpdateArtRowGeniAddr(deviceGeniAddress, (byte) newGeniAddrByte));
									this.outgoingTelegramQueue.add(2, GeniRSLP.createUpdateArtRowGeniAddr(deviceGeniAddress, (byte) oldGeniAddrByte));
								}
								this.handledAsSetGeniBusAddress = sentTgm;
								return true;
							}
						}
					}
				}
			}
		}
		this.handledAsSetGeniBusAddress=null;
		this.handledAsSetGeniBusAddressRetries=0;
		return false;
	}

	/**
	 * True for any set APDU of class 4 that contains id 46.
	 */
	private boolean isSetUnitAddresssTelegram(GeniTelegram sentTgm) {
		List<GeniAPDU> requestApdus = sentTgm.parseAsApduList();
		for (GeniAPDU requestApdu : requestApdus) {
			if (requestApdu.getOperationSpecifier()==2) {
				if (requestApdu.getDataClass()==4) {
					for (int j = 0; j < requestApdu.getDataLength(); j+=2) {
						if (requestApdu.getDataByte(j)==46) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Compares only the number of APDUs and the class at each position; ack codes and data are not
	 * checked.
	 */
	private boolean verifyMatchingReplyForRequest(GeniTelegram sentTgm, GeniTelegram replyTgm) {
		List<GeniAPDU> reqApdus = sentTgm.parseAsApduList();
		List<GeniAPDU> replApdus = replyTgm.parseAsApduList();
		if (reqApdus.size()!=replApdus.size()) {
			return false;
		}
		for (int i = 0; i < reqApdus.size(); i++) {
			GeniAPDU reqApdu = reqApdus.get(i);
			GeniAPDU replApdu = replApdus.get(i);
			if (reqApdu.getDataClass()!=replApdu.getDataClass()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Last IR algorithm selected in the dongle.
	 */
	private int currentAlgorithm = -1;

	/**
	 * Version string compared in isLatestBleDongle.
	 */
	private static final String MULTI_RESPONSE_SUPPORT_BLE_VERSION = "6.0.0";

	/**
	 * Discovery state machine. IR alternates IR_SCAN_FAMILY and IR_PAUSE until stopped. RADIO and
	 * RADIO_RESCAN scan, fetch rows one by one, query the live rows, then report.
	 * RADIO_DIRECT_CONNECT connects to row 2, rescans for subprofiles and connects to the later
	 * row sharing its MAC. A step runs only when nothing is queued or in the dongle.
	 */
	private final class DiscoverThread extends Thread {

		static final String LOG = "DiscoverThread";

		DT_STATE state;
		DT_STATE startState;
		/**
		 * Uptime before which the next IR broadcast may go out, set when an IR reply arrives.
		 */
		long noearlierthan;
		/**
		 * Next ART row to fetch; it starts at 2 and only moves forward past live rows.
		 */
		int artRowFetchLimit;
		/**
		 * Maximum number of requests per ART row.
		 */
		private static final int ART_RETRY_COUNT = 3;
		/**
		 * Art handle per PAN id for which class 10 requests are still needed.
		 */
		private SparseArray<Integer>  needForClass10ScanRequests;


		/**
		 * Device telegrams sent during discovery that are still unanswered, each with its retry
		 * count; any reply to one removes it.
		 */
		private Map<GeniTelegram, Integer> tgmRetries = new HashMap<GeniTelegram, Integer>();

		/**
		 * Alternates between 0 and 1 on each IR broadcast until a reply fixes the algorithm.
		 */
		private int irAlgo = 0;

		private DiscoverThread(LdmDeviceManager.DISCOVERY_KIND kind) {
			super("DiscoverThread");
			this.startState = selectStartState(kind);	
			this.state = this.startState;

			Log.d(LOG, "starting thread. startState="+this.startState);
			this.artRowFetchLimit = 2;
			// Runs on the caller's thread, so the queue is emptied before the new thread starts.
			clearSendQueue();
		}

		/**
		 * DEMO and unknown kinds throw IllegalArgumentException.
		 */
		private DT_STATE selectStartState(LdmDeviceManager.DISCOVERY_KIND kind) {
			switch (kind) {
			case IR: 
				return DT_STATE.IR;
			case RADIO_LIST:
				return DT_STATE.RADIO;
			case RADIO_LIST_RESCAN:
				return DT_STATE.RADIO_RESCAN;
			case DEMO:
				throw new IllegalArgumentException("Cannot do demo here.");
			case RADIO_DIRECT:
				return DT_STATE.RADIO_DIRECT_CONNECT;
			}
			throw new IllegalArgumentException("Unknown kind "+kind);
		}

		public void run() {
			setPriority(MIN_PRIORITY);
			// The manager is told of the start from this thread, not the main thread.
			deviceManager.onDeviceDiscoveryStarted();
			synchronized (sentBySeqNo) {
				while (killed==false &&  this==discoverThread && this.state!=DT_STATE.KILL_ME) {
					try {
						// Dongle might be lost...
						int wait;
						// After a failed connect, everything in flight is dropped, a reconnect is
						// attempted and the state machine restarts from its first state.
						if (geniDongleComm.getState()==BTSTATE.CONNECTING_FAILED) {
							Log.d(LOG, "discoverthread(): Trying to reConnect due state="+geniDongleComm.getState());
							clearSendState();
							geniDongleComm.reConnect();
							this.state = this.startState;
							wait = 5000;
						}else if (geniDongleComm.getState()==BTSTATE.CONNECTED) {
							int unsent = getNumberOfOutstandingRequests();
							if (unsent>0) {
								Log.d(LOG, "performDiscoverStep: Queue too long: "+unsent);
								wait = 6000;
							} else {
								if (this.tgmRetries.isEmpty()) {
									wait = performDiscoverStep();
								} else {
									Iterator<Map.Entry<GeniTelegram, Integer>> iterator = tgmRetries.entrySet().iterator();
									while (iterator.hasNext()) {
										Map.Entry<GeniTelegram, Integer> entry = iterator.next();
										// Each entry is requeued at most twice, at counts 1 and 2,
										// then dropped. The queue is used directly, so the count
										// is not reset.
										int retriesLeft = 1+ entry.getValue();
										if (retriesLeft<ART_RETRY_COUNT) {
											entry.setValue(retriesLeft);
											GeniTelegram tgm = entry.getKey();
											Log.d(LOG, "performDiscoverStep: Retrying tgm: "+tgm);
											outgoingTelegramQueue.add(tgm);
										} else {
											Log.d(LOG, "performDiscoverStep: Giving up on retrying tgm: "+entry.getKey());
											iterator.remove();
										}
									}
									if (this.tgmRetries.isEmpty()) {
										wait = performDiscoverStep();
									} else {
										// Some retries still in play, wait for those.
										sentBySeqNo.notifyAll();
										wait = 6000;
									}
								}
							}
						}else {
							wait = 1000;
						}
						Log.d(LOG, "next state: "+this.state+", sleeping for "+wait);
						// A wait of 0 moves straight to the next step.
						if (wait>0) {
							waitForReply(wait);
						}
					} catch (Exception ex) {
						Log.e(LOG, ex.getMessage(), ex);
					}
				}
				// A newer discovery may already have taken the field, so it is cleared only if it
				// still points here.
				if (discoverThread==this) {
					discoverThread = null;
				}
			}

		}

		/**
		 * The caller must already hold the sentBySeqNo monitor, which run does.
		 */
		public void waitForReply(int waitFor) {
			Log.d(LOG, "wait for reply... "+waitFor);
			try {
				sentBySeqNo.wait(waitFor);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.d(LOG, "InterruptedException... "+e.getMessage());
			}			
		}

		/**
		 * @return wait time in millisecs or 0 due to already reported stuff.
		 */
		public int performDiscoverStep() throws IOException {
			switch (state) {
			// Example: an IR reply at t=5000 sets noearlierthan to 7000, so at t=6200 this waits
			// 800 ms.
			case IR_PAUSE:
				int qSize = GeniBusDongle.this.getNumberOfOutstandingRequests();
				if (qSize>0) {
					return IR_BROADCAST_INTERVAL;
				}
				long xnow = SystemClock.uptimeMillis();
				long delta = noearlierthan-xnow;
				if (0<delta && delta<=IR_BROADCAST_INTERVAL) {
					return (int)delta;
				}
				this.state = DT_STATE.IR_SCAN_FAMILY;
				return 0;
			// Clears IR row 1, then falls through to the first broadcast.
			case IR:
				dongleClearArtIR();
				this.state = DT_STATE.IR_SCAN_FAMILY;
			case IR_SCAN_FAMILY:
				// The IR algorithm is sent only when it changes and the firmware is at least
				// 0x0301.
				setIRAlgorithm(irAlgo);
				irAlgo=irAlgo^1;
				// Broadcast connection request to handle 1; telegramReceived handles its replies.
				sendTelegram(GeniTelegram.makeConnectionRequest(DONGLE_ADDRESS_BYTE, (byte) 1));
				return IR_BROADCAST_INTERVAL;
			// Forgets all local rows, reads the dongle counter and clears the dongle's rows;
			// returning 0 sends the scan on the next pass.
			case RADIO:
				this.clearMyArt();
				sendTelegram(GeniRSLP.createGetDongleTimeCounter());
				this.clearDongleArt();
				this.state = DT_STATE.RADIO_SCAN;
				return 0;
			// Keeps rows but zeroes their status so they are fetched again, then falls through to
			// the scan.
			case RADIO_RESCAN:
				this.resetAllArtStatus();
				sendTelegram(GeniRSLP.createGetDongleTimeCounter());
			case RADIO_SCAN:
				sendTelegram(GeniRSLP.createDongleProtocolScanRadio());
				this.state = DT_STATE.RADIO_SCANNING;
				// The 90 s wait ends earlier when a reply notifies.
				return RSLP_RF_CONNECT_TIMEOUT;
			case RADIO_SCANNING:
				// requestForStatus set means the BLE dongle asked for a status poll, so the state
				// does not advance yet.
				if (requestForStatus) {
					//Bleversion
					sendTelegram(GeniRSLP.createDongleProtocolScanRadioStatus(radioScanSeqNo));
				} else {
					this.requestArtTableRows();
					this.state = DT_STATE.RADIO_QUERYING_ART;
				}
				return SEQNO_NOREPLY_TIMEOUT;
			// Example: rows 2, 3 and 4 are live and 5 is not yet fetched, so the limit moves to 5
			// and row 5 is requested. A reply with status 0 finishes the scan.
			case RADIO_QUERYING_ART:
				ArtRow lastArtRowRequested = art[this.artRowFetchLimit];
				if (lastArtRowRequested!=null && lastArtRowRequested.status!=0) {
					moveArtRowFetchLimit();
					this.requestArtTableRows();
					return SEQNO_NOREPLY_TIMEOUT;
				} else {
					verifyNetworkIntegrity();
					needForClass10ScanRequests = decideNeedForClass10ScanRequests();
					this.state = DT_STATE.RADIO_SCAN_DONE;
					// Initial queries are answered while in RADIO_SCAN_DONE, because the next step
					// runs only after they are answered.
					sendInitialRadioRequestsToPumps();
					return 0;
				}
			// Reports the end to the manager; the loop then exits on KILL_ME.
			case RADIO_SCAN_DONE:
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						deviceManager.onDeviceDiscoveryStopped();
					}
				});
				state = DT_STATE.KILL_ME;
				return 10;
			case RADIO_DIRECT_CONNECT:
				clearMyArt();
				cancelConnectIfPending();
				// A fresh counter makes the first connect ack hold the request again.
				connectAckCounter=0;
				clearDongleArt();
				sendTelegram(GeniRSLP.createRadioDirectConnect());
				this.state = DT_STATE.RADIO_DIRECT_CONNECT_ACK;
				return SHIP_OUTGOING_INTERVAL;
			case RADIO_DIRECT_CONNECT_ACK:
				if(requestForStatus) {
					// bleVersion
					sendTelegram(GeniRSLP.createRadioDirectConnectStatus(radioConnectSeqNo));
				}
				else {
					// Fetches row 2 and its key, then sends a connection request to handle 2.
					sendTelegram(GeniRSLP.createDongleGetArtTableRow(2));
					sendTelegram(GeniRSLP.createDongleGetDeviceKey((byte) 2));
					sendTelegram(GeniTelegram.makeConnectionRequest(DONGLE_ADDRESS_BYTE, (byte) 2));
					this.state = DT_STATE.RADIO_DIRECT_CONNECT_SENT;

				}
				return RSLP_RF_CONNECT_TIMEOUT;
			case RADIO_DIRECT_CONNECT_SENT:
				// Resends the connection request to handle 2 whenever nothing is outstanding.
				if (inDongleCount==0 && outgoingTelegramQueue.isEmpty()) {
					sendTelegram(GeniTelegram.makeConnectionRequest(DONGLE_ADDRESS_BYTE, (byte) 2));
				}
				return SEQNO_NOREPLY_TIMEOUT;
			case RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES:
				// Both branches rescan; BLE adds a status poll, while the other branch goes
				// straight to fetching rows past 2.
				if(geniDongleComm.isBleDongle()){
					this.state = DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_STATUS;
					sendTelegram(GeniRSLP.createGetDongleTimeCounter());
					sendTelegram(GeniRSLP.createDongleProtocolScanRadio());
					sendTelegram(GeniRSLP.createDongleProtocolScanRadioStatus(radioScanSeqNo));	
				}else{
					this.state = DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_ART;
					sendTelegram(GeniRSLP.createGetDongleTimeCounter());
					sendTelegram(GeniRSLP.createDongleProtocolScanRadio());
					moveArtRowFetchLimit();
					this.requestArtTableRows();	
				}				
				return RSLP_RF_CONNECT_TIMEOUT;
			case RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_STATUS:
				this.state = DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_ART;
				moveArtRowFetchLimit();
				this.requestArtTableRows();		
				return RSLP_RF_CONNECT_TIMEOUT;
			// Once the rows are fetched, the first later row sharing row 2's MAC receives row 2's
			// key, status and signal and is connected, and discovery ends. Without a match the
			// state stays put and the search repeats after 6 s.
			case RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_ART:
				lastArtRowRequested = art[this.artRowFetchLimit];
				if (lastArtRowRequested!=null && lastArtRowRequested.status!=0) {
					moveArtRowFetchLimit();
					this.requestArtTableRows();
					return SEQNO_NOREPLY_TIMEOUT;
				}
				byte[] macaddrunit2 = art[2].macAddr;
				for (int i = 3; i < artRowFetchLimit; i++) {
					// select the first later row with the same mac address as row 2.
					boolean match = arrayCompare(macaddrunit2,art[i].macAddr);
					if(match) {						
						Log.d(LOG, "Radio direct connect, selecting device on handle "+i+", copying key from row 2.");
						
						art[i].keyBytes=art[2].keyBytes;
						art[i].status=art[2].status;
						art[i].signalLevel=art[2].signalLevel;
						byte identifiedNodeAddr = (byte) i;
						sendTelegram(GeniRSLP.createDongleSetDeviceKey(identifiedNodeAddr, art[2].keyBytes));
						sendTelegram(GeniTelegram.makeConnectionRequest(DONGLE_ADDRESS_BYTE, identifiedNodeAddr));
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								deviceManager.onDeviceDiscoveryStopped();
							}
						});
						state = DT_STATE.KILL_ME;
						return SEQNO_NOREPLY_TIMEOUT;
					}
				}
			default:
				return SEQNO_NOREPLY_TIMEOUT;
			}
		}

		/**
		 * Compares over ar1's length only.
		 */
		private boolean arrayCompare(byte[] ar1, byte[] ar2) {
			for(int i=0;i<ar1.length;i++) {
				if(ar1[i] != ar2[i]) {
					return false;
				}
			}
			return true;
		}
		/**
		 * Advances past consecutive live rows and stops at the first unknown or status-0 row.
		 */
		private void moveArtRowFetchLimit() {
			while (true) {
				ArtRow limit = art[this.artRowFetchLimit];
				if (limit==null || limit.status==0) {
					return;
				}
				this.artRowFetchLimit++;
			}
		}

		/**
		 * Walks from the limit down to row 2. Rows with GENI address 0 are skipped, as are rows
		 * whose lastTimeUsed minus the dongle counter is negative: with counter 1000, 1200 is
		 * queried and 800 is skipped.
		 */
		void sendInitialRadioRequestsToPumps() {
			for (int i = artRowFetchLimit; 2<=i;i--) {
				ArtRow artRow = art[i];
				if (artRow!=null && artRow.status!=0) {
					if (artRow.geniAddr == 0) {
						Log.d(LOG,"Skipped artRow "+i+" as the row has geniAddr=0");
					} else if (artRow.lastTimeUsed-dongleTimeCounter>=0 && artRow.geniAddr != 0) {
						sendTelegram(GeniTelegram.makeRadioListQueryInitialTelegram(DONGLE_ADDRESS_BYTE, (byte) i));
					} else {
						Log.d(LOG,"Skipped artRow "+i+" as the row is too old. Age in ms="+(artRow.lastTimeUsed-dongleTimeCounter));
					}
				}
			}
		}

		/**
		 * Zeroing requestedCount lets each row be requested up to three times again.
		 */
		private void resetAllArtStatus() {
			for (int i = 0; i < MAX_ART_ROWS; i++) {
				ArtRow artRow = art[i];
				if (artRow!=null) {
					artRow.status = 0;
					artRow.requestedCount = 0;
				}
			}
		}

		/**
		 * Asks the dongle to clear its ART starting from row 0.
		 */
		protected void clearDongleArt() {
			sendTelegram(GeniRSLP.createDongleClearArtRow(0));
		}

		/**
		 * The loop runs once, so one row is requested per call. A placeholder row with status 0 is
		 * created so retries can be counted, and a row is requested at most three times.
		 */
		private void requestArtTableRows() {
			for (int i = 0; i < 1; i++) {
				if (artRowFetchLimit+i<MAX_ART_ROWS) {
					ArtRow artRow = art[artRowFetchLimit+i];
					if (artRow == null) {
						artRow = new ArtRow();
						art[artRowFetchLimit+i] = artRow;
					}
					if (artRow.status == 0 && ++artRow.requestedCount<=ART_RETRY_COUNT) {
						sendTelegram(GeniRSLP.createDongleGetArtTableRow(artRowFetchLimit+i));
					}
				}
			}
		}

		private void clearMyArt() {
			for(int i = 0; i<MAX_ART_ROWS;i++){
				art[i] = null;
			}
		}

		/**
		 * Only device telegrams are registered; a repeated put resets the count to 0.
		 */
		public void sendTelegramInDiscovery(GeniTelegram tgm) {
			if (tgm.getDestinationAddress()!=DONGLE_ADDRESS_BYTE) {
				tgmRetries.put(tgm,0);
			}
		}

		/**
		 * Returns true when discovery consumed the reply, which keeps it from the manager. During
		 * an IR scan, capability 33 or 28 selects algorithm 1 and anything else 0, then the pause
		 * begins. After a radio scan, matching replies trigger class 10 requests. During a direct
		 * connect, an empty reply stops discovery.
		 */
		public boolean telegramReceived(GeniTelegram req, GeniTelegram reply) {
			boolean sentForDiscoverycycle  = false;
			if (this.state==DT_STATE.IR_SCAN_FAMILY) {
				if (req!=null && req.isSamePayload(CONNECTION_REQUEST_PAYLOAD)) {
					if (req.getLength()!=reply.getLength()) {
						// Returns before the request leaves the retry map.
						return false;
					} else {
						Log.d(LOG, "Discovery: Got conReq reply, switch to PAUSE state.");
						int capability = reply.parseAsApduList().get(1).getDataByte(0);
						switch (capability) {
						case 33:
						case 28:
							setIRAlgorithm(1);
							break;
						default:
							setIRAlgorithm(0);
						}
						this.state = DT_STATE.IR_PAUSE;
						noearlierthan = SystemClock.uptimeMillis()+IR_BROADCAST_INTERVAL;
					}
				}
			}else if (this.state==DT_STATE.RADIO_SCAN_DONE) {
				if (req!=null && req.isSamePayload(GeniTelegram.makeRadioListQueryInitialTelegram((byte) 0, (byte) 0))) {
					if(reply.getLength()>4) {
						int destinationAddress = reply.getDestinationAddress();
						int arthandle = 0xff & destinationAddress;
						List<GeniAPDU> replApdu = reply.parseAsApduList();
						GeniAPDU apduProf1	= replApdu.get(1);
						int profiletype     = apduProf1.getDataByte(0);
						int radiochannel    = apduProf1.getDataByte(1);
						int subprofile      = 0x0f & (apduProf1.getDataByte(2) >> 4);
						Log.d(LOG, "Radio discovered device on handle "+arthandle
								+" of type ("+profiletype+","+radiochannel+","+subprofile+")");
						// Example with map {P: 3}: a reply from handle 5 on PAN P sends requests
						// for 5 and 3, then marks P with 0. A later handle 7 on P sends only its
						// own request, and handle 3 itself sends none.
						if ((profiletype==1 || profiletype==38) && (radiochannel==10||radiochannel==11 || radiochannel==2) && arthandle<MAX_ART_ROWS) {
							ArtRow artRow = art[arthandle];
							if (artRow!=null) {
								Integer needClass10ScanRequestingArtIdx = this.needForClass10ScanRequests.get(artRow.panid & 0xffff);
								if (needClass10ScanRequestingArtIdx!=null && needClass10ScanRequestingArtIdx!=arthandle) {
									sendTelegram(makeClass10GetMultiPumpConf(arthandle));
									if (needClass10ScanRequestingArtIdx>0) {
										sendTelegram(makeClass10GetMultiPumpConf(needClass10ScanRequestingArtIdx));
										needForClass10ScanRequests.put(artRow.panid & 0xffff, Integer.valueOf(0));
									}
								}
							}
						}
					}
				}
			}else if (this.state==DT_STATE.RADIO_DIRECT_CONNECT_SENT) {
				if (req!=null && req.isSamePayload(CONNECTION_REQUEST_PAYLOAD)) {

					// An empty reply means no device answered the direct connect.
					if(reply.getLength() == 2){
						Log.d(LOG, "While DIRECT connect, gave up waiting for reply. Sending stopDeviceDiscovery to clients.");
						stopDeviceDiscovery();
					}else{
						int destinationAddress = reply.getDestinationAddress();
						int arthandle = 0xff & destinationAddress;
						List<GeniAPDU> replApdu = reply.parseAsApduList();
						GeniAPDU apduProf1	= replApdu.get(1);
						int profiletype     = apduProf1.getDataByte(0);
						int radiochannel    = apduProf1.getDataByte(1);
						int subprofile      = 0x0f & (apduProf1.getDataByte(2) >> 4);

						Log.d(LOG, "Radio direct connect device on handle "+arthandle
								+" of type ("+profiletype+","+radiochannel+","+subprofile+")");
						// Only profile 37 on channel 1 moves on to the subprofile scan.
						if (profiletype==37 && radiochannel==1) {
							this.state = DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES;
							sentForDiscoverycycle  = true;
						}
					}
				}
			}else if (this.state==DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES || this.state==DT_STATE.RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_ART) {
				// Every reply during the subprofile states stays inside discovery.
				sentForDiscoverycycle = true;
			}
			// Any reply to a request ends its discovery retries.
			tgmRetries.remove(req);
			return sentForDiscoverycycle;
		}
	}

	/**
	 * Milliseconds a radio connect status poll may wait for a reply.
	 */
	private static final int RSLP_RF_CONNECT_STATUS = 500;

	/**
	 * Milliseconds between IR broadcasts; it also lengthens the post-set pause after radio key
	 * sets.
	 */
	private static final int IR_BROADCAST_INTERVAL = 2000;

	/**
	 * KILL_ME ends the discovery loop; an unlock thread only stores it.
	 */
	enum DT_STATE {
		IR, IR_SCAN_FAMILY, IR_PAUSE, RADIO, RADIO_RESCAN, RADIO_SCAN, RADIO_SCANNING, RADIO_QUERYING_ART,
		RADIO_SCAN_DONE, RADIO_DIRECT_CONNECT, RADIO_DIRECT_CONNECT_ACK, RADIO_DIRECT_CONNECT_SENT, RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES, KILL_ME, RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_ART,
		RADIO_DIRECT_CONNECT_SCAN_SUBPROFILES_STATUS
	}

	@Override
	public String getBusId() {
		return "BT-Dongle";
	}
	

	/**
	 * Local copy of one ART row. Status 0 marks a free or unfetched row, and status 1 counts as
	 * unlocked.
	 */
	static class ArtRow {
		byte status = 0;
		byte signalLevel = 0;
		byte geniAddr;
		short panid;
		short nwkid;
		byte[] macAddr;
		byte[] keyBytes;
		public int lastTimeUsed;
		byte requestedCount = 0;
	}

	/**
	 * Example: 0x040203 gives "4.2.3", and 0 gives "-".
	 */
	public String getDongleFirmwareVersion() {
		if (dongleFirmwareVersion==0) {
			return "-";
		} else {
			StringBuilder result = new StringBuilder();
			result.append(dongleFirmwareVersion >> 16);
			result.append(".");
			result.append((dongleFirmwareVersion >> 8) & 0xff);
			result.append(".");
			result.append(dongleFirmwareVersion & 0xff);
			return result.toString();
		}
	}

	public String getFirmwareVersionString() {
		if (firmwareVersion.equals("")) {
			return "-";
		} else {
			return firmwareVersion;
		}
	}

	public void sendWinkCommand(LdmDevice newDevice, boolean wink2) {
		// Requires the device address to be a GeniDeviceAddress, otherwise the cast throws.
		sendTelegram(GeniRSLP.createWinkCommand(((GeniDeviceAddress) newDevice.getAddress()).getDeviceHandle(), wink2));
	}

	public void sedDongleName(byte[] dongleNameBytes) {
		// The result arrives as a group 3 command 0x15 reply and shows in dongleNameChangedStatus.
		sendTelegram(GeniRSLP.createDongleSetBatteryName(dongleNameBytes));
	}

	public void cancelUnlockDevice(GeniDeviceListEntry entry) {
		// The entry is ignored; any pending radio connect in the dongle is cancelled.
		cancelConnectIfPending();
	}

	public void setIRAlgorithm(int algo) {
		// Example: with firmware 0x0300, nothing is sent and currentAlgorithm keeps its value.
		if (this.dongleFirmwareVersion>=0x0301 && algo!=this.currentAlgorithm) {
			sendTelegram(GeniRSLP.createSelectIRAlgorithm(algo));
			currentAlgorithm = algo;
		}
	}
	/**
	 * Hex bytes separated by spaces, for example "0A FF"; an empty array gives "".
	 */
	private String bytesToString(byte[] arr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			byte b=arr[i];
			if (i>0) sb.append(" ");
			hex(b, sb);
		}
		return sb.toString();
	}
	private void hex(byte b, StringBuilder sb) {
		String s = Integer.toHexString(0xff  & b);
		if (s.length()<2) {
			sb.append('0');
		}
		sb.append(s.toUpperCase());		
	}

	private void trace(String msg) {
	}
}
