/*
 * Requests the document list for one product. asNameValuePairs fills in language, frequency,
 * document type and product number, and getData sends the resulting parameters to the products API
 * and parses the response as a document list.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ProductDocumentationRequest extends Request {
    private String productNumber;
	private String documentType;

	public ProductDocumentationRequest(CapsContext cctx) {
		super(cctx);
	}

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

    @Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
        params.put("languagecode", cctx.getLanguage());
        params.put("documentfrequency", cctx.getFrequency().stringValue());
        params.put("documenttype", documentType);
        params.put("productnumber", productNumber);

		// The map is then handed to super.asNameValuePairs and its result returned, so the
		// parent's handling applies on top of these four entries.
		return super.asNameValuePairs(params);
	}
	
	@Override
	public Object getData(String method, int WAIT_BETWEEN_CALLS) {
		Call<ResponseBody> stream = CloudManager.getProductsApi(method, WAIT_BETWEEN_CALLS).getProductDocuments(this.asParams());
		try {
			// Any failure in the call or in parsing falls back to the parent's getData.
			return Parser.parseDocucmentListResult(stream.execute().body().byteStream());
		} catch (Exception e) {
			return super.getData(method, WAIT_BETWEEN_CALLS);
		}
	}	
}
