/*
 * Requests categorised product data for a pump system id. asNameValuePairs writes the id together
 * with language, company, frequency and unit system from the CapsContext. getData sends them,
 * passes the response stream to the specs parser and returns its result, or returns null if any
 * step throws.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProductSpecsRequest extends Request {
	private String pumpSystemId;

	public ProductSpecsRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setPumpSystemId(String pumpSystemId) {
		this.pumpSystemId = pumpSystemId;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
		params.put("pumpsystemid", pumpSystemId);
		// All keys are lower-case with no separators, matching the other requests in this package.
		params.put("languagecode", cctx.getLanguage());
		params.put("companycode", cctx.getCompanyCode());
		params.put("frequency", cctx.getFrequency().stringValue());
		params.put("unitsystem", cctx.getUnits().asRestValue());
		return params;
	}

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getProductSpecs(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseSpecs(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
