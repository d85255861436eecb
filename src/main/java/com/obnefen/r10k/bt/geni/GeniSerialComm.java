/*
 * Routes GENI telegrams and Bluetooth state changes between a ConnectionManager and registered
 * listeners. The incoming and outgoing calls wrap each item in a Packet and put it on a bounded
 * queue. A daemon thread started in the constructor takes packets one at a time and calls
 * onReceive, onTransmit or onStateChange on every listener, so callbacks run on that thread, not
 * the caller's. Commands such as discover, connectTo, send and closeBluetoothConnection go to the
 * manager and do nothing while none is set. destroy closes the connection, then stops the thread.
 */
package com.obnefen.r10k.bt.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.DongleListener;
import com.obnefen.r10k.geni.GeniTelegram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GeniSerialComm  {

	private static final String LOG = "GeniSerialComm";
	private static final String PACKET_ERROR = "Packet caused error: ";
	/**
	 * Holds at most 32 packets; add throws IllegalStateException when full, so a slow listener can
	 * make incoming and outgoing fail in the calling thread.
	 */
	private final BlockingQueue<Packet> queue = new ArrayBlockingQueue<Packet>(32, false);
	private final Collection<GeniTelegramListener> listeners = new ArrayList<GeniTelegramListener>();
	private final Collection<DongleListener> dongleListeners = new ArrayList<DongleListener>();

    private BTSTATE state = BTSTATE.OFF;
	private final Thread multicastThread;
	/**
	 * Set by destroy to end the multicast loop.
	 */
	private boolean killed;

	/**
	 * Address last passed to connectTo; reConnect uses it to reopen the link.
	 */
	private String connectedTo;
	private ConnectionManager connectionManager;

	/**
	 * When true, incoming telegrams are dropped and send does nothing; state packets still pass.
	 */
	protected boolean simulateOutOfRangeTesting;
	
    public GeniSerialComm(){
    	multicastThread = new Thread("GeniBluetooth.multicast"){
    		@Override
    		public void run() {
    			// The loop ends only once killed is set; the interrupt from destroy wakes a thread
    			// blocked in take.
    			while (killed == false){
    				// Take next object, might block
    				Packet packet = null;
    				try {
    					packet = queue.take();
    					multicast(packet);
    				} catch (InterruptedException e) {
    					Log.d(LOG,"Got InterruptedException");
    					Thread.currentThread().interrupt();
    				} catch (Exception e){
    					if (packet != null){
    						Log.d(LOG, PACKET_ERROR+packet.content+" ;;; "+e.getMessage(), e.getCause());
    					}
    				}
    			}
    		}
    		
    		private void multicast(final Packet packet){
    			if (packet.content instanceof GeniTelegram){
    				final GeniTelegram content = (GeniTelegram) packet.content;
    				if (packet.incoming){ // incoming, not outgoing
    					// Iterates under the same lock that addListener uses, so a registration
    					// waits until the current delivery round ends.
    					synchronized (listeners) {
            				for (GeniTelegramListener listener : listeners){
            					// Each listener has its own try, so one throwing listener does not
            					// stop delivery to the rest.
            					try {
            						listener.onReceive(content);
            					} catch (Exception e){
            						Log.d(LOG, PACKET_ERROR+packet.content+" ;;; "+e.getMessage(), e.getCause());
            					}
            				}					
    					}
    				} else {
    					synchronized (listeners) {
            				for (GeniTelegramListener listener : listeners){
            					try {
            						listener.onTransmit(content);
            					} catch (Exception e){
            						Log.d(LOG, PACKET_ERROR+packet.content+" ;;; "+e.getMessage(), e.getCause());
            					}
            				}					
    					}
    				}
    			} else if (packet.content instanceof BTSTATE){
    				final BTSTATE content = (BTSTATE) packet.content;
					synchronized (dongleListeners) {
        				for (DongleListener daemon : dongleListeners){
        					try {
        						daemon.onStateChange(content);
        					} catch (Exception e){
        						Log.e(LOG, "State change caused error: " + content + ": "+e.getMessage(),e);
        					}
        				}
					}
    			}
    			
    		}
    	};
    	// Daemon, so this thread does not keep the process alive if destroy is never called.
    	multicastThread.setDaemon(true);
    	multicastThread.start();
    }
    
	public void setConnectionManager(ConnectionManager manager) {
		connectionManager = manager;
	}
    
    public boolean isBleDongle() {
    	return connectionManager != null && connectionManager instanceof BLEDongleConnectionManager;
    }

    public void setState(BTSTATE state) {
        this.state = state;
    }

    public void destroy(){
    	// The link is closed while the manager is still set; the manager's own destroy runs last.
    	closeBluetoothConnection();
    	killed = true;
    	multicastThread.interrupt();
    	if (connectionManager != null){
    		connectionManager.destroy();
    	}
    }
    
	/**
	 * Add a listener - if already added, this has no effect.
	 */
	public void addListener(GeniTelegramListener l){
		synchronized (listeners) {
			// Duplicates are ignored; contains uses equals, so equal listeners count as one.
			if (listeners.contains(l) == false){
				listeners.add(l);	
			}
		}
	}

	public void addListener(DongleListener listener) {
		synchronized (dongleListeners) {
			if(dongleListeners.contains(listener) == false){
				dongleListeners.add(listener);
			}
		}
	}

	public void removeListener(DongleListener l) {
		synchronized (dongleListeners) {
			dongleListeners.remove(l);
		}
	}

	/**
	 * Invoked when a message is received
	 *
	 * @param tgm - the message
	 */
    void incoming(final GeniTelegram tgm){
    	if (simulateOutOfRangeTesting){
			// Drop any incoming messages
    		return;
		}
    	// Uses add, not put: the caller never blocks, but the call throws once 32 packets are
    	// waiting.
    	queue.add(new Packet(tgm, true));
	}
    
    void incoming(BTSTATE s){
		queue.add(new Packet(s,true));
	}
    
    void outgoing(GeniTelegram tgm){
    	queue.add(new Packet(tgm, false));
    }

    public void discover() {
        if (connectionManager != null) {
            connectionManager.discover();
        }
    }

    public void connectTo(String btAddress) {
    	// Stored before forwarding, so reConnect can reuse the address even when no manager is set
    	// yet.
    	connectedTo = btAddress;
        if (connectionManager != null) {
            connectionManager.connectTo(btAddress);
        }
    }

    public void send(GeniTelegram tgm) throws IOException{
		if (simulateOutOfRangeTesting){
			// Ignore all out going telegrams
			return;
		}
    	
        if (connectionManager != null) {
            connectionManager.send(tgm);
        }
    }


    public void closeBluetoothConnection(){
    	// connectTo(null) also passes null to the manager before closeConnection runs; connectedTo
    	// stays null, so reConnect does nothing until the next connectTo.
    	connectTo(null);
        connectedTo = null;
        if (connectionManager != null){
            connectionManager.closeConnection();    		
    	}
    }
    
    public void clearQueue(){
		// Drops packets the multicast thread has not yet taken; a packet already being delivered
		// still completes.
		queue.clear();
	}
	
	public BTSTATE getState() {
		return state;
	}

	public void setSerialAdapter(GeniSerialCommAdapter adapter) {
		// Only a DongleConnectionManager accepts an adapter; with any other manager, or none, the
		// call has no effect.
		if (connectionManager instanceof DongleConnectionManager){
			((DongleConnectionManager)connectionManager).setSerialAdapter(adapter);
		}
		
	}

	/**
	 * Simulate out of range testing or turn off simulation
	 * @param simulateOutOfRangeTesting if <code>true</code> then simulation is on
	 */
	public void setSimulateOutOfRangeTesting(boolean simulateOutOfRangeTesting) {
		this.simulateOutOfRangeTesting = simulateOutOfRangeTesting;

	}

	/**
	 * In case of unintended disconnect, reconnect. This is only done when the
	 * simulateOutOfRangeTesting mode is <code>false</code> and a connection
	 * has been request (with connectTo) e.g. a connection exists to an existing
	 * dongle - if no connection, this has no effect.
	 */
	public void reConnect() {
		// Does nothing without an earlier connectTo, or while simulation is dropping traffic.
		if (simulateOutOfRangeTesting == false && connectedTo != null){
			if (connectionManager != null){
				// The old link is closed before reconnecting to the same address.
				connectionManager.closeConnection();
				connectionManager.connectTo(connectedTo);
			}
		}
		
	}
	
	/**
	 * content is a GeniTelegram or a BTSTATE; for telegrams, incoming chooses onReceive over
	 * onTransmit.
	 */
	static class Packet{
        Object content;
        boolean incoming;
        Packet(Object o, boolean incoming){ content = o; this.incoming = incoming;}
	}

}
