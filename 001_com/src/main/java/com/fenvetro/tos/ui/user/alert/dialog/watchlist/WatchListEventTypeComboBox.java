/*
 * Offers every WatchListEventType.VALUES entry and shows each row as a fixed prefix followed by
 * the value's message; the no-argument constructor uses an empty prefix.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;

/**
 * Event type combo box
 *
 */
public class WatchListEventTypeComboBox extends CustomComboBox<WatchListEventType> {
    /**
     * Used in the same way for every row; with "A symbol " the text reads as "A symbol " plus the
     * message.
     */
    private final String messagePrefix;

    public WatchListEventTypeComboBox() {
        this("");
    }

    public WatchListEventTypeComboBox(String messagePrefix) {
        super(WatchListEventType.VALUES);
        this.messagePrefix = messagePrefix;
        setRenderer(new Renderer());
    }

    private class Renderer extends SeahorseComboBoxRenderer<WatchListEventType> {
        @Override
        public void setValue(WatchListEventType value) {
            setText(messagePrefix + value.getMessage());
        }
    }
}
