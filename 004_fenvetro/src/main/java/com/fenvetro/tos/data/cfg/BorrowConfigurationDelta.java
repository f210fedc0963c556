/*
 * Carries per-firm borrow list deltas that move a borrow configuration from version from to
 * version to. The deltas sit in an array indexed by firm ordinal, so each firm holds at most one,
 * and a later addDelta for the same firm replaces the earlier one. apply walks every firm, applies
 * its delta when one is present or else keeps the old list, and stamps the result with the target
 * version.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.borrow.BorrowList;
import com.fenvetro.tos.data.borrow.BorrowListDelta;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.HashMap;

public class BorrowConfigurationDelta implements Serializable {
    private static final long serialVersionUID = -5187782732701480647L;

    private final ConfigurationVersion from;
    private final ConfigurationVersion to;
    private final long dateStamp;

    private final BorrowListDelta[] deltas;

    public BorrowConfigurationDelta(ConfigurationVersion from, ConfigurationVersion to, long dateStamp) {
        this.from = from;
        this.to = to;
        this.dateStamp = dateStamp;

        // One slot per firm; a null slot means that firm's list stays as it is.
        deltas = new BorrowListDelta[ClearingFirm.VALUES.size()];
    }

    public void addDelta(BorrowListDelta delta) {
        deltas[delta.getFirm().ordinal()] = delta;
    }

    public ConfigurationVersion getFrom() {
        return from;
    }

    public ConfigurationVersion getTo() {
        return to;
    }

    public long getDateStamp() {
        return dateStamp;
    }

    /**
     * Returns the internal array itself, so writes into it change this delta.
     */
    public BorrowListDelta[] getDeltas() {
        return deltas;
    }

    public BorrowListDelta getDeltaByFirm(ClearingFirm firm) {
        return deltas[firm.ordinal()];
    }

    /**
     * Computes the new borrow configuration by applying this delta
     *
     * @param configuration previous borrow configuration
     * @return new borrow configuration or null if this delta cannot be applied to the passed configuration
     */
    public BorrowConfiguration apply(BorrowConfiguration configuration) {
        // Only a configuration older than from is refused, and only version numbers are compared,
        // not timestamps. Example: with from at 5, a configuration at 4 gives null, while one at 5
        // or 7 is applied.
        if (configuration.getVersion().isBefore(from))
            return null; // passed configuration is older than the delta's base version
        HashMap<ClearingFirm,BorrowList> values = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            BorrowList list = configuration.getBorrowList(firm);
            if (deltas[firm.ordinal()] != null)
                list = deltas[firm.ordinal()].apply(list);
            values.put(firm, list);
        }
        return new BorrowConfiguration(to, values);
    }
}
