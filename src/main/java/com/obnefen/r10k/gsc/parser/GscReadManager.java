/*
 * Reads a device's data into a GscDeviceState by exchanging GENI telegrams on a background thread
 * that the constructor starts. ReadFromPump looks up the product's file structure and fills a
 * shared queue with read telegrams: ids 0..255 for each class end that is not Back, plus two class
 * 10 requests. It then sends only the first telegram. Every reply, rejection or timeout reaches
 * the inner status handler, which sends the next queued telegram, so the queue drains through
 * callbacks while the reading thread only polls it. Replies are decoded per APDU into the Front or
 * Back GeniDeviceState named by the telegram's class end type, and the completion callback runs
 * once at the end.
 */
package com.obnefen.r10k.gsc.parser;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniMeasureString;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GscReadManager
{
	// Constants
	private static final String LOG = "GscReadManager";
	
	private static int class10ContinueDataId;
	private static int class10ContinueSubId;
	private static boolean class10ContinueTelegram;
	private static int class10ReceivedDataLength;

	// Members
	private final GscDeviceState gscDeviceState = new GscDeviceState();
	private GuiContext gc;
	/**
	 * The reading thread fills this queue and checks its size, while the handler callbacks remove
	 * from it, so it is synchronized. Every telegram is added before the first send.
	 */
	private List<ReadTelegramInfo> tgms = Collections.synchronizedList(new LinkedList<ReadTelegramInfo>());
	private final Runnable completed;
	/**
	 * Volatile because Cancel may set it from another thread while the reading thread and
	 * sendNextTelegram read it.
	 */
	private volatile boolean cancelled = false;

	public GscReadManager(GuiContext gc, final int family, final int unit_type, final int unit_version, Runnable completed)
	{
		this.gc = gc;
		this.completed = completed;

		// The thread starts only after gc and completed are assigned, so ReadFromPump sees both.
		new Thread()
		{
			@Override
			public void run()
			{
				ReadFromPump(family, unit_type, unit_version);
			}
		}.start();
	}

	public GscDeviceState getGscDeviceState()
	{
		return gscDeviceState;
	}

	public void ReadFromPump(int family, int unit_type, int unit_version)
	{
		// The cast runs before the hasCurrentDevice check, but device is dereferenced only when a
		// current device exists; otherwise the fixed handle 0x20 is used.
		GeniDevice device = (GeniDevice) this.gc.getCurrentDevice();

		byte deviceHandle;

		if (gc.hasCurrentDevice())
		{
			deviceHandle = device.getAddress().getDeviceHandle();
		}
		else
		{
			deviceHandle = (byte) 0x20;
		}

		try
		{
			try
			{
				GscFileStructureInfo gscFileStructureInfo = GscFileStructureFactory.getGSCFileStructureInfo(GscFileStructureFactory.getGSCDownloadProductName(family, unit_type, unit_version));

				// An empty product name means no structure is known. Nothing is queued, and the
				// finally block still runs the completion callback.
				if (!gscFileStructureInfo.getProductName().equals(""))
				{

					LdmMeasure m = this.gc.getCurrentMeasurements().getMeasureOrNoData(new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationDescription"));
					if (m != null)
					{
						String productDescription = m.getStringValue();

						// A null or empty description leaves the state's description unchanged.
						if (productDescription != null && productDescription.equals("") == false)
						{
							this.gscDeviceState.setDescription(productDescription);
						}
					}

					if (!gscFileStructureInfo.getCodeName().equals(""))
					{
						this.gscDeviceState.setCodeName(gscFileStructureInfo.getCodeName());
					}

					for (Map.Entry<Integer, GscFileClassEndInfo> gscfileClassEndInfo : gscFileStructureInfo.getFileStructures().entrySet())
					{
						GscFileClassEndInfo currentGscFileClassEndInfo = gscfileClassEndInfo.getValue();
						// Every class end is registered in the state, including Back ones, but
						// only the non-Back ones get read telegrams below.
						gscDeviceState.addGscFileClassEndInfo(currentGscFileClassEndInfo);
						if (currentGscFileClassEndInfo.getClassEndType() == GscClassEndType.Back)
						{
							continue;
						}

						int dataClass = currentGscFileClassEndInfo.getClassId();
						GscClassEndType classEndType = currentGscFileClassEndInfo.getClassEndType();

						// Twelve ids are requested per telegram. Class 7 uses one id per telegram
						// because each class 7 reply is decoded as a single string for that index.
						// Example: for a normal class, 256 ids make 21 full telegrams (ids 0..251)
						// and a final one with ids 252..255.
						int dataLength = 12;
						if (currentGscFileClassEndInfo.getClassId() == 7)
						{
							dataLength = 1;
						}

						// Query all ids 0..255 of the class, dataLength ids per telegram
						byte[] data = new byte[dataLength];
						int offset = 0;
						for (int x = 0; x < 256; x++)
						{
							data[offset++] = (byte) x;
							if (offset == dataLength)
							{
								GeniBuilder builder = new GeniBuilder(5, (byte) 39, (byte) 0x01, deviceHandle);
								builder.addAPDU((byte) dataClass, 0, data);
								GeniTelegram geniTelegram = builder.close().asTelegram();
								tgms.add(new ReadTelegramInfo(geniTelegram, classEndType));

								offset = 0;
							}
						}
						// Sends the trailing partial chunk trimmed to offset bytes, e.g. 4 ids
						// when 256 is split into chunks of 12.
						if (offset > 0)
						{
							GeniBuilder builder = new GeniBuilder(5, (byte) 39, (byte) 0x01, deviceHandle);
							builder.addAPDU((byte) dataClass, 0, Arrays.copyOf(data, offset));
							GeniTelegram geniTelegram = builder.close().asTelegram();
							tgms.add(new ReadTelegramInfo(geniTelegram, classEndType));
						}
					}

					// Add the class 10 data ids 53 and 63 to the query list
					List<Integer> classArray = new ArrayList<Integer>();
					classArray.add(53);
					classArray.add(63);
					// Each class 10 request carries the data id followed by a two-byte big-endian
					// sub id. Example: 53 with sub id 13 gives bytes {53, 0x00, 0x0D}, and 63 with
					// sub id 0 gives {63, 0, 0}. Both are tagged Front, so their replies go to the
					// front-end state.
					int reset = 13;

					for (Integer subID2 : classArray)
					{
						int subID = subID2;
						if (subID == 53)
						{
							reset = 13;
						}
						else if (subID == 63)
						{
							reset = 0;
						}
						GeniBuilder builder = new GeniBuilder(64, (byte) 39, (byte) 0x01, deviceHandle);
						byte[] d = new byte[3];
						d[0] = (byte) subID;
						d[1] = (byte) (reset >> 8);
						d[2] = (byte) reset;
						builder.addAPDU((byte) 10, 0, d);
						GeniTelegram geniTelegram = builder.close().asTelegram();
						tgms.add(new ReadTelegramInfo(geniTelegram, GscClassEndType.Front));
					}

					// Only this first send happens here. Each later telegram is sent from a
					// handler callback.
					sendNextTelegram();

					// Wait for requests to finish
					while (true)
					{
						// Returning here still runs completed through the finally block.
						if (cancelled)
							return;
						Log.d(LOG, "Tgms left=" + tgms.size());
						try
						{
							Thread.sleep(2 * 1000);
						}
						catch (InterruptedException ignore)
						{
						}
						// An empty queue only means the last telegram was sent, not that it was
						// answered, hence the long wait that follows.
						if (tgms.isEmpty())
						{
							break;
						}
					}
					// Give the replies to the last requests time to arrive
					try
					{
						Thread.sleep(50 * 1000);
					}
					catch (InterruptedException ignore)
					{
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure, including a missing structure or device, is only logged. The
				// finally block still signals completion.
				Log.d(LOG, ex.getMessage());
			}
		}
		finally
		{
			completed.run();
		}
	}

	public void Cancel()
	{
		cancelled = true;
	}

	/**
	 * Sends the next queued telegram, unless the queue is empty or reading
	 * has been cancelled.
	 */
	private void sendNextTelegram()
	{

		// If not done
		if ((tgms.size() > 0) && (cancelled == false))
		{
			// Create a telegram list with a single telegram
			List<GeniTelegram> tgmsList = new ArrayList<GeniTelegram>();
			ReadTelegramInfo current = tgms.remove(0);
			tgmsList.add(current.getGeniTelegram());

			// Send the telegram
			Log.d(LOG, "Sending " + current.getGeniTelegram());
			// A fresh handler carries this telegram's class end type, so its reply is stored in
			// the matching device state.
			gc.sendDirectTelegrams(tgmsList, new GeniReadLdmRequestSetStatusHandler(current.getGscClassEndType()), 1000);
		}
	}

	private class GeniReadLdmRequestSetStatusHandler implements LdmRequestSetStatusHandler
	{


		private GscClassEndType gscClassEndType;

		public GeniReadLdmRequestSetStatusHandler(GscClassEndType gscClassEndType)
		{
			this.gscClassEndType = gscClassEndType;
		}

		/**
		 * Selects the Front or Back device state that replies to this telegram are written to.
		 */
		public GeniDeviceState getGeniDeviceState()
		{
			return gscDeviceState.getGeniDeviceStates(gscClassEndType);
		}

		@Override
		public void requestCompleted()
		{
			//Nothing should happen on completed

		}

		@Override
		public void requestTimedOut()
		{
			Log.d(LOG, "****** TIMEOUT of complete request: Safesnapshot. Sending next request.");
			sendNextTelegram();
		}

		/**
		 * A rejected telegram still advances the queue so reading does not stall.
		 */
		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram reply)
		{
			sendNextTelegram();
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request)
		{
			sendNextTelegram();
			return false;
		}

		/**
		 * The next telegram is sent before parsing, so the mismatch exception below, or any parse
		 * failure, cannot stop the queue from draining.
		 */
		@Override
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues, boolean safesnapshot)
		{
			//Send next request
			sendNextTelegram();

			List<GeniAPDU> requestedAPDUs = request.parseAsApduList();
			List<GeniAPDU> receivedAPDUs = reply.parseAsApduList();

			if (requestedAPDUs.size() != receivedAPDUs.size())
			{
				throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			Iterator<GeniAPDU> receivedAPDUsIter = receivedAPDUs.iterator();
			GeniDeviceState deviceState = getGeniDeviceState();

			// Request and reply APDUs are paired by position. The size check above guarantees the
			// iterator never runs out.
			for (GeniAPDU apdu : requestedAPDUs)
			{
				GeniAPDU receivedAPDU = receivedAPDUsIter.next();

				int ack = receivedAPDU.getAcknowledgeCode();
				int requested_operation = apdu.getOperationSpecifier();
				int dataClass = apdu.getDataClass();

				if (ack == 0x00)
				{

					// No errors on this APDU, so we can parse the data

					if (requested_operation == 0x00)
					{
						if (dataClass == 0x07)
						{
							class10ContinueTelegram = false;

							// The index comes from the request's first byte. The whole reply data
							// field becomes the string for that index.
							byte indexByte = apdu.getDataByte(0);
							int length = receivedAPDU.getDataLength();
							byte[] tmpValue = new byte[length];
							for (int i = 0; i < length; i++)
							{
								tmpValue[i] = receivedAPDU.getDataByte(i);
							}

							String gms = GeniMeasureString.makeString(tmpValue);
							deviceState.setClass7String(indexByte, gms);

						}
						else if (dataClass == 0x0a)
						{
							// class10
							byte getReturnValue = receivedAPDU.getDataByte(0);
							// A first reply byte of 0x04 is treated as no data for this object.
							// Otherwise the ids are rebuilt from the request, e.g. {53, 0, 13}
							// gives dataId 53 and subId 13.
							if (getReturnValue != (byte) 0x04)
							{
								// data available

								int dataId = ((int) apdu.getDataByte(0)) & 0xFF;
								int subId = (((int) apdu.getDataByte(1)) & 0xFF) << 8;
								subId |= ((int) apdu.getDataByte(2)) & 0xFF;

								// The first reply for a given dataId/subId pair marks class 10
								// data as available and records the initial telegram as sent.
								// Later replies only update the bytes.
								if (gscDeviceState.getFrontEndGeniDeviceState().findClass10DataObject(dataId, subId) == null)
								{
									gscDeviceState.setClass10DataObjectAvailable(true);

									gscDeviceState.getFrontEndGeniDeviceState().setClass10InitialTelegramSent(dataId, subId);
									gscDeviceState.getFrontEndGeniDeviceState().setClass10Bytes(dataId, subId, receivedAPDU);
								}
								else
								{
									gscDeviceState.getFrontEndGeniDeviceState().setClass10Bytes(dataId, subId, receivedAPDU);
								}
							}
						}
						else if (dataClass > 0x07)
						{
							// Covers classes above 7 other than 10. Each requested id gets an
							// extended value read at the same position in the reply and stored as
							// a long.
							class10ContinueTelegram = false;
							for (int i = 0; i < apdu.getDataLength(); i++)
							{
								byte dc = apdu.getDataByte(i);
								long longVal = receivedAPDU.getExtendedValueAtIndex(receivedAPDU, i);
								GeniValueAddress gva = new GeniValueAddress((byte) dataClass, dc);
								Log.d(LOG, "12_15At " + i + " gva=" + gva + " reply=" + longVal);
								deviceState.setLong(gva, longVal);
							}
						}
						else
						{
							// Classes below 7 return one byte per requested id, at the same
							// position as in the request.
							class10ContinueTelegram = false;
							// Classes below 7
							for (int i = 0; i < apdu.getDataLength(); i++)
							{
								byte dc = apdu.getDataByte(i);
								byte dr = receivedAPDU.getDataByte(i);
								deviceState.setByte(new GeniValueAddress((byte) dataClass, dc), dr);
							}
						}
					}
					else if (requested_operation == 0x03)
					{
						List<GeniInfoUnit> infoUnits = receivedAPDU.parseAllInfo();

						for (int i = 0; i < apdu.getDataLength(); i++)
						{
							if (i < infoUnits.size())
							{
								GeniInfoUnit giu = infoUnits.get(i);
							}
						}

					}

				}
				else if (ack == 0x01)
				{
					Log.e(LOG, "Reply had a ACK of 1: Data Class unknown, reply APDU data field will be empty. req:" + request.toString() + ". Reply: " + reply.toString());

				}
				else if (ack == 0x02)
				{
					// Masks the byte to its unsigned value 0..255 for logging.
					int badInfoValue = (int) receivedAPDU.getDataByte(0);
					badInfoValue &= 0xFF;
					Log.e(LOG, "Reply had a ACK of 2: First unknown field " + badInfoValue + ". req:" + request.toString() + ". Reply: " + reply.toString());
				}
				else if (ack == 0x03)
				{
					Log.e(LOG, "Reply had a ACK of 3: Operation illegal or Data Class write buffer is full, APDU data field will be empty. req:" + request.toString() + ". Reply: " + reply.toString());
				}
				else
				{
					Log.e(LOG, "Reply had a nonzero ACK. Skipping apdu. req:" + request.toString() + ". Reply: " + reply.toString());

				}
			}
			// The reply is returned unchanged.
			return reply;
		}

	}

	/**
	 * Pairs a queued telegram with the class end whose device state should receive its reply.
	 */
	private class ReadTelegramInfo
	{
		private GeniTelegram geniTelegram;
		private GscClassEndType gscClassEndType;

		public ReadTelegramInfo(GeniTelegram geniTelegram, GscClassEndType gscClassEndType)
		{
			this.geniTelegram = geniTelegram;
			this.gscClassEndType = gscClassEndType;
		}

		public GeniTelegram getGeniTelegram()
		{
			return geniTelegram;
		}

		public GscClassEndType getGscClassEndType()
		{
			return gscClassEndType;
		}
	}

}
