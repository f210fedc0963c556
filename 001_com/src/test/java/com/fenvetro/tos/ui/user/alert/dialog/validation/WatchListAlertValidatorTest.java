/*
 * Checks that WatchListAlertValidator counts a different watch list id as an edit, so an alert
 * whose event type is unchanged still validates.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.WatchListEventType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An edited watch list alert can be saved when only its watch list changed.
 */
class WatchListAlertValidatorTest {
    @Test
    void anotherWatchListIsAChange() {
        AlertData original = new AlertData();
        original.setWatchListId(5);
        original.setWatchListEventType(WatchListEventType.SYMBOL_ADDED);
        WatchListAlertValidator validator = new WatchListAlertValidator(null);
        // The original alert is watch list 5 with a symbol-added event, and only the id is then
        // changed, to 7.
        validator.setOriginal(original);

        validator.setWatchListId(7);

        assertTrue(validator.isValid());
    }
}
