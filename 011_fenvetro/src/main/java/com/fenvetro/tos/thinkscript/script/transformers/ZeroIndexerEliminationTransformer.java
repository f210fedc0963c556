/*
 * Removes indexers whose index content is a zero literal. ZeroIndexerFinder first collects their
 * keys, and when it finds none the input list is returned unchanged. Otherwise, a before-indexer
 * callback for a collected key sets ignoringIndexerContent, so that before record and every record
 * passed to copy() until the matching after-indexer are dropped. The after record is then rebuilt
 * with its indexer flag set to false, leaving the access as a plain, unindexed one.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Set;

/**
 * <p>
 * Removes all indexers that are fixed zero, i.e. {@code [0]} actions.
 * It does so by dropping anything that is within these indexers and marking them as no-op.
 */
public class ZeroIndexerEliminationTransformer extends ThinkScriptTransformer {
    protected static final Logging log = Logging.getLogging(ZeroIndexerEliminationTransformer.class);

    /**
     * Counters read by tests: eliminations are counted only in test mode, while the located count
     * is overwritten on every transform call.
     */
    public static int unitTestEliminationCounter;
    public static int unitTestLocatedCounter;

    private final Set<ActionKey> zeroIndexers;
    /**
     * True between a zero indexer's before and after callbacks; one flag is enough because
     * ZeroIndexerFinder drops any indexer that has another indexer opened inside it.
     */
    private boolean ignoringIndexerContent;

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * All zero indexers are provided in the set.
     *
     * @param source       list of records.
     * @param zeroIndexers all indexers that are zero constants.
     */
    protected ZeroIndexerEliminationTransformer(ListActionRecord source, Set<ActionKey> zeroIndexers) {
        super(source);
        this.zeroIndexers = zeroIndexers;
    }

    public static ListActionRecord transform(ListActionRecord list) {
        Set<ActionKey> zeroIndexers = ZeroIndexerFinder.locateZeroIndexers(list);
        unitTestLocatedCounter = zeroIndexers.size();
        // No rewrite pass runs; the same list instance is returned.
        if (zeroIndexers.isEmpty())
            return list;
        if (log.debugEnabled()) log.debug("Removing " + zeroIndexers.size() + " indexer(s): " + zeroIndexers);
        ZeroIndexerEliminationTransformer transformer = new ZeroIndexerEliminationTransformer(list, zeroIndexers);
        ListActionRecord records = transformer.process();
        if (log.debugEnabled()) log.debug(list.size() + " records optimized into " + records.size());
        return records;
    }

    @Override
    public void beforeVariableIndexer(Token identifier, ActionKey key) {
        beforeIndexer(key);
    }

    @Override
    public void beforeFunctionIndexer(Token identifier, ActionKey key) {
        beforeIndexer(key);
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        final ActionKey indexerKey = key.getParent();
        // The after key's parent is the variable indexer key, and a match ends the skipped region.
        if (zeroIndexers.contains(indexerKey)) {
            ignoringIndexerContent = false;
            // restore record
            ActionRecord record = ActionRecord.createAfterVariableIndexer(variableToken, false, key, indexer_end);
            if (log.debugEnabled()) log.debug("Replacing afterVariableIndexer with " + record);
            doAdd(record);
        } else
            copy();
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        // Checks that the parent is a BEFORE_FUNCTION_INDEXER key before it is used for the set
        // lookup.
        HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, key.getParent());
        if (zeroIndexers.contains(key.getParent())) {
            ignoringIndexerContent = false;
            // restore record
            ActionRecord record = ActionRecord.createAfterFunctionIndexer(key, func, false, indexer_end);
            if (log.debugEnabled()) log.debug("Replacing afterFunctionIndexer with " + record);
            doAdd(record);
        } else
            copy();
    }

    private void beforeIndexer(ActionKey key) {
        // The before record itself is not copied, so the opening of the indexer is dropped along
        // with its content.
        if (zeroIndexers.contains(key)) {
            if (UnitTestState.testMode) unitTestEliminationCounter++;
            ignoringIndexerContent = true;
            if (log.debugEnabled()) log.debug("Dropping indexer content for " + key);
        } else
            copy();
    }

    /**
     * Records that reach copy() while the flag is set are discarded instead of being added; doAdd
     * bypasses this check, which is how the rebuilt after records get through.
     */
    @Override
    protected void copy() {
        if (ignoringIndexerContent) {
            if (log.debugEnabled()) log.debug("Removing " + currentActionRecord());
        } else
            super.copy();
    }
}
