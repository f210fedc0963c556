/*
 * Shows a short badge with the borrow status of the instrument in the current context, and keeps a
 * borrow-feed subscription that follows both the instrument and the current account. When an
 * instrument is resolved or the account changes, the code goes through setNewSubscription. That
 * method stores the instrument, subscribes the borrow agent to its underlying symbol under the
 * account's identity, and then repaints. A symbol change, a hard account reset or a borrow update
 * only repaints. Repainting asks a view strategy, chosen by clearing firm, to turn the instrument
 * and a lazily fetched BorrowInfo into a BorrowLabel. The switch then maps that BorrowLabel to
 * visibility, text, tooltip and colors.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.acttrader.GuiInstrumentResolver;
import com.fenvetro.tos.ui.user.acttrader.InstrumentResolver;
import com.fenvetro.tos.ui.user.borrow.BorrowInfoViewStrategy;
import com.fenvetro.tos.ui.user.borrow.BorrowLabel;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AnyAccountAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowInfoListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * A label that displays borrow status for a particular instrument.
 * It has three possible states: easy to borrow, hard to borrow and not available for borrow.
 * In this component we also subscribe to borrow feed.
 */
public class EasyToBorrowLabel extends FlatLabel implements PropertyListener, InstrumentResolver.Listener, AccountListener, BorrowInfoListener {
    /**
     * The HTB getter colors both the not-borrowable and hard-to-borrow states. The default getter
     * colors the easy and empty states. The raw cast makes the foreground-label getter fit the
     * ComponentColorScheme-typed field.
     */
    private static final ResourceGetter<ComponentColorScheme> HTB_COLOR_SCHEME_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_137, ColorKey.B_229);
    private static final ResourceGetter<ComponentColorScheme> DEFAULT_COLOR_SCHEME_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    /**
     * These are the localized badge texts, with built-in fallbacks. Each one pairs with the
     * tooltip of the same state below.
     */
    private static final String NTB_LABEL = getString_u("userbase.qsheet.EasyToBorrowLabel.NtbLabel", "NTB");
    private static final String HTB_LABEL = getString_u("userbase.qsheet.EasyToBorrowLabel.HtbLabel", "HTB");
    private static final String ETB_LABEL = getString_u("userbase.qsheet.EasyToBorrowLabel.EtbLabel", "ETB");

    private static final String NTB_TOOLTIP = getString_u("userbase.qsheet.EasyToBorrowLabel.NtbTooltip", "Not available to borrow");
    private static final String HTB_TOOLTIP = getString_u("userbase.qsheet.EasyToBorrowLabel.HtbTooltip", "Hard to Borrow");
    private static final String ETB_TOOLTIP = getString_u("userbase.qsheet.EasyToBorrowLabel.EtbTooltip", "Easy to Borrow");

    private final ContextDescriptor cd;
    private final BorrowAgent borrowAgent;

    /**
     * Holds the last instrument set through setNewSubscription. It is null before the first
     * resolve and after the symbol is removed. updateLabel treats null as "nothing to show".
     */
    private Instrument currentInstrument;

    public EasyToBorrowLabel(ContextDescriptor cd) {
        this.cd = cd;
        // The agent is assigned before any listener is registered, because every listener path can
        // reach setNewSubscription or updateLabel, which use it.
        borrowAgent = new BorrowAgent(cd);

        borrowAgent.setListener(this);
        // The account agent is created only to route accountChanged callbacks to this label.
        new AnyAccountAgent(cd).setListener(this);

        // We subscribe to instrument changes
        new GuiInstrumentResolver(cd, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        // The raw PropertyKey cast lets this label register as a plain PropertyListener for the
        // account key.
        cd.addAndFireListener((PropertyKey) CurrentAccountProperty.KEY, this);
    }

    /**
     * First resolves the account identity, which is null when there is no current account. It then
     * subscribes to a one-element set holding the instrument's underlying symbol, or to an empty
     * set when the instrument is null. The label repaints at once, so it never shows state from
     * the previous instrument.
     */
    private void setNewSubscription(Instrument currentInstrument) {
        this.currentInstrument = currentInstrument;
        Account account = AccountAgent.getCurrentAccount(cd);
        AccountIdentity identity = account == null ? null : account.getIdentity();
        if (currentInstrument != null) {
            // The subscription uses the underlying symbol, not the instrument's own symbol. The
            // lookup in updateLabel uses the same key, and both must stay in step for updates to
            // be found.
            borrowAgent.setBorrowSubscription(identity, Collections.singleton(currentInstrument.getUnderlyingSymbol()));
        } else {
            borrowAgent.setBorrowSubscription(identity, Collections.emptySet());
        }
        updateLabel();
    }

    private void updateLabel() {
        Account account = AccountAgent.getCurrentAccount(cd);
        // The clearing firm comes from the current account through wrapDefault, even when the
        // account is null. The strategy and the lookup below both depend on it.
        ClearingFirm firm = BorrowCentral.wrapDefault(account);
        if (currentInstrument == null) {
            updateLabel(BorrowLabel.EMPTY);
            return; // not subscribed, no info to display
        }
        BorrowInfoViewStrategy viewStrategy = BorrowInfoViewStrategy.getViewStrategy(cd, firm);
        // The supplier defers the borrow lookup until the strategy asks for it. It reads
        // currentInstrument when it runs, not when it is built.
        Supplier<BorrowInfo> borrowInfoSupplier = () -> BorrowAgent.getBorrowInfo(cd, firm, currentInstrument.getUnderlyingSymbol());
        BorrowLabel borrowLabel = viewStrategy.getBorrowLabel(currentInstrument, borrowInfoSupplier);
        updateLabel(borrowLabel);
    }

    private void updateLabel(BorrowLabel borrowLabel) {
        // EMPTY hides the label, clears its text and tooltip, and resets the colors to default, so
        // a later state starts from neutral colors. A BorrowLabel value not listed here leaves the
        // label as it was.
        switch (borrowLabel) {
            case EMPTY:
                setVisible(false);
                setText(null);
                setToolTipText(null);
                setColorSchemeGetter(DEFAULT_COLOR_SCHEME_GETTER);
                break;
            case NOT_BORROW:
                setVisible(true);
                setText(NTB_LABEL);
                setToolTipText(NTB_TOOLTIP);
                setColorSchemeGetter(HTB_COLOR_SCHEME_GETTER);
                break;
            case HARD:
                setVisible(true);
                setText(HTB_LABEL);
                setToolTipText(HTB_TOOLTIP);
                setColorSchemeGetter(HTB_COLOR_SCHEME_GETTER);
                break;
            case EASY:
                setVisible(true);
                setText(ETB_LABEL);
                setToolTipText(ETB_TOOLTIP);
                setColorSchemeGetter(DEFAULT_COLOR_SCHEME_GETTER);
                break;
        }
    }

    /**
     * A newly resolved instrument, null included, always replaces the subscription.
     */
    @Override
    public void onInstrumentResolve(Instrument instrument) {
        setNewSubscription(instrument);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A null symbol means the symbol was removed, so the subscription is dropped. Any other
        // symbol change only repaints, and the subscription is left to onInstrumentResolve.
        if (key == SymbolProperty.KEY) {
            if (SymbolProperty.KEY.getValue(cd) == null) {
                // special case for symbol removed
                setNewSubscription(null);
            } else {
                updateLabel();
            }
        } else if (key == CurrentAccountProperty.KEY || key == AccountCentral.KEY) {
            setNewSubscription(currentInstrument);
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets repaint. Other account changes do not affect the badge here.
        if (hardReset) {
            updateLabel();
        }
    }

    /**
     * The whole label is repainted for any change batch, whichever symbols the map holds.
     */
    public void borrowInfoUpdated(Map<String, BorrowInfo> changes) {
        updateLabel();
    }
}
