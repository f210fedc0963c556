/*
 * Implemented by frame-title modifiers that hold a grid and expose its allocator.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.util.FrameTitleModifier;

public interface GridContainer extends FrameTitleModifier {
    GridPanelAllocator getGrid();
}
