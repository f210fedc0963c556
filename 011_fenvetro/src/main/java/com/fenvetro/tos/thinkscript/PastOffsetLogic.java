/*
 * Records, while a script's expressions are walked, how far each indexer reaches into past, future
 * and prefetch data, and hands the depth arithmetic to a RuntimeOffsetHelper. Alongside that it
 * tracks how deep each rec refers to itself and which aggregation period each field uses. A rec is
 * expected to be bracketed by beforeRec and save. Variable references go through useVariable and
 * releaseVariable in stack order, and indexers go through useIndexer or paired use/release calls.
 * The query methods then read the accumulated maxima, and clear resets all of it for a new pass.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.script.OffsetType;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Tracks the offsets (past, future, prefetch) used by script fields and recs,
 * the self-reference depth of recs and the aggregation periods of fields.
 * <br/>
 * Supports the clearing of all previous data.
 *
 * @see IPastOffsetLogic
 */
public class PastOffsetLogic implements IPastOffsetLogic {

    private static final Logging log = Logging.getLogging(PastOffsetLogic.class);

    static {
        // Debug output is off at class load; every debug call below is guarded by debugEnabled, so
        // the string building is skipped too.
        log.configureDebugEnabled(false);
    }

    public static final String MN_SET_FROM_REFERENCED = "setFromReferenced";
    public static final String MN_SAVE = "save";
    public static final String MN_CLEAR = "clear";

    /* PRIVATE */
    // general data
    private final RuntimeOffsetHelper offsets = new RuntimeOffsetHelper();
    /**
     * Case-insensitive keys, so "Close" and "close" share one entry, matching the equalsIgnoreCase
     * checks elsewhere.
     */
    private final Map<String, Long> fieldAggregationPeriod = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Filled by releaseVariable when the current rec's reference to itself is released; missing
     * names read as 0.
     */
    private final Map<String, Integer> recSelfReferenceDepth = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // settings
    private final ScriptCoreConfigurationApi coreApi;
    // method temporal data
    private String currentRec;
    /**
     * True between useVariable and releaseVariable of the current rec; while set, indexers are
     * routed to maxSelfRec instead of the offset helper.
     */
    private boolean recSelfUsage;
    private int maxSelfRec;
    /**
     * Largest indexer seen while the current rec sits on top of the variable stack; reset only by
     * beforeRec and clear.
     */
    private int maxCurrentRecSelfReferenceDepth;
    /**
     * Enforces last-in-first-out release: releaseVariable throws if the name it gets is not the
     * top entry.
     */
    private final Stack<String> currentFieldStack = new Stack<>();

    public PastOffsetLogic(ScriptCoreConfigurationApi coreApi) {
        this.coreApi = coreApi;
    }

    public void clear() {
        offsets.clear();
        fieldAggregationPeriod.clear();
        recSelfReferenceDepth.clear();
        currentFieldStack.clear();

        recSelfUsage = false;
        currentRec = null;
        maxCurrentRecSelfReferenceDepth = 0;
        maxSelfRec = 0;
    }

    /**
     * Net effect on the helper is zero because each indexable type gets use then release with the
     * same value, but its maxima see the peak. For example, at current past depth 2 an indexer of
     * 5 records 7 before dropping back to 2.
     */
    public void useIndexer(int par) throws ThinkScriptArgumentException {
        // equalsIgnoreCase returns false for a null currentRec, so nothing is recorded after save
        // has cleared it.
        if (!currentFieldStack.empty() && currentFieldStack.peek().equalsIgnoreCase(currentRec))
            maxCurrentRecSelfReferenceDepth = Math.max(maxCurrentRecSelfReferenceDepth, par);
        if (log.debugEnabled()) {
            log.debug("useIndexer " + par);
        }
        if (recSelfUsage) {
            maxSelfRec = Math.max(maxSelfRec, par);
            return;
        }
        for (OffsetType type : OffsetType.values()) {
            if (type.isIndexable()) {
                use(type, par);
                release(type, par);
            }
        }
    }

    public void use(OffsetType type, int par) throws ThinkScriptArgumentException {
        if (log.debugEnabled()) {
            log.debug("  use " + type + ": " + par);
        }
        offsets.use(type, par);
    }

    public void release(OffsetType type, int par) {
        if (log.debugEnabled()) {
            log.debug("  release " + type + ": " + par);
        }
        offsets.release(type, par);
    }

    /**
     * Must precede the rec's expression so that a later useVariable with the same name is
     * recognised as a self-reference.
     */
    public void beforeRec(String recName) {
        if (log.debugEnabled()) {
            log.debug("beforeRec: " + recName);
        }
        currentRec = recName;
        recSelfUsage = false;
        maxSelfRec = 0;
        maxCurrentRecSelfReferenceDepth = 0;
    }

    public void useVariable(String par) throws ThinkScriptArgumentException {
        if (log.debugEnabled()) {
            log.debug("useVariable: " + par);
        }
        // Pushed even for a self-reference so that the matching releaseVariable can pop it.
        currentFieldStack.push(par);
        if (par.equalsIgnoreCase(currentRec)) {
            if (log.debugEnabled()) {
                log.debug("recSelfUsage! " + par);
            }
            recSelfUsage = true;
        } else {
            // A self-reference skips this step, so the rec's own saved offsets are never fed back
            // into its depth.
            offsets.useVariable(par);
        }
    }

    public void releaseVariable(String par) {
        // pop runs before the comparison, so on a mismatch the top entry is already gone when the
        // exception is thrown.
        if (!currentFieldStack.isEmpty() && currentFieldStack.pop().equalsIgnoreCase(par)) {
            if (log.debugEnabled()) {
                log.debug("releaseVariable " + par);
            }
            if (par.equalsIgnoreCase(currentRec)) {
                recSelfUsage = false;
                // Stores the running maximum, so repeated self-references within one rec leave the
                // largest depth seen.
                recSelfReferenceDepth.put(par, maxCurrentRecSelfReferenceDepth);
            } else offsets.releaseVariable(par);
        } else {
            throw new IllegalStateException("Script tries to release not last variable!");
        }
    }

    @Override
    public int getMaxDepth(ScriptOffsetType scriptOffsetType) {
        OffsetType type = OffsetType.find(scriptOffsetType);
        return getMaxDepth(type);
    }

    public int getMaxDepth(OffsetType type) {
        return getMaxDepth(type, coreApi.getAggregationPeriod().getPeriod());
    }

    public int getMaxDepth(OffsetType type, CandlePeriod candlePeriod) {
        // Prefetch only applies to time-based candle periods; for any other period it is reported
        // as 0.
        if (type == OffsetType.PREFETCH && !CandlePeriodUtil.isTimeBased(candlePeriod)) {
            return 0;
        }
        return offsets.getMaxDepth(type);
    }

    public void save(String field) throws ThinkScriptArgumentException {
        // Ends self-reference detection for the rec; maxSelfRec keeps its value until the next
        // beforeRec or clear.
        currentRec = null;
        offsets.save(field, maxSelfRec);
    }

    public void setAggregationPeriod(String fieldName, long period) {
        fieldAggregationPeriod.put(fieldName, period);
        // Only fields saved while fieldName was in use get the same period; their own dependants
        // are not followed.
        Set<String> dependants = offsets.getVariableDependants(fieldName);
        if (dependants != null) {
            for (String name : dependants) {
                fieldAggregationPeriod.put(name, period);
            }
        }
    }

    public Long getAggregationPeriod(String fieldName) {
        return fieldAggregationPeriod.get(fieldName);
    }

    public boolean containsAnotherPeriod(String fieldName, long period) {
        // The stored Long is unboxed, so this compares values: it is true only when a period
        // exists and differs.
        return fieldAggregationPeriod.containsKey(fieldName) && fieldAggregationPeriod.get(fieldName) != period;
    }

    public int getFieldDepth(OffsetType type, String name) {
        return offsets.getFieldDepth(type, name);
    }

    public int getRecMaxSelfReferenceDepth(String name) {
        Integer depth = recSelfReferenceDepth.get(name);
        if (depth == null) return 0;
        return depth;
    }

    /**
     * Returns the map's live key view, so later setAggregationPeriod calls show through it.
     */
    public Set<String> listVariablesWithSecondaryPeriod() {
        return fieldAggregationPeriod.keySet();
    }

    /**
     * While true, per-field depths still update but the global maximum depth does not.
     */
    public void setFromReferenced(boolean fromReferenced) {
        offsets.setFromReferenced(fromReferenced);
    }

    @Override
    public int getDesirableBarCount() {
        return getDesirableBarCount(coreApi.getAggregationPeriod().getPeriod());
    }

    /**
     * Prefetch plus past minus future; for example, depths of 10, 20 and -5 give 35.
     */
    public int getDesirableBarCount(CandlePeriod candlePeriod) {
        return getMaxDepth(OffsetType.PREFETCH, candlePeriod) + getMaxDepth(OffsetType.PAST, candlePeriod) -
            getMaxDepth(OffsetType.FUTURE, candlePeriod);
    }
}
