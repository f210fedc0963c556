/*
 * A selection model backed by the MERGE_ALIKE_SUBGROUPS_ON user property of a context. Static
 * helpers read and write the same property without an instance.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class MergeAlikeSubgroupsSelectionModel extends PropertySelectionModel {

    protected MergeAlikeSubgroupsSelectionModel(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    public boolean isSelected() {
        return isSelected(cd);
    }

    /**
     * Skips the write when the value is unchanged, so the property is only set on a real change.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected() == isSelected)
            return;
        setSelected(cd, isSelected);
    }

    /**
     * The static form writes the property every time it is called, with no check for an unchanged
     * value.
     */
    public static void setSelected(ContextDescriptor cd, boolean isSelected) {
         UserProperties.set(cd, UserProperty.MERGE_ALIKE_SUBGROUPS_ON, isSelected);
    }

    public static boolean isSelected(ContextDescriptor cd) {
        return UserProperties.get(cd, UserProperty.MERGE_ALIKE_SUBGROUPS_ON);
    }
}
