/*
 * Lists one QSheetPositionStatementDropDown per position symbol that matches the symbol selected
 * in the context for the current account. A rebuild runs on a symbol property change, on a hard
 * reset of the current account, or on a root-instrument or instrument-class update for a shown
 * symbol. Soft account updates only recalculate the dropdowns whose symbol is affected. The
 * constructor only subscribes, so nothing is shown until the first event arrives.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pstate.PositionStatementSizeModel;
import com.fenvetro.tos.ui.user.util.Rebuildable;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Show QSheet position statement for single selected symbol.
 */ 
public class PositionsPanel extends PanelList implements PropertyListener, AccountListener, InstrumentListener, Rebuildable {

    private final ContextDescriptor cd;
    private final PositionStatementSizeModel sizeModel;

    private final InstrumentAgent instrument_agent;
    private final SingleAccountAgent account_agent;

    /**
     * These two lists are parallel and sorted by symbol, with panels.get(i) showing
     * symbols.get(i). Both are refilled by every rebuild.
     */
    private final ArrayList<String>                         symbols   = new ArrayList<>();
    private final ArrayList<QSheetPositionStatementDropDown> panels   = new ArrayList<>();

    public PositionsPanel(ContextDescriptor cd, PositionStatementSizeModel sizeModel) {
        this.cd = cd;
        this.sizeModel = sizeModel;

        instrument_agent = new InstrumentAgent(cd);
        instrument_agent.setListener(this);
        // An account counts as current when the current account key isReferTo its key, the same
        // test accountChanged repeats.
        account_agent = new SingleAccountAgent(cd, account ->
            CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        account_agent.setListener(this);
        cd.addListener(SymbolProperty.KEY, this);
    }

    // ------------------------- AccountListener -------------------------

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            return;
        if (hard_reset) {
            rebuild();
            return;
        }
        // Only dropdowns whose symbol appears in affected_symbols are recalculated. The rest keep
        // their state.
        for (int i = 0; i < panels.size(); i++)
            if (affected_symbols.contains(panels.get(i).getSymbol()))
                panels.get(i).recalculatePosition();
    }

    // ------------------------- InstrumentListener -------------------------

    public void onInstrumentEvent(InstrumentEvent e) {
        // Other event types are ignored, and a single rebuild covers all shown symbols named in
        // the event.
        if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
            for (String symbol : e.getSymbols())
                if (symbols.contains(symbol)) {
                    rebuild();
                    return;
                }
    }

    // ------------------------- PropertyListener -------------------------

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY)
            rebuild();
    }

    // ------------------------- Rebuildable  -------------------------

    public void rebuild() {
        symbols.clear();
        panels.clear();
        String symbol = SymbolProperty.KEY.getValue(cd);
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account != null) {
            // Hidden positions are skipped. A position matches when its underlying's root symbol
            // or own symbol equals the selected symbol, and the underlying's symbol is what gets
            // listed. For example, selecting a root shows one row per matching underlying symbol
            // with that root.
            for (Position p : account.getTotalPositions().values()) {
                if (p.isHidden())
                    continue;
                Instrument instrument = p.getUnderlying().getInstrument();
                if (instrument.getRootSymbol().equals(symbol) || instrument.getSymbol().equals(symbol))
                    symbols.add(instrument.getSymbol());
            }
        }
        // When nothing matches, the selected symbol itself is shown, but only if an account exists
        // and a symbol is selected.
        if (symbols.isEmpty() && account != null && symbol != null)
            symbols.add(symbol);
        // Sorting keeps row order stable, so existing children are reused at the same index across
        // rebuilds.
        Collections.sort(symbols);
        Component[] components = getComponents();
        for (int i = 0; i < symbols.size(); i++) {
            String s = symbols.get(i);
            QSheetPositionStatementDropDown dropdown;
            // Existing children are reused by position and cast directly, so only dropdowns may
            // ever be added to this panel.
            if (i >= components.length) {
                // Each new dropdown gets its own copy of the context.
                this.add(dropdown = UIName.set(new QSheetPositionStatementDropDown(new ContextDescriptor(cd), sizeModel), "PositionsPanel.1")); // wraps it into its own cd
            } else
                dropdown = (QSheetPositionStatementDropDown) components[i];
            dropdown.rebuild(s);
            panels.add(dropdown);
        }
        // Surplus dropdowns release their context before removal.
        for (int i = symbols.size(); i < components.length; i++) {
            ((QSheetPositionStatementDropDown) components[i]).disposeCD();
            this.remove(components[i]);
        }
        // The instrument subscription is replaced with exactly the symbols now shown, which is
        // what onInstrumentEvent matches against.
        instrument_agent.setSubscription(new HashSet<>(symbols));
    }

}
