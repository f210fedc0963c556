/*
 * Runs the confirmation step for a group of orders before they are sent. The constructor works on
 * verified copies of the incoming orders so that the source editor is only changed after a send.
 * It picks a default account and allocation segment, wires the view's buttons and listeners, and
 * fills the first content. refreshContent asks OCDPanelHolder for a single-account or
 * multi-account panel, based on the allocation mode, and then updates warnings, ETF symbol
 * subscriptions and the send button. doOrdersProcessing either shows the dialog or sends at once.
 * A send passes through the warning dialogs, then the current panel's sendNow, then updates the
 * source editor and the current account. Breakpoint-audit comments collected from warning dialogs
 * are kept in orders2comments and passed on to the preview controller and to the panel.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.reporters.OrderSendReporter;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.data.util.RoutingHelper;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.OrderWarningSource;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.OneLineEmptyStatePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.sharedconfiguration.OrderSharing;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialogModel;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.adjust.DumpAccountUtil;
import com.fenvetro.tos.ui.user.centrals.SymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableAgent;
import com.fenvetro.tos.ui.user.centrals.orders.BackgroundOrderSharingManager;
import com.fenvetro.tos.ui.user.centrals.orders.ForceOrderData;
import com.fenvetro.tos.ui.user.centrals.orders.ShareOrderRequest;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.oeditor.util.BorrowWarningHelper;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.util.OrderConfirmationModel;
import com.fenvetro.tos.util.OrderConfirmationWarningHelper;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listens to two sources: account updates through AccountListener, and clicks on the view's edit,
 * send and force buttons through ActionListener.
 */
public class OrderConfirmationDialog implements AccountListener, ActionListener {

	public static final String CREATE_CCR_STRATEGY = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.CreateCcrStrategy", "Create Covered Call Strategy");
	private static final String ORDER_INFO = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.OrderInfo", "Order Info");
	private static final String ORDER_CONFIRMATION = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.OrderConfirmation", "Order Confirmation");
	private static final String CONFIRM_AND_SEND = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.ConfirmAndSend", "Confirm and Send");
	private static final String RETURN_TO_ORDER = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.ReturnToOrder", "Return to Order");
	private static final String ORDER_TAG_LENGTH_ERROR = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.OrderTagLengthExceeded", "Order tag length exceeded.");
	private static final String EMPTY_ORDER_SET_ERROR = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.SetOfOrdersForConfirmationIsEmpty",
		"Set of orders for confirmation is empty.");
	private static final String ZERO_QUANTITY_ERROR = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.ZeroQuantityError",
		"The quantity of an order may not be zero.");
	private static final String ORDER_RATE_LIMIT_WARNING = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.OrderRateLimitWarning",
		"Order rate limit exceeded, you can adjust limits in Application settings");
	private static final String IMMEDIATE_TRIGGERING_WARNING = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.ImmediateTriggeringWarning",
		" Stop order has a price that will result in the immediate triggering of the order.");
	private static final String ORDER_ACCOUNT_DUMP_XLS = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.OrderAccountDumpXls", "Order/account dump (*.xls)");
	private static final String DUMP_EXTENTION = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.Xls", "*.xls");
	/**
	 * Format template with one %s, filled either with an InvalidStructureException message or with
	 * ZERO_QUANTITY_ERROR in verifyOrderParameters.
	 */
	static final String SYSTEM_DIDNT_ACCEPT_ORDER = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.SystemDidntAcceptOrder",
		"Sorry, the system did not accept your order - %s");
	private static final String ACCOUNT_ISNT_SELECTED = LocalizerHook.getString_u(
		"userbase.oeditor.OrderConfirmationDialog.AccountIsntSelected",
		"Please select specific account and try to send your order again.");
	
	public static final BooleanKey SHOW_WARNING_DIALOG_KEY = new BooleanKey();
	public static final PropertyKey<AllocationMode> ALLOCATION_MODE_KEY = new PropertyKey<AllocationMode>(AllocationMode.class);
	public static final BooleanKey SAVE_ALLOCATION_MODE_KEY = new BooleanKey();

	// when set, confirmation dialogs are not expected to be shown
	public static boolean UNIT_TEST;

	/**
	 * When true in the context and no order is a cancel, listForceRoutings turns on the force-send
	 * controls and returns the available routings.
	 */
	public static final BooleanKey FORCE_ORDER = new BooleanKey();

	/**
	 * Time in milliseconds of the last send made without showing the dialog. init binds it and
	 * sets it to 0, and shouldBeShown compares it with the AUTO_SEND_MIN_GAP property.
	 */
	private static final PropertyKey<Long> LAST_SEND_IMMEDIATELY = new PropertyKey<Long>();

	/**
	 * Child of the caller's context, so that whatever this dialog binds can be released by
	 * detachFromParent at the end of doOrdersProcessing.
	 */
	private final ContextDescriptor cd;
	private final OrderEditor source;
	/**
	 * The group passed to the constructor. actionPerformed pushes quantities from the copies back
	 * into its orders, pairing them by index.
	 */
	private final OrderGroupEntity sourceOrders;
	/**
	 * Verified copies of the source orders. Edits made in the dialog (broker-entered flag,
	 * predicted linked quantities) go here, not into sourceOrders.
	 */
	private final ArrayList<OrderData> orders;
	/**
	 * OrderDataNode copies taken at construction. These, rather than the editable orders list, are
	 * used as the group for sharing.
	 */
	private final OrderGroupEntity sourceOrdersCopy;
	private final OrderGroupMarker marker;
	private final OcdView dialogView;
	/**
	 * Replaced in the constructor by getSegmentByAccount once the default account is known.
	 */
	@NotNull private OrderAllocationSegment allocationSegment = OrderAllocationSegment.defaultSegment();
	/**
	 * Placeholder, so that the disposing listener registered before the real controller exists has
	 * a target. Reassigned in the constructor after the account selector is set up.
	 */
	@NotNull private OCDAllocationController allocationController = OCDAllocationController.EMPTY;
	/**
	 * Holds the single-account and multi-account panels, built on demand by the two factories at
	 * the end of the class.
	 */
	@NotNull private final OCDPanelHolder panelHolder = new OCDPanelHolder(singlePanelFactory(), multiplePanelFactory());
	/**
	 * Shared state for the single-account panel. Null tells singlePanelFactory to build a fresh
	 * SimpleConfirmationPanel, which is why invalidateParameters clears it on account or mode
	 * changes.
	 */
	private AccountOrderStatModel.Parameters parameters;
	private final CoercedStrikeCalculator coercedStrikeCalculator;
	private AccountAgent agent;
	FreeEtfSymbolsAgent freeEtfAgent;
	FreeEtfSymbolsMarginableAgent etfMarginableAgent;
	/**
	 * Set by shouldBeShown and read by getWarnings, which then adds the rate-limit warning to the
	 * panel.
	 */
	private boolean sendingOrdersTooFast;
	/**
	 * Breakpoint-discount audit text for each order, filled from the input of warning dialogs. It
	 * is passed to the preview controller and to the panel's sendNow, where addCommentsToOrders
	 * copies it into the orders being sent.
	 */
	private final Map<OrderData, String> orders2comments;
	// should not be modified, unlike orders
	private final OrderGroupEntity originalOrders;
	/**
	 * Verified copies of the list passed to the constructor. They are handed to
	 * SimpleConfirmationPanel, and the field stays null if the constructor returns early.
	 */
	private List<OrderDataNode> originalOrdersCopy;
	// subgroup which was applied during submitting orders from order panel;
	// user shouldn't be bothered by popup selection of subgroup and this subgroup should be applied for each order
	private final PositionsSubgroup defaultSubgroup;
	// model for holding OCD share orders settings
	private final ShareSettingsModel shareSettingsModel;
	// panel controller for sending orders and removing from editor
	private final OrderConfirmationDialogModel model;
	// orders preview for sending orders request to the server and processing answer
	private final OCDOrdersPreviewController ordersPreviewController;

	/**
	 * Order of steps matters here. The view and context come first, then the copies. If
	 * verification leaves no orders the constructor stops early: agent stays null, the allocation
	 * controller stays EMPTY and no panel is built. doOrdersProcessing then only disposes the
	 * dialog. Otherwise the account, segment, allocation controller, force controls and first
	 * content are set up, and only then are the listeners attached and the preview requested.
	 */
	public OrderConfirmationDialog(
		@NotNull ContextDescriptor parentCd,
		@NotNull OrderGroupEntity orders,
		@Nullable OrderEditor source,
		@NotNull OrderGroupMarker marker,
		@NotNull Component parent,
		@Nullable List<OrderDataNode> originalOrdersCopy,
		@NotNull PositionsSubgroup subgroup,
		@NotNull BiFunction<ContextDescriptor, Component, OcdView> createViewFunc)
	{
		cd = new ContextDescriptor(parentCd);
		coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
		dialogView = createViewFunc.apply(cd, parent);
		UIName.set(dialogView.getComponent(), "OrderConfirmationDialog.2");
		// Registered against the EMPTY controller for now. It is registered again below once the
		// real controller exists.
		dialogView.setDisposingListener(allocationController::onDialogDispose);

		// The view asks for warnings by account id. They are rebuilt from scratch for that account
		// each time.
		dialogView.setWarningsProvider(id -> getWarnings(AccountAgent.getAccount(cd, id)));
		freeEtfAgent = new FreeEtfSymbolsAgent(cd);
		etfMarginableAgent = new FreeEtfSymbolsMarginableAgent(cd);
		this.source = source;
		this.marker = marker;
		sourceOrders = orders;
		// Wraps the incoming marker and orders. Save, edit and delete actions and the regular
		// dialog model act on this group.
		originalOrders = new OrderGroupEntity(orders.getMarker(), orders.getOrders());
		sourceOrdersCopy = new OrderGroupEntity(
			sourceOrders.getMarker(),
			sourceOrders.getOrders().stream()
				.map(OrderDataNode::new)
				.collect(Collectors.toList()));
		orders2comments = new HashMap<>();
		defaultSubgroup = subgroup;
		shareSettingsModel = new ShareSettingsModel(cd);

		// Puts the orders' common tag into the tag field, if they all share one.
		setTag(orders.getOrders());
		// depending on cd used we create different type of dialog model
		model = DetachedOrderEntryLayout.isDetachedFrame(cd) ? new DetachedOrderConfirmationDialogModel()
			: new RegularOrderConfirmationDialogModel(cd, source, originalOrders, this);
		ordersPreviewController = new OCDOrdersPreviewController(cd, panelHolder, dialogView, source, orders2comments);

		// We copy order list, to enable cancel operation.
		// All changes must be done in copied orders, not in source orders.
		this.orders = new ArrayList<>(OrderEditorUtil.verifyAndMakeCopies(cd, parent, new OrderGroupEntity(marker, sourceOrders.getOrders())));
		OrderEditorUtil.prepareLinkedQuantityOrders(cd, this.orders);
		if (this.orders.isEmpty())
			return;
		this.originalOrdersCopy = new ArrayList<>(OrderEditorUtil.verifyAndMakeCopies(
			cd,
			parent,
			new OrderGroupEntity(marker, originalOrdersCopy)));
		// The account selector is disabled when the originally submitted orders include an
		// exercise order.
		boolean isAccountSelectorEnabled = !OrderEditorUtil.hasExerciseOrder(originalOrdersCopy);

		agent = new AccountAgent(cd);

		// See if all orders are for single account. If so, select that account by default
		AccountKey singleAccountKey = this.orders.get(0).getAccountKey();
		for (OrderData od : this.orders) {
			if (!singleAccountKey.equals(od.getAccountKey())) {
				singleAccountKey = null;
				break;
			}
		}
		if (singleAccountKey != null && !singleAccountKey.isDefined())
			singleAccountKey = null;

		model.prepareSaveButton(dialogView.getSaveButton());
		model.prepareDeleteButton(dialogView.getDeleteButton());
		dialogView.getEditButton().addActionListener(this);
		dialogView.getSendButton().addActionListener(this);


		// Set selected account in the combo box
		AccountSummary accountByDefault = getCurrentAccount(cd, singleAccountKey, false);
		allocationSegment = getSegmentByAccount(accountByDefault);
		dialogView.setAccountSelectorPanel(
			accountByDefault,
			allocationSegment,
			this::getSelectedSubgroup,
			isAccountSelectorEnabled,
			e -> onAccountChange());

		allocationController = new OCDAllocationControllerImpl(cd, dialogView, this.orders, allocationSegment);
		dialogView.setDisposingListener(allocationController::onDialogDispose);
		// A mode change clears parameters so that the single panel is rebuilt. It then refreshes
		// and repositions the dialog.
		allocationController.setAllocationModeListener(mode -> {
			invalidateParameters();
			refreshContent(false, true);
			dialogView.setDialogLocation(false);
		});

		//
		// Update exportable and setup panels
		//
		List<Routing> forceRoutings = listForceRoutings();
		dialogView.fillContent(
			new OCDExportable(),
			forceRoutings,
			model.getSnapQuotePanelModel(cd, orders));
		// Copies the view's initial broker-entered state into every copied order before the first
		// refresh.
		for (OrderData order : this.orders) {
			order.setBrokerEntered(dialogView.isBrokerEnteredCheckBoxSelected());
		}
		dialogView.applyForceRoutings(forceRoutings);

		// The first refresh passes initial = true so that repack can treat the first layout
		// differently.
		refreshContent(true, true);
		// Listeners are attached after the first refresh. From then on, account updates and ETF
		// symbol updates trigger refreshes.
		agent.setListener(this);
		freeEtfAgent.setListener(map -> refreshContent(false, true));
		etfMarginableAgent.setListener(map -> refreshContent(false, true));
		dialogView.updateWarningsPanel();
		requestOrdersPreview();
	}

	public void requestOrdersPreview() {
		ordersPreviewController.requestOrdersPreview();
	}

	public OcdView getDialogView() {
		return dialogView;
	}

	/**
	 * Chooses the panel from the allocation mode: SINGLE_ORDER uses the single-account panel, any
	 * other mode uses the multi-account panel. INDEPENDENT_ORDERS also hides the account controls.
	 * A new preview is requested only when the holder reports a panel change, and repack runs only
	 * when the panel or the warnings changed.
	 */
	private void refreshContent(boolean initial, boolean isMinSizeSetNeeded) {
		Account account = AccountAgent.getAccount(cd, dialogView.getSelectedAccountId());
		AllocationMode allocMode = allocationController.getAllocMode();
		boolean showAccount = allocMode != AllocationMode.INDEPENDENT_ORDERS;
		// update predicted quantities of linked quantity orders for the selected account
		OrderEditorUtil.updatePredictedQuantityOfLinkedQtyOrders(account, orders);

		boolean panelUpdated = allocMode == AllocationMode.SINGLE_ORDER ? panelHolder.useSingle(account)
			: panelHolder.useMultiple(account, showAccount);
		if (panelUpdated) {
			dialogView.setMainContent(panelHolder.getCurrent());
			ordersPreviewController.requestOrdersPreview();
		}
		boolean warningsChanged = dialogView.updateWarningsPanel();
		dialogView.setAccountControlsVisible(showAccount);
		if (panelUpdated || warningsChanged)
			// to resize dialogView to warnings if they appeared
			dialogView.repack(initial, isMinSizeSetNeeded);
		updateAgents();
		// Sending is blocked for as long as the account-specific warning panel from
		// SchwabAccountUtil is shown.
		dialogView.getSendButton().setEnabled(!SchwabAccountUtil.isWarningInOrderConfirmationShown(account, cd));
	}

	/**
	 * Uses the orders the current panel would send with DEFAULT routing to decide which symbols
	 * the two ETF agents should track.
	 */
	private void updateAgents() {
		List<OrderDataNode> orders = panelHolder.getCurrent().getOrdersToSend(Routing.DEFAULT, source);
		updateAgent(freeEtfAgent, orders);
		updateAgent(etfMarginableAgent, orders);
	}

	/**
	 * Groups symbols by the clearing firm of each order's account. For example, orders for AAA and
	 * BBB on accounts at firm X and CCC at firm Y give {X: {AAA, BBB}, Y: {CCC}}. Duplicate
	 * symbols collapse into the set.
	 */
	private void updateAgent(SymbolsAgent<?> agent, List<OrderDataNode> orders) {
		agent.setSubsription(orders.stream().collect(Collectors.groupingBy(
			o -> AccountAgent.getAccount(cd, o.getAccountKey()).getClearingFirm(),
			HashMap::new,
			Collectors.mapping(OrderData::getSymbol, Collectors.toSet()))));
	}

	@Override
	public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
		if (hardReset) {
			panelHolder.runOnBoth(panel -> panel.updateAccount(account));
			refreshContent(false, true);
			ordersPreviewController.accountChanged(account);
		}
	}

	/**
	 * Account ids 0 and -1 never qualify; -1 also marks "no current account" in getCurrentAccount.
	 * When forex is required, the summary must also have an assigned forex account.
	 */
	private static boolean isAccountAppropriate(AccountSummary accountSummary, boolean shouldHaveForexAccount) {
		return accountSummary.getAccountId() != 0
			&& accountSummary.getAccountId() != -1
			&& (!shouldHaveForexAccount || accountSummary.hasAssignedForexAccount());
	}

	/**
	 * Returns user current account that suits the order.
	 * @param cd - ContextDescriptor
	 * @param singleAccountKey - {@link AccountKey} that all orders were submitted
	 * @param shouldHaveForexAccount - whether we should return account with forex
	 * @return current account that suits the order, or null if none does.
	 */
	public static AccountSummary getCurrentAccount(ContextDescriptor cd, AccountKey singleAccountKey, boolean shouldHaveForexAccount) {
		// When a current account exists (id other than -1) it is used as is, and only the final
		// forex check below can reject it.
		AccountSummary accountSummary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);

		if (accountSummary.getAccountId() == -1) { // we have no current account. we should find out
			// First fallback is the user's default-account property. Its result may be null.
			accountSummary = AccountSummaryMapProperty.KEY.getAccountSummary(cd, UserProperties.get(cd, AccountUserProperty.DEFAULT_ACCOUNT));
			// if all orders currently have one account id we will adjust account to it
			if (singleAccountKey != null && AccountSummaryMapProperty.KEY.getValue(cd).getSummary(singleAccountKey.getAccountId()) != null)
				accountSummary = AccountSummaryMapProperty.KEY.getValue(cd).getSummary(singleAccountKey.getAccountId());

			// in case no account was found
			// take the appropriate account with the lowest account id
			if (accountSummary == null)
				for (AccountSummary value : AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values())
					if ((accountSummary == null || value.getAccountId() < accountSummary.getAccountId())
						&& isAccountAppropriate(value, shouldHaveForexAccount))
					{
						accountSummary = value;
					}
		}

		// Even a found account yields null when forex is required and the account has no forex
		// account assigned.
		return accountSummary != null && shouldHaveForexAccount && !accountSummary.hasAssignedForexAccount()
			? null : accountSummary;
	}

	/**
	 * Green accounts map to the NGOMS segment and all others to TOS. With no usable default
	 * account (null or id -1), the current account's greenness decides.
	 */
	private OrderAllocationSegment getSegmentByAccount(AccountSummary accountByDefault) {
		final boolean isDefaultAccountGreen = accountByDefault != null && accountByDefault.getAccountId() != -1
			? accountByDefault.getAccountKey().isTDAGreenAccount()
			: Utils.isCurrentAccountGreen(cd);
		return isDefaultAccountGreen ? OrderAllocationSegment.NGOMS : OrderAllocationSegment.TOS;
	}

	/**
	 * Passed to the account selector as a lookup by account id. It returns
	 * PositionsSubgroup.UNDEFINED when substitution is off or nothing below applies.
	 */
	private PositionsSubgroup getSelectedSubgroup(int accountId) {
		// when user doesn't have substitute subgroup in ordereditor option turned on we just ignore it
		if (!UserProperties.get(cd, UserProperty.SUBSTITUTE_SUBGROUP_IN_ORDER_EDITOR))
			return PositionsSubgroup.UNDEFINED;

		// when we have selected default subgroup from order parameter we should use it
		if (PositionsSubgroup.isCustomSubgroup(defaultSubgroup))
			return defaultSubgroup;

		// when user has selected subgroup in positions panel we use it
		PositionsSubgroup subgroup = PositionsGroupsAgent.getCurrentSubgroup(cd);
		if (PositionsSubgroup.isDefined(subgroup))
			return subgroup;

		// Only for a lone order. Any other marker, or an empty source, falls through to UNDEFINED.
		if (!sourceOrders.getOrders().isEmpty() && marker == OrderGroupMarker.ALONE) {
			// only the first order is used
			return PositionsGroupsAgent.getSubgroupForOrder(cd, agent.getAccount(accountId), sourceOrders.getOrders().get(0));
		}

		return PositionsSubgroup.UNDEFINED;
	}

	/**
	 * Force mode needs FORCE_ORDER set and no cancel orders among the copies. If any order is a
	 * cancel, no force controls are wired and the routing list is empty.
	 */
	@NotNull private List<Routing> listForceRoutings() {
		boolean good = true;
		for (OrderData od : orders)
			good &= !od.isCancel();

		Account account = AccountAgent.getCurrentAccount(cd);

		if (FORCE_ORDER.getValue(cd) && good) {
			dialogView.addOrderTagListener(this::tagUpdated);
			// set default tag Phone for ForceOrder for accounts without trade permission
			if (!UserPassportProperty.lookup(cd).hasPersonalizedAccountPermission(
				account.getAccountId(), AccountPermission.TRADE))
			{
				dialogView.setOrderTagText(OrderTag.PHONE_TAG.getTagString());
			}

			dialogView.getForceButton().addActionListener(this);
			dialogView.addDumpOrderButtonListener(e -> onDumpOrderButton());

			List<Routing> routings = RoutingHelper.getAvailableRoutings();
			dialogView.addSelloutCheckBoxListener(e -> onSelloutChange());
			dialogView.addSolicitedCheckBoxListener(e -> onSolicitedChange());
			dialogView.addDiscretionaryCheckBoxListener(e -> onDiscretionaryChange());
			dialogView.addBrokerEnteredCheckBoxListener(e -> onBrokerEnteredChange());
			return routings;
		}
		return Collections.emptyList();
	}

	@NotNull
	private List<JComponent> getWarnings(Account account) {
		TosMarginingContext ctx = MarginingContextProperty.getMarginingContext(cd);
		boolean mpvRounding = UserProperties.get(cd, TradingUserProperty.STOCK_MPV_ROUNDING);
		OrderConfirmationWarningHelper warningHelper =
			new OrderConfirmationWarningHelper(account, ctx, orders, new ClientFreeEtfProvider(cd));
		warningHelper.setMpvRounding(mpvRounding);
		warningHelper.setAdminUser(UserPassportProperty.lookup(cd).isAllowed(StaffPermission.BASIC_ADMIN_ACCESS));
		warningHelper.setTdaException(ordersPreviewController.getTdaOrderError());
		OrderConfirmationModel
			ocm = panelHolder.getCurrent().getOrderConfirmationModel();
		warningHelper.setShowWarningForPnrRiskyOrder(ocm.isPnrRisky());
		List<String> warnings = new ArrayList<>(warningHelper.getWarnings());

		if (sendingOrdersTooFast)
			warnings.add(ORDER_RATE_LIMIT_WARNING);

		List<JComponent> components = new ArrayList<>();

		if (SchwabAccountUtil.isSchwabUser(cd)) {
			BorrowWarningHelper borrowHelper =
				new BorrowWarningHelper(cd, account, orders, marker);
			String htbWarning = borrowHelper.getBorrowWarning();
			if (htbWarning != null)
				warnings.add(htbWarning);
		}
		if (SchwabAccountUtil.isWarningInOrderConfirmationShown(account, cd))
			components.add(new OneLineEmptyStatePanel(cd, dialogView::showAccountSelectorPopup));
		for (String text : warnings)
			components.add(new OCDWarningPanel(text));
		return components;
	}

	/**
	 * With no orders nothing is shown or sent. In either case the view is disposed and the context
	 * detached once the show or send call returns, so the instance is not reused afterwards.
	 */
	public void doOrdersProcessing(
		ActionContext actionContext, Component component)
	{
		if (!orders.isEmpty()) {
			startListeningToSharingTurnedOn();

			if (shouldBeShown(actionContext)) {
				dialogView.setDialogLocation(true);
				dialogView.showDialog();
			} else {
				// The timestamp is recorded before sending, so a second call within
				// AUTO_SEND_MIN_GAP milliseconds forces the dialog to appear.
				LAST_SEND_IMMEDIATELY.setValue(cd, System.currentTimeMillis());
				sendNow(component, false);
			}
		}
		dialogView.dispose();

		cd.detachFromParent();
	}

	/**
	 * Stops at the first tag mismatch. For example, tags "A", "A" set "A"; tags "A", "B" leave the
	 * field unchanged; an empty collection also leaves it unchanged.
	 */
	private void setTag(Collection<OrderDataNode> orders) {
		boolean same = true;
		OrderData prevOrder = null;
		for (Iterator<OrderDataNode> it = orders.iterator(); it.hasNext() && same;) {
			OrderData order = it.next();
			same = prevOrder == null || TosMath.equals(prevOrder.getTag(), order.getTag());
			prevOrder = order;
		}
		if (same && prevOrder != null)
			dialogView.setOrderTagText(prevOrder.getTag());
	}

	/**
	 * Shows warnings configured on panel's order confirmation model
	 * until warnings end or user doesn't decide to return to the order
	 */
	private boolean orderConfirmationModel(Component parent, boolean forced) {
		OrderConfirmationModel ocm = panelHolder.getCurrent().getOrderConfirmationModel();
		if (ocm == null)
			return false;
		// plain text message collectors shared between warning sources
		Set<String> plainConfirmMessages = new HashSet<>();
		Set<String> plainInformMessages = new HashSet<>();
		for (OrderWarningSource warningSource : ocm.getWarningSources()) {
			OrderWarningMessageProvider provider = new OrderWarningMessageProvider(warningSource, cd);

			for (OrderWarning warning : warningSource.getWarnings()) {
				if (!forced && isWarningForForcedOrderOnly(warning.getWarningCode()))
					// these warnings apply to forced orders only
					continue;
				WarningMessageData warningMessageData = provider.createMessageData(warning);
				if (warningMessageData == null)
					continue;
				WarningMessageData.UserType userType = warningMessageData.getUserType();
				// broker warnings are shown only in ADMINGUI, end-user warnings only outside of it
				if (userType != WarningMessageData.UserType.ALL
					&& (userType == WarningMessageData.UserType.BROKER
						&& !CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI) ||
						userType == WarningMessageData.UserType.END_USER
							&& CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)))
					continue;
				String warningMessage = warningMessageData.getMessageText();
				if (warningMessageData.isPlainTextMessage()) {
					if (warningMessageData.isConfirmationNeeded()) {
						plainConfirmMessages.add(warningMessage);
						continue;
					}
					plainInformMessages.add(warningMessage);
					continue;
				}
				// Any answer other than YES stops sending at once, and the remaining warnings and
				// plain messages are not shown.
				WarningMessageDialog warnDialog = dialogView.showConfiguredConfirmAndSendDialog(warning.getOrder(), warningMessageData, cd);
				if (warnDialog.getResult() != JOptionPane.YES_OPTION)
					return true;
				// The dialog input may carry an audit text, which is stored against the warned
				// order.
				applyWarningMessageDialogInput(warning.getOrder(), warnDialog.getInput());
			}
		}
		for (String s : plainInformMessages) {
			if (showInformDialog(parent, s) != JOptionPane.YES_OPTION)
				return true;
		}
		for (String s : plainConfirmMessages) {
			if (showConfirmAndSendDialog(parent, s) != JOptionPane.YES_OPTION)
				return true;
		}
		return false;
	}

	/**
	 * These codes should appear only if it's forced order
	 */
	private static boolean isWarningForForcedOrderOnly(WarningCode code) {
		// ACCOUNT_TRADE_RESTRICTION and CITI_TRADE_RESTRICTION are skipped unless a force send is
		// in progress.
		return code == WarningCode.ACCOUNT_TRADE_RESTRICTION || code == WarningCode.CITI_TRADE_RESTRICTION;
	}

	/**
	 * Later inputs for the same order overwrite earlier ones in orders2comments. A null input, a
	 * null order or a missing audit text leaves the map unchanged.
	 */
	private void applyWarningMessageDialogInput(OrderData order, WarningMessageDialogInput input) {
		if (input == null || order == null)
			return;
		if (input.getBreakpointDiscountAudit() != null)
			orders2comments.put(order, input.getBreakpointDiscountAudit());
	}

	/**
	 * @return true if the user decided to return to the order and sending should be stopped
	 */
	private boolean currentPanelCheck(Component parent, boolean forced) {
		if (orderConfirmationModel(parent, forced))
			return true;
		if (!informAboutTriggeredForexStopOrder())
			return false;

		int result = showConfirmAndSendDialog(parent, IMMEDIATE_TRIGGERING_WARNING);
		return result != JOptionPane.YES_OPTION;
	}

	private boolean sendNow(Component component, boolean tradeDesk) {
		return sendNow(component, tradeDesk, null);
	}

	/**
	 * @return true if command is processed and dialog can be disposed.
	 */
	private boolean sendNow(Component component, boolean tradeDesk, ForceOrderData forceData) {
		boolean forced = forceData != null;
		if (currentPanelCheck(component, forced))
			return true;
		PositionsSubgroup subgroup = dialogView.getSelectedAccountSubgroup();
		Routing routing = dialogView.getRouting(tradeDesk, forced);
		ShareOrderRequest shareOrderRequest = getShareOrderRequest();
		if (!panelHolder.getCurrent().sendNow(component, forceData, routing, source, orders2comments, subgroup, shareOrderRequest))
			return true;

		// re-add orders to the source so that its table reflects changes made to the OrderData objects
		if (source != null && !(source instanceof SavedOrders)) {
			OrderGroupEntity group = source.getOrderGroup(true);
			source.removeOrders(group.getOrders());
			source.addOrders(group);
		}

		model.removeOriginalOrders();

		OrderEditor.OrderEditorController controller = source == null ? null : source.getOrderEditorController();
		if (controller != null)
			controller.sendCompleted();

		AccountKey newCurrent = null;
		// After an allocation send, the first visible summary with a negative id becomes current.
		// After a single-order send, the selected account does. The property is written only when
		// the id actually changes.
		if (allocationController.getAllocMode() != AllocationMode.SINGLE_ORDER) {
			UserProperties.KEY.updateStatCounter(cd, "STATS_ORDER_ALLOCATION_SEND");
			List<AccountSummary> accountSummaries = VisibleAccountSummaryListProperty.KEY.getValue(cd);
			for (AccountSummary summary : accountSummaries) {
				if (summary.getAccountId() < 0) {
					newCurrent = summary.getAccountKey();
					break;
				}
			}
		} else {
			newCurrent = AccountKey.createById(dialogView.getSelectedAccountId());
		}
		if (newCurrent != null && newCurrent.getAccountId() != CurrentAccountProperty.KEY.getAccountId(cd)) {
			CurrentAccountProperty.KEY.setAccountKey(cd, newCurrent);
		}
		return true;
	}

	@Nullable
	private ShareOrderRequest getShareOrderRequest() {
		return !shareSettingsModel.isSharingOn() ? null :
			new ShareOrderRequest(
				shareSettingsModel.isShareOnMyTrade(),
				shareSettingsModel.getNotes(),
				getOrderGroupForSharing(),
				getAccountKeyForSharing());
	}



	/**
	 * For OCO and INDEPENDENT groups every order is checked, and any hit triggers the warning. For
	 * other markers only the first order decides, so orders must not be empty here.
	 */
	private boolean informAboutTriggeredForexStopOrder() {
		boolean shouldInform = false;
		if (marker == OrderGroupMarker.OCO || marker == OrderGroupMarker.INDEPENDENT)
			for (OrderData order : orders) {
				if (informAboutTriggeredForexStopOrder(order))
					shouldInform = true;
			}
		else
			shouldInform = informAboutTriggeredForexStopOrder(orders.get(0));
		return shouldInform;
	}

	/**
	 * Only forex STOP orders are checked. The stop is compared with the bid, ask or mark,
	 * depending on its stop type. For example, a SELL stop at 1.1000 on BID triggers at once when
	 * the bid is 1.0950 (1.1000 >= 1.0950) but not when it is 1.1050. STD never warns, and any
	 * other stop type throws.
	 */
	private boolean informAboutTriggeredForexStopOrder(OrderData order) {
		if (order.getSpread().isForex() && order.getType() == OrderType.STOP) {
			FullQuote fq = FullQuoteAgent.getFullQuote(cd, order.getSymbol());
			StopType stopType = order.getStopType();
			if (stopType == StopType.STD)
				return false;
			double currentPrice;
			if (stopType == StopType.BID)
				currentPrice = fq.getBid();
			else if (stopType == StopType.ASK)
				currentPrice = fq.getAsk();
			else if (stopType == StopType.MARK)
				currentPrice = fq.getMark(Utils.getOms(cd));
			else
				throw new IllegalStateException("Forex order has incorrect stop type: " + order);
			double stopPrice = order.getStopPrice();

			OrderSide side = order.getOrderSide();
			return side == OrderSide.SELL && stopPrice >= currentPrice || side == OrderSide.BUY && stopPrice <= currentPrice;
		}
		return false;
	}

	// -------------------------------------- services --------------------------------------

	static int showInformDialog(Component component, Object message) {
		int result = Dialogs.showInfo(component, message, ORDER_INFO);
		return result == -1 ? JOptionPane.OK_OPTION : result;
	}

	/**
	 * In unit-test mode it throws instead of blocking on a dialog, so that tests notice any
	 * unexpected confirmation.
	 */
	private static int showConfirmAndSendDialog(Component component, Object message) {
		if (UNIT_TEST)
			throw new IllegalStateException("Order Confirmation dialog not expected");
		return Dialogs.showOption(
			component, message, ORDER_CONFIRMATION, JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE, null,
			new String[] {CONFIRM_AND_SEND, RETURN_TO_ORDER}, null);
	}

	/**
	 * The dialog is forced when sends come faster than the minimum gap. For example, with a gap of
	 * 2000, a last send at 10000 and now at 11500, 12000 > 11500 makes it too fast. Otherwise the
	 * source controller decides, and with no controller the orders are sent without the dialog.
	 */
	private boolean shouldBeShown(ActionContext actionContext) {
		final int minGap = UserProperties.get(cd, UserProperty.AUTO_SEND_MIN_GAP);
		sendingOrdersTooFast = LAST_SEND_IMMEDIATELY.getValue(cd) + minGap > System.currentTimeMillis() && !UNIT_TEST;
		if (sendingOrdersTooFast)
			return true;
		OrderEditor.OrderEditorController controller = source == null ? null : source.getOrderEditorController();
		return controller != null && (controller.needOrderConfirmation(actionContext) || controller.isTradingServer());
	}


	public static final FileExtensionFilter ORDER_ACCOUNT_DUMP_FILTER =
		new FileExtensionFilter(ORDER_ACCOUNT_DUMP_XLS, new String[] {DUMP_EXTENTION});

	/**
	 * Null or empty paths are returned unchanged. "a" becomes "a.xls", "a.xls" stays as it is, and
	 * the check is case-sensitive, so "a.XLS" becomes "a.XLS.xls".
	 */
	public static @NonNls String addExtension(@NonNls String path) {
		if (path == null || path.isEmpty())
			return path;
		if (path.endsWith(".xls"))
			return path;
		return path + ".xls";
	}

	/**
	 * Writes three margin dumps from the current panel's model, to the chosen path with
	 * "_securities", "_futures" and "_forex" suffixes. Cancelling the chooser writes nothing.
	 */
	private void onDumpOrderButton() {
		FileChooserConfigurator configurator = new FilterFileChooserConfigurator("", true,
			new FileExtensionFilter[] {ORDER_ACCOUNT_DUMP_FILTER});
		File file = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.SAVE_UNIVERSAL, configurator);
		if (!FileChooserManager.isFileChoosed(file))
			return;
		String path = addExtension(file.getAbsolutePath());

		MarginResult result = panelHolder.getCurrent().getOrderConfirmationModel().getMarginResult();
		MarginResult futuresMarginResult = panelHolder.getCurrent().getOrderConfirmationModel().getFuturesMarginResult();
		MarginResult forexMarginResult = panelHolder.getCurrent().getOrderConfirmationModel().getForexMarginResult();
		DumpAccountUtil.saveResult(result, DumpAccountUtil.addSuffix(path, "_securities"));
		DumpAccountUtil.saveResult(futuresMarginResult, DumpAccountUtil.addSuffix(path, "_futures"));
		DumpAccountUtil.saveResult(forexMarginResult, DumpAccountUtil.addSuffix(path, "_forex"));
	}

	/**
	 * Pushed to both panels so that a panel swap keeps the checkbox state.
	 */
	private void onSelloutChange() {
		boolean sellout = dialogView.isSelloutCheckBoxSelected();
		panelHolder.runOnBoth(panel -> panel.setSellout(sellout));
	}

	/**
	 * Unlike the other checkboxes, this flag is also stored in each copied order. A refresh
	 * follows that does not reset the minimum size.
	 */
	private void onBrokerEnteredChange() {
		boolean brokerEntered = dialogView.isBrokerEnteredCheckBoxSelected();
		panelHolder.runOnBoth(panel -> panel.setBrokerEntered(brokerEntered));
		for (OrderData order : orders) {
			order.setBrokerEntered(brokerEntered);
		}
		refreshContent(false, false);
	}

	private void onSolicitedChange() {
		boolean solicited = dialogView.isSolicitedCheckBoxSelected();
		panelHolder.runOnBoth(panel -> panel.setSolicited(solicited));
	}

	private void onDiscretionaryChange() {
		boolean discretionary = dialogView.isDiscretionaryCheckBoxSelected();
		panelHolder.runOnBoth(panel -> panel.setDiscretionary(discretionary));
	}

	/**
	 * refreshContent may already have requested a preview if the panel changed, and a preview is
	 * requested here again in every case.
	 */
	private void onAccountChange() {
		// reset parameters so that the single order panel is recreated for the new account
		invalidateParameters();
		refreshContent(false, true);
		ordersPreviewController.requestOrdersPreview();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == dialogView.getSendButton()
			|| ae.getSource() == dialogView.getForceButton())
		{
			if (ae.getSource() == dialogView.getForceButton() && !dialogView.verifyForceParameters())
				return;
			if (!verifyOrderParameters())
				return;
		}
		boolean closeDialog = true;
		// Pairs source order i with copy i, so it needs the copies to be at least as many as the
		// source orders.
		for (int i = 0; i < sourceOrders.getOrders().size(); i++) {
			OrderData od = orders.get(i);
			sourceOrders.getOrders().get(i).scaleLinkedQuantity(
				od.getQuantity(), od.getQuantityLink(), od.getQuantityOffset());
		}
		// Set Broker Entered switch.
		onBrokerEnteredChange();

		if (ae.getSource() == dialogView.getSaveButton())
			ActionRegistry.executeAction(cd, OrderActionItem.MOVE_GROUP_TO_SAVED, originalOrders, source);
		else if (ae.getSource() == dialogView.getEditButton())
			ActionRegistry.executeAction(cd, OrderActionItem.MOVE_TO_EDITOR, originalOrders, source);
		else if (ae.getSource() == dialogView.getDeleteButton())
			ActionRegistry.executeAction(cd, OrderActionItem.DELETE, originalOrders, source);
		else if (ae.getSource() == dialogView.getSendButton())
			closeDialog = sendNow(dialogView.getComponent(), false);
		else if (ae.getSource() == dialogView.getForceButton())
			closeDialog = sendNow(dialogView.getComponent(), false, dialogView.createForceOrderData());
		if (closeDialog)
			dialogView.dispose();
	}

	private void invalidateParameters() {
		parameters = null;
	}

	/**
	 * The error is skipped only when the source controller reports a trading server. With no
	 * source or no controller it is always shown.
	 */
	public static void processAccountIsntSelected(Component component, OrderEditor source) {
		OrderEditor.OrderEditorController controller = source == null ? null : source.getOrderEditorController();
		if (controller == null || !controller.isTradingServer())
			Dialogs.showErrorLater(component, ACCOUNT_ISNT_SELECTED);
	}



	// --------------------------- other private ---------------------------

	private boolean verifyOrderParameters() {
		if (dialogView.getOrderTagText().length() > 40) {
			dialogView.showError(ORDER_TAG_LENGTH_ERROR);
			return false;
		}
		if (orders.isEmpty()) {
			dialogView.showError(EMPTY_ORDER_SET_ERROR);
			return false;
		}
		for (OrderData data : orders) {
			if (data.getLegsCount() > 0) {
				try {
					OrderEditorUtil.verifyLinkedQtyOrder(cd, data, getAccount());
					OrderEditorUtil.verifyOrderQty(cd, data);
				} catch (InvalidStructureException e) {
					dialogView.showError(String.format(SYSTEM_DIDNT_ACCEPT_ORDER, e.getMessage()));
					return false;
				}
			}
			if (data.getQuantity() == 0.) {
				dialogView.showError(String.format(SYSTEM_DIDNT_ACCEPT_ORDER, ZERO_QUANTITY_ERROR));
				return false;
			}
		}
		return true;
	}
	private Account getAccount() {
		return AccountAgent.getAccount(cd, dialogView.getSelectedAccountId());
	}

	/**
	 * Triggered by the tag field in force mode. It passes the normalized tag to the view and to
	 * both panels.
	 */
	private void tagUpdated() {
		String tag = getTag();
		dialogView.processOrderTagUpdated(tag);
		panelHolder.runOnBoth(panel -> panel.updateTag(tag));
	}

	/**
	 * An empty field becomes null, and any casing of the phone tag is replaced by its canonical
	 * string, so "phone" and "PHONE" send the same tag.
	 */
	private String getTag() {
		String tag = dialogView.getOrderTagText().isEmpty() ? null : dialogView.getOrderTagText();
		tag = OrderTag.PHONE_TAG.getTagString().equalsIgnoreCase(tag) ? OrderTag.PHONE_TAG.getTagString() : tag;
		return tag;
	}

	/**
	 * Adds the listener and also checks once right away, in case sharing was already on when
	 * processing started.
	 */
	private void startListeningToSharingTurnedOn() {
		shareSettingsModel.addChangeListener(this::checkSharingOn);
		checkSharingOn();
	}

	/**
	 * Turning sharing on makes the sharing manager reset the username. If that reports failure,
	 * sharing is switched off again. Without a manager in the context nothing happens.
	 */
	private void checkSharingOn() {
		if (!shareSettingsModel.isSharingOn())
			return;
		BackgroundOrderSharingManager sharingManager = BackgroundOrderSharingManager.KEY.getValue(cd);
		if (sharingManager != null)
			sharingManager.resetUsername(success -> {
				if (!success)
					shareSettingsModel.setSharingOn(false);
			});
	}

	@NotNull private OrderGroup getOrderGroupForSharing() {
		return sourceOrdersCopy;
	}

	private AccountKey getAccountKeyForSharing() {
		return getAccount().getAccountKey();
	}

	/**
	 * Opens the share settings dialog with the current flag and notes filled in. Only "Apply"
	 * writes the values back into shareSettingsModel and closes it.
	 */
	private void setupSharing() {
		OrderGroup orderGroup = getOrderGroupForSharing();
		ImageBuilder imageBuilder = OrderSharing.createImageBuilderForDialog(orderGroup, getAccountKeyForSharing());
		SharedConfigBuilder
			configBuilder = OrderSharing.createConfigBuilder(orderGroup, imageBuilder);
		String shareName = OrderSharing.buildShareName(orderGroup);

		ShareConfigDialog shareConfigDialog =
			new ShareConfigDialog(cd, configBuilder, shareName, true);
		ShareConfigDialogModel dialogModel = shareConfigDialog.getModel();
		shareConfigDialog.setupConfirmAction(
			new AbstractAction("Apply") {
				@Override
				public void actionPerformed(ActionEvent e) {
					shareSettingsModel.setShareOnMyTrade(
						dialogModel.isShareOnMyTrade());
					shareSettingsModel.setNotes(dialogModel.getNotes());
					shareConfigDialog.dispose();
				}
			});

		dialogModel.setShareOnMyTrade(shareSettingsModel.isShareOnMyTrade());
		dialogModel.setNotes(shareSettingsModel.getNotes());
		shareConfigDialog.show();
	}

	// --------------------------- inner classes ---------------------------

	private class OCDExportable implements Exportable {
		@Override public String getTitle() {
			return panelHolder.getCurrent().getTitle();
		}

		@Override public @NonNls String getFileNameSuffix() {
			return "OrderConf";
		}

		@Override public long getFileTimestamp() {
			return System.currentTimeMillis();
		}

		@Override public void exportTo(Exporter exporter) {
			panelHolder.getCurrent().export(exporter);
		}

		@Override public boolean canExport() {
			return true;
		}
	}

	// --------------------------- static ---------------------------

	public static void init(ContextDescriptor cd) {
		// Binding and zeroing make the first shouldBeShown comparison use 0 as the last send time.
		cd.bind(LAST_SEND_IMMEDIATELY);
		LAST_SEND_IMMEDIATELY.setValue(cd, 0L);
	}

	/**
	 * @return whether all orders are qualified for sharing
	 */
	public static boolean canShareOrders(ContextDescriptor cd, Collection<OrderData> orders) {
		// Checks run from cheapest to the per-order test. Sharing must be allowed, there must be
		// at least one order, the server must be known and not DEMO, and every single order must
		// pass canShareOrder.
		if (!OrderSharing.isAllowed(cd))
			return false;
		if (orders == null || orders.isEmpty())
			return false;
		ServerInfo server = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
		if (server == null || server.getPlatform() == Platform.DEMO)
			return false;
		for (OrderData order : orders)
			if (!OrderSharing.canShareOrder(cd, order))
				return false;
		return true;
	}

	/**
	 * Base panel of the order confirmation dialog that shows and sends the orders
	 */
	public abstract static class OCPanel extends JPanel {
		/**
		 * Collect analytic data
		 */
		private final OrderSendReporter clickstreamReporter;

		/**
		 * Each panel owns its own reporter built from the given context.
		 */
		protected OCPanel(ContextDescriptor cd, LayoutManager layout) {
			super(layout);
			this.clickstreamReporter = new OrderSendReporter(cd);
		}

		/**
		 * @return true if ALL orders in order set has account from this account summary
		 */
		protected abstract boolean containsAccount(Account account);

		/**
		 * Clears the TDA orders preview.
		 */
		public abstract void clearTDAOrdersPreview();
		/**
		 * Requests TDA orders preview
		 */
		public abstract void requestTDAOrdersPreview(Component component, OrderEditor source, Map<OrderData, String> orders2comments, PositionsSubgroup subgroup);
		/**
		 * Called when the TDA orders preview is ready
		 */
		public abstract void ordersPreviewReady(TDAOrdersPreview tdaOrdersPreview);

		public abstract List<OrderDataNode> getOrdersToSend(Routing routing, OrderEditor source);
		public abstract boolean sendNow(Component component, ForceOrderData forceData, Routing routing, OrderEditor source, Map<OrderData, String> orders2comments, PositionsSubgroup subgroup, ShareOrderRequest shareOrderRequest);
		public abstract void initializeWithAccount(Account account);
		public abstract void updateAccount(Account account);
		public abstract void updateTag(String tag);
		public abstract String getUserNote();
		public abstract String getTitle();
		public abstract void export(Exporter exporter);
		public abstract void setUserNote(String userNote);
		public abstract OrderConfirmationModel getOrderConfirmationModel();
		public abstract void setBillingPlan(BillingPlan billingPlan);
		public abstract void setSellout(boolean sellout);
		public abstract void setBrokerEntered(boolean brokerEntered);
		public abstract void setSolicited(boolean solicited);
		public abstract void setDiscretionary(boolean discretionary);
		public abstract void setAccountSelectorPanel(JPanel accountPanel);
		public abstract void destroy();

		/**
		 * Every order to send is compared with every stored entry through
		 * OrderConfirmationUtil.isSame. If several entries match one order, the last one iterated
		 * wins.
		 */
		public static void addCommentsToOrders(List<OrderDataNode> ordersToSend, Map<OrderData, String> orders2comments) {
			for (OrderData order : ordersToSend)
				for (Map.Entry<OrderData, String> ord2comment : orders2comments.entrySet())
					if (OrderConfirmationUtil.isSame(ord2comment.getKey(), order))
						order.setComments(ord2comment.getValue());
		}

		/**
		 * One report per order sent.
		 */
		protected void reportOrdersSent(List<OrderDataNode> ordersToSend) {
			ordersToSend.forEach(clickstreamReporter::report);
		}
	}

	/**
	 * Receives the previously built panel, which may be null, so that an implementation can reuse
	 * it instead of building a new one.
	 */
	interface PanelFactory<T extends OCPanel> {
		T createPanel(@Nullable T last, Account account, boolean showAccount);
	}

	/**
	 * A new SimpleConfirmationPanel is built when parameters were invalidated or none exists yet;
	 * otherwise the previous one is reused. Either way, the current checkbox states and the
	 * account are applied again on each call.
	 */
	private PanelFactory<SimpleConfirmationPanel> singlePanelFactory() {
		return (saPanel, account, showAccount) -> {
			if (parameters == null || saPanel == null) {
				parameters = new AccountOrderStatModel.Parameters();
				saPanel =
					UIName.set(
						new SimpleConfirmationPanel(
							cd,
							account,
							parameters,
							orders,
							getTag(),
							originalOrdersCopy,
							marker,
							shareSettingsModel,
							(event) -> setupSharing()),
						"OrderConfirmationDialog.5");
			}

			boolean isCreateStrategy = saPanel.isCreateCCRStrategy();

			saPanel.setCreateCCRStrategy(isCreateStrategy);
			saPanel.setBrokerEntered(dialogView.isBrokerEnteredCheckBoxSelected());
			saPanel.setDiscretionary(dialogView.isDiscretionaryCheckBoxSelected());
			saPanel.setSolicited(dialogView.isSolicitedCheckBoxSelected());
			saPanel.setSellout(dialogView.isSelloutCheckBoxSelected());
			saPanel.initializeWithAccount(account);
			return saPanel;
		};
	}

	/**
	 * The multi-account panel is built once and then reused. It receives a null account when the
	 * account controls are hidden, and any model change in it requests a new orders preview.
	 */
	private PanelFactory<MultiAccountConfirmationPanel> multiplePanelFactory() {
		return (maPanel, account, showAccount) -> {
			if (maPanel == null) {
				maPanel =
					UIName.set(
						new MultiAccountConfirmationPanel(cd, orders, getTag(), shareSettingsModel, event -> setupSharing(), allocationSegment),
						"OrderConfirmationDialog.3");
			}
			maPanel.initializeWithAccount(showAccount ? account : null);
			maPanel.setModelListener(this::requestOrdersPreview);
			return maPanel;
		};
	}
}
