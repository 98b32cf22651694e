package com.talraren.byclima.service.ui;

import android.graphics.Color;

import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;

/**
 * Utilità di supporto per l'assegnazione e il calcolo di colori.
 */

@SuppressWarnings("PointlessArithmeticExpression")
public class ColorUtilities {

    /**
     * Both ranges span 8 °C. At 0.1 °C per step that gives 80 steps, which matches the 81 entries
     * of COLORS (indexes 0..80).
     */
    private static final float COOLING_TEMP_MIN = 22;
    private static final float COOLING_TEMP_MAX = 30;
    private static final float HEATING_TEMP_MIN = 16;
    private static final float HEATING_TEMP_MAX = 24;
    private static final float COOLING_TEMP_STEP = 0.1f;
    private static final float HEATING_TEMP_STEP = 0.1f;
    /**
     * This is the minimum gap, in °C, kept between comfort, economy and absence in
     * getColorProfile.
     */
    private static final float COMPENSATION = 1.0f;

    /**
     * HSV value is split into eight equal bands, each 1/8 wide. The band index is the brightness
     * level.
     */
    private static final float BRIGHTNESS_LEVEL_0 = (0) / 8f;
    private static final float BRIGHTNESS_LEVEL_1 = (1) / 8f;
    private static final float BRIGHTNESS_LEVEL_2 = (2) / 8f;
    private static final float BRIGHTNESS_LEVEL_3 = (3) / 8f;
    private static final float BRIGHTNESS_LEVEL_4 = (4) / 8f;
    private static final float BRIGHTNESS_LEVEL_5 = (5) / 8f;
    private static final float BRIGHTNESS_LEVEL_6 = (6) / 8f;
    private static final float BRIGHTNESS_LEVEL_7 = (7) / 8f;

    /**
     * The table is read forward for heating and in reverse for cooling. Changing its length breaks
     * the index arithmetic in getColor.
     */
    private static final int[] COLORS = new int[]{
            Color.rgb(0, 99, 46),
            Color.rgb(3, 100, 45),
            Color.rgb(9, 103, 44),
            Color.rgb(16, 107, 43),
            Color.rgb(23, 110, 42),
            Color.rgb(29, 113, 41),
            Color.rgb(35, 116, 40),
            Color.rgb(41, 119, 39),
            Color.rgb(47, 121, 38),
            Color.rgb(54, 125, 36),
            Color.rgb(62, 129, 35),
            Color.rgb(67, 131, 34),
            Color.rgb(73, 134, 33),
            Color.rgb(79, 137, 32),
            Color.rgb(86, 140, 31),
            Color.rgb(92, 143, 29),
            Color.rgb(99, 146, 28),
            Color.rgb(105, 149, 27),
            Color.rgb(113, 153, 26),
            Color.rgb(117, 125, 25),
            Color.rgb(124, 158, 24),
            Color.rgb(131, 162, 22),
            Color.rgb(138, 165, 21),
            Color.rgb(144, 168, 20),
            Color.rgb(151, 171, 19),
            Color.rgb(157, 174, 18),
            Color.rgb(162, 176, 17),
            Color.rgb(168, 179, 16),
            Color.rgb(176, 183, 14),
            Color.rgb(182, 186, 13),
            Color.rgb(188, 189, 12),
            Color.rgb(195, 192, 11),
            Color.rgb(202, 195, 10),
            Color.rgb(208, 198, 9),
            Color.rgb(214, 201, 7),
            Color.rgb(219, 204, 7),
            Color.rgb(228, 208, 5),
            Color.rgb(233, 210, 4),
            Color.rgb(240, 214, 3),
            Color.rgb(247, 217, 2),
            Color.rgb(253, 220, 0),
            Color.rgb(254, 218, 1),
            Color.rgb(253, 213, 1),
            Color.rgb(251, 207, 2),
            Color.rgb(249, 202, 3),
            Color.rgb(248, 197, 4),
            Color.rgb(246, 192, 5),
            Color.rgb(245, 188, 6),
            Color.rgb(243, 183, 7),
            Color.rgb(241, 176, 8),
            Color.rgb(239, 170, 9),
            Color.rgb(238, 165, 10),
            Color.rgb(237, 161, 11),
            Color.rgb(235, 155, 12),
            Color.rgb(233, 150, 13),
            Color.rgb(232, 145, 14),
            Color.rgb(230, 139, 15),
            Color.rgb(228, 133, 16),
            Color.rgb(226, 128, 17),
            Color.rgb(225, 123, 18),
            Color.rgb(223, 118, 19),
            Color.rgb(222, 112, 20),
            Color.rgb(220, 107, 20),
            Color.rgb(218, 102, 21),
            Color.rgb(216, 96, 23),
            Color.rgb(215, 91, 23),
            Color.rgb(213, 86, 24),
            Color.rgb(212, 81, 25),
            Color.rgb(210, 75, 26),
            Color.rgb(209, 70, 27),
            Color.rgb(207, 65, 28),
            Color.rgb(206, 60, 29),
            Color.rgb(204, 55, 30),
            Color.rgb(202, 50, 31),
            Color.rgb(200, 44, 32),
            Color.rgb(199, 40, 33),
            Color.rgb(197, 34, 34),
            Color.rgb(196, 29, 53),
            Color.rgb(194, 23, 36),
            Color.rgb(192, 17, 37),
            Color.rgb(190, 10, 38)
    };

    private ColorUtilities() {
    }

    /**
     * Restituisce il colore relativo alla temperatura specificata.
     *
     * @param tempCandidate       Temperatura da tradurre in colore.
     * @param thermoregulationType Tipo di termoregolazione da applicare.
     * @return Il colore relativo alla temperatura.
     */
    private static int getColor(double tempCandidate,
            TempRegulationSettings.ThermoregulationType thermoregulationType) {

        int index;
        // Cooling inverts the scale: 22 °C or less gives the last entry and 30 °C or more gives
        // the first. Heating runs the other way, from 16 to 24 °C.
        if (thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING) {

            if (tempCandidate <= COOLING_TEMP_MIN) {
                index = COLORS.length - 1;
            } else if (tempCandidate >= COOLING_TEMP_MAX) {
                index = 0;
            } else {
                // Example: 26.05 °C gives 80 - (int) (4.05 / 0.1) = 80 - 40 = 40. The endpoints
                // are handled above, so the index stays within 1..79.
                index = COLORS.length - 1 - (int) ((tempCandidate - COOLING_TEMP_MIN) / COOLING_TEMP_STEP);
            }
        } else {

            if (tempCandidate <= HEATING_TEMP_MIN) {
                index = 0;
            } else if (tempCandidate >= HEATING_TEMP_MAX) {
                index = COLORS.length - 1;
            } else {
                // The step is the float 0.1f, slightly above 0.1, so exact multiples can round
                // down by one entry. For example, 20.0 °C gives (int) 39.9999994 = 39, not 40.
                index = (int) ((tempCandidate - HEATING_TEMP_MIN) / HEATING_TEMP_STEP);
            }
        }
        return COLORS[index];
    }

    /**
     * Restituisce il colore relativo al programma specificato.
     *
     * @param program             Il programma candidato.
     * @param thermoregulationType Tipo di termoregolazione correntemente applicata.
     * @return Il colore relativo al programma.
     */
    public static TemperatureColorProfile getColorProfile(AbstractProgram program,
            TempRegulationSettings.ThermoregulationType thermoregulationType) {

        // Only comfort, economy and absence are adjusted below; antifreeze and manual are coloured
        // as stored.
        float comfort = program.getComfort();
        float economy = program.getEconomy();
        float absence = program.getAbsence();
        float antifreeze = program.getAntifreeze();
        float manual = program.getManual();

        // Estrae i punti notevoli di temperatura
        if (thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING) {

            // Bloccata tra 22°C e 28°C
            comfort = Math.min(Math.max(comfort, COOLING_TEMP_MIN), 28);
            // Economy is raised to at least comfort + 1 and capped at 29; absence is raised to at
            // least economy + 1 and capped at 30. Example: comfort 25, economy 25.5 and absence 24
            // give economy 26 and absence 27.
            economy = Math.min(comfort + Math.max(Math.max(comfort, economy) - comfort, COMPENSATION), 29);
            absence = Math.min(economy + Math.max(Math.max(economy, absence) - economy, COMPENSATION), 30);

        } else {

            // Bloccata tra 24°C e 18°C
            comfort = Math.max(Math.min(comfort, HEATING_TEMP_MAX), 18);
            // This mirrors the cooling rule. Economy is at most comfort - 1 but not below 17, and
            // absence is at most economy - 1 but not below 16. Example: comfort 20, economy 21 and
            // absence 19 give economy 19 and absence 18.
            economy = Math.max(comfort - Math.max(comfort - Math.min(comfort, economy), COMPENSATION), 17);
            absence = Math.max(economy - Math.max(economy - Math.min(economy, absence), COMPENSATION), 16);
        }

        // Converto ogni punto notevole di temperatura in un relativo colore
        int comfortColor = getColor(comfort, thermoregulationType);
        int economyColor = getColor(economy, thermoregulationType);
        int absenceColor = getColor(absence, thermoregulationType);
        // Values outside the ranges are fine here, because getColor maps anything beyond its range
        // to an end of the table.
        int antifreezeColor = getColor(antifreeze, thermoregulationType);
        int manualColor = getColor(manual, thermoregulationType);

        // Restituisco il profilo di colori
        return new TemperatureColorProfile(comfortColor, economyColor, absenceColor, antifreezeColor, manualColor);
    }

    /**
     * Restituisce il livello di brillantezza relativo al colore specificato.
     *
     * @param color Il colore candidato.
     * @return Il livello di brillantezza relativo al colore. Valore compreso tra 0 e 7.
     */
    public static int getBrightnessLevel(int color) {

        // Converte in caratteristiche HSV
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // V runs from 0 to 1. Each band includes its lower bound and excludes its upper one, so
        // 0.5 gives level 4 and pure white (1.0) gives 7.
        float brightness = hsv[2];
        if (brightness < BRIGHTNESS_LEVEL_1) {
            return 0;
        }
        if (brightness < BRIGHTNESS_LEVEL_2) {
            return 1;
        }
        if (brightness < BRIGHTNESS_LEVEL_3) {
            return 2;
        }
        if (brightness < BRIGHTNESS_LEVEL_4) {
            return 3;
        }
        if (brightness < BRIGHTNESS_LEVEL_5) {
            return 4;
        }
        if (brightness < BRIGHTNESS_LEVEL_6) {
            return 5;
        }
        if (brightness < BRIGHTNESS_LEVEL_7) {
            return 6;
        }
        return 7;
    }

    /**
     * Restituisce il colore in scala di grigi relativo al livello di brillantezza specificato.
     *
     * @param brightnessLevel Il livello di brillantezza candidato. Valore compreso tra 0 e 7.
     * @return Il colore relativo al livello di brillantezza.
     */
    public static int getGrayscaleColor(int brightnessLevel) {

        // Canale HSV in toni di grigio
        float[] hsv = new float[3];
        hsv[0] = 0;
        hsv[1] = 0;
        // Levels outside 0..7 fall back to level 0. Each level gives the middle of its band, as
        // the picker's gray steps do, so the colour, rounded to 8 bits, reads back as the same
        // level; level 7 yields V 0.9375, so no level produces white.
        switch (brightnessLevel) {

            case 1:
                hsv[2] = BRIGHTNESS_LEVEL_1;
                break;
            case 2:
                hsv[2] = BRIGHTNESS_LEVEL_2;
                break;
            case 3:
                hsv[2] = BRIGHTNESS_LEVEL_3;
                break;
            case 4:
                hsv[2] = BRIGHTNESS_LEVEL_4;
                break;
            case 5:
                hsv[2] = BRIGHTNESS_LEVEL_5;
                break;
            case 6:
                hsv[2] = BRIGHTNESS_LEVEL_6;
                break;
            case 7:
                hsv[2] = BRIGHTNESS_LEVEL_7;
                break;
            case 0:
            default:
                hsv[2] = BRIGHTNESS_LEVEL_0;
                break;
        }
        hsv[2] += BRIGHTNESS_LEVEL_1 / 2;

        return Color.HSVToColor(hsv);
    }

    /**
     * Contiene le informazioni sui colori associati alle temperature notevoli esistenti per un
     * singolo programma termico.
     */
    public static class TemperatureColorProfile {

        /**
         * Each field is an entry of COLORS, one per setpoint of the program.
         */
        public final int comfortColor;
        public final int economyColor;
        public final int absenceColor;
        public final int antifreezeColor;
        public final int manualColor;

        public TemperatureColorProfile(int comfortColor, int economyColor, int absenceColor,
                int antifreezeColor, int manualColor) {

            this.comfortColor = comfortColor;
            this.economyColor = economyColor;
            this.absenceColor = absenceColor;
            this.antifreezeColor = antifreezeColor;
            this.manualColor = manualColor;
        }
    }
}
