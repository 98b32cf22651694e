/*
 * Retrofit interface for the voice assistance service. Each method maps one HTTP call on a path
 * relative to the base URL of the Retrofit instance that builds it, and returns a Call that the
 * caller must execute or enqueue. Each request sends the given key as its Authorization header.
 * register and updatepwd send a RegisterRequest body, while unregister and validcommunications
 * pass the crono and app ids as query parameters.
 */
package com.talraren.byclima.service.vocalassistance;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Le API del servizio di assistenza vocale
 */

public interface VocalAssistanceApis {

    @PUT("updatepwd")
    Call<Void> updatepwd(@Body RegisterRequest body, @Header("Authorization") String apiKey);

    @POST("register")
    Call<Void> register(@Body RegisterRequest body, @Header("Authorization") String apiKey);

    @DELETE("unregister")
    Call<Void> unregister(@Query("cronoid") String cronoId,
                          @Query("appid") String appId,
                          @Header("Authorization") String apiKey);

    @GET("validcommunications")
    Call<ValidCommunicationsResponse> validcommunications(@Query("cronoid") String cronoId,
                                                          @Query("appid") String appId,
                                                          @Header("Authorization") String apiKey);
}
