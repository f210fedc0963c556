package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

/**
 * Immutable pair of the exchange's local time text and the flag that shows the open indicator.
 */
class ExchangeValue {

    private final String text;
    private final boolean open;

    public ExchangeValue(String text, boolean open) {
        this.text = text;
        this.open = open;
    }

    public String getText() {
        return text;
    }

    public boolean isOpen() {
        return open;
    }
}
