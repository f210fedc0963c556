/*
 * Binds a selection state to the POSITIONS_SUBGROUPS_ON user property of one context; the instance
 * methods forward to static helpers, so other code can read or switch the flag without a model,
 * while the base class tells listeners about changes.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class GroupsSelectionModel extends PropertySelectionModel {

    public GroupsSelectionModel(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    public boolean isSelected() {
        return isSelected(cd);
    }

    @Override
    public void setSelected(boolean isSelected) {
        setSelected(cd, isSelected);
    }

    public static void setSelected(ContextDescriptor cd, boolean isSelected) {
        // Writes only on a real change, so setting the current value again causes no property
        // write.
        if (isSelected(cd) != isSelected) {
            UserProperties.set(cd, UserProperty.POSITIONS_SUBGROUPS_ON, isSelected);
        }
    }
    
    public static boolean isSelected(ContextDescriptor cd) {
        return UserProperties.get(cd, UserProperty.POSITIONS_SUBGROUPS_ON);
    }
}
