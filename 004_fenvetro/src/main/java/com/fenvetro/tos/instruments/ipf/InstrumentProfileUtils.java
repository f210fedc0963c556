package com.fenvetro.tos.instruments.ipf;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.dxfeed.ipf.InstrumentProfile;
import com.dxfeed.ipf.InstrumentProfileType;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstrumentProfileUtils {
    /**
     * Maps TOS types to dxFeed type names. Types missing from the map give null from
     * getInstrumentProfileType.
     */
    private static final Map<InstrumentType, String> KNOWN_TYPES = new EnumMap<>(InstrumentType.class);

    static {
        KNOWN_TYPES.put(InstrumentType.FOREX, InstrumentProfileType.FOREX.name());
        KNOWN_TYPES.put(InstrumentType.BOND, InstrumentProfileType.BOND.name());
        KNOWN_TYPES.put(InstrumentType.INDEX, InstrumentProfileType.INDEX.name());
        KNOWN_TYPES.put(InstrumentType.STOCK, InstrumentProfileType.STOCK.name());
        KNOWN_TYPES.put(InstrumentType.ETF, InstrumentProfileType.ETF.name());
        KNOWN_TYPES.put(InstrumentType.FUND, InstrumentProfileType.MUTUAL_FUND.name());
        KNOWN_TYPES.put(InstrumentType.PRODUCT, InstrumentProfileType.PRODUCT.name());
        KNOWN_TYPES.put(InstrumentType.FUTURE, InstrumentProfileType.FUTURE.name());
        // MANUAL has no dxFeed counterpart of its own and is exported as OTHER.
        KNOWN_TYPES.put(InstrumentType.MANUAL, InstrumentProfileType.OTHER.name());
        KNOWN_TYPES.put(InstrumentType.OPTION, InstrumentProfileType.OPTION.name());
    }

    private InstrumentProfileUtils() {/* Only static methods*/}

    /**
     * Use for create dxFeed InstrumentProfile.
     */
    @NotNull
    public static InstrumentProfile createIProfile(Instrument instrument) {
        InstrumentProfile ip = new InstrumentProfile();

        ip.setSymbol(instrument.getSymbol());
        // The type is null when the TOS type is not in KNOWN_TYPES.
        ip.setType(getInstrumentProfileType(instrument.getType()));
        ip.setDescription(instrument.getDescription());

        // Country is derived from the currency, so forex instruments always get "US".
        ip.setCountry(CurrencyDecoder.getCountry(instrument));
        ip.setCurrency(CurrencyDecoder.getCurrency(instrument));

        ip.setCUSIP(instrument.getCusip());
        ip.setSIC(instrument.getIndustry());

        ip.setPriceIncrements(instrument.getPriceIncrements().getText());
        ip.setMultiplier(instrument.getDV());
        ip.setSPC(instrument.getSPC());


        if (instrument.isOption()) {
            ip.setCFI("O" + instrument.getOptionType().charCode() +
                    (instrument.isEuropeanOption() ? "E" : "A") +
                    (instrument.isFutureOption() ? "F" : instrument.getUnderlyingInstrument().getType().isEquity() ? "S" : "I") +
                    (instrument.getUnderlyingInstrument().getType() == InstrumentType.INDEX ? "C" : "P") +
                    "X");

            ip.setProduct(instrument.getProductSymbol());
            ip.setUnderlying(instrument.getUnderlyingSymbol());
            ip.setMMY(instrument.getMMY());

            // The full additional underlyings, including ones not supported by dxFeed format, go to a custom field
            ip.setAdditionalUnderlyings(instrument.getDxCompatibleAdditionalUnderlyings());
            // Skipped when null, because the custom setter takes a non-null value.
            if (instrument.getAdditionalUnderlyings() != null) {
                InstrumentProfileCustomField.TOS_ADDITIONAL_UNDERLYINGS.setValue(ip, instrument.getAdditionalUnderlyings());
            }

            if (instrument.getExpirationStyle() != null) {
                ip.setExpirationStyle(instrument.getExpirationStyle().getCode());
            }

            // Always written. For non-mini options this writes null.
            InstrumentProfileCustomField.MINI.setValue(ip, instrument.isMini());

            ip.setExpiration(instrument.getRealExpirationDayId());
            ip.setLastTrade(instrument.getLastTradingDayId());
            ip.setStrike(instrument.getStrike());
        } else if (instrument.isFuture()) {
            ip.setProduct(instrument.getProductSymbol());
            ip.setMMY(instrument.getMMY());
            ip.setExpiration(instrument.getRealExpirationDayId());
            ip.setLastTrade(instrument.getLastTradingDayId());
            // Only futures get FND and FDD; options and other types get neither.
            InstrumentProfileCustomField.FND.setValue(ip, instrument.getFirstNoticeDayId());
            InstrumentProfileCustomField.FDD.setValue(ip, instrument.getFirstDeliveryDay());
        }
        return ip;
    }

    /**
     * Returns string representation of dxFeed Instrument Profile Type that corresponds to the provided TOS Instrument
     * Type. The method does not throw exceptions, if there is no corresponding type in the set of dxFeed types, then
     * {@code null} instead of the exception is returned.
     *
     * @param type the source TOS Instrument Type.
     * @return nullable string representation of the destination dxFeed Instrument Profile Type or {@code null} if there
     * is no corresponding type.
     */
    @Nullable
    public static String getInstrumentProfileType(@Nullable InstrumentType type) {
        return type != null ? KNOWN_TYPES.get(type) : null;
    }
}
