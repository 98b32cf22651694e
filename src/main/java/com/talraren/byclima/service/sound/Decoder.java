/*
 * Turns a data frame into playable audio: bytes become hex-digit symbols, each symbol picks a raw
 * WAV clip, and the clips' sample bytes are joined after a sync clip under a newly built header.
 * It also computes a frame's CRC-16, packs a two-byte header block, and merges WAV byte lists,
 * optionally led by silence. Every clip is taken to start with a 44-byte header, which is dropped;
 * output headers describe 8000 Hz, 16-bit mono PCM.
 */
package com.talraren.byclima.service.sound;

import android.content.res.Resources;
import android.util.Log;

import com.talraren.byclima.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Decoder {
    private static final long SAMPLE_RATE = 8000;
    private static final long BYTE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Two symbols per byte, high nibble first: 0x3C passes nibble 3, then 12, to the converter, so
     * the array is twice the frame length.
     */
    public static char[] frameToSymbolSequence(List<Byte> frame) {
        char[] symbolSequence = new char[2 * frame.size()];
        byte halfByte;
        int index = 0;
        for (byte singleByte : frame) {
            halfByte = (byte) ((singleByte >>> 4) & 0xF);
            symbolSequence[index++] = ByteUtils.halfByteToHexChar(halfByte);
            halfByte = (byte) (singleByte & 0xF);
            symbolSequence[index++] = ByteUtils.halfByteToHexChar(halfByte);
        }
        return symbolSequence;
    }

    /**
     * Starts from 0 and returns the CRC high byte first: 0x1A2B gives {0x1A, 0x2B}, and an empty
     * frame gives {0, 0}.
     */
    public static byte[] computeCRC16(List<Byte> frame) {
        short crc = 0;
        for (Byte b : frame) {
            crc = CRCLib.updateCrcCcitt(crc, b);
        }
        return new byte[]{(byte) ((crc >>> 8) & 0xFF), (byte) (crc & 0xFF)};
    }

    /**
     * Any unreadable resource or non-hex symbol logs the error and returns null rather than
     * partial audio.
     */
    public static ArrayList<Byte> frameFromSymbolSequenceToWAVAudioData(Resources resources, char[] symbolSequence) {
        ArrayList<Byte> result = new ArrayList<>();
        byte[] bytes;
        try {
            bytes = readFile(resources.openRawResource(R.raw.symbol_sync));
        } catch (IOException e) {
            Log.e(Decoder.class.getName(), "frameFromSymbolSequenceToWAVAudioData:\n" + e.toString());
            return null;
        }
        for (int i = WAV_HEADER_SIZE; i < bytes.length; i++) {
            result.add(bytes[i]);
        }
        int resourceID;
        for (char symbol : symbolSequence) {
            try {
                resourceID = computeResourceFromFileSymbol(symbol);
            } catch (IllegalArgumentException e) {
                Log.e(Decoder.class.getName(), "frameFromSymbolSequenceToWAVAudioData:\n" + e.toString());
                return null;
            }
            try {
                bytes = readFile(resources.openRawResource(resourceID));
            } catch (IOException e) {
                Log.e(Decoder.class.getName(), "frameFromSymbolSequenceToWAVAudioData:\n" + e.toString());
                return null;
            }
            for (int i = WAV_HEADER_SIZE; i < bytes.length; i++) {
                result.add(bytes[i]);
            }
        }
        // Clips are joined without their headers; the data length is known only now, so the header
        // is built last and put in front. 16000 bytes per second is 8000 two-byte samples.
        bytes = buildWavHeader(result.size(), SAMPLE_RATE, CHANNELS, BYTE_RATE);
        ArrayList<Byte> finalResult = new ArrayList<>();
        for (byte orderedByte : bytes) {
            finalResult.add(orderedByte);
        }
        for (Byte resultByte : result) {
            finalResult.add(resultByte);
        }
        return finalResult;
    }

    /**
     * Hex digits in either letter case; anything else throws, which the caller turns into null.
     */
    private static int computeResourceFromFileSymbol(char symbol) throws IllegalArgumentException {
        switch (symbol) {
            case '0':
                return R.raw.symbol_0;
            case '1':
                return R.raw.symbol_1;
            case '2':
                return R.raw.symbol_2;
            case '3':
                return R.raw.symbol_3;
            case '4':
                return R.raw.symbol_4;
            case '5':
                return R.raw.symbol_5;
            case '6':
                return R.raw.symbol_6;
            case '7':
                return R.raw.symbol_7;
            case '8':
                return R.raw.symbol_8;
            case '9':
                return R.raw.symbol_9;
            case 'a':
            case 'A':
                return R.raw.symbol_a;
            case 'b':
            case 'B':
                return R.raw.symbol_b;
            case 'c':
            case 'C':
                return R.raw.symbol_c;
            case 'd':
            case 'D':
                return R.raw.symbol_d;
            case 'e':
            case 'E':
                return R.raw.symbol_e;
            case 'f':
            case 'F':
                return R.raw.symbol_f;
            default:
                throw new IllegalArgumentException("Symbol " + symbol + " unrecognized. Allowed values are 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, A, B, C, D, E, F");
        }
    }

    /**
     * Reads to end of stream one byte at a time and closes the stream after a complete read.
     */
    private static byte[] readFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int value;
        value = inputStream.read();
        while (value != -1) {
            output.write(value);
            value = inputStream.read();
        }
        inputStream.close();
        return output.toByteArray();
    }

    /**
     * Joins each list's bytes after its 44-byte header, in order, under one new header. With
     * addAudioSilence, three copies of the half-second silence clip are inserted at the front of
     * the caller's list, which therefore changes and must be mutable; if silence cannot be read,
     * the merge goes on without it.
     */
    public static ArrayList<Byte> mergeWAVAudioData(Resources resources, List<List<Byte>> waveFiles, boolean addAudioSilence) {
        ArrayList<Byte> result = new ArrayList<>();
        if (addAudioSilence) {
            try {
                byte[] bytes = readFile(resources.openRawResource(R.raw.silence_half_second));
                ArrayList<Byte> silenceByteSequence = new ArrayList<>();
                for (byte b : bytes) {
                    silenceByteSequence.add(b);
                }
                waveFiles.add(0, silenceByteSequence);
                waveFiles.add(0, silenceByteSequence);
                waveFiles.add(0, silenceByteSequence);
            } catch (IOException e) {
                Log.e(Decoder.class.getName(), "mergeWAVAudioData: cannot add silence byte sequence\n" + e.toString());
            }
        }
        long totalAudioLength = 0;
        for (List<Byte> waveFile : waveFiles) {
            // A list counts as its size minus 44: two 1044-byte lists give 2000.
            totalAudioLength += waveFile.size() - WAV_HEADER_SIZE;
        }
        byte[] header = buildWavHeader(totalAudioLength, SAMPLE_RATE, 1, 16000);
        for (byte b : header) {
            result.add(b);
        }
        for (List<Byte> waveFile : waveFiles) {
            for (int i = WAV_HEADER_SIZE; i < waveFile.size(); i++) {
                result.add(waveFile.get(i));
            }
        }
        return result;
    }

    public static byte[] buildWavHeader(long audioLength, long sampleRate, int channels, long byteRate) {
        // RIFF size is the file length less 8, that is 36 plus the data length: 1000 bytes give
        // 1036, written little-endian as 0x0C, 0x04, 0, 0.
        long totalDataLength = WAV_HEADER_SIZE + audioLength - 8;
        // Block align 2 and 16 bits per sample are fixed whatever channels says, and channels
        // fills only one byte of its field.
        return new byte[]{(byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F',
                (byte) (totalDataLength & 0xffL),
                (byte) ((totalDataLength >>> 8) & 0xffL),
                (byte) ((totalDataLength >>> 16) & 0xffL),
                (byte) ((totalDataLength >>> 24) & 0xffL),
                (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E', (byte) 'f',
                (byte) 'm', (byte) 't', (byte) ' ', 16, 0, 0, 0, 1, 0,
                (byte) channels, 0, (byte) (sampleRate & 0xffL),
                (byte) ((sampleRate >>> 8) & 0xffL),
                (byte) ((sampleRate >>> 16) & 0xffL),
                (byte) ((sampleRate >>> 24) & 0xffL),
                (byte) (byteRate & 0xffL),
                (byte) ((byteRate >>> 8) & 0xffL),
                (byte) ((byteRate >>> 16) & 0xffL),
                (byte) ((byteRate >>> 24) & 0xffL),
                (byte) 2, 0, 16, 0, 'd', 'a', 't', 'a',
                (byte) (audioLength & 0xffL),
                (byte) ((audioLength >>> 8) & 0xffL),
                (byte) ((audioLength >>> 16) & 0xffL),
                (byte) ((audioLength >>> 24) & 0xffL)};
    }

    /**
     * First byte: low four bits of packetsCountMinusOne in the high nibble, low four bits of ch in
     * the low nibble; second byte: hops. Arguments 2, 5, 7 give {0x25, 0x07}, and a count of 18
     * keeps only 2.
     */
    public static byte[] createHeaderBlock(byte packetsCountMinusOne, byte ch, byte hops) {
        byte header1 = 0, header2 = 0;
        header1 |= (packetsCountMinusOne & 0xF) << 4;
        header1 |= ch & 0xF;
        header2 |= hops & 0xFF;
        return new byte[]{header1, header2};
    }
}
