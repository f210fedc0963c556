package com.fenvetro.tos.thinkscript.gui;

import java.util.EventListener;

/**
 * Told when the user changes a value in a panel that edits a study's inputs.
 */
@FunctionalInterface
public interface FormatPanelListener extends EventListener {
    void formatChanged(FormatActionEvent event);
}
