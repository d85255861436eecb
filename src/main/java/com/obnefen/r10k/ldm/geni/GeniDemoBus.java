package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniReceiver;
import com.obnefen.r10k.geni.GeniTelegram;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bus implementation for demo-mode.
 * <p>
 * Sent telegrams are answered from the demo device state instead of a real bus.
 */

public class GeniDemoBus<A extends GeniDeviceAddress, D extends GeniDevice>  extends GeniBusNullImpl<A, D> {
	
	// --------------------------------------
	// For use in demo-mode over a socket
	/** Listen for a connection on port 4001. */ 
	class ListenSocketHandler extends SocketHandler {

		private ServerSocket serverSocket;
		
		// constructor for listen socket
		public ListenSocketHandler() throws IOException {
			// The backlog is one pending connection. A port already in use throws here; the
			// constructor logs that and goes on without the listener.
			serverSocket = new ServerSocket(4001, 1);
		}
		
		// Get a socket by listening on port
		protected Socket makeSocket() throws Exception {
			Log.d(LOG,"ListenSocketHandler: Listening, accepting...");
			// accept() blocks until a client connects; kill() closes the server socket, which
			// makes this call throw and ends the wait.
			Socket socket = serverSocket.accept();
		    Log.d(LOG,"ListenSocketHandler: Listening, accepted! " + socket.getRemoteSocketAddress() );
		    return socket;
		}
		
		@Override
		public void kill() {
			try{
				serverSocket.close();
			}
			catch( Exception ex ){
				/* don't care */ 
			}
		}
	} // class ListenSocketHandler 


	/** Assuming pump-address = the setting go.demo.socket.host (192.168.1.5 unless set) / 4001. */
	class ActiveSocketHandler extends SocketHandler {

		// Get a socket by trying to connect
		protected Socket makeSocket() throws Exception {
			try{
				Socket socket = new Socket( System.getProperty("go.demo.socket.host", "192.168.1.5"), 4001 );

				try{
					Log.d(LOG,"ActiveSocketHandler: socketWorker connecting...");
					Log.d(LOG,"ActiveSocketHandler: socketWorker connected! " + socket.getRemoteSocketAddress() );
				}		
				catch( Throwable t ){
					socket.close();
					throw t;
				}

				return socket;			
			}
			catch( Exception ex ){
				// Wait before the next connection attempt
				Thread.sleep(5000);
				return null;
			}
		}
		
		@Override
		public void kill() {
			// Don't do anything
		}
	} // class ActiveSocketHandler 

	
	/**
	 * Runs as a daemon thread, so it never keeps the application alive.
	 */
	private abstract class SocketHandler extends Thread
	{
		public SocketHandler(){
			this.setDaemon(true);
		}
		
		@Override
		public void run() {
			Socket socket = null;
			GeniReceiver receiver = null;
			while (!killed) {
				try {
					if (socket == null) {
						socket = makeSocket();
						if( socket != null ){
				           socket.setSoTimeout(20);
				           receiver = new GeniReceiver();
						}
					}
					if (socket != null ) {
						receiver.readFrom( socket.getInputStream() );
						if (receiver.isComplete()) {
							try {
								// The receiver was complete, so we just received a complete telegram
								// This may include being a telegram without content
								GeniTelegram telegram = receiver.asTelegram();
								Log.e(LOG, "SocketHandler: Received tgm: " + telegram);
								
								// A handler is built per telegram from the current
								// demoDeviceState, so a new snapshot applies from the next
								// telegram on.
								GeniTelegram response = new GeniDeviceStateDemoMode(demoDeviceState).handleDemoModeTelegram( telegram );
								if( response != null ){
									OutputStream out = socket.getOutputStream();
									response.writeTo(out);
									out.flush();
								}
							} finally {
								// A fresh receiver is made after every complete telegram, even
								// when handling throws, so the next telegram never starts on old
								// bytes.
								receiver = new GeniReceiver();
							}
						}
					}
				} catch (IOException e) {
					// Only I/O failures drop the socket so that the next pass opens a new one;
					// other exceptions are logged and the socket is kept.
					Log.e(LOG, "SocketHandler", e);
					if (socket != null) {
						try {
							socket.close();
						} catch (Exception ex) {
							// Ok nothing to do, the socket was dead anyways.
						}
						socket = null;
					}
				} catch (Exception e) {
					Log.e(LOG, "SocketHandler", e);
				}
			}
		}  // socket Worker run


		/** Opens or accepts the socket to serve; may return null when none is available. */
		protected abstract Socket makeSocket() throws Exception; 

		public abstract  void kill();
	} // Socket Worker


	private static final String LOG = "GeniDemoBus";				// log ID

	
	// -------------------------------
	
	ArrayBlockingQueue<GeniTelegram> todo;
	
	private volatile boolean killed;

	private volatile ListenSocketHandler listenSocketHandler;
	
	GeniDeviceState demoDeviceState;  // the device state to return for demo mode.
	
	public GeniDemoBus(final GeniDeviceManager<A, D> deviceManager) {
		super(deviceManager);
		// Capacity is 700 telegrams; sendTelegram's add() throws IllegalStateException when the
		// queue is full.
		todo = new ArrayBlockingQueue<GeniTelegram>(700);

		Thread worker = new Thread(
				new Runnable() {
					public void run() {
						Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						while (!killed) {
							try {
								// Blocks until a telegram is queued.
								GeniTelegram tgm = todo.take();
								if (tgm != null) {
									GeniTelegram resp = new GeniDeviceStateDemoMode(demoDeviceState).handleDemoModeTelegram(tgm);
									if (resp != null) {
										deviceManager.receivedTelegram(
												GeniDemoBus.this, tgm, resp);
									} else {
										// A null answer from the demo state is reported as an
										// error for that telegram.
										deviceManager.receivedError(
												GeniDemoBus.this, tgm);
									}
								}
							} catch (Exception ex) {
								Log.e("GeniDemoBus", ex.getMessage(), ex);
							}
						}
					}
				});

		// This is a DAEMON so will be stopped when app stops (no other thread is running)
		worker.setDaemon(true);
		worker.start();
		
		if (R10KApplication.globalDeveloperFeatureEnable())
		{
			// Also serve demo telegrams over sockets
			try
			{
				listenSocketHandler = new ListenSocketHandler();
				listenSocketHandler.start();
			}
			catch (IOException e)
			{
				Log.e(LOG, e.getMessage(), e);
			}
			new ActiveSocketHandler().start();		 
		}
	}

	public void kill() {
		// The loops check this flag only between passes; a worker waiting in take() stays there
		// until one more telegram arrives.
		killed = true;
		if (listenSocketHandler != null) {
			listenSocketHandler.kill();
		}
	}

	@Override
	public void sendTelegram(GeniTelegram tgm) {
		todo.add(tgm);
	}

	/** Sends the telegram like {@link #sendTelegram(GeniTelegram)}. */
	@Override
	public void sendTelegramForNextSubID(GeniTelegram tgm) {
		this.sendTelegram(tgm);
	}


	/**
	 * Sets the device state to answer from in "Demo Mode".
	 * 
	 * @param demoState the demo device state
	 */
	public void setDemoDeviceSnapshot( GeniDeviceState demoState ){
		demoDeviceState = demoState;
	}

}
