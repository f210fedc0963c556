/*
 * Records the set of fundamental types a script depends on and answers whether it depends on
 * volume or open interest, or only on those. Types are added directly or derived from plot names,
 * and clear empties the set before a new collection pass.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Collects the fundamental types a script depends on.
 */
public class SubscriptionLogic implements ISubscriptionLogic {
    /**
     * EnumSet ignores duplicates, so adding the same type twice leaves one entry.
     */
    private final Set<FundamentalType> subscription = EnumSet.noneOf(FundamentalType.class);

    public void dependsOn(FundamentalType type) {
        subscription.add(type);
    }

    public void clear() {
        subscription.clear();
    }

    @Override
    public boolean hasVolumeDependencyOnly() {
        // Any type other than VOLUME or OPEN_INTEREST makes the answer false at once.
        for (FundamentalType type : getSubscription()) {
            if (type != FundamentalType.VOLUME && type != FundamentalType.OPEN_INTEREST) {
                return false;
            }
        }
        // An empty set passes the loop but fails this check, so no dependencies gives false;
        // {VOLUME} or {VOLUME, OPEN_INTEREST} gives true.
        return hasVolumeDependency();
    }

    @Override
    public boolean hasVolumeDependency() {
        Set<FundamentalType> subscription = getSubscription();
        return subscription.contains(FundamentalType.VOLUME) || subscription.contains(FundamentalType.OPEN_INTEREST);
    }

    @Override
    public Set<FundamentalType> getSubscription() {
        // A read-only view: later dependsOn calls show through it.
        return Collections.unmodifiableSet(subscription);
    }

    public final void dependsOnPlot(INamedDataHolder plot) {
        if (plot == null) {
            throw new NullPointerException("plot");
        }
        // Only plot names recognized as fundamental or extra plots add a type; any other plot name
        // is ignored.
        if (ThinkScriptUtils.isFundamentalOrExtraPlot(plot.getName())) {
            dependsOn(FundamentalType.getFundamentalTypeByName(plot.getName()));
        }
    }
}
