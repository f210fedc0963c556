/*
 * Lists the six steps of an exchange's open/close cycle, each tied to a background key used for
 * colouring. getNextState walks the cycle in order. The three predicates split the states into
 * waiting, edge and event groups, each state in exactly one group. getDisplayText gives the phrase
 * appended to the exchange name.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ExchangeState {
    WAITING_TO_OPEN("closedBackground"),
    ABOUT_TO_OPEN("edgeBackground"),
    OPENED("openBackground"),
    WAITING_TO_CLOSE("openBackground"),
    ABOUT_TO_CLOSE("edgeBackground"),
    CLOSED("closedBackground");
    /**
     * Localized phrases keep their leading and trailing spaces so they can be joined directly to
     * the exchange name.
     */
    private static final String WAITING_TO_OPEN_STATE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.marketopenclose.ExchangePanel.opensIn", " opens in ");
    private static final String WAITING_TO_CLOSE_STATE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.marketopenclose.ExchangePanel.closesIn", " closes in ");
    private static final String OPENED_STATE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.marketopenclose.ExchangePanel.opened", " has opened ");
    private static final String CLOSED_STATE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.marketopenclose.ExchangePanel.closed", " has closed ");

    private final String background;

    /**
     * Waiting and about-to states share a phrase, e.g. ABOUT_TO_CLOSE and WAITING_TO_CLOSE both
     * give " closes in ".
     */
    public String getDisplayText() {
        if (this == WAITING_TO_OPEN || this == ABOUT_TO_OPEN) {
            return WAITING_TO_OPEN_STATE;
        } else if (this == WAITING_TO_CLOSE || this == ABOUT_TO_CLOSE) {
            return WAITING_TO_CLOSE_STATE;
        } else if (this == OPENED) {
            return OPENED_STATE;
        } else if (this == CLOSED) {
            return CLOSED_STATE;
        }
        return "";
    }

    /**
     * The cycle wraps, e.g. CLOSED goes to WAITING_TO_OPEN.
     */
    public ExchangeState getNextState() {
        if (this == WAITING_TO_OPEN) {
            return ABOUT_TO_OPEN;
        } else if (this == ABOUT_TO_OPEN) {
            return OPENED;
        } else if (this == OPENED) {
            return WAITING_TO_CLOSE;
        } else if (this == WAITING_TO_CLOSE) {
            return ABOUT_TO_CLOSE;
        } else if (this == ABOUT_TO_CLOSE) {
            return CLOSED;
        } else if (this == CLOSED) {
            return WAITING_TO_OPEN;
        } else {
            return null;
        }
    }

    /**
     * OPENED and CLOSED are the moments just after an open or close; ExchangePanel shows its event
     * card for them.
     */
    public boolean isEvent() {
        return this == OPENED || this == CLOSED;
    }

    public boolean isEdge() {
        return this == ABOUT_TO_OPEN || this == ABOUT_TO_CLOSE;
    }

    public boolean isWaiting() {
        return this == WAITING_TO_OPEN || this == WAITING_TO_CLOSE;
    }

    public String getDisplayBackground() {
        return background;
    }

    /**
     * Background is a key that callers turn into colours, e.g. both edge states share
     * "edgeBackground".
     */
    ExchangeState(String background) {
        this.background = background;
    }
}
