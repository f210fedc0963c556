/*
 * Builds a submenu of roll orders for the selected balances. createActionMenu asks BestOrderSearch
 * for up to ten closing orders, then checks through a private InstrumentAgent that class data for
 * each leg's root is loaded. Missing roots are subscribed, and a disabled waiting entry is shown
 * meanwhile. Once all roots have data, either at once or in onInstrumentEvent, fillMenu asks
 * PositionRollModel for roll descriptions and adds one item per order. The agent, its context and
 * the action context live only from createActionMenu until fillMenu, and the single JMenu is
 * reused across calls.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.util.BestOrderSearch;
import com.fenvetro.tos.util.PositionRollModel;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PositionRollActionItem extends PositionActionItem implements InstrumentListener {

    private static final String WAITING_FOR_DATA = LocalizerHook.getString_u(
            "usermonitor.pstate.PositionRollActionItem.WaitingForData", "Waiting for data...");

    /**
     * One menu instance is reused for every call; its items are replaced each time.
     */
    private final JMenu menu;
    private ActionContext actionContext;
    private InstrumentAgent agent;
    private ContextDescriptor agentContext;
    /**
     * Roots still waiting for option series (option legs) or for underlyings (other legs);
     * hasAllInstruments checks both sets.
     */
    private Set<String> waitingOptionRoots;
    private Set<String> waitingOtherRoots;

    public PositionRollActionItem(String name, ActionKey orderActionKey) {
        super(PositionActionItem.builder()
                .setName(name)
                .setOrderActionKey(orderActionKey)
                .setOrderOriginAction(OrderOriginAction.POSITION_CREATE_ROLLING_ORDER));
        menu = UIName.set(new JMenu(name), "PositionRollActionItem.1");
    }

    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Releases any agent left over from an earlier menu whose data never arrived, before its
        // fields are replaced.
        clearTemporaryResources();
        this.actionContext = actionContext;
        // The agent gets its own child context so it can be detached as a unit in
        // clearTemporaryResources.
        agentContext = new ContextDescriptor(actionContext.getContextDescriptor());
        agent = new InstrumentAgent(agentContext);
        waitingOptionRoots = new HashSet<String>();
        waitingOtherRoots = new HashSet<String>();

        // Disabled placeholder shown until the roll orders are available
        JMenuItem waitingItem = UIName.set(new JMenuItem(WAITING_FOR_DATA), "PositionRollActionItem.2");
        waitingItem.setEnabled(false);

        menu.removeAll();
        menu.add(waitingItem);
        menu.setVisible(true);

        // Asks for up to 10 orders; with none found, no menu entry is returned at all.
        OrderData[] closingOrders = BestOrderSearch.createRollableOrderSearch().getBestOrders(
                actionContext.getBalances(), 10, true);

        if (closingOrders.length == 0) {
            return null;
        }

        subscribeForInstrumentClasses(closingOrders);

        // When all data is already cached the menu is filled at once; otherwise the listener fills
        // it later while the waiting entry shows.
        if (waitingOptionRoots.isEmpty() && waitingOtherRoots.isEmpty()) {
            fillMenu();
        } else {
            agent.setListener(this);
        }

        // Applies the current look and feel to a menu that is not yet in a component tree.
        LAFAwareUtil.updateUIWhenNotInTree(menu);
        return menu;
    }

    private void subscribeForInstrumentClasses(OrderData[] closingOrders) {
        for (int i = 0; i < closingOrders.length; ++i) {
            for (OrderLeg leg : closingOrders[i].getLegs()) {
                Instrument legInstrument = leg.getInstrument();
                // Option legs are keyed by their underlying symbol and other legs by their root
                // symbol, so an option on XYZ waits on the XYZ class.
                String rootSymbol = legInstrument.isOption() ? legInstrument.getUnderlyingSymbol()
                        : legInstrument.getRootSymbol();
                InstrumentClass ic = agent.getInstrumentClass(rootSymbol);
                // Option roots need series data, and continue skips the underlyings check for
                // them.
                if (legInstrument.isOption() && (ic == null || ic.getOptionSerieses().isEmpty())) {
                    waitingOptionRoots.add(rootSymbol);
                    agent.addSubscription(InstrumentAgent.getClassSymbol(rootSymbol));
                    continue;
                }
                if (ic == null || ic.getUnderlyings().isEmpty()) {
                    waitingOtherRoots.add(rootSymbol);
                    agent.addSubscription(InstrumentAgent.getClassSymbol(rootSymbol));
                }
            }
        }
    }

    private void fillMenu() {
        AccountKey accountKey;
        // The model gets an account key only when exactly one account is in the context; with
        // several it gets null.
        if (actionContext.getAccountKeys().size() == 1) {
            accountKey = actionContext.getAccountKeys().get(0);
        } else {
            accountKey = null;
        }
        ContextDescriptor cd = actionContext.getContextDescriptor();
        UserPassport passport = UserPassportProperty.lookup(cd);

        menu.removeAll();

        PositionRollModel model = new PositionRollModel(passport, accountKey, agent, new FuturesSpreadAgent(
                agentContext), actionContext.getBalances());

        PositionsSubgroup subgroup = PositionsSubgroupUiUtils.getSubgroup(actionContext);
        for (final PositionRollModel.RollOrderDescription rollingOrder : model.getRollOrderDescriptions()) {
            // Each item's listener captures its own order and the local cd, which stay usable
            // after the temporary state is cleared below.
            final OrderDataNode order = createTrackedOrder(rollingOrder.getOrder(), cd);
            order.setSubgroup(subgroup);
            JMenuItem item = menu.add(rollingOrder.getDescription());
            item.addActionListener(e -> {
                // At click time every order is marked closing except those on a forex underlying.
                if (!order.getUnderlyingInstrument().isForex()) {
                    order.setClosing(true);
                }
                ActionRegistry.executeAction(cd, orderActionKey, order);
            });
        }
        // With no roll orders the submenu hides itself instead of showing empty; otherwise the
        // popup is repacked because its items changed after display.
        if ((menu.getPopupMenu() == null) || (menu.getPopupMenu().getComponentCount() == 0)) {
            menu.setVisible(false);
        } else {
            menu.getPopupMenu().pack();
        }
        // Removes the agent listener and drops the temporary state once the menu is built.
        clearTemporaryResources();
    }

    /**
     * Runs on each instrument update but fills the menu only when every awaited root is complete.
     */
    public void onInstrumentEvent(InstrumentEvent e) {
        if (hasAllInstruments()) {
            fillMenu();
        }
    }

    private void clearTemporaryResources() {
        // A null agentContext means no temporary state is held.
        if (agentContext == null)
            return;
        agent.removeListener();
        agentContext.detachFromParent();
        actionContext = null;
        agent = null;
        agentContext = null;
    }

    /**
     * Returns false at the first root still lacking its data: series for option roots, underlyings
     * for the others.
     */
    private boolean hasAllInstruments() {
        for (String symbol : waitingOptionRoots) {
            InstrumentClass ic = agent.getInstrumentClass(symbol);
            if (ic == null || ic.getOptionSerieses().isEmpty()) {
                return false;
            }
        }
        for (String symbol : waitingOtherRoots) {
            InstrumentClass ic = agent.getInstrumentClass(symbol);
            if (ic == null || ic.getUnderlyings().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
