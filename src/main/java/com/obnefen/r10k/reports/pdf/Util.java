/*
 * Stream helpers that read a whole file or stream into memory as UTF-8 text or bytes, built on one
 * copy loop that closes both streams when it finishes.
 */
package com.obnefen.r10k.reports.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Util {

	/**
	 * The finally block closes the stream even when reading throws, and convertStreamToString has
	 * already closed it once.
	 */
	public static String fileToString(String filename) throws IOException {
		String input = "";
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filename);
			input = convertStreamToString(inputStream);
			// Make sure you close all streams.
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return input;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, wrapping any failure as an unchecked
	 * exception.
	 */
	public static void copy(InputStream in, OutputStream out) {
		byte[] buffer = new byte[1024];
		int s;
		try {
			while ((s = in.read(buffer)) != -1) {
				out.write(buffer, 0, s);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// The input is closed first, so if that close fails the output is never closed.
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			try {
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The caller's stream is closed by copy, so it cannot be reused afterward.
	 */
	public static byte[] toByteArray(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public static String convertStreamToString(InputStream inputStream) {
		try {
			return new String(toByteArray(inputStream), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
