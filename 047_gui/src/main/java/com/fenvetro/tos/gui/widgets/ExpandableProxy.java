package com.fenvetro.tos.gui.widgets;

import javax.swing.JComponent;

/**
 * An {@link Expandable} that shows or hides a content component held inside it.
 */
public interface ExpandableProxy extends Expandable {

    /**
     * Returns the content that is shown when expanded and hidden when collapsed.
     *
     * @return the content component or null if not set
     */
    JComponent getContent();
}
