/*
 * Lets the user review the fees for one account's orders before sending them, and then sends those
 * orders. The constructor runs modification tasks on copies of the incoming orders and keeps
 * phone-tagged twins of the result. It also configures the shared parameters object and lays out
 * the fee table, the note editor and the optional checkboxes. The confirmation models are cached,
 * one for a phone tag and one for any other tag, and are rebuilt only when the context, the
 * account or a preview changes. A preview is requested through requestTDAOrdersPreview and
 * delivered to ordersPreviewReady; its orders then replace the local copies in later models.
 * getOrdersToSend stamps the account, routing, tag, flags and chosen billing plan onto every order
 * that goes out.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.orders.modificator.OrderModificationTask;
import com.fenvetro.tos.orders.modificator.OrderSplitTask;
import com.fenvetro.tos.orders.modificator.TaskResultStatus;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.controls.panel.withseparators.HideableSeparator;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ccroller.ProjectedCCRStrategyCreator;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.config.CitiTradeRestrictionsCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.ForceOrderData;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.ShareOrderRequest;
import com.fenvetro.tos.ui.user.oeditor.ordermodificator.OrderLinkingTask;
import com.fenvetro.tos.ui.user.oeditor.ordermodificator.OrderModificationManager;
import com.fenvetro.tos.ui.user.oeditor.ordermodificator.PositionEffectClearTask;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.FuturesCommissionsProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.OrderConfirmationModel;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the confirmation-panel contract of OrderConfirmationDialog for a single account; most
 * overrides end by rebuilding or refreshing the model shown in commisionTable.
 */
public class SimpleConfirmationPanel extends OrderConfirmationDialog.OCPanel {
    @NonNls
    private static final Logging log = Logging.getLogging(SimpleConfirmationPanel.class);

    private static final String ORDER_CONFIRMATION = LocalizerHook.getString_u("userbase.oeditor.SimpleConfirmationPanel.OrderConfirmation", "Order Confirmation");
    /**
     * The %s is filled with the account's GUI name in getTitle.
     */
    private static final String ORDER_CONFIRMATION_FOR_ACCOUNT = LocalizerHook.getString_u("userbase.oeditor.SimpleConfirmationPanel.OrderConfirmationForAccount", "Order Confirmation for %s");
    private static final String NOTE = LocalizerHook.getString_u("userbase.oeditor.SimpleConfirmationPanel.Note", "Note: ");

    /**
     * Static task instances shared by every panel; the same instances also serve as keys when
     * modifyOrders asks the manager for a task's result.
     */
    private static final OrderSplitTask ORDER_SPLIT_TASK = new OrderSplitTask();
    /**
     * The linking task is built around the split task instance above.
     */
    private static final OrderModificationTask ORDER_LINKING_TASK = new OrderLinkingTask(ORDER_SPLIT_TASK);
    private static final OrderModificationTask POSITION_EFFECT_CLEAR_TASK = new PositionEffectClearTask();

    //===== order data =====

    private final ContextDescriptor cd;
    /**
     * setAccountSelectorPanel later places the supplied selector in the center of this wrapper.
     */
    private final JPanel accountSelectorPanelWrapper; // panel that surrounds AccountSelector
    /**
     * Replaced by initializeWithAccount; containsAccount matches other accounts against its id.
     */
    private Account account;

    /**
     * Sent as they are, without copying, when getOrdersToSend takes the originals branch.
     */
    private final List<OrderDataNode> originalOrders;
    /**
     * Output of modifyOrders; used when no preview orders are present.
     */
    private List<OrderData> ordersCopy;
    /**
     * Built once in the constructor from ordersCopy and used for the phone-tag model when no
     * preview exists.
     */
    private final List<OrderData> phoneOrders;

    /**
     * Set by setPreviewOrders and cleared by clearTDAOrdersPreview; when non-null it takes the
     * place of ordersCopy in the non-phone model.
     */
    @Nullable
    private List<OrderData> previewOrders;
    /**
     * Orders returned by the preview alongside the preview orders; withheld from the non-phone
     * model while OCO linking is approved.
     */
    @Nullable
    private List<OrderData> originalNgOmsOrders;
    /**
     * Phone-tagged twins of previewOrders, built together with them.
     */
    @Nullable
    private List<OrderData> previewPhoneOrders;

    /**
     * Becomes OCO when the linking task completes, otherwise keeps the marker passed to the
     * constructor.
     */
    private OrderGroupMarker marker;
    /**
     * Passed on with every send or preview request, and it steers the order choice in
     * getOrdersToSend.
     */
    private boolean ocoLinkingApproved;

    /**
     * Backs commisionTable; setModel swaps in whichever cached model is current.
     */
    private final AccountOrderStatModel tableModel;
    /**
     * Caller-supplied and mutated here; setOrders overwrites its order list before each model is
     * built, so both cached models come from this one object.
     */
    private final AccountOrderStatModel.Parameters parameters;

    /**
     * Points to ocModel or ocModelPhone, depending on the tag.
     */
    private AccountOrderStatModel.RuleBasedBillingCheckOrderConfirmationModel currentModel;
    /**
     * Cached model for non-phone tags; null means it must be rebuilt.
     */
    private AccountOrderStatModel.RuleBasedBillingCheckOrderConfirmationModel ocModel;
    /**
     * Cached model for the phone tag; null means it must be rebuilt.
     */
    private AccountOrderStatModel.RuleBasedBillingCheckOrderConfirmationModel ocModelPhone;

    //===== state =====

    private final CommisionSelectorTable commisionTable;

    //===== VARIOUS TAGS =====

    private String tag;
    /**
     * Order flags set through the setters below and copied onto every outgoing order.
     */
    private boolean discretionary;
    private boolean solicited;
    private boolean sellout;
    private boolean brokerEntered;

    //===== userNote and checkboxes =====

    private final JTextField userNote;
    /**
     * Shown only when canCreateCCRProjectedStrategy allows it; sendNow honours it only while it is
     * visible.
     */
    private final JCheckBox createCCRStrategy;

    /**
     * The orders as passed in, before the modification tasks ran.
     */
    private final List<OrderData> globalOrders;
    private final OrderGroupMarker initialMarker;

    /**
     * Stays null when sharing is not allowed, which is why destroy checks it.
     */
    private ShareSettingsPanel shareSettingsPanel;


    public SimpleConfirmationPanel(@NotNull ContextDescriptor cd, @NotNull Account account, @NotNull AccountOrderStatModel.Parameters parameters,
                                   @NotNull List<OrderData> globalOrders, String orderTag, @NotNull List<OrderDataNode> originalOrders,
                                   OrderGroupMarker marker, ShareSettingsModel shareSettingsModel,
                                   ActionListener setupSharingAction) {
        // Assigning cd before modifyOrders matters, because the manager is built from the cd
        // field.
        super(cd, new BorderLayout());
        this.cd = cd;
        this.globalOrders = globalOrders;
        this.initialMarker = marker;

        InstrumentAgent instrumentAgent = new InstrumentAgent(cd);

        // Must be set before modifyOrders, which builds its manager with this account.
        this.account = account;
        // Besides returning the copies, this sets marker and ocoLinkingApproved.
        this.ordersCopy = modifyOrders(globalOrders, marker);
        this.tag = orderTag;
        // Phone twins are taken from the modified copies, not from globalOrders.
        this.phoneOrders = copyWithPhoneTags(ordersCopy);

        tableModel = new OrderStatModelImpl(account);
        this.originalOrders = originalOrders;

        MoneyFormatters formatters = new DisplayCurrencyMoneyFormatters(cd);
        this.parameters = parameters;
        // These setters change the caller's parameters object, which all of this panel's models
        // are built from.
        this.parameters.setPricing(InstrumentPricing.DEFAULT);
        this.parameters.setSource(instrumentAgent);
        this.parameters.setFormatters(formatters);
        this.parameters.setFreeEtfProvider(new ClientFreeEtfProvider(cd));
        this.parameters.setCitiTradeRestrictionsProvider(CitiTradeRestrictionsCentral.getCitiTradeRestrictionsProvider(cd));
        this.parameters.setAutotradeInstrumentsProvider(TradingIconsCentral.lookup(cd));
        // A preview that is already known at construction makes the first model use the preview
        // orders.
        if (parameters.getTdaOrdersPreview() != null) {
            setPreviewOrders(parameters.getTdaOrdersPreview());
        }

        // The table needs tableModel, which is why tableModel is created earlier.
        commisionTable = UIName.set(new CommisionSelectorTable(cd, this, tableModel), "SimpleConfirmationPanel.2");
        commisionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel topPanel = new PanelWithSeparators.VerticalLayout(false, true);
        topPanel.add(commisionTable);
        accountSelectorPanelWrapper = UIName.set(new JPanel(new BorderLayout()), "SimpleConfirmationPanel.3");
        topPanel.add(accountSelectorPanelWrapper);
        add(topPanel, BorderLayout.NORTH);

        add(UIName.set(new HideableSeparator(false, false, true, false), "SimpleConfirmationPanel.1"), BorderLayout.CENTER);

        BottomPanel bottomPanel = UIName.set(new BottomPanel(), "SimpleConfirmationPanel.6");
        userNote = bottomPanel.getNoteEditor();
        userNote.setVisible(UserNotesCommon.isNotesOnTradeAllowed(cd));
        // Needs ordersCopy, so the check can only run after modifyOrders.
        boolean canCreateCCRStrategy = canCreateCCRProjectedStrategy(cd, ordersCopy, account);
        createCCRStrategy = UIName.set(new JCheckBox(OrderConfirmationDialog.CREATE_CCR_STRATEGY), "SimpleConfirmationPanel.5");
        bottomPanel.addRightComponent(createCCRStrategy);
        createCCRStrategy.setVisible(canCreateCCRStrategy);

        boolean canShareOrders = OrderConfirmationDialog.canShareOrders(cd, ordersCopy);
        if (canShareOrders) {
            shareSettingsPanel = UIName.set(new ShareSettingsPanel(shareSettingsModel, setupSharingAction), "SimpleConfirmationPanel.4");
            bottomPanel.addRightComponent(shareSettingsPanel);
        } else {
            // Without the panel, sharing is switched off on the model so it is not left on while
            // hidden.
            shareSettingsModel.setSharingOn(false);
        }

        add(bottomPanel, BorderLayout.SOUTH);

        // Runs last because it needs commisionTable, parameters and the order lists to be ready.
        recreateModels();
    }

    /**
     * Returns false for null or when there is not exactly one order, and also when the context
     * holds no strategy creator.
     */
    private static boolean canCreateCCRProjectedStrategy(@NotNull ContextDescriptor cd, Collection<OrderData> orders, Account account) {
        if (orders == null || orders.size() != 1) {
            return false;
        }
        ProjectedCCRStrategyCreator creator = ProjectedCCRStrategyCreator.PROJECTED_CCR_STRATEGY_CREATOR.getValue(cd);
        return creator != null && creator.canCreateCCRStrategy(cd, orders.iterator().next(), account);
    }

    /**
     * Runs the three tasks on OrderDataNode wrappers of the input and wraps their output again. If
     * the manager reports invalid results, a plain list of the input orders is returned and
     * neither marker nor ocoLinkingApproved is changed.
     */
    private List<OrderData> modifyOrders(List<OrderData> orders, OrderGroupMarker marker) {
        OrderModificationManager manager = new OrderModificationManager(cd, account, POSITION_EFFECT_CLEAR_TASK, ORDER_SPLIT_TASK, ORDER_LINKING_TASK);
        List<OrderData> newOrders = copyOrders(manager.performAllTasks(copyOrders(orders)));
        if (!manager.isResultsValid()) {
            return new ArrayList<>(orders);
        }
        // A completed linking task forces the OCO marker and records the approval that later
        // requests carry.
        if (manager.getTaskResult(ORDER_LINKING_TASK) == TaskResultStatus.COMPLETED) {
            this.marker = OrderGroupMarker.OCO;
            ocoLinkingApproved = true;
        } else {
            this.marker = marker;
        }
        return newOrders;
    }

    private void recreateModels() {
        recreateModels(false);
    }

    /**
     * Each check call reports whether its value changed, and |= evaluates every one of them,
     * unlike ||, so all current values are recorded. For example, a new currency converter with
     * everything else unchanged still sets changed to true and clears all three models.
     */
    private void recreateModels(boolean isChanged) {
        commisionTable.setBilling(account.getBilling());
        boolean changed = isChanged;
        changed |= parameters.checkCurrencyConverter(CurrencyConverterProperty.getCurrencyConverter(cd));
        changed |= parameters.checkMarginingContext(MarginingContextProperty.getMarginingContext(cd));
        changed |= parameters.checkFuturesFeeDatas(FuturesCommissionsProperty.KEY.getValue(cd));
        changed |= parameters.checkUserPassport(UserPassportProperty.lookup(cd));
        changed |= parameters.checkOnDemand(OnDemandModeProperty.KEY.isOnDemand(cd));
        changed |= parameters.checkAccount(account);
        // Clearing the caches makes selectAndCreateCurrentModel rebuild the model for the current
        // tag; the other one is rebuilt lazily on a tag switch.
        if (changed) {
            ocModel = null;
            ocModelPhone = null;
            currentModel = null;
        }
        selectAndCreateCurrentModel();
    }

    private void selectAndCreateCurrentModel() {
        // A null tag fails equalsIgnoreCase and takes the non-phone branch.
        if (!OrderTag.PHONE_TAG.getTagString().equalsIgnoreCase(tag)) {
            if (ocModel == null) {
                List<OrderData> orders = previewOrders != null ? previewOrders : ordersCopy;
                parameters.setOrders(orders);
                // With OCO linking approved, the original NG OMS orders are not given to the
                // non-phone model.
                parameters.setOriginalNgOmsOrders(ocoLinkingApproved ? null : originalNgOmsOrders);
                // Inner-class model bound to tableModel, built from the parameters as they stand
                // right now.
                ocModel = tableModel.new RuleBasedBillingCheckOrderConfirmationModel(parameters);
            }
            currentModel = ocModel;
        } else {
            if (ocModelPhone == null) {
                List<OrderData> orders = previewPhoneOrders != null ? previewPhoneOrders : phoneOrders;
                parameters.setOrders(orders);
                parameters.setOriginalNgOmsOrders(originalNgOmsOrders);
                ocModelPhone = tableModel.new RuleBasedBillingCheckOrderConfirmationModel(parameters);
            }
            currentModel = ocModelPhone;
        }

        // The user's stored plan is used only when plan selection is available, otherwise flat fee
        // is the default. If the default is not among the available plans, REGULAR is used; with
        // selection unavailable and FLAT_FEE not offered, for example, the table gets REGULAR.
        BillingPlan defaultPlan = currentModel.isPlanSelectionAvailable() ? BillingPlan.lookup(UserProperties.get(cd, AccountUserProperty.BILLING_PLAN)) : BillingPlan.FLAT_FEE;
        commisionTable.setBillingPlan(currentModel.getAvailablePlans().contains(defaultPlan) ? defaultPlan : BillingPlan.REGULAR);
        commisionTable.setFlatFeeAvailable(currentModel.getAvailablePlans().contains(BillingPlan.FLAT_FEE));
        updateModels();
    }

    /**
     * Pushes the current model and the table's plan into tableModel and then repaints the whole
     * table.
     */
    private void updateModels() {
        tableModel.setModel(currentModel);
        tableModel.setBillingPlan(commisionTable.getBillingPlan());
        tableModel.fireTableDataChanged();
    }

    /**
     * Only switches between the cached models; it rebuilds a model only if that one is still null.
     */
    @Override
    public void updateTag(String tag) {
        this.tag = tag;
        selectAndCreateCurrentModel();
    }

    @Override
    public void setBillingPlan(BillingPlan billingPlan) {
        commisionTable.setBillingPlan(billingPlan);
        updateModels();
    }

    /**
     * recreateModels sees the new account through checkAccount and drops the cached models if it
     * changed.
     */
    @Override
    public void initializeWithAccount(Account account) {
        this.account = account;
        tableModel.updateAccount(account);
        recreateModels();
    }

    /**
     * Updates for other accounts are ignored.
     */
    @Override
    public void updateAccount(Account updatedAccount) {
        if (containsAccount(updatedAccount)) {
            initializeWithAccount(updatedAccount);
        }
    }



    @Override
    protected boolean containsAccount(Account otherAccount) {
        // Accounts are matched by id alone.
        return otherAccount.getAccountId() == account.getAccountId();
    }

    /**
     * Only clears the preview data; already-built models keep their preview orders until the next
     * rebuild.
     */
    @Override
    public void clearTDAOrdersPreview() {
        previewOrders = null;
        previewPhoneOrders = null;
        originalNgOmsOrders = null;
    }

    /**
     * Does nothing but report it when no account is selected; otherwise it sends the orders as a
     * preview request with no force data, no strategy creation and no sharing.
     */
    @Override
    public void requestTDAOrdersPreview(Component parent, OrderEditor source, Map<OrderData, String> orders2comments, PositionsSubgroup subgroup) {
        AccountKey ak = account.getAccountKey();
        if (!ak.isDefined()) {
            OrderConfirmationDialog.processAccountIsntSelected(parent, source);
            return;
        }

        // The preview path takes the original orders only for an NG OMS account with OCO linking
        // approved.
        List<OrderDataNode> orders = getTDAOrdersToSend(Routing.DEFAULT, source);
        addCommentsToOrders(orders, orders2comments);
        if (log.debugEnabled()) {
            log.debug(String.format("requestTDAOrdersPreview(userId=#%d, accountId=#%d, orderIds=%s)",
                    CurrentUserProperty.KEY.getUserId(cd), account.getAccountId(),
                    Arrays.toString(orders.stream().mapToLong(OrderData::getOrderId).toArray())));
        }

        PlaceOrdersRequest.Builder requestBuilder = new PlaceOrdersRequest.Builder()
                .setPreview(true)
                .setUserNoteText(getUserNote())
                .setSubgroup(subgroup)
                .setOcoLinkingApproved(ocoLinkingApproved);
        OrderAgent.sendOrders(cd, orders, null, requestBuilder, false, null, false);
    }

    @Override
    public void ordersPreviewReady(TDAOrdersPreview preview) {
        // Counts the distinct account codes among the preview orders.
        boolean multipleAccounts = preview.getPreviewOrders().stream()
                .map(OrderData::getAccountCode)
                .distinct()
                .count() > 1; // previews spanning several accounts are ignored
        if (multipleAccounts) {
            return;
        }
        // The preview reaches the parameters only with this permission, but its orders are used
        // either way.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.COMMISSION_OCD_FOR_GREEN_ACCOUNTS)) {
            parameters.setTdaOrdersPreview(preview);
        }
        setPreviewOrders(preview);
        // Passing true forces both cached models to be rebuilt on the preview orders.
        recreateModels(true);
        if (log.debugEnabled()) {
            log.debug(String.format("tdaCommissionReady(userId=#%d, accountId=#%d): %s", CurrentUserProperty.KEY.getUserId(cd), account.getAccountId(), preview.toString()));
        }
    }

    /**
     * Stores the preview orders, their phone twins and the originals as one set.
     */
    private void setPreviewOrders(TDAOrdersPreview preview) {
        previewOrders = preview.getPreviewOrders();
        previewPhoneOrders = copyWithPhoneTags(previewOrders);
        originalNgOmsOrders = preview.getOriginalOrders();
    }

    public List<OrderDataNode> getTDAOrdersToSend(Routing routing, OrderEditor source) {
        return getOrdersToSend(routing, source, true);
    }

    @Override
    public List<OrderDataNode> getOrdersToSend(Routing routing, OrderEditor source) {
        return getOrdersToSend(routing, source, false);
    }

    /**
     * Returns an empty list when the account key is undefined. The original nodes are used for an
     * NG OMS account with OCO linking approved, or for a real send when the marker is ALONE or
     * INDEPENDENT; every other case wraps ordersCopy. For example, a real send with an ALONE
     * marker uses the originals, while a preview with the same marker on a non-NG OMS account uses
     * the copies.
     */
    public List<OrderDataNode> getOrdersToSend(Routing routing, OrderEditor source, boolean getTDAOrdersPreview) {
        AccountKey ak = account.getAccountKey();
        if (!ak.isDefined()) {
            return Collections.emptyList();
        }

        List<OrderDataNode> src = new ArrayList<>();
        if ((ak.isNgOmsAccount() && ocoLinkingApproved) || (!getTDAOrdersPreview && (marker == OrderGroupMarker.ALONE || marker == OrderGroupMarker.INDEPENDENT))) {
            // These are the same node objects held in originalOrders, so the setters below change
            // them in place.
            src.addAll(originalOrders);
        } else {
            ordersCopy.stream().map(OrderDataNode::new).forEach(src::add);
        }
        List<OrderDataNode> orders = new ArrayList<>();
        for (OrderDataNode ordeCopy : src) {
            ordeCopy.setAccountKey(ak);
            ordeCopy.setRouting(routing);
            // For a real send the selected tag is always applied.
            if (!getTDAOrdersPreview || !OrderTag.PHONE_TAG.getTagString().equalsIgnoreCase(tag)) { // preview orders keep their own tag when the phone tag is selected
                ordeCopy.setTag(tag);
            }
            ordeCopy.setSellout(sellout);
            ordeCopy.setBrokerEntered(brokerEntered);
            ordeCopy.setSolicited(solicited);
            ordeCopy.setDiscretionary(discretionary);
            // Every order carries the billing plan currently selected in the table.
            ordeCopy.setBillingPlan(commisionTable.getBillingPlan());
            orders.add(ordeCopy);
        }
        return orders;
    }

    /**
     * Returns true in both branches, including after handling a missing account.
     */
    @Override
    public boolean sendNow(Component parent, ForceOrderData forceData, Routing routing, OrderEditor source, Map<OrderData, String> orders2comments, PositionsSubgroup subgroup, ShareOrderRequest shareOrderRequest) {
        AccountKey ak = account.getAccountKey();
        if (!ak.isDefined()) {
            OrderConfirmationDialog.processAccountIsntSelected(parent, source);
            return true;
        }
        List<OrderDataNode> orders = getOrdersToSend(routing, source);
        addCommentsToOrders(orders, orders2comments);
        // A strategy is created only when the box is both selected and visible.
        boolean createStrategy = isCreateCCRStrategy() && createCCRStrategy.isVisible();

        // Passed negated as the last sendOrders argument, so it is true unless the order editor is
        // in a detached frame.
        boolean isDetachedOrderEditor = DetachedOrderEntryLayout.isDetachedFrame(cd);
        PlaceOrdersRequest.Builder requestBuilder = new PlaceOrdersRequest.Builder()
                .setUserNoteText(getUserNote())
                .setSubgroup(subgroup)
                .setOcoLinkingApproved(ocoLinkingApproved);
        OrderAgent.sendOrders(cd, orders, forceData, requestBuilder, createStrategy, shareOrderRequest, !isDetachedOrderEditor);
        reportOrdersSent(orders);
        return true;
    }

    @Override
    public String getUserNote() {
        // The note text is truncated before it is returned, so requests and the export see the
        // truncated form.
        return UserNotesCommon.truncateNoteText(userNote);
    }

    @Override
    public void setUserNote(String userNote) {
        this.userNote.setText(userNote);
    }

    @Override
    public String getTitle() {
        // The generic title is used only when no account is set.
        return account == null ? ORDER_CONFIRMATION : String.format(ORDER_CONFIRMATION_FOR_ACCOUNT, account.getGUIName());
    }

    /**
     * Writes a two-column table behind an invisible header, one row per table-model row using its
     * first two columns. A note row follows when notes are allowed and the note is non-empty.
     */
    @Override
    public void export(Exporter exporter) {
        exporter.beginTable(TableStyle.NORMAL, "");
        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();
        int n = tableModel.getRowCount();
        for (int i = 0; i < n; i++) {
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, tableModel.getValueAt(i, 0).toString());
            exporter.addTextCell(CellStyle.NORMAL, tableModel.getValueAt(i, 1).toString());
            exporter.endRow();
        }
        // user's note may be longer than GUI component
        String note = getUserNote();
        if (UserNotesCommon.isNotesOnTradeAllowed(cd) && note != null && !note.isEmpty()) {
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, NOTE);
            // The exported note is cut to at most 80 characters.
            exporter.addTextCell(CellStyle.NORMAL, Utilities.limitedString(note, 80));
            exporter.endRow();
        }
        exporter.endTable();
    }

    @Override
    public OrderConfirmationModel getOrderConfirmationModel() {
        // Returns whichever model updateModels last placed in tableModel.
        return tableModel.getModel();
    }

    //===== getters and setters =====

    @Override
    public void setBrokerEntered(boolean brokerEntered) {
        this.brokerEntered = brokerEntered;
    }

    @Override
    public void setSellout(boolean sellout) {
        this.sellout = sellout;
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

    public boolean isCreateCCRStrategy() {
        return createCCRStrategy.isSelected();
    }

    /**
     * Despite its parameter name, this only selects or clears the strategy checkbox.
     */
    public void setCreateCCRStrategy(boolean shareOrders) {
        createCCRStrategy.setSelected(shareOrders);
    }

    /**
     * Unbinding the share panel releases its link to the shared settings model; with no panel
     * there is nothing to release.
     */
    @Override
    public void destroy() {
        if (shareSettingsPanel != null) {
            shareSettingsPanel.unbindFromModel();
        }
    }

    private static class OrderStatModelImpl extends AccountOrderStatModel {
        OrderStatModelImpl(Account account) {
            super(account);
        }
    }

    /**
     * Each element is a new OrderDataNode and the cast is unchecked, so T must be a type that
     * OrderDataNode belongs to, or reading elements as T fails.
     */
    @SuppressWarnings("unchecked")
    public static <T extends OrderData> List<T> copyOrders(List<? extends OrderData> orders) {
        return (List<T>) orders.stream().map(OrderDataNode::new).collect(Collectors.toList());
    }

    /**
     * Each order goes through the OrderData copy constructor, and only the copy gets the phone
     * tag.
     */
    private static List<OrderData> copyWithPhoneTags(List<OrderData> orders) {
        return orders.stream()
                .map(order -> {
                    OrderData phoneOrder = new OrderData(order);
                    phoneOrder.setTag(OrderTag.PHONE_TAG.getTagString());
                    return phoneOrder;
                })
                .collect(Collectors.toList());
    }
}
