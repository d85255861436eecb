package com.obnefen.r10k.bt.geni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The adapter a comm thread holds until a real one is set: it has no streams, state changes do
 * nothing, and connecting fails.
 */
public class NullGeniSerialCommAdapter implements GeniSerialCommAdapter {

	@Override
	public InputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return null;
	}

	@Override
	public void set_OFF() throws IOException {
	}

	@Override
	public void set_IDLE() throws IOException {
	}

	@Override
	public void set_DISCOVERING() throws IOException {
	}

	@Override
	public void doConnect() throws IOException {
		throw new IOException("No serial adapter set");
	}

	@Override
	public void setConnectToAddress(String address) {
	}

	@Override
	public void ensureSocketClosed() {
	}
}
