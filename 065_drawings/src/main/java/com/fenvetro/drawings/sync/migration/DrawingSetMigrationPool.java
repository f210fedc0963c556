package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

/**
 * The drawing sets one migration run creates, so that the same drawings of a symbol, kept by
 * several charts, go into one set; it also counts what the run processed.
 */
public class DrawingSetMigrationPool {
    private final Map<Key, CompletableFuture<DrawingSet>> sets = new HashMap<>();
    private int processedSetsNum;
    private int totalDrawingsNum;
    private int uniqueDrawingsNum;

    /**
     * Returns the set created for the same drawings of the symbol in this run, or creates it.
     */
    synchronized CompletionStage<DrawingSet> getOrCreate(String symbol, Map<IndicatorId, Set<DrawingModel>> drawings,
        Supplier<CompletionStage<DrawingSet>> creator)
    {
        int count = countDrawings(drawings);
        processedSetsNum++;
        totalDrawingsNum += count;
        Key key = new Key(symbol, drawings);
        CompletableFuture<DrawingSet> set = sets.get(key);
        if (set == null) {
            set = creator.get().toCompletableFuture();
            sets.put(key, set);
            uniqueDrawingsNum += count;
        }
        return set;
    }

    private static int countDrawings(Map<IndicatorId, Set<DrawingModel>> drawings) {
        int count = 0;
        for (Set<DrawingModel> indicatorDrawings : drawings.values()) {
            count += indicatorDrawings.size();
        }
        return count;
    }

    /**
     * How many symbols' drawings the run processed.
     */
    public synchronized int getProcessedSetsNum() {
        return processedSetsNum;
    }

    /**
     * How many drawings the run processed.
     */
    public synchronized int getTotalDrawingsNum() {
        return totalDrawingsNum;
    }

    /**
     * How many drawing sets the run created.
     */
    public synchronized int getUniqueDrawingSetsNum() {
        return sets.size();
    }

    /**
     * How many drawings the created sets hold.
     */
    public synchronized int getUniqueDrawingsNum() {
        return uniqueDrawingsNum;
    }

    /**
     * Forgets the sets and counts.
     */
    public synchronized void clear() {
        sets.clear();
        processedSetsNum = 0;
        totalDrawingsNum = 0;
        uniqueDrawingsNum = 0;
    }

    private static final class Key {
        private final String symbol;
        private final Map<IndicatorId, Set<DrawingModel>> drawings;

        Key(String symbol, Map<IndicatorId, Set<DrawingModel>> drawings) {
            this.symbol = symbol;
            this.drawings = drawings;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && symbol.equals(((Key) o).symbol) && drawings.equals(((Key) o).drawings);
        }

        @Override
        public int hashCode() {
            return Objects.hash(symbol, drawings);
        }
    }
}
