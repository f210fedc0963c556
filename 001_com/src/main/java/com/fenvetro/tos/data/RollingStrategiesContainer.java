/*
 * Collects rolling strategies in insertion order and records the rolled instrument of the first
 * one added. getList wraps each strategy in a fresh ExtendedRollingStrategy and links the wrappers
 * in chains. Each chain is the group of wrappers sharing one reference id, ordered by time. The
 * earliest wrapper points to the entity whose strategy id equals that reference id, and each later
 * wrapper points to its predecessor. The links exist only on the returned wrappers, so each call
 * rebuilds them.
 */
package com.fenvetro.tos.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RollingStrategiesContainer {

    private final List<CCRollingStrategy> list = new LinkedList<>();

    private Instrument rolledInstrument;

    public void put(CCRollingStrategy value) {
        if (list.isEmpty())
            rolledInstrument = value.getRolledInstrument();

        list.add(value);
    }

    /**
     * Call only after at least one put, since rolledInstrument stays null until the first strategy
     * is added.
     */
    public boolean rolledInstrumentEquals(CCRollingStrategy strategy) {
        return rolledInstrument.equals(strategy.getRolledInstrument());
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public List<ExtendedRollingStrategy> getList() {
        List<ExtendedRollingStrategy> extendedList = new LinkedList<>();

        for (CCRollingStrategy strategy : list) {
            extendedList.add(new ExtendedRollingStrategy(strategy));
        }

        /*
        * Define previous strategy for each strategy
        * */
        for (ExtendedRollingStrategy strategy : extendedList) {
            // The null check skips strategies already linked by an earlier group in this loop, so
            // each reference id is chained once.
            if (strategy.isReplace() && strategy.getPrevStrategyEntity() == null) {
                defineStrategyEntitiesForRefId(extendedList, strategy.getRefStrategyId());
            }
        }
        return extendedList;
    }

    private static void defineStrategyEntitiesForRefId(List<ExtendedRollingStrategy> extendedList, long refStrategyId) {
        List<ExtendedRollingStrategy> refList = new ArrayList<>(extendedList.size() );
        for (ExtendedRollingStrategy strategy : extendedList) {
            if (refStrategyId == strategy.getRefStrategyId())
                refList.add(strategy);
        }

        //order entities in list according to time field
        Collections.sort(refList, new ExtendedRollingStrategyComparator());

        //define ExtendedRollingStrategy that was cancelled in first event
        refList.get(0).setPrevStrategyEntity(findEntity(extendedList, refStrategyId));

        //define ExtendedRollingStrategy that was cancelled
        for (int i = 1; i < refList.size(); i++) {
            // Example: times 5, 9 and 12 under one reference id give 9 pointing to 5 and 12
            // pointing to 9.
            refList.get(i).setPrevStrategyEntity(refList.get(i - 1));
        }
    }

    private static class ExtendedRollingStrategyComparator implements Comparator<ExtendedRollingStrategy> {
        @Override
        public int compare(ExtendedRollingStrategy ers1, ExtendedRollingStrategy ers2) {
            long value1 = ers1.getTime();
            long value2 = ers2.getTime();
            // Sorts ascending by time; Collections.sort is stable, so equal times keep their list
            // order.
            return value1 < value2 ? -1 : value1 == value2 ? 0 : 1;
        }
    }

    private static ExtendedRollingStrategy findEntity(List<ExtendedRollingStrategy> list, long strategyId) {
        for (ExtendedRollingStrategy strategy : list) {
            if (strategyId == strategy.getStrategyId())
                return strategy;
        }
        // With no match, the earliest wrapper of the group keeps a null link and is not shown as
        // an update.
        return null;
    }


}
