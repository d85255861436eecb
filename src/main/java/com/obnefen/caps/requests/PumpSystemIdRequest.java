/*
 * Looks up the pump system id for a product number. Only the number and the context frequency are
 * sent, with no language, company or unit system. getData parses the reply into the pump-system-id
 * result, or returns null on any failure.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PumpSystemIdRequest extends Request {
	private String productNumber;

	public PumpSystemIdRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
		params.put("productnumber", productNumber);
		// Frequency is the only value taken from the context here.
		params.put("frequency", cctx.getFrequency().stringValue());
		return params;
	}

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getPumpSystemId(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parsePumpSystemId(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
