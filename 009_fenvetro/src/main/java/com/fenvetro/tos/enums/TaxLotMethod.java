package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Tax lot relief method of an order leg: which lots a sale closes. A leg holds null for DEFAULT,
 * which leaves the choice to the account's own setting.
 */
public enum TaxLotMethod {

    DEFAULT(LocalizerHook.getString_u("commonorder.enums.TaxLotMethod.Default", "Default")),
    FIFO(LocalizerHook.getString_u("commonorder.enums.TaxLotMethod.Fifo", "First In, First Out")),
    LIFO(LocalizerHook.getString_u("commonorder.enums.TaxLotMethod.Lifo", "Last In, First Out")),
    HIGH_COST(LocalizerHook.getString_u("commonorder.enums.TaxLotMethod.HighCost", "High Cost")),
    LOW_COST(LocalizerHook.getString_u("commonorder.enums.TaxLotMethod.LowCost", "Low Cost"));

    /**
     * Choices offered for an equity leg, DEFAULT first, in declaration order.
     */
    private static final Set<TaxLotMethod> EQUITY_METHODS = Collections.unmodifiableSet(EnumSet.allOf(TaxLotMethod.class));

    private final String description;

    TaxLotMethod(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static Set<TaxLotMethod> getEquityMethods() {
        return EQUITY_METHODS;
    }

    /**
     * Whether a tax lot method can be chosen for a leg of the instrument: only equities have lots
     * to relieve.
     */
    public static boolean isAnyMethodRequired(Instrument instrument) {
        return instrument != null && instrument.getType().isEquity();
    }

    /**
     * Exact match on the constant name; null or an unknown name gives defValue.
     */
    public static TaxLotMethod findByName(String name, TaxLotMethod defValue) {
        for (TaxLotMethod method : values()) {
            if (method.name().equals(name)) {
                return method;
            }
        }
        return defValue;
    }
}
