/*
 * Defines a cell panel host that can be maximized, can modify its frame title, and is told when a
 * panel's symbol changes.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.util.FrameTitleModifier;

public interface CellPanelController
    extends Maximizable, FrameTitleModifier
{
    public void symbolUpdated(final CellPanel cellPanel);
}
