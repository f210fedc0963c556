/*
 * Holds one fund-level snapshot as an immutable value and turns it into an ExchangeTradedFund once
 * its holdings are known. Instances are made only through the nested Builder, which starts numeric
 * fields at NaN and the holdings count at HOLDINGS_NUMBER_UNDEFINED, so fields that are never set
 * stay recognisable. Builder(EtfEntity) copies an existing entity, which allows a changed copy to
 * be built. equals and hashCode cover all eleven fields, so two snapshots are equal only if every
 * value matches. toExchangeTradedFund converts the two integer day ids into day start times
 * through InstrumentUtil and passes the caller's holdings list along.
 */
package com.fenvetro.tos.data.statestreet;

import com.fenvetro.tos.data.etfholding.DistributionFrequency;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class EtfEntity implements Serializable {

    private static final long serialVersionUID = -4176531349861138644L;
    /**
     * Sentinel meaning the holdings count was never supplied; Builder uses it as its starting
     * value, and build does not replace it, so consumers must test for -1 rather than for 0.
     */
    public static final int HOLDINGS_NUMBER_UNDEFINED = -1;
    private final int instrumentId;
    /**
     * Integer day id rather than a timestamp; toExchangeTradedFund turns it into a day start time
     * with InstrumentUtil.convertDayIdToDayStartTime.
     */
    private final int asOfDateDayId;
    private final String ticker;
    private final int numberOfHoldings;
    private final double nav;
    private final double sharesOutstanding;
    private final double totalNetAssets;
    private final double grossExpenseRatio;
    /**
     * Also an integer day id despite the name, converted the same way as asOfDateDayId; a Builder
     * that never sets it leaves 0.
     */
    private final int inceptionDate;
    private final DistributionFrequency distributionFrequency;
    private final double indexDividendYield;

    public int getInstrumentId() {
        return instrumentId;
    }

    public String getTicker() {
        return ticker;
    }

    public int getAsOfDateDayId() {
        return asOfDateDayId;
    }

    public int getNumberOfHoldings() {
        return numberOfHoldings;
    }

    public double getNav() {
        return nav;
    }

    public double getSharesOutstanding() {
        return sharesOutstanding;
    }

    public double getTotalNetAssets() {
        return totalNetAssets;
    }

    public double getGrossExpenseRatio() {
        return grossExpenseRatio;
    }

    public int getInceptionDate() {
        return inceptionDate;
    }

    public DistributionFrequency getDistributionFrequency() {
        return distributionFrequency;
    }

    public double getIndexDividendYield() {
        return indexDividendYield;
    }

    /**
     * Private, so Builder.build is the only way to make an instance; it copies values without
     * checking them, so Builder defaults such as NaN or -1 pass straight into the entity.
     */
    private EtfEntity(Builder builder) {
        instrumentId = builder.instrumentId;
        asOfDateDayId = builder.asOfDateDayId;
        ticker = builder.ticker;
        numberOfHoldings = builder.numberOfHoldings;
        nav = builder.nav;
        sharesOutstanding = builder.sharesOutstanding;
        totalNetAssets = builder.totalNetAssets;
        grossExpenseRatio = builder.grossExpenseRatio;
        inceptionDate = builder.inceptionDate;
        distributionFrequency = builder.distributionFrequency;
        indexDividendYield = builder.indexDividendYield;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EtfEntity that = (EtfEntity) o;
        // Double.compare treats two NaN values as equal, so two entities that both left nav unset
        // still compare equal, while 0.0 and -0.0 compare unequal; ticker is dereferenced on this
        // side, so it is expected to be set.
        return instrumentId == that.instrumentId && asOfDateDayId == that.asOfDateDayId &&
				numberOfHoldings == that.numberOfHoldings &&
            Double.compare(that.nav, nav) == 0 &&
            Double.compare(that.sharesOutstanding, sharesOutstanding) == 0 &&
            Double.compare(that.totalNetAssets, totalNetAssets) == 0 &&
            Double.compare(that.grossExpenseRatio, grossExpenseRatio) == 0 &&
            inceptionDate == that.inceptionDate &&
            Double.compare(that.indexDividendYield, indexDividendYield) == 0 &&
            ticker.equals(that.ticker) &&
            distributionFrequency == that.distributionFrequency;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, which keeps equal entities in the
        // same hash bucket.
        return Objects.hash(instrumentId, asOfDateDayId, ticker, numberOfHoldings, nav, sharesOutstanding,
            totalNetAssets, grossExpenseRatio, inceptionDate, distributionFrequency, indexDividendYield);
    }

    @Override
    public String toString() {
        return "EtfProductEntity{" +
            "instrumentId=" + instrumentId +
            ", ticker='" + ticker + '\'' +
            ", asOfDateDayId=" + asOfDateDayId +
            ", numberOfHoldings=" + numberOfHoldings +
            ", nav=" + nav +
            ", sharesOutstanding=" + sharesOutstanding +
            ", totalNetAssets=" + totalNetAssets +
            ", grossExpenseRatio=" + grossExpenseRatio +
            ", inceptionDate=" + inceptionDate +
            ", distributionFrequency=" + distributionFrequency +
            ", indexDividendYield=" + indexDividendYield +
            '}';
    }

    /**
     * instrumentId and ticker are not passed on; only the remaining values plus the given holdings
     * list reach the ExchangeTradedFund, with both day ids turned into day start times.
     */
    public ExchangeTradedFund toExchangeTradedFund(List<EtfHolding> holdings) {

        return new ExchangeTradedFund(
			InstrumentUtil.convertDayIdToDayStartTime(asOfDateDayId),
			numberOfHoldings,
			nav,
			sharesOutstanding,
			totalNetAssets,
			grossExpenseRatio,
			InstrumentUtil.convertDayIdToDayStartTime(inceptionDate),
			distributionFrequency,
			indexDividendYield,
			holdings
		);
    }

    public static class Builder {
        private int instrumentId;
        private int asOfDateDayId;
        private String ticker;
        /**
         * Starts at -1 so an unset count can be told apart from a fund that really holds zero
         * positions.
         */
        private int numberOfHoldings = HOLDINGS_NUMBER_UNDEFINED;
        /**
         * NaN marks a value that was never set; unlike 0.0 it cannot be mistaken for a real
         * reading.
         */
        private double nav = Double.NaN;
        private double sharesOutstanding = Double.NaN;
        private double totalNetAssets = Double.NaN;
        private double grossExpenseRatio = Double.NaN;
        /**
         * instrumentId, asOfDateDayId and inceptionDate have no sentinel and default to 0, while
         * ticker and distributionFrequency default to null.
         */
        private int inceptionDate;
        private DistributionFrequency distributionFrequency;
        private double indexDividendYield = Double.NaN;

        public Builder() {
        }

        /**
         * Copies every field of an existing entity so callers can change a few values and build a
         * new instance, leaving the original unchanged.
         */
        public Builder(EtfEntity productEntity) {
            this.instrumentId = productEntity.getInstrumentId();
            this.asOfDateDayId = productEntity.getAsOfDateDayId();
            this.ticker = productEntity.ticker;
            this.numberOfHoldings = productEntity.numberOfHoldings;
            this.nav = productEntity.nav;
            this.sharesOutstanding = productEntity.sharesOutstanding;
            this.totalNetAssets = productEntity.totalNetAssets;
            this.grossExpenseRatio = productEntity.grossExpenseRatio;
            this.inceptionDate = productEntity.inceptionDate;
            this.distributionFrequency = productEntity.distributionFrequency;
            this.indexDividendYield = productEntity.indexDividendYield;
        }

        public Builder setInstrumentId(int instrumentId) {
            this.instrumentId = instrumentId;
            return this;
        }

        public Builder setTicker(String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setAsOfDateDayId(int asOfDateDayId) {
            this.asOfDateDayId = asOfDateDayId;
            return this;
        }

        public Builder setNumberOfHoldings(int numberOfHoldings) {
            this.numberOfHoldings = numberOfHoldings;
            return this;
        }

        public Builder setNav(double nav) {
            this.nav = nav;
            return this;
        }

        public Builder setSharesOutstanding(double sharesOutstanding) {
            this.sharesOutstanding = sharesOutstanding;
            return this;
        }

        public Builder setTotalNetAssets(double totalNetAssets) {
            this.totalNetAssets = totalNetAssets;
            return this;
        }

        public Builder setGrossExpenseRatio(double grossExpenseRatio) {
            this.grossExpenseRatio = grossExpenseRatio;
            return this;
        }

        public Builder setInceptionDate(int inceptionDate) {
            this.inceptionDate = inceptionDate;
            return this;
        }

        public Builder setDistributionFrequency(DistributionFrequency distributionFrequency) {
            this.distributionFrequency = distributionFrequency;
            return this;
        }

        public Builder setIndexDividendYield(double indexDividendYield) {
            this.indexDividendYield = indexDividendYield;
            return this;
        }

        /**
         * No validation here: whatever the setters left, including nulls and sentinels, becomes
         * the entity.
         */
        public EtfEntity build() {
            return new EtfEntity(this);
        }


    }

}
