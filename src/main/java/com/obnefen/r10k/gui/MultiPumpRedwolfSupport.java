/*
 * Builds a linked chain of request sets that makes the current pump a multi-pump master and sets
 * up the given slave pumps. The main method reads the current unit address, network id and PAN id,
 * picks free values for the master and the slaves with the selectUnique helpers, and draws a
 * random 256-bit network key. It then appends requests through doChain, which links them via
 * chainHead and chainTail. Each slave first receives the full member table and then its own
 * address, key, mode, PAN id and network id. The master then receives the table, a raw 0x2E APDU
 * and its own key, mode and PAN id, and an empty telegram follows every request.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType71;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;

public class MultiPumpRedwolfSupport
{
	private static final String LOG = "MultiPumpRedwolfSupport";

	/**
	 * doChain applies this as the per-telegram timeout of every chained request, the empty
	 * telegrams included.
	 */
	private static final int LONGER_TIMEOUT = 4000;
	private final GuiContext gc;

	public MultiPumpRedwolfSupport(GuiContext gc)
	{
		this.gc = gc;
	}

	/**
	 * Returns the head of a fresh chain with four requests per slave plus six for the master, so
	 * two slaves give 14 and no slaves give 6. slaveDevices, slaveGeniAddrs and slaveNwkIds are
	 * index-aligned.
	 */
	public LdmRequestSet configureCurrentAsMasterGivenSlaveUnlocked(GeniDevice master,
																	final List<LdmDevice> slaveDevices,
																	LdmOptionValue tpMode,
																	Collection<GeniDeviceListEntry> allKnownDevices,
																	boolean configureRadio)
	{
		final int slaves = slaveDevices.size();

		// Drops any chain from an earlier call, so the returned head holds only this setup.
		chainHead = chainTail = null;
		LdmValues values = gc.getCurrentMeasurements();
		int myGeniAddr = (int)values.getMeasure(LdmUris.UNITADDRESS).getScaledValue();
		int myGeniNWKId = (int)values.getMeasure(LdmUris.GENIAIR_NWK_ID).getScaledValue();
		// The PAN id is chosen before any address: it is the next value above the current one that
		// no known device uses.
		int myPANAddr = selectUniqueSlavePANAddr(allKnownDevices, (int)values.getMeasure(LdmUris.GENIAIR_PAN_ID).getScaledValue());

		final int slaveGeniAddrs[] = new int[slaves];
		final int slaveNwkIds[] = new int[slaves];
		// The slave array is still all zeros here and candidates are never 0, so only known
		// devices can reject this address. For example, unit address 5 with no known device at
		// genibus 37 gives 6.
		myGeniAddr = selectUniqueSlaveGeniAddr(allKnownDevices, slaveGeniAddrs, myGeniAddr);

		for (int slv = 0; slv < slaves; ++slv)
		{
			// Each slave search starts from the master address and skips the slots already filled,
			// so every slave gets a distinct address.
			slaveGeniAddrs[slv] = selectUniqueSlaveGeniAddr(allKnownDevices, slaveGeniAddrs, myGeniAddr);
			// Slave network ids start from the master's current id, and the master's own id is
			// left unchanged.
			slaveNwkIds[slv] = selectUniqueSlaveNWKAddr(allKnownDevices, slaveNwkIds, myGeniNWKId);
		}

		// Must be set before any setupKey call, which reads all four words.
		rawkeyBits = makeRandomKey();

		final GeniClass10ValueType71 myMemberObjects[] = new GeniClass10ValueType71[1 + slaves];
		// In the example, 6 becomes 37, and the 0x2E APDU below uses this shifted value.
		myGeniAddr += 31; // From base 0 to base 31 for setup messages to genibus.

		// Index 0 of the table is the master, and indexes 1..slaves follow the order of
		// slaveDevices.
		myMemberObjects[0] = new GeniClass10ValueType71(master, new LdmUriImpl("/Pump/multi/mp_member_object/0"), 0, myGeniAddr, configureRadio);
		for (int i = 0; i < slaves; ++i)
		{
			myMemberObjects[1 + i] =
					new GeniClass10ValueType71(master, new LdmUriImpl("/Pump/multi/mp_member_object/" + (1 + i)), 1 + i, slaveGeniAddrs[i]
							+ 31, configureRadio);
		}
		for (int i = 0; i < slaves; i++)
		{
			final LdmDevice slaveDevice = slaveDevices.get(i);
			LdmRequestSet ldmRequestSet = new LdmRequestSet();
			ldmRequestSet.setNoPiggyBackPoll(true);
			ldmRequestSet.setTargetDevice(slaveDevice);
			// Every slave gets the whole member table, with the master entry included.
			for (GeniClass10ValueType71 obj : myMemberObjects)
				ldmRequestSet.setObject(obj.getModelNode(), obj);
			doChain(ldmRequestSet);
			addEmptyTelegram();
			ldmRequestSet = new LdmRequestSet();
			ldmRequestSet.setNoPiggyBackPoll(true);
			ldmRequestSet.setTargetDevice(slaveDevice);
			// Slaves get the unshifted unit address, while the table holds the +31 form.
			ldmRequestSet.setScaled(LdmUris.UNITADDRESS, slaveGeniAddrs[i]);
			setupKey(ldmRequestSet);
			ldmRequestSet.setOption(LdmUris.TPMODEURI, tpMode);
			// All pumps share the master's PAN id, and each slave gets its own network id.
			makeSlaveSetupNwkAndPanIdRequest(ldmRequestSet, slaveNwkIds[i], myPANAddr);
			doChain(ldmRequestSet);
			addEmptyTelegram();
		}


		// By now we found addresses for this master and slave pump, and send the filled network table to all pumps.
		LdmRequestSet ldmRequestSet = new LdmRequestSet();
		// The master-side requests from here on set no target device.
		ldmRequestSet.setNoPiggyBackPoll(true);
		for (GeniClass10ValueType71 obj : myMemberObjects)
			ldmRequestSet.setObject(obj.getModelNode(), obj);
		doChain(ldmRequestSet);
		addEmptyTelegram();
		APDUBuilder apdu = new APDUBuilder(4, 2);
		apdu.addByte((byte)0x2E); // Command number given directly.
		apdu.addExtendedBytes(myGeniAddr);
		ldmRequestSet = new LdmRequestSet();
		ldmRequestSet.setGeniApdu(apdu);
		ldmRequestSet.setNoPiggyBackPoll(true);
		doChain(ldmRequestSet);
		addEmptyTelegram();
		ldmRequestSet = new LdmRequestSet();
		ldmRequestSet.setNoPiggyBackPoll(true);
		ldmRequestSet.setOption(LdmUris.TPMODEURI, tpMode);
		// The master gets the same key as every slave.
		setupKey(ldmRequestSet);
		ldmRequestSet.setScaled(LdmUris.GENIAIR_PAN_ID, myPANAddr);
		doChain(ldmRequestSet);
		addEmptyTelegram();

		return chainHead;
	}

	private void addEmptyTelegram()
	{// Chains an empty telegram between requests.
		// This is chained through doChain, so it also gets the longer timeout.
		APDUBuilder apdu = new APDUBuilder(9, 0);
		apdu.addByte((byte)0x00);// Just as NOP...
		LdmRequestSet empty = new LdmRequestSet();
		empty.setGeniApdu(apdu);
		empty.setNoPiggyBackPoll(true);
		doChain(empty);
	}

	/**
	 * Head and tail of the singly linked chain that doChain builds. The tail is meaningful only
	 * while the head is non-null.
	 */
	protected LdmRequestSet chainHead, chainTail;


	/**
	 * Appends req after the tail with setNextLdmRequest, or starts the chain when it is empty, so
	 * the call order is the chain order.
	 */
	protected void doChain(LdmRequestSet req)
	{
		req.setTimeoutPrTelegram(LONGER_TIMEOUT);
		if (chainHead == null)
		{
			chainHead = chainTail = req;
		}
		else
		{
			chainTail.setNextLdmRequest(req);
			chainTail = req;
		}
	}


	/**
	 * The 256-bit network key as four longs, paired by index with keyUris.
	 */
	protected long[] rawkeyBits;


	/**
	 * Draws four longs from a SHA1PRNG SecureRandom. If that algorithm is unavailable, the checked
	 * exception is rethrown unchecked.
	 */
	protected long[] makeRandomKey()
	{
		final long[] keyRawBits = new long[4];
		try
		{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			for (int i = 0; i < 4; ++i)
				keyRawBits[i] = sr.nextLong();
		}
		catch (final NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}

		return keyRawBits;
	}


	/**
	 * Increments the candidate until no known device has the genibus byte address candidate+31 and
	 * no entry of slaveUnitAdresses equals it. A candidate above 199 wraps to 1, and the method
	 * returns the unit address, not the +31 form.
	 */
	protected int selectUniqueSlaveGeniAddr(Collection<GeniDeviceListEntry> allKnownDevices, final int[] slaveUnitAdresses, int myGeniAddr)
	{
		// Unit addresses 1..199; the genibus address is the unit address plus 31.
		boolean done = false;
		while (!done)
		{
			done = true;
			myGeniAddr++;
			if (myGeniAddr > 199) myGeniAddr = 1; // wrap around, skipping 0
			for (GeniDeviceListEntry dev : allKnownDevices)
			{
				Log.d(LOG, "Looking for unique addr, my=" + (myGeniAddr + 31) + ", other=" + (dev.getAddress().getGeniByteAddress() & 0xff));
				if ((dev.getAddress().getGeniByteAddress() & 0xff) == myGeniAddr + 31)
				{
					done = false;
				}
			}
			for (int slv : slaveUnitAdresses)
			{
				if (slv == myGeniAddr)
				{
					done = false;
				}
			}
		}
		Log.d(LOG, "Chose unique addr=" + (myGeniAddr + 31));
		return myGeniAddr;
	}


	/**
	 * Searches 1..65532 the same way, but checks only the PAN ids of known devices and stops
	 * scanning at the first clash. For example, 65532 advances to 65533, which wraps to 1.
	 */
	protected int selectUniqueSlavePANAddr(Collection<GeniDeviceListEntry> allKnownDevices, int myPANAddr)
	{
		boolean done = false;
		while (!done)
		{
			done = true;
			myPANAddr++;
			if (myPANAddr > 65532 || myPANAddr < 1) myPANAddr = 1; // wrap around, skipping 0
			for (GeniDeviceListEntry dev : allKnownDevices)
			{
				Log.d(LOG, "Looking for unique PANid, my=" + Integer.toHexString(myPANAddr) + ", other=" + Integer.toHexString(dev.getNetworkId()));
				if (dev.getDevicePanId() == myPANAddr)
				{
					done = false;
					break;
				}
			}
		}
		Log.d(LOG, "Chose unique PANid=" + Integer.toHexString(myPANAddr));
		return myPANAddr;
	}


	/**
	 * Works like the PAN search but also rejects ids already in slaveNwkIds. Unfilled zero slots
	 * never match, because candidates are at least 1.
	 */
	protected int selectUniqueSlaveNWKAddr(Collection<GeniDeviceListEntry> allKnownDevices, final int[] slaveNwkIds, int myGeniNWKId)
	{
		boolean done = false;
		while (!done)
		{
			done = true;
			myGeniNWKId++;
			if (myGeniNWKId > 65532 || myGeniNWKId < 1) myGeniNWKId = 1; // wrap around, skipping 0
			for (GeniDeviceListEntry dev : allKnownDevices)
			{
				Log.d(LOG, "Looking for unique nwkid, my=" + Integer.toHexString(myGeniNWKId) + ", other=" + Integer.toHexString(dev.getNetworkId()));
				if (dev.getNetworkId() == myGeniNWKId)
				{
					done = false;
				}
			}
			for (int otherNWKId : slaveNwkIds)
			{
				if (otherNWKId == myGeniNWKId)
				{
					done = false;
				}
			}
		}
		Log.d(LOG, "Chose unique nwkid=" + Integer.toHexString(myGeniNWKId));
		return myGeniNWKId;
	}

	protected final static LdmUri keyUris[] =
	{
	new LdmUriImpl("/Radio/geniair_nwk_key/0"),
	new LdmUriImpl("/Radio/geniair_nwk_key/1"),
	new LdmUriImpl("/Radio/geniair_nwk_key/2"), new LdmUriImpl("/Radio/geniair_nwk_key/3"), };


	/**
	 * Writes each key word as raw bits to the matching key URI, so rawkeyBits must hold at least
	 * four entries.
	 */
	protected void setupKey(LdmRequestSet req)
	{
		for (int i = 0; i < keyUris.length; ++i)
			req.setRawBits(keyUris[i], rawkeyBits[i]);
	}


	protected void makeSlaveSetupNwkAndPanIdRequest(LdmRequestSet slaveSetup, int slaveNWKAddr, int myPANAddr)
	{
		slaveSetup.setScaled(LdmUris.GENIAIR_PAN_ID, myPANAddr);
		slaveSetup.setScaled(LdmUris.GENIAIR_NWK_ID, slaveNWKAddr);
	}
}
