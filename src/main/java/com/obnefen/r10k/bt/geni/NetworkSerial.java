/*
 * Implements the serial-adapter contract over a plain TCP socket. setConnectToAddress stores host
 * and port, doConnect opens the socket, the stream getters expose it, and the idle and off
 * transitions both close it. setConnectToAddress must run before doConnect, since only it assigns
 * host and port.
 */
package com.obnefen.r10k.bt.geni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetworkSerial implements GeniSerialCommAdapter {

	private String ipAddressOrHost;
	private int port;

	private Socket socket;

	public NetworkSerial() {
	}

	@Override
	public void doConnect() throws IOException {
		socket = new Socket( ipAddressOrHost, port );
		// A 200 ms read timeout makes blocking reads throw SocketTimeoutException instead of
		// hanging.
		socket.setSoTimeout( 200 );
		socket.setTcpNoDelay( true );
	}

	@Override
	public void ensureSocketClosed() {
		if( socket != null ) {
			try {
				socket.close();
			}
			catch( Exception e ) {
			}
			// Clearing the field makes both stream getters return null after a close.
			socket = null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = null;
		// One read into a local keeps the null check and the call on the same socket if another
		// thread closes it meanwhile.
		Socket sock = this.socket;
		if( sock != null ) {
			is = sock.getInputStream();
		}
		return is;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream os = null;
		Socket sock = this.socket;
		if( sock != null ) {
			os = sock.getOutputStream();
		}
		return os;
	}

	@Override
	public void setConnectToAddress( String btAddress ) {
		// Address is "host" or "host:port"
		if( btAddress != null ) {
			int idx = btAddress.indexOf(':');
			// idx > 0 needs a non-empty host, so "host:4003" gives port 4003, while ":4003" falls
			// through to port 4002; a non-numeric port makes parseInt throw.
			if( idx > 0 ) {
				this.ipAddressOrHost = btAddress.substring(0, idx );
				this.port = Integer.parseInt( btAddress.substring( idx+1 ) );
				return;
			}
		}

		// A null address also lands here, leaving the host null.
		this.ipAddressOrHost = btAddress;
		this.port = 4002;
	}

	@Override
	public void set_IDLE() {
		ensureSocketClosed();
	}

	@Override
	public void set_OFF() {
		ensureSocketClosed();
	}

	@Override
	public void set_DISCOVERING() {
	}
}
