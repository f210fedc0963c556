/*
 * Holds net liquidation values keyed by EprPoint in a read-only map. availablePoints lists the
 * points that have a value, and getNetLiqAt returns NaN for any point that is absent.
 */
package com.fenvetro.tos.math.netliq;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class NetLiqAtEprsContainer implements Serializable {
    private static final long serialVersionUID = 420212929045002616L;

    private final Map<EprPoint, Double> netLiqAtEprs;

    public NetLiqAtEprsContainer(Map<EprPoint, Double> netLiqAtEprs) {
        this.netLiqAtEprs = Collections.unmodifiableMap(netLiqAtEprs);
    }

    public Set<EprPoint> availablePoints() {
        return netLiqAtEprs.keySet();
    }

    public double getNetLiqAt(EprPoint eprPoint) {
        return netLiqAtEprs.getOrDefault(eprPoint, Double.NaN);
    }
}
