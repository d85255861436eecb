/*
 * Builds the same parameters as the guided search request: search string, search domain, language,
 * company and frequency. It calls a different endpoint, though, and parses the reply as a result
 * grid under the "resultgrid" key, the same parse the product-name grid uses. A failing call or
 * parse returns null.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ReplacementGuidedSearchResultGridRequest extends Request {
	private String searchString;
	private String searchDomain;

	public ReplacementGuidedSearchResultGridRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setSearchDomain(String searchDomain) {
		this.searchDomain = searchDomain;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
        params.put("searchstring", searchString);
        params.put("languagecode", cctx.getLanguage());
        params.put("companycode", cctx.getCompanyCode());
        params.put("frequency", cctx.getFrequency().stringValue());
        params.put("searchdomain", searchDomain);
        return params;
    }

	@Override
	public Object getData(String tag, int id) {
		// The map is built once, when the call object is created, from the fields as they stand at
		// that moment.
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getReplacementGuidedSearch(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseResultGridResult(response.body().byteStream(), "resultgrid");
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
