/*
 * Describes a service drawing by id and pixel size, either as a URL built by getUrl or fetched
 * through getData. Both paths use asNameValuePairs, which sends the id with a width and height
 * that default to 2000 by 1600. getParamString URL-encodes that map into a query string.
 * getIdFromRelUrl pulls a numeric id out of a relative drawing link.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceDrawingRequest extends Request {
	private String id;
	private int width = 2000;
	private int height = 1600;

	public ServiceDrawingRequest(CapsContext cctx) {
		super(cctx);
	}

	private String getParamString() {
	    HashMap<String, String> queryArguments = asParams();
		StringBuilder sb = new StringBuilder();
		// Pairs follow HashMap order and are joined with "&", so id 42 with the defaults gives
		// some ordering of id=42, w=2000 and h=1600. Null keys or values become empty text.
		for (String key : queryArguments.keySet()) {
        	if (sb.length() > 0)
        		sb.append("&");
        	    String value = queryArguments.get(key);

        	    try {
                        // URLEncoder uses form encoding, so a space becomes "+".
                        sb.append(key != null ? URLEncoder.encode(key,
                                        StandardCharsets.UTF_8.toString()) : "");
                        sb.append("=");
                        sb.append(value != null ? URLEncoder.encode(value,
                                        StandardCharsets.UTF_8.toString())
                                        : "");
        	    } catch (UnsupportedEncodingException e) {
        	            // Every Java platform must support UTF-8, so this branch is not expected
        	            // to run.
        	            throw new RuntimeException(
        	                            "This method requires UTF-8 encoding support",
        	                            e);
        	    }
		}
		return sb.toString();
	}
	
	public String getUrl() {
		// The server prefix and the path are joined directly, with no separator added between
		// them.
		return CloudUtils.getCapsServer()+"imaging/fetch/servicedrawing?"+getParamString();
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public static String getIdFromRelUrl(String relUrl) {
		// The greedy prefix lets any path come before the match, and the digits stop at the first
		// non-digit. So ".../imaging/servicedrawing?id=123&w=5" yields "123", and a link without
		// the pattern yields null.
		Pattern pat = Pattern.compile(".*/imaging/servicedrawing\\?id=([0-9]+)");
		Matcher matcher = pat.matcher(relUrl);
		boolean matchFound = matcher.find();
		String id = null;
		if (matchFound && matcher.groupCount() > 0) {
			id = matcher.group(1);
		}
		return id;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
		params.put("id", id);
		params.put("w", ""+width);
		params.put("h", ""+height);
		return params;
	}

	@Override
	public Object getData(String tag, int id) {
		// The int parameter only goes to getProductsApi; the drawing id that is sent comes from
		// the field set by setId.
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getServiceDrawing(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseServiceDrawingResponse(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
