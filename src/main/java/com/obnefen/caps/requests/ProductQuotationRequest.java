/*
 * Retrieves quotation text for one pump system. The id set through setPumpSystemId is sent with
 * the context's language, company, frequency and unit system. getData parses the blocking response
 * into the quotation-text result, or returns null if the call, the body or the parse fails.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProductQuotationRequest extends Request {
	private String pumpSystemId;

	public ProductQuotationRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setPumpSystemId(String pumpSystemId) {
		this.pumpSystemId = pumpSystemId;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
        // Until the setter runs, pumpSystemId is null, and it is still put into the map as a null
        // entry.
        params.put("pumpsystemid", pumpSystemId);
        params.put("languagecode", cctx.getLanguage());
        params.put("companycode", cctx.getCompanyCode());
        params.put("frequency", cctx.getFrequency().stringValue());
        params.put("unitsystem", cctx.getUnits().asRestValue());
        return params;
    }

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getQuotationText(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseQuotationText(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
