/*
 * Keys are built from the rule's own getters, so a rule and a lookup built with getKey from the
 * same three values land on the same entry. Key equality and hashing use the same three fields,
 * and null Reg T types and null symbols are allowed.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.Objects;

/**
 * Indexes portfolio margin special rules by their PM type, Reg T type and symbol; legacy rules
 * have a null Reg T type, default rules a null symbol.
 */
public class TDAPMSpecialRuleIndexer extends Indexer<TDAPMSpecialRuleIndexer.IndexerKey, TDAPMSpecialRule> {
    private static final long serialVersionUID = 1L;

    public static final TDAPMSpecialRuleIndexer INSTANCE = new TDAPMSpecialRuleIndexer();

    public static IndexerKey getKey(TDAPMSpecialRule.Type pmType, REGTSpecialRuleType type, String symbol) {
        return new IndexerKey(pmType, type, symbol);
    }

    @Override
    public IndexerKey getObjectKey(TDAPMSpecialRule value) {
        return getKey(value.getPmType(), value.getType(), value.getSymbol());
    }

    /**
     * On deserialization, returns INSTANCE in place of the object read from the stream.
     */
    protected Object readResolve() {
        return INSTANCE;
    }

    public static final class IndexerKey implements Serializable {
        private static final long serialVersionUID = 1L;

        private final TDAPMSpecialRule.Type pmType;
        private final REGTSpecialRuleType type;
        private final String symbol;

        private IndexerKey(TDAPMSpecialRule.Type pmType, REGTSpecialRuleType type, String symbol) {
            this.pmType = pmType;
            this.type = type;
            this.symbol = symbol;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IndexerKey))
                return false;
            IndexerKey key = (IndexerKey) o;
            // Objects.equals lets two null symbols match, so the default rule of a PM type and Reg
            // T type pair has one key, for example (STOCK, null, null) for a legacy default.
            return key.pmType == pmType && key.type == type && Objects.equals(key.symbol, symbol);
        }

        @Override
        public int hashCode() {
            // Objects.hash accepts the null fields, so default and legacy keys hash without error.
            return Objects.hash(pmType, type, symbol);
        }
    }
}
