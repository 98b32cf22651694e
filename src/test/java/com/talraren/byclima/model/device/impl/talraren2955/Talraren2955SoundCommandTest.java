package com.talraren.byclima.model.device.impl.talraren2955;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;
import com.talraren.byclima.model.settings.program.AbstractProgram.SetPointType;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.WeeklyProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class Talraren2955SoundCommandTest {

    private static final int HEADER = 44;

    @Test
    public void programCommandBecomesOneFramedPacketOfSymbolClips() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Talraren2955Device device = new Talraren2955Device();
        device.getAdvancedSettings().setTimeSync(false);
        device.getTempRegulationSettings().setThermoregulationMode(ThermoregulationType.HEATING);
        WeeklyProgram program = new WeeklyProgram();
        program.setAntifreeze(5f);
        program.setAbsence(16.5f);
        program.setEconomy(18f);
        program.setComfort(21f);
        TreeMap<Integer, SetPointType> monday = new TreeMap<>();
        monday.put(0, SetPointType.ABSENCE);
        monday.put(420, SetPointType.COMFORT);
        monday.put(1320, SetPointType.ECONOMY);
        program.getProgram(DayOfWeek.MONDAY).assignProgramEventsFromMap(monday);
        device.setProgram(program);

        byte[] wav = device.getProgramCommand(context);

        // One 44-byte header (8 kHz mono 16-bit) over: 3 half-second silences, the sync clip, then
        // one clip per hex symbol of the frame.
        ByteBuffer header = ByteBuffer.wrap(wav, 0, HEADER).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(8000, header.getInt(24));
        assertEquals(wav.length - HEADER, header.getInt(40));
        byte[] silence = clip(context, R.raw.silence_half_second);
        byte[] sync = clip(context, R.raw.symbol_sync);
        int offset = HEADER;
        for (int i = 0; i < 3; i++, offset += silence.length) {
            assertArrayEquals(silence, Arrays.copyOfRange(wav, offset, offset + silence.length));
        }
        assertArrayEquals(sync, Arrays.copyOfRange(wav, offset, offset + sync.length));
        offset += sync.length;

        int[] symbolIds = {R.raw.symbol_0, R.raw.symbol_1, R.raw.symbol_2, R.raw.symbol_3, R.raw.symbol_4,
                R.raw.symbol_5, R.raw.symbol_6, R.raw.symbol_7, R.raw.symbol_8, R.raw.symbol_9, R.raw.symbol_a,
                R.raw.symbol_b, R.raw.symbol_c, R.raw.symbol_d, R.raw.symbol_e, R.raw.symbol_f};
        int clipLength = clip(context, R.raw.symbol_0).length;
        assertEquals(0, (wav.length - offset) % (2 * clipLength));
        byte[] frame = new byte[(wav.length - offset) / (2 * clipLength)];
        for (int i = 0; i < frame.length * 2; i++, offset += clipLength) {
            byte[] chunk = Arrays.copyOfRange(wav, offset, offset + clipLength);
            Integer nibble = null;
            for (int s = 0; s < 16 && nibble == null; s++) {
                if (Arrays.equals(chunk, clip(context, symbolIds[s]))) nibble = s;
            }
            assertNotNull("audio at symbol " + i + " is no symbol clip", nibble);
            frame[i / 2] |= (byte) (i % 2 == 0 ? nibble << 4 : nibble);
        }

        byte[] payload = {
                0x20, 0x00, 0x32,                               // antifreeze 5.0
                0x00, (byte) 0xA5, 0x00, (byte) 0xB4, 0x00, (byte) 0xD2, // absence, economy, comfort
                0x21, 0x00, 0x00, (byte) 0x81, (byte) 0xA4, 0x4D, 0x28,  // Monday: 0:00, 7:00 comfort, 22:00 economy (last)
                0x22, 0x08, 0x00, 0x23, 0x08, 0x00, 0x24, 0x08, 0x00,    // other days: absence at 0:00 only
                0x25, 0x08, 0x00, 0x26, 0x08, 0x00, 0x27, 0x08, 0x00};
        byte[] expected = new byte[2 + payload.length + 2];
        expected[0] = 0x11; // packet 1 of 1
        expected[1] = (byte) payload.length;
        System.arraycopy(payload, 0, expected, 2, payload.length);
        int crc = crc16Xmodem(expected, expected.length - 2);
        expected[expected.length - 2] = (byte) (crc >> 8);
        expected[expected.length - 1] = (byte) crc;
        assertArrayEquals(expected, frame);
    }

    private static byte[] clip(Context context, int id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(id)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        byte[] all = out.toByteArray();
        return Arrays.copyOfRange(all, HEADER, all.length);
    }

    /** Bitwise CRC-16, polynomial 0x1021, start 0. */
    private static int crc16Xmodem(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
