/*
 * Runs the 2955 sound thermostat's screens in Robolectric as a user would: adding one through the
 * wizard, editing its program, quick transmissions and settings. It then decodes what the transmit
 * screen writes. transmit presses the button and samples the clock on both sides of the press. It
 * then advances the main looper so the clip is written, loaded into ShadowSpeakerSoundPool and
 * played, and hands the WAV to frames, which matches it against the raw symbol clips to recover
 * byte frames. The expected frames are built from the input by frame, heatingSetPoints, weekBlocks
 * and clock, and compared as hex. clockBefore and clockAfter are shared between transmit and
 * sentTime, so sentTime only works after a transmit call.
 */
package com.talraren.byclima.ui.fragments.device.transmit;

import static com.talraren.byclima.AppHost.click;
import static com.talraren.byclima.AppHost.clickText;
import static com.talraren.byclima.AppHost.openSettings;
import static com.talraren.byclima.AppHost.tapRightHalf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The sound thermostat's jobs as a user runs them, each ending on the transmit screen: the WAV
 * written to TEMP_WAV_FILE is taken apart clip by clip back into frames, which must be the ones
 * the input calls for (header, payload, CRC16), and must be what the speaker played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSoundPool.class)
public class SoundDeviceTransmitFragmentTest {

    /**
     * Size of the canonical PCM WAV header; the written file and every raw clip are both cut after
     * it before samples are compared.
     */
    private static final int WAV_HEADER = 44;

    private Application app;
    /**
     * Clock blocks sampled just before and just after the transmit press; sentTime accepts either
     * one.
     */
    private byte[] clockBefore;
    private byte[] clockAfter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DaoService is a process-wide singleton; each test has a new database.
        AppHost.resetSingletons(DaoService.class);
        // The shadow keeps its last instance and loaded bytes in static fields, which outlive a
        // test, so they are cleared to stop one test from seeing another's clip.
        ShadowSpeakerSoundPool.last = null;
        ShadowSpeakerSoundPool.loaded = null;
        // The clip's length, 16 bytes a millisecond at 8 kHz 16-bit mono.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo((int) ((wavFile().length() - WAV_HEADER) / 16), 0));
    }

    /** Add → model chooser → 2955 → name, heating, set points, program type → sound. */
    @Test
    public void addedThermostatIsProgrammedBySound() throws Exception {
        // With no device saved, the add action is reached through android.R.id.button1;
        // wrongValuesAreRefused, which has one saved, passes R.id.button_add instead.
        Activity wizard = add2955(AppHost.launch(), android.R.id.button1);
        ((EditText) wizard.findViewById(android.R.id.edit)).setText("Hall");
        click(wizard, R.id.button_next);
        click(wizard, R.id.button_heating);
        // Child 0 of layout_temperatures is the comfort row; two up taps raise it from 200 to 202
        // tenths, the 20.2 checked on the saved program below.
        View comfort = ((ViewGroup) wizard.findViewById(R.id.layout_temperatures)).getChildAt(0);
        tap(comfort.findViewById(R.id.button_up));
        tap(comfort.findViewById(R.id.button_up));
        click(wizard, R.id.button_next);
        clickText(wizard, R.string.programmingtype_workday_weekend);
        click(wizard, R.id.button_next); // Monday to Friday as proposed
        click(wizard, R.id.button_next); // Saturday and Sunday as proposed
        click(wizard, R.id.button_next); // the week overview
        click(wizard, R.id.button_transmit);
        List<byte[]> frames = transmit(wizard);

        // Two packets: the clock alone in packet 1 of 2 (header byte 0x12), then the set points
        // and the seven day blocks from 0x21 in packet 2 of 2 (0x22).
        byte[] week = concat(heatingSetPoints(50, 160, 180, 202), weekBlocks(0x21, WORKDAY, WEEKEND));
        assertFrames(frames, frame(1, 2, sentTime(frames.get(0))), frame(2, 2, week));

        // The stored device and the HomeActivity start are checked only after the back press that
        // leaves the transmit screen.
        click(wizard, R.id.button_back);
        Talraren2955Device saved = onlyDevice();
        assertEquals("Hall", saved.getName());
        assertEquals(20.2f, saved.getProgram().getComfort(), 0.001f);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home → program → a day → disc edit → week → sound; the edited program is saved. */
    @Test
    public void editedWeeklyProgramIsSentBySound() throws Exception {
        long id = saveThermostat();
        Activity home = AppHost.launch();
        click(home, R.id.button_program);
        Activity editor = next(home);
        AdapterView<?> grid = editor.findViewById(R.id.grid);
        // Grid item 0 is the Monday-to-Friday group, so the edit applies to every workday, and it
        // is read back from FRIDAY below.
        grid.performItemClick(grid.getChildAt(0), 0, 0); // Monday to Friday, alike
        idleMainLooper();
        // A touch at 18:00 picks the 17:30-22:00 comfort span, which becomes economy.
        View disc = editor.findViewById(R.id.programdisc);
        // The touch point lies left of the disc's centre by a quarter of its smaller side, half
        // the radius out, at mid-height.
        touch(disc, disc.getWidth() / 2f - Math.min(disc.getWidth(), disc.getHeight()) / 4f, disc.getHeight() / 2f);
        click(editor, R.id.radio_economy);
        click(editor, R.id.button_next); // back to the week
        click(editor, R.id.button_next);
        List<byte[]> frames = transmit(editor);

        // Expected workday after the edit: four events instead of WORKDAY's five, with 1050 now
        // economy (0x40) and no separate 1320 event.
        int[] workday = {0, 0x40, 360, 0x80, 480, 0, 1050, 0x40};
        byte[] program = concat(heatingSetPoints(50, 160, 180, 200), weekBlocks(0x21, workday, WEEKEND));
        // Here a single packet 1 of 1 (header 0x11) carries the clock and the program together,
        // unlike the wizard's two packets.
        assertFrames(frames, frame(1, 1, concat(sentTime(frames.get(0)), program)));

        click(editor, R.id.button_back);
        WeeklyProgram saved = (WeeklyProgram) DaoService.getInstance(app).getDeviceById(id).getProgram();
        List<ProgramEvent> events = new ArrayList<>(saved.getProgram(DayOfWeek.FRIDAY).getProgramEvents());
        // Four events, matching the four pairs in the expected workday frame, with the fourth the
        // edited 17:30 span.
        assertEquals(4, events.size());
        assertEquals(1050, events.get(3).getMinute());
        assertEquals(AbstractProgram.SetPointType.ECONOMY, events.get(3).getSetPointType());
    }

    /** Reports → quick transmissions: date and time, set points (edited), everything, sound aspect, probes. */
    @Test
    public void quickTransmissionsAreSentBySound() throws Exception {
        long id = saveThermostat();
        Activity home = AppHost.launch();

        // Each quick transmission starts again from home, because openQuick clicks reports and
        // takes the activity that home started next.
        Activity quick = openQuick(home);
        clickText(quick, CommandType.DEVICE_DATETIME.getName(app));
        List<byte[]> frames = transmit(quick);
        assertFrames(frames, frame(1, 1, sentTime(frames.get(0))));

        quick = openQuick(home);
        clickText(quick, CommandType.SETPOINTS.getName(app));
        // Child 1 is the economy row; one down tap takes 180 to 179 tenths (17.9 degrees), sent as
        // 0x00 0xB3.
        View economy = ((ViewGroup) quick.findViewById(R.id.layout_temperatures)).getChildAt(1);
        tap(economy.findViewById(R.id.button_down));
        click(quick, R.id.button_next);
        frames = transmit(quick);
        assertFrames(frames, frame(1, 1, concat(sentTime(frames.get(0)), heatingSetPoints(50, 160, 179, 200))));
        click(quick, R.id.button_back);
        assertEquals(17.9f, DaoService.getInstance(app).getDeviceById(id).getProgram().getEconomy(), 0.001f);

        quick = openQuick(home);
        clickText(quick, CommandType.ALL.getName(app));
        frames = transmit(quick);
        // The set-points edit was stored, so economy is 179 in this program packet as well.
        byte[] program = concat(heatingSetPoints(50, 160, 179, 200), weekBlocks(0x21, WORKDAY, WEEKEND));
        // ALL sends three packets, so the header byte goes 0x13, 0x23, 0x33 across them.
        byte[] settings = bytes(0x42, 0, 0, 0x04, 0, 0x41, 1, 0x43, 0xE2, 0, 0x54, 1, 0x55, 0, 42);
        assertFrames(frames, frame(1, 3, sentTime(frames.get(0))), frame(2, 3, program), frame(3, 3, settings));

        quick = openQuick(home);
        clickText(quick, app.getString(R.string.quick_transmission_sound_aspect));
        frames = transmit(quick);
        assertFrames(frames, frame(1, 1, concat(sentTime(frames.get(0)), bytes(0x04, 0, 0x41, 1, 0x43, 0xE2, 0))));

        quick = openQuick(home);
        clickText(quick, app.getString(R.string.quick_transmission_probes));
        frames = transmit(quick);
        // default probe settings: neither a limit probe nor night reduction, so no extra blocks
        assertFrames(frames, frame(1, 1, concat(sentTime(frames.get(0)), bytes(0x02, 0, 0x01, 0))));
    }

    /** Settings → advanced (installer, PIN, no time sync, PID) and energy probes → sound. */
    @Test
    public void settingsAreSentBySound() throws Exception {
        long id = saveThermostat();
        Activity home = AppHost.launch();

        Activity settings = openSettings(home);
        clickText(settings, R.string.settings_advanced);
        View screen = settings.getWindow().getDecorView();
        // select taps each list until it shows the wanted value, so the test does not depend on
        // where that value sits in the list.
        select(screen, R.id.field_app_mode, true);
        select(screen, R.id.field_time_sync, false);
        select(screen, R.id.field_thermoregulation_algorithm, TempRegulationSettings.RegulationType.PROPORTIONAL);
        ((EditText) settings.findViewById(R.id.field_pin_code)).setText("123");
        click(settings, R.id.button_next);
        List<byte[]> frames = transmit(settings);
        // regulation: heating, PID band 1.0 over 20 min, offset 0; then PIN and set points
        byte[] regulation = bytes(0x03, 0, 0x05, 1, 0x07, 10, 20, 0x12, 30);
        // The PIN "123" goes out as the single byte 123, not as three digits.
        byte[] pinAndSetPoints = concat(bytes(0x42, 0, 123), heatingSetPoints(50, 160, 180, 200));
        assertFrames(frames, frame(1, 2, regulation), frame(2, 2, pinAndSetPoints));
        click(settings, R.id.button_back);
        Talraren2955Device saved = (Talraren2955Device) DaoService.getInstance(app).getDeviceById(id);
        assertEquals("123", saved.getAdvancedSettings().getPinCode());
        assertFalse(saved.getAdvancedSettings().isTimeSync());

        settings = openSettings(home);
        clickText(settings, R.string.settings_energy_probe);
        screen = settings.getWindow().getDecorView();
        select(screen, R.id.field_probe2_enabled, true);
        View calibration = settings.findViewById(R.id.field_probe2_calibration);
        select(calibration, R.id.selector1, '1');
        select(calibration, R.id.selector3, 'A');
        // One up tap on the overload threshold; the frame then carries 43, which the saved setting
        // reads as 4.3.
        tap(settings.findViewById(R.id.field_overload_threshold).findViewById(R.id.button_up));
        click(settings, R.id.button_next);
        frames = transmit(settings);
        // probes 1 and 2 on, probe 1 calibrated 000, probe 2 10A; overload alarm at 4.3
        byte[] probes = bytes(0x50, 3, 0x51, 0, 0x00, 0x52, 1, 0x0A, 0x54, 1, 0x55, 0, 43);
        assertFrames(frames, frame(1, 1, probes));
        click(settings, R.id.button_back);
        EnergyProbeSettings energy = ((Talraren2955Device) DaoService.getInstance(app).getDeviceById(id))
                .getEnergyProbeSettings();
        assertTrue(energy.isProbe2Enabled());
        assertArrayEquals(new char[]{'1', '0', 'A'}, energy.getProbe2Calibration());
        assertEquals(4.3f, energy.getAlarmThreshold(), 0.001f);
    }

    /** Wrong values are refused where the code checks them: nothing moves on, nothing is sent. */
    @Test
    public void wrongValuesAreRefused() throws Exception {
        long id = saveThermostat();
        Activity home = AppHost.launch();
        Activity settings = openSettings(home);
        clickText(settings, R.string.settings_advanced);
        EditText pin = settings.findViewById(R.id.field_pin_code);
        // Two digits, four digits and empty are each refused with an error on the field, and the
        // transmit button never appears.
        for (String wrong : new String[]{"12", "1234", ""}) {
            pin.setText(wrong);
            click(settings, R.id.button_next);
            assertNotNull(wrong, pin.getError());
            assertNull(settings.findViewById(R.id.button_transmit));
        }
        // After all the refusals, the stored PIN is still the default "000".
        assertEquals("000", ((Talraren2955Device) DaoService.getInstance(app).getDeviceById(id))
                .getAdvancedSettings().getPinCode());

        Activity wizard = add2955(home, R.id.button_add);
        EditText name = wizard.findViewById(android.R.id.edit);
        // Blank, the name the saved thermostat already has, and one character over maxlength_name
        // are each refused before the heating step appears.
        for (String wrong : new String[]{"  ", "Hall", "x".repeat(app.getResources().getInteger(R.integer.maxlength_name) + 1)}) {
            name.setText(wrong);
            click(wizard, R.id.button_next);
            assertNotNull(wrong, name.getError());
            assertNull(wizard.findViewById(R.id.button_heating));
        }
        // loaded stays null only if no clip reached the speaker during the whole test.
        assertNull(ShadowSpeakerSoundPool.loaded);
    }

    // ---- the user's way through the screens

    private long saveThermostat() {
        Talraren2955Device device = new Talraren2955Device();
        device.setName("Hall");
        // The preset groups Monday to Friday and Saturday with Sunday, giving the WORKDAY and
        // WEEKEND events that the expected frames assume.
        device.getDefaults().setProgramPreset(device.getProgram(),
                new DayOfWeekGroup(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY),
                new DayOfWeekGroup(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY));
        // The value returned by updateDevice is kept as the id for later getDeviceById lookups.
        return DaoService.getInstance(app).updateDevice(device);
    }

    private Activity add2955(Activity home, int addButton) throws InterruptedException {
        click(home, addButton);
        Activity chooser = next(home);
        AdapterView<?> grid = chooser.findViewById(R.id.grid);
        int position = 0;
        // Searches the adapter for TALRAREN_2955; that position then serves as view index,
        // position and item id for the click.
        while (grid.getAdapter().getItem(position) != DeviceModel.TALRAREN_2955) {
            position++;
        }
        grid.performItemClick(grid.getChildAt(position), position, position);
        return next(chooser);
    }

    private Activity openQuick(Activity home) throws InterruptedException {
        click(home, R.id.button_reports);
        return next(home);
    }

    private Talraren2955Device onlyDevice() throws Exception {
        // Asserting exactly one device first makes the cursor's first row the device the wizard
        // added.
        assertEquals(1, DaoService.getInstance(app).countDevices());
        android.database.Cursor cursor = DaoService.getInstance(app).getDevicesCursor();
        cursor.moveToFirst();
        AbstractDevice<?> device = DaoService.getInstance(app).createDevice(cursor);
        cursor.close();
        return (Talraren2955Device) device;
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity pops the oldest start Robolectric recorded for this activity, so
        // each call consumes one intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume; the idle then runs
            // whatever those steps posted to the main looper.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger pressed and lifted at the middle of the view. */
    private static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag; the idle runs work the
        // click handler posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleMainLooper();
    }

    /** Steps a horizontal list with taps on its right half until it shows the item. */
    private static void select(View screen, int id, Object item) throws InterruptedException {
        AdapterView<?> list = screen.findViewById(id);
        // At most count + 1 taps; if the item never comes up, the assert after the loop fails.
        for (int i = 0; i <= list.getAdapter().getCount() && !item.equals(list.getSelectedItem()); i++) {
            tapRightHalf(list);
        }
        assertEquals(item, list.getSelectedItem());
    }

    /**
     * Presses transmit, lets the helper write, measure, load and play the clip, and returns the
     * frames read back from the file.
     */
    private List<byte[]> transmit(Activity activity) throws Exception {
        // Reading the clock on both sides of the press keeps a minute change during the click from
        // failing sentTime.
        clockBefore = clock();
        click(activity, R.id.button_transmit);
        clockAfter = clock();
        // Half a second of main-looper time lets the helper write, measure, load and start the
        // clip before the file and the shadow are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        byte[] wav = Files.readAllBytes(wavFile().toPath());
        assertArrayEquals("the speaker got the file", wav, ShadowSpeakerSoundPool.loaded);
        assertTrue("played", ShadowSpeakerSoundPool.last.wasPathPlayed(ShadowSpeakerSoundPool.LOADED_PATH));
        // Then the clip's own length in ms, at 16 bytes a ms, plus a second; a 48044-byte file
        // gives 3000 + 1000 ms. No toast may have appeared by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((wav.length - WAV_HEADER) / 16 + 1000));
        assertNull(ShadowToast.getTextOfLatestToast());
        return frames(wav);
    }

    private File wavFile() {
        return app.getFileStreamPath("TEMP_WAV_FILE");
    }

    // ---- reading the WAV back

    private byte[] clip(String name) throws IOException {
        // Raw resources are looked up by name, so silence_half_second, symbol_sync and symbol_0 to
        // symbol_f must be present.
        int id = app.getResources().getIdentifier(name, "raw", app.getPackageName());
        try (InputStream in = app.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            byte[] all = out.toByteArray();
            // The header is dropped so that only sample bytes are compared with the body of the
            // transmitted file.
            return Arrays.copyOfRange(all, WAV_HEADER, all.length);
        }
    }

    /**
     * Checks the 44-byte header (8 kHz mono 16-bit PCM, sizes matching the file), then three
     * half-second silences, then per frame the sync clip and one clip per hex symbol.
     */
    private List<byte[]> frames(byte[] wav) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(wav, 0, WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after the chunk's first 8 bytes.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // fmt chunk: size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000 = 8000 × 2,
        // block align 2, 16 bits a sample.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        assertEquals(16000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // The data size must cover the rest of the file, so no trailing chunk can follow.
        assertEquals(wav.length - WAV_HEADER, header.getInt(40));

        byte[] silence = clip("silence_half_second");
        byte[] sync = clip("symbol_sync");
        byte[][] symbols = new byte[16][];
        for (int i = 0; i < 16; i++) {
            symbols[i] = clip("symbol_" + Character.forDigit(i, 16));
        }
        int at = WAV_HEADER;
        // Three half-second silences lead the body, before the first frame's sync clip.
        for (int i = 0; i < 3; i++) {
            assertTrue("silence " + i, matches(wav, at, silence));
            at += silence.length;
        }
        List<byte[]> frames = new ArrayList<>();
        // Frames run back to back to the end of the file, and each one opens with a sync clip.
        while (at < wav.length) {
            assertTrue("sync at " + at, matches(wav, at, sync));
            at += sync.length;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int high = -1;
            // A frame's symbols end at the next sync clip or at the end of the file.
            while (at < wav.length && !matches(wav, at, sync)) {
                int symbol = 0;
                // Each position must match one of the 16 symbol clips; the assert stops the scan
                // at 16 instead of indexing past the table.
                while (!matches(wav, at, symbols[symbol])) {
                    symbol++;
                    assertTrue("no symbol clip at " + at, symbol < 16);
                }
                at += symbols[symbol].length;
                // Symbols are nibbles, high one first: the clips for a and then 5 give the byte
                // 0xA5.
                if (high < 0) {
                    high = symbol;
                } else {
                    frame.write(high << 4 | symbol);
                    high = -1;
                }
            }
            // An odd symbol count would leave a half byte, which fails here.
            assertEquals("two symbols a byte", -1, high);
            frames.add(frame.toByteArray());
        }
        return frames;
    }

    private static boolean matches(byte[] data, int at, byte[] clip) {
        // The length check comes first, so a clip running past the end counts as a miss rather
        // than throwing.
        return at + clip.length <= data.length
                && Arrays.equals(data, at, at + clip.length, clip, 0, clip.length);
    }

    // ---- the frames the input calls for

    private static final int[] WORKDAY = {0, 0x40, 360, 0x80, 480, 0, 1050, 0x80, 1320, 0x40};
    /**
     * Days are pairs of minute after midnight and set-point bit: WEEKEND is 00:00 economy, 06:00
     * comfort, 22:00 economy.
     */
    private static final int[] WEEKEND = {0, 0x40, 360, 0x80, 1320, 0x40};

    /** Header (packet, count; payload size), payload, CRC-16/XMODEM big-endian. */
    private static byte[] frame(int packet, int packets, byte[] payload) {
        // Two header bytes, the payload, then two CRC bytes; the size goes into a single byte.
        byte[] frame = new byte[payload.length + 4];
        // Packet number in the high nibble and count in the low one: packet 2 of 3 gives 0x23.
        frame[0] = (byte) (packet << 4 | packets);
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        int crc = 0;
        // The CRC runs over both header bytes and the payload, starting from 0 with polynomial
        // 0x1021, bit by bit from the top.
        for (int i = 0; i < payload.length + 2; i++) {
            crc ^= (frame[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        // The high CRC byte comes first; the cast keeps the low 8 bits of each part.
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    private static void assertFrames(List<byte[]> sent, byte[]... expected) {
        assertEquals("frames", expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            // Compared as hex strings, so a failure prints both frames byte by byte.
            assertEquals("frame " + (i + 1), hex(expected[i]), hex(sent.get(i)));
        }
    }

    /** Antifreeze block then absence, economy, comfort, all in tenths of a degree. */
    private static byte[] heatingSetPoints(int antifreeze, int absence, int economy, int comfort) {
        // Each value is split into high and low bytes, and bytes() keeps the low 8 bits, so 202
        // gives 0x00 0xCA.
        return bytes(0x20, antifreeze >> 8, antifreeze, absence >> 8, absence, economy >> 8, economy,
                comfort >> 8, comfort);
    }

    /**
     * One block per day from firstBlock: pairs of minute and set point bit (economy 0x40, comfort
     * 0x80), the last event of the day marked with 0x08: the workday program Monday to Friday,
     * the weekend one Saturday and Sunday.
     */
    private static byte[] weekBlocks(int firstBlock, int[] workday, int[] weekend) {
        int[][] days = {workday, workday, workday, workday, workday, weekend, weekend};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int d = 0; d < 7; d++) {
            // Block numbers run from firstBlock one a day: 0x21 for Monday up to 0x27 for Sunday.
            out.write(firstBlock + d);
            for (int e = 0; e < days[d].length; e += 2) {
                boolean last = e == days[d].length - 2;
                // The first byte packs the minute's high bits with the set-point and last flags,
                // the second the minute's low 8 bits: 1320 economy, last in WORKDAY, gives 0x4D
                // then 0x28.
                out.write(days[d][e] >> 8 | days[d][e + 1] | (last ? 0x08 : 0));
                out.write(days[d][e]);
            }
        }
        return out.toByteArray();
    }

    /** The clock block as the thermostat takes it: day from Monday = 0 in the top 3 bits, hour, minute. */
    private static byte[] clock() {
        Calendar now = Calendar.getInstance();
        // Calendar counts Sunday = 1 to Saturday = 7; adding 5 mod 7 makes Monday 0 and Sunday 6.
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Monday 14:05 gives 0x40 0x0E 0x05; on Tuesday the day bits make the second byte 0x2E.
        return bytes(0x40, day << 5 | now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * The clock block at the head of the frame's payload, checked against the time around the
     * press (either side of a minute change).
     */
    private byte[] sentTime(byte[] frame) {
        // Bytes 2 to 4 are the payload's first three, just past the two header bytes.
        byte[] sent = Arrays.copyOfRange(frame, 2, 5);
        assertTrue("clock " + hex(sent) + " at " + hex(clockBefore),
                Arrays.equals(sent, clockBefore) || Arrays.equals(sent, clockAfter));
        // Returning what was actually sent lets the expected frame, and so its CRC, carry the same
        // clock.
        return sent;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so callers can pass shifted ints such as 1050 >> 8 or
            // 1050 without masking.
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF prints negative bytes as two hex digits, so 0xCA shows as ca.
            out.append(String.format("%02x ", b & 0xFF));
        }
        return out.toString().trim();
    }
}
