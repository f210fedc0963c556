package com.fenvetro.tos.ui.user.alert.dialog.event;

/**
 * Determines whether alert is termed to corporate event/calendar activity in general
 * or its subtype.
 */
public enum EventAlertSubtype {
    /**
     * ANY covers every event of the category; CONCRETE covers only the chosen ones.
     */
    ANY, CONCRETE;
}
