/*
 * Wraps base SPAN parameters with two override sets, one for the TOSML/NGOMS source and one for
 * TDAML, and returns per-account commodity and risk-array parameters with those overrides applied.
 * For each lookup, the private getSpanOverrides picks the set from the account's type and futures
 * margining method, and the values it holds are then merged over the base commodity or ranges.
 * Serialization writes the base parameters and both override sets as three objects in one
 * deflate-compressed Java stream and caches the bytes. Reading inflates them back and rebuilds the
 * commodity-to-product map, which is not written.
 */
package com.fenvetro.span;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.margining.kit.span.SpanRanges;
import com.fenvetro.margining.kit.span.SpreadChargeParameters;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.instument.SpanOverrideDataSource;
import com.fenvetro.tos.enums.MarginingMethod;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Contains parameters for Span Risk calculation.
 */
public class TOSSpanParameters implements Externalizable {
    private static final long serialVersionUID = 6926496852248859062L;

    /**
     * Base parameters; every lookup starts from these, and this class reads them but doesn't
     * modify them.
     */
    private SpanParameters originalParameters;
    private SpanOverrides spanOverrides;
    private SpanOverrides spanOverridesTda;
    /**
     * Derived from originalParameters and rebuilt in the constructor and in readExternal instead
     * of being serialized.
     */
    private Map<String, String> commodityCodesToProducts;
    /**
     * Compressed form produced by the first writeExternal call and reused afterwards, so state
     * changed after that call, for example by clearOverrides, is not reflected in later writes.
     */
    private transient byte[] serialized;


    /**
     * For externalization only
     */
    public TOSSpanParameters() {}

    public TOSSpanParameters(@NotNull SpanParameters spanParams, SpanOverrides ngoms) {
        // Uses the same override set for both sources, so TDAML accounts get the same overrides as
        // all others.
        this(spanParams, ngoms, ngoms);
    }

    public TOSSpanParameters(@NotNull SpanParameters spanParams, SpanOverrides tos, SpanOverrides tda) {
        this.originalParameters = spanParams;
        this.spanOverrides = tos;
        this.spanOverridesTda = tda;
        this.commodityCodesToProducts = mapCommoditiesSymbolsToProducts(spanParams);
    }

    /**
     * Get {@link SpanOverrides} for {@link SpanOverrideDataSource#TOSML} data source.
     *
     * @deprecated use getTOSSpanOverridesMap() or getSpanOverrides(dataSource) instead
     */
    @Deprecated
    public SpanOverrides getSpanOverrides() {
        return getSpanOverrides(SpanOverrideDataSource.TOSML);
    }

    /**
     * Builds a fresh map on each call with only two keys; NGOMS isn't a key, even though
     * getSpanOverrides(NGOMS) resolves to the TOSML set.
     */
    public Map<SpanOverrideDataSource, SpanOverrides> getTOSSpanOverridesMap() {
        Map<SpanOverrideDataSource, SpanOverrides> map = new EnumMap<>(SpanOverrideDataSource.class);
        map.put(SpanOverrideDataSource.TOSML, spanOverrides);
        map.put(SpanOverrideDataSource.TDAML, spanOverridesTda);
        return map;
    }

    public SpanOverrides getSpanOverrides(SpanOverrideDataSource source) {
        // TOSML and NGOMS share one set; any other constant reaches the default branch and throws.
        switch (source) {
            case TOSML:
            case NGOMS:
                return spanOverrides;
            case TDAML:
                return spanOverridesTda;
            default:
                throw new IllegalArgumentException("Unknown SpanOverrideDataSource: " + source);
        }
    }

    public List<AccountList> getAccountLists(SpanOverrideDataSource source) {
        return getSpanOverrides(source).getAccountLists().getLists();
    }

    /**
     * Afterwards the selected set is null, so the account-based lookups below fall back to the
     * unmodified base parameters.
     */
    public void clearOverrides() {
        spanOverrides = null;
        spanOverridesTda = null;
    }

    public CombinedCommodity getCombinedCommodityByProduct(String productSymbol, AccountIdentity accountIdentity) {
        CombinedCommodity commodity = originalParameters.getCombinedCommodityByProduct(productSymbol);
        SpanOverrides overrides = getSpanOverrides(accountIdentity);
        // With no override set, no account, or no commodity for the product, the base commodity is
        // returned as it is.
        if (overrides == null || accountIdentity == null || commodity == null) return originalParameters.getCombinedCommodityByProduct(productSymbol);

        Double initialMaintenanceRatio = overrides.getCommodityInitialMaintenanceRatio(accountIdentity, commodity.getCode());
        Double shortOptionMinimum = overrides.getCommodityShortOptionMinimum(accountIdentity, commodity.getCode());
        // Each value takes the individual override first, then the global one, then the base
        // value; with only a global ratio of 1.1 over a base of 1.25, the copy gets 1.1.
        if (initialMaintenanceRatio == null)
            initialMaintenanceRatio = commodity.getChargeParameters().getInitialMaintenanceRatio();
        if (shortOptionMinimum == null)
            shortOptionMinimum = commodity.getShortOptionMinimum();

        // Builds a new commodity instead of changing the base one, so only the ratio and short
        // option minimum can differ from it.
        CombinedCommodity rtnCommodity = new CombinedCommodity(commodity.getCode(), commodity.getProducts(),
                new SpreadChargeParameters(commodity.getChargeParameters().getChargeMethod(), initialMaintenanceRatio, commodity.getChargeParameters().getTiers(),
                        commodity.getChargeParameters().getSpreads(), commodity.getChargeParameters().getSeriesIntracommoditySpreads()),
                shortOptionMinimum,
                commodity.getMaintenanceFactor());
        // Delivery charge parameters aren't a constructor argument, so without this step the
        // returned commodity would lack them.
        rtnCommodity.setDeliveryChargeParameters(commodity.getDeliveryChargeParameters());
        return rtnCommodity;
    }

    public RiskArrayParameters getRiskArrayParameters(String productSymbol, AccountIdentity accountIdentity) {
        SpanOverrides overrides = getSpanOverrides(accountIdentity);
        if (overrides == null || accountIdentity == null)
            return originalParameters.getRiskArrayParameters(productSymbol);

        RiskArrayParameters parameters = originalParameters.getRiskArrayParameters(productSymbol);
        // A product with no base risk array gets null even when overrides exist.
        if (parameters == null) return null;

        CombinedCommodity commodity = originalParameters.getCombinedCommodityByProduct(productSymbol);

        SpanRanges priceRanges = parameters.getPriceRanges();
        SpanRanges volatilityRanges = parameters.getVolatilityRanges();

        // Commodity-level overrides apply only when the product is in the commodity's product
        // list; they narrow the base ranges first, and the product-level overrides then narrow
        // that result, so both levels combine.
        if (commodity != null && commodity.getProducts().contains(productSymbol)) {
            priceRanges = overrides.getCommodityPriceRange(priceRanges, accountIdentity, commodity.getCode());
            volatilityRanges = overrides.getCommodityVolatilityRange(volatilityRanges, accountIdentity, commodity.getCode());
        }

        priceRanges = overrides.getProductPriceRange(priceRanges, accountIdentity, productSymbol);
        volatilityRanges = overrides.getProductVolatilityRange(volatilityRanges, accountIdentity, productSymbol);

        // Only the two range sets can differ; every other value is copied from the base
        // parameters.
        return new RiskArrayParameters(parameters.getProductSymbol(), priceRanges, volatilityRanges,
                parameters.getExtremeMoveMultiplier(), parameters.getExtremeMoveCoveredFraction(),
                parameters.getDeltaScalingFactor(), parameters.getTickSize());
    }

    public SpanParameters getOriginalParameters() {
        return originalParameters;
    }

    private SpanOverrides getSpanOverrides(AccountIdentity accountIdentity) {
        // The TDAML set is chosen only for NgOms accounts whose futures margining method is TDAML;
        // every other account, and a null identity, gets the TOSML set.
        return accountIdentity != null && accountIdentity.isNgOmsAccount() &&
                accountIdentity.getFuturesMarginingMethod() == MarginingMethod.TDAML ?
                spanOverridesTda : spanOverrides;
    }

    /**
     * Returns product mapped for given combined commodity
     */
    public String getProductByCombinedCommodityCode(String combinedCommodityCode) {
        // Returns null for an unknown code, and also while the map hasn't been built yet, as with
        // an instance from the no-arg constructor before readExternal.
        return commodityCodesToProducts == null ? null : commodityCodesToProducts.get(combinedCommodityCode);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        if (serialized == null) {
            ByteArrayOutput bytesToWrite = new ByteArrayOutput(64);
            // Closing the stream in try-with-resources finishes the deflater, so toByteArray has
            // to come after this block to get complete compressed data.
            try (ObjectOutputStream oos = new ObjectOutputStream(new DeflaterOutputStream(bytesToWrite))) {
                oos.writeObject(originalParameters);
                oos.writeObject(spanOverrides);
                oos.writeObject(spanOverridesTda);
            }
            serialized = bytesToWrite.toByteArray();
        }
        // Raw bytes are written with no length prefix, so readExternal reads until the input ends.
        out.write(serialized);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ByteArrayOutput bytesToRead = new ByteArrayOutput(64);
        byte [] buffer = new byte[1024];
        int read;

        // Consumes everything left in the input, since nothing marks where the compressed data
        // stops.
        while ((read = in.read(buffer)) != -1)
            bytesToRead.write(buffer, 0, read);

        ByteArrayInput input = new ByteArrayInput(bytesToRead.getBuffer());
        try (ObjectInputStream ois = new ObjectInputStream(new InflaterInputStream(input))) {
            originalParameters = (SpanParameters) ois.readObject();
            spanOverrides = (SpanOverrides) ois.readObject();
            try {
                // If the stream holds only two objects, reading the third ends in EOF or a stream
                // exception, and the TDAML set becomes an empty one with no account lists instead
                // of failing.
                spanOverridesTda = (SpanOverrides) ois.readObject();
            } catch (ObjectStreamException | EOFException ignored) {
                spanOverridesTda = new SpanOverrides(Collections.emptyList());
            }
        }
        // The map isn't serialized, so it is rebuilt from the base parameters that were just read.
        commodityCodesToProducts = mapCommoditiesSymbolsToProducts(originalParameters);
    }

    private static Map<String, String> mapCommoditiesSymbolsToProducts(SpanParameters spanParams) {
        Collection<CombinedCommodity> commodities = spanParams.getCombinedCommodities().values();
        //cache product / commodity mapping
        Map<String, String> commodityCodesToProducts = new HashMap<>();
        for (CombinedCommodity commodity : commodities) {
            for (String productSymbol : commodity.getProducts()) {
                // The map is keyed by commodity code, so when a commodity lists several products
                // each put replaces the previous one, and only the last product in iteration order
                // is kept.
                commodityCodesToProducts.put(commodity.getCode(), productSymbol);
            }
        }
        return commodityCodesToProducts;
    }
}
