/*
 * Fetches service details for a product number. asNameValuePairs sends the number with language,
 * company, frequency and unit system from the CapsContext. getData executes the call synchronously
 * and parses the response, returning null if the request, the body access or the parsing throws.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceDetailRequest extends Request {
	private String productNumber;

	public ServiceDetailRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}
	
	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
		// The request is keyed by product number, unlike the requests keyed by pump system id.
		params.put("productnumber", productNumber);
		params.put("languagecode", cctx.getLanguage());
		params.put("companycode", cctx.getCompanyCode());
		params.put("frequency", cctx.getFrequency().stringValue());
		params.put("unitsystem", cctx.getUnits().asRestValue());
		return params;
	}

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getServiceDetails(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseServiceDetails(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
