package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.version.VersionFamily;

/**
 * Bar synchronized info.<br>
 */
public interface DataInfo {

    /**
     * Returns version group for the data that is associated with MarketIntellect database.
     * It changes when changes are done to the data of MarketIntellect database.
     * @return version group for the data that is associated with MarketIntellect database
     */
    VersionFamily getPrimaryMiDataGroupVersion();

    /**
     * Returns expansion version group.
     * @return expansion version group.
     */
    VersionFamily getExpansionGroupVersion();
}
