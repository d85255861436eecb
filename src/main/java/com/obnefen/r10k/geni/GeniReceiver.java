/*
 * Collects one telegram from a stream across repeated readFrom calls, using the buffer, fill count
 * and closed flag inherited from GeniBuffering. It first gathers two bytes, the start delimiter
 * and the length, and drops leading bytes until the first one is a known start delimiter. It then
 * reads the rest of the telegram and sets closed once the telegram is complete.
 */
package com.obnefen.r10k.geni;

import com.obnefen.r10k.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class GeniReceiver extends GeniBuffering {

	private final static String LOG = "GeniReceiver";
	
	public GeniReceiver() {
		super( 20 );
	}
	
	// Get message starting at startdelimiter.
	public void readFrom(InputStream is) throws IOException
	{
		checkNotClosed();
		
		if(top < 2) {
			// read start delimiter and length.
			 
            int res;
            // A socket timeout is not an error here; the bytes moved before it are kept and the
            // next call goes on from there.
            try {
                res = is.read(buffer, top, 2 - top);
            } catch(SocketTimeoutException x) {
                res = x.bytesTransferred;
            }
            if (res < 0) {
                throw new IOException("end of stream inside telegram");
            }
            top += res;
			
			if (top > 0) {
				// Resynchronises on a bad first byte by shifting the second byte down; with top at
				// 1 the shifted byte is stale but top drops to 0, so it is ignored.
				switch (buffer[0]) {
				case GeniTelegram.SD_DATA_MESSAGE:
				case GeniTelegram.SD_DATA_REPLY:
				case GeniTelegram.SD_DATA_REQUEST:
					break;
				default:
					buffer[0] = buffer[1];
					top--;
				}
			}
		}
		else {
			// read the rest of the telegram
			int telegramLength = ( buffer[1] & 0xFF) + 4;

            // Attempt to insure that we have enough space in the buffer
            try {
                ensureCapacityMinimal( telegramLength - top );
            } catch (IllegalStateException e) {
                // size out of bounds, delete first byte and try again
                Log.d(LOG, "ensure capacity failed, skipping byte",e);

                // A length the buffer cannot grow to is treated as a false start, so one byte is
                // dropped and the next call retries.
                buffer[0] = buffer[1];
                top--;
                return;
            }


			if(top < telegramLength){
				int res;
	            try {
	                res = is.read(buffer, top, telegramLength -top );
	            } catch(SocketTimeoutException x) {
	                res = x.bytesTransferred;
	            }
	            if (res < 0) {
	                throw new IOException("end of stream inside telegram");
	            }
	            top += res;
   
	            if (top == telegramLength) {
	            	closed = true;
	            }
            }
		}
	}

	@Override
	protected GeniReceiver close() {
		return this;
	}
}
