/*
 * Indexes a set of overrides, each mapped to a list of keys, into six two-level maps: outer key K,
 * inner key the product or commodity code. One map exists for each kind of value: product or
 * commodity price and volatility ranges, maintenance ratios and short option minimums. The
 * constructor fills them all at once, and no method changes them afterwards. Each getter returns
 * null when either the key or the code has no entry. If two overrides land on the same key, code
 * and map, the one iterated later wins, so the result depends on the iteration order of the input
 * map.
 */
package com.fenvetro.span;

import com.fenvetro.margining.kit.span.SpanRanges;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpanOverrideStorage<K> {

    private final Map<K, Map<String, SpanRanges>> productPriceRanges = new HashMap<>();
    private final Map<K, Map<String, SpanRanges>> productVolatilityRanges = new HashMap<>();
    private final Map<K, Map<String, SpanRanges>> commodityPriceRanges = new HashMap<>();
    private final Map<K, Map<String, SpanRanges>> commodityVolatilityRanges = new HashMap<>();
    private final Map<K, Map<String, Double>> commodityInitialMaintenanceRatio = new HashMap<>();
    private final Map<K, Map<String, Double>> commodityShortOptionMinimum = new HashMap<>();

    public SpanRanges getProductPriceRange(K key, String productCode) {
        Map<String, SpanRanges> map = productPriceRanges.get(key);
        return (map == null) ? null : map.get(productCode);
    }

    public SpanRanges getProductVolatilityRange(K key, String productCode) {
        Map<String, SpanRanges> map = productVolatilityRanges.get(key);
        return (map == null) ? null : map.get(productCode);
    }

    public SpanRanges getCommodityPriceRange(K key, String commodityCode) {
        Map<String, SpanRanges> map = commodityPriceRanges.get(key);
        return (map == null) ? null : map.get(commodityCode);
    }

    public SpanRanges getCommodityVolatilityRange(K key, String commodityCode) {
        Map<String, SpanRanges> map = commodityVolatilityRanges.get(key);
        return (map == null) ? null : map.get(commodityCode);
    }

    public Double getCommodityInitialMaintenanceRatio(K key, String commodityCode) {
        Map<String, Double> map = commodityInitialMaintenanceRatio.get(key);
        return (map == null) ? null : map.get(commodityCode);
    }

    public Double getCommodityShortOptionMinimum(K key, String commodityCode) {
        Map<String, Double> map = commodityShortOptionMinimum.get(key);
        return (map == null) ? null : map.get(commodityCode);
    }

    /**
     * A range value is decoded once per override and the same SpanRanges instance is stored under
     * every one of its keys; ratio and minimum values are parsed with Double.valueOf. A value that
     * does not parse throws out of the constructor, leaving no storage.
     */
    public SpanOverrideStorage(Map<SpanOverride, List<K>> overridesToKeys) {
        for (Map.Entry<SpanOverride, List<K>> entry : overridesToKeys.entrySet()) {
            SpanOverride override = entry.getKey();
            List<K> keys = entry.getValue();

            SpanRanges val;
            switch (override.getType()) {
            // The target type is not checked for the two number types: they always go into the
            // commodity maps, even for a PRODUCT target.
            case INITIAL_MAINTENANCE_RATIO:
                for (K key : keys) {
                    this.getOrCreateCommodityInitialMaintenanceRatio(key)
                        .put(override.getCode(), Double.valueOf(override.getValue()));
                }
                break;
            case SHORT_OPTION_MINIMUM:
                for (K key : keys) {
                    this.getOrCreateCommodityShortOptionMinimum(key)
                        .put(override.getCode(), Double.valueOf(override.getValue()));
                }
                break;
            case PRICE_SCAN_RANGE:
                val = SpanOverrides.decodeSpanScanRanges(override.getValue());
                // A range override goes into the product or commodity map of its type, chosen by
                // target type.
                switch (override.getTargetType()) {
                case COMMODITY:
                    for (K key : keys) {
                        getOrCreateRangeMap(this.commodityPriceRanges, key).put(override.getCode(), val);
                    }
                    break;
                case PRODUCT:
                    for (K key : keys) {
                        getOrCreateRangeMap(this.productPriceRanges, key).put(override.getCode(), val);
                    }
                    break;
                }
                break;
            case VOLATILITY_SCAN_RANGE:
                val = SpanOverrides.decodeSpanScanRanges(override.getValue());
                switch (override.getTargetType()) {
                case COMMODITY:
                    for (K key : keys) {
                        getOrCreateRangeMap(this.commodityVolatilityRanges, key).put(override.getCode(), val);
                    }
                    break;
                case PRODUCT:
                    for (K key : keys) {
                        getOrCreateRangeMap(this.productVolatilityRanges, key).put(override.getCode(), val);
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Creates the inner map on first use for a key, so the put in the constructor always has a map
     * to write to.
     */
    private Map<String, Double> getOrCreateCommodityShortOptionMinimum(K key) {
        Map<String, Double> res = this.commodityShortOptionMinimum.get(key);
        if (res == null) {
            res = new HashMap<>();
            this.commodityShortOptionMinimum.put(key, res);
        }
        return res;
    }

    private Map<String, Double> getOrCreateCommodityInitialMaintenanceRatio(K key) {
        Map<String, Double> res = this.commodityInitialMaintenanceRatio.get(key);
        if (res == null) {
            res = new HashMap<>();
            this.commodityInitialMaintenanceRatio.put(key, res);
        }
        return res;
    }

    /**
     * Shared get-or-create for the four range maps: the caller passes the outer map it wants
     * filled.
     */
    private Map<String, SpanRanges> getOrCreateRangeMap(Map<K, Map<String, SpanRanges>> map, K key) {
        Map<String, SpanRanges> res;
        res = map.get(key);
        if (res == null) {
            res = new HashMap<>();
            map.put(key, res);
        }
        return res;
    }
}
