/*
 * Fetches product data for one pump system id and parses it with the product parser. Context
 * fields supply language, company, frequency and units, and any failure returns null.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProductRequest extends Request {
	private String productnumber;

	public ProductRequest(CapsContext cctx) {
		super(cctx);
	}

	/**
	 * The value stored here is the one sent under the pumpsystemid key, whatever the field is
	 * called.
	 */
	public void setPumpSystemId(String number) {
		this.productnumber = number;
	}

	@Override
	public HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
		params.put("pumpsystemid", productnumber);
		params.put("languagecode", cctx.getLanguage());
		params.put("companycode", cctx.getCompanyCode());
		params.put("frequency", cctx.getFrequency().stringValue());
		params.put("unitsystem", cctx.getUnits().asRestValue());
		return params;
	}

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getProducts(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.productParser(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
