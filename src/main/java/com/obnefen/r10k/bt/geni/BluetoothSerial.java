package com.obnefen.r10k.bt.geni;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Serial link over an RFCOMM socket to the address given by setConnectToAddress.
 */
public class BluetoothSerial implements GeniSerialCommAdapter {

	private final BluetoothAdapter adapter;
	private BluetoothSocket bluetoothSocket = null;
	private Thread isConnecting;
	private BluetoothSocket connectingSocket;
	private String btAddress; // MAC address of device
	
	public BluetoothSerial(){
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Fails at construction on devices without Bluetooth, so adapter is never null afterwards.
		if (adapter == null) throw new IllegalStateException("No bluetooth support in device!");
		
	}
	
	@Override
	public InputStream getInputStream() throws IOException{
		// Null until doConnect has stored a socket.
		if (this.bluetoothSocket!= null ){
			return this.bluetoothSocket.getInputStream();
		} else {
			return null;
		}
		
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException{
		if (this.bluetoothSocket!= null ){
			return this.bluetoothSocket.getOutputStream();
		} else {
			return null;
		}
	}

	public void set_OFF() {
		if (adapter.isEnabled()){
			this.adapter.disable();
		}
	}

	public void set_IDLE() {
		if (adapter.isDiscovering()) adapter.cancelDiscovery();
		ensureSocketClosed();
	}
	
	/**
	 * used to ensure proper closing of socket and streams 
	 */
	public void ensureSocketClosed(){
		// give thread a chance to see it has been interrupted
		Thread connecting; 
		synchronized (this) {
			connecting = isConnecting;
			if (connecting != null){
				connecting.interrupt();
				// Cleared here, so the connecting thread sees that its connect was cancelled.
				isConnecting = null;
				if (connectingSocket != null){
					try {
						connectingSocket.close();
					} catch (IOException e) {
					}
				}
			}
		} 
		// Interrupts the thread inside doConnect and closes its pending socket, waits 100 ms, and
		// leaves the rest to that thread.
		if (connecting != null){
			sleepThread(100);
			synchronized (this) {
				// thread from actualConnect will close socket when it sees the interrupted
				return;
			}
		}
		
		// socket not connecting
		// but perhaps need to close it anyway
		closeSocket();
	}

	/**
	 * Output, input, then socket are closed, each failure ignored so later steps still run; the
	 * field ends null.
	 */
	private void closeSocket() {
		if (bluetoothSocket != null){
			// close existing connection

			try {
				bluetoothSocket.getOutputStream().close();
			} catch (Exception e1) {
			}
			try {
				bluetoothSocket.getInputStream().close();
			} catch (Exception e) {
			}
			try {
				bluetoothSocket.close();
			} catch (Exception e) {
			}
			bluetoothSocket = null;
			
		}
	}

	private void sleepThread(long sleepInMillis) {
		try {
			Thread.sleep(sleepInMillis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	public void set_DISCOVERING() throws IOException {
		if ( ! adapter.isEnabled()){
			adapter.enable();
			// Polls at most 19 times at 300 ms (about 5.7 s) for the radio, then starts discovery
			// regardless.
			int i = 20;
			while ( ! adapter.isEnabled()){
				if (--i <= 0) break;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		if ( ! adapter.isDiscovering()){
			adapter.startDiscovery();
		}
	}

	public void doConnect() throws IOException {
		ensureSocketClosed();
		
		if ( ! adapter.isEnabled()){
			adapter.enable();
			sleepThread(500);
		}
		if (adapter.isDiscovering()) adapter.cancelDiscovery();
		
		waitForAdapterReady();
			
		BluetoothSocket temp = null;
		synchronized (this) {
			// Recorded so ensureSocketClosed on another thread can interrupt this connect.
			this.isConnecting = Thread.currentThread();
		}
	
		try {
			temp = actualConnect();
		} catch (InterruptedException e) {
			// connect was interrupted: no longer connecting, so make sure
			// the socket gets closed here.
			synchronized (this) {
				isConnecting = null;
			}
			ensureSocketClosed();
		} finally {
			synchronized (this) {
				if (temp != null && isConnecting == null){
					try {
						temp.close();
					} catch (IOException e) {
					}
					temp = null;
				}
				isConnecting = null;
			}
		}
		
		// temp is null if connect was interrupted or no device was found, which leaves no socket.
		sleepThread(200);
		
		bluetoothSocket = temp;
		
		return;
	}

	private BluetoothSocket actualConnect() throws IOException, InterruptedException {
		BluetoothDevice device = adapter != null ? adapter.getRemoteDevice(btAddress) : null;
		BluetoothSocket socket  = null;
		if (device != null){
			socket = makeSocketTheWorkAroundWay(device);
			if (socket != null){
				synchronized (this) {
					if (isConnecting == null){
						socket.close();
						throw new InterruptedException();
					}
					connectingSocket = socket;
				}
				// Blocks until connected or failed.
				try {
					socket.connect(); // blocks
				} catch (IOException e) {
					try {
						socket.close();
					} catch (IOException e2) {
					}
					synchronized (this) {
						if (isConnecting == null) throw new InterruptedException(e.getMessage());
					}
					throw e;
				} finally {
					synchronized (this) {
						connectingSocket = null;
					}
				}
				
			}
		}
		return socket;
	}
	
	private void waitForAdapterReady() throws IOException{
		// Wait until bluetooth radio is ready for connect,
		// we don't know how better to do that.
		long timeout = 30;
		// Polls every 100 ms; after 30 polls (about 3 s) it throws.
		while (adapter.getState() != BluetoothAdapter.STATE_ON ){
			sleepThread(100);
			if ( --timeout == 0) throw new IOException("doConnect:awaiting bluetooth ready failed, giving up!");
			
		}
	}
	
	public void setConnectToAddress(String address){
		btAddress = address;
	}


	/**
	 * <p>make reflective call to createRfcommSocket
	 * 
	 * @throws InterruptedException 
	 */
	BluetoothSocket makeSocketTheWorkAroundWay(BluetoothDevice device) throws InterruptedException {
		BluetoothSocket result;
		try {
			Class<? extends BluetoothDevice> klass = device.getClass();
			// createRfcommSocket is called reflectively on channel 1. Reflection failures become
			// RuntimeException; any other exception becomes InterruptedException.
			Method method = klass.getMethod("createRfcommSocket", int.class);
			result =  (BluetoothSocket) method.invoke(device, 1);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new InterruptedException(e.getMessage());
			
		}
		return result;
	}

}
