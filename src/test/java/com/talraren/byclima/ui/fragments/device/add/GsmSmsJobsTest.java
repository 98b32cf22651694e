/*
 * Drives the GSM thermostats' screens end to end under Robolectric and collects the SMS texts the
 * app hands to the phone's SMS app. Each test saves its devices with saved1913 or saved2906, opens
 * the home, waits with shownPage for the device page its loader fills, and walks the wizard or
 * settings screens through follow, which replays each started intent as a real activity. sendAll
 * then plays the SMS app, returning a result for every part until the app starts the home again,
 * and the test reads the device back from DaoService. The Contacts provider answers the app's
 * contact queries.
 */
package com.talraren.byclima.ui.fragments.device.add;

import static com.talraren.byclima.AppHost.click;
import static com.talraren.byclima.AppHost.clickText;
import static com.talraren.byclima.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.Configuration;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.activities.device.ReportCommandsActivity;
import com.talraren.byclima.ui.activities.device.SimpleCommandActivity;
import com.talraren.byclima.ui.activities.device.TemperatureEditorActivity;
import com.talraren.byclima.ui.activities.device.add.CreateDeviceActivity;
import com.talraren.byclima.ui.activities.device.add.ModelChooserActivity;
import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;
import com.talraren.byclima.ui.activities.notificationreceivers.NotificationReceiverEditorActivity;
import com.talraren.byclima.ui.views.ColorPicker;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractSelectorView;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GSM thermostats' jobs as a user runs them, from the home screen to the phone's SMS app: the
 * text of every SMS part handed over, and what the database keeps afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class GsmSmsJobsTest {

    /**
     * sendAll checks that each SMS is addressed to the matching number.
     */
    private static final String NUMBER_1913 = "+393331234567";
    private static final String NUMBER_2906 = "+393339876543";

    /** The phone's contacts: contact 7 is Anna, with one number written with spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Two kinds of query: a phone query, matched by URI prefix, returns the NUMBER column for
         * contact 7 given as the first selection argument; any other URI looks up a contact by the
         * id in its last path segment. Unknown ids get an empty cursor, never null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The app's phone query must pass the contact id as its first selection argument.
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"+39 347 765 4321"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if ("7".equals(uri.getLastPathSegment())) {
                contact.addRow(new Object[]{7, "Anna"});
            }
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: no row is inserted, updated or deleted.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // DaoService keeps its database in a static field: each test opens the new one.
        AppHost.resetSingletons(DaoService.class);
        // sendAll checks every SMS intent is addressed to this package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Granted so the contact pick can read the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so the app's ContactsContract queries reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** A new 1913, from the empty home to its two setup SMS. */
    @Test
    public void addA1913AndSendItsSetup() throws InterruptedException {
        // Set before the chooser opens, whose models depend on the phone's features.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity home = home();
        click(home, android.R.id.button1);
        Activity chooser = follow(home, ModelChooserActivity.class);
        GridView models = chooser.findViewById(R.id.grid);
        // The tile's position is the model's index in getEnabledDeviceModels; the test relies on
        // the grid following that order.
        int position = Arrays.asList(Configuration.getEnabledDeviceModels(chooser)).indexOf(DeviceModel.TALRAREN_1913);
        models.performItemClick(models.getChildAt(position), position, position);
        Activity create = follow(chooser, CreateDeviceActivity.class);

        // The wizard's pages: name; then number, PIN and SMS language; then contacts; then heating
        // and set points.
        type(create, android.R.id.edit, "Casa");
        click(create, R.id.button_next);
        type(create, R.id.field_phone_number, NUMBER_1913);
        type(create, R.id.field_pin, "4321");
        select(create, R.id.field_sms_language, Language.ENGLISH);
        click(create, R.id.button_next);
        // Contact 7 is picked; its number, written with spaces in the provider, ends up without
        // them in the SMS and in the saved receiver.
        pickContact(create, create.findViewById(R.id.button_addressbook));
        click(create, R.id.button_next);
        click(create, R.id.button_heating);
        LinearLayout setPoints = create.findViewById(R.id.layout_temperatures);
        ((TemperatureSelectorView) setPoints.getChildAt(0)).setValue(21.5f);   // comfort
        click(create, R.id.button_next);
        // Transmit starts the first part.
        click(create, R.id.button_transmit);

        // The 1913 takes at most 160 characters a text: the setup goes in two parts.
        assertEquals(Arrays.asList(
                "4321.C1.STR.Casa/SIMCREDITSET.0/NUM1.+393477654321/NUM2.0/NUM3.0/NUM4.0/NUM5.0/NUM6.0/NUM7.0/NUM8.0"
                        + "/RED.NUM0/AR.ON/SMSAR.NUM.0/SMSAR.NUM.1/SMSAT1.NUM.0",
                "4321.SMSAT0.NUM.0/I1.OFF/SMSAI.NUM.0/L.EN/C1.T3.15/C1.T2.18/C1.T1.21,5/ATEMP.AT0.OFF/ATEMP.AT1.OFF"),
                sendAll(create, NUMBER_1913));

        DaoService dao = DaoService.getInstance(create);
        assertEquals(1, dao.countDevices());
        // The saved device is found by the id the wizard passes to the home.
        Talraren1913Device saved = (Talraren1913Device) device(deviceIdOfHome(create));
        assertEquals("Casa", saved.getName());
        assertEquals(NUMBER_1913, saved.getGSMSettings().getPhoneNumber());
        assertEquals(Language.ENGLISH, saved.getSmsLanguage());
        // The comfort set point is stored as 21.5, while the SMS writes it with a comma.
        assertEquals(21.5f, saved.getProgram().getComfort(), 0f);
        NotificationReceiver anna = saved.getGSMSettings().getNotificationReceivers().get(0);
        assertEquals("Anna", anna.getName());
        assertEquals("+393477654321", anna.getPhoneNumber());
    }

    /** A 1913's timed off, timed manual and auto, then a 2906's absence, from their pages. */
    @Test
    public void sendOperatingCommands() throws InterruptedException {
        // Saved before the home opens, so its page comes up.
        Talraren1913Device device1913 = saved1913();
        Activity home = home();

        Activity command = follow(clickOnPage(home, R.id.button_off), SimpleCommandActivity.class);
        select(command, R.id.field_mode, true);
        // Each command screen is opened from the home page, still the 1913's.
        this.<Integer>selector(command, R.id.field_delay).setValue(3);
        click(command, R.id.button_next);
        click(command, R.id.button_transmit);
        // A single-part command goes to the SMS app at once; sendAll takes it without a tap.
        assertEquals(Arrays.asList("4321.C1.OFFTEMP.3"), sendAll(command, NUMBER_1913));

        command = follow(clickOnPage(home, R.id.button_manual), SimpleCommandActivity.class);
        this.<Float>selector(command, R.id.temperature_manual).setValue(21.5f);
        select(command, R.id.field_mode, true);
        this.<Integer>selector(command, R.id.field_delay).setValue(2);
        click(command, R.id.button_next);
        click(command, R.id.button_transmit);
        assertEquals(Arrays.asList("4321.C1.MANTEMP.21,5.2"), sendAll(command, NUMBER_1913));

        command = follow(clickOnPage(home, R.id.button_auto), SimpleCommandActivity.class);
        click(command, R.id.button_transmit);
        assertEquals(Arrays.asList("4321.C1.AUTO"), sendAll(command, NUMBER_1913));
        // After three commands the database keeps the last command type and the values of the
        // earlier ones.
        Talraren1913Device saved1913 = (Talraren1913Device) device(device1913.getId());
        assertEquals(CommandType.DEVICE_AUTO, saved1913.getGSMSettings().getLastCommandType());
        assertEquals(21.5f, saved1913.getProgram().getManual(), 0f);
        assertEquals(3, saved1913.getProgram().getTimedOffDuration());

        // Saved after the first home, so home(device2906) is asked to open on it.
        Talraren2906Device device2906 = saved2906();
        command = follow(clickOnPage(home(device2906), R.id.button_absence), SimpleCommandActivity.class);
        click(command, R.id.button_transmit);
        // The 2906's texts open with its PIN in braces and end with '#'.
        assertEquals(Arrays.asList("{5678}MDMABS(0)#"), sendAll(command, NUMBER_2906));
        assertEquals(CommandType.DEVICE_ABSENCE, device(device2906.getId()).getGSMSettings().getLastCommandType());
    }

    /** New set points of a 2906 in heating. */
    @Test
    public void changeSetPoints() throws InterruptedException {
        Talraren2906Device device = saved2906();
        Activity editor = follow(clickOnPage(home(), R.id.button_program), TemperatureEditorActivity.class);
        LinearLayout setPoints = editor.findViewById(R.id.layout_temperatures);
        ((TemperatureSelectorView) setPoints.getChildAt(0)).setValue(3f);      // night reduction
        ((TemperatureSelectorView) setPoints.getChildAt(1)).setValue(6f);      // antifreeze
        ((TemperatureSelectorView) setPoints.getChildAt(2)).setValue(16.5f);   // absence
        click(editor, R.id.button_next);
        click(editor, R.id.button_transmit);

        // Each value goes out ten times as large, 16.5 as 165, in a different order from the
        // screen's rows.
        assertEquals(Arrays.asList("{5678}STTFRZ(60)/STHABS(165)/STNRID(30)#"), sendAll(editor, NUMBER_2906));
        Talraren2906Device saved = (Talraren2906Device) device(device.getId());
        assertEquals(3f, saved.getMultifunctionalInputSettings().getNightReduction(), 0f);
        assertEquals(6f, saved.getProgram().getAntifreeze(), 0f);
        assertEquals(16.5f, saved.getProgram().getAbsence(), 0f);
        // Set points count as a PROGRAM command.
        assertEquals(CommandType.PROGRAM, saved.getGSMSettings().getLastCommandType());
    }

    /** A 1913's status report, then in installer mode its whole configuration. */
    @Test
    public void askForReports() throws InterruptedException {
        Talraren1913Device device = saved1913();
        Activity home = home();
        // Waits until the device page is shown before the reports button is tapped.
        shownPage(home);
        Activity reports = follow(click(home, R.id.button_reports), ReportCommandsActivity.class);
        clickText(reports, CommandType.REPORT_STATUS.getName(reports));
        click(reports, R.id.button_transmit);
        assertEquals(Arrays.asList("4321.C1.STATO"), sendAll(reports, NUMBER_1913));

        // Installer mode is switched on in preferences between the two screens; the reopened
        // reports screen then lists the ALL report.
        PreferencesUtilities.putBoolean(reports, "installerMode", true);
        reports = follow(click(home, R.id.button_reports), ReportCommandsActivity.class);
        clickText(reports, CommandType.ALL.getName(reports));
        click(reports, R.id.button_transmit);
        // The whole configuration needs three parts, each opening with the PIN.
        assertEquals(Arrays.asList(
                "4321.C1.T3.15/C1.T2.18/C1.T1.20/C1.STR.Casa/SIMCREDITSET.0/NUM1.0/NUM2.0/NUM3.0/NUM4.0/NUM5.0"
                        + "/NUM6.0/NUM7.0/NUM8.0/RED.NUM0/AR.ON/SMSAR.NUM.0/SMSAT1.NUM.0",
                "4321.SMSAT0.NUM.0/I1.ON/SMSAI.NUM.0/L.IT/C1.RISC/ATEMP.AT0.OFF/ATEMP.AT1.OFF/AR.ON/AR.TOFF.5"
                        + "/AR.TON.5/R1.STR.0/R1.OFF/I1.STR.0/I1.ON/I1.C/I1.TON.1000",
                "4321.I1.TOFF.1000/ADDR.0"),
                sendAll(reports, NUMBER_1913));
        assertEquals(CommandType.ALL, device(device.getId()).getGSMSettings().getLastCommandType());
    }

    /**
     * A 1913's GSM settings: a new PIN, SMS forwarding on, and an alert contact picked
     * from the phone's contacts who then gets the forwarded SMS.
     */
    @Test
    public void editGsmSettingsAndContacts() throws InterruptedException {
        Talraren1913Device device = saved1913();
        Activity settings = follow(clickOnPage(home(), R.id.button_settings), SettingsActivity.class);
        clickText(settings, R.string.settings_gsm);
        type(settings, R.id.field_pin_new, "9999");
        select(settings, R.id.field_sms_forwarding, true);

        // The list's footer holds the contacts' address book; the header's is for the
        // thermostat's own number.
        View footer = (View) settings.findViewById(R.id.button_add).getParent();
        pickContact(settings, footer.findViewById(R.id.button_addressbook));
        ListView contacts = settings.findViewById(android.R.id.list);
        contacts.performItemClick(contacts.getChildAt(1), 1, 0);   // row 0 is the header
        // The row tap starts the receiver editor.
        Activity receiver = follow(settings, NotificationReceiverEditorActivity.class);
        select(receiver, R.id.field_sms_forwarding, true);
        click(receiver, R.id.button_next);
        // Next validates and finishes the editor.
        assertTrue(receiver.isFinishing());
        // Robolectric delivers no result on finish, so the editor's result is handed to settings
        // by hand, with the intent settings started it with.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(receiver).getResultCode(), shadowOf(receiver).getResultIntent());
        idleMainLooper();
        click(settings, R.id.button_next);
        click(settings, R.id.button_transmit);

        // The new PIN is set last; both parts still open with the old one.
        assertEquals(Arrays.asList(
                "4321.C1.STR.Casa/SIMCREDITSET.0/NUM1.+393477654321/NUM2.0/NUM3.0/NUM4.0/NUM5.0/NUM6.0/NUM7.0/NUM8.0"
                        + "/RED.NUM1/AR.ON/SMSAR.NUM.0/SMSAR.NUM.1/SMSAT1.NUM.0",
                "4321.SMSAT0.NUM.0/I1.ON/SMSAI.NUM.0/L.IT/COD.9999"),
                sendAll(settings, NUMBER_1913));
        AbstractGSMDevice saved = device(device.getId());
        assertEquals("9999", saved.getGSMSettings().getPin());
        assertTrue(saved.isSmsForwarding());
        NotificationReceiver anna = saved.getGSMSettings().getNotificationReceivers().get(0);
        assertEquals("Anna", anna.getName());
        // The forwarding switch in the receiver editor registers the contact for the
        // SMS_FORWARDING alarm.
        assertTrue(anna.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));
    }

    /**
     * In installer mode, a 2906's advanced settings (display brightness, keypad PIN, the
     * external probe as a limit) and its lower temperature alarm, then a 1913's power alarms with
     * the address its alarms carry.
     */
    @Test
    public void editDeviceParameters() throws InterruptedException {
        // Set before the home opens, so the advanced settings include regulation and probe.
        PreferencesUtilities.putBoolean(RuntimeEnvironment.getApplication(), "installerMode", true);
        Talraren2906Device device2906 = saved2906();
        Activity settings = follow(clickOnPage(home(), R.id.button_settings), SettingsActivity.class);
        clickText(settings, R.string.settings_advanced);
        ((ColorPicker) settings.findViewById(R.id.field_display_brightness)).setColor(ColorUtilities.getGrayscaleColor(6), true);
        type(settings, R.id.field_pin_code, "123");
        select(settings, R.id.field_external_probe, ExternalProbeSettings.ExternalProbe.LIMIT);
        // The limit goes out as 400, ten times the value.
        this.<Float>selector(settings, R.id.field_limit).setValue(40f);
        click(settings, R.id.button_next);
        click(settings, R.id.button_transmit);
        // Regulation and probe go out only in installer mode; the unit is °F (1) in the US locale.
        assertEquals(Arrays.asList("{5678}SGBCKL(6)/ENBUZZ(1)/SUUNIT(1)/SGPINC(123)/STDTUT(0)/SUMODE(0)/SUREGA(0)"
                + "/STDTRM(2)/STDTMP(30)/SUEPRB(3)/STTLIM(400)/ENALIM(0)#"), sendAll(settings, NUMBER_2906));
        Talraren2906Device saved2906 = (Talraren2906Device) device(device2906.getId());
        assertEquals(6, saved2906.getSoundAspectSettings().getDisplayBrightness());
        assertEquals("123", saved2906.getAdvancedSettings().getPinCode());
        assertEquals(ExternalProbeSettings.ExternalProbe.LIMIT, saved2906.getExternalProbeSettings().getExternalProbe());
        assertEquals(40f, saved2906.getExternalProbeSettings().getLimitation(), 0f);

        // home(device2906) puts the 2906's page in view for the second settings job.
        settings = follow(clickOnPage(home(device2906), R.id.button_settings), SettingsActivity.class);
        clickText(settings, R.string.settings_alarms);
        select(settings, R.id.field_lower_temp_enabled, true);
        this.<Float>selector(settings, R.id.field_lower_temp_threshold).setValue(5.5f);
        click(settings, R.id.button_next);
        click(settings, R.id.button_transmit);
        // 5.5 goes out as 55.
        assertEquals(Arrays.asList("{5678}ENATTL(1)/THATTL(55)/ENATTH(0)/STADTA(10)#"), sendAll(settings, NUMBER_2906));
        assertTrue(device(device2906.getId()).getTempAlarmsSettings().isLowerTempAlarm1Enabled());

        // The 1913 is saved only now, and home(device1913) opens on it.
        Talraren1913Device device1913 = saved1913();
        settings = follow(clickOnPage(home(device1913), R.id.button_settings), SettingsActivity.class);
        clickText(settings, R.string.settings_power_alarms);
        type(settings, R.id.field_addr_label, "Via Roma 1, Milano");
        this.<Integer>selector(settings, R.id.field_alarm_activation_delay).setValue(30);
        this.<Integer>selector(settings, R.id.field_alarm_deactivation_delay).setValue(120);
        click(settings, R.id.button_next);
        click(settings, R.id.button_transmit);
        // The address label goes out as typed, spaces and comma included, at the end of the text.
        assertEquals(Arrays.asList("4321.AR.ON/AR.TOFF.30/AR.TON.120/ADDR.Via Roma 1, Milano"),
                sendAll(settings, NUMBER_1913));
        Talraren1913Device saved1913 = (Talraren1913Device) device(device1913.getId());
        assertEquals("Via Roma 1, Milano", saved1913.getAddrLabel());
        assertEquals(120, saved1913.getPowerAlarmsSettings().getAlarmDeactivationDelay());
    }

    /** The add wizard's and the contact editor's checks keep the user on a field left wrong. */
    @Test
    public void wrongFieldsAreRefused() throws InterruptedException {
        // Takes the name Ufficio, which the wizard must then refuse as already used.
        saved2906();
        // Built directly with the model extra, skipping the home and the chooser.
        Activity create = Robolectric.buildActivity(CreateDeviceActivity.class, new Intent()
                .putExtra(CreateDeviceActivity.EXTRA_DEVICE_MODEL, DeviceModel.TALRAREN_2906.getValue())).setup().get();
        idleMainLooper();
        // An empty name, then a used one, each keep the wizard on its first page.
        refused(create, android.R.id.edit, "", R.string.validation_device_name_required);
        refused(create, android.R.id.edit, "Ufficio", R.string.validation_device_name_used);
        type(create, android.R.id.edit, "Nuovo");
        click(create, R.id.button_next);

        refused(create, R.id.field_phone_number, "333123", R.string.validation_device_phone_number_length);
        type(create, R.id.field_phone_number, NUMBER_2906);
        refused(create, R.id.field_pin, "", R.string.validation_device_pin_length);
        type(create, R.id.field_pin, "1234");
        // The new PIN may be left empty, but not given as three digits.
        refused(create, R.id.field_pin_new, "123", R.string.validation_device_pin_length);
        type(create, R.id.field_pin_new, "");
        // A prepaid SIM needs the number that answers the credit query.
        select(create, R.id.field_mobile_operator, GSMSettings.MobileOperator.CUSTOM);
        refused(create, R.id.field_credit_phone_number, "", R.string.validation_device_phone_number_length);
        type(create, R.id.field_credit_phone_number, "404");
        click(create, R.id.button_next);

        click(create, R.id.button_add);
        Activity receiver = follow(create, NotificationReceiverEditorActivity.class);
        // The editor stays open on a refused number.
        refused(receiver, R.id.field_phone_number, "347", R.string.validation_device_phone_number_length);
        assertFalse(receiver.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    private static Talraren1913Device saved1913() {
        Talraren1913Device device = new Talraren1913Device();
        device.setName("Casa");
        device.getGSMSettings().setPhoneNumber(NUMBER_1913);
        // Opens every expected 1913 text as its prefix.
        device.getGSMSettings().setPin("4321");
        // Callers read the id back with getId after the save.
        DaoService.getInstance(RuntimeEnvironment.getApplication()).updateDevice(device);
        return device;
    }

    private static Talraren2906Device saved2906() {
        Talraren2906Device device = new Talraren2906Device();
        device.setName("Ufficio");
        device.getGSMSettings().setPhoneNumber(NUMBER_2906);
        // Opens every expected 2906 text, in braces.
        device.getGSMSettings().setPin("5678");
        DaoService.getInstance(RuntimeEnvironment.getApplication()).updateDevice(device);
        return device;
    }

    private static AbstractGSMDevice device(long id) {
        try {
            return (AbstractGSMDevice) DaoService.getInstance(RuntimeEnvironment.getApplication()).getDeviceById(id);
        } catch (DeviceModel.UnsupportedDeviceException e) {
            // A model the DAO cannot build fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static Activity home() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main-looper work queued during setup.
        idleMainLooper();
        return home;
    }

    /** The home screen opened on the device's page, as after its last command. */
    private static Activity home(AbstractGSMDevice device) {
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_START_DEVICE_ID, device.getId())).setup().get();
        idleMainLooper();
        return home;
    }

    /** The device the home screen is asked to show when a job ends there. */
    private static long deviceIdOfHome(Activity activity) {
        // Consumes the next started intent, which must be the home's.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // -1 if the extra is missing.
        return home.getLongExtra(HomeActivity.EXTRA_START_DEVICE_ID, -1);
    }

    /**
     * The device page the home screen shows, once the gallery's loader has brought the devices
     * from its background thread.
     */
    private static Fragment shownPage(Activity home) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, since the loader answers from another
        // thread; each round idles the main looper to deliver its result.
        for (int i = 0; i < 500; i++) {
            idleMainLooper();
            for (Fragment page : screen(home).getChildFragmentManager().getFragments()) {
                // The pager's adapter marks only the page in view as menu-visible.
                if (page.isMenuVisible()) {
                    return page;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no device page shown");
    }

    private static Activity clickOnPage(Activity home, int id) throws InterruptedException {
        // Returns home so follow can read the intent the click started.
        shownPage(home).getView().findViewById(id).performClick();
        idleMainLooper();
        return home;
    }

    /** Opens the activity the last tap started, as the system would. */
    private static <A extends Activity> A follow(Activity from, Class<A> type) {
        // Robolectric only records started intents; the target is built here from the same intent
        // and set up to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    /** Taps the address book button and picks Anna in the phone's contacts app. */
    private static void pickContact(Activity activity, View addressBook) {
        addressBook.performClick();
        idleMainLooper();
        // The app must ask for a contact with ACTION_PICK on the contacts list.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Answers as the contacts app would, with contact 7's URI; the app's follow-up queries
        // then reach the Contacts provider.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idleMainLooper();
    }

    /**
     * Sends every SMS part of the transmit screen: a single part goes to the SMS app at once, more
     * parts each wait for the transmit button; the SMS app hands back a result each time, and
     * after the last one the screen goes back home.
     */
    private static List<String> sendAll(Activity activity, String number) throws InterruptedException {
        List<String> bodies = new ArrayList<>();
        while (true) {
            // A single part is already waiting; otherwise transmit starts the next one. A waiting
            // start that is not an SMS is consumed and passed over.
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            if (sent == null || !"smsto".equals(sent.intent.getScheme())) {
                click(activity, R.id.button_transmit);
                sent = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(Intent.ACTION_SENDTO, sent.intent.getAction());
            assertEquals("com.example.sms", sent.intent.getPackage());
            assertEquals("smsto:" + number, sent.intent.getDataString());
            bodies.add(sent.intent.getStringExtra("sms_body"));
            // Each part's result must come back before the screen moves on to the next part or to
            // the home.
            shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
            idleMainLooper();
            // peek leaves the start in place, so the next round still finds an SMS waiting.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // The loop ends only when the home is started after a result.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                return bodies;
            }
        }
    }

    /** Types the value, taps next and finds the same screen, with the field's error. */
    private static void refused(Activity activity, int fieldId, String value, int error) throws InterruptedException {
        // The same fragment instance afterwards shows the page did not change.
        Fragment before = screen(activity);
        type(activity, fieldId, value);
        click(activity, R.id.button_next);
        assertSame(before, screen(activity));
        // The field must carry the expected message as its error.
        assertEquals(activity.getString(error), ((EditText) activity.findViewById(fieldId)).getError().toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int id, Object item) {
        ((HorizontalList) activity.findViewById(id)).setSelectedItem(item);
        // setSelectedItem reports through the main looper; idling delivers it to the screen before
        // the next step.
        idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private <T> AbstractSelectorView<T> selector(Activity activity, int id) {
        // Unchecked cast: the caller fixes T, e.g. this.<Float>selector for a temperature.
        return (AbstractSelectorView<T>) activity.findViewById(id);
    }
}
