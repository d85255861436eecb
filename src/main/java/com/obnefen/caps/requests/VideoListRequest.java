/*
 * Fetches the video list for one video id. asNameValuePairs adds the id to the inherited parameter
 * map, getData sends those parameters through the products API, and Parser turns the response
 * stream into the result. Any failure falls back to the inherited getData.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VideoListRequest extends Request {
	private String videoId;

	public VideoListRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setVideoId(String value) {
		this.videoId = value;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> map) {
		// If setVideoId was never called, the "id" key is stored with a null value.
		map.put("id", this.videoId);
		return map;
	}

	@Override
	public Object getData(String server, int build) {
		final Call<ResponseBody> video = CloudManager
                .getProductsApi(server, build).getVideoList(asParams());

		try {
			// A non-2xx reply gives a null body, and the resulting NullPointerException is caught
			// below like any network or parse error.
			final ResponseBody body = video.execute().body();
			return Parser.parseVideoListResult(body.byteStream());
		} catch (Exception e) {
			return super.getData(server, build);
		}
	}
}
