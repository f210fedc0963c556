/*
 * Looks up an OptionPair by strike in a TreeMap built once from the given pairs; when two pairs
 * share a strike, the one earlier in the list is kept.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class OptionPairStrikeCache {
    private final NavigableMap<Double, OptionPair> map;

    public OptionPairStrikeCache(List<OptionPair> optionPairs) {
        map = optionPairs.stream().collect(Collectors.toMap(OptionPair::getStrike, Function.identity(),
                (value, newValue) -> value, TreeMap::new));
    }
    /**
     * Checks the floor and ceiling entries, the two neighbours of the requested strike, and
     * returns whichever TosMath.compare reports equal to it, so a match is decided by that
     * comparison rather than by exact key equality; null when neither matches.
     */
    public OptionPair get(double strike) {
        Map.Entry<Double, OptionPair> leftClosest = map.floorEntry(strike);

        if (leftClosest != null && TosMath.compare(leftClosest.getKey(), strike) == 0) {
            return leftClosest.getValue();
        }
        Map.Entry<Double, OptionPair> rightClosest = map.ceilingEntry(strike);
        if (rightClosest != null && TosMath.compare(rightClosest.getKey(), strike) == 0) {
            return rightClosest.getValue();
        }
        return null;
    }

}
