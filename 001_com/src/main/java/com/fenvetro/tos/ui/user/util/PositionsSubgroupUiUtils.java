/*
 * Static, stateless helpers that say whether the positions-subgroups feature applies to a context
 * and fetch the subgroup an action targets. They read the user passport, PositionsGroupsCentral
 * and GroupsSelectionModel through the given ContextDescriptor.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupsSelectionModel;

import java.util.List;

public class PositionsSubgroupUiUtils {

    private PositionsSubgroupUiUtils() {
    }

    /**
     * Reads only the passport permission, not the central's access check or the current selection.
     */
    public static boolean isNewView(ContextDescriptor cd) {
        return UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.ACCESS_SUBGROUPS);
    }

    public static boolean isAccessToSubgroupsAllowed(ContextDescriptor cd) {
        return PositionsGroupsCentral.isAccessToSubgroupsAllowed(cd);
    }

    /**
     * The selection model is consulted only when access is allowed, because && short-circuits. A
     * user without access is therefore never in subgroups mode, whatever is selected.
     */
    public static boolean isSubgroupsModeOn(ContextDescriptor cd) {
        return isAccessToSubgroupsAllowed(cd) && GroupsSelectionModel.isSelected(cd);
    }

    /**
     * Picking one subgroup from the action's list is left entirely to PositionsGroupsCentral.
     */
    public static PositionsSubgroup getSubgroup(ActionContext actionContext) {
        List<PositionsSubgroup> subgroups = actionContext.getPositionsSubgroups();
        return PositionsGroupsCentral.extractSubgroup(subgroups);
    }
}
