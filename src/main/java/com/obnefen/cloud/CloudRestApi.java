package com.obnefen.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnefen.azure.UserMe;
import com.obnefen.caps.requests.RequestRestApi;
import com.obnefen.r10k.firmware.request.GetRecipeRequest;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.gui.mixit.model.UpgradePackageData;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The cloud services' REST calls. CloudManager builds it against the cloud host (functional
 * packages, firmware, configurations, uploads, user, reports), the product catalogue server (the
 * calls inherited from RequestRestApi and the other product calls) or the extended warranty
 * server. Relative paths resolve against the Retrofit base URL.
 */
public interface CloudRestApi extends RequestRestApi {

    // Product catalogue

    @GET("product/servicedetails")
    Call<ResponseBody> getServiceDetails(@QueryMap HashMap<String, String> parameters);

    @GET("replacement/guidedsearch")
    Call<ResponseBody> getGuidedSearch(@QueryMap HashMap<String, String> parameters);

    @GET("replacement/guidedsearch/resultgrid")
    Call<ResponseBody> getReplacementGuidedSearch(@QueryMap HashMap<String, String> parameters);

    @GET("literature/video")
    Call<ResponseBody> getVideoDocuments(@QueryMap HashMap<String, String> parameters);

    @GET("literature/videolist")
    Call<ResponseBody> getVideoList(@QueryMap HashMap<String, String> parameters);

    @GET("imaging/fetch/servicedrawing")
    Call<ResponseBody> getServiceDrawing(@QueryMap HashMap<String, String> parameters);

    // Functional packages (Mixit licences)

    @GET("functionalpackages")
    Call<List<UpgradePackageData>> getPackageID();

    @POST("functionalpackages/voucher")
    Call<JsonObject> getCardVoucherDetails(@Body RequestBody body);

    @POST("functionalpackages/pumpinformation")
    Call<JsonObject> getPumpInformation(@Body RequestBody body);

    @POST("functionalpackages/licenseregistration")
    Call<Void> licenseRegistration(@Body RequestBody body);

    // Firmware

    @POST("firmware/recipe")
    Call<GetRecipeResponse> getFirmwareUpdateRecipe(@Body GetRecipeRequest request);

    /**
     * The file is named by the fileid and hash headers CloudManager adds; the answer carries its
     * name in the "filename" header.
     */
    @POST("firmware/file")
    Call<ResponseBody> getFirmwareUpdateFiles(@Body RequestBody body);

    // App

    @GET("app/forceupdate")
    Call<JsonObject> getAppForceUpdate(@Query("appid") String appId, @Query("appversion") String appVersion);

    // Standard configurations

    @GET("gsc/{filename}")
    Call<ResponseBody> gscDownload(@Path("filename") String fileName);

    // Pump data uploads

    @POST("bigdata/configurationfile")
    Call<JsonObject> uploadConfigurationFile(@Query("clientid") String clientId, @Query("appversion") String appVersion,
                                             @Query("filename") String fileName, @Body RequestBody body);

    @POST("bigdata/data")
    Call<JsonObject> uploadData(@Query("appversion") String appVersion, @Query("devicemodel") String deviceModel,
                                @Body RequestBody body);

    // User and reports

    @GET("users/v2/me")
    Call<UserMe> getUserProfile();

    /**
     * The signed-in user's stored report files, each with its "filename", "reportID" and
     * "dateCreated" (as BrowseReportsAdapter stores them under users/me/files/store).
     */
    @GET("users/me/files")
    Call<JsonArray> getUserFiles();

    /** Turns the report JSON into a PDF; the answer body is the PDF. */
    @POST("reports/pdf")
    Call<ResponseBody> reportData(@Body RequestBody body);

    // Extended warranty

    @GET("{country}/products/{number}/{serial}")
    Call<JsonObject> getAvailableProducts(@Path("country") String countryCode, @Path("number") String productNumber,
                                          @Path("serial") String serialNumber);

    @POST("{country}/products")
    Call<JsonObject> registerProduct(@Path("country") String countryCode, @Body RequestBody body);

    @PUT("{country}/products/{number}/{serial}")
    Call<JsonObject> updateProductsPremium(@Path("country") String countryCode, @Path("number") String productNumber,
                                           @Path("serial") String serialNumber, @Body RequestBody body);
}
