/*
 * Panel list that owns a size model built with itself, and recalculates that model on each layout
 * pass before laying out its children.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.widgets.PanelList;

/**
 * Panel list to embed into position table
 * Makes layout refresh here
 */
public class PositionStatementPanelList extends PanelList {
    private final PositionStatementSizeModel sizeModel;

    public PositionStatementPanelList(ContextDescriptor cd) {
        this.sizeModel = new PositionStatementSizeModel(cd, this);
    }

    public PositionStatementSizeModel getSizeModel() {
        return sizeModel;
    }

    @Override
    public void doLayout() {
        // Sizes are recalculated before the superclass lays out the children, so the layout uses
        // the updated values.
        sizeModel.recalculate(false);
        super.doLayout();
    }
}
