/*
 * Holds two VersionFamily objects, the primary-data group and the expansion group, each created
 * once per instance; the getters always return those same instances, so controllers created from
 * them follow one shared counter.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.version.VersionFamily;

public class DataInfoImpl implements DataInfo {

    private final VersionFamily primaryMiDataGroupVersion = new VersionFamily();
    private final VersionFamily expansionGroupVersion = new VersionFamily();

    @Override
    public VersionFamily getPrimaryMiDataGroupVersion() {
        return primaryMiDataGroupVersion;
    }

    @Override
    public VersionFamily getExpansionGroupVersion() {
        return expansionGroupVersion;
    }
}
