/*
 * For every ordered pair of distinct currencies, picks a chain of quoted forex symbols that
 * converts one into the other and records it. Candidates are tried in order: the direct quote, the
 * inverted direct quote, then (when neither side is USD) the four direct/inverted combinations
 * through USD. The first candidate whose legs are all in forexSymbols is stored in
 * conversionRules, and each leg symbol is indexed in dependRules so callers can find which rate
 * symbols depend on a changed quote.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.Currency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversionRuleBuilder {

    private static final Logging log = Logging.getLogging(ConversionRuleBuilder.class);

    private final Set<Currency> currencies;
    private final Set<String> forexSymbols;
    private final boolean oldSchemaSupported;

    /**
     * Leg symbol → rate symbol → rule that uses that leg.
     */
    private Map<String, Map<String, DependRule>> dependRules;
    private CompositeKeyMap<Currency, Currency, ConversionRule> conversionRules;

    public ConversionRuleBuilder(Set<Currency> currencies, Set<String> forexSymbols, boolean oldSchemaSupported) {
        this.currencies = currencies;
        this.forexSymbols = forexSymbols;
        this.oldSchemaSupported = oldSchemaSupported;
        // Rules are built eagerly, so the currency and symbol sets must be complete before
        // construction.
        buildRules();
    }

    private void buildRules() {
        dependRules = new HashMap<>();
        conversionRules = new CompositeKeyMap<>();

        for (Currency source : currencies) {
            for (Currency target : currencies) {
                if (source == target) {
                    continue;
                }
                buildRules(source, target);
            }
        }
    }

    /**
     * Example for currencies A and B, neither USD: candidates are "A/B", 1/"B/A", then
     * "A/USD"×"USD/B", "A/USD"×1/"B/USD", 1/"USD/A"×"USD/B", 1/"USD/A"×1/"B/USD".
     */
    private void buildRules(Currency source, Currency target) {
        List<DependRule> rules = new ArrayList<>();
        rules.add(createDependRule(source, target, true, false, false));
        rules.add(createDependRule(source, target, true, true, false));

        if (!source.isUsd() && !target.isUsd()) {
            boolean[] bvs = {false, true};
            for (boolean inverted1 : bvs) {
                for (boolean inverted2 : bvs) {
                    rules.add(createDependRule(source, target, false, inverted1, inverted2));
                }
            }
        }

        for (DependRule dependRule : rules) {
            if (tryDependRule(source, target, dependRule)) {
                // True only when source and target are both forex or both not. For a mixed pair
                // the matched rule is still stored by tryDependRule, but the loop continues, each
                // later match replaces it, and the error below is logged.
                if ((!source.isForex() || target.isForex()) && (source.isForex() || !target.isForex())) {
                    // With the old schema, a USD target also gets the same chain indexed under
                    // source.getSymbol() as the dependent symbol.
                    if (oldSchemaSupported && target == Currency.USD) {
                        DependRule currencyRule = new DependRule(source.getSymbol(), dependRule.getConversionRule());
                        tryDependRule(source, target, currencyRule);
                    }
                    return;
                }
            }
        }
        log.error("Cannot found conversion rule: " + source + " -> " + target);
    }

    /**
     * All-or-nothing: nothing is recorded unless every leg symbol is available.
     */
    private boolean tryDependRule(Currency source, Currency target, DependRule dependRule) {
        ConversionRule convRule;
        for (convRule = dependRule.getConversionRule(); convRule != null; convRule = convRule.getNextRule()) {
            if (!forexSymbols.contains(convRule.getSymbol())) {
                return false;
            }
        }

        conversionRules.put(source, target, dependRule.getConversionRule());

        for (convRule = dependRule.getConversionRule(); convRule != null; convRule = convRule.getNextRule()) {
            putToMap(dependRules, convRule.getSymbol(), dependRule.getTarget(), dependRule);
        }

        return true;
    }

    /**
     * Two-level insert that creates the inner map on first use; returns the value it replaced, or
     * null.
     */
    private static <K1, K2, T> T putToMap(Map<K1, Map<K2, T>> map, K1 key1, K2 key2, T value) {
        Map<K2, T> submap = map.get(key1);
        if (submap == null) {
            map.put(key1, submap = new HashMap<>());
        }
        return submap.put(key2, value);
    }

    /**
     * An inverted leg quotes target against source, so for A→B inverted the symbol is "B/A" and
     * its price is later taken as 1/price.
     */
    private ConversionRule createConversionRule(Currency source, Currency target, boolean inverted, ConversionRule next) {
        return new ConversionRule(inverted ? getForexSymbol(target, source) : getForexSymbol(source, target), inverted, next);
    }

    private DependRule createDependRule(Currency source, Currency target, boolean direct, boolean inverted1, boolean inverted2) {
        ConversionRule convRule;
        if (direct) {
            convRule = createConversionRule(source, target, inverted1, null);
        } else {
            convRule = createConversionRule(source, Currency.USD, inverted1,
                    createConversionRule(Currency.USD, target, inverted2, null));
        }

        // The dependent symbol is the rate symbol as built by ConversionRateUtil, not the leg
        // symbols.
        return new DependRule(ConversionRateUtil.getRateSymbol(source, target), convRule);
    }

    private String getForexSymbol(Currency source, Currency target) {
        return source.getCurrencyCode() + "/" + target.getCurrencyCode();
    }

    public boolean isOldSchemaSupported() {
        return oldSchemaSupported;
    }

    public Set<Currency> getCurrencies() {
        return currencies;
    }

    public Map<String, Map<String, DependRule>> getDependRules() {
        return dependRules;
    }

    /**
     * Returns an empty list when no rule uses the symbol.
     */
    public Collection<DependRule> getDependRules(String symbol) {
        Map<String, DependRule> rules = dependRules.get(symbol);
        return rules != null ? rules.values() : Collections.<DependRule>emptyList();
    }

    public CompositeKeyMap<Currency, Currency, ConversionRule> getConversionRules() {
        return conversionRules;
    }

    /**
     * Pairs a dependent rate symbol with the chain that computes it; equality and hash use only
     * the target symbol, so two rules for the same rate compare equal regardless of their chains.
     */
    public static class DependRule {

        private final String target;
        private final ConversionRule conversionRule;

        DependRule(String target, ConversionRule conversionRule) {
            this.target = target;
            this.conversionRule = conversionRule;
        }

        public String getTarget() {
            return target;
        }

        public ConversionRule getConversionRule() {
            return conversionRule;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DependRule)) {
                return false;
            }

            DependRule that = (DependRule) o;

            return target.equals(that.target);
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }

        @Override
        public String toString() {
            return "DependRule(" + target + " : " + conversionRule + ")";
        }
    }
}
