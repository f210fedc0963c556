/*
 * Maps pairs of account code and underlying symbol to execution prescriptions and returns the most
 * specific match for a lookup. A Builder collects prescriptions, validating each one as it is
 * added, and hands them to a strategy. Lookup tries the exact pair, then account only, then symbol
 * only, then a wildcard. Failing all of these, it falls back to a single full fill at ratio 1.0.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of auto executor rules for execution processing.
 */
public class ExecutionStrategy {
    /**
     * With no entries, every lookup falls through to DEFAULT_PRESCRIPTION.
     */
    public static final ExecutionStrategy DEFAULT_STRATEGY = new ExecutionStrategy(Collections.emptyMap());
    private static final ExecutionPrescription DEFAULT_PRESCRIPTION = new ExecutionPrescription(new ExecutionPrescription.Item[]{
        new ExecutionPrescription.Item(1.0, ExecutionPrescription.Action.FILL)
    });

    /**
     * Supporter to create execution prescriptions easily.
     */
    public static class Builder {
        private final Map<CompositeKey, ExecutionPrescription> prescriptions = new HashMap<>();

        public void add(String accountCode, String underlyingSymbol, ExecutionPrescription.Item[] items) {
            // A later add for the same key replaces the earlier one. Null or blank parts act as
            // wildcards, so (null, null) registers the catch-all entry that every lookup tries
            // last.
            prescriptions.put(new CompositeKey(accountCode, underlyingSymbol), new ExecutionPrescription(items));
        }

        public ExecutionStrategy build() {
            return new ExecutionStrategy(prescriptions);
        }
    }

    private final Map<CompositeKey, ExecutionPrescription> prescriptions;

    private ExecutionStrategy(Map<CompositeKey, ExecutionPrescription> prescriptions) {
        this.prescriptions = prescriptions;
    }


    /**
     * Returns suitable execution prescription for account code + underlying symbol.
     */
    public ExecutionPrescription getPrescription(String accountCode, String underlyingSymbol) {
        // E.g. account A1 with symbol XYZ tries XYZ:A1, *:A1, XYZ: and *: in that order, and the
        // first one present wins.
        for (CompositeKey key : getSuitableKeys(accountCode, underlyingSymbol)) {
            ExecutionPrescription prescription = prescriptions.get(key);
            if (prescription != null) {
                return prescription;
            }
        }

        return DEFAULT_PRESCRIPTION;
    }

    private static List<CompositeKey> getSuitableKeys(String accountCode, String underlyingSymbol) {
        List<CompositeKey> result = new ArrayList<>();

        // A null part drops the keys that need it, so a lookup with both parts null tries only the
        // catch-all.
        if (accountCode != null && underlyingSymbol != null) {
            result.add(new CompositeKey(accountCode, underlyingSymbol));
        }

        if (accountCode != null) {
            result.add(new CompositeKey(accountCode, null));
        }

        if (underlyingSymbol != null) {
            result.add(new CompositeKey(null, underlyingSymbol));
        }

        result.add(new CompositeKey(null, "*"));

        return result;
    }

    private static class CompositeKey {
        private final String key;

        CompositeKey(String accountCode, String underlyingSymbol) {
            this.key = createKey(accountCode, underlyingSymbol);
        }

        private static String createKey(String accountCode, String underlyingSymbol) {
            // The symbol comes first, and an empty account leaves nothing after the colon. So (A1,
            // null) and (A1, "*") share key *:A1, and (null, null) equals (null, "*").
            return (isEmpty(underlyingSymbol) ? "*" : underlyingSymbol) + ":" + (isEmpty(accountCode) ? "" : accountCode);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CompositeKey that = (CompositeKey) o;

            // Equality and hashing use only the built string, so any two argument pairs that build
            // the same string are the same map key.
            return key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "CompositeKey{" +
                "key='" + key + '\'' +
                '}';
        }
    }

    private static boolean isEmpty(String str) {
        return (str == null) || str.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "ExecutionStrategy{" +
            "prescriptions=" + prescriptions +
            '}';
    }
}
