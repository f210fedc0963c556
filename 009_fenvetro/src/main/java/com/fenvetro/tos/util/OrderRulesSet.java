package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.InstrumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Describes different sets of methods to check the order correctness.
 * There is one set of methods for each type of instrument, spread or order type.
 */
public enum OrderRulesSet {

    //==================== for instruments ====================
    STOCK(InstrumentType.EQUITY_VALUES),
    OPTION(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.OPTION})),
    FUTURE(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.FUTURE})),
    FUTURE_OPTION(null),

    //==================== for spreads ====================
    FUTURE_SPREAD(null),

    //==================== for instruments ====================
    FOREX(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.FOREX})),
    FOREX_NBBO(null),   // for trading with NBBO forex feed

    //==================== for spreads ====================
    SPREAD(null),

    //==================== for instruments ====================
    BOND(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.BOND})),
    FUND(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.FUND})),
    PRODUCT(CollectionUtils.asSet(new InstrumentType[]{InstrumentType.PRODUCT})),
    CRYPTO(null),
    CRYPTO_BIG(null),
    //==================== for instruments (undefined instrument type) ====================
    UNDEFINED(null);

    /**
     * Filled once by the static block. Afterwards every type in InstrumentType.VALUES maps to
     * exactly one rules set, and types no constant claims map to UNDEFINED.
     */
    private static final Map<InstrumentType, OrderRulesSet> INSTRUMENT_MAP = new HashMap<>();

    static {
        for (OrderRulesSet orderRulesSet : values()) {
            if (orderRulesSet.instrumentTypes != null) {
                for (InstrumentType type : orderRulesSet.instrumentTypes) {
                    // A type listed by two constants makes class initialization fail, so a
                    // conflicting mapping cannot load rather than one set winning silently.
                    OrderRulesSet collision = INSTRUMENT_MAP.put(type, orderRulesSet);
                    if (collision != null) {
                        throw new RuntimeException("Duplicate mapping of type " + type);
                    }
                }
            }
        }
        // map all other types as UNDEFINED
        for (InstrumentType instrumentType : CollectionUtils.complement(InstrumentType.VALUES, INSTRUMENT_MAP.keySet())) {
            // Must run after the first loop, because the complement is taken against the keys that
            // loop already mapped.
            INSTRUMENT_MAP.put(instrumentType, UNDEFINED);
        }
    }

    /**
     * Null for sets that are chosen by instrument flags in valueOf(Instrument), or that stand for
     * spreads, rather than by type lookup.
     */
    private final Set<InstrumentType> instrumentTypes;

    OrderRulesSet(Set<InstrumentType> instrumentTypes) {
        this.instrumentTypes = instrumentTypes;
    }

    /**
     * Returns OrderRuleSet for specified instrument.
     */
    public static OrderRulesSet valueOf(Instrument instrument) {
        // Order matters: these flag checks win over the plain type lookup. The crypto-big check
        // must precede the crypto check so a big crypto instrument is not returned as CRYPTO.
        if (instrument.isFutureOption()) {
            return FUTURE_OPTION;
        } else if (instrument.getForexFeed() == ForexFeed.NBBO) {
            return FOREX_NBBO;
        } else if (instrument.isCryptoBig()) {
            return CRYPTO_BIG;
        } else if (instrument.isCrypto()) {
            return CRYPTO;
        } else {
            return valueOf(instrument.getType());
        }
    }

    /**
     * Returns OrderRuleSet for specified instrument type.
     */
    public static OrderRulesSet valueOf(InstrumentType type) {
        // Returns null only for a type absent from the map, including a null type.
        return INSTRUMENT_MAP.get(type);
    }

    public boolean isOption() {
        // SPREAD counts as an option rules set here.
        return this == OPTION || this == SPREAD || this == FUTURE_OPTION;
    }
}
