/*
 * Fetches the product hierarchy nodes below one code. Setters store the code, the search domain
 * and a numeric unit system. asNameValuePairs combines them with the context's language, company
 * code and frequency, and getData sends them to the products API and parses the hierarchy nodes.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * A request for the nodes of the product hierarchy below a given producthierarchycode.
 */
public class ProductHierarchyRequest extends Request  {
  private String productHierarchyCode;
  private String searchDomain;
  /**
   * unitsystem is a plain int that stays 0 until set. It is sent through formatInteger rather than
   * taken from the context's units, as the imaging request does.
   */
  private int unitsystem;

  public ProductHierarchyRequest(CapsContext cctx) {
    super(cctx);
  }

  public void setUnitsystem(int unitsystem) {
    this.unitsystem = unitsystem;
  }

  public void setSearchDomain(String domain) {
    this.searchDomain = domain;
  }

  public void setProductHierarchyCode(String productHiearchyCode) {
    this.productHierarchyCode  = productHiearchyCode;
  }

  @Override
  public HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
    params.put( "producthierarchycode", productHierarchyCode);
    params.put( "languagecode", cctx.getLanguage());
    params.put( "companycode", cctx.getCompanyCode());
    params.put( "frequency", cctx.getFrequency().stringValue());
    params.put( "unitsystem", formatInteger( unitsystem));
    params.put( "searchdomain", searchDomain);
    
    return params;
  }	

  @Override
  public Object getData(String uri, int waitbetweenrequests) {
      Call<ResponseBody> stream = CloudManager.getProductsApi(uri, waitbetweenrequests).getProductHierarchy(this.asParams());
      try {
	      // On any exception, including a missing response body, the parent's getData result is
	      // returned instead.
	      return Parser.parseProductHierarchyNodeResult(stream.execute().body().byteStream());
      } catch (Exception e) {
		  return super.getData(uri, waitbetweenrequests);
	  }
  }

}
