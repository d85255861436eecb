/*
 * Serial link to a device: streams for telegrams, state changes for off, idle, discovering and
 * connecting, and a target address set before doConnect.
 */
package com.obnefen.r10k.bt.geni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface GeniSerialCommAdapter {

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;
	
	public void set_OFF() throws IOException;

	public void set_IDLE() throws IOException;
	
	public void set_DISCOVERING() throws IOException;

	public void doConnect() throws IOException;
	
	public void setConnectToAddress(String address);

	public void ensureSocketClosed();

}
