/*
 * Keeps corporate action records in a TreeSet ordered by ChartEntityComparator, created lazily on
 * first use and dropped on clear, so the next access starts with an empty set.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.Set;
import java.util.TreeSet;

public class ICorpActionHolderImpl implements ICorpActionHolder {
    private TreeSet<CorporateActionAdapter> records;

    @Override
    public void updateCorpActionRecord(CorporateActionAdapter newRecord) {
        // Keep other records untouched, finally there may be several records for same day.
        Set<CorporateActionAdapter> corpActionRecords = getCorpActionRecords();
        // The set only holds one element per comparator-equal key, so removing first lets the new
        // record replace an old one that compares equal.
        corpActionRecords.remove(newRecord);
        corpActionRecords.add(newRecord);
    }

    @Override
    public boolean removeCorpActionRecord(CorporateActionAdapter record) {
        // Avoids creating an empty set just to remove from it.
        if (records == null) {
            return false;
        }
        return getCorpActionRecords().remove(record);
    }

    @Override
    public TreeSet<CorporateActionAdapter> getCorpActionRecords() {
        if (records == null) {
            records = new TreeSet<>(ChartEntityComparator.INSTANCE);
        }
        return records;
    }

    @Override
    public void clear() {
        records = null;
    }
}
