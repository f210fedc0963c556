/*
 * Sets the default zone and the model zone far apart, parses a date typed without a year, and
 * reads its day and month in the model's zone.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A date typed without its year ("3/15") is that day in the spinner's zone, whatever the zone of
 * the computer.
 */
class DateUpDownSpinnerModelTest {
    @Test
    void dateWithoutYearIsThatDayInModelZone() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // Kiritimati runs at UTC+14 and Pago Pago at UTC-11, so one instant falls on different
            // dates in the two zones and a parse in the wrong zone shows the wrong day.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            TimeZone modelZone = TimeZone.getTimeZone("Pacific/Pago_Pago");
            DateUpDownSpinnerModel model = new DateUpDownSpinnerModel(1, null, null, new Date(),
                new SimpleDateFormat("MM/dd/yyyy"), modelZone);
            Calendar day = Calendar.getInstance(modelZone);
            day.setTime(model.stringToValue("3/15"));
            assertEquals(15, day.get(Calendar.DATE));
            assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
