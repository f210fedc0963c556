package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.SPANRequirement;
import com.ameritrade.jasom.margins.service.rate.caching.FuturesRule;
import com.ameritrade.jasom.margins.service.spanmargin.SpreadChargeParameters;
import com.ameritrade.jasom.margins.service.spanmargin.SpreadChargeParameters.Tier;
import com.fenvetro.margining.kit.span.ChargeSpread;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.margining.kit.span.ScanRangeQuotationMethod;
import com.fenvetro.margining.kit.span.SeriesIntracommoditySpreadCharge;
import com.fenvetro.margining.kit.span.data.ScanRange;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Generates parameters for SPAN calculation.<br/>
 * NB! This is not a full implementation, it just covers the most standard cases!
 */
public final class MLSpanRequirementMapper {

    // We use the only commodity group, the empty one.
    public static final String COMMODITY_GROUP = "";

    private MLSpanRequirementMapper() {
    }

    /**
     * Returns null unless the instrument is a future or future option and both the combined
     * commodity and the risk array parameters exist for its product symbol; callers must handle
     * null.
     */
    public static SPANRequirement generateSPANRequirement(TOSSpanParameters spanParameters, AccountIdentity accountIdentity, Instrument instrument) {
        SPANRequirement mlSpanRequirement = null;
        if (instrument.isFutureOrFutureOption()) {
            String productSymbol = instrument.getProductSymbol();
            CombinedCommodity combinedCommodity = spanParameters.getCombinedCommodityByProduct(productSymbol, accountIdentity);
            RiskArrayParameters riskParameters = spanParameters.getRiskArrayParameters(productSymbol, accountIdentity);
            if (combinedCommodity != null && riskParameters != null) {
                mlSpanRequirement = new SPANRequirement();
                mlSpanRequirement.setCombinedCommodity(combinedCommodity.getCode());
                // TDA service operates with futures' "expiration string" and TOS uses a hybrid. Just extract the needed part.
                String futuresExpiration = extractFuturesExpiration(instrument);
                // Scan ranges are looked up by the underlying future's expiration, so a future
                // option uses the ranges of its underlying future.
                ScanRange priceScanRange = riskParameters.getPriceRange(futuresExpiration);
                mlSpanRequirement.setPriceRange(priceScanRange.getRawRange());
                mlSpanRequirement.setPriceRangeQuotationMethod(getQuotationMethod(priceScanRange.getQuotationMethod()));
                ScanRange volScanRange = riskParameters.getVolatilityRange(futuresExpiration);
                mlSpanRequirement.setVolatilityRange(volScanRange.getRawRange());
                mlSpanRequirement.setVolatilityRangeQuotationMethod(getQuotationMethod(volScanRange.getQuotationMethod()));
                mlSpanRequirement.setExtremeMoveMultiplier(riskParameters.getExtremeMoveMultiplier());
                mlSpanRequirement.setExtremeMoveCoveredFraction(riskParameters.getExtremeMoveCoveredFraction());
                mlSpanRequirement.setShortOptionMinimum(combinedCommodity.getShortOptionMinimum());
                mlSpanRequirement.setDeltaScalingFactor(riskParameters.getDeltaScalingFactor());
                mlSpanRequirement.setCommodityGroup(COMMODITY_GROUP);
                // intra commodity spread charge is always set
                mlSpanRequirement.setIntraCommoditySpreadCharge(generateSpreadChargeParameters(combinedCommodity.getChargeParameters()));
                // Delivery charge parameters is a relatively seldom thing so null is ok
                if (combinedCommodity.getDeliveryChargeParameters() != null) {
                    mlSpanRequirement.setDeliveryCharge(generateSpreadChargeParameters(combinedCommodity.getDeliveryChargeParameters()));
                }
            }
        }
        return mlSpanRequirement;
    }

    /**
     * Returns futures expiration string of the instrument's underlying.
     */
    private static String extractFuturesExpiration(Instrument futuresOrFuturesOptionInstrument) {
        // The expiration always comes from the underlying symbol, which makes this work for both
        // futures and future options. An empty string means it could not be parsed, and that fails
        // the whole request instead of returning null.
        String futuresExpiration = FuturesExpiration.fromFutures(futuresOrFuturesOptionInstrument.getUnderlyingSymbol()).toExpirationString();
        if (futuresExpiration.isEmpty()) {
            throw new IllegalArgumentException("Can't parse expiration of the given underlying: " + futuresOrFuturesOptionInstrument.getUnderlyingSymbol());
        }
        return futuresExpiration;
    }

    private static FuturesRule.QuotationMethod getQuotationMethod(ScanRangeQuotationMethod tosQuotationMethod) {
        // Any method other than ABSOLUTE, including null, maps to Percentage.
        if (tosQuotationMethod == ScanRangeQuotationMethod.ABSOLUTE) {
            return FuturesRule.QuotationMethod.Value;
        } else {
            return FuturesRule.QuotationMethod.Percentage;
        }
    }

    ///// SpreadChargeParameters mapping /////

    public static SpreadChargeParameters generateSpreadChargeParameters(com.fenvetro.margining.kit.span.SpreadChargeParameters parameters) {
        // Null input yields null, so optional charges such as the delivery charge stay unset.
        if (parameters == null) {
            return null;
        }
        SpreadChargeParameters.SpreadChargeMethod chargeMethod = MLEnumMapper.getChargeMethod(parameters.getChargeMethod());
        double initialMaintenanceRatio = parameters.getInitialMaintenanceRatio();
        // Have to build contract-month-related tiers
        Map<String, Tier> intraSpreadTierMap = generateIntraSpreadTiers(parameters);
        // fill the list with tiers (along with intra spread ones)
        List<Tier> combinedTiers = new ArrayList<>();
        // Intra spread tiers are numbered 1..n, one per contract month, and common tiers are
        // shifted by n to keep numbers distinct. With 2 contract months, common tiers 1,2,3 become
        // 3,4,5. The intra tiers are added in HashMap order, not by number.
        combinedTiers.addAll(intraSpreadTierMap.values());
        combinedTiers.addAll(generateTiers(parameters.getTiers(), intraSpreadTierMap.size()));
        // we map the tier's contract month to it's number
        Map<String, Integer> intraSpreadContractMonthMap = intraSpreadTierMap.entrySet().stream()
            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getNumber()));
        // extend here with a new method (need to replace contract month with a tier in the TDA models)
        List<ChargeSpread> mappedIntraSpreads = parameters.getSeriesIntracommoditySpreads().stream()
            .map(s -> s.mapToChargeSpread(intraSpreadContractMonthMap)).collect(Collectors.toList());
        // Intra spreads use offset 0 because their legs already carry the 1..n numbers from the
        // contract month map.
        List<SpreadChargeParameters.ChargeSpread> combinesSpreads = new ArrayList<>();
        combinesSpreads.addAll(generateChargeSpreads(mappedIntraSpreads, 0));
        // we might need an offset if tiers are already specified for spreads
        int tierOffset = combinesSpreads.stream()
            .map(spread -> spread.getLegs())
            .flatMap(Collection::stream)
            .map(SpreadChargeParameters.Leg::getTier)
            .mapToInt(val -> val)
            .max()
            .orElse(0);
        // we add common spreads
        combinesSpreads.addAll(generateChargeSpreads(parameters.getSpreads(), tierOffset));
        return new SpreadChargeParameters(chargeMethod, initialMaintenanceRatio, combinedTiers, combinesSpreads);
    }

    /**
     * Numbers the distinct contract months from 1 in first-seen order across all series spread
     * legs. The map is empty when there are no series spreads.
     */
    private static Map<String, Tier> generateIntraSpreadTiers(com.fenvetro.margining.kit.span.SpreadChargeParameters parameters) {
        // List of unique contracts
        List<String> uniqueContracts = parameters.getSeriesIntracommoditySpreads().stream()
            .map(SeriesIntracommoditySpreadCharge::getLegs)
            .flatMap(Collection::stream)
            .map(SeriesIntracommoditySpreadCharge.Leg::getContractMonth)
            .distinct()
            .collect(Collectors.toList());
        Map<String, Tier> tierMap = new HashMap<>();
        for (int i = 0; i < uniqueContracts.size(); i++) {
            String contract = uniqueContracts.get(i);
            tierMap.put(contract, generateContractTier(i + 1, contract));
        }
        return tierMap;
    }

    /**
     * Contract month to TDA Tier
     */
    private static Tier generateContractTier(int number, String contract) {
        FuturesExpiration expiration = FuturesExpiration.fromExpirationString(contract);

        // Tier bounds are computed in the server time zone. The time-of-day fields are
        // cleared, so both bounds fall at the start of their day.
        Calendar cal = Calendar.getInstance(TimeDef.SERVER.getTimeZone());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // start of contract month is the last day of previous month
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, expiration.getYear());
        cal.set(Calendar.MONTH, expiration.getMonth());
        cal.add(Calendar.DATE, -1);
        long startTime = cal.getTimeInMillis();
        // end of contract month is the last day of the contract month
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        long endTime = cal.getTimeInMillis();
        return new Tier(number, startTime, endTime);
    }

    /**
     * Returns null for null input. Each tier number is shifted by offset and its start and end
     * times are copied as they are.
     */
    public static List<Tier> generateTiers(List<com.fenvetro.margining.kit.span.SpreadChargeParameters.Tier> tiers, int offset) {
        List<Tier> mlTiers = null;
        if (tiers != null) {
            mlTiers = tiers.stream()
                .map(t -> new Tier(t.getNumber() + offset, t.getStartTime(), t.getEndTime()))
                .collect(Collectors.toList());
        }
        return mlTiers;
    }

    ///// ChargeSpread mapping (both common and intra spread) /////

    private static List<SpreadChargeParameters.ChargeSpread> generateChargeSpreads(List<ChargeSpread> chargeSpreads, int offset) {
        if (chargeSpreads == null) {
            return Collections.emptyList();
        }
        return chargeSpreads.stream()
            .map(chargeSpread -> mapSpread(chargeSpread, offset))
            .collect(Collectors.toList());
    }

    /**
     * Priority and both rates are copied unchanged; only the leg tier numbers are shifted.
     */
    private static SpreadChargeParameters.ChargeSpread mapSpread(ChargeSpread spread, int offset) {
        return new SpreadChargeParameters.ChargeSpread(spread.getPriority(),
            spread.getRate(),
            spread.getRate2(),
            generateSpreadLegs(spread.getLegs(), offset));
    }

    ///// Leg mapping /////

    /**
     * Generates leg parameters for the given charge spread legs
     * @param legs charge spread legs
     * @param offset offset of tiers, might differ for the contract month related spreads
     * @return leg parameters or empty list if the input is null
     */
    public static List<SpreadChargeParameters.Leg> generateSpreadLegs(List<ChargeSpread.Leg> legs, int offset) {
        if (legs == null) {
            return Collections.emptyList();
        }
        // Every leg is placed in the single empty commodity group.
        return legs.stream()
            .map(l -> new SpreadChargeParameters.Leg(l.getTier() + offset, COMMODITY_GROUP, l.getSide(), l.getDelta()))
            .collect(Collectors.toList());
    }
}
