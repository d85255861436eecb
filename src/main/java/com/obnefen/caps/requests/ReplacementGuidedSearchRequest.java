/*
 * Runs a guided search for a free-text string within a search domain, both set before the call.
 * asNameValuePairs adds language, company and frequency but no unit system. getData sends these as
 * query parameters and parses the response as a guided-search result. Errors of any kind,
 * including a null body, produce null.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ReplacementGuidedSearchRequest extends Request {
	private String searchString;
	private String searchDomain;

	public ReplacementGuidedSearchRequest(CapsContext cctx) {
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
        // The search string goes in raw, and Retrofit encodes it when it builds the query.
        params.put("searchstring", searchString);
        params.put("languagecode", cctx.getLanguage());
        params.put("companycode", cctx.getCompanyCode());
        params.put("frequency", cctx.getFrequency().stringValue());
        params.put("searchdomain", searchDomain);
        return params;
    }

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getGuidedSearch(asParams());
		try {
			Response<ResponseBody> response = call.execute();
			return Parser.parseGuidedSearchResult(response.body().byteStream());
		} catch (Exception e) {
			return super.getData(tag, id);
		}
	}
}
