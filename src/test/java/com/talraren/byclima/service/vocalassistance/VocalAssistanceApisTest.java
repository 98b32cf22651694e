package com.talraren.byclima.service.vocalassistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talraren.byclima.R;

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
public class VocalAssistanceApisTest {

    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private static final String APP_ID = "app-1";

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
    public void deviceIsRegisteredItsPinUpdatedAndUnregisteredWithAValidTokenOnly() throws Exception {
        // built as VocalAssistanceSetupMenuFragment builds it
        VocalAssistanceApis service = new Retrofit.Builder()
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.vcloud_voiceass_url))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(VocalAssistanceApis.class);
        String bearer = "Bearer " + cloud.signIn();

        Response<ValidCommunicationsResponse> refused = service.validcommunications(MAC, APP_ID, "Bearer unknown").execute();
        assertEquals(401, refused.code());
        assertEquals("unauthorized", new Gson().fromJson(refused.errorBody().string(), ErrorResponse.class).getError());

        // not linked yet: the menu offers only "enable"
        assertEquals(404, service.validcommunications(MAC, APP_ID, bearer).execute().code());
        assertTrue(service.register(new RegisterRequest(MAC, "1234", APP_ID), bearer).execute().isSuccessful());
        assertTrue(service.validcommunications(MAC, APP_ID, bearer).execute().isSuccessful());
        assertEquals("1234", cloud.voiceAssistantPin(MAC, APP_ID));

        assertTrue(service.updatepwd(new RegisterRequest(MAC, "5678", APP_ID), bearer).execute().isSuccessful());
        assertEquals("5678", cloud.voiceAssistantPin(MAC, APP_ID));

        assertTrue(service.unregister(MAC, APP_ID, bearer).execute().isSuccessful());
        assertEquals(404, service.validcommunications(MAC, APP_ID, bearer).execute().code());
    }
}
