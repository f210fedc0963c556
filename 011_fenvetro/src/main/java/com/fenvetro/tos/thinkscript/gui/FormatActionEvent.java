package com.fenvetro.tos.thinkscript.gui;

import java.util.EventObject;

/**
 * Sent when the user changes a value in a panel that edits a study's inputs.
 */
public class FormatActionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * source is the panel whose value changed.
     */
    public FormatActionEvent(Object source) {
        super(source);
    }
}
