/*
 * Keeps a condition's method, operator and threshold consistent when one of them is edited. A
 * static table maps each operator to replacement methods: under TRAIL, every method not applicable
 * to TRAIL becomes MARK; the four comparison operators replace MARK_PERCENT with MARK; TRUE and
 * FALSE replace nothing. setConditionOperator applies that table and then calls
 * setConditionMethod, which may reset a boolean operator and rescale the price between percent and
 * absolute. setSymbol may in turn call setConditionOperator.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utils class to encapsulate conversion logic from one method and operator to another.
 */
public class OrderConditionEditingModel {
    /**
     * The outer map is keyed by operator and the inner map by method; an operator missing from it
     * trips the assertion in setConditionOperator.
     */
    private static final Map<ConditionOperator, Map<OrderConditionMethod, OrderConditionMethod>> FALLBACK_CONDITION_METHODS;
    static {
        FALLBACK_CONDITION_METHODS = new HashMap<>();

        Map<OrderConditionMethod, OrderConditionMethod> trail = new HashMap<>();
        for (OrderConditionMethod method : OrderConditionMethod.VALUES) {
            if (!method.isApplicableTo(ConditionOperator.TRAIL)) {
                trail.put(method, OrderConditionMethod.MARK);
            }
        }
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.TRAIL, trail);

        Map<OrderConditionMethod, OrderConditionMethod> markMap = Collections.unmodifiableMap(Collections.singletonMap(OrderConditionMethod.MARK_PERCENT, OrderConditionMethod.MARK));
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.GREATER_OR_EQUAL, markMap);
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.LESS_OR_EQUAL, markMap);
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.LESS, markMap);
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.GREATER, markMap);

        Map<OrderConditionMethod, OrderConditionMethod> emptyMap = Collections.emptyMap();
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.TRUE, emptyMap);
        FALLBACK_CONDITION_METHODS.put(ConditionOperator.FALSE, emptyMap);
    }

    public void setSymbol(ConditionEntity entity, String symbol, ContextDescriptor cd) {
        entity.setSymbol(symbol, cd);
        // Nothing more is needed when the symbol was cleared or could not be resolved.
        if (symbol == null || "".equals(symbol.trim()) || entity.isEmpty())
            return;

        ConditionOperator operator = entity.getOperator();
        // Only TRAIL depends on the instrument; a resolved instrument whose type is not a valid
        // option underlying switches the operator to GREATER_OR_EQUAL.
        if (operator != ConditionOperator.TRAIL)
            return;
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        if (instrument == null)
            return;

        if (instrument.getType().isValidOptionUnderlyingType())
            return;
        else
            setConditionOperator(entity, ConditionOperator.GREATER_OR_EQUAL);
    }

    /**
     * Sets the method and converts the price between percent and absolute values when needed.
     * For methods other than thinkScript, a boolean operator is reset to GREATER_OR_EQUAL.
     * @param newMethod new condition method
     */
    public void setConditionMethod(ConditionEntity entity, OrderConditionMethod newMethod) {
        final OrderConditionMethod oldMethod = entity.getMethod();
        entity.setMethod(newMethod);
        // A boolean operator is kept only with THINKSCRIPT.
        if (newMethod != OrderConditionMethod.THINKSCRIPT && entity.getOperator().isBoolean())
            entity.setOperator(ConditionOperator.GREATER_OR_EQUAL);
        if (oldMethod == null)
            return; // no previous method, so no price translation required
        double price = entity.getPrice();
        // A NaN price is left as it is.
        if (Double.isNaN(price))
            return;

        PriceLink oldPriceLink = oldMethod.getPriceLink();
        PriceLink newPriceLink = newMethod.getPriceLink();
        // A method with no price link is treated as absolute; for example going from a percent
        // link with price 0.05 gives 5.0.
        if (newPriceLink == null) {
            if (oldPriceLink != null && oldPriceLink.isPercent()) // from percent to absolute
                entity.setPrice(price * 100);
            return;
        }

        // Going from absolute to percent divides by 100, so 5.0 becomes 0.05; between two percent
        // links or two absolute links the price is unchanged.
        if (newPriceLink.isPercent() && (oldPriceLink == null || !oldPriceLink.isPercent())) { // from absolute to percent
            entity.setPrice(price / 100);
        } else if (!newPriceLink.isPercent() && oldPriceLink != null && oldPriceLink.isPercent()) { // from percent to absolute
            entity.setPrice(price * 100);
        }
    }

    /**
     * Sets the operator and falls back to a method applicable to it if needed.
     * @param operator to be set.
     */
    public void setConditionOperator(ConditionEntity entity, ConditionOperator operator) {
        entity.setOperator(operator);
        OrderConditionMethod method = entity.getMethod();
        final Map<OrderConditionMethod, OrderConditionMethod> map = FALLBACK_CONDITION_METHODS.get(operator);
        // With assertions disabled, an operator missing from the table keeps its current method.
        if (map == null) {
            assert false;
            return;
        }
        OrderConditionMethod fallbackConditionMethod = map.get(method);
        // A method with no fallback entry for this operator is kept unchanged.
        if (fallbackConditionMethod == null) {
            return;
        }
        // Setting the fallback goes through setConditionMethod, so the price is rescaled when the
        // old and new methods differ in whether their price link is a percent.
        setConditionMethod(entity, fallbackConditionMethod);
    }
}
