/*
 * Computes the display strings for a futures specification from two live sources: the resolved
 * futures contract and quote-based symbol information for that contract. Each source calls update
 * when it changes. update recomputes every string, then stores and announces them only when
 * something differs, and finally points the quote source at the contract that is actually shown. A
 * setSymbol call therefore flows from typed symbol to resolved contract, strings, listener and
 * quote subscription. A later quote update loops back through update to fill in the tick fields.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.SymbolInformation;
import com.fenvetro.tos.ui.user.fundamentals.section.contractprofile.FuturesSettlementCalculator;

import java.util.Objects;

/**
 * The model of futures product specification.
 */
class SpecificationModel {

    private static final String YES_VALUE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationModel.YesValue",  "Yes");
    private static final String NO_VALUE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationModel.NoValue",  "No");
    private static final String PHYSICAL_VALUE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationModel.PhysicalValue",  "Physical");
    private static final String CASH_VALUE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationModel.CashValue",  "Cash");

    private final ObservableFuturesContract instrument;
    private final ObservableSymbolInformation symbolInformation;
    private final Runnable changeListener;
    private final FuturesSettlementCalculator settlementCalculator = new FuturesSettlementCalculator();

    /**
     * Every displayed value starts as "-", the same placeholder the calc methods return when data
     * is missing.
     */
    private String productSymbol = "-";
    private String instrumentSymbol = "-";
    private String multiplier = "-";
    private String tickValue = "-";
    private String minimumTick = "-";
    private String settlement = "-";
    private String tosOptionable = "-";

    public SpecificationModel(ContextDescriptor cd, Runnable changeListener) {
        this.changeListener = changeListener;
        this.instrument = new ObservableFuturesContract(cd, this::update);
        this.symbolInformation = new ObservableSymbolInformation(cd, this::update);
    }

    public void setSymbol(String symbol) {
        // The contract resolver fires no event for its own symbol change, so update is called
        // directly afterwards.
        instrument.setSymbol(symbol);
        update();
    }

    public String getProductSymbol() {
        return productSymbol;
    }

    public String getMultiplier() {
        return multiplier;
    }

    public String getTickValue() {
        return tickValue;
    }

    public String getMinimumTick() {
        return minimumTick;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getTosOptionable() {
        return tosOptionable;
    }

    private void update() {
        String newProductSymbol = calcProductSymbol();
        // The typed symbol is compared too. Switching between symbols whose strings happen to be
        // identical still counts as a change and re-targets the quote subscription below.
        String newInstrumentSymbol = instrument.getSymbol();
        String newMultiplier = calcMultiplier();
        String newTickValue = calcTickValue();
        String newMinimumTick = calcMinimumTick();
        String newSettlement = calcSettlement();
        String newTosOptionable = calcTosOptionable();
        // Returning early when nothing differs keeps the table from refreshing needlessly. It also
        // ends the re-entry that happens when symbolInformation.setSymbol(null) runs update
        // directly.
        if (Objects.equals(productSymbol, newProductSymbol) &&
            Objects.equals(multiplier, newMultiplier) &&
            Objects.equals(tickValue, newTickValue) &&
            Objects.equals(minimumTick, newMinimumTick) &&
            Objects.equals(settlement, newSettlement) &&
            Objects.equals(tosOptionable, newTosOptionable) &&
            Objects.equals(instrumentSymbol, newInstrumentSymbol)) {
            return;
        }
        this.productSymbol = newProductSymbol;
        this.instrumentSymbol = newInstrumentSymbol;
        this.multiplier = newMultiplier;
        this.tickValue = newTickValue;
        this.minimumTick = newMinimumTick;
        this.settlement = newSettlement;
        this.tosOptionable = newTosOptionable;
        // All fields are assigned before the listener runs, so anything it reads sees one
        // consistent set; the quote source is re-targeted only after that.
        changeListener.run();
        symbolInformation.setSymbol(getInformationSymbol());
    }

    /**
     * For a product symbol, quotes are requested for the resolved reference contract, or for null
     * while that contract is still unknown. For a contract symbol, quotes are requested for the
     * typed symbol itself, even before its instrument data arrives.
     */
    private String getInformationSymbol() {
        if (instrument.isProduct()) {
            // The contract has not been explicitly specified - use the reference contract for calculations
            return instrument.getValue().map(Instrument::getSymbol).orElse(null);
        }
        return instrument.getSymbol();
    }

    private String calcProductSymbol() {
        // Reads the resolved contract, so a product symbol shows the root of its reference
        // contract.
        return instrument.getValue()
            .map(Instrument::getRootSymbol) // futures product symbol
            .orElse("-");
    }

    private String calcMultiplier() {
        return instrument.getValue()
            .map(Instrument::getDV)
            .map(DoubleFormat.DV::format)
            .orElse("-");
    }

    private String calcTickValue() {
        // An empty tick value string from SymbolInformation is shown as "-", the same as when
        // there is no quote at all.
        return symbolInformation.getValue()
            .map(SymbolInformation::getTickValueStr)
            .filter(v -> !v.isEmpty())
            .orElse("-");
    }

    private String calcMinimumTick() {
        return symbolInformation.getValue()
            .map(SymbolInformation::getTickSizeStr)
            .filter(v -> !v.isEmpty())
            .orElse("-");
    }

    private String calcSettlement() {
        // FuturesSettlementCalculator decides cash or physical settlement for the contract
        // instrument, and the result maps to the localized Cash or Physical label.
        return instrument.getValue()
            .map(settlementCalculator::isCash)
            .map(cashSettled -> cashSettled ? CASH_VALUE : PHYSICAL_VALUE)
            .orElse("-");
    }

    private String calcTosOptionable() {
        return calcTosOptionable(instrument);
    }

    /**
     * Static and package-visible, so it can be applied to any ObservableFuturesContract.
     * Optionability comes from the tradeability of the contract's root instrument and gives Yes,
     * No, or "-" when there is no data.
     */
    static String calcTosOptionable(ObservableFuturesContract instrument) {
        return instrument.getValue()
            .map(instValue -> instValue.getRootInstrument().getTradeability().allowOptionsTrade())
            .map(optionable -> optionable ? YES_VALUE : NO_VALUE)
            .orElse("-");
    }

}
