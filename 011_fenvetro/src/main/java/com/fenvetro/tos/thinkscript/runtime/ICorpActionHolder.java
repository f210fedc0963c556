/*
 * Store of corporate action records as a sorted set, supporting update, removal and clearing.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.TreeSet;

public interface ICorpActionHolder {
    void updateCorpActionRecord(CorporateActionAdapter newRecord);

    boolean removeCorpActionRecord(CorporateActionAdapter record);

    TreeSet<CorporateActionAdapter> getCorpActionRecords();

    void clear();

}
