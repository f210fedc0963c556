/*
 * Stores the context's current positions subgroup and reads PositionsSubgroup.UNDEFINED when none
 * is stored. If setValue raises an IllegalStateException, the setter logs it as a warning and
 * swallows it, so the caller is not told.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class CurrentSubgroupProperty extends PropertyKey<PositionsSubgroup> {
    private static final Logging log = Logging.getLogging(CurrentSubgroupProperty.class);
    public static final CurrentSubgroupProperty KEY = new CurrentSubgroupProperty();

    public PositionsSubgroup getSubgroup(ContextDescriptor cd) {
        PositionsSubgroup subgroup = getValue(cd);
        return subgroup != null ? subgroup : PositionsSubgroup.UNDEFINED;
    }

    public void setSubgroup(ContextDescriptor cd, PositionsSubgroup value) {
        try {
            setValue(cd, value);
        } catch (IllegalStateException e) {
            log.warn(e.getMessage());
        }
    }
}
