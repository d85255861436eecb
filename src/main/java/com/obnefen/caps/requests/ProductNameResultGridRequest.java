/*
 * Queries the product-name result grid. The four setters fill per-request fields, and
 * asNameValuePairs merges them with the language, company, frequency and unit system from the
 * shared CapsContext. getData sends that map as query parameters and parses the reply with the
 * "resultgrid" key. The map is built when getData runs, so the setters must be called first; unset
 * strings go in as null entries and an unset maxHits as "0".
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProductNameResultGridRequest extends Request {
	private String productHierarchyCode;
	private String productName;
	private int maxHits;
	private String searchDomain;

	public ProductNameResultGridRequest(CapsContext cctx) {
		super(cctx);
	}

	public void setSearchDomain(String searchDomain) {
		this.searchDomain = searchDomain;
	}

	public void setMaxHits(int maxHits) {
		this.maxHits = maxHits;
	}

	public void setProductHierarchyCode(String productHierarchyCode) {
		this.productHierarchyCode = productHierarchyCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	protected HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
        params.put("producthierarchycode", productHierarchyCode);
        params.put("productname", productName);
        // maxHits is a primitive, so it is always sent; for example, 25 becomes "25" through
        // formatInteger.
        params.put("maxhits", formatInteger(maxHits));
        params.put("languagecode", cctx.getLanguage());
        params.put("companycode", cctx.getCompanyCode());
        params.put("frequency", cctx.getFrequency().stringValue());
        params.put("unitsystem", cctx.getUnits().asRestValue());
        params.put("searchdomain", searchDomain);
        return params;
    }

	@Override
	public Object getData(String tag, int id) {
		Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getProductGridResult(asParams());
		try {
			// execute() blocks the calling thread until the response arrives.
			Response<ResponseBody> response = call.execute();
			return Parser.parseResultGridResult(response.body().byteStream(), "resultgrid");
		} catch (Exception e) {
			// Request.getData returns null, so network, missing-body and parse errors all reach
			// the caller as a null result rather than an exception.
			return super.getData(tag, id);
		}
	}

}
