/*
 * Pairs a positions subgroup with a legacy flag. It also strips the "#" legacy marker from
 * subgroup codes, which sorting and canonical names rely on.
 */
package com.fenvetro.tos.positionssubgroups;

import java.io.Serializable;

public class AddedSubgroupWrapper implements Serializable {
    private static final long serialVersionUID = 1872179702780154459L;

    public static final String LEGACY_CODE_PREFIX = "#";

    private final PositionsSubgroup subgroup;
    private final boolean isLegacy;

    public AddedSubgroupWrapper(PositionsSubgroup subgroup, boolean isLegacy) {
        this.subgroup = subgroup;
        this.isLegacy = isLegacy;
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    public static String resolveCode(String pspCode) {
        // Only one leading "#" is removed, so "#AB" becomes "AB" and "##AB" becomes "#AB". A null
        // code throws NullPointerException.
        if (pspCode.startsWith(LEGACY_CODE_PREFIX))
            return pspCode.substring(LEGACY_CODE_PREFIX.length());
        return pspCode;
    }

    @Override
    public String toString() {
        return subgroup.toString();
    }
}
