/*
 * Resolves a typed futures symbol to the contract whose data is shown: a product symbol is
 * replaced by its reference contract, and any other symbol is used as it is. Two
 * ObservableInstrument objects are chained. The first watches the typed symbol and re-points the
 * second whenever its data changes. Only the second reports to the outside listener, so callers
 * are notified about the contract and not about the product.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Optional;

public class ObservableFuturesContract {

    private final ObservableInstrument futures;
    private final ObservableInstrument contract;

    public ObservableFuturesContract(ContextDescriptor cd, Runnable changeListener) {
        this.futures = new ObservableInstrument(cd, this::updateContract);
        this.contract = new ObservableInstrument(cd, changeListener);
    }

    public void setSymbol(String symbol) {
        futures.setSymbol(symbol);
        // Changing the subscription fires no event by itself, so the contract is re-resolved right
        // away from whatever the agent already holds.
        updateContract();
    }

    public String getSymbol() {
        return futures.getSymbol();
    }

    /**
     * Returns <tt>true</tt> if the instrument represents futures product.
     */
    public boolean isProduct() {
        return futures.getValue()
            .map(Instrument::isProduct)
            .orElse(false);
    }

    private void updateContract() {
        contract.setSymbol(getContractSymbol().orElse(null));
    }

    private Optional<String> getContractSymbol() {
        return futures.getValue().map(this::extractContractSymbol);
    }

    private String extractContractSymbol(Instrument futures) {
        if (futures.isProduct()) {
            // The contract has not been explicitly specified, use the reference contract
            return futures.getRefSymbol();
        }
        return futures.getSymbol();
    }

    public Optional<Instrument> getValue() {
        return contract.getValue();
    }

}
