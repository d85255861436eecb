/*
 * Stream helpers that read a file or stream fully into bytes or a UTF-8 string; copy does the
 * reading for both and closes its streams.
 */
package com.obnefen.r10k.report.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Util {

	public static String fileToString(String filename)
			throws java.io.FileNotFoundException, java.io.IOException {

		InputStream is = null;
		try {
			is = new FileInputStream(filename);
			return convertStreamToString(is);
		} finally {
			if (is != null)
				is.close();
		}
	}

	public static void copy(InputStream is, OutputStream os) {
		// Copies in 1024-byte chunks until read returns -1, then closes both streams whether
		// copying succeeded or not; each failure is rethrown as a RuntimeException.
		byte[] buffer = new byte[1024];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			try {
				os.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * copy closes the given stream, so callers cannot read from it afterwards.
	 */
	public static byte[] toByteArray(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copy(is, baos);
			return baos.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public static String convertStreamToString(InputStream is) {
		try {
			// The whole stream is decoded as UTF-8.
			return new String(toByteArray(is), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
