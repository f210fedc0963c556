/*
 * Checks a day-id spinner model started on today: stepping up adds one to the day id, and a day
 * shows as its date in MM/dd/yyyy form.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.util.Timing;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DayIdUpDownModelTest {
    @Test
    void steppingUpMovesToTheNextDay() {
        int today = Timing.LOCAL.today().day_id;
        DayIdUpDownModel model = new DayIdUpDownModel(today);

        model.setValue(model.getNextValue());

        assertEquals(today + 1, model.getValue());
    }

    @Test
    void aDayIsShownAsItsDate() throws Exception {
        int today = Timing.LOCAL.today().day_id;
        DayIdUpDownModel model = new DayIdUpDownModel(today);

        // The expected text uses the model's own day-to-date conversion, so only the display
        // format is checked.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(DayIdUpDownModel.dayIdToDate(today)),
            model.valueToDisplay(today));
    }
}
