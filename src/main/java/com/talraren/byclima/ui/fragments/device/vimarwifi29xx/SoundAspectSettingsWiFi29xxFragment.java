/*
 * Edits the display and sound settings of a 29xx Wi-Fi device together with its name, connection
 * PIN, display PIN code, notifications language and vcloud flag. reloadData creates a WiFiUIHelper
 * whose hooks send one async read and, when saving, one async command per value, and it fills the
 * views from the cached model. Between onResume and onPause the fragment observes the device and
 * its three settings objects, and update() copies notified changes into the views. The Next button
 * validates, commits the fields into the model, and saves. If a new connection PIN is pending
 * after the save, it is sent, and on success the device is deleted and recreated before done()
 * returns to the home screen.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableAdvancedSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableSoundAspectSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiNetworkSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiSoundAspectSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.service.wifi.SimpleWifiListener;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.settings.AbstractSoundAspectSettingsFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SoundAspectSettingsWiFi29xxFragment extends AbstractSoundAspectSettingsFragment implements Observer
{
    private EditText remoteNameEditText;
    private EditText connectionPinEditText;
    private EditText displayPinEditText;
    private HorizontalList notificationsLanguageSelector;
    private HorizontalList vcloudEnabledSelector;

    /**
     * Language selected when data was loaded. saveData compares it by reference with the committed
     * one and enqueues a notifications-language update only when they differ.
     */
    private Language initialNotificationsLanguage;

    /**
     * Created afresh by every reloadData. onResume and onPause use it without a null check, so
     * reloadData must have run before them.
     */
    private WiFiUIHelper wifiUIHelper;

    /**
     * Connection password read at load time. done() compares the PIN field against it to decide
     * whether to show the PIN-changed warning.
     */
    private String oldPinvalue= "";

    public void onResume()
    {
        super.onResume();

        // Observers are registered only while resumed, so update() touches the views only while
        // the fragment is visible.
        addObservers();

        wifiUIHelper.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Guarded because the helper exists only once reloadData has run.
        if(wifiUIHelper!=null)
            wifiUIHelper.onDestroy();

        super.onDestroy();
    }

    protected void addObservers()
    {
        AbstractWiFiDevice device=getDevice();

        device.addObserver(this);
        device.getAdvancedSettings().addObserver(this);
	    device.getSoundAspectSettings().addObserver(this);
        device.getNetworkSettings().addObserver(this);
    }

    /**
     * Removes exactly the four registrations made by addObservers, in reverse order.
     */
    protected void deleteObservers()
    {
        AbstractWiFiDevice device=getDevice();

        device.getNetworkSettings().deleteObserver(this);
        device.getSoundAspectSettings().deleteObserver(this);
        device.getAdvancedSettings().deleteObserver(this);
        device.deleteObserver(this);
    }

    public void onPause()
    {
        deleteObservers();

        wifiUIHelper.onPause();

        super.onPause();
    }

    @Override
    protected AbstractWiFi29xxDevice getDevice()
    {
        // The cast assumes the edited device is a 29xx device; any other device type fails here
        // with a ClassCastException.
        return (AbstractWiFi29xxDevice)super.getDevice();
    }

	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.settings_ui);
	}

	@Override
	protected int getFragmentViewResourceId()
	{
		return R.layout.fragment_settings_sound_aspect_wifi29xx;
	}

    @Override
    protected void bindSubviews(View rootView)
    {
        // The parent binds its own views first. The name field is then filtered by this fragment,
        // passed as an InputFilter, which it must inherit from its parent type.
        super.bindSubviews(rootView);

        // Device Name
        remoteNameEditText=(EditText)rootView.findViewById(R.id.field_remote_name);

        // Connection Pin
        connectionPinEditText=(EditText)rootView.findViewById(R.id.field_pin);

        // Display Pin
        displayPinEditText=(EditText)rootView.findViewById(R.id.field_pin_code);

        // Notifications Language
        notificationsLanguageSelector=(HorizontalList)rootView.findViewById(R.id.field_notifications_language);

        // VCloud Enabled
        vcloudEnabledSelector=(HorizontalList)rootView.findViewById(R.id.field_vcloud_enabled);

        // Set Input Filter
        remoteNameEditText.setFilters(new InputFilter[]{this});
    }

    /**
     * Builds the helper with its load and save hooks, runs the parent reload for the shared sound
     * fields, then fills the fields owned here from the values currently cached in the model.
     */
    @Override
    protected void reloadData()
    {
        // Retrieve Device
        AbstractWiFi29xxDevice device=getDevice();

        // Create WiFi Helper
        wifiUIHelper=new WiFiUIHelper(getActivity(), device)
        {
            @Override
            protected void startReadingData()
            {
                // The load progress dialog gets a cancel listener bound to this fragment.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(SoundAspectSettingsWiFi29xxFragment.this));
            }

            @Override
            protected void readData()
            {
                AbstractWiFi29xxDevice device = SoundAspectSettingsWiFi29xxFragment.this.getDevice();

                try
                {
                    // Read
                    String commandId=device.getAllSoundAspectSettingsAsync();
                    // Each async call returns a command id, which is handed to the helper as
                    // pending.
                    wifiUIHelper.addPendingCommand(commandId);
                }
                catch(AbstractWiFiDevice.AsyncWiFiOperationException e)
                {
                    // A failed read is only logged, and the fields keep the cached values set in
                    // reloadData.
                    Log.e("WiFi", "SoundAspectSettings2911:AsyncWiFiOperationException");
                }
            }

            // Every value is sent from the model, not from the views. commit() must therefore have
            // written the fields into the model before saving starts, as the Next button does.
            @Override
            protected void saveData()
            {
                AbstractWiFi29xxDevice device = SoundAspectSettingsWiFi29xxFragment.this.getDevice();

                WiFiNetworkSettings networkSettings = device.getNetworkSettings();
                WiFiSoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();

                try
                {
                    // The display PIN code lives in the advanced settings, while the vcloud flag
                    // lives in the network settings.
                    String commandId = device.getAdvancedSettings().setPinCodeAsync(device.getAdvancedSettings().getPinCode());
                    wifiUIHelper.addPendingCommand(commandId);

                    commandId = networkSettings.setVcloudEnabledAsync(networkSettings.isVcloudEnabled());
                    wifiUIHelper.addPendingCommand(commandId);

                    commandId = soundAspectSettings.setDisplayBrightnessAsync(soundAspectSettings.getDisplayBrightness());
                    wifiUIHelper.addPendingCommand(commandId);

                    commandId = soundAspectSettings.setSoundAlertsEnabledAsync(soundAspectSettings.isSoundAlertsEnabled());
                    wifiUIHelper.addPendingCommand(commandId);

                    commandId = soundAspectSettings.setMeasurementUnitAsync(soundAspectSettings.getMeasurementUnit());
                    wifiUIHelper.addPendingCommand(commandId);

                    commandId = device.setRemoteNameAsync(device.getRemoteName());
                    wifiUIHelper.addPendingCommand(commandId);

                    // Compared by reference with the language captured at load. Only a changed
                    // language is queued with the vcloud manager, keyed by the network settings'
                    // unique id.
                    if(networkSettings.getNotificationsLanguage()!=initialNotificationsLanguage)
                    {
                        try
                        {
                            WiFiManager.getInstance(SoundAspectSettingsWiFi29xxFragment.this.getActivity()).getVCloudManager().enqueueDeviceNotificationsLanguage(networkSettings.getUniqueId());
                        }
                        catch(Exception e)
                        {
                            // A failure here is logged without aborting the save, since all device
                            // commands have already been queued.
                            Log.e("WiFi", "SoundAspectSettings2911:InvalidParametersException");
                        }
                    }
                }
                catch(AbstractWiFiDevice.AsyncWiFiOperationException e)
                {
                    Log.e("WiFi", "SoundAspectSettings2911:AsyncWiFiOperationException");
                    // The first failed send aborts the save. Commands queued before it are not
                    // withdrawn here.
                    this.abortSavingData();
                }
            }
        };

        // Reload Sound Aspect
        super.reloadData();

        // Device Name
        WiFiNetworkSettings netSettings=device.getNetworkSettings();
        remoteNameEditText.setText(device.getRemoteName());

        // Connection Pin
        connectionPinEditText.setText(netSettings.getPassword());
        // Also kept aside so done() can tell whether the PIN was edited.
        oldPinvalue = netSettings.getPassword();

        // Display Pin
        displayPinEditText.setText(device.getAdvancedSettings().getPinCode());

	    // Notifications Language
	    Activity activity=getActivity();
	    // Only English and Italian are offered, each labelled with its display name for the
	    // current context.
	    AbstractHorizontalListAdapter<Language> adapter=new AbstractHorizontalListAdapter<Language>(activity, new Language[]{Language.ENGLISH, Language.ITALIAN})
        {
        	@Override
        	protected String getStringForItem(Language item)
        	{
        		return item.getDisplayName(getContext());
        	}
        };
	    notificationsLanguageSelector.setAdapter(adapter);
	    Language language=device.getNetworkSettings().getNotificationsLanguage();
	    initialNotificationsLanguage=language;
	    notificationsLanguageSelector.setSelectedItem(language);

        // VCloud Enabled
        vcloudEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(activity));
        // The selector holds Boolean items, which commit() casts back when reading the choice.
        vcloudEnabledSelector.setSelectedItem(device.getNetworkSettings().isVcloudEnabled());
    }

    /**
     * The checks chain through &&, so each runs only if all earlier ones passed. For example, an
     * invalid name stops the check before either PIN is checked. showModals reaches only the
     * parent check.
     */
    @Override
    public boolean validate(boolean showModals)
    {
        boolean rv=true;
        rv=rv && super.validate(showModals);
        rv=rv && ValidationUtilities.checkDeviceRemoteName(getActivity(), remoteNameEditText);
        rv=rv && ValidationUtilities.checkPin(getActivity(), connectionPinEditText);
        rv=rv && ValidationUtilities.checkPinCode(getActivity(), displayPinEditText);
        return rv;
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener()
    {
        // Nothing is committed or saved unless validation passes. Commit comes first because
        // saveData sends model values.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Validate Fields
                if(validate(true))
                {
                    // Commit
                    commit(true);

                    // Save
                    save();
                }
            }
        };
    }

    /**
     * Observers are removed while the model is written, so changes the setters announce do not
     * reach update() and rewrite fields still being read. They are re-added at the end.
     */
    @Override
    public void commit(boolean moving)
    {
        deleteObservers();

        // Commit Sound Aspect
        super.commit(moving);

        // The name is stored trimmed. The connection PIN goes into newPassword, not the current
        // password, and becomes the password only after the device confirms it in
        // onSaveCompletedRunnable.
        AbstractWiFi29xxDevice device=getDevice();

        // Device Name
        device.setRemoteName(remoteNameEditText.getText().toString().trim());

        // Notifications Language
        NetworkSettings networkSettings=device.getNetworkSettings();
        // The selector's items are the Language values given to its adapter in reloadData.
        networkSettings.setNotificationsLanguage((Language)notificationsLanguageSelector.getSelectedItem());

        // VCloud Enabled
        networkSettings.setVcloudEnabled((Boolean)vcloudEnabledSelector.getSelectedItem());

        //Connection Pin
        networkSettings.setNewPassword(connectionPinEditText.getText().toString());

        // Display Pin Code
        device.getAdvancedSettings().setPinCode(displayPinEditText.getText().toString());

        addObservers();
    }

    /**
     * Runs when the helper finishes the save. With no pending newPassword it closes the dialog and
     * finishes. Otherwise it registers a response listener, sends the new password, and leaves
     * finishing to that listener.
     */
    private Runnable onSaveCompletedRunnable=new Runnable()
    {
        @Override
        public void run()
        {
            // Captured before the device is deleted, so the recreated device gets the same product
            // tag.
            final String productTag=getDevice().getDeviceDescriptor().getProductTag();

            final WiFiNetworkSettings networkSettings=getDevice().getNetworkSettings();

            final String newPassword=networkSettings.getNewPassword();

            if(newPassword!=null)
            {
                SimpleWifiListener passwordListener=null;
                try
                {
                    final WiFiManager manager=WiFiManager.getInstance(getActivity());

                    final String password = newPassword;

                    passwordListener=new SimpleWifiListener()
                    {
                        @Override
                        public void onCommandResponse(String deviceId, String command, String result,HashMap<Integer, OpenTalrarenObject> extra)
                        {
                            // Any result other than "0" leaves the listener registered and
                            // waiting. Only the result string is checked, not the command. On "0"
                            // the password is stored, newPassword is cleared so a later save takes
                            // the else branch, the database copy is updated, and the device is
                            // reinstalled.
                            if(!result.equals(String.valueOf(0)))
                            {
                                return;
                            }

                            // Undo Listener
                            manager.unregisterExtraListener(deviceId, this);

                            // Update Password
                            networkSettings.setPassword(password);

                            // Reset
                            networkSettings.setNewPassword(null);

                            // Update Storage
                            DaoService.getInstance(SoundAspectSettingsWiFi29xxFragment.this.getActivity()).updateNetworkSettings(networkSettings, SoundAspectSettingsWiFi29xxFragment.this.getDevice().getId());

                            // Log
                            Log.d("WiFi", "PIN CHANGED");

                            // Reinstall Device
                            manager.deleteDevice(deviceId, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs once deletion completes, recreating the device from the
                                    // stored server info and the captured product tag.
                                    manager.createDevice( networkSettings.getServerInfo(), productTag);

                                    // The deletion callback is not assumed to be on the main
                                    // thread, so the dialog and done() are posted to the UI
                                    // thread.
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            wifiUIHelper.dismissProgressDialog();
                                            done();
                                        }
                                    });


                                }
                            });
                        }
                    };
                    // Registered before the password command is sent, so its response can reach
                    // the listener.
                    manager.registerExtraListener(networkSettings.getUniqueId(), passwordListener);

                    // Set Password
                    String commandId=networkSettings.setPasswordAsync(newPassword);
                    wifiUIHelper.addPendingCommand(commandId);
                }
                catch(InvalidParametersException e)
                {
                    // On these failures the listener is removed and the progress dialog dismissed;
                    // the editor stays open, so the PIN can be saved again.
                    Log.e("WiFi", "SoundAspectSettingsWiFi29xxFragment.onSaveCompletedRunnable -- InvalidParametersException");
                    endPasswordChange(networkSettings, passwordListener);
                }
                catch(AbstractWiFiDevice.AsyncWiFiOperationException e)
                {
                    Log.e("WiFi", "SoundAspectSettingsWiFi29xxFragment.onSaveCompletedRunnable -- AsyncWiFiOperationException");
                    endPasswordChange(networkSettings, passwordListener);
                }
            }
            else
            {
                // Should stop save process.
                wifiUIHelper.dismissProgressDialog();
                // Finish this editor
                done();
            }
        }
    };

    /**
     * The parent saves brightness and sounds first. The helper then runs saveData and, when it
     * finishes, onSaveCompletedRunnable.
     */
    @Override
    protected void save()
    {
        // Save Brightness & Sounds
        super.save();

        // Save Wi-Fi
        wifiUIHelper.startSavingData(onSaveCompletedRunnable, false);
    }

    /**
     * listener is null when the failure came before it was created, and then only the dialog is
     * dismissed.
     */
    private void endPasswordChange(WiFiNetworkSettings networkSettings, SimpleWifiListener listener)
    {
        try
        {
            // An exception while unregistering is ignored, so the dialog is still dismissed.
            if(listener!=null)
                WiFiManager.getInstance(getActivity()).unregisterExtraListener(networkSettings.getUniqueId(), listener);
        }
        catch(InvalidParametersException ignored)
        {
        }
        wifiUIHelper.dismissProgressDialog();
    }

    private void goBackHome(){
        // Posted to the UI thread because done() can be reached from background callbacks.
        getActivity().runOnUiThread(() ->
        {
            Intent intent= HomeActivity.getBackToHomeIntent(getActivity());
            intent.putExtra("com.talraren.byclima.HomeActivity.Extra.START_DEVICE_ID", getDevice().getId());
            startActivity(intent);
        });
    }


    /**
     * If the PIN field still equals the password read at load, it goes home at once. Otherwise a
     * PinChangedWarning dialog appears and its OK goes home. For example, loaded "1234" with the
     * field showing "5678" shows the dialog.
     */
    @Override
    protected void done()
    {

        if(oldPinvalue.equals(connectionPinEditText.getText().toString())) {
            goBackHome();
        }else {
            //Change password popup
            getActivity().runOnUiThread(()->
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.PinChangedWarning)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goBackHome();
                            }
                        });
                builder.show();
            });
        }
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model)
    {
        // No further editor follows this screen.
        return null;
    }

    /**
     * Keys are matched by identity, and unknown keys are ignored. Each view change is posted to
     * its view, so it runs on the UI thread whatever thread sent the notification.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        // Brightness is shown as a grayscale color on the picker.
        if(data==ObservableSoundAspectSettings.OBSERVABLE_DISPLAY_BRIGHTNESS)        {
            getBrightnessColorPicker().post(new Runnable()
            {
                @Override
                public void run()
                {
                    AbstractWiFi29xxDevice device= SoundAspectSettingsWiFi29xxFragment.this.getDevice();
                    int brightness= device.getSoundAspectSettings().getDisplayBrightness();
                    getBrightnessColorPicker().setColor(ColorUtilities.getGrayscaleColor(brightness), true);
                }
            });
        }
        else if(data==AbstractWiFi29xxDevice.OBSERVABLE_REMOTE_NAME)
        {
            getNameEditText().post(new Runnable()
            {
                @Override
                public void run()
                {
                    remoteNameEditText.setText(SoundAspectSettingsWiFi29xxFragment.this.getDevice().getRemoteName());
                }
            });
        }
        else if(data==ObservableSoundAspectSettings.OBSERVABLE_SOUND_ALERTS_ENABLED)
        {
            getSoundAlertsSelector().post(new Runnable()
            {
                @Override
                public void run()
                {
                    getSoundAlertsSelector().setSelectedItem(SoundAspectSettingsWiFi29xxFragment.this.getDevice().getSoundAspectSettings().isSoundAlertsEnabled());
                }
            });
        }
        else if(data==ObservableAdvancedSettings.OBSERVABLE_PIN_CODE)
        {
            // The display PIN code comes from the advanced settings.
            displayPinEditText.post(new Runnable()
            {
                @Override
                public void run()
                {
                    displayPinEditText.setText(getDevice().getAdvancedSettings().getPinCode());
                }
            });
        }
        else if(data==ObservableSoundAspectSettings.OBSERVABLE_MEASUREMENT_UNIT)
        {
            getTemperatureMeasurementUnitSelector().post(new Runnable()
            {
                @Override
                public void run()
                {
                    getTemperatureMeasurementUnitSelector().setSelectedItem(getDevice().getSoundAspectSettings().getMeasurementUnit());
                }
            });
        }
        else if(data== ObservableNetworkSettings.OBSERVABLE_VCLOUD_ENABLED)
        {
            // Refreshes the vcloud switch from the network settings.
            vcloudEnabledSelector.post(new Runnable()
            {
                @Override
                public void run()
                {
                    vcloudEnabledSelector.setSelectedItem(getDevice().getNetworkSettings().isVcloudEnabled());
                }
            });
        }
    }
}
