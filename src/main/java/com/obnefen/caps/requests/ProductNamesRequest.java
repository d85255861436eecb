/*
 * Fetches the product names under one product hierarchy code. The two setters store the code and
 * the search domain, and asNameValuePairs adds language, company, frequency and unit system from
 * the CapsContext. getData sends the map as query parameters and hands the response stream to the
 * product-names parser. Anything that throws along the way makes getData return null.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProductNamesRequest extends Request {
		private String productHierarchyCode;
		private String searchDomain;

		public ProductNamesRequest(CapsContext cctx) {
			super(cctx);
		}

		public void setSearchDomain(String searchDomain) {
			this.searchDomain = searchDomain;
		}

		public void setProductHierarchyCode(String productHierarchyCode) {
			this.productHierarchyCode = productHierarchyCode;
		}

		@Override
		protected HashMap<String, String> asNameValuePairs(final HashMap<String, String> params) {
	        params.put("producthierarchycode", productHierarchyCode);
	        params.put("languagecode", cctx.getLanguage());
	        params.put("companycode", cctx.getCompanyCode());
	        params.put("frequency", cctx.getFrequency().stringValue());
	        params.put("unitsystem", cctx.getUnits().asRestValue());
	        params.put("searchdomain", searchDomain);
	        return params;
	    }

		
		@Override
		public Object getData(String tag, int id) {
			Call<ResponseBody> call = CloudManager.getProductsApi(tag, id).getProductNames(asParams());
			try {
				Response<ResponseBody> response = call.execute();
				// Retrofit gives a null body for a non-2xx reply, and dereferencing it throws into
				// the catch below.
				return Parser.parseProductNames(response.body().byteStream());
			} catch (Exception e) {
				return super.getData(tag, id);
			}
		}
		
	}
