/*
 * Shows a trading icon followed by quantity labels for the current symbol, drawn from the current
 * account's position or its working orders depending on the position flag. A TradingIconsAgent
 * supplies IconData per instrument; update fetches it, and updatePanel rebuilds the children and
 * lets IconData add quantity labels through processor. Rebuilds follow account changes, agent
 * updates for the current account and instrument resolution from the symbol; a cleared symbol
 * shows IconData.NONE. The icon label carries an action provider that opens trade or order views
 * for the instrument's balances.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.IconData;
import com.fenvetro.tos.ui.user.centrals.TradingIconsAgent;
import com.fenvetro.tos.ui.user.centrals.TradingIconsListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.util.GadgetMaximizeActionItem;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The <code>IndicatorControlPanel</code> is panel that encapsulates position or order blotter
 * indicators
 */
public class IndicatorControlPanel extends JPanel
    implements PropertyListener, InstrumentResolver.Listener, TradingIconsListener
{
    /**
     * Localized text shown in the zero label when IconData reports it as empty.
     */
    public static final String NONE = LocalizerHook.getString_u("userbase.acttrader.IndicatorControlPanel.None", "None");
    private final ContextDescriptor cd;
    private final InstrumentResolver instrumentResolver;
    private final TradingIconsAgent iconsAgent;
    /**
     * Selects position mode over working-order mode for the icon, the agent type and the icon's
     * action.
     */
    private final boolean position;
    /**
     * Last non-null instrument passed to update; getFilteredOrders matches order legs against it.
     */
    private Instrument instrument;

    private final CustomLabel iconLabel;
    private final CustomLabel posQtyLabel;
    private final CustomLabel negQtyLabel;
    private final CustomLabel zeroQtyLabel;

    /**
     * Each callback sets its label's text and appends it after the icon, so the labels appear in
     * the order IconData calls them; updatePanel's removeAll clears them first.
     */
    private final IconData.Processor processor = new IconData.Processor() {
        @Override
        public void processZeroQty(boolean empty) {
            zeroQtyLabel.setText(empty ? NONE : "0");
            add(zeroQtyLabel);
        }

        @Override
        public void processPositiveQty(double qty) {
            posQtyLabel.setText(CommonFormatters.formatQuantity(qty));
            add(posQtyLabel);
        }

        @Override
        public void processNegativeQty(double qty) {
            negQtyLabel.setText(CommonFormatters.formatQuantity(qty));
            add(negQtyLabel);
        }
    };

    public IndicatorControlPanel(ContextDescriptor cd, boolean position) {
        // No insets or gaps, and the contents are centred.
        super(new MigLayout("insets 0, gap 0, align center"));
        this.cd = cd;
        this.position = position;

        // init labels
        this.iconLabel = UIName.set(new CustomLabel(), "IndicatorControlPanel.1");
        this.posQtyLabel = UIName.set(new CustomLabel(), "IndicatorControlPanel.2");
        this.negQtyLabel = UIName.set(new CustomLabel(), "IndicatorControlPanel.3");
        this.zeroQtyLabel = UIName.set(new CustomLabel(), "IndicatorControlPanel.4");

        // set color schemes
        this.negQtyLabel.setColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getDownColorSchemeGetter());
        this.posQtyLabel.setColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getUpColorSchemeGetter());
        this.zeroQtyLabel.setColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getNeutralColorSchemeGetter());

        // init agent
        TradingIconsAgent.Type type = position ? TradingIconsAgent.Type.POSITION : TradingIconsAgent.Type.WORKING_ORDERS;
        // Agent callbacks arrive in iconsUpdated.
        this.iconsAgent = new TradingIconsAgent(cd, type);
        this.iconsAgent.setListener(this);

        // init resolver. Report updates on symbol value change.
        this.instrumentResolver = new GuiInstrumentResolver(cd, this, true);

        // prop context listeners
        cd.addListener((PropertyKey) CurrentAccountProperty.KEY, this);
        // Only the symbol listener is registered through addAndFireListener; propertyFired acts on
        // the symbol only when it is null, because non-null symbols reach update through
        // onInstrumentResolve.
        cd.addAndFireListener(SymbolProperty.KEY, this);

        // install an action provider
        ActionController.install(iconLabel, createActionProvider());
        ActionRegistry.registerAction(cd, GadgetMaximizeActionItem.GADGET_MAXIMIZE_KEY, null);
    }

    /**
     * A null instrument leaves the display unchanged. The instrument is stored before the icon
     * lookup, so it is kept even when the agent has no IconData for it yet.
     */
    private void update(Instrument instrument) {
        if (instrument == null)
            return;
        this.instrument = instrument;

        IconData iconData = iconsAgent.getIconData(instrument);
        if (iconData == null)
            return;
        updatePanel(iconData);
    }

    private void updatePanel(IconData iconData) {
        // Clears the previous icon and quantity labels so only the new set remains.
        removeAll();

        Icon icon = position ? iconData.getPositionIcon() : iconData.getOrderIcon();
        iconLabel.setIcon(icon);
        add(iconLabel);

        iconData.process(processor);
        Util.trueRepaint(this);
    }


    @Override
    public void propertyFired(PropertyKey<?> key) {
        // An account change keeps the same symbol, so the instrument already resolved is looked up
        // again for the new account.
        if (key == CurrentAccountProperty.KEY) {
            update(instrumentResolver.getInstrument());
        } else if (key == SymbolProperty.KEY && SymbolProperty.KEY.getValue(cd) == null) {
            updatePanel(IconData.NONE);
        }
    }

    @Override
    public void iconsUpdated(Collection<Integer> accountIds) {
        // Only a batch that includes the current account refreshes the panel.
        for (int accountId : accountIds) {
            if (accountId == CurrentAccountProperty.KEY.getAccountId(cd)) {
                update(instrumentResolver.getInstrument());
            }
        }
    }

    @Override
    public void onInstrumentResolve(Instrument instrument) {
        update(instrument);
    }

    private ActionProvider createActionProvider() {
        return new ActionProvider() {
            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
                Instrument instrument = instrumentResolver.getInstrument();

                if (instrument == null)
                    return null;

                Account account = AccountAgent.getCurrentAccount(cd);
                if (account == null)
                    return null;

                List<Balance> balances = new ArrayList<>();

                // Collects this instrument's balance from each position of the account, skipping
                // positions that have none.
                for (Position position : account.getTotalAllPositions()) {
                    Balance balance = position.findBalance(instrument);
                    if (balance != null) {
                        balances.add(balance);
                    }
                }

                // Position mode passes the balances directly for viewing trades; order mode passes
                // a two-element list of the balances and the working orders on this instrument.
                if (IndicatorControlPanel.this.position)
                    return new ActionContext(cd, ActionGroup.POSITION, PositionActionItem.VIEW_TRADES, balances, null, me);
                else {
                    List<Object> contextData = new ArrayList<>();
                    contextData.add(balances);
                    contextData.add(getFilteredOrders(account.getOrderBook().getWorkingOrders()));
                    return new ActionContext(cd, ActionGroup.ORDER, PositionActionItem.VIEW_ORDERS, contextData, null, me);
                }
            }
        };
    }

    /**
     * Keeps orders that have a leg on the instrument stored by update, not on the one the resolver
     * reports now.
     */
    private List<OrderData> getFilteredOrders(List<OrderData> orderDataList) {
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : orderDataList) {
            for (OrderLeg leg : order.getLegs()) {
                if (leg.getInstrument().equals(instrument)) {
                    result.add(order);
                }
            }
        }
        return result;
    }
}
