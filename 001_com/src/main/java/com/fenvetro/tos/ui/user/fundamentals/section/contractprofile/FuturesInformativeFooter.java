/*
 * Shows a short text on how a futures contract is exited, chosen by whether the contract settles
 * in cash or by physical delivery. The observable contract calls update whenever its value
 * changes. update derives the settlement type, and the panel is rebuilt only when that type
 * changes. cashSettled has three states: null means no contract is known and the panel stays
 * empty. Export lines come from the same choice as the screen text.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.futures.ObservableFuturesContract;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Panel below the main table that provide human-readable details for the current contract.
 */
class FuturesInformativeFooter extends JPanel {
    private static final String PHYSICAL_DESCRIPTION = LocalizerHook
        .getString_u("userbase.fundamentals.section.contractprofile.InformativeFooter.PhysicalDescription",
            "Client out: 2 business days before first notice date or 1 business day before last trade date, whichever comes first.\n" +
            "Broker out: 1 business day before first notice date or last trade date, which comes first.");
    private static final String CASH_DESCRIPTION = LocalizerHook
        .getString_u("userbase.fundamentals.section.contractprofile.InformativeFooter.CashDescription",
            "Client out: last trade date.\n" +
            "Broker out: last trade date.");

    private final ObservableFuturesContract instrument;
    private final FuturesSettlementCalculator settlementCalculator = new FuturesSettlementCalculator();
    /**
     * Null until a contract is known; both rebuild and getFooterLines read it, so the screen and
     * the export show the same text.
     */
    private Boolean cashSettled;

    public FuturesInformativeFooter(ContextDescriptor cd) {
        setLayout(new BorderLayout());
        // The callback may fire later, as contract data arrives; the call below handles the state
        // at construction.
        instrument = new ObservableFuturesContract(cd, this::update);
        update();
    }

    public void setSymbol(String symbol) {
        instrument.setSymbol(symbol);
        update();
    }

    @NonNls
    @NotNull
    List<String> getFooterLines() {
        List<String> lines = new ArrayList<>();
        // Splits the chosen text at line breaks, so the default cash text gives two lines; with no
        // known settlement the list is empty.
        withDescription(description -> lines.addAll(Arrays.asList(description.split("\n"))));
        return lines;
    }

    private void update() {
        // FuturesSettlementCalculator counts a contract as cash when its first delivery day is
        // zero; no contract value maps to null.
        setCashSettled(instrument.getValue().map(settlementCalculator::isCash).orElse(null));
    }

    private void setCashSettled(Boolean newCashSettled) {
        // Objects.equals treats two nulls as equal, so repeated updates with no contract, or with
        // an unchanged type, skip the rebuild.
        if (Objects.equals(cashSettled, newCashSettled))
            return;

        cashSettled = newCashSettled;
        rebuild();
    }

    private void rebuild() {
        // Old content is removed first; when the type becomes null, nothing is added back and the
        // panel is left empty.
        removeAll();
        withDescription(description -> add(createContent(description), BorderLayout.CENTER));
    }

    private void withDescription(@NotNull Consumer<String> consumer) {
        if (cashSettled != null)
            consumer.accept(cashSettled ? CASH_DESCRIPTION : PHYSICAL_DESCRIPTION);
    }

    private JComponent createContent(String description) {
        JPanel panel = new JPanel(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(1));
        panel.add(new MultilineLabel(description));
        return panel;
    }
}
