/*
 * Gives access to the cell panels held by a container.
 */
package com.fenvetro.tos.ui.user.util;

import java.util.Collection;

public interface CellPanelsContainer {
    public Collection<CellPanel> getCellPanels();
}
