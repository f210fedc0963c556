/*
 * Maps each REGTSpecialRule to a key made of its rule type and symbol, so the Indexer base class
 * can index rules. getObjectKey derives the key from a rule, and the static getKey builds the same
 * key for lookups, so both sides match only when they use the same two fields. One shared INSTANCE
 * is kept, even after deserialization.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.Objects;

/**
 * Indexes Reg T special rules by their type and symbol; default rules have a null symbol.
 */
public class REGTSpecialRuleIndexer extends Indexer<REGTSpecialRuleIndexer.IndexerKey, REGTSpecialRule> {
    private static final long serialVersionUID = 1L;

    public static final REGTSpecialRuleIndexer INSTANCE = new REGTSpecialRuleIndexer();

    public static IndexerKey getKey(REGTSpecialRuleType type, String symbol) {
        return new IndexerKey(type, symbol);
    }

    @Override
    public IndexerKey getObjectKey(REGTSpecialRule value) {
        return getKey(value.getType(), value.getSymbol());
    }

    /**
     * Keeps INSTANCE as the single instance after deserialization.
     */
    protected Object readResolve() {
        return INSTANCE;
    }

    public static final class IndexerKey implements Serializable {
        private static final long serialVersionUID = 1L;

        private final REGTSpecialRuleType type;
        private final String symbol;

        private IndexerKey(REGTSpecialRuleType type, String symbol) {
            this.type = type;
            this.symbol = symbol;
        }

        @Override
        public boolean equals(Object o) {
            // The type is compared by identity, which is enough for enum constants. Objects.equals
            // lets two null symbols match, as two default rules have.
            return o instanceof IndexerKey && ((IndexerKey) o).type == type && Objects.equals(((IndexerKey) o).symbol, symbol);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, symbol);
        }
    }
}
