package com.fenvetro.margining;

import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.MarginablePricingFactory;
import com.fenvetro.margining.kit.MarginingParametersValues;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MarginingTest {

    /**
     * Long 100 XYZ at 50 with one short XYZ 55 call at 1.00, margined under the default Reg T
     * parameters (50% initial on stock) the way the position margining calls the library.
     * <p>
     * The call is covered by the stock, so it needs no margin of its own: the requirement is 50% of
     * the stock's 5,000 = 2,500. Equity is 5,000 - 100 (the call's value, owed) = 4,900, and the
     * buying power effect is 4,900 - 2,500 = 2,400.
     */
    @Test
    void longStockWithShortCallNeedsHalfTheStock() {
        Instrument stock = new Instrument("XYZ", MarginableInstrumentType.STOCK, null, 0, 1, 1);
        Instrument call = new Instrument("XYZ_C55", MarginableInstrumentType.CALL, stock, 55, 100, 100);

        MarginableMappingFactory mapping = new MarginableMappingFactory();
        mapping.add(stock);
        mapping.add(call);
        MarginablePricingFactory pricing = new MarginablePricingFactory();
        pricing.resize(2);
        pricing.setComponentPrice(0, 50);
        pricing.setComponentPrice(1, 1);
        MarginablePositionFactory position = new MarginablePositionFactory();
        position.assignZero(mapping);
        position.addCoercedQuantity(0, 100);
        position.addCoercedQuantity(1, -100);

        MarginingResult result = Margining.getInstance(CoercedStrikeCalculator.DEFAULT)
            .regroupCollection(MarginingParametersValues.DEFAULT, mapping, pricing, position, Collections.emptyList())
            .getResult(MarginingResultType.DISSECTION);

        assertEquals(2500, result.getMargin(pricing, mapping, CoercedStrikeCalculator.DEFAULT), 1e-9);
        assertEquals(4900, result.getEquity(pricing, mapping, CoercedStrikeCalculator.DEFAULT), 1e-9);
        assertEquals(2400, result.getBPEffect(pricing, mapping, CoercedStrikeCalculator.DEFAULT), 1e-9);
    }

    /**
     * A buy order of one future at 5,850 with a multiplier of 50 pays no cash when it fills
     * (futures are settled by their marks), so its order cost takes nothing from buying power,
     * though its limit cost is the contract's 292,500.
     */
    @Test
    void futuresOrderCostsNoCash() {
        Instrument future = new Instrument("/ESH27", MarginableInstrumentType.FUTURE, null, 0, 1, 50);
        MarginableMappingFactory mapping = new MarginableMappingFactory();
        mapping.add(future);
        MarginablePricingFactory pricing = new MarginablePricingFactory();
        pricing.resize(1);
        pricing.setComponentPrice(0, 5850);
        MarginableOrder order = order(future, 1, 5850 * 50);

        double cost = MarginingUtil.createOrderCostAtom(order, mapping, CoercedStrikeCalculator.DEFAULT, false)
            .getBPEffect(1, Double.POSITIVE_INFINITY, MarginingParametersValues.DEFAULT, pricing, mapping,
                CoercedStrikeCalculator.DEFAULT);

        assertEquals(0, cost, 1e-9);
    }

    /**
     * A working buy of 10,000 of a currency pair at 1.08, with the pair at 1.0848 and nothing held,
     * pays no cash when it fills (the pair's cost is carried in its position). Its margin is the
     * default 50% of the 10,848 it would hold, not that plus its 10,800 cost; its buying power
     * effect still counts the 48 it gains at the limit.
     */
    @Test
    void forexOrderMarginIsItsRequirement() {
        Instrument pair = new Instrument("EUR/USD", MarginableInstrumentType.FOREX, null, 0, 1, 1);
        MarginableMappingFactory mapping = new MarginableMappingFactory();
        mapping.add(pair);
        MarginablePricingFactory pricing = new MarginablePricingFactory();
        pricing.resize(1);
        pricing.setComponentPrice(0, 1.0848);
        MarginablePositionFactory position = new MarginablePositionFactory();
        position.assignZero(mapping);
        MarginableOrder order = order(pair, 10000, 10000 * 1.08);

        MarginingResult result = Margining.getInstance(CoercedStrikeCalculator.DEFAULT)
            .regroupCollection(MarginingParametersValues.DEFAULT, mapping, pricing, position, Collections.singletonList(order))
            .getResult(MarginingResultType.DISSECTION);

        assertEquals(5424, result.getMargin(pricing, mapping, CoercedStrikeCalculator.DEFAULT), 1e-6);
        assertEquals(48 - 5424, result.getBPEffect(pricing, mapping, CoercedStrikeCalculator.DEFAULT), 1e-6);
    }

    /** A working order of one instrument: its quantity and its cost at its limit. */
    private static MarginableOrder order(MarginableInstrument instrument, double quantity, double limitCost) {
        return new MarginableOrder() {
            public long getOrderId() { return 1; }
            public long getCancelGroupId() { return 0; }
            public double getLimitCost(CoercedStrikeCalculator csc) { return limitCost; }
            public double getCoercedComponentQuantity(int componentIndex) { return quantity; }
            public int getComponentCount() { return 1; }
            public MarginableInstrument getMarginableInstrument(int componentIndex) { return instrument; }
            public String getUnderlyingSymbol() { return instrument.getSymbol(); }
        };
    }

    /**
     * A plain instrument: stock (its own underlying) or an option on one.
     */
    private static final class Instrument implements MarginableInstrument {
        private final String symbol;
        private final MarginableInstrumentType type;
        private final MarginableInstrument underlying;
        private final double strike;
        private final double contractSize;
        private final double multiplier;

        Instrument(String symbol, MarginableInstrumentType type, MarginableInstrument underlying, double strike,
            double contractSize, double multiplier)
        {
            this.symbol = symbol;
            this.type = type;
            this.underlying = underlying != null ? underlying : this;
            this.strike = strike;
            this.contractSize = contractSize;
            this.multiplier = multiplier;
        }

        @Override
        public String getSymbol() {
            return symbol;
        }

        @Override
        public String getUnderlyingSymbol() {
            return underlying.getSymbol();
        }

        @Override
        public MarginableInstrument getUnderlyingInstrument() {
            return underlying;
        }

        @Override
        public MarginableInstrumentType getMarginableInstrumentType() {
            return type;
        }

        @Override
        public double getStrike() {
            return strike;
        }

        @Override
        public double getCoercedStrike(CoercedStrikeCalculator coercedStrikeCalculator) {
            return coercedStrikeCalculator.getCoercedStrike(this);
        }

        @Override
        public double getContractSize() {
            return contractSize;
        }

        @Override
        public double getMultiplier() {
            return multiplier;
        }

        @Override
        public double getSPC() {
            return contractSize;
        }

        @Override
        public double getDV() {
            return multiplier;
        }

        @Override
        public String getAdditionalUnderlyings() {
            return null;
        }

        @Override
        public int getExpirationDayId() {
            return 0;
        }

        @Override
        public double getDaysToExpirationMillis(long currentTime) {
            return 30;
        }
    }
}
