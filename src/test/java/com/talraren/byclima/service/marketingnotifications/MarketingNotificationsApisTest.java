package com.talraren.byclima.service.marketingnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talraren.byclima.R;
import com.talraren.byclima.service.vocalassistance.ErrorResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MarketingNotificationsApisTest {

    private final CloudStandIn cloud = new CloudStandIn();

    @Before
    public void startCloud() throws Exception {
        cloud.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void consentIsReadChangedAndReadBackAndAServerErrorComesAsErrorResponse() throws Exception {
        // built as MarketingNotificationsFragment builds it
        MarketingNotificationsApis service = new Retrofit.Builder()
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.vcloud_settings_url))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(MarketingNotificationsApis.class);

        // nothing stored yet: the server leaves the field out and the response's default holds
        assertTrue(service.notificationsPreference("app-1").execute().body().getAllowCommercials());

        MarketingNotificationsPreferenceRequest request = new MarketingNotificationsPreferenceRequest();
        request.setAllowCommercials(false);
        assertTrue(service.notificationsPreference(request, "app-1").execute().isSuccessful());
        assertFalse(service.notificationsPreference("app-1").execute().body().getAllowCommercials());

        cloud.failMarketing("app-2");
        Response<MarketingNotificationsPreferenceResponse> failed = service.notificationsPreference("app-2").execute();
        assertFalse(failed.isSuccessful());
        ErrorResponse error = new Gson().fromJson(failed.errorBody().string(), ErrorResponse.class);
        assertEquals("server_error", error.getError());
    }
}
