/*
 * Runs the voice assistant settings menu for the current Wi-Fi device against a remote REST
 * service reached through Retrofit. onCreate takes the bearer token from the arguments and builds
 * the client. bindSubviews wires three buttons, captures the device id, app id and PIN, and
 * queries the association status to decide which buttons stay visible. Each button sends one call
 * while a shared, non-cancelable progress dialog blocks input. On success it pushes a completion
 * fragment or finishes the activity; on failure it shows a generic alert. The buttons depend on
 * the ids that bindSubviews stores, so they only work after it has run.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.vocalassistance.ErrorResponse;
import com.talraren.byclima.service.vocalassistance.RegisterRequest;
import com.talraren.byclima.service.vocalassistance.ValidCommunicationsResponse;
import com.talraren.byclima.service.vocalassistance.VocalAssistanceApis;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

import java.lang.reflect.Field;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VocalAssistanceSetupMenuFragment extends AbstractDeviceEditorFragment {

    /**
     * Argument key for the OAuth access token that the login fragment supplies; every request
     * sends it as "Bearer " plus the token.
     */
    public static final String ARG_AUTH_TOKEN = "authToken";

    private Retrofit retrofit;
    private VocalAssistanceApis service;
    /**
     * Stays null when no arguments are set, and string concatenation then sends the header "Bearer
     * null".
     */
    private String authToken;
    private TextView description;
    private TextView errorMessage;
    private RelativeLayout errorOverlay;

    private Button enableButton;
    private Button updatePINButton;
    private Button disableButton;
    /**
     * Created on the first showLoadingLayout call and reused afterwards, so all requests share one
     * dialog instance.
     */
    private ProgressDialog progressDialog;

    /**
     * Filled in bindSubviews; register, updatePassword and removeAssociation read these three
     * fields and do not fetch them again.
     */
    private String deviceId;
    private String appId;
    private String pin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            authToken = getArguments().getString(ARG_AUTH_TOKEN);
        }

        // The base URL comes from a string resource, and the Gson converter maps JSON bodies onto
        // the response classes.
        retrofit = new Retrofit.Builder()
                .baseUrl(getActivity().getString(R.string.vcloud_voiceass_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(VocalAssistanceApis.class);
    }


    @Override
    protected void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);

        // The dialog is non-cancelable, so the user cannot press a button until the status query
        // has answered and hideLoadingLayout runs.
        showLoadingLayout(R.string.loading);
        description = (TextView)fragmentView.findViewById(R.id.voice_assistant_menu_description_TV);
        errorOverlay = (RelativeLayout)fragmentView.findViewById(R.id.error_overlay_RL);
        errorMessage = (TextView)fragmentView.findViewById(R.id.errorText);


        enableButton = (Button)fragmentView.findViewById(R.id.enable_vocal_assistant_B);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        updatePINButton = (Button)fragmentView.findViewById(R.id.update_pin_B);
        updatePINButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
        disableButton = (Button)fragmentView.findViewById(R.id.disable_vocal_assistant_B);
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAssociation();
            }
        });

        // The casts assume the edited device is an AbstractWiFiDevice. A ClassCastException or
        // null value here goes to the catch below, which shows the error overlay instead of the
        // buttons.
        try {
            appId = WiFiManager.getInstance(getActivity()).getAppId();
            deviceId = ((AbstractWiFiDevice)getDevice()).getNetworkSettings().getUniqueId();
            pin = ((AbstractWiFiDevice)getDevice()).getNetworkSettings().getPassword();

            // A 2xx answer is read as "already associated"; any other status is read as "not
            // associated".
            Call<ValidCommunicationsResponse> call = service.validcommunications(deviceId, appId, "Bearer " + authToken);
            call.enqueue(new Callback<ValidCommunicationsResponse>() {
                @Override
                public void onResponse(Call<ValidCommunicationsResponse> call, Response<ValidCommunicationsResponse> response) {
                    ValidCommunicationsResponse apiResponse = null;
                    if (response.isSuccessful()) {
                        apiResponse = response.body();
                    }
                    else {
                        // The error body can only be read once; it is parsed as ErrorResponse JSON
                        // and reduced to its error code. A parse failure is only logged and does
                        // not stop the UI update.
                        ResponseBody errorBody = response.errorBody();
                        String error = "";
                        try {
                            error = errorBody.string();
                            if (!error.isEmpty()) {
                                Gson gson = new Gson();
                                ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
                                Log.w("error", errorResponse.getError());
                                Log.w("message", errorResponse.getMessage());
                                error = errorResponse.getError();
                            }
                        }
                        catch (Exception e) {
                            Log.i("", error);
                        }
                    }
                    // Retrofit may deliver callbacks off the main thread, so view changes are
                    // posted to the UI thread. If the fragment has already been detached,
                    // getActivity() returns null here and the update is skipped.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null) return;
                        // Associated: hide Enable and show the PIN-outdated text, leaving Update
                        // PIN and Disable. Not associated: hide those two and leave only Enable.
                        if (response.isSuccessful()){
                            enableButton.setVisibility(View.GONE);
                            description.setText(getString(R.string.settings_vocal_assistant_pin_outdated));
                        }
                        else {
                            updatePINButton.setVisibility(View.GONE);
                            disableButton.setVisibility(View.GONE);
                        }
                        hideLoadingLayout();

                    });
                }

                @Override
                public void onFailure(Call<ValidCommunicationsResponse> call, Throwable t) {
                    // A transport failure, with no HTTP response at all, shows the error overlay
                    // rather than any of the buttons.
                    Log.e("onFailure", t.getMessage());
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null) return;
                        errorOverlay.setVisibility(View.VISIBLE);
                        hideLoadingLayout();
                    });
                }
            });
        }
        catch (Exception e) {
            // Synchronous failures while gathering ids or queuing the call end up here, with the
            // same overlay as a network failure.
            Log.e("service.status", e.getMessage());
            errorOverlay.setVisibility(View.VISIBLE);
            hideLoadingLayout();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_vocal_assistant);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_vocal_assistance_setup_menu;
    }

    /**
     * Nothing to reload; this screen's state comes only from the status query in bindSubviews.
     */
    @Override
    protected void reloadData() {

    }

    @Override
    public boolean validate(boolean ignoreWarnings) {
        return true;
    }

    /**
     * Navigation does not use the editor's next-fragment step; the request callbacks push
     * fragments themselves.
     */
    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return null;
    }

    /**
     * Every change is applied on the server by the button requests, so there is nothing to save
     * locally.
     */
    @Override
    public void commit(boolean modal) {

    }

    /**
     * Sends the device's current network password as the new PIN, together with the device and app
     * ids. Success pushes the PIN-update-completed screen.
     */
    private void updatePassword() {
        showLoadingLayout(R.string.loading);
        RegisterRequest request = new RegisterRequest(deviceId, pin, appId);
        Call<Void> call = service.updatepwd(request,"Bearer " + authToken);
        call.enqueue(new Callback<Void>(){
            // A field of the anonymous callback, so the code parsed in onResponse is still visible
            // in the UI-thread lambda.
            String error = "";
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ResponseBody errorBody = response.errorBody();

                    try {
                        error = errorBody.string();
                        if (!error.isEmpty()) {
                            Gson gson = new Gson();
                            ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
                            Log.w("error", errorResponse.getError());
                            Log.w("message", errorResponse.getMessage());
                            error = errorResponse.getError();
                        }
                    }
                    catch (Exception e) {
                        Log.i("", error);
                    }
                }

                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    hideLoadingLayout();

                    if (response.isSuccessful()) {
                        VocalAssistancePinUpdateCompletedFragment fragment = new VocalAssistancePinUpdateCompletedFragment();
                        pushEditorFragment(fragment);
                    }
                    else {
                        try {
                            if (!error.isEmpty()){
                                Field field = R.string.class.getField(error);
                                int messageId = field.getInt(null);
                            }
                        }  catch (Exception e) { }
                        // Whatever error code the server returned, the dialog always shows the
                        // same generic message.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder
                                .setMessage(R.string.settings_vocal_assistant_error)
                                .setPositiveButton(android.R.string.ok, null);
                        dialogBuilder.show();
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A transport failure gets the same generic alert as an HTTP error response.
                Log.e("onFailure", t.getMessage());
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder
                            .setMessage(R.string.settings_vocal_assistant_error)
                            .setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.show();
                    hideLoadingLayout();
                });
            }
        });

    }

    /**
     * Creates the association with the same request body that updatePassword uses, but calls the
     * register endpoint; success pushes the setup-completed screen.
     */
    private void  register() {
        // Because the dialog already exists from bindSubviews, it is shown again with its first
        // text, and this message resource is not displayed (see showLoadingLayout).
        showLoadingLayout(R.string.settings_vocal_assistant_loading);
        RegisterRequest request = new RegisterRequest(deviceId, pin, appId);
        Call<Void> call = service.register(request,"Bearer " + authToken);
        call.enqueue(new Callback<Void>(){
            String error = "";
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ResponseBody errorBody = response.errorBody();

                    try {
                        error = errorBody.string();
                        if (!error.isEmpty()) {
                            Gson gson = new Gson();
                            ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
                            Log.w("error", errorResponse.getError());
                            Log.w("message", errorResponse.getMessage());
                            error = errorResponse.getError();
                        }
                    }
                    catch (Exception e) {
                        Log.i("", error);
                    }
                }
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    hideLoadingLayout();

                    if (response.isSuccessful()) {
                        VocalAssistanceSetupCompletedWiFi29xxFragment fragment = new VocalAssistanceSetupCompletedWiFi29xxFragment();
                        pushEditorFragment(fragment);
                    }
                    else {
                        try {
                            if (!error.isEmpty()){
                                Field field = R.string.class.getField(error);
                                int messageId = field.getInt(null);
                            }
                        }  catch (Exception e) { }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder
                                .setMessage(R.string.settings_vocal_assistant_error)
                                .setPositiveButton(android.R.string.ok, null);
                        dialogBuilder.show();
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("onFailure", t.getMessage());
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder
                            .setMessage(R.string.settings_vocal_assistant_error)
                            .setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.show();

                    hideLoadingLayout();
                });
            }
        });
    }

    /**
     * Removes the association using only the device and app ids; no PIN is sent.
     */
    private void removeAssociation() {
        showLoadingLayout(R.string.loading);
        Call<Void> call = service.unregister(deviceId, appId,"Bearer " + authToken);
        call.enqueue(new Callback<Void>(){
            String error = "";
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ResponseBody errorBody = response.errorBody();

                    try {
                        error = errorBody.string();
                        if (!error.isEmpty()) {
                            Gson gson = new Gson();
                            ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
                            Log.w("error", errorResponse.getError());
                            Log.w("message", errorResponse.getMessage());
                            error = errorResponse.getError();
                        }
                    }
                    catch (Exception e) {
                        Log.i("", error);
                    }
                }
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    hideLoadingLayout();

                    if (response.isSuccessful()) {
                        // On success the whole activity is closed rather than returning to this
                        // menu, whose buttons would no longer match the server state.
                        getActivity().finish();
                    }
                    else {
                        try {
                            if (!error.isEmpty()){
                                Field field = R.string.class.getField(error);
                                int messageId = field.getInt(null);
                            }
                        }  catch (Exception e) { }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder
                                .setMessage(R.string.settings_vocal_assistant_error)
                                .setPositiveButton(android.R.string.ok, null);
                        dialogBuilder.show();
                    }

                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("onFailure", t.getMessage());
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder
                            .setMessage(R.string.settings_vocal_assistant_error)
                            .setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.show();

                    hideLoadingLayout();
                });
            }
        });
    }

    /**
     * The message is applied only when the dialog is created. Example: bindSubviews creates it
     * with R.string.loading, and a later register call passes settings_vocal_assistant_loading,
     * but the dialog is only re-shown and still reads the first text.
     */
    private void showLoadingLayout(int message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(message), true, false, null);
        }
        else {
            progressDialog.show();
        }
    }

    /**
     * cancel hides the dialog but keeps the instance, so showLoadingLayout can show it again
     * later.
     */
    private void hideLoadingLayout() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
