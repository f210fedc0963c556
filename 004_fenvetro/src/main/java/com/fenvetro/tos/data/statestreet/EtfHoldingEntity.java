/*
 * Holds one position of a fund on a given retrieval day and turns it into an EtfHolding. Instances
 * come only from the nested Builder, whose build runs validate first and throws
 * InvalidStructureException when fundId, retrievalDayId, assetGroup, investmentIndicator,
 * componentCusip, description or baseCurrency is missing. Every field is final except weighting,
 * which can be changed after construction through setWeighting and is left out of equals and
 * hashCode, so changing it does not change the entity's identity or hash. The nested LongShort
 * enum maps the codes "L" and "S" to its constants. toEtfHolding passes a subset of the fields,
 * plus a gics code supplied by the caller, into the EtfHolding constructor.
 */
package com.fenvetro.tos.data.statestreet;

import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.etfholding.AssetGroup;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.InvestmentIndicator;

import java.io.Serializable;
import java.util.Objects;

public class EtfHoldingEntity implements Serializable {

    private static final long serialVersionUID = 1228079261246638858L;
    private final String fundId;
    private final int fundInstrumentId;
    private final String baseCurrency;
    /**
     * Integer day id; validate rejects 0, which is also the Builder's starting value, so it must
     * be set explicitly.
     */
    private final int retrievalDayId;
    private final String componentCusip;
    private final String tickerSymbol;
    private final String description;
    private final InvestmentIndicator investmentIndicator;
    private final AssetGroup assetGroup;
    private final LongShort longShort;
    private final String tradeCountryCode;
    private final int issueDayId;
    private final double shares;
    private final double costBasis;
    private final double costInBase;
    private final double unrealizedPl;
    private final double currentPrice;
    private final double vendorSuppliedPrice;
    /**
     * The only mutable field: it can be changed through setWeighting after the entity is built,
     * and its current value is what toEtfHolding passes on.
     */
    private double weighting;

    public String getFundId() {
        return fundId;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    /**
     * Returns the integer day id of retrieval, not a date object.
     */
    public int getRetrievalDate() {
        return retrievalDayId;
    }

    public int getFundInstrumentId() { return fundInstrumentId; }

    public String getComponentCusip() {
        return componentCusip;
    }

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public String getDescription() {
        return description;
    }

    public InvestmentIndicator getInvestmentIndicator() {
        return investmentIndicator;
    }

    public AssetGroup getAssetGroup() {
        return assetGroup;
    }

    public LongShort getLongShort() {
        return longShort;
    }

    public String getTradeCountryCode() {
        return tradeCountryCode;
    }

    /**
     * Returns the integer issue day id; validate does not check it, so an unset value reads as 0.
     */
    public int getIssueDate() {
        return issueDayId;
    }

    public double getShares() {
        return shares;
    }

    public double getCostBasis() {
        return costBasis;
    }

    public double getCostInBase() {
        return costInBase;
    }

    public double getUnrealizedPl() {
        return unrealizedPl;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public double getVendorSuppliedPrice() {
        return vendorSuppliedPrice;
    }

    public double getWeighting() {
        return weighting;
    }

    /**
     * Changing the weight after build does not affect equals or hashCode, because neither includes
     * weighting, so an entity can be reweighted while it sits in a hash-based collection.
     */
    public void setWeighting(double weighting) {
        this.weighting = weighting;
    }

    @Override
    public String toString() {
        return "EtfHoldingEntity{" +
            "fundId='" + fundId + '\'' +
            ", fundInstrumentId='" + fundInstrumentId + '\'' +
            ", baseCurrency='" + baseCurrency + '\'' +
            ", retrievalDayId=" + retrievalDayId +
            ", componentCusip='" + componentCusip + '\'' +
            ", tickerSymbol='" + tickerSymbol + '\'' +
            ", description='" + description + '\'' +
            ", investmentIndicator=" + investmentIndicator +
            ", assetGroup=" + assetGroup +
            ", longShort=" + longShort +
            ", tradeCountryCode='" + tradeCountryCode + '\'' +
            ", issueDayId=" + issueDayId +
            ", shares=" + shares +
            ", costBasis=" + costBasis +
            ", costInBase=" + costInBase +
            ", unrealizedPl=" + unrealizedPl +
            ", currentPrice=" + currentPrice +
            ", vendorSuppliedPrice=" + vendorSuppliedPrice +
            ", weighting=" + weighting +
            '}';
    }

    /**
     * Private, so it is reached only from Builder.build after validate has passed; fields are
     * copied one to one without further checks.
     */
    private EtfHoldingEntity(Builder builder) {
        fundId = builder.fundId;
        fundInstrumentId = builder.fundInstrumentId;
        baseCurrency = builder.baseCurrency;
        retrievalDayId = builder.retrievalDayId;
        componentCusip = builder.componentCusip;
        tickerSymbol = builder.tickerSymbol;
        description = builder.description;
        investmentIndicator = builder.investmentIndicator;
        assetGroup = builder.assetGroup;
        longShort = builder.longShort;
        tradeCountryCode = builder.tradeCountryCode;
        issueDayId = builder.issueDayId;
        shares = builder.shares;
        costBasis = builder.costBasis;
        costInBase = builder.costInBase;
        unrealizedPl = builder.unrealizedPl;
        currentPrice = builder.currentPrice;
        vendorSuppliedPrice = builder.vendorSuppliedPrice;
        weighting = builder.weighting;
    }

    @SuppressWarnings("unused")
    public enum LongShort {
        LONG("L"),
        SHORT("S");

        private final String value;

        LongShort(String value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code equals the
         * argument exactly; matching is case sensitive, so "L" gives LONG while "l" matches
         * nothing.
         */
        public static LongShort getByCode(String code) {
            for (LongShort longShort : LongShort.values()) {
                if (longShort.value.equals(code)) {
                    return longShort;
                }
            }
            // Reached for any code other than "L" or "S", including null, because
            // value.equals(null) is false; the message is just the code itself, for example "X" or
            // "null".
            throw new IllegalArgumentException(code);
        }
    }

    @Override
    public boolean equals(Object objThat) {
        if (this == objThat) return true;
        if (objThat == null || getClass() != objThat.getClass()) return false;
        EtfHoldingEntity etfHoldingEntity = (EtfHoldingEntity) objThat;
        // validate guarantees fundId, baseCurrency and componentCusip are non-null, so they are
        // compared with equals directly; tickerSymbol, description and tradeCountryCode use
        // Objects.equals, which accepts null. Double.compare treats two NaN values as equal and
        // 0.0 and -0.0 as different; weighting is not compared.
        return fundInstrumentId == etfHoldingEntity.fundInstrumentId && retrievalDayId == etfHoldingEntity.retrievalDayId &&
				   issueDayId == etfHoldingEntity.issueDayId &&
            Double.compare(etfHoldingEntity.shares, shares) == 0 &&
            Double.compare(etfHoldingEntity.costBasis, costBasis) == 0 &&
            Double.compare(etfHoldingEntity.costInBase, costInBase) == 0 &&
            Double.compare(etfHoldingEntity.unrealizedPl, unrealizedPl) == 0 &&
            Double.compare(etfHoldingEntity.currentPrice, currentPrice) == 0 &&
            Double.compare(etfHoldingEntity.vendorSuppliedPrice, vendorSuppliedPrice) == 0 &&
            fundId.equals(etfHoldingEntity.fundId) &&
            baseCurrency.equals(etfHoldingEntity.baseCurrency) &&
            componentCusip.equals(etfHoldingEntity.componentCusip) &&
            Objects.equals(tickerSymbol, etfHoldingEntity.tickerSymbol) &&
            Objects.equals(description, etfHoldingEntity.description) &&
            investmentIndicator == etfHoldingEntity.investmentIndicator &&
            assetGroup == etfHoldingEntity.assetGroup &&
            longShort == etfHoldingEntity.longShort &&
            Objects.equals(tradeCountryCode, etfHoldingEntity.tradeCountryCode);
    }

    @Override
    public int hashCode() {
        // Covers exactly the fields equals compares and leaves out weighting, so the equals and
        // hashCode contract still holds after setWeighting.
        return Objects.hash(fundId, fundInstrumentId, baseCurrency, retrievalDayId, componentCusip,
            tickerSymbol, description, investmentIndicator, assetGroup, longShort, tradeCountryCode,
            issueDayId, shares, costBasis, costInBase, unrealizedPl, currentPrice, vendorSuppliedPrice);
    }

    /**
     * gics comes from the caller rather than from this entity; fundId, fundInstrumentId,
     * baseCurrency, retrievalDayId, componentCusip, longShort, issueDayId and costInBase are not
     * passed to the EtfHolding.
     */
    public EtfHolding toEtfHolding(int gics) {
        return new EtfHolding(
			tickerSymbol,
			description,
			weighting,
			gics,
			shares,
			costBasis,
			vendorSuppliedPrice,
			currentPrice,
			unrealizedPl,
			tradeCountryCode,
			investmentIndicator,
			assetGroup
		);
    }

    public static class Builder {
        private String fundId;
        private int fundInstrumentId;
        private int retrievalDayId;
        private String baseCurrency;
        private String componentCusip;
        private String tickerSymbol;
        private String description;
        private InvestmentIndicator investmentIndicator;
        private AssetGroup assetGroup;
        private LongShort longShort;
        private String tradeCountryCode;
        private int issueDayId;
        private double shares;
        private double costBasis;
        private double costInBase;
        private double unrealizedPl;
        private double currentPrice;
        private double vendorSuppliedPrice;
        /**
         * Unlike EtfEntity.Builder, all doubles here start at 0.0 rather than NaN, so an unset
         * price or weight is indistinguishable from a real zero.
         */
        private double weighting;

        public Builder() {
        }

        /**
         * Copies every field, including the current weighting, so a changed copy can be built;
         * build still runs validate on the copy.
         */
        public Builder(EtfHoldingEntity etfHoldingEntity) {
            fundId = etfHoldingEntity.fundId;
            fundInstrumentId = etfHoldingEntity.fundInstrumentId;
            baseCurrency = etfHoldingEntity.baseCurrency;
            retrievalDayId = etfHoldingEntity.retrievalDayId;
            componentCusip = etfHoldingEntity.componentCusip;
            tickerSymbol = etfHoldingEntity.tickerSymbol;
            description = etfHoldingEntity.description;
            investmentIndicator = etfHoldingEntity.investmentIndicator;
            assetGroup = etfHoldingEntity.assetGroup;
            longShort = etfHoldingEntity.longShort;
            tradeCountryCode = etfHoldingEntity.tradeCountryCode;
            issueDayId = etfHoldingEntity.issueDayId;
            shares = etfHoldingEntity.shares;
            costBasis = etfHoldingEntity.costBasis;
            costInBase = etfHoldingEntity.costInBase;
            unrealizedPl = etfHoldingEntity.unrealizedPl;
            currentPrice = etfHoldingEntity.currentPrice;
            vendorSuppliedPrice = etfHoldingEntity.vendorSuppliedPrice;
            weighting = etfHoldingEntity.weighting;
        }

        public Builder setFundId(String fundId) {
            this.fundId = fundId;
            return this;
        }

        public Builder setFundInstrumentId(int fundInstrumentId) {
            this.fundInstrumentId = fundInstrumentId;
            return this;
        }

        public Builder setBaseCurrency(String baseCurrency) {
            this.baseCurrency = baseCurrency;
            return this;
        }

        /**
         * Takes an integer day id; validate treats 0 as not set.
         */
        public Builder setRetrievalDate(int retrievalDayId) {
            this.retrievalDayId = retrievalDayId;
            return this;
        }

        public Builder setComponentCusip(String componentCusip) {
            this.componentCusip = componentCusip;
            return this;
        }

        public Builder setWeighting(double weighting) {
            this.weighting = weighting;
            return this;
        }

        public Builder setTickerSymbol(String tickerSymbol) {
            this.tickerSymbol = tickerSymbol;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setInvestmentIndicator(InvestmentIndicator investmentIndicator) {
            this.investmentIndicator = investmentIndicator;
            return this;
        }

        public Builder setAssetGroup(AssetGroup assetGroup) {
            this.assetGroup = assetGroup;
            return this;
        }

        public Builder setLongShort(LongShort longShort) {
            this.longShort = longShort;
            return this;
        }

        public Builder setTradeCountryCode(String tradeCountryCode) {
            this.tradeCountryCode = tradeCountryCode;
            return this;
        }

        public Builder setIssueDate(int issueDayId) {
            this.issueDayId = issueDayId;
            return this;
        }

        public Builder setShares(double shares) {
            this.shares = shares;
            return this;
        }

        public Builder setCostBasis(double costBasis) {
            this.costBasis = costBasis;
            return this;
        }

        public Builder setCostInBase(double costInBase) {
            this.costInBase = costInBase;
            return this;
        }

        public Builder setUnrealizedPl(double unrealizedPl) {
            this.unrealizedPl = unrealizedPl;
            return this;
        }

        public Builder setCurrentPrice(double currentPrice) {
            this.currentPrice = currentPrice;
            return this;
        }

        public Builder setVendorSuppliedPrice(double vendorSuppliedPrice) {
            this.vendorSuppliedPrice = vendorSuppliedPrice;
            return this;
        }

        /**
         * validate runs before construction, so a Builder missing a required field never yields an
         * entity and throws InvalidStructureException instead.
         */
        public EtfHoldingEntity build() throws InvalidStructureException {
            validate();
            return new EtfHoldingEntity(this);
        }

        /**
         * Checks run in a fixed order and the first failure throws, so only one problem is
         * reported per call; for example, with fundId set but no retrieval day id, the message is
         * "Retrieval date is not set" even if assetGroup is also null. fundInstrumentId,
         * longShort, tickerSymbol, tradeCountryCode, issueDayId and all numeric fields are not
         * checked.
         */
        private void validate() throws InvalidStructureException {
            if (fundId == null || fundId.isEmpty()) {
                throw new InvalidStructureException("FundId is null or empty");
            }
            // 0 is the int default in the Builder, so it stands for a retrieval day id that was
            // never set.
            if (retrievalDayId == 0) {
                throw new InvalidStructureException("Retrieval date is not set");
            }
            if (assetGroup == null) {
                throw new InvalidStructureException("Asset group is null");
            }
            if (investmentIndicator == null) {
                throw new InvalidStructureException("Investment Indicator is null");
            }
            if (componentCusip == null || componentCusip.isEmpty()) {
                throw new InvalidStructureException("Component cusip is null or empty");
            }
            // Only null is rejected here, so an empty description passes, unlike fundId,
            // componentCusip and baseCurrency, which must also be non-empty.
            if (description == null) {
                throw new InvalidStructureException("Description is null");
            }
            if (baseCurrency == null || baseCurrency.isEmpty()) {
                throw new InvalidStructureException("Base currency is null or empty");
            }
        }
    }

}
