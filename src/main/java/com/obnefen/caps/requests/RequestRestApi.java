package com.obnefen.caps.requests;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit service interface that lists the endpoints as methods. Each GET method sends the given
 * map as query parameters on its relative path, while getSizingResultGrid POSTs a prepared body.
 * Every method returns a Call of raw ResponseBody that has not yet run; the caller executes it and
 * parses the result.
 */
public interface RequestRestApi {	
	@GET("literature/document")
	Call<ResponseBody> getProductDocuments(@QueryMap HashMap<String, String> parameters);
	
	/**
	 * Query values are URL-encoded by Retrofit, because the map is not marked as already encoded.
	 */
	@GET("product/productname/resultgrid")
	Call<ResponseBody> getProductGridResult(@QueryMap HashMap<String, String> parameters);
	
	@GET("product/guidedsearch")
	Call<ResponseBody> getProductGuidedSearch(@QueryMap HashMap<String, String> parameters);
	
	@GET("product/producthierarchy")
	Call<ResponseBody> getProductHierarchy(@QueryMap HashMap<String, String> parameters);
	
	@GET("product/productnames")
	Call<ResponseBody> getProductNames(@QueryMap HashMap<String, String> parameters);

	@GET("product/productdata/category")
	Call<ResponseBody> getProductSpecs(@QueryMap HashMap<String, String> parameters);

	@GET("product/product")
	Call<ResponseBody> getProducts(@QueryMap HashMap<String, String> parameters);
	
	@GET("imaging/imagestream")
	Call<ResponseBody> getPumpImages(@QueryMap HashMap<String, String> parameters);
	
	@GET("product/pumpsystemid")
	Call<ResponseBody> getPumpSystemId(@QueryMap HashMap<String, String> parameters);
	
	@GET("quotationtext")
	Call<ResponseBody> getQuotationText(@QueryMap HashMap<String, String> parameters);
	
	/**
	 * This one is a POST, and the caller supplies the whole RequestBody, including its media type,
	 * instead of a query map.
	 */
	@POST("xml/sizing/resultgrid")
	Call<ResponseBody> getSizingResultGrid(@Body RequestBody xmlBody);
}
