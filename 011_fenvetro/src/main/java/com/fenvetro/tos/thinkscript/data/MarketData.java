/*
 * Pairs the bar records of one symbol with its corporate actions. Both are held as given.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;

import java.util.Collections;
import java.util.List;

/**
 * The bars and corporate actions of one symbol.
 */
public class MarketData {
    /**
     * No bars and no corporate actions.
     */
    public static final MarketData EMPTY = new MarketData(Collections.emptyList(), new CorpActionsHolder());

    private final List<MIRecord> miRecords;
    private final CorpActionsHolder corpActionsHolder;

    /**
     * Neither argument is copied or checked for null, so later changes to the list by its owner
     * show through getMiRecords.
     */
    public MarketData(List<MIRecord> miRecords, CorpActionsHolder corpActionsHolder) {
        this.miRecords = miRecords;
        this.corpActionsHolder = corpActionsHolder;
    }

    /**
     * For EMPTY this is an immutable empty list.
     */
    public List<MIRecord> getMiRecords() {
        return miRecords;
    }

    public CorpActionsHolder getCorpActionsHolder() {
        return corpActionsHolder;
    }
}
