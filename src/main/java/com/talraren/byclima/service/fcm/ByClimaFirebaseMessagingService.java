/*
 * Handles Firebase Cloud Messaging events. When a new token arrives, it hands the token to the
 * cloud manager on the main thread and saves it in app-private preferences. When a data message
 * arrives, it builds an alarm from the payload and posts a notification that opens HomeActivity.
 * App-level messages (no cronoId, the broadcast id, or cloud maintenance start or end) are
 * formatted without a device. Device messages are matched to stored Wi-Fi devices by cronoId, then
 * by newcronoId. A device that is not found is queued for cloud deletion and shows no
 * notification. The notification manager and channel are set up on the first notification.
 */
package com.talraren.byclima.service.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.service.AlarmManager;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.HomeActivity;

import java.util.Map;

public class ByClimaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Key of the last token in the preferences file named after the package.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String NOTIFICATION_CHANNEL_ID = "push";
    public static final int NOTIFICATION_ID = 1;
    /**
     * The cronoId value that marks a message for the whole app rather than for one device. Such
     * notifications carry no device extra.
     */
    private static final String APP_LEVEL_NOTIFICATION_UNIQUEID = "FF:FF:FF:FF:FF:FF";
    /**
     * Stays null until the first sendNotification call sets it and registers the channel.
     */
    private NotificationManager notificationManager;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("Gcm", "GCM Registration Token received");
        // The stored token is read before storeRegistrationId overwrites it. It is "" when no
        // token has been saved yet.
        String oldRegId = getGCMPreferences().getString(PROPERTY_REG_ID, "");
        registeredToGcm(token, oldRegId);

        // Persist the regID.
        storeRegistrationId(token);
    }

    private SharedPreferences getGCMPreferences() {
        return getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * commit() writes the preference synchronously before returning.
     */
    private void storeRegistrationId(final String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }


    private void registeredToGcm(final String registrationId, final String oldRegistrationId) {

        Log.d("Gcm", "Received registration");
        // The enqueue runs on the main thread, not on the thread that calls onNewToken. Any
        // exception is only logged.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WiFiManager.getInstance(ByClimaFirebaseMessagingService.this).getVCloudManager().enqueuePushToken(registrationId);

                } catch (Exception e) {
                    Log.e("WiFi", "HomeActivity:Exception");
                }
            }
        });
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();


        // A message with an empty data map, such as a notification-only push, produces nothing
        // here.
        if (!data.isEmpty()) {
            String cronoId = data.get("cronoId");
            String newCronoId = data.get("newcronoId");

            String message = data.get("message");
            String status;
            String eventTimestampStr;
            String eventId;
            String eventData;
            Alarm.AlarmType alarmType;
            boolean alarmStatus = false;
            // Stays Long.MIN_VALUE when the payload has no eventTimestamp.
            long timestamp = Long.MIN_VALUE;

            eventId = null;
            eventData = "";

            // Any exception during parsing turns the event into a generic message holding the
            // exception text. Fields read before the failure keep their values. Example:
            // eventTimestamp "abc" throws in Long.valueOf after alarmStatus is set, so eventId
            // stays null and eventData stays "".
            try {
                alarmType = Alarm.AlarmType.getFromValue(data.get("code"));

                status = data.get("eventStatus");
                if (status != null) {
                    alarmStatus = status.equals("1");
                }

                eventTimestampStr = data.get("eventTimestamp");
                if (eventTimestampStr != null) {
                    timestamp = Long.valueOf(eventTimestampStr);
                }

                eventId = data.get("eventId");

                eventData = data.get("eventData");
                if (eventData == null) {
                    eventData = "";
                }

            } catch (Exception ex) {
                alarmType = Alarm.AlarmType.GENERIC_MESSAGE;
                message = ex.getLocalizedMessage();
            }

            // Maintenance start and end always take the app-level path, even when cronoId names a
            // known device.
            if (cronoId == null || cronoId.equals(APP_LEVEL_NOTIFICATION_UNIQUEID) || alarmType == Alarm.AlarmType.VCLOUD_MAINTENANCE_START || alarmType == Alarm.AlarmType.VCLOUD_MAINTENANCE_END) {

                Alarm alarm = new Alarm();
                alarm.setAlarmType(alarmType);
                alarm.setAlarmStatus(alarmStatus);
                alarm.setTimestamp(timestamp);
                alarm.setMessage(message);
                alarm.setEventId(eventId);
                alarm.setEventData(eventData);

                AlarmManager alarmManager = AlarmManager.getInstance(this);

                // cronoId may be null here; sendNotification adds no device extra for null or the
                // broadcast id. Language and unit are null because there is no device to take them
                // from.
                sendNotification(this, cronoId, alarmManager.getNotificationMessage(alarm, null, null, true));

            } else {

                AbstractWiFiDevice wiFiDevice = DaoService.getInstance(this).getWiFiDeviceByUniqueId(cronoId);

                // newcronoId is tried only when the first lookup finds nothing.
                if (newCronoId != null && wiFiDevice == null) {
                    wiFiDevice = DaoService.getInstance(this).getWiFiDeviceByUniqueId(newCronoId);
                }

                if (wiFiDevice == null) {
                    try {
                        // A message for an unknown device only queues its cloud deletion. Errors
                        // are ignored and no notification is shown.
                        WiFiManager.getInstance(this).getVCloudManager().enqueueDeviceDeletion(cronoId);
                    } catch (Exception e) {
                    }
                } else {
                    // Uses the stored device's own id, which can differ from cronoId when the
                    // match came through newcronoId.
                    String uniqueId = wiFiDevice.getNetworkSettings().getUniqueId();

                    AlarmManager alarmManager = AlarmManager.getInstance(this);

                    Alarm alarm = alarmManager.createAlarm(uniqueId, timestamp, alarmType, alarmStatus, message, eventId, eventData);

                    // createAlarm can return null, and then no notification is posted.
                    if (alarm != null) {
                        message = alarmManager.getNotificationMessage(alarm, wiFiDevice.getNetworkSettings().getNotificationsLanguage(), wiFiDevice.getSoundAspectSettings().getMeasurementUnit(), true);

                        sendNotification(this, uniqueId, message);
                    }
                }
            }
        }
    }

    private void sendNotification(Context context, String uniqueId, String message) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannelIfNeeded();
        }

        Intent intent = new Intent(context, HomeActivity.class);

        // This extra tells HomeActivity which device to open on tap.
        if (uniqueId != null && !uniqueId.equals(APP_LEVEL_NOTIFICATION_UNIQUEID)) {
            intent.putExtra("com.talraren.byclima.HomeActivity.Extra.START_DEVICE_UNIQUE_ID", uniqueId);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification uses its own id as the request code, so older notifications keep
        // a valid intent that opens their own device.
        int notificationId = (int) System.currentTimeMillis();
        // The id is the current time in milliseconds cast to int. Two notifications posted in the
        // same millisecond share it, and the later one replaces the earlier. FLAG_CANCEL_CURRENT
        // replaces any pending intent with the same request code. FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.talraren_notification)
                .setSound(defaultSoundUri)
                .setContentTitle(DeviceUtilities.getMainApplicationName(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        // The same time-based id is used for notify, so each call adds a separate notification.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Registering a channel id that already exists changes only its name and description, not its
     * importance, so running this once per service instance leaves user-changed settings in place.
     */
    private void createNotificationChannelIfNeeded() {
        CharSequence name = getString(R.string.notification_channel_push);

        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

}
