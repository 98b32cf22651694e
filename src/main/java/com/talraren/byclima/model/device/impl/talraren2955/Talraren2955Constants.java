/*
 * Holds the identifier bytes that open each block written by Talraren2955CommandBuilder. The day
 * programs are grouped by mode: 0x21 to 0x27 for heating follow the heating set-point block 0x20,
 * and 0x31 to 0x37 for cooling follow 0x30, Monday first.
 */
package com.talraren.byclima.model.device.impl.talraren2955;

/**
 * {@link Talraren2955Device TALRAREN 2955} constants
 */
interface Talraren2955Constants {

    byte BLK_MF_IN_MODE = 0x01;
    byte BLK_EXT_NTC_MODE = 0x02;
    byte BLK_TEMP_UNIT = 0x04;
    byte BLK_TERM_MODE = 0x03;
    byte BLK_TERM_ALG = 0x05;
    byte BLK_DT = 0x06;
    byte BLK_PID = 0x07;
    byte BLK_TM_H = 0x2A;
    byte BLK_TM_C = 0x3A;
    byte BLK_DE = 0x12;
    byte BLK_TL = 0x11;
    byte BLK_DR = 0x10;
    byte BLK_T_H = 0x20;
    byte BLK_T_C = 0x30;
    byte BLK_H_PROG1 = 0x21;
    byte BLK_H_PROG2 = 0x22;
    byte BLK_H_PROG3 = 0x23;
    byte BLK_H_PROG4 = 0x24;
    byte BLK_H_PROG5 = 0x25;
    byte BLK_H_PROG6 = 0x26;
    byte BLK_H_PROG7 = 0x27;
    byte BLK_C_PROG1 = 0x31;
    byte BLK_C_PROG2 = 0x32;
    byte BLK_C_PROG3 = 0x33;
    byte BLK_C_PROG4 = 0x34;
    byte BLK_C_PROG5 = 0x35;
    byte BLK_C_PROG6 = 0x36;
    byte BLK_C_PROG7 = 0x37;
    byte BLK_PIN = 0x42;
    byte BLK_BUZZ_EN = 0x41;
    byte BLK_BL = 0x43;
    byte BLK_TIME = 0x40;
    byte BLK_ENG_IN_EN = 0x50;
    byte BLK_ENG_IN1_CAL = 0x51;
    byte BLK_ENG_IN2_CAL = 0x52;
    byte BLK_ENG_IN3_CAL = 0x53;
    byte BLK_POW_AL_EN = 0x54;
    byte BLK_POW_AL_TH = 0x55;

    /**
     * Sent in place of the absence set point when that value equals Float.MAX_VALUE; it fills both
     * bytes.
     */
    int COOLING_OFF_VALUE = 0xFFFF;
}
