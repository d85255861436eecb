/*
 * Polls GENI devices by turning scheduled poll items into request telegrams per device. If
 * R10KApplication.bleConnectionStatus is false the telegrams go through the device manager's
 * direct send; if it is true they go through its BLE receiver. makePollTelegrams resolves each
 * poll item's URIs to value addresses through the device's mapping registry. Along the way,
 * workaround telegrams are collected into the per-device telegram map and URIs without an address
 * into a shared nonGeniItems list. A per-device status handler, on completion, adds constant and
 * DCD-derived values for those URIs, notifies observers and fires each poll item's completion
 * callback; on timeout it fires timedOut instead. The handler also rebuilds and resends a request
 * when reply APDUs carry acknowledge code 2.
 */
package com.obnefen.r10k.ldm.geni;

import android.util.Log;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.devs.GeniDeviceModelWorkarounds;
import com.obnefen.r10k.ldm.impl.LdmBooleanMeasure;
import com.obnefen.r10k.ldm.impl.LdmConstantMeasure;
import com.obnefen.r10k.ldm.impl.LdmNodeConstImpl;
import com.obnefen.r10k.ldm.impl.LdmNodeDCDImpl;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmPollManager;
import com.obnefen.r10k.ldm.impl.LdmPollTableImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeniPollManager<A extends GeniDeviceAddress, D extends GeniDevice>
		extends LdmPollManager
{

	private static final String				LOG					= "GeniPollManager";
	/**
	 * Timeout passed to sendDirectTelegrams for each telegram, both for regular polls and for
	 * resends from geniReply.
	 */
	private static final int				POLL_TIMEOUT_PR_TELEGRAM	= 2500;
	private final GeniDeviceManager<A, D>	devMan;

	GeniPollManager(GeniDeviceManager<A, D> devMan, LdmPollTableImpl pollTable2)
	{
		super(pollTable2);
		this.devMan = devMan;
	}

	/**
	 * Reports idle only when the device manager has zero outstanding requests.
	 */
	@Override
	protected boolean isSystemIdle()
	{
		return devMan.getNumberOfOutstandingRequests() == 0;
	}

	@Override
	protected void doPoll(List<LdmPollItem> pollableItems) throws IOException
	{
		
		// Filled once by makePollTelegrams and shared by every device's handler. Each handler
		// therefore evaluates all non-GENI URIs against its own device's registry.
		final List<LdmUri> nonGeniItems = new ArrayList<LdmUri>();
		
		Map<D, List<GeniTelegram>> telegramLookup = makePollTelegrams( pollableItems, nonGeniItems );
		Iterator<Map.Entry<D, List<GeniTelegram>>> iterator = telegramLookup.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry<D, List<GeniTelegram>> entry = iterator.next();
			D device = entry.getKey();
			List<GeniTelegram> telegrams = entry.getValue();
			// A device with an empty telegram list is completed at once without any send, so its
			// non-GENI values are still evaluated and its poll callbacks still fire.
			if (telegrams.isEmpty()) {
				new GeniPollManagerStatusHandler(telegrams, device, pollableItems, nonGeniItems).requestCompleted();
				continue;
			}
			if (!R10KApplication.bleConnectionStatus) {
				// A device with no telegrams was completed above, without sending anything.
				if (!telegrams.isEmpty()) {
					GeniPollManagerStatusHandler statusHandler = new GeniPollManagerStatusHandler(telegrams, device, pollableItems, nonGeniItems);
					// An IOException here leaves doPoll, so devices later in the map are not sent
					// this round.
					devMan.sendDirectTelegrams(device, telegrams, statusHandler, POLL_TIMEOUT_PR_TELEGRAM);
				}
			} else {
				// On the BLE path, any exception from the receiver is logged and turned into
				// requestTimedOut, so this device's poll items still get a timedOut callback.
				GeniPollManagerStatusHandler statusHandler = new GeniPollManagerStatusHandler(telegrams, device, pollableItems, nonGeniItems);
				try {
					if (!telegrams.isEmpty()) {
						devMan.getBleReceiver().doPoll(telegrams, statusHandler);
					}
				} catch (Exception e) {
					Log.e("Error", "Exception in " + e.getMessage());
					statusHandler.requestTimedOut();
				}
			}
		}

	}


	/**
	 * Returns device to telegrams. Built poll telegrams come first and any workaround telegrams
	 * for that device follow them. Every device with a registry gets an entry, even one left with
	 * an empty list.
	 */
	Map<D, List<GeniTelegram>> makePollTelegrams(List<LdmPollItem> pollableItems, List<LdmUri> nonGeniItems )
	{
		Map<D, List<GeniTelegram>> devTgm = new HashMap<D, List<GeniTelegram>>();


		/*
		 * devTgm is passed to the calculation of the adresses, so
		 * the objects need not be traversed twice.
		 */
		Map<D, List<GeniValueAddress>> devLookup = calculateGeniAdressesToPoll(pollableItems, nonGeniItems, devTgm);
		
		
		// Create telegrams for direct connections.
		// --------------------------------------------
		
		Iterator<Map.Entry<D, List<GeniValueAddress>>> iterator = devLookup.entrySet().iterator();

		while (iterator.hasNext()) {

			Map.Entry<D, List<GeniValueAddress>> entry = iterator.next();

			D device = entry.getKey();
			List<GeniValueAddress> addresses = entry.getValue();

			// Filter out class3 addresses.
			removeClass3AndClass10Addresses( addresses );
			
			GeniTgmBuilder telegramBuilder;
			
			// The first builder byte is 0xF8 on the BLE path and 0x01 on the direct path; the
			// device handle and the device's telegram limits are passed through.
			if(R10KApplication.bleConnectionStatus) {
				telegramBuilder = new GeniTgmBuilder((byte)0xF8, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
			}else {
				telegramBuilder = new GeniTgmBuilder((byte) 0x01, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
			}

			// Allow the workaround to configure the telegram builder
			// -------------------------------------------------------------
			GeniDeviceModelWorkarounds workarounds = device.getWorkarounds();
			// Workarounds configure the builder before any APDU is appended, so their settings
			// apply to every telegram built for this device.
			if( workarounds != null ){
				workarounds.configureGeniTgmBuilder( telegramBuilder );
			}

			// Info APDUs are appended before the get APDUs for the same addresses.
			appendInfoApdusEveryDynamic( telegramBuilder, device, addresses);				
			telegramBuilder.appendGetApdus( addresses);

			List<GeniTelegram> telegrams = telegramBuilder.getTelegrams();
			// Workaround telegrams gathered during address calculation are appended, then this
			// combined list replaces the map entry.
			List<GeniTelegram> tgmPart = devTgm.get(device);
			if (tgmPart != null) {
				telegrams.addAll(tgmPart);
			}
			devTgm.put( device, telegrams );
		}

		return devTgm;
	}

	/**
	 * Removes data class 3 addresses in place through the iterator, which changes the list stored
	 * in devLookup.
	 */
	private void removeClass3AndClass10Addresses(List<GeniValueAddress> addresses) {
		for( Iterator<GeniValueAddress> i = addresses.iterator(); i.hasNext(); ){
			GeniValueAddress a = i.next();
			if (a.getDataClass() == 3) {
				i.remove();
			}
		}
	}


	private void appendInfoApdusEveryDynamic(	GeniTgmBuilder telegramBuilder, D device,
								List<GeniValueAddress> addresses) {
		
		// A separate list is built so that addresses keeps every entry for the get APDUs appended
		// afterwards.
		List<GeniValueAddress> dynamicGetAddress = new ArrayList<GeniValueAddress>();
		for( GeniValueAddress a: addresses ){
			boolean type3_c2 = device.isInfoOkay( a );
			boolean type1 = device.getInfo(a) != null; 
			if (type3_c2 && !type1) {
				continue;
			}
			
			/*
			 * Info is requested when it is not okay yet,
			 * or when info is already known for the address.
			 */
			dynamicGetAddress.add(a);
		}

		telegramBuilder.appendInfoApdus( dynamicGetAddress );		
	}
	
	
	private Map<D, List<GeniValueAddress>> calculateGeniAdressesToPoll(
					List<LdmPollItem> pollableItems,
					List<LdmUri> nonGeniItems,
					Map<D, List<GeniTelegram>> devTgm) {
		
		Map<D, List<GeniValueAddress>> devLookup = new HashMap<D, List<GeniValueAddress>>();

		for (LdmPollItem pollItem : pollableItems) {

			// A single non-GENI device aborts the whole poll with IllegalStateException before any
			// telegram is built.
			if (!(pollItem.getDevice() instanceof GeniDevice)) {
				throw new IllegalStateException( "Polling non-geni device: "+ pollItem.getDevice() );
			}

			@SuppressWarnings("unchecked")
			D device = (D) pollItem.getDevice();
			
			GeniLogicalMappingRegistry registry = device.getGeniLogicalMappingRegistry();

			// Devices without a registry get no entry, so no telegrams, no handler and no
			// completion or timeout callback reach their poll items.
			if( registry == null){
				continue;
			}

			// One address list per device accumulates across all poll items. Addresses are not
			// de-duplicated, so a URI polled by two items is added twice.
			List<GeniValueAddress> addresses = devLookup.get(device);
			if (addresses == null) {
				addresses = new ArrayList<GeniValueAddress>();
				devLookup.put(device, addresses);
			}

			List<LdmUri> uris = pollItem.getUri();

			// Create the list of valueaddresses
			for (LdmUri uri : uris) {

				// A handled workaround may add telegrams to devTgm (passed as a raw Map). The URI
				// is then neither resolved to an address nor recorded as non-GENI.
				if (device.handlePollWorkaround(uri, (Map) devTgm)) {
					Log.d(LOG, "did workaround for " + uri);
					continue;
				}
				
				GeniValueAddress gva = registry.get(uri);
				
				// Skip the /mobilitygrf uris entirely.
				if (uri.getUri().startsWith("/mobilitygrf")) {
					continue;
				}

				// Class 10 URIs that have an expression are skipped entirely and are not added to
				// nonGeniItems either.
				if (gva != null) {
					// CLASS 10 addresses are only polled when they have no expression
					if (gva.getDataClass() == 10) { 
						GeniClass10ValueType c = new GeniClass10ValueType( device, uri);							
						if (c.getExpression() == null ) { 
							Log.d(LOG, "Poll for " + uri + " to gva=" + gva + " Class10");
							addresses.add(gva);
						} 
						continue;
					} 
					Log.d(LOG, "Poll  for " + uri + " to gva= " + gva);
					addresses.add(gva);
					continue; 
				}				
				Log.d(LOG, "Poll for  " + uri + " to gva = " + gva);
				
				/*
				 * Non registered URI's are not GENI values;
				 * they are evaluated when the poll completes.
				 */
				nonGeniItems.add( uri );
			}
		}
		return devLookup;
	}



	// We might have to update non geni items
	private class GeniPollManagerStatusHandler implements
			LdmRequestSetStatusHandler {

		/**
		 * pollItems holds every item of the poll, not just this device's; notifyCompletion and
		 * requestTimedOut filter by device.
		 */
		private final List<LdmPollItem> pollItems;
		private final D device;
		private final List<LdmUri> nonGeniItems;

		public GeniPollManagerStatusHandler(List<GeniTelegram> telegrams,D device,
				List<LdmPollItem> pollItems, List<LdmUri> items) {
			this.device = device;
			this.pollItems = pollItems;
			this.nonGeniItems = items;
		}

		/**
		 * Non-GENI values are merged and observers notified before any poll item's completion
		 * callback fires.
		 */
		public void requestCompleted() {
			LdmValues values = device.onPollCompleted();
			if (values == null) {
				// make empty list of values.
				values = new LdmValuesImpl();
			}
			EvaluateNonGeniItems(values);
			notifyCompletion();
		}

		private void EvaluateNonGeniItems(LdmValues values) {
			
			// Updating items which are not geni items, like constants
			// and values derived from the DCD.
			GeniLogicalMappingRegistry r = 
				device.getGeniLogicalMappingRegistry();
			
			// The cast throws ClassCastException if the DCD entry holds another type. A missing
			// entry leaves dcd null, so every DCD node evaluates to false.
			GeniClass10ValueType190 dcd = 
				(GeniClass10ValueType190)device.getCurrentMeasures().
									getValue( LdmUris.DCD_URI);
			
			for (LdmUri item : nonGeniItems) {
				// ------------------------------------
				LdmNode node = r.getNode(item);

				// Constant nodes get a constant measure and DCD nodes a boolean measure. Other
				// node types, including a null node, add nothing.
				if (node instanceof LdmNodeConstImpl) {
					LdmNodeConstImpl cons = (LdmNodeConstImpl) node;
					values.put(node, new LdmConstantMeasure( device, cons));				
				}
				
				if( node instanceof LdmNodeDCDImpl ){
					LdmNodeDCDImpl dn = (LdmNodeDCDImpl) node;
					// we need the current measures
					boolean b = false;
					if( dcd != null ){
						DCDValues dcd_values = 
							dcd.getParsed( dn.dcd_id );
						
						if( dcd_values != null ){
						    // For a bit operation the bit result replaces the entry check.
						    // Example: dcd_value present but the bit at dcd_bit_position clear
						    // gives false.
						    b = dcd_values.hasEntry( dn.dcd_value );
						    if( dn.is_bit_op ){
						        b = dcd_values.isBitEnabled( dn.dcd_value, dn.dcd_bit_position );
						    }
						}
					}
					values.put(node, new LdmBooleanMeasure( dn, b ));				
				}
				// ------------------------------------
				
			}
			// Observers receive the polled and derived values together in one notification.
			devMan.notifyObservers(device, values);
		}
		
		private void notifyCompletion() {
			// Finally inform completion status
			for (LdmPollItem item : pollItems) {
				if (!device.equals(item.getDevice())) {
					continue;
				}
				LdmPollTable.PollOnceStatus oc = item.getOnCompletion();
				if (oc != null) {
					oc.completed();
				}
			}
		}

		/**
		 * Unlike requestCompleted, no values are merged or sent to observers; only timedOut fires
		 * on this device's callbacks.
		 */
		public void requestTimedOut() {
			Log.d(LOG, "****** TIMEOUT of complete request: Pollitem. Informing any PollOnceStatus items.");
			for (LdmPollItem item : pollItems) {
				if (!device.equals(item.getDevice())) {
					continue;
				}
				LdmPollTable.PollOnceStatus oc = item.getOnCompletion();
				if (oc != null) {
					oc.timedOut();
				}
			}
		}

		/**
		 * Returns null when every APDU succeeded, when the rebuild is not resent, or when the
		 * resend throws. Otherwise it returns the rebuilt telegram after sending it without a
		 * handler.
		 */
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply,
				LdmValues parsedValues, boolean allAPDUsOK) {
			
			if( allAPDUsOK ){
				return null;
			}
			
			/* 
				We take out all the erroneous APDUs and resend the remaining
				request data.

				The easiest way to do this is to keep the telegram header intact
				and then re-append ok APDUs.

				If this ends up being the empty list of APDUs it means that all
				the APDUs returned errors and we return null.
		    */

			GeniBuilder replyBuilder = 
				new GeniBuilder( request.getByteAt(0),
						request.getSourceAddress(), 
						request.getDestinationAddress() );

			List<GeniAPDU> requestAPDUs = request.parseAsApduList();
			List<GeniAPDU> replyAPDUs = reply.parseAsApduList();

			Iterator<GeniAPDU> i = replyAPDUs.iterator();
			for( GeniAPDU requestAPDU: requestAPDUs){

				// Request and reply APDUs are paired by position. next() throws
				// NoSuchElementException if the reply holds fewer APDUs than the request.
				GeniAPDU replyAPDU = i.next(); // Should happen 1:1.

				// Only APDUs whose reply has acknowledge code 2 are copied into the rebuilt
				// telegram; all others are left out.
				if( replyAPDU.getAcknowledgeCode() != 2 ){
					continue;
				}

				// Fetch the ack-code-byte.
				byte ackCode = replyAPDU.getDataByte( 0 );				
			
				// Recreate APDU without ack-errors from reply.
				int dataLength = requestAPDU.getDataLength();				
				byte[] cleanData = new byte[ dataLength ];
				int idx = 0;
				for( int ii = 0; ii < dataLength; ++ii ){
					byte b = requestAPDU.getDataByte( ii );
					if( b == ackCode ){
						continue;
					}
					cleanData[ idx ] = b;
					++idx;
				}
				
				// An APDU whose bytes all matched the ack byte is dropped entirely.
				if( idx > 0 ){
					replyBuilder.addAPDU( requestAPDU.getDataClass(), 
						requestAPDU.getOperationSpecifier(), cleanData, 0, idx );
				}
			}
			
			GeniTelegram clean = replyBuilder.close().asTelegram();
			// The rebuild is resent only when its byte count differs from the request's and
			// exceeds 6. A same-size rebuild returns null without sending.
			if(clean.byteCount() != request.byteCount() && clean.byteCount() > 6 ){
				try {
					List<GeniTelegram> cleanList= new ArrayList<GeniTelegram>();
					cleanList.add( clean );
					devMan.sendDirectTelegrams(device, cleanList, null, POLL_TIMEOUT_PR_TELEGRAM );
					
					return clean;
					
				} catch (IOException e) {
					Log.e(LOG, e.getMessage(), e);						
					return null;
				}				
			}			
			
			return null;

		}

		/**
		 * Returns true for every timed-out telegram without inspecting it.
		 */
		public boolean telegramTimedOut(GeniTelegram request) {
			return true;
		}

		public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
		}

	}

}
