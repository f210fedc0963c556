/*
 * Closes the current account's position in the resolved instrument with one closing market order
 * or, when no quantity can be predicted, cancels the cancellable orders listed for that
 * instrument. Clicks and shortcuts both lead to act, which builds the order with
 * prepareClosingOrder and passes it to flatten. flatten asks for confirmation when required, then
 * sends or cancels, and reports sent orders. updateState recomputes enablement whenever the
 * current account or symbol property fires, or a hard reset arrives for the current account. When
 * the current account is fake, a popup of eligible real accounts is shown instead of an order.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.analytics.reporters.OrderSendReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutFollowingToolTip;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.OrderEditingModelHelper;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

/**
 * "Flatten" button that sends an order closing the position, or cancels the working orders when there is
 * no position, asking confirmation unless the order is sent immediately. This button enables itself automatically.
 */
public class FlattenButton extends TradeActionImpl implements PropertyListener, ActiveTraderGadget.EnableableButton, AccountListener {
	public static final String FLATTEN_NOW = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.FlattenNow", "Flatten Now");
	public static final String FLATTEN = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.Flatten", "Flatten");
	public static final String FLATTEN_POSITION_NOW = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.FlattenPositionNow", "Flatten Position Now");
	public static final String FLATTEN_POSITION = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.FlattenPosition", "Flatten Position");
	public static final String CLOSE_POSITION_MSG_FORMAT_STRING = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.ClosePosMsgFormatString", "Are you sure? This will close position by %s");
	public static final String AND_CLOSE_POSITION_MSG_FORMAT_STRING = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.AndClosePosMsgFormatString", "%1$s and close position by %2$s");
	/**
	 * Takes the count of orders to cancel and their formatted list, in that order, as filled in by
	 * closeMsg.
	 */
	public static final String THIS_WILL_CANCELL_MSG_FORMAT_STRING = LocalizerHook.getString_u(
		"userbase.acttrader.FlattenButton.ThisWillCancelMsgFormatString", "Are you sure? This will cancel %1$d order(s):\n%2$s");


	private final InstrumentResolver instrumentResolver;
	private final ContextDescriptor cd;

	/**
	 * Chosen once at construction; it picks the label, tooltip and tag, and it skips the
	 * confirmation dialog in flatten.
	 */
	private final boolean isNow;
	/**
	 * May be null; act checks it before calling onFlatten.
	 */
	private final Listener listener;

	/**
	 * Order origin action options that must be collected for order origin context when "Flatten" action is reported. 
	 */
	protected OrderOriginActionOptions orderOriginActionOptions = OrderOriginActionOptions.EMPTY;
	/**
	 * Built from the same context as the button and used only by reportFlattenAction.
	 */
	private OrderSendReporter reporter;		

	public FlattenButton(ContextDescriptor cd, boolean isNow, Listener listener) {
		super(isNow ? FLATTEN_NOW : FLATTEN);
		// The tooltip follows the shortcut registered for the matching button key, so the Now and
		// plain variants show different shortcuts and texts.
		new ShortcutFollowingToolTip(cd, this, (isNow ? ButtonKey.FLAT_NOW : ButtonKey.FLAT).getShortcutId()).setToolTipText(isNow ? FLATTEN_POSITION_NOW : FLATTEN_POSITION);
		this.cd = cd;
		this.isNow = isNow;
		this.listener = listener;
		instrumentResolver = new GuiInstrumentResolver(cd);
		reporter = new OrderSendReporter(cd);
		// The agent's filter accepts only the account whose key matches the current account
		// property, so accountChanged only receives events for that account.
		new SingleAccountAgent(cd, account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())).setListener(this);
		// These two registrations drive propertyFired, which keeps the enabled state in line with
		// the selected account and symbol.
		cd.addListener(CurrentAccountProperty.KEY, this);
		cd.addListener(SymbolProperty.KEY, this);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				act(e);
			}
		});
	}

	@Override
	public void tradeAction(ShortcutKey shortcutKey) {
		// Shortcuts arrive even while the button is disabled, so this repeats the guard that a
		// disabled button already gives clicks.
		if (!isEnabled()) {
			return;
		}
		act(null);
	}

	private void act(ActionEvent e) {
		Account account = AccountAgent.getCurrentAccount(cd);
			// The popup is only offered while the button is on screen; a fake account hit by a
			// shortcut while hidden goes on to build an order.
			if (account.isFake() && isShowing()) {
			showAccountPopup();
			return;
		}
		// May be null when there is nothing to close; flatten then switches to cancelling orders.
		OrderData closingOrder = prepareClosingOrder(instrumentResolver.getInstrument(), account, isNow);
		flatten(cd, closingOrder, account, e);
		if (listener != null) {
			listener.onFlatten();
		}
	}

	/**
	 * Prepare flatten-order on account for instrument
	 */
	public static OrderData prepareClosingOrder(Instrument instrument, Account account, boolean isNow) {
		// Builds a single closing leg; the actual quantity is not set here.
		OrderLeg orderLeg = new OrderLeg(instrument, 1);
		orderLeg.setPositionEffect(PositionEffect.CLOSING);
		OrderData order = new OrderData(Spread.forInstrumentType(instrument.getType()), OrderType.MARKET);
		order.setLegs(Collections.singletonList(orderLeg));
		order.setTag(isNow ? OrderTag.TAG_FLATTEN_NOW.getTagString() : OrderTag.TAG_FLATTEN.getTagString());
		// The order is only kept when the position-percent prediction gives a real non-zero
		// number; NaN or zero means no position, and the method returns null.
		double predictedQty = OrderEditingModelHelper.predictQuantity(order, account, QuantityLink.POSITION_PERCENT, 0);
		if (Double.isNaN(predictedQty) || TosMath.isZero(predictedQty)) {
			return null;
		}
		TradeButtonsOrderUtil.setAccountAndId(order, account.getAccountKey());
		// Every prepared order draws a fresh cancel group id from the shared default provider.
		order.setCancelGroupId(getIdProvider().getNextId());
		return order;
	}

	private static OrderGroupIdProvider getIdProvider() {
		return OrderGroupIdProvider.DEFAULT;
	}

	private void showAccountPopup() {
		final List<Account> accounts = getEligibleAccounts();
		final JPopupMenu menu = UIName.set(new JPopupMenu(), "FlattenButton.1");
		for (final Account account : accounts) {
			// Each item is labelled with the account summary formatted as AccountItem.
			JMenuItem menuItem = UIName.set(new JMenuItem(new AccountItem(cd, account.getSummary()).toString()), "FlattenButton.2");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Sets the chosen account before act runs again, so act reads a real account
					// from the context and builds the order for it.
					CurrentAccountProperty.KEY.setAccountKey(cd, account.getAccountKey());
					act(e);
				}
			});
			menu.add(menuItem);
		}
		// Opens the menu at the button's bottom-left corner, for example at y equal to 24 for a
		// 24-pixel-high button.
		menu.show(this, 0, getHeight());
	}

	private List<Account> getEligibleAccounts() {
		List<Account> accounts = new ArrayList<Account>();
		for (AccountSummary summary : VisibleAccountSummaryListProperty.KEY.getValue(cd)) {
			Account account = AccountSummaryMapProperty.KEY.getAccount(cd, summary.getAccountId());
			// A fake account is left out of the list, as is one that isEnabledForAccount rejects
			// for the current instrument.
			if (account != null && !account.isFake() && isEnabledForAccount(account)) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	@Override
	public void updateState() {
		// This starts true only when a symbol is set and the current account key is defined; the
		// checks below can only clear it.
		boolean isEnabled = SymbolProperty.KEY.getValue(cd) != null && CurrentAccountProperty.KEY.getAccountKey(cd).isDefined();
		Account account = AccountAgent.getCurrentAccount(cd);
		if (instrumentResolver.getInstrument() == null || account == null) {
			setEnabled(false);
			return;
		}
		if (account.isFake()) {
			// A fake account stays enabled only if at least one real visible account could be
			// flattened from the popup.
			isEnabled &= !getEligibleAccounts().isEmpty();
		} else {
			isEnabled &= isEnabledForAccount(account);
		}
		setEnabled(isEnabled);
	}

	/**
	 * Return true if flatten button should be enabled for specific (real) account
	 */
	private boolean isEnabledForAccount(Account account) {
		if (instrumentResolver.getInstrument() == null || account == null) {
			return false;
		}
		// An existing working order with a matching tag disables the button before the balance is
		// looked at.
		boolean isEnabled = !TradeButtonsOrderUtil.hasWorkingOrderWithTag(cd, account, instrumentResolver.getInstrument());
		if (isEnabled) {
			double balance = OrderEditingModelHelper.getPositionBalance(instrumentResolver.getInstrument(), account);
			boolean haveBalance = !Double.isNaN(balance) && !TosMath.isZero(balance);
			// Enabled when there is a non-zero balance to close, or otherwise any cancellable
			// order to cancel.
			isEnabled = haveBalance || !TradeButtonsOrderUtil.listAllCancellableOrders(
					cd, null, instrumentResolver::getInstrument, account, true).isEmpty();
		}
		return isEnabled;
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == CurrentAccountProperty.KEY) {
			updateState();
		} else if (key == SymbolProperty.KEY) {
			updateState();
		}
	}

	@Override
	public void accountChanged(boolean hard_reset, final Account account, final Set<String> affected_symbols) {
		// Soft updates and events for other accounts are ignored.
		if (!hard_reset || !CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())) {
			return;
		}
		updateState();
	}

	private void flatten(ContextDescriptor cd, OrderData closingOrder, Account account, ActionEvent e) {
		List<OrderData> orders = TradeButtonsOrderUtil.listAllCancellableOrders(cd, null,
				instrumentResolver::getInstrument, account, true);
		// Evaluation stops at the first true term, so the dialog appears only when the order is
		// not a Now order, auto-send is off and the event does not request immediate sending.
		if (isNow || OrderSetupPanel.AUTO_SEND_KEY.getValue(cd) ||
				ActiveTraderPanel.isSendImmediate(cd, e) ||
				confirmedInDialog(orders, closingOrder)) {
			// The order is sent only after the billing plan is set, and it is reported only after
			// it has been sent.
			if (closingOrder != null) {
				TradeButtonsOrderUtil.setBillingPlan(cd, closingOrder);
				OrderAgent.sendOrders(cd, Collections.singletonList(closingOrder), true);
				reportFlattenAction(closingOrder, cd);
			} else {
				// Only the cancellable orders listed in the dialog are cancelled.
				OrderAgent.cancelOrders(cd, orders, true);
			}
		}
	}

	private boolean confirmedInDialog(List<OrderData> orders, OrderData closingOrder) {
		String message;
		// With no orders to cancel, the message names only the closing order; formatOrder turns a
		// null order into an empty text.
		if (orders.isEmpty()) {
			message = String.format(CLOSE_POSITION_MSG_FORMAT_STRING, formatOrder(closingOrder));
		} else {
			message = closeMsg(orders, UserPassportProperty.lookup(cd));
			// When orders will be cancelled and a position also exists, the two messages are
			// joined, e.g. cancelling 2 orders and closing the position.
			if (closingOrder != null) {
				message = String.format(AND_CLOSE_POSITION_MSG_FORMAT_STRING,
					message, formatOrder(closingOrder));
			}
		}
		// Only an explicit Yes counts as confirmation; No or closing the dialog returns false, and
		// nothing is sent.
		return Dialogs.showConfirm(DetachedFrame.lookup(cd),
			message, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private static String formatOrder(@Nullable OrderData order) {
		if (order == null) {
			return "";
		}
		return DataFormatters.DEFAULT_HIDE_NS.appendOrderDescription(new StringBuilder(), order).toString();
	}

	private static String closeMsg(List<OrderData> orders, UserPassport userPassport) {
		// The passport is passed on so that ActiveTraderUtil formats each listed order for this
		// user.
		String list = ActiveTraderUtil.listOrders(orders, userPassport);
		return String.format(THIS_WILL_CANCELL_MSG_FORMAT_STRING, orders.size(), list);
	}

	private void reportFlattenAction(OrderData order, ContextDescriptor cd) {
		OrderDataNode newOrder = new OrderDataNode(order);
		// Adds the origin path for the FLATTEN action, with whatever options subclasses have set
		// in orderOriginActionOptions, before reporting.
		newOrder.setOrderOriginPath(OrderOriginPathManager.collectOriginPath(cd, OrderOriginAction.FLATTEN, orderOriginActionOptions));
		reporter.report(newOrder);
	}


	/**
	 * Called after every act that passes the fake-account check, whether or not the user confirmed
	 * or anything was sent.
	 */
	interface Listener {
		void onFlatten();
	}
}
