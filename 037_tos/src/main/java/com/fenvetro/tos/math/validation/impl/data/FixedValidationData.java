/*
 * Holds a fixed snapshot of validation numbers: five MarginNumberSet groups (option BP, stock BP,
 * DTBP, forex BP, futures margin), three MarginResult objects, five futures figures and a PnR-risk
 * flag. Instances are made only through the nested Builder, which either takes values from setters
 * or copies them from another ValidationData with copyFrom. In build, the Builder wraps each
 * delta/original/resulting triple into a MarginNumberSet. All fields are final and the getters
 * return them directly. Margin results default to one shared empty MarginResult.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.ValidationNumberSet;

/**
 * Trivial immutable safe {@link ValidationData} implementation.
 */
public final class FixedValidationData implements ValidationData, MarginResultAvailable {
    /**
     * A shared placeholder that the builder uses whenever a margin result is not set or is set to
     * null; every instance built without results points to this same object.
     */
    private static final MarginResult EMPTY_MARGIN_RESULT = new MarginResult();

    /**
     * Each set groups the effect (delta), the original and the resulting number for one kind of
     * buying power, and build passes them in that order.
     */
    private final MarginNumberSet optionBP;
    private final MarginNumberSet stockBP;
    private final MarginNumberSet dtbp;
    private final MarginNumberSet forexBP;
    private final MarginNumberSet futuresMargin;

    private final MarginResult marginResult;
    private final MarginResult futuresMarginResult;
    private final MarginResult forexMarginResult;

    /**
     * These futures figures are returned unchanged; they are 0.0 when the builder never copied
     * them.
     */
    private final double regularFuturesBPEffect;
    private final double futuresBPEffect;
    private final double futuresNetLiqReq;
    private final double futuresOptionsNetLiqReq;
    private final double futuresOptionsIraNetLiqReq;

    /**
     * Reported by isSingleOrderPnrRisky. When the instance is built via copyFrom, it is true only
     * if the builder's force flag was set and the source reported risk.
     */
    private final boolean isPnrRisky;


    /**
     * Private, so only Builder.build creates instances; it stores the arguments as given, with no
     * null checks and no copies.
     */
    private FixedValidationData(MarginNumberSet optionBP,
                                MarginNumberSet stockBP,
                                MarginNumberSet dtbp,
                                MarginNumberSet forexBP,
                                MarginNumberSet futuresMargin,
                                MarginResult marginResult,
                                MarginResult futuresMarginResult,
                                MarginResult forexMarginResult,
                                double regularFuturesBPEffect,
                                double futuresBPEffect,
                                double futuresNetLiqReq,
                                double futuresOptionsNetLiqReq,
                                double futuresOptionsIraNetLiqReq,
                                boolean isPnrRisky) {
        this.optionBP = optionBP;
        this.stockBP = stockBP;
        this.dtbp = dtbp;
        this.forexBP = forexBP;
        this.futuresMargin = futuresMargin;
        this.futuresMarginResult = futuresMarginResult;
        this.forexMarginResult = forexMarginResult;
        this.marginResult = marginResult;
        this.regularFuturesBPEffect = regularFuturesBPEffect;
        this.futuresBPEffect = futuresBPEffect;
        this.futuresNetLiqReq = futuresNetLiqReq;
        this.futuresOptionsNetLiqReq = futuresOptionsNetLiqReq;
        this.futuresOptionsIraNetLiqReq = futuresOptionsIraNetLiqReq;
        this.isPnrRisky = isPnrRisky;
    }

    @Override
    public ValidationNumberSet getOptionBP() {
        return optionBP;
    }

    @Override
    public ValidationNumberSet getStockBP() {
        return stockBP;
    }

    @Override
    public ValidationNumberSet getDayTradingBP() {
        return dtbp;
    }

    @Override
    public ValidationNumberSet getForexBP() {
        return forexBP;
    }

    @Override
    public ValidationNumberSet getFuturesMargin() {
        return futuresMargin;
    }

    @Override
    public double getRegularFuturesBPEffect() {
        return regularFuturesBPEffect;
    }

    @Override
    public double getFuturesBPEffect() {
        return futuresBPEffect;
    }

    @Override
    public double getFuturesNetLiqReq() {
        return futuresNetLiqReq;
    }

    @Override
    public double getFuturesOptionsNetLiqReq() {
        return futuresOptionsNetLiqReq;
    }

    /**
     * Returns the futures-options IRA value, which copyFrom fills from the source's
     * getFuturesIraNetLiqReq, so the value round-trips through the same getter name.
     */
    @Override
    public double getFuturesIraNetLiqReq() {
        return futuresOptionsIraNetLiqReq;
    }

    @Override
    public boolean isSingleOrderPnrRisky() {
        return isPnrRisky;
    }

    /**
     * These three results come from the MarginResultAvailable interface; copyFrom reads them only
     * from sources that implement it.
     */
    @Override
    public MarginResult getMarginResult() {
        return marginResult;
    }

    @Override
    public MarginResult getFuturesMarginResult() {
        return futuresMarginResult;
    }

    @Override
    public MarginResult getForexMarginResult() {
        return forexMarginResult;
    }

    /**
     * Each call returns a fresh builder: all numbers unset (null), doubles at 0.0, both flags
     * false, and margin results set to the shared empty result.
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Setters and copyFrom overwrite fields in place and return this for chaining, so later calls
     * win: a setter called after copyFrom overrides the copied value, and copyFrom overrides
     * earlier setters. build can run more than once, and each run reads the current fields.
     */
    public static class Builder {
        /**
         * These stay null until a setter or copyFrom assigns them, and build passes any nulls
         * straight into MarginNumberSet.
         */
        private MarginingBPNumber deltaOptionBP;
        private MarginingBPNumber originalOptionBP;
        private MarginingBPNumber resultingOptionBP;

        private MarginingBPNumber deltaStockBP;
        private MarginingBPNumber originalStockBP;
        private MarginingBPNumber resultingStockBP;

        private MarginingBPNumber deltaDTBP;
        private MarginingBPNumber originalDTBP;
        private MarginingBPNumber resultingDTBP;

        private MarginingBPNumber deltaForexBP;
        private MarginingBPNumber originalForexBP;
        private MarginingBPNumber resultingForexBP;

        private MarginingBPNumber deltaFuturesMargin;
        private MarginingBPNumber originalFuturesMargin;
        private MarginingBPNumber resultingFuturesMargin;

        private MarginResult marginResult = EMPTY_MARGIN_RESULT;
        private MarginResult futuresMarginResult = EMPTY_MARGIN_RESULT;
        private MarginResult forexMarginResult = EMPTY_MARGIN_RESULT;

        /**
         * There are no setters for these; only copyFrom fills them, and otherwise they stay 0.0.
         */
        private double regularFuturesBPEffect;
        private double futuresBPEffect;
        private double futuresNetLiqReq;
        private double futuresOptionsNetLiqReq;
        private double futuresOptionsIraNetLiqReq;

        private boolean isPnrRisky = false;
        /**
         * This gate is read only by copyFrom and has no effect on a value given through
         * setIsPnrRisky.
         */
        private boolean forceValidationForPnrRiskiness = false;

        private Builder() {
        }

        /**
         * Each call creates new MarginNumberSet objects but reuses the MarginingBPNumber and
         * MarginResult references the builder holds.
         */
        public FixedValidationData build() {
            return new FixedValidationData(
                    new MarginNumberSet(deltaOptionBP, originalOptionBP, resultingOptionBP),
                    new MarginNumberSet(deltaStockBP, originalStockBP, resultingStockBP),
                    new MarginNumberSet(deltaDTBP, originalDTBP, resultingDTBP),
                    new MarginNumberSet(deltaForexBP, originalForexBP, resultingForexBP),
                    new MarginNumberSet(deltaFuturesMargin, originalFuturesMargin, resultingFuturesMargin),
                    marginResult,
                    futuresMarginResult,
                    forexMarginResult,
                    regularFuturesBPEffect,
                    futuresBPEffect,
                    futuresNetLiqReq,
                    futuresOptionsNetLiqReq,
                    futuresOptionsIraNetLiqReq,
                    isPnrRisky
                    );
        }

        /**
         * Takes the source's number objects by reference instead of rebuilding them from doubles,
         * so the built instance shares them with the source.
         */
        public Builder copyFrom(ValidationData validationData) {
            deltaOptionBP = validationData.getOptionBP().getEffect();
            originalOptionBP = validationData.getOptionBP().getOriginal();
            resultingOptionBP = validationData.getOptionBP().getResulting();

            deltaStockBP = validationData.getStockBP().getEffect();
            originalStockBP = validationData.getStockBP().getOriginal();
            resultingStockBP = validationData.getStockBP().getResulting();

            deltaDTBP = validationData.getDayTradingBP().getEffect();
            originalDTBP = validationData.getDayTradingBP().getOriginal();
            resultingDTBP = validationData.getDayTradingBP().getResulting();

            deltaForexBP = validationData.getForexBP().getEffect();
            originalForexBP = validationData.getForexBP().getOriginal();
            resultingForexBP = validationData.getForexBP().getResulting();

            deltaFuturesMargin = validationData.getFuturesMargin().getEffect();
            originalFuturesMargin = validationData.getFuturesMargin().getOriginal();
            resultingFuturesMargin = validationData.getFuturesMargin().getResulting();

            regularFuturesBPEffect = validationData.getRegularFuturesBPEffect();
            futuresBPEffect = validationData.getFuturesBPEffect();
            futuresNetLiqReq = validationData.getFuturesNetLiqReq();
            futuresOptionsNetLiqReq = validationData.getFuturesOptionsNetLiqReq();
            futuresOptionsIraNetLiqReq = validationData.getFuturesIraNetLiqReq();

            // setForceValidationForPnrRiskiness(true) must be called before copyFrom. With the
            // flag false, the copy yields false even for a risky source, and the source is not
            // queried at all because && short-circuits.
            isPnrRisky = forceValidationForPnrRiskiness && validationData.isSingleOrderPnrRisky();

            // For sources without MarginResultAvailable, the three results keep whatever the
            // builder already held, the shared empty result by default. A null returned by such a
            // source is kept as null, unlike with the setters.
            if (validationData instanceof MarginResultAvailable) {
                marginResult = ((MarginResultAvailable) validationData).getMarginResult();
                futuresMarginResult = ((MarginResultAvailable) validationData).getFuturesMarginResult();
                forexMarginResult = ((MarginResultAvailable) validationData).getForexMarginResult();
            }

            return this;
        }

        /**
         * Each numeric setter wraps the plain double in a new MarginingBPNumber, replacing any
         * number copied earlier.
         */
        public Builder setDeltaOptionBP(double deltaBP) {
            deltaOptionBP = new MarginingBPNumber(deltaBP);
            return this;
        }

        public Builder setOriginalOptionBP(double originalBP) {
            originalOptionBP = new MarginingBPNumber(originalBP);
            return this;
        }

        public Builder setResultingOptionBP(double resultingBP) {
            resultingOptionBP = new MarginingBPNumber(resultingBP);
            return this;
        }

        public Builder setDeltaStockBP(double deltaBP) {
            deltaStockBP = new MarginingBPNumber(deltaBP);
            return this;
        }

        public Builder setOriginalStockBP(double originalBP) {
            originalStockBP = new MarginingBPNumber(originalBP);
            return this;
        }

        public Builder setResultingStockBP(double resultingBP) {
            resultingStockBP = new MarginingBPNumber(resultingBP);
            return this;
        }

        public Builder setDeltaDTBP(double deltaDTBP) {
            this.deltaDTBP = new MarginingBPNumber(deltaDTBP);
            return this;
        }

        public Builder setOriginalDTBP(double originalDTBP) {
            this.originalDTBP = new MarginingBPNumber(originalDTBP);
            return this;
        }

        public Builder setResultingDTBP(double resultingDTBP) {
            this.resultingDTBP = new MarginingBPNumber(resultingDTBP);
            return this;
        }

        public Builder setDeltaForexBP(double deltaBP) {
            deltaForexBP = new MarginingBPNumber(deltaBP);
            return this;
        }

        public Builder setOriginalForexBP(double originalBP) {
            originalForexBP = new MarginingBPNumber(originalBP);
            return this;
        }

        public Builder setResultingForexBP(double resultingBP) {
            resultingForexBP = new MarginingBPNumber(resultingBP);
            return this;
        }

        /**
         * Null is mapped to the shared empty result, so build never receives null through these
         * setters.
         */
        public Builder setMarginResult(MarginResult marginResult) {
            this.marginResult = marginResult != null ? marginResult : EMPTY_MARGIN_RESULT;
            return this;
        }

        public Builder setFuturesMarginResult(MarginResult futuresMarginResult) {
            this.futuresMarginResult = futuresMarginResult != null ? futuresMarginResult : EMPTY_MARGIN_RESULT;
            return this;
        }

        public Builder setForexMarginResult(MarginResult forexMarginResult) {
            this.forexMarginResult = forexMarginResult != null ? forexMarginResult : EMPTY_MARGIN_RESULT;
            return this;
        }

        public Builder setDeltaFuturesMargin(double deltaFuturesMargin) {
            this.deltaFuturesMargin = new MarginingBPNumber(deltaFuturesMargin);
            return this;
        }

        public Builder setOriginalFuturesMargin(double originalFuturesMargin) {
            this.originalFuturesMargin = new MarginingBPNumber(originalFuturesMargin);
            return this;
        }

        public Builder setResultingFuturesMargin(double resultingFuturesMargin) {
            this.resultingFuturesMargin = new MarginingBPNumber(resultingFuturesMargin);
            return this;
        }

        /**
         * Sets the flag directly and bypasses the force gate that copyFrom applies; calling it
         * after copyFrom overrides the copied value.
         */
        public Builder setIsPnrRisky(boolean isPnrRisky) {
            this.isPnrRisky = isPnrRisky;
            return this;
        }

        /**
         * Only affects a later copyFrom call; setting it after copying changes nothing already
         * copied.
         */
        public Builder setForceValidationForPnrRiskiness(boolean forceValidationForPnrRiskiness) {
            this.forceValidationForPnrRiskiness = forceValidationForPnrRiskiness;
            return this;
        }
    }
}
