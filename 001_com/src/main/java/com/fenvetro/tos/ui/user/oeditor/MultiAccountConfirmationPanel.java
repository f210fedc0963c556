/*
 * Presents a confirmation panel for orders that are split across several accounts. It shows a
 * commission and description table, a slot for an account selector, allocation templates, and a
 * per-account allocation table with editable quantities, plus an optional note field and sharing
 * settings. One allocation agent holds the per-account distribution and is shared by the table,
 * the template panel and the description model. Each change to the agent's entity list rebuilds
 * the confirmation model. Sending and previewing both expand the global orders into per-account
 * orders through OrderAllocationBuilder. A preview reply then feeds its orders and fees back into
 * the agent, which rebuilds the confirmation figures from them.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.allocation.OrderAllocationBuilder;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.config.CitiTradeRestrictionsCentral;
import com.fenvetro.tos.ui.user.centrals.orders.ForceOrderData;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.ShareOrderRequest;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.util.OrderConfirmationModel;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MultiAccountConfirmationPanel extends OrderConfirmationDialog.OCPanel {

    @NonNls
    private static final Logging log = Logging.getLogging(MultiAccountConfirmationPanel.class);

    private static final String ORDER_CONFIRMATION = LocalizerHook.getString_u(
        "userbase.oeditor.MultiAccountConfirmationPanel.OrderConfirmation", "Order Confirmation");

    private static final String NOTE = LocalizerHook.getString_u(
        "userbase.oeditor.MultiAccountConfirmationPanel.Note", "Note: ");

    /**
     * Column ids of the allocation table, in display order.
     */
    @NonNls
    private static final String COLUMNS =
        "ACCOUNT,POS_WARNING,QTY,BP_EFFECT,OPTION_BP,STOCK_BP,DTBP,<arrow>";

    /**
     * Property prefix under which the template panel stores and looks up saved allocation
     * templates.
     */
    @NonNls
    private static final String ORDER_ALLOCATION_PREFIX = "ORDER_ALLOCATION_";

    private final ContextDescriptor cd;
    /**
     * The orders as entered, before allocation; every per-account order list is rebuilt from
     * these.
     */
    private final List<? extends OrderData> globalOrders;
    /**
     * Empty holder that receives whatever selector panel setAccountSelectorPanel supplies, so the
     * selector can arrive after construction.
     */
    private final JPanel accountSelectorPanelWrapper;

    /**
     * Stays null until initializeWithAccount; while it is null, getOrdersToSend passes a null
     * account key to the allocation builder.
     */
    private Account account;
    /**
     * The tag and the four flags below are copied onto every outgoing order in updateOrder.
     */
    private String tag;
    private boolean discretionary;
    private boolean solicited;
    private boolean sellout;
    private boolean brokerEntered;

    private final OrderDescriptionModel descriptionModel;
    private final CommisionSelectorTable descriptionTable;

    private final RuleBasedBillingCheckOrderAllocationAgent allocationAgent;
    private final TosNodeTable<OrderAllocationEntity> allocationTable;

    private final JTextField userNote;

    /**
     * Distribution captured once in the constructor, before any user edit, so the template panel's
     * reset can restore it.
     */
    private final Map<String, Double> defaultDistribution;
    private ShareSettingsPanel shareSettingsPanel;
    private MultiAccountConfirmationModelListener modelListener;
    /**
     * Fixed at construction; when false, requestTDAOrdersPreview returns without sending anything.
     */
    private final boolean tdaPreviewRequestEnabled;

    public MultiAccountConfirmationPanel(ContextDescriptor cd, List<OrderData> globalOrders, String orderTag,
        ShareSettingsModel shareSettingsModel, ActionListener setupSharingAction, OrderAllocationSegment segment)
    {
        super(cd, new EnhancedGridBagLayout());
        this.cd = cd;
        this.globalOrders = globalOrders;
        this.tag = orderTag;
        // The account field is still null here; initializeWithAccount later pushes the real
        // account into this model.
        this.descriptionModel = new OrderDescriptionModel(account);
        this.descriptionTable = UIName.set(new CommisionSelectorTable(cd, this, descriptionModel),
            "MultiAccountConfirmationPanel.3");
        descriptionTable.setFlatFeeAvailable(true);
        descriptionTable.setShowVerticalLines(false);

        this.allocationAgent = new RuleBasedBillingCheckOrderAllocationAgent(
                                    cd, globalOrders, false, false, segment);

        // Must be read before any edit or template changes the agent's distribution, because
        // resetDistribution restores exactly this value.
        this.defaultDistribution = allocationAgent.getDistribution();

        TosColumnList columnList = TosColumnListFactory.createColumnList(OrderAllocationColumn.getColumns(), COLUMNS);
        TosNodeTableModel<OrderAllocationEntity> allocationModel =
            new TosNodeTableModel<OrderAllocationEntity>(cd, allocationAgent.getEntityList(), columnList);
        // The editing strategy is given only the QTY column id.
        allocationModel.setEditingStrategy(new TosDefaultEditingStrategy<OrderAllocationEntity>("QTY"));
        this.allocationTable = UIName.set(new TosNodeTable<OrderAllocationEntity>(cd, ActionGroup.ACCOUNT, allocationModel) {
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                // The cast assumes the editor component is a JSpinner backed by a
                // QuantityUpDownModel; any other editor would throw ClassCastException here.
                // Setting the extent makes each spinner step move by the agent's quantity step.
                Component comp = super.prepareEditor(editor, row, column);
                QuantityUpDownModel model = (QuantityUpDownModel) ((JSpinner) comp).getModel();
                model.setExtent(allocationAgent.getQuantityStep());
                return comp;
            }
        }, "MultiAccountConfirmationPanel.2");
        allocationTable.setRowSelectionAllowed(true);
        // Several rows can be selected at once, and columns can't be reordered.
        allocationTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        allocationTable.getTableHeader().setReorderingAllowed(false);
        allocationTable.setShowVerticalLines(false);

        TemplatePanel templatePanel = new TemplatePanel(cd, ORDER_ALLOCATION_PREFIX);

        BottomPanel bottomPanel = UIName.set(new BottomPanel(), "MultiAccountConfirmationPanel.9");
        userNote = bottomPanel.getNoteEditor();
        boolean showNotes = UserNotesCommon.isNotesOnTradeAllowed(cd);
        userNote.setVisible(showNotes);
        boolean canShare = OrderConfirmationDialog.canShareOrders(cd, globalOrders);
        // When sharing isn't possible, the model's sharing flag is switched off so that no sharing
        // state lingers from an earlier dialog.
        if (canShare) {
            shareSettingsPanel = UIName.set(new ShareSettingsPanel(shareSettingsModel, setupSharingAction),
                "MultiAccountConfirmationPanel.4");
            bottomPanel.addRightComponent(shareSettingsPanel);
        } else {
            shareSettingsModel.setSharingOn(false);
        }

        // Every row spans the full width, and only the scroll pane below gets vertical weight, so
        // extra height goes to the allocation table alone.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 0.0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(descriptionTable, gbc);
        add(UIName.set(new LineSeparator(), "MultiAccountConfirmationPanel.5"), gbc);
        this.accountSelectorPanelWrapper = UIName.set(new JPanel(new BorderLayout()), "MultiAccountConfirmationPanel.1");
        add(accountSelectorPanelWrapper, gbc);
        add(UIName.set(new LineSeparator(), "MultiAccountConfirmationPanel.6"), gbc);
        add(templatePanel, gbc);
        add(UIName.set(new LineSeparator(), "MultiAccountConfirmationPanel.7"), gbc);
        gbc.weighty = 1.0;
        add(UIName.set(new RubberScrollPane(allocationTable, 5, 5),
            "MultiAccountConfirmationPanel.10"), gbc);
        gbc.weighty = 0.0;
        // The separator and bottom panel are added only when at least one of their parts, the note
        // or the share settings, is shown.
        if (showNotes || canShare) {
            add(UIName.set(new LineSeparator(), "MultiAccountConfirmationPanel.8"), gbc);
            add(bottomPanel, gbc);
        }
        // Any change to the allocation rows, such as an edited quantity, rebuilds the description
        // model through updateModel.
        allocationAgent.getEntityList().addEntityListListener((list, entries) -> updateModel());

        // The starting billing plan comes from the user property; setBillingPlan can replace it
        // later.
        BillingPlan defPlan = BillingPlan.lookup(UserProperties.get(cd, AccountUserProperty.BILLING_PLAN));
        descriptionTable.setBillingPlan(defPlan);

        // Preview requests are allowed only when the current account is a green TDA account and
        // the user holds the matching commission permission.
        this.tdaPreviewRequestEnabled = CurrentAccountProperty.KEY.getAccountKey(cd).isTDAGreenAccount()
            && UserPassportProperty.isAllowed(cd, FeaturePermission.COMMISSION_OCD_FOR_GREEN_ACCOUNTS);

        // First fill, so the description table shows figures before any row changes.
        updateModel();
    }

    private void updateModel() {
        // Copies the agent's current confirmation model into the description table, then reapplies
        // the table's billing plan. The listener is notified only while the agent lacks a matching
        // preview.
        descriptionModel.setModel(allocationAgent.getModel());
        descriptionModel.setBillingPlan(descriptionTable.getBillingPlan());
        if (allocationAgent.isModelOutOfSync()) {
            fireModelUpdated();
        }
    }

    @Override
    public void updateTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setSellout(boolean sellout) {
        this.sellout = sellout;
    }

    @Override
    public void setBrokerEntered(boolean brokerEntered) {
        this.brokerEntered = brokerEntered;
    }

    @Override
    public void setSolicited(boolean solicited) {
        this.solicited = solicited;
    }

    @Override
    public void setDiscretionary(boolean discretionary) {
        this.discretionary = discretionary;
    }

    @Override
    public void setAccountSelectorPanel(JPanel accountSelectorPanel) {
        accountSelectorPanelWrapper.add(accountSelectorPanel, BorderLayout.CENTER);
    }

    @Override
    public void initializeWithAccount(Account account) {
        this.account = account;
        descriptionModel.updateAccount(account);
    }

    @Override
    public void updateAccount(Account updateAccount) {
        // Refreshes only the account this panel already holds; updates for other accounts, or any
        // update before initializeWithAccount, are ignored.
        if (account != null && updateAccount.getAccountId() == account.getAccountId()) {
            initializeWithAccount(updateAccount);
        }
    }

    @Override
    protected boolean containsAccount(Account otherAccount) {
        // Checks the keys of the accounts listed in the allocation table, not only the current
        // account field.
        return allocationTable.getModel().getEntityList().stream()
            .map(OrderAllocationEntity::getAccountSummary)
            .anyMatch(summary -> summary.getAccountKey().equals(otherAccount.getAccountKey()));
    }

    @Override
    public void clearTDAOrdersPreview() {
        allocationAgent.clearOrdersPreview();
    }

    @Override
    public void requestTDAOrdersPreview(Component parent, OrderEditor source,
        Map<OrderData, String> orders2comments, PositionsSubgroup subgroup)
    {
        // Does nothing unless preview was enabled in the constructor.
        if (!tdaPreviewRequestEnabled) {
            return;
        }
        // Builds the same per-account orders that sendNow would send, using default routing, so
        // the preview matches a real send.
        List<OrderDataNode> orders = getOrdersToSend(Routing.DEFAULT, source);
        addCommentsToOrders(orders, orders2comments);
        // The stream of account keys below is built only when debug logging is on.
        if (log.debugEnabled()) {
            List<AccountKey> accountKeys = allocationTable.getModel().getEntityList().stream()
                .map(OrderAllocationEntity::getAccountSummary)
                .map(AccountSummary::getAccountKey)
                .collect(Collectors.toList());
            log.debug(String.format("requestTDAOrdersPreview(userId=#%d, accountKeys=#%s, orderIds=%s)",
                CurrentUserProperty.KEY.getUserId(cd), accountKeys, Arrays.toString(orders.stream().mapToLong(OrderData::getOrderId).toArray())));
        }
        // The preview flag marks this request as a preview. The reply is handled by
        // ordersPreviewReady, which passes it to the agent.
        PlaceOrdersRequest.Builder requestBuilder = new PlaceOrdersRequest.Builder()
            .setPreview(true)
            .setUserNoteText(getUserNote())
            .setSubgroup(subgroup);
        OrderAgent.sendOrders(cd, orders, null, requestBuilder, false, null, false);
    }

    @Override
    public void ordersPreviewReady(TDAOrdersPreview preview) {
        allocationAgent.updateOrdersPreview(preview);
    }

    @Override
    public List<OrderDataNode> getOrdersToSend(Routing routing, OrderEditor source) {
        // With one global order or none the group marker is always ALONE; otherwise the editor's
        // marker is used.
        OrderGroupMarker marker = globalOrders.size() <= 1 ?
            OrderGroupMarker.ALONE : source.getGroupMarker();
        // Splits each global order across accounts using the agent's distribution keyed by
        // account.
        List<OrderData> orderData = OrderAllocationBuilder.buildAllocation(
            globalOrders,
            allocationAgent.getDistributionWithKeys(),
            marker,
            (account != null) ? account.getAccountKey() : null);
        return OrderDataNodeFactory.fromOrders(orderData);
    }

    @Override
    public boolean sendNow(Component parent, ForceOrderData forceData, Routing routing, OrderEditor source,
        Map<OrderData, String> orders2comments, PositionsSubgroup subgroup, ShareOrderRequest shareOrderRequest)
    {
        // The routing argument is not used to build the orders; updateOrder applies it to each
        // order below.
        List<OrderDataNode> orders = getOrdersToSend(routing, source);

        // The grouping calls updateOrder on each order, which changes the order in place. This
        // stamps the routing, tag, flags and billing plan onto the same objects that are sent
        // below, so the step must come before sendOrders.
        Map<Integer, List<OrderData>> ordersByAccountId = orders.stream()
            .collect(Collectors.groupingBy(OrderData::getAccountId,
                Collectors.mapping(o -> updateOrder(o, routing), Collectors.toList())));

        Map<Account, List<OrderData>> accountOrders = new HashMap<>();
        for (Map.Entry<Integer, List<OrderData>> entry : ordersByAccountId.entrySet()) {
            accountOrders.put(AccountAgent.getAccount(cd, entry.getKey()), entry.getValue());
        }

        // Comments are added after the orders are stamped and before they are sent.
        addCommentsToOrders(orders, orders2comments);
        PlaceOrdersRequest.Builder requestBuilder = new PlaceOrdersRequest.Builder()
            .setUserNoteText(getUserNote())
            .setSubgroup(subgroup);
        OrderAgent.sendOrders(cd, orders, forceData, requestBuilder, false, shareOrderRequest, true);
        // Always reports success once sendOrders returns.
        reportOrdersSent(orders);
        return true;
    }

    private OrderData updateOrder(OrderData order, Routing routing) {
        order.setRouting(routing);
        // A tag already on the order wins; the panel's tag only fills an empty one. The flags and
        // billing plan below always overwrite.
        if (order.getTag() == null && tag != null) {
            order.setTag(tag);
        }
        order.setSellout(sellout);
        order.setBrokerEntered(brokerEntered);
        order.setSolicited(solicited);
        order.setDiscretionary(discretionary);
        order.setBillingPlan(descriptionTable.getBillingPlan());
        return order;
    }

    @Override
    public String getTitle() {
        return ORDER_CONFIRMATION;
    }

    @Override
    public String getUserNote() {
        // The note is passed through UserNotesCommon.truncateNoteText before it is returned, so
        // sent and exported notes use the same limited text.
        return UserNotesCommon.truncateNoteText(userNote);
    }

    @Override
    public void setUserNote(String userNote) {
        this.userNote.setText(userNote);
    }

    @Override
    public void setBillingPlan(BillingPlan billingPlan) {
        descriptionTable.setBillingPlan(billingPlan);
        // The model is rebuilt so the figures reflect the new plan.
        updateModel();
    }

    @Override
    public void export(Exporter exporter) {
        // The first table has two columns and a hidden header, and holds one label and value row
        // per description-model row. Each cell in columns 0 and 1 must be non-null, since toString
        // is called on it.
        exporter.beginTable(TableStyle.NORMAL, "");
        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();
        int n = descriptionModel.getRowCount();
        for (int i = 0; i < n; i++) {
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, descriptionModel.getValueAt(i, 0).toString());
            exporter.addTextCell(CellStyle.NORMAL, descriptionModel.getValueAt(i, 1).toString());
            exporter.endRow();
        }
        exporter.endTable();

        // The allocation table follows, exported as it is shown.
        EntityExporter.exportTable("", allocationTable, exporter);

        String note = getUserNote();
        // The note section appears only when notes are allowed and the note has text; the note is
        // cut to at most 80 characters.
        if (UserNotesCommon.isNotesOnTradeAllowed(cd) && note != null && !note.isEmpty()) {
            exporter.beginTable(TableStyle.NORMAL, "");
            exporter.beginHeader(HeaderStyle.INVISIBLE);
            exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
            exporter.endHeader();
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, NOTE + Utilities.limitedString(note, 80));
            exporter.endRow();
            exporter.endTable();
        }
    }

    @Override
    public void destroy() {
        // The share panel exists only when sharing was possible at construction, hence the null
        // check.
        if (shareSettingsPanel != null) {
            shareSettingsPanel.unbindFromModel();
        }
    }

    @Override
    public OrderConfirmationModel getOrderConfirmationModel() {
        return descriptionModel.getModel();
    }

    public void setModelListener(MultiAccountConfirmationModelListener modelListener) {
        this.modelListener = modelListener;
    }

    protected void fireModelUpdated() {
        if (modelListener != null)
            modelListener.onModelUpdate();
    }

    /**
     * Table model for the description table; it refreshes its rows whenever a new confirmation
     * model is set.
     */
    private static class OrderDescriptionModel extends AccountOrderStatModel {
        private static final long serialVersionUID = -4491558748423410104L;

        OrderDescriptionModel(Account account) {
            super(account);
        }

        @Override
        public void setModel(OrderConfirmationModel ocModel) {
            super.setModel(ocModel);
            // Without this event the description table would keep showing the previous model's
            // rows.
            fireTableDataChanged();
        }
    }

    /**
     * Connects the template controls to the shared allocation agent.
     */
    private class TemplatePanel extends AllocationTemplatePanel {

        TemplatePanel(ContextDescriptor cd, String propertyPrefix) {
            super(cd, propertyPrefix);
        }

        @Override
        protected void resetDistribution() {
            // Restores the distribution captured in the constructor.
            allocationAgent.setDistribution(defaultDistribution);
        }

        @Override
        protected void saveTemplate(String propertyKey) {
            // Stores the current distribution, encoded by QuantityDistributor, under the given
            // property key.
            UserProperties.KEY.add(
                cd, propertyKey, QuantityDistributor.encode(allocationAgent.getDistribution()));
        }

        @Override
        protected void applyTemplate(QuantityDistributor distributor) {
            // Spreads the agent's total quantity over its account codes, with its minimum
            // quantity, using the chosen template's rule.
            allocationAgent.setDistribution(distributor.distributeQuantity(allocationAgent.getQuantity(),
                allocationAgent.getMinQuantity(), allocationAgent.getAccountCodes()));
        }
    }

    /**
     * Callback fired from updateModel while the agent has no preview matching the global orders.
     */
    interface MultiAccountConfirmationModelListener {
        void onModelUpdate();
    }

    /**
     * Allocation agent that can swap in a TDA preview's orders and fees when it builds the
     * confirmation model. It is created with trades and billing-plan checking both off.
     */
    private class RuleBasedBillingCheckOrderAllocationAgent extends OrderAllocationAgent {
        /**
         * Set together with previewOrders and cleared together with it; it stays null while there
         * is no accepted preview.
         */
        private Map<OrderData, TDACommissionAndFee> tdaCommissionAndFees;
        private List<OrderData> previewOrders;

        private RuleBasedBillingCheckOrderAllocationAgent(ContextDescriptor cd, List<OrderData> globalOrders,
            boolean trades, boolean checkBillingPlan, OrderAllocationSegment segment) {
            super(cd, globalOrders, trades, checkBillingPlan, segment);
        }

        @Override
        protected OrderConfirmationModel createOrderConfirmationModel(Map<Account, Collection<OrderData>> accountOrders,
            Currency modelCurrency, Currency forexModelCurrency, List<FuturesFeeData> futuresFeeDatas)
        {
            // When a usable preview exists, the per-account orders are replaced by the preview's
            // orders before the model is built.
            if (shouldUsePreview()) {
                accountOrders = buildAccountOrders(previewOrders, accountOrders);
            }
            // The preview's fees go into the model too; they are null when no preview has been
            // accepted.
            return descriptionModel.new RuleBasedBillingCheckOrderConfirmationModel(accountOrders,
                MarginingContextProperty.getMarginingContext(cd), InstrumentPricing.DEFAULT,
                instrumentAgent, CurrencyConverterProperty.getCurrencyConverter(cd),
                modelCurrency, forexModelCurrency, formatters, CurrentUserProperty.isTDAUser(cd),
                isCheckBillingPlan(), OnDemandModeProperty.KEY.isOnDemand(cd), futuresFeeDatas,
                UserPassportProperty.lookup(cd), new ClientFreeEtfProvider(cd),
                CitiTradeRestrictionsCentral.getCitiTradeRestrictionsProvider(cd),
                TradingIconsCentral.lookup(cd),
                tdaCommissionAndFees);
        }

        private boolean shouldUsePreview() {
            if (previewOrders == null) {
                return false;
            }
            // The preview is used only if its total quantity and the global total don't have
            // different signs. For example, a preview summing to 100 against a global 100 is used,
            // while -50 against 100 falls back to the allocated orders.
            return !TosMath.haveDifferentSigns(
                calculateTotalQuantity(previewOrders),
                calculateTotalQuantity(globalOrders));
        }

        public void clearOrdersPreview() {
            previewOrders = null;
            tdaCommissionAndFees = null;
            // This calls the agent's own updateModel, not the panel's, to rebuild the confirmation
            // model without preview data.
            super.updateModel();
        }

        public void updateOrdersPreview(TDAOrdersPreview preview) {
            // A preview whose total quantity differs from the global orders is dropped, and the
            // previous preview state is kept. For example, global orders summing to 300 and a
            // preview summing to 200 leave everything unchanged.
            if (haveSameTotalQuantity(preview.getPreviewOrders(), globalOrders)) {
                previewOrders = preview.getPreviewOrders();
                // The fee map is stored through an unmodifiable view, so this agent can't change
                // it.
                tdaCommissionAndFees = Collections.unmodifiableMap(preview.getCommissionAndFees());
                super.updateModel();
            }
        }

        public boolean isModelOutOfSync() {
            // True until a preview is accepted, and again whenever the accepted preview's total no
            // longer equals the global total.
            return previewOrders == null
                || !haveSameTotalQuantity(previewOrders, globalOrders);
        }

        private boolean haveSameTotalQuantity(@NotNull List<OrderData> previewOrders, List<? extends OrderData> globalOrders) {
            // The summed double quantities are compared with TosMath.equals rather than ==.
            return TosMath.equals(
                calculateTotalQuantity(previewOrders),
                calculateTotalQuantity(globalOrders));
        }

        private double calculateTotalQuantity(List<? extends OrderData> orders) {
            return orders.stream().mapToDouble(OrderData::getQuantity).sum();
        }

        private Map<Account, Collection<OrderData>> buildAccountOrders(
                List<OrderData> previewOrders,
                Map<Account, Collection<OrderData>> accountsOrders)
        {
            // Overflatten groups are merged first, so each such group counts as one order per
            // account.
            previewOrders = combineOverflattenOrders(previewOrders);
            Map<String, List<OrderData>> previewAccountOrders = previewOrders.stream()
                .collect(Collectors.groupingBy(OrderData::getAccountCode));

            // The result keeps exactly the accounts of the input map. An account whose code
            // appears in the preview gets its preview orders; any other account keeps its
            // allocated orders. Preview orders for codes not in the map are dropped. For example,
            // with input accounts A and B and a preview holding only A, the result is A's preview
            // orders and B's original ones.
            Map<Account, Collection<OrderData>> result = new HashMap<>(accountsOrders.size());
            for (Map.Entry<Account, Collection<OrderData>> entry : accountsOrders.entrySet()) {
                Account account = entry.getKey();
                Collection<OrderData> orders = previewAccountOrders.containsKey(account.getAccountCode())
                    ? previewAccountOrders.get(account.getAccountCode())
                    : entry.getValue();
                result.put(account, orders);
            }
            return result;
        }
    }

    /**
     * Merges orders that belong to the same group and have type "overflatten"
     * into single order with combined quantity.
     */
    static List<OrderData> combineOverflattenOrders(List<OrderData> orders) {
        // short circuit when there are no overflatten orders in list
        boolean hasOverflattenOrders = orders.stream()
            .anyMatch(order -> order.getOrderGroupType() == OrderGroupType.OVERFLATTEN);
        // Returns the very list it was given when nothing needs merging.
        if (!hasOverflattenOrders) {
            return orders;
        }

        List<OrderData> result = new ArrayList<>(orders.size());
        // The default groupingBy map is a HashMap, so the output follows its iteration order, not
        // the input order.
        Map<Long, List<OrderData>> ordersByGroupId = orders.stream()
            .collect(Collectors.groupingBy(OrderData::getOrderGroupId));
        for (List<OrderData> groupOrders : ordersByGroupId.values()) {
            OrderData sampleOrder = groupOrders.get(0);
            // Each group's type is judged from its first order only.
            if (sampleOrder.getOrderGroupType() != OrderGroupType.OVERFLATTEN) {
                result.addAll(groupOrders);
                continue;
            }
            // For example, a group with quantities 100 and 50 passes 150 to scaleQuantity on its
            // first order, and only that first order is kept. The first order is changed in place,
            // so the caller's object is modified.
            double groupQuantitySum = groupOrders.stream().mapToDouble(OrderData::getQuantity).sum();
            sampleOrder.scaleQuantity(groupQuantitySum);
            result.add(sampleOrder);
        }
        return result;
    }
}
