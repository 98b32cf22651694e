/*
 * Retrofit calls that read (GET) and write (POST) the marketing-notification preference on one
 * relative path, both passing the app id as the appid query parameter.
 */
package com.talraren.byclima.service.marketingnotifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MarketingNotificationsApis {
    @GET("preference/policies")
    Call<MarketingNotificationsPreferenceResponse> notificationsPreference(@Query("appid") String appId);

    @POST("preference/policies")
    Call<Void> notificationsPreference(@Body MarketingNotificationsPreferenceRequest request, @Query("appid") String appId);
}
