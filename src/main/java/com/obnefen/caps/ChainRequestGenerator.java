package com.obnefen.caps;

import com.obnefen.caps.requests.Request;

/**
 * Builds the next request in a chain from the previous request's response. Implementations must
 * cast the Object to the response type they expect.
 */
public interface ChainRequestGenerator {
	
	/**
	 * Generates a request from the response of the calling request.
	 * 
	 * @param responseFromCurrentIndex The response which was received from the calling request
	 * @return The request which is generated based on the calling request response
	 */
	public Request generateRequest(Object responseFromCurrentIndex);
}
