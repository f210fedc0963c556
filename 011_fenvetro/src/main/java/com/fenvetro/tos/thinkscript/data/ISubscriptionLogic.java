package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;

import java.util.Set;

/**
 * Tells if the script depends on the volume and if it depends on the volume only
 */
public interface ISubscriptionLogic {

    boolean hasVolumeDependencyOnly();

    /**
     * hasVolumeDependencyOnly is the narrower case, where volume is the only dependency.
     */
    boolean hasVolumeDependency();

    /**
     * Returns collection of corresponding fundamental types
     */
    Set<FundamentalType> getSubscription();
}
