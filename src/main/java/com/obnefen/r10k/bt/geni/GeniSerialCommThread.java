package com.obnefen.r10k.bt.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.geni.GeniReceiver;
import com.obnefen.r10k.geni.GeniTelegram;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Worker thread that moves the adapter from state toward gotoState, then reads telegrams while
 * CONNECTED. It is a daemon thread, so it does not keep the process alive.
 */
public class GeniSerialCommThread extends Thread {
	private static final String LOG = "GeniSerialCommThread";

	private static final int CONNECTING_TIMEOUT = 40000;

	private final GeniSerialComm geniSerialcomm;
	private GeniSerialCommAdapter serialAdapter;

	private BTSTATE state = BTSTATE.OFF;
	private BTSTATE gotoState = BTSTATE.IDLE;
	private GeniReceiver receiver = null;
	private final Timer interruptTimer = new Timer();

	public GeniSerialCommThread(GeniSerialComm geniSC) {
		super(LOG);
		this.geniSerialcomm = geniSC;
		this.serialAdapter = new NullGeniSerialCommAdapter(); // avoiding null values
		setDaemon(true);
	}

	public void setSerialAdapter( GeniSerialCommAdapter adpt ) {
		GeniSerialCommAdapter oldAdapter = serialAdapter;
		if( oldAdapter != adpt ) {
			try {
				// The old adapter is put to IDLE before the swap. Failures are ignored, so the new
				// adapter is always installed.
				oldAdapter.set_IDLE();
			}
			catch (Exception e) {}
			serialAdapter = adpt;
		}
	}

	public void run() {

		while (state != BTSTATE.KILL_THREAD) {
			try {
				doRun();
			}
			catch (InterruptedException e) {
				// The loop still continues until state is KILL_THREAD. The interrupt only wakes the
				// thread, so the flag is left clear.
			}
			catch (Exception e) {
				Log.d(LOG, e.getMessage(), e);
			}
		}
		interruptTimer.cancel();
	}

	private void doRun() throws InterruptedException {
		//
		// Do action if we have to go to a different state
		//
		if (state != gotoState) {
			// The task records the target state. Only when that target is
			// CONNECTING does a timeout also turn the adapter off. The timeout is 5 s, or 40 s
			// when heading to CONNECTING or DISCOVERING.
			InterruptTask task = new InterruptTask(gotoState);

			// Prepare timer that will interrupt this thread
			int timeout = 5000; // 5s
			if (gotoState == BTSTATE.CONNECTING || gotoState == BTSTATE.DISCOVERING) {
				timeout = CONNECTING_TIMEOUT;
			}
			interruptTimer.schedule(task, timeout);

			try {
				// Switch state
				switchToState();
			}
			catch (IOException e) {
				// Log and wait before trying again
				Log.d(LOG, e.getMessage(), e);
				synchronized (this) {
					this.wait(timeout);
				}
			}
			finally {
				// Setting the flag under the task's lock lets a run already in progress finish
				// first. Any later firing does nothing, so no stray interrupt arrives after the
				// switch.
				synchronized (task) {
					task.cancelled = true;
				}
				// Kill timer
				task.cancel();
				interruptTimer.purge(); // Remove any references to the task
			}
		}

		//
		// Process external events for the current state.
		//
		try {
			if (state == BTSTATE.CONNECTED) {
				InputStream is = serialAdapter.getInputStream();
				if (is != null) {
					// If one read blocks for more than 5 s, this thread is interrupted.
					InterruptTask task = new InterruptTask(this.state);
					interruptTimer.schedule(task, 5 * 1000);
					try {
						readTelegram(is);
					}
					finally {
						synchronized (task) {
							task.cancelled = true;
						}
						task.cancel();

						// Important!
						// make sure that purge is called else there will be a memory leak ...
						interruptTimer.purge(); // Remove any references to the task
					}
				}
				else {
					Log.d( LOG, "Got null input stream, setting state to CONNECTING_FAILED");
					handleConnectionLost();
					setState(BTSTATE.CONNECTING_FAILED);
				}
			}
			else if (state == BTSTATE.CONNECTING) {
				// Failed, or else state would already have changed
				state = BTSTATE.CONNECTING_FAILED;
				geniSerialcomm.setState(state);
			}
			else if ( state == gotoState) {
				// Returns when setGotoState calls notifyAll or when the thread is interrupted.
				parkThread();
			}
		}
		catch (SocketTimeoutException e) {
			// Normal, ready to try again
			Log.d(LOG, e.getMessage(), e);
		}
		catch( InterruptedException ie ) {
			// Rethrown so run() can handle it.
			throw ie;
		}
		catch (Exception e) {
			Log.d(LOG, e.getMessage(), e);
			handleConnectionLost();
		}
	}

	/**
	 * meant to wait until the gotoState has changed again
	 *
	 * @throws InterruptedException
	 */
	private synchronized void parkThread() throws InterruptedException {
		if (state == gotoState) {
			this.wait();
		}
	}

	private void readTelegram(InputStream in) throws IOException {
		// The receiver is kept across calls so a telegram split over several reads is assembled.
		// It is reset only after a complete telegram or a lost connection.
		if (receiver == null) {
			receiver = new GeniReceiver();
		}
		receiver.readFrom(in);

		if (receiver.isComplete()) {
			try {
				telegramReceived();
			}
			finally {
				receiver = null;
			}
		}
	}

	private void handleConnectionLost() {
		logv("handleConnectionLost");

		receiver = null;

		// Only acts when CONNECTED is both the current state and the target. Any pending target
		// change is kept.
		if (state == BTSTATE.CONNECTED && gotoState == BTSTATE.CONNECTED) {
			setGotoState(BTSTATE.CONNECTING_FAILED);
		}
	}

	private void telegramReceived() {
		GeniTelegram tgm = receiver.asTelegram();

		Log.v("BT >>>", tgm.toString());

		// Telegrams with a bad check value are logged and dropped. geniSerialcomm never sees them.
		if (tgm.isCheckValueValid()) {
			geniSerialcomm.incoming(tgm);
		}
		else {
			Log.e("BT >>>", "CHECKSUM FAILURE.");
		}
	}

	//
	// Port details ...
	//

	private void switchToState() throws IOException {
		// Local snapshot, so the whole switch acts on one target even if another thread changes
		// gotoState.
		BTSTATE gotoState = this.gotoState;
		switch (gotoState) {

			case OFF:
				serialAdapter.set_OFF();
				setState(gotoState);
				break;
			case IDLE:
				serialAdapter.set_IDLE();
				setState(gotoState);
				break;
			case DISCOVERING:
				serialAdapter.set_DISCOVERING();
				setState(gotoState);
				break;
			case CONNECTING:
				try {
					// doConnect blocks; the InterruptTask closes the adapter on timeout
                    boolean alreadyConnected = state.equals(BTSTATE.CONNECTED);
					if (!alreadyConnected) {
						setState(gotoState);
						serialAdapter.doConnect();
						// The next pass of doRun switches state to CONNECTED.
						setGotoState(BTSTATE.CONNECTED);
					}
				}
				catch (Exception e) {
					// Log the exception, but proceed
					Log.w(LOG, e.getMessage(), e);

					setGotoState(BTSTATE.CONNECTING_FAILED);
				}
				break;
			case CONNECTED:
			case CONNECTING_FAILED:
			case KILL_THREAD:
				setState(gotoState);
				break;
		}
	}

	private void setState(BTSTATE ns) {
		logv("setState" + ns.toString());

		state = ns;

		geniSerialcomm.setState(state);
		geniSerialcomm.incoming(state);
	}

	private synchronized void setGotoState(BTSTATE ns) {
		// Once gotoState is OFF, only CONNECTING can replace it. Every other request, KILL_THREAD
		// included, is ignored.
		if( gotoState != BTSTATE.OFF || ns == BTSTATE.CONNECTING) {
			gotoState = ns;
			this.notifyAll();
		}
	}

	public void onDestroy() {
		setGotoState(BTSTATE.KILL_THREAD);
	}

	//
	// Public interface and helpers
	//

	void discover() {
		setGotoState(BTSTATE.DISCOVERING);
	}

	void connectTo( String btAddress ) {
		serialAdapter.setConnectToAddress(btAddress);
		if (btAddress != null) {
			setGotoState(BTSTATE.CONNECTING);
		}
		else {
			setGotoState(BTSTATE.IDLE);
		}
		// Wakes the thread from a blocking read or wait so it sees the new target promptly.
		this.interrupt();
	}

	/**
	 * Uses the same lock as parkThread and setGotoState. The telegram is silently dropped when not
	 * CONNECTED or when there is no output stream.
	 */
	synchronized void send(GeniTelegram tgm) throws IOException {
		if (state == BTSTATE.CONNECTED) {
			OutputStream os = serialAdapter.getOutputStream();
			if (os != null) {
				tgm.writeTo(os);
				os.flush();
				geniSerialcomm.outgoing(tgm);
			}
		}
	}

	void closeBluetoothConnection() {
		setGotoState(BTSTATE.IDLE);
		serialAdapter.ensureSocketClosed();
	}

	private void logv(String msg) {
		Log.v(LOG, msg);
	}

	//
	// Helpers for interrupting the loop
	//

	class InterruptTask extends TimerTask {

		private boolean cancelled;
		private final BTSTATE btstate;

		public InterruptTask(BTSTATE state) {
			btstate = state;
		}

		@Override
		synchronized public void run() {
			// Once the owner has set cancelled, a late firing does nothing.
			if (cancelled == false) {
				interrupt();

				if( btstate == BTSTATE.CONNECTING) {
					// Releasing the socket interrupts a blocking connect.
					try {
						serialAdapter.set_OFF();
					}
					catch (IOException e) {
						Log.d(LOG, e.getMessage(), e);
					}
				}
			}
		}
	}
}
