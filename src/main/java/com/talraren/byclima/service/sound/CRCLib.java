/*
 * Computes CRC-16 with polynomial 0x1021 byte by byte through a 256-entry table, built on first
 * use and shared statically; each result is fed back as fcs for the next byte.
 */
package com.talraren.byclima.service.sound;

public class CRCLib {
    private static short crc_tabccitt[] = new short[256];
    private static boolean crc_tabccitt_init = false;
    private static final int P_CCITT = 0x1021;

    public static short updateCrcCcitt(short fcs, byte val) {
        short ufcs = (short) (val & 0xFF);
        if (!crc_tabccitt_init) {
            init_crccitt_tab();
        }
        // The table index is the input byte XORed with the CRC's high byte, and the low byte moves
        // up to the high position.
        return (short) ((fcs << 8 & 0xFFFF) ^ crc_tabccitt[(ufcs ^ (fcs >>> 8 & 0xFF)) & 0xFFFF]);
    }

    private static void init_crccitt_tab() {
        short i, j;
        int crc = 0;
        int c = 0;
        for (i = 0; i < 256; i++) {
            crc = 0;
            c = i << 8;
            for (j = 0; j < 8; j++) {
                if (((crc ^ c) & 0x8000) != 0) {
                    crc = (crc << 1 & 0xFFFF) ^ P_CCITT;
                } else {
                    crc = crc << 1;
                }
                c = c << 1;
            }
            crc_tabccitt[i] = (short) crc;
        }
        crc_tabccitt_init = true;
    }
}
