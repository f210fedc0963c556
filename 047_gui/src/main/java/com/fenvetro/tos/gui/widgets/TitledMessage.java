package com.fenvetro.tos.gui.widgets;

/**
 * A dialog message made of a title line and a body.
 */
public class TitledMessage {

    private final String title;
    private final String message;

    public TitledMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Option panes that do not know this type show its text, title first.
     */
    @Override
    public String toString() {
        return title + "\n" + message;
    }
}
