package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import static com.talraren.byclima.AppHost.clickText;
import static com.talraren.byclima.AppHost.openSettings;
import static com.talraren.byclima.AppHost.screen;
import static com.talraren.byclima.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren2907.Talraren2907Device;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.device.settings.vocal_assistance.VocalAssistanceActivity;
import com.velvonex.appauthwebview.AppAuthWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class VocalAssistanceSetupMenuFragmentTest {

    private static final String MAC = "02:00:00:29:07:01";

    private final CloudStandIn cloud = new CloudStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved before setUp changes the default, so tearDown can restore it; the default is static
     * and would otherwise carry into later tests.
     */
    private final SSLSocketFactory platformSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private SSLContext cloudTrust;
    private Talraren2907Device device;
    private String appId;

    @Before
    public void setUp() throws Exception {
        AppHost.resetSingletons(DaoService.class, WiFiManager.class);
        cloud.start();
        // the phone trusts the sign-in server's certificate
        cloudTrust = CloudStandIn.sslContext();
        // Both the app's own HTTPS calls and the logout request in the second test use this
        // default factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(cloudTrust.getSocketFactory());
        device = new Talraren2907Device();
        device.setName("Hall");
        device.getNetworkSettings().setUniqueId(MAC);
        device.getNetworkSettings().setPassword("1234");
        DaoService.getInstance(app).updateDevice(device);
        appId = WiFiManager.getInstance(app).getAppId();
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSocketFactory);
        WiFiManager.getInstance(app).destroy();
        cloud.stop();
    }

    @Test
    public void voiceAssistantIsEnabledItsPinUpdatedAndDisabledAfterSignIn() throws Exception {
        FragmentActivity vocal = openVoiceAssistant();
        View menu = signIn(vocal);
        // not linked yet: only "enable"
        assertEquals(View.GONE, menu.findViewById(R.id.update_pin_B).getVisibility());
        click(menu, R.id.enable_vocal_assistant_B);
        // Enabling links the thermostat with its stored PIN, 1234.
        await(() -> screen(vocal) instanceof VocalAssistanceSetupCompletedWiFi29xxFragment);
        assertEquals("1234", cloud.voiceAssistantPin(MAC, appId));

        // the thermostat's PIN changed in the app: the link still has the old one
        device.getNetworkSettings().setPassword("5678");
        // Only the stored network settings change; the cloud keeps 1234 until the update button is
        // used.
        DaoService.getInstance(app).updateNetworkSettings(device.getNetworkSettings(), device.getId());
        FragmentActivity again = openVoiceAssistant();
        menu = signIn(again);
        // With a link already made, the menu hides enable and offers the PIN update, with the
        // outdated-PIN text.
        assertEquals(View.GONE, menu.findViewById(R.id.enable_vocal_assistant_B).getVisibility());
        assertEquals(again.getString(R.string.settings_vocal_assistant_pin_outdated),
                ((TextView) menu.findViewById(R.id.voice_assistant_menu_description_TV)).getText().toString());
        click(menu, R.id.update_pin_B);
        await(() -> screen(again) instanceof VocalAssistancePinUpdateCompletedFragment);
        assertEquals("5678", cloud.voiceAssistantPin(MAC, appId));

        FragmentActivity last = openVoiceAssistant();
        click(signIn(last), R.id.disable_vocal_assistant_B);
        await(last::isFinishing);
        assertNull(cloud.voiceAssistantPin(MAC, appId));
    }

    @Test
    public void aRequestRefusedByTheServerShowsTheErrorAndLinksNothing() throws Exception {
        FragmentActivity vocal = openVoiceAssistant();
        View menu = signIn(vocal);
        // the session ends at the server (signed out elsewhere): its token is refused with 401
        String logout = "https://" + app.getString(R.string.vcloud_base_url)
                + "/auth/realms/vimaruser/protocol/openid-connect/logout?id_token_hint="
                + URLEncoder.encode(AppAuthWebView.getAuthState(app).getIdToken(), "UTF-8");
        // 204 means the server accepted the logout; the app is not told, so its next request still
        // carries the ended session's token.
        assertEquals(204, ((HttpsURLConnection) new URL(logout).openConnection()).getResponseCode());

        click(menu, R.id.enable_vocal_assistant_B);
        // the loading dialog comes first; the error's alert follows it
        String error = vocal.getString(R.string.settings_vocal_assistant_error);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The menu stays on show: a refused request does not advance to the completed screen.
        assertTrue(screen(vocal) instanceof VocalAssistanceSetupMenuFragment);
        assertNull(cloud.voiceAssistantPin(MAC, appId));
    }

    /** Home, the thermostat's settings, "voice assistant", "enable". */
    private FragmentActivity openVoiceAssistant() throws Exception {
        Activity settings = openSettings(AppHost.launch());
        clickText(settings, R.string.settings_vocal_assistant);
        // The activity is built from the intent the settings screen started, since Robolectric
        // records started activities without launching them.
        FragmentActivity vocal = Robolectric.buildActivity(VocalAssistanceActivity.class, started(VocalAssistanceActivity.class)).setup().get();
        // This first enable leads to the sign-in WebView that signIn then completes.
        click(screen(vocal).getView(), R.id.enable_vocal_assistant_B);
        return vocal;
    }

    /**
     * Does what the browser would in the sign-in WebView, which loads nothing here: fetches each page
     * the app sends it to (a logout of the last session first, then the authorization) and hands
     * the server's redirect back to the app. Returns the menu once it has the link's state.
     */
    private View signIn(FragmentActivity activity) throws Exception {
        WebView webView = screen(activity).getView().findViewById(R.id.webView);
        // Holds the last URL fetched; getLastLoadedUrl keeps returning it until the app loads
        // another, so each page is fetched once.
        String followed = null;
        long end = System.currentTimeMillis() + 10000;
        while (!(screen(activity) instanceof VocalAssistanceSetupMenuFragment)) {
            assertTrue("sign-in not finished", System.currentTimeMillis() < end);
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(followed)) {
                followed = url;
                HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
                page.setSSLSocketFactory(cloudTrust.getSocketFactory());
                // Redirects are not followed, so the 302 and its Location header, the address a
                // browser would go to next, can be read.
                page.setInstanceFollowRedirects(false);
                assertEquals(302, page.getResponseCode());
                // The WebViewClient must claim the redirect by returning true; this is how the app
                // receives the authorization result instead of the WebView loading it.
                assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location")));
            }
            // The short sleep lets the app's sign-in threads move on between polls.
            Thread.sleep(20);
        }
        View menu = screen(activity).getView();
        // One of the two buttons is hidden only once the menu knows whether the thermostat is
        // linked, so this waits for that answer.
        await(() -> menu.findViewById(R.id.enable_vocal_assistant_B).getVisibility() == View.GONE
                || menu.findViewById(R.id.update_pin_B).getVisibility() == View.GONE);
        return menu;
    }

    private static void click(View screen, int id) {
        // Running the main looper afterwards lets the click's posted work, such as fragment
        // changes, take place.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * {@link AppHost#await} after a first run of the looper: the waits here start while a loading
     * dialog, an alert dialog too, may still be the latest one.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The sleep lets background work started by the click get going before the looper runs and
        // the wait begins.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.await(condition);
    }
}
