/*
 * Hosts the order editor, an optional snap-ticket editor and the saved-orders panel as tabs of one
 * collapsible configurable panel, and keeps them in step with context properties. Property events
 * drive it: the current user rebuilds the tab set, and loaded user properties choose once whether
 * the snap ticket starts selected. Account changes and editor data changes enable or disable the
 * snap-ticket tab, and the end of sync-property loading replaces the saved orders with
 * deserialized ones. Each switch between the two editors is written back to the user properties,
 * and the symbols of all editor orders are reported to symbol watchers.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderGroupsSerialization;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.panel.TabbedPaneWithRightComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.oblotter.SavedOrdersPanel;
import com.fenvetro.tos.ui.user.oblotter.SavedOrdersTable;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.util.ActiveSymbolProvider;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

public class OrderEntryAndSavedPanel extends ConfigurableDropDownPanel
        implements PropertyListener, ConfigurableLayout, OrderEditorListener, ActiveSymbolProvider, ChangeListener {
    private static final String TITLE_TEXT =
            LocalizerHook.getString_u("userbase.oeditor.OrderEntryAndSavedPanel.TitleText",
                    "Order Entry and Saved Orders");
    private static final String ORDER_ENTRY_TITLE =
            LocalizerHook.getString_u("userbase.oeditor.OrderEntryAndSavedPanel.OrderEntryTitle",
                    "Order Entry");
    private static final String SAVED_ORDERS_TITLE =
            LocalizerHook.getString_u("userbase.oeditor.OrderEntryAndSavedPanel.SavedOrdersTitle",
                    "Saved Orders");
    private static final String SNAP_TICKET_TITLE =
            LocalizerHook.getString_u("userbase.oeditor.OrderEntryAndSavedPanel.SnapTicketTitle",
                    "Snap Ticket");

    private final OrderEditorPanel orderEditor;
    private final SavedOrdersPanel savedOrdersPanel;
    /**
     * Created lazily by rebuildTabbedPane the first time the snap-ticket tab is shown, then reused
     * across rebuilds; it stays null until that tab is first needed, which the methods below
     * check.
     */
    private ATOrderEditor atOrderEditor;
    private final JTabbedPane tabbedPane;

    private final EditorEntityAgent entityAgent;
    private final ContextDescriptor cd;
    private final OrderEditorModel model;
    /**
     * Set from the preferred-editor user property; asks for the snap-ticket tab to be selected
     * once that tab exists.
     */
    private boolean shouldSelectSnapticket;
    /**
     * One-shot guard: cleared the first time the snap ticket is auto-selected and never set back
     * in this class, so the stored preference is applied at most once and later user choices are
     * not overridden.
     */
    private boolean armed = true;

    private final Collection<OrderGroupEntity> groupsFromClientProps = new ArrayList<>();

    public OrderEntryAndSavedPanel(ContextDescriptor contextDescriptor, OrderEditorModel model) {
        super(contextDescriptor, TITLE_TEXT, "ORDER_ENTRY_AND_SAVED_ORDERS");
        this.cd = ConfigurationPoint.bind(contextDescriptor, new ConfigurableContainer(this));
        this.entityAgent = model.getEditorEntityAgent();
        TosColumnList columnList = model.getColumnList();
        this.model = model;

        model.addChangeListener(new OrderEditorPanel.ActiveSymbolsWatcher(cd, this));
        // The tab pane also registers this object below, so stateChanged filters events by source
        // and model events are not treated as tab switches.
        model.addChangeListener(this);

        this.orderEditor = UIName.set(new OrderEditorPanel(cd, this, model), "OrderEntryAndSavedPanel.3");
        this.savedOrdersPanel = UIName.set(new SavedOrdersPanel(cd, this, columnList), "OrderEntryAndSavedPanel.2");
        // Until this assignment tabbedPane is null, which is why updateAtOrderEditorState checks
        // it even though the field is final.
        this.tabbedPane = UIName.set(new JTabbedPane(), "OrderEntryAndSavedPanel.5");
        tabbedPane.addChangeListener(this);
        setContent(new TabbedPaneWithRightComponent<>(this.tabbedPane,
                UIName.set(new OrderEditorHeaderPanel(cd), "OrderEntryAndSavedPanel.1")));

        // The current-user key is registered with addAndFireListener and its handler builds the
        // tabs; the account key uses plain addListener, so snap-ticket enabling reacts to later
        // account changes.
        cd.addAndFireListener(CurrentUserProperty.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);

        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(SyncUserProperties.KEY, this);
        cd.addAndFireListener(SyncUserProperties.LOADING_KEY, this);
    }

    @Override
    public @NonNls String getLayoutName() {
        return "ORDER_ENTRY_AND_SAVED_ORDERS";
    }

    public void registerActions(ContextDescriptor actionCd) {
        orderEditor.registerActions(actionCd);
    }

    /**
     * Adds a listener informed about actions of this panel and about changes of the saved orders table.
     */
    public void addChangeListeners(ActionListener listener) {
        addActionListener(listener);

        SavedOrdersTable savedOrdersTable = savedOrdersPanel.getSavedOrdersTable();
        // Saved-table changes are forwarded with a null event, so the listener must not rely on
        // its ActionEvent argument.
        OrderEditorListener orderListener = () -> listener.actionPerformed(null);
        savedOrdersTable.addChangeListener(orderListener);
    }

    public OrderEditor getOrderEditor() {
        return orderEditor.getOrderEditor();
    }

    public OrderEditorPanel getOrderEditorPanel() {
        return orderEditor;
    }

    public SavedOrdersTable getSavedOrdersTable() {
        return savedOrdersPanel.getSavedOrdersTable();
    }

    @Override
    public Dimension getMinimumSize() {
        // Reporting the preferred size as the minimum keeps layouts from shrinking the panel below
        // it.
        return getPreferredSize();
    }

    /** implements ActiveSymbolProvider */
    @Override
    public Set<String> getActiveSymbols() {
        // A new set is built on each call; the HashSet merges symbols shared by several legs or
        // orders, e.g. legs on AAA, BBB and AAA give {AAA, BBB}.
        Set<String> activeSymbols = new HashSet<>();

        EntityList<OrderDataNode> list = this.entityAgent.getEntityList();
        for (OrderDataNode node : list) {
            List<OrderLeg> legs = node.getLegs();
            legs.forEach(leg -> activeSymbols.add(leg.getInstrument().getSymbol()));
        }
        return activeSymbols;
    }

    private void rebuildTabbedPane() {
        // Tabs are rebuilt from scratch in a fixed order: Order Entry always at index 0, which
        // updateAtOrderEditorState falls back to, then the snap ticket when the mode check passes
        // and HIDE_OE_SNAP_TICKET is not granted, then Saved Orders last.
        tabbedPane.removeAll();
        tabbedPane.addTab(ORDER_ENTRY_TITLE, orderEditor);
        if (Utils.isTDAMode(cd) && !UserPassportProperty.isAllowed(cd, FeaturePermission.HIDE_OE_SNAP_TICKET)) {
            if (atOrderEditor == null) {
                atOrderEditor = UIName.set(new ATOrderEditor(cd, model), "OrderEntryAndSavedPanel.4");
            }
            tabbedPane.addTab(SNAP_TICKET_TITLE, atOrderEditor);
            // The preference may have been read before the snap-ticket editor existed; selecting
            // it here applies that pending request once.
            if (armed && shouldSelectSnapticket) {
                tabbedPane.setSelectedComponent(atOrderEditor);
                armed = false;
            }
        }
        tabbedPane.addTab(SAVED_ORDERS_TITLE, savedOrdersPanel);
    }

    // ==================== PropertyListener ====================
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentUserProperty.KEY) {
            rebuildTabbedPane();
        } else if (key == UserProperties.KEY && UserProperties.KEY.isLoaded(cd) && armed) {
            if (!UserPassportProperty.isAllowed(cd, FeaturePermission.HIDE_OE_SNAP_TICKET)) {
                // The stored value is true when Order Entry was last selected (see stateChanged)
                // and is compared against UserProperty.SNAP_TICKET.booleanValue().
                shouldSelectSnapticket =
                        UserProperty.SNAP_TICKET.booleanValue() == UserProperties.get(cd, UserProperty.PREFERRED_ORDER_EDITOR);
            }
            if (shouldSelectSnapticket && atOrderEditor != null) {
                tabbedPane.setSelectedComponent(atOrderEditor);
                armed = false;
            }
        } else if (key == CurrentAccountProperty.KEY) {
            // Only a real change of the snap-ticket enabled state leads to the follow-up refresh.
            if (updateAtOrderEditorState()) {
                orderEditorDataChanged();
            }
        } else if (key == SyncUserProperties.LOADING_KEY && SyncUserProperties.KEY.isLoaded(cd)) {
            SavedOrdersTable savedOrdersTable = savedOrdersPanel.getSavedOrdersTable();
            // Existing saved orders are removed locally first, so a reload replaces them instead
            // of appending duplicates.
            savedOrdersTable.removeOrdersLocally(savedOrdersTable.getOrderGroup(true).getOrders());
            Collection<OrderGroup> groups = OrderGroupsSerialization.groupsFromString(SyncUserProperties.getSavedOrders(cd));
            boolean queueIsEmpty = true;
            if (!groups.isEmpty()) {
                for (OrderGroup group : groups) {
                    List<OrderDataNode> orderDataNodes = new ArrayList<>(group.getOrders().size());
                    // Each deserialized order is wrapped in an OrderDataNode, and the group keeps
                    // its stored marker.
                    group.getOrders().forEach(order -> orderDataNodes.add(new OrderDataNode(order)));
                    savedOrdersTable.addOrdersLocally(new OrderGroupEntity(group.getMarker(), orderDataNodes));
                }
                queueIsEmpty = false;
            }
            if (!groupsFromClientProps.isEmpty()) {
                for (OrderGroupEntity group : groupsFromClientProps) {
                    savedOrdersTable.addOrders(group);
                }
                queueIsEmpty = false;
            }
            // When anything was added, the panel is expanded and the Saved Orders tab brought to
            // front so the restored orders are visible.
            if (!queueIsEmpty) {
                setExpanded(true);
                tabbedPane.setSelectedComponent(savedOrdersPanel);
            }
            // The editor is put back into single-order mode after every sync load, whether or not
            // orders were restored.
            orderEditor.setEditorMode(OrderGroupMarker.ALONE);
        }
    }

    // ==================== OrderEditorListener ====================
    @Override
    public void orderEditorDataChanged() {
        updateAtOrderEditorState();
    }

    /**
     * Recomputes whether the snap ticket may be used and applies the result to both the editor and
     * its tab; returns true only when the enabled state actually changed, so callers can skip
     * redundant refreshes.
     */
    private boolean updateAtOrderEditorState() {
        if (tabbedPane == null || atOrderEditor == null)
            return false;
        int index = tabbedPane.indexOfComponent(atOrderEditor);
        // -1 means the snap-ticket tab is not part of the current tab set.
        if (index == -1)
            return false;
        Account account = AccountAgent.getCurrentAccount(cd);
        boolean isCurrentAccountTotal = Util.isTotal(account);
        // The total account cannot decide eligibility, so the default account is checked instead.
        if (isCurrentAccountTotal) {
            account = AccountAgent.getDefaultAccount(cd);
        }
        boolean allowSnapTicket = account != null && account.isNgOmsAccount();
        // With the total account and at least one order, a defined account key on the first order
        // overrides the account-based decision.
        if (isCurrentAccountTotal && !model.getEntityList().isEmpty()) {
            AccountKey accountKey = model.getEntity(0).getAccountKey();
            if (accountKey != null && accountKey.isDefined()) {
                allowSnapTicket = accountKey.isTDAGreenAccount();
            }
        }
        // && binds tighter than ||, so this disables the snap ticket for two or more entities, or
        // for a first entity whose spread has more than one leg; e.g. one order with a two-leg
        // spread gives false.
        if (model.getEntityList().size() > 1 || model.getRowCount() > 0 && model.getEntity(0).getSpread().getLegsCount() > 1) {
            allowSnapTicket = false;
        }
        // Already in the wanted state: nothing is touched and false is returned.
        if (atOrderEditor.isEditorEnabled() == allowSnapTicket) {
            return false;
        }
        atOrderEditor.setEditorEnabled(allowSnapTicket);
        tabbedPane.setEnabledAt(index, allowSnapTicket);
        // A disabled tab must not stay selected, so selection moves to Order Entry at index 0.
        if (!allowSnapTicket && tabbedPane.getSelectedIndex() == index) {
            tabbedPane.setSelectedIndex(0);
        }
        return true;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabbedPane) {
            // Saved Orders is not a preference, so only switches between the two editors are
            // stored. The write is deferred and reads the selection when it runs, storing true
            // when Order Entry is selected.
            if (UserProperties.KEY.isLoaded(cd) && (tabbedPane.getSelectedComponent() != savedOrdersPanel))
                Threads.invokeLater(() -> UserProperties.set(cd, UserProperty.PREFERRED_ORDER_EDITOR,
                        tabbedPane.getSelectedComponent() == orderEditor));
            // The snap ticket is refreshed each time it is brought to front.
            if (tabbedPane.getSelectedComponent() == atOrderEditor && atOrderEditor != null) {
                atOrderEditor.orderEditorDataChanged();
            }
        }
    }

    public void requestFocusIntoSendButton() {
        // A collapsed panel leaves the focus where it is.
        if (isExpanded()) {
            orderEditor.requestFocusIntoSendButton();
        }
    }
}
