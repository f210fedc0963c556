/*
 * Starting grid of one row and one column in which the default type, and the type for every cell
 * index, is BOOK_MAP.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;

import org.jetbrains.annotations.NonNls;

@NonNls
public class BookMapGridInitializer extends GridPanelAllocator.Initializer {

    public BookMapGridInitializer() {
        super("", 1, 1);
    }

    @Override
    public GadgetType getDefaultGadType() {
        return GadgetType.BOOK_MAP;
    }

    @Override
    public GadgetType getType(int index) {
        return GadgetType.BOOK_MAP;
    }

}
