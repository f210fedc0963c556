/*
 * Creates storages with a given number of rows, and array holders that match them.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public interface DataStorageFactory {
    DataStorage create(int length);

    IFundamentalDataHolder createArrayHolder();
}
