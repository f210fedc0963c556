package com.fenvetro.tos.ui.user.homescreentab.widgets.alarms;

/**
 * Immutable pair of the alarm's short description and the flag that asks for the recurrence icon.
 */
class AlarmTitle {

    private final String text;
    private final boolean hasIcon;

    public AlarmTitle(String text, boolean hasIcon) {
        this.text = text;
        this.hasIcon = hasIcon;
    }

    public String getText() {
        return text;
    }

    public boolean hasIcon() {
        return hasIcon;
    }
}
