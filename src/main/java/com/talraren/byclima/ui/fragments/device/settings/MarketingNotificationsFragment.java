/*
 * Lets the user view and change a single yes/no preference stored on a remote settings service,
 * keyed by the app id from WiFiManager. onCreate builds the Retrofit client. bindSubviews shows a
 * progress dialog, wires the selector to the shared boolean field and fetches the stored value; on
 * success reloadData puts it into the selector, and on any error the fragment opens ErrorActivity
 * and finishes the host activity. commit sends the field's current value and then finishes the
 * host activity. onDetach cancels both pending calls and clears mActivity, which every callback
 * checks before it touches the UI.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.marketingnotifications.MarketingNotificationsApis;
import com.talraren.byclima.service.marketingnotifications.MarketingNotificationsPreferenceRequest;
import com.talraren.byclima.service.marketingnotifications.MarketingNotificationsPreferenceResponse;
import com.talraren.byclima.service.vocalassistance.ErrorResponse;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.device.ErrorActivity;
import com.talraren.byclima.ui.adapters.array.BooleanYesNoHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MarketingNotificationsFragment extends AbstractDeviceEditorFragment {
    /**
     * Set in onAttach only when the context is a FragmentActivity and cleared in onDetach;
     * callbacks and showLoadingLayout test it for null so no UI work happens after detach.
     */
    protected FragmentActivity mActivity;
    private MarketingNotificationsApis service;
    private Retrofit retrofit;
    private String appId;
    /**
     * Both calls are kept in fields only so onDetach can cancel whichever is still pending.
     */
    private Call<MarketingNotificationsPreferenceResponse> getCall;
    private Call<Void> setCall;
    private HorizontalList marketingNotificationsEnabledSelector;
    private ProgressDialog progressDialog;
    /**
     * Single value shared by the selector listener, the fetch callback and commit; it is what
     * commit sends, and it holds the Java default false until the fetch or a selection sets it.
     */
    private boolean marketingNotificationsPreferenceValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL comes from a string resource, and the Gson converter maps the request and
        // response bodies.
        retrofit = new Retrofit.Builder().baseUrl(getActivity().getString(R.string.vcloud_settings_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(MarketingNotificationsApis.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.getCall != null) {
            this.getCall.cancel();
        }
        if (this.setCall != null) {
            this.setCall.cancel();
        }
        this.mActivity = null;
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        // The dialog stays up until the fetch resolves; both the success and the error paths hide
        // it.
        showLoadingLayout(R.string.loading);
        TextView marketingNotificationsDescription = (TextView) view.findViewById(R.id.marketing_notifications_description);
        marketingNotificationsEnabledSelector = (HorizontalList) view.findViewById(R.id.field_marketing_notifications_preference);

        marketingNotificationsDescription.setText(getString(R.string.MarketingNotificationsDisclaimer));
        marketingNotificationsEnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are Booleans, so the selection unboxes straight into the
                // shared value.
                marketingNotificationsPreferenceValue = (boolean) marketingNotificationsEnabledSelector.getSelectedItem();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the preference falls back to true.
                marketingNotificationsPreferenceValue = true;
            }
        });

        try {
            // The app id is kept in a field because commit sends it again with the update.
            appId = WiFiManager.getInstance(getActivity()).getAppId();
            this.getCall = this.service.notificationsPreference(appId);
            this.getCall.enqueue(new Callback<MarketingNotificationsPreferenceResponse>() {
                @Override
                public void onResponse(Call<MarketingNotificationsPreferenceResponse> call, Response<MarketingNotificationsPreferenceResponse> response) {
                    if (response.isSuccessful()) {
                        marketingNotificationsPreferenceValue = response.body().getAllowCommercials();
                    } else {
                        // The error body is parsed as an ErrorResponse only for logging; an empty
                        // body is skipped, and if reading or parsing throws, the raw text is
                        // logged instead.
                        ResponseBody errorBody = response.errorBody();
                        String json = "";
                        try {
                            json = errorBody.string();
                            if (!json.isEmpty()) {
                                ErrorResponse error = new Gson().fromJson(json, ErrorResponse.class);
                                Log.w("error", error.getError());
                                Log.w("message", error.getMessage());
                                error.getError();
                            }
                        } catch (Exception e) {
                            Log.i("", json);
                        }
                    }

                    // A response that arrives after onDetach does no UI work.
                    if (mActivity == null) { return; }

                    mActivity.runOnUiThread(() -> {
                        if (response.isSuccessful()) {
                            marketingNotificationsPreferenceValue = response.body().getAllowCommercials();
                            // reloadData runs before the dialog closes, so the selector already
                            // shows the fetched value when it becomes visible.
                            reloadData();
                            hideLoadingLayout();
                        } else {
                            hideLoadingLayout();
                            // An HTTP error opens ErrorActivity with the generic network message
                            // and finishes the host, so the user is never left editing a value
                            // that was not loaded.
                            Intent intent = new Intent(mActivity, ErrorActivity.class);
                            intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.TITLE", getString(R.string.settings_marketing_notifications));
                            intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.MESSAGE", getString(R.string.GenericNetworkError));
                            startActivity(intent);
                            mActivity.finish();
                        }
                    });
                }

                @Override
                public void onFailure(Call<MarketingNotificationsPreferenceResponse> call, Throwable t) {
                    // Transport failures, such as no connection, use the generic cloud message
                    // instead of the network one.
                    Log.e("onFailure", t.getMessage());

                    if (mActivity == null) { return; }

                    mActivity.runOnUiThread(() -> {
                        Intent intent = new Intent(mActivity, ErrorActivity.class);
                        intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.TITLE", getString(R.string.settings_marketing_notifications));
                        intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.MESSAGE", getString(R.string.GenericCloudError));
                        startActivity(intent);
                        mActivity.finish();
                    });
                }
            });
        } catch (Exception e) {
            // An exception thrown before the request is queued is only logged and the dialog
            // hidden; no error screen is shown.
            Log.e("service.status", e.getMessage());
            hideLoadingLayout();
        }
    }

    @Override
    protected void reloadData() {
        // A new yes/no adapter is set on each reload, then the selection is restored from the
        // shared field.
        marketingNotificationsEnabledSelector.setAdapter(new BooleanYesNoHorizontalListAdapter(getActivity()));

        marketingNotificationsEnabledSelector.setSelectedItem(marketingNotificationsPreferenceValue);
    }

    @Override
    public void commit(boolean saveChanges) {
        // With saveChanges false nothing happens, because the only state is the shared field and
        // nothing has been sent yet.
        if (saveChanges) {
            showLoadingLayout(R.string.loading);

            try {
                MarketingNotificationsPreferenceRequest setRequest = new MarketingNotificationsPreferenceRequest();
                setRequest.setAllowCommercials(marketingNotificationsPreferenceValue);
                // The update uses the same app id the fetch used.
                this.setCall = this.service.notificationsPreference(setRequest, appId);
                this.setCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            ResponseBody errorBody = response.errorBody();
                            String json = "";
                            try {
                                json = errorBody.string();
                                if (!json.isEmpty()) {
                                    ErrorResponse error = new Gson().fromJson(json, ErrorResponse.class);
                                    Log.w("error", error.getError());
                                    Log.w("message", error.getMessage());
                                    error.getError();
                                }
                            } catch (Exception e) {
                                Log.i("", json);
                            }
                        }

                        if (mActivity == null) { return; }
                        // The host activity is finished on both success and HTTP error; on error
                        // ErrorActivity is started first so it appears in its place.
                        mActivity.runOnUiThread(() -> {
                            if (response.isSuccessful()) {
                                hideLoadingLayout();
                            } else {
                                hideLoadingLayout();
                                Intent intent = new Intent(mActivity, ErrorActivity.class);
                                intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.TITLE", getString(R.string.settings_marketing_notifications));
                                intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.MESSAGE", getString(R.string.GenericNetworkError));
                                startActivity(intent);
                            }
                            mActivity.finish();
                        });
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e("onFailure", t.getMessage());

                        if (mActivity == null) { return; }
                        // As with the fetch, a transport failure shows the cloud error screen and
                        // closes the host.
                        mActivity.runOnUiThread(() -> {
                            Intent intent = new Intent(mActivity, ErrorActivity.class);
                            intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.TITLE", getString(R.string.settings_marketing_notifications));
                            intent.putExtra("com.talraren.byclima.ErrorActivity.Extra.MESSAGE", getString(R.string.GenericCloudError));
                            startActivity(intent);
                            mActivity.finish();
                        });
                    }
                });
            } catch (Exception e) {
                Log.e("service.status", e.getMessage());
                hideLoadingLayout();
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_marketing_notifications);
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // This editor is a single screen with no following step.
        return null;
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_marketing_notifications;
    }

    @Override
    public boolean validate(boolean reportErrors) {
        // Both choices are acceptable, so validation always passes.
        boolean result = true;

        return result;
    }

    /**
     * The dialog is created once, indeterminate and not cancelable by the user, and re-shown on
     * later calls; nothing is shown while detached.
     */
    private void showLoadingLayout(int resId) {
        if (mActivity == null) { return; }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(resId), true, false, null);
        } else {
            progressDialog.show();
        }
    }

    private void hideLoadingLayout() {
        // cancel hides the dialog but keeps the instance, so showLoadingLayout can show it again.
        if (progressDialog != null) progressDialog.cancel();
    }
}
