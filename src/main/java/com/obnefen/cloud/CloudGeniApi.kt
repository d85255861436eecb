/*
 * Declares a Retrofit interface with two POST endpoints relative to the client's base URL. Each
 * endpoint puts instanceId into the path, sends a raw RequestBody with fixed app headers, and
 * returns the body unparsed.
 */
package com.obnefen.cloud

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface for GEni Cloud API
 *
 */
interface CloudGeniApi {
    @Headers("X-AppName:GOR 2.0 Beta",
            "X-AppVersion:1.0.1(127)",
            "X-ClientId:goremote2.android",
            "content-type:application/json; charset=utf-8")
    @POST("Initialise/{instanceId}")
    fun initialise (@Path("instanceId") instanceId : String, @Body data: RequestBody) : Call<ResponseBody>


    /**
     * Only the content type differs from initialise; here the body is sent as octet-stream.
     */
    @Headers("X-AppName:GOR 2.0 Beta",
            "X-AppVersion:1.0.1(127)",
            "X-ClientId:goremote2.android",
            "content-type:application/octet-stream; charset=utf-8")
    @POST("RequestGeniTgm/{instanceId}")
    fun requestGeniTgm (@Path("instanceId") instanceId : String, @Body data: RequestBody) : Call<ResponseBody>

}
