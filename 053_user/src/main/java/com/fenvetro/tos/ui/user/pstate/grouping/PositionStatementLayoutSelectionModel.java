/*
 * Maps a boolean selection onto the POSITION_STATEMENT_NEW_LAYOUT_ENABLED user property, inverted
 * when isOldLayout is set, so each instance reports selected for its own layout.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class PositionStatementLayoutSelectionModel extends PropertySelectionModel {
    private final boolean isOldLayout;

    public PositionStatementLayoutSelectionModel(ContextDescriptor cd, boolean isOldLayout) {
        super(cd);
        this.isOldLayout = isOldLayout;
    }
    
    @Override
    public boolean isSelected() {
        return isSelected(cd);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Skips writing the property when the value would not change.
        if (isSelected() == isSelected)
            return; // nothing to do here
        setSelected(cd, isSelected);
    }

    public void setSelected(ContextDescriptor cd, boolean isSelected) {
        // XOR inverts for the old-layout model: with isOldLayout true, selecting writes false;
        // otherwise the written value equals isSelected.
        UserProperties.set(cd, UserProperty.POSITION_STATEMENT_NEW_LAYOUT_ENABLED, isOldLayout ^ isSelected);
    }

    public boolean isSelected(ContextDescriptor cd) {
        return isOldLayout ^ UserProperties.get(cd, UserProperty.POSITION_STATEMENT_NEW_LAYOUT_ENABLED);
    }
}
