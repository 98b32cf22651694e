/*
 * Sends a list of pre-split SMS commands to a GSM device one at a time through the default SMS
 * app. The messages arrive as fragment arguments and are read when the view is bound. Each
 * transmit opens the SMS app for the message at currentSmsIndex. Each return in onActivityResult
 * advances that index and refreshes the progress text, until the last message, when the wizard
 * finishes. A single message is sent straight away with the page hidden; with several, the user
 * starts each send with the transmit button.
 */
package com.talraren.byclima.ui.fragments.device.add;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.byclima.service.PermissionHelper;

/**
 * End wizard (transmit) page for GSM devices.
 */
public class GsmEndWizardTransmitFragment extends AbstractEndWizardFragment {

    public static final String ARG_SMS_SPLITTED_MESSAGES = "sms_splitted_messages";

    public static final int ACTIVITY_RESULT_CODE_SMS = 101;
    private static final String NOTIFICATION_CHANNEL_ID = "sms_dump";

    private String[] messages;
    /**
     * Index into messages of the next SMS to send; only onActivityResult moves it forward.
     */
    private int currentSmsIndex = 0;

    private ImageButton doneButton;
    private ImageButton transmitButton;   // Start manual transmission
    private TextView smsProgressTV;
    private NotificationManager notificationManager;

    private PermissionHelper permissionHelper;

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        messages = getArguments().getStringArray(ARG_SMS_SPLITTED_MESSAGES);

        doneButton = (ImageButton) view.findViewById(R.id.button_back);
        transmitButton = (ImageButton) view.findViewById(R.id.button_transmit);
        smsProgressTV = (TextView) view.findViewById(R.id.sms_n_of_n);

        UpdateProgressText();

        // With exactly one message the whole page stays invisible and transmit is called
        // immediately, so no button press is needed.
        view.setVisibility(messages.length != 1 ? View.VISIBLE : View.INVISIBLE);

        if(messages.length == 1)
            transmit();
    }

    @Override
    protected AbstractGSMDevice getDevice() {
        return (AbstractGSMDevice) super.getDevice();
    }

    /**
     * Does not call super.reloadData, so the inherited save-button handler is not installed on
     * this page; only the back and transmit buttons get listeners.
     */
    @Override
    protected void reloadData() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               transmit();
            }
        });
    }

    @Override
    protected void transmit() {

        String smsMessage = messages[currentSmsIndex];
        String phoneNumber = getDevice().getGSMSettings().getPhoneNumber();

        Log.e("SMS:", String.format("[%s] %s", phoneNumber, smsMessage));

        // Use the SENDTO action with the default SMS app.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.setData(Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("address", phoneNumber);
            intent.putExtra("sms_body", smsMessage);

            String defaultSmsPackageName;
            // When no default SMS app is set this is null and nothing is launched, so
            // currentSmsIndex stays put and the user can press transmit again.
            defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            if (defaultSmsPackageName != null) {
                intent.setPackage(defaultSmsPackageName);
                // The request code lets onActivityResult recognise the return from the SMS app.
                startActivityForResult(intent, ACTIVITY_RESULT_CODE_SMS);
            }
        }
        catch(Exception e)
        {
            Log.e("SmsSenderByIntent", "Exception in sendMessageWrapper: " + e.getLocalizedMessage());
        }
    }

    private void UpdateProgressText()
    {
        // Example: with currentSmsIndex 0 and three messages the text is "1", then the sms_n_of_n
        // string, then "3".
        int smsCount = messages != null ? messages.length : 1;
        final String progressText = String.valueOf(currentSmsIndex+1) + getString(R.string.sms_n_of_n) + String.valueOf(smsCount);
        smsProgressTV.setText(progressText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the SMS app advances the index, whatever resultCode it carries. Once the
        // index reaches the message count, for example 3 of 3, the wizard finishes.
        if (requestCode == ACTIVITY_RESULT_CODE_SMS) {
            currentSmsIndex++;
            if (currentSmsIndex < messages.length) {
                // More SMS to send: show the progress for the next one.
                UpdateProgressText();
            } else {
                done();
            }
        }
    }

    private void dumpSmsOnNotification(String sms)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(DeviceUtilities.getMainApplicationName(getActivity()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sms))
                .setContentText(sms)
                .setAutoCancel(true);
        Notification notification = builder.build();

        // Manager and channel are set up lazily on the first dump, so the channel exists before
        // the first notify.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannelIfNeeded(getActivity());
        }

        // The current time, cut to an int, serves as the ID, so dumps posted in different
        // milliseconds become separate notifications instead of replacing one another.
        notificationManager.notify((int)System.currentTimeMillis(), notification);
    }

    private void createNotificationChannelIfNeeded(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.notification_channel_smsdump),
                NotificationManager.IMPORTANCE_LOW
                );
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_endwizard_gsm_transmit;
    }
}
