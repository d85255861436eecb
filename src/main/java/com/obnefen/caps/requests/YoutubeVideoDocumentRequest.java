/*
 * Fetches the YouTube-type video documents for one pump system. asNameValuePairs adds the pump
 * system id, the frequency taken from the CapsContext and the fixed video type "youtube" to the
 * inherited parameter map. getData sends these through the products API and parses the reply as a
 * document list.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class YoutubeVideoDocumentRequest extends Request {
	private String pumpSystemId;

	public YoutubeVideoDocumentRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setPumpSystemId(String value) {
		this.pumpSystemId = value;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> map) {
		map.put("pumpsystemid", this.pumpSystemId);
		// The frequency comes from the shared context at call time, so a change to the context
		// between requests changes the query.
		map.put("documentfrequency", this.cctx.getFrequency().stringValue());
		map.put("videotype", "youtube");

		return map;
	}

	@Override
	public Object getData(String server, int build) {
		final Call<ResponseBody> video = CloudManager
                .getProductsApi(server, build).getVideoDocuments(asParams());

		try {
			// A null body from a non-2xx reply makes byteStream() throw. The catch then returns
			// the inherited getData result, the same as for network or parse errors.
			final ResponseBody body = video.execute().body();
			return Parser.parseDocucmentListResult(body.byteStream());
		} catch (Exception e) {
			return super.getData(server, build);
		}
	}
}
