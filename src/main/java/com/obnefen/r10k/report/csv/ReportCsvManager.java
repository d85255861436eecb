/*
 * Requests a set of GENI values from the current device and records the replies. initMethod builds
 * the address list: every id from 0 to 255 of each class in requiredValue when either LdmUtils
 * product check matches, otherwise the keys of the address-to-URI map passed in. sendRequestGroup
 * packs these addresses into telegrams and sends them with the whole GUI disabled. The nested
 * status handler enables the GUI again when the request set completes or times out. For each reply
 * it stores acknowledged values in the shared GeniDeviceState and builds a GeniValue in mValues
 * for each requested address that has a URI in mVal.
 */
package com.obnefen.r10k.report.csv;

import android.util.Log;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.WriteSelectedPumpProfileWidget;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniMeasureString;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmNodeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReportCsvManager {

	String TAG = "ReportCsvManager";

	/**
	 * Filled only by geniReply, keyed by the requested address.
	 */
	HashMap<GeniValueAddress, GeniValue> mValues = new HashMap<GeniValueAddress, GeniValue>();
	/**
	 * The constructor replaces this empty map with the caller's map itself. That map selects the
	 * addresses to request in the default branch and decides which replies become GeniValues.
	 */
	HashMap<GeniValueAddress, String> mVal = new HashMap<GeniValueAddress, String>();

	/**
	 * Data classes requested in full: 6 classes × 256 ids gives 1536 addresses.
	 */
	int[] requiredValue = { 2, 4, 11, 12, 14, 15 };

	GuiContext gc = null;
	GeniDeviceState deviceState = null;

	public ReportCsvManager(GuiContext gc, HashMap<GeniValueAddress, String> vallst) {
		this.gc = gc;
		mVal = vallst;
		deviceState = gc.getGeniDeviceState();

	}

	public void initMethod() {
		// Magna1 and RedWolf products get every id of the required data classes requested
		if (LdmUtils.isMagna1(gc.getCurrentMeasurements())
				|| LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
			List<GeniValueAddress> codes = new ArrayList<GeniValueAddress>();
			for (int i = 0; i < requiredValue.length; i++) {
				for (int j = 0; j < 256; j++) {
					GeniValueAddress newValue = new GeniValueAddress(requiredValue[i], j);
					codes.add(newValue);
				}
			}

			sendRequestGroup(codes);
		} else {
			List<GeniValueAddress> codes = new ArrayList<GeniValueAddress>();
			// In this branch only addresses that have a URI are requested.
			for (GeniValueAddress gv : mVal.keySet()) {
				codes.add(gv);
			}
			sendRequestGroup(codes);
		}
	}

	private void sendRequestGroup(List<GeniValueAddress> codes) {
		GeniDevice dev = null;
		// Default handle when no device is selected; otherwise the current device's handle is
		// used.
		byte mca = (byte) 0x20;
		if (gc.hasCurrentDevice()) {
			dev = (GeniDevice) gc.getCurrentDevice();
			mca = dev.getAddress().getDeviceHandle();
		}

		// The first argument depends on the BLE connection flag. Telegram limits come from the
		// device, or are null when none is selected.
		GeniTgmBuilder builder = new GeniTgmBuilder((R10KApplication.bleConnectionStatus) ? (byte) 0xF8:1,mca, (dev != null) ? dev.getTelegramLimits(): null);
		builder.appendGetApdus(codes);

		// getTelegrams returns a list, so the requested addresses can span several telegrams.
		List<GeniTelegram> reqs = builder.getTelegrams();
		// Stays disabled until the handler's requestCompleted or requestTimedOut runs;
		// telegramRejected and telegramTimedOut leave it disabled.
		gc.setDisableEntireGui(true);

		SendCsvReqStatusHandler handler = new SendCsvReqStatusHandler(null);
		
		gc.sendDirectTelegrams(reqs, handler, 1000);
	}

	private class SendCsvReqStatusHandler implements LdmRequestSetStatusHandler {

		String TAG = "SendCsvReqStatusHandler";
		WriteSelectedPumpProfileWidget.TelegramListener mTelListener;

		public SendCsvReqStatusHandler(WriteSelectedPumpProfileWidget.TelegramListener teleListener) {
			mTelListener = teleListener;
		}

		@Override
		public void requestCompleted() {
			Log.d(TAG, "requestCompleted");
			gc.setDisableEntireGui(false);

		}

		@Override
		public void requestTimedOut() {
			Log.d(TAG, "requestTimedOut");
			gc.setDisableEntireGui(false);

		}

		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
			Log.d(TAG, "telegramRejected");

		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request) {
			Log.d(TAG, "telegramTimedOut");
			// Returns false for every per-telegram timeout.
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply,
				LdmValues values, boolean atLeastOneMeasureChanged) {

			// Request and reply APDUs are paired by position, so a count mismatch is rejected
			// before the loop.
			List<GeniAPDU> _requests = request.parseAsApduList();
			List<GeniAPDU> _responses = reply.parseAsApduList();

			// Defensive checks...
			if (_requests.size() != _responses.size()) {
				throw new IllegalStateException(
						"Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			Iterator<GeniAPDU> _setResponsesIter = _responses.iterator();
			for (GeniAPDU set_apdu : _requests) {
				GeniAPDU get_response = _setResponsesIter.next();

				// APDU codes for the current APDU iteration.
				int _acknowledge_code = get_response.getAcknowledgeCode();
				int _operation_specifier = set_apdu.getOperationSpecifier();
				int _data_class = set_apdu.getDataClass();

				// Skip APDUs that were not acknowledged or have another operation specifier.
				if (_acknowledge_code == 0
						&& _operation_specifier == 0) {

					// Store the reply values in the device state; data class 9 is not stored.
					if (_data_class != 0x09) {
						// String class: store the string in the device state.
						if (_data_class == 7) {
							// The string index comes from the request's first data byte, and the
							// reply's whole data becomes the string.
							byte apdu_index = set_apdu.getDataByte(0);
							int data_byte_count = get_response.getDataLength();
							byte[] string_bytes = new byte[data_byte_count];
							for (int s = 0; s < string_bytes.length; s++) {
								string_bytes[s] = get_response.getDataByte(s);
							}
							String measureString = GeniMeasureString
									.makeString(string_bytes);
							deviceState.setClass7String(apdu_index, measureString);
						} else if (_data_class > 7) {
							// Classes above 7 carry extended values.
							int value_count = set_apdu.getDataLength();
							for (int i = 0; i < value_count; i++) {
								byte record = set_apdu.getDataByte(i);
								long get_answer = get_response
										.getExtendedValueAtIndex(get_response, i);
								GeniValueAddress gva = new GeniValueAddress(
										(byte) _data_class, record);
								Log.d(TAG, "At " + i + " gva=" + gva
										+ " reply=" + get_answer);
								deviceState.setLong(gva, get_answer);
							}
						} else {
							// One reply byte per requested id, taken in the same order.
							int byte_count = set_apdu.getDataLength();

							for (int i = 0; i < byte_count; i++) {
								byte record = set_apdu.getDataByte(i);
								byte get_answer = get_response.getDataByte(i);
								GeniValueAddress gva = new GeniValueAddress(
										_data_class, record);
								deviceState.setByte(gva, get_answer);
							}
						}
					}

					// Create a GeniValue for every requested address that has a URI in mVal.
					for (int d = 0; d < set_apdu.getDataLength(); d++) { 
						int record = set_apdu.getDataByte(d);
						final GeniValueAddress gva = new GeniValueAddress(_data_class, record);
						if (mVal.containsKey(gva)) { 
							// The URI from mVal names both the new node and the value.
							LdmNodeImpl node = new LdmNodeImpl(null,mVal.get(gva));
							GeniValue value = new GeniValue(node,mVal.get(gva), gva);
							mValues.put(gva, value);
						} else {
							Log.d(TAG, gva+ " Not in URI");
						}
					}

				}
			}
			// Returns null for every reply.
			return null;
		}

	}
}
