// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the undo and redo actions.
package com.fenvetro.toschart.actions.undo.laf;

import javax.swing.Icon;

public interface ActionLookAndFeel {
    Icon getUndoIcon();

    Icon getRedoIcon();
}
