/*
 * Builds the GSM settings texts for a Talraren1913Device with three notification receivers, two
 * alarm registrations and a PIN change. It checks that the commands are split into SMS texts of at
 * most 160 characters, that the PIN change is the last command, and that texts built afterwards
 * start with the new PIN.
 */
package com.talraren.byclima.model.device.impl.talraren1913;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talraren.byclima.model.device.AbstractGSMDevice.DeviceAlarm;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Talraren1913SmsCommandTest {

    @Test
    public void gsmSettingsSplitAt160CharsAndThePinChangeComesLast() {
        Context context = RuntimeEnvironment.getApplication();
        Talraren1913Device device = new Talraren1913Device();
        device.setName("Casa");
        device.setSmsLanguage(Language.ENGLISH);
        for (int i = 1; i <= 3; i++) {
            NotificationReceiver receiver = new NotificationReceiver();
            // "+39333000000" + i gives +393330000001 to +393330000003, which are the NUM1 to NUM3
            // values in the first text.
            receiver.setPhoneNumber("+39333000000" + i);
            device.getGSMSettings().addNotificationReceiver(receiver);
        }
        device.getGSMSettings().getNotificationReceivers().get(0).setRegisteredForAlarm(DeviceAlarm.TEMP_ISSUE, true);
        device.getGSMSettings().getNotificationReceivers().get(1).setRegisteredForAlarm(DeviceAlarm.POWER_FAULT, true);
        device.getGSMSettings().setNewPin("5678");

        String[] sms = device.getGSMSettingsCommand(context);

        // The next command would make the first text 162 characters long, so it opens a second one
        // without its leading "/"; both still carry the old PIN.
        assertArrayEquals(new String[]{
                "1234.C1.STR.Casa/SIMCREDITSET.0/NUM1.+393330000001/NUM2.+393330000002/NUM3.+393330000003"
                        + "/NUM4.0/NUM5.0/NUM6.0/NUM7.0/NUM8.0/RED.NUM0/AR.ON/SMSAR.NUM.0",
                "1234.SMSAR.NUM.2/SMSAT1.NUM.0/SMSAT1.NUM.1/SMSAT0.NUM.0/SMSAT0.NUM.1/I1.ON/SMSAI.NUM.0/L.EN"
                        + "/COD.5678"}, sms);
        // 150 plus the 12 characters of "/SMSAR.NUM.2" is 162, over the 160 limit, so that command
        // starts the second text.
        assertEquals(150, sms[0].length());

        // Later texts use the new PIN; temperatures use a comma so they never clash with ".".
        assertArrayEquals(new String[]{"5678.C1.MAN.20,5"}, device.getManualCommand(context, 20.5f));
        // A whole number is written without a decimal part: 21f gives 21, not 21,0.
        assertArrayEquals(new String[]{"5678.C1.MAN.21"}, device.getManualCommand(context, 21f));
    }
}
