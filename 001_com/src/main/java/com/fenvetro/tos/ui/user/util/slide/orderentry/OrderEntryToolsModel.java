/*
 * Builds the shared model behind an order entry slider: an order book, an order editor with its
 * model and panel, an optional entry-and-saved panel and a configuration model, all wired to one
 * child context that inherits from the caller's context. The constructor creates these in a fixed
 * order and calls abstract factory methods along the way. Those methods run before any subclass
 * field is initialised, so they may only use base fields that are already assigned. The finished
 * editor is published on a separate bind-point context. Callers then use the model for
 * configuration, listeners, expansion state and height.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.ccroller.ProjectedCCRStrategyCreator;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryAndSavedPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryConfigModel;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ChangeTracker;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;

import static com.fenvetro.tos.ui.user.actions.ActionRegistry.USE_HEAVYWEIGHT_POPUP;
import static com.fenvetro.tos.ui.user.ccroller.ProjectedCCRStrategyCreator.PROJECTED_CCR_STRATEGY_CREATOR;
import static com.fenvetro.tos.ui.user.columns.OrderEntityColumn.getColumns;
import static com.fenvetro.tos.ui.user.oeditor.OrderEditor.ORDER_EDITOR;
import static com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel.getActualColumns;
import static java.lang.Boolean.TRUE;

/**
 * Common part of MVC pattern for {@link OrderEntryTools}
 * @see OrderEntryTools
 */
public abstract class OrderEntryToolsModel {

    /**
     * Branch name saved on the child context as the origin of orders placed from this tool.
     */
    private static final String BRANCH_NAME = "order_entry_tools";

    private static final SingleResourceGetter<ComponentColorScheme> PANELS_COLOR_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getComponentColorScheme());
    private static final String TITLE = LocalizerHook.getString_u("userbase.util.slide.orderentry.OrderEntryToolsModel.Title",
        "Order Entry Tools");

    /**
     * Drop-down panel hosting the tool; supplies the header height used in getRequiredHeight and
     * is passed to subclass title and on-demand code.
     */
    protected final CustomDropDownPanel owner;
    protected final OrderEditor orderEditor;
    protected final OrderEditorModel orderEditorModel;
    protected final OrderEditorPanel orderEditorPanel;
    protected final OrderBookPanel orderBook;
    /**
     * Private, so subclasses reach configuration only through configure, loadConfiguration and
     * storeConfiguration.
     */
    private final OrderEntryConfigModel configModel;
    /**
     * May be null; every use in this class checks for null first.
     */
    protected final OrderEntryAndSavedPanel orderEntryAndSavedPanel;
    /**
     * Child of the constructor's context; symbol, popup, action and origin settings go here so
     * they stay local to this tool.
     */
    protected final ContextDescriptor childCd;

    protected OrderEntryToolsModel(ContextDescriptor cd, ContextDescriptor editorBindPointCD, CustomDropDownPanel owner) {
        this.owner = owner;
        cd.bind(ActiveSymbolsProperty.KEY);

        // The child is created after ActiveSymbolsProperty is bound on the parent, so that binding
        // exists before any component is built on the child.
        childCd = new ContextDescriptor(cd);

        ActionRegistry.hideAction(childCd, OrderActionItem.MOVE_TO_ANALYZE);

        childCd.bind(USE_HEAVYWEIGHT_POPUP);

        childCd.bind(SymbolProperty.KEY);

        // If binding the symbol group fails with IllegalStateException, construction simply goes
        // on without it.
        try {
            cd.bind(SymbolGroupProperty.KEY);
        } catch (IllegalStateException e) {
            // ignore
        }

        USE_HEAVYWEIGHT_POPUP.setValue(childCd, TRUE);

        ActionRegistry.relocateAction(childCd, OrderActionItem.COPY, ActionGroup.ORDER, 310);
        ActionRegistry.relocateAction(childCd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 518);

        OrderOriginPathManager.saveOriginBranch(childCd, BRANCH_NAME);

        // The steps from here to the editor lookup must keep this order: each subclass factory may
        // read only the fields set above it. For example, the regular subclass's entry panel needs
        // orderEditorModel, and its editor panel lookup needs orderEntryAndSavedPanel.
        orderBook = UIName.set(new OrderBookPanel(childCd), "OrderEntryTools.1");
        orderEditorModel = createOrderEditorModel(childCd);
        orderEntryAndSavedPanel = createOrderEntryAndSavedPanel(childCd);
        orderEditorPanel = getOrderEditorPanel(childCd);
        orderEditor = orderEditorPanel.getOrderEditor();
        // The editor is exposed on the separate bind-point context, not on the child, so code
        // outside this tool can find it there.
        editorBindPointCD.bind(ORDER_EDITOR);
        ORDER_EDITOR.setValue(editorBindPointCD, orderEditor);
        // Actions are registered on the parent context, while the components themselves live on
        // the child.
        orderEditorPanel.registerActions(cd);

        // Created after orderEditor is set, because the subclass factory may pass the editor into
        // the configuration model.
        configModel = createOrderEntryConfigModel(cd);

        // The covered-call strategy creator is bound only when the user's passport allows
        // COVERED_CALL_ROLLING.
        if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING)) {
            cd.bind(ProjectedCCRStrategyCreator.PROJECTED_CCR_STRATEGY_CREATOR);
            PROJECTED_CCR_STRATEGY_CREATOR.setValue(cd, new ProjectedCCRStrategyCreator(cd));
        }

        // Created last so the subclass listener can use owner, orderEditor and getTitle(), which
        // are all set by now.
        PropertyListener orderEntryOnDemandListener = createOnDemandListener(childCd);
        childCd.addAndFireListener(OnDemandModeProperty.KEY, orderEntryOnDemandListener);
    }

    public abstract JPanel createTitlePanel(ContextDescriptor cd);

    public abstract JPanel getPanels();

    public abstract ResourceGetter<DropDownPanelSizeScheme> getSizeSchemeGetter();

    public void setOrderDescription(String description) {
        // no-op by default
    }

    protected abstract PropertyListener createOnDemandListener(ContextDescriptor cd);

    protected abstract OrderEntryAndSavedPanel createOrderEntryAndSavedPanel(ContextDescriptor cd);

    protected abstract OrderEditorPanel getOrderEditorPanel(ContextDescriptor cd);

    protected abstract OrderEntryConfigModel createOrderEntryConfigModel(ContextDescriptor cd);

    /**
     * Reads two sibling preference nodes: ORDER_ENTRY for the editor configuration and ORDER_BOOK
     * for the order book.
     */
    public void configure(Preferences prefs) {
        configModel.loadConfiguration(prefs.node("ORDER_ENTRY"));
        orderBook.configure(prefs.node("ORDER_BOOK"));
    }

    /**
     * Unlike configure, this and storeConfiguration touch only the editor configuration and leave
     * the order book alone.
     */
    public void loadConfiguration(Preferences node) {
        configModel.loadConfiguration(node);
    }

    public void storeConfiguration(Preferences node) {
        configModel.storeConfiguration(node);
    }

    public String getTitle() {
        return TITLE;
    }

    /**
     * One listener is attached to three sources: the entry panel (when present), the order book
     * and editor changes. Editor changes reach it with a null ActionEvent, so the listener must
     * not dereference its argument.
     */
    public void addActionListener(ActionListener listener) {
        if (orderEntryAndSavedPanel != null) {
            orderEntryAndSavedPanel.addChangeListeners(listener);
        }
        orderBook.addActionListener(listener);
        OrderEditorListener change = () -> listener.actionPerformed(null);
        orderEditor.addChangeListener(change);
    }

    public OrderBookPanel getOrderBook() {
        return orderBook;
    }

    public void requestFocusIntoSendButton() {
        if (orderEntryAndSavedPanel != null) {
            orderEntryAndSavedPanel.requestFocusIntoSendButton();
        }
    }

    /**
     * Copies the expanded state of the entry panel and the order book from another tool. The entry
     * panel is skipped when this tool has none.
     */
    public void setExpanded(OrderEntryTools other) {
        if (orderEntryAndSavedPanel != null) {
            orderEntryAndSavedPanel.setExpanded(other.isOrderEntryAndSavedPanelExpanded());
        }
        orderBook.setExpanded(other.getOrderBook().isExpanded());
    }

    public boolean isOrderEntryAndSavedPanelExpanded() {
        return orderEntryAndSavedPanel != null && orderEntryAndSavedPanel.isExpanded();
    }

    /**
     * Sum of three heights: the owner's header, the editor panel's preferred height and the order
     * book's preferred height. For example, 20 + 300 + 150 gives 470.
     */
    public int getRequiredHeight() {
        return owner.getHeaderHeight() + getEditorPreferredHeight() + getOrderBook().getPreferredSize().height;
    }

    public void addOrderEditorChangeListener(OrderEditorListener listener) {
        orderEditor.addChangeListener(listener);
    }

    public List<OrderDataNode> getOrders() {
        return orderEditor.getOrderGroup(false).getOrders();
    }

    /**
     * Returns a fresh CustomPanel on each call, themed with the look-and-feel component colour
     * scheme; subclasses choose the layout and contents.
     */
    protected JPanel createPanels() {
        CustomPanel panels = UIName.set(new CustomPanel(), "OrderEntryToolsModel.1");
        panels.setColorSchemeGetter(PANELS_COLOR_GETTER);
        return panels;
    }

    private int getEditorPreferredHeight() {
        return orderEditorPanel.getPreferredSize().height;
    }

    /**
     * Builds the editor model with an entity agent whose instrument events trigger re-validation,
     * and a column list derived from every order entity column plus the columns active for this
     * context. The column list is refreshed once here.
     */
    static OrderEditorModel createOrderEditorModel(ContextDescriptor cd) {
        EditorEntityAgent entityAgent = new EditorEntityAgent(cd);

        entityAgent.getInstrumentAgent().setListener(new OrderValidationInstrumentListener(entityAgent));

        TosColumnList columnList = TosColumnListFactory.createColumnList(getColumns(), getActualColumns(cd));
        columnList.update(cd);

        // Tracks whether editing position effect is allowed. On a change, columns are rebuilt only
        // while the root context is connected.
        ChangeTracker<Boolean> positionEffectTracker = ChangeTracker.<Boolean>builder()
            .setValueSupplier(() -> FeaturePermissionUtil.isEditPositionEffectAllowed(cd))
            .setOnChange(v -> {
                if (SystemContext.ROOT.isConnected(cd)) {
                    columnList.update(cd);
                }
            })
            .build();
        // The permission is re-checked when the user passport changes, when the current account
        // changes, or on any account agent event, whatever its reset flag or symbols.
        cd.addListener(UserPassportProperty.KEY, v -> positionEffectTracker.checkValueChange());
        cd.addListener(CurrentAccountProperty.KEY, v -> positionEffectTracker.checkValueChange());
        new AccountAgent(cd).setListener((hardReset, account, affectedSymbols) -> positionEffectTracker.checkValueChange());

        return new OrderEditorModel(cd, entityAgent, columnList);
    }
}
