package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;

/**
 * Analysis inputs for an instrument, possibly chained to a parent. getRootParameters returns the
 * top of the chain.
 */
public interface AnalysisParameters {
    AnalysisParameters getParent();

    AnalysisParameters getRootParameters();

    double getBeta();

    double getYield();

    double getImpliedYield(Instrument instrument);

    double getTheoYield(Instrument instrument);

    double getPrice();

    double getBidPrice();

    double getAskPrice();

    boolean isPriceFixed();

    double getVolAdjustment();

    boolean isVolAdjusted();

    boolean isVolAdjustmentFixed();

    double getVolDefault();

    double getExercisePrice();

    boolean isExercisePriceFixed();

    /**
     * TheoInterest is a contract-specific value used to use arb-free prices in margining.
     * @param instrument instrument
     * @return theoInterest
     */
    double getTheoInterest(Instrument instrument);

    /**
     * In most cases, instrument is not necessary for isArbFree because it could depend on underlying only. But for
     * simplicity of computations we pass instrument into most parameter methods and here instrument may be needed.
     *
     * @param instrument instrument
     * @return arb-free flag for the instrument
     */
    boolean isArbFree(Instrument instrument);

    double getEprUpper(Instrument instrument);

    double getEprLower(Instrument instrument);

    double getVolatility(Instrument instrument);

    double getInterestRate(Instrument instrument);

    OptionSeriesVolatility getOptionSeriesVolatility(Instrument instrument);

    /**
     * Overrides one of the values named by Value. Implementations may refuse; the snapshot always
     * throws.
     */
    void setValue(Value param, double v);

    /**
     * Settable parameters. Each index is a fixed position from 0 to 2.
     */
    enum Value {
        PARAM_PRICE(0),
        PARAM_VOL_ADJUSTMENT(1),
        PARAM_EXERCISE_PRICE(2);

        private final int index;

        Value(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
