/*
 * Runs a guided product search. Setters store the search text, the domain and two search-scope
 * flags. asNameValuePairs maps them together with the context's language, company code and
 * frequency, and getData sends these to the products API and parses a guided search result.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ProductGuidedSearchRequest extends Request {
  private String searchString;
  /**
   * Both flags are false unless set, and they are sent through formatBoolean as prodnamesearch and
   * prodgroupsearch.
   */
  private boolean productNameSearch;
  private boolean productGroupSearch;
  private String searchDomain;

  public ProductGuidedSearchRequest(CapsContext cctx) {
    super(cctx);
  }

  public void setSearchDomain(String d) {
    searchDomain = d;
  }

  public void setSearchString(String s) {
    searchString = s;
  }

  public void setProductGroupSearch(boolean pgs) {
    productGroupSearch = pgs;
  }

  @Override
  protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
    params.put("searchstring", searchString);
    params.put("languagecode", cctx.getLanguage());
    params.put("companycode", cctx.getCompanyCode());
    params.put("frequency", cctx.getFrequency().stringValue());
    params.put("searchdomain", searchDomain);
    params.put("prodgroupsearch", formatBoolean(productGroupSearch));
    params.put("prodnamesearch", formatBoolean(productNameSearch));

    // The map is returned directly without super.asNameValuePairs; unset strings are stored as
    // null values.
    return params;
  }


  public void setProductNameSearch(boolean pns) {
    productNameSearch = pns;
  }

  @Override
  public Object getData(String method, int WAIT_BETWEEN_CALLS) {
    Call<ResponseBody> stream = CloudManager.getProductsApi(method, WAIT_BETWEEN_CALLS).getProductGuidedSearch(this.asParams());
    try {
      // Any exception while calling or parsing falls back to the parent's getData.
      return Parser.parseGuidedSearchResult(stream.execute().body().byteStream());
    } catch (Exception e) {
      return super.getData(method, WAIT_BETWEEN_CALLS);
    }
  }
}
