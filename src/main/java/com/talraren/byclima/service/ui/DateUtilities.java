package com.talraren.byclima.service.ui;

import android.content.Context;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utilità per la formattazione delle date secondo i canoni specificati nei metodi che le
 * richiedono.
 */

@SuppressWarnings("WeakerAccess")
public class DateUtilities {

    /**
     * Numero minimo di giorni consecutivi richiesti per formare un gruppo compatto.
     */
    private static final int MIN_DAYS_IN_GROUP = 3;

    private DateUtilities() {

    }

    /**
     * Restituisce il formato specificato come DateFormat.
     *
     * @param context    Il contesto di esecuzione dell'operazione.
     * @param dateFormat Formato della data da utilizzare.
     * @return Il formato richiesto.
     */
    private static DateFormat getDateFormat(Context context, DateStyle dateFormat) {

        switch (dateFormat) {
            case TIME:
                // TIME uses the default locale, while every other style uses the locale of the
                // context's configuration.
                return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
            case DATE:
                return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, context.getResources().getConfiguration().locale);
            case LONG_DATE:
                return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, context.getResources().getConfiguration().locale);
            case DAY_OF_WEEK:
                return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
            case SHORT_DAY_OF_WEEK:
                return new SimpleDateFormat("EEE", context.getResources().getConfiguration().locale);
            case DATETIME:
                return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, context.getResources().getConfiguration().locale);
            case LONG_DATETIME:
                return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.SHORT, context.getResources().getConfiguration().locale);
            default:
                // This is reached only by a style not listed above; all seven current styles have
                // their own case.
                return new SimpleDateFormat("EEEE d/MM H:mm", context.getResources().getConfiguration().locale);
        }
    }

    /**
     * Restituisce la data specificata formattata come richiesto.
     *
     * @param context    Il contesto di esecuzione dell'operazione.
     * @param date       La data da formattare.
     * @param dateFormat Formato della data da utilizzare.
     * @return La stringa rappresentante la data secondo i termini richiesti.
     */
    public static String getString(Context context, Date date, DateStyle dateFormat) {

        // A null date gives null rather than an exception.
        if (date == null) {
            return null;
        }

        String formattedDate = getDateFormat(context, dateFormat).format(date);

        // Only day names are capitalised, because some locales write them in lower case: "lunedì"
        // becomes "Lunedì".
        if (dateFormat == DateStyle.DAY_OF_WEEK || dateFormat == DateStyle.SHORT_DAY_OF_WEEK) {

            // Maiuscola il primo carattere
            if (Character.isLowerCase(formattedDate.charAt(0))) {
                StringBuilder stringBuilder = new StringBuilder(formattedDate);
                stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
                formattedDate = stringBuilder.toString();
            }
        }

        return formattedDate;
    }

    /**
     * Restituisce il nome del giorno della settimana specificato.
     *
     * @param context   Il contesto di esecuzione dell'operazione.
     * @param dayOfWeek Il giorno della settimana candidato.
     * @return La stringa rappresentante il giorno della settimana.
     */
    public static String getString(Context context, DayOfWeek dayOfWeek) {

        // An invalid day yields null instead of propagating the checked exception.
        try {
            return getString(context, getDate(dayOfWeek), DateStyle.DAY_OF_WEEK);
        } catch (DayOfWeek.InvalidDayOfWeekException e) {
            return null;
        }
    }

    /**
     * Restituisce il nome del gruppo di giorni della settimana specificato.
     *
     * @param context  Il contesto di esecuzione dell'operazione.
     * @param dayGroup Il gruppo di giorni della settimana candidato.
     * @return La stringa rappresentante il gruppo di giorni della settimana.
     */
    public static String getString(Context context, DayOfWeekGroup dayGroup) {

        // Order matters here: broader labels are tried before narrower ones, and the first match
        // wins.
        if (dayGroup.isAllWeek()) {
            return context.getString(R.string.daygroup_all);
        }
        if (dayGroup.isWorkDays()) {
            return context.getString(R.string.daygroup_workdays);
        }
        if (dayGroup.isWeekend()) {
            return context.getString(R.string.daygroup_weekend);
        }
        if (dayGroup.containsWorkDays() && dayGroup.contains(DayOfWeek.SATURDAY)) {
            return context.getString(R.string.daygroup_workdays_saturday);
        }

        // A single day gets its full name; larger groups fall through to the compact form.
        if (dayGroup.daysOfWeek.size() == 1) {
            return DateUtilities.getString(context, dayGroup.daysOfWeek.first());
        }

        return getAbbreviation(context, dayGroup);
    }

    /**
     * Restituisce una abbreviazione per il giorno della settimana specificato.
     *
     * @param context   Il contesto di esecuzione dell'operazione.
     * @param dayOfWeek Il giorno della settimana candidato.
     * @return La stringa rappresentante il giorno della settimana.
     */
    public static String getAbbreviation(Context context, DayOfWeek dayOfWeek) {

        try {
            return getString(context, getDate(dayOfWeek), DateStyle.SHORT_DAY_OF_WEEK);
        } catch (DayOfWeek.InvalidDayOfWeekException e) {
            return null;
        }
    }

    /**
     * Restituisce una abbreviazione per il gruppo di giorni della settimana specificato.
     *
     * @param context  Il contesto di esecuzione dell'operazione.
     * @param dayGroup Il gruppo di giorni della settimana candidato.
     * @return La stringa rappresentante il gruppo di giorni della settimana.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String getAbbreviation(Context context, DayOfWeekGroup dayGroup) {

        // Verifica il gruppo di giorni settimanale
        if (dayGroup.isWorkDays()) {
            return context.getString(R.string.daygroup_abbr_workdays);
        }
        if (dayGroup.isWeekend()) {
            return context.getString(R.string.daygroup_abbr_weekend);
        }

        // Verifica la presenza di un singolo giorno della settimana
        if (dayGroup.daysOfWeek.size() == 1) {
            // A single day still gets its full name here, not the short one.
            return DateUtilities.getString(context, dayGroup.daysOfWeek.first());
        }

        // Istanzia la stringa da costruire
        StringBuilder stringBuilder = new StringBuilder();

        // Tiene traccia del precedente giorno della settimana come valore numerico
        int previousDayOfWeekValue = -1;

        // Scorre i giorni della settimana del gruppo
        List<String> bufferArray = new ArrayList<>();
        // Runs are detected only between successive elements, so the days are expected in
        // ascending getValue() order.
        for (DayOfWeek dayOfWeek : dayGroup.daysOfWeek) {

            // Prende l'abbreviazione del giorno della settimana
            String abbreviation = getAbbreviation(context, dayOfWeek);

            // Prende il valore numerico del giorno della settimana
            int currentDayOfWeekValue = dayOfWeek.getValue();

            // Se trovo un "buco" tra i giorni consecutivi, accodo il risultato
            if (currentDayOfWeekValue - 1 != previousDayOfWeekValue) {
                // Flushing an empty buffer adds nothing, so the first day never produces a stray
                // separator.
                appendBufferArray(stringBuilder, bufferArray);
                bufferArray.clear();
            }

            // Memorizzo il giorno della settimana nel buffer temporaneo
            previousDayOfWeekValue = currentDayOfWeekValue;
            bufferArray.add(abbreviation);
        }

        // Accodo gli ultimi valori
        if (bufferArray.size() > 0) {
            // The last run has no following gap to trigger the flush inside the loop.
            appendBufferArray(stringBuilder, bufferArray);
        }

        return stringBuilder.toString();
    }

    /**
     * Utility per il metodo {@link #getAbbreviation(Context, DayOfWeekGroup)}
     */
    private static void appendBufferArray(StringBuilder stringBuilder, List<String> bufferArray) {

        // Runs of three or more collapse to their first and last day; shorter runs are listed one
        // by one. Example: values 1, 2, 3, 5, 6 give "a > c, e, f", and values 1..5 give "a >> e".
        if (bufferArray.size() >= MIN_DAYS_IN_GROUP) {

            // " > " marks a run of exactly three days, and " >> " marks a longer one.
            String separator = (bufferArray.size() == MIN_DAYS_IN_GROUP) ? " > " : " >> ";

            // A comma goes only between entries, never in front of the first.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(bufferArray.get(0));
            stringBuilder.append(separator);
            stringBuilder.append(bufferArray.get(bufferArray.size() - 1));
        } else {

            for (String s : bufferArray) {

                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(s);
            }
        }
    }

    /**
     * Restituisce una data rappresentante il giorno della settimana specificato.
     *
     * @param dayOfWeek Il giorno della settimana candidato.
     * @return La data richiesta.
     */
    private static Date getDate(DayOfWeek dayOfWeek) throws DayOfWeek.InvalidDayOfWeekException {

        // This is a date in the current week with only the weekday changed; only the weekday name
        // is read from it.
        Calendar calendar = Calendar.getInstance();
        // getCalendarDayOfWeekValue may throw InvalidDayOfWeekException, which both callers turn
        // into null.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek.getCalendarDayOfWeekValue());
        return calendar.getTime();
    }

    @SuppressWarnings("unused")
    public enum DateStyle {

        /**
         * Ora.
         */
        TIME,

        /**
         * Data.
         */
        DATE,

        /**
         * Data con mese prolisso.
         */
        LONG_DATE,

        /**
         * Nome del giorno della settimana (prolisso).
         */
        DAY_OF_WEEK,

        /**
         * Abbreviazione del giorno della settimana.
         */
        SHORT_DAY_OF_WEEK,

        /**
         * Data e ora.
         */
        DATETIME,

        /**
         * Data e ora con mese e giorno della settimana prolissi.
         */
        LONG_DATETIME,
    }
}
