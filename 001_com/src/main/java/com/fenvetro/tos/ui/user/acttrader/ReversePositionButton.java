/*
 * Drives a trade button that reverses the current position in the instrument selected in the
 * context, handing the order logic to ReversePositionModel. The model gets three callbacks: a
 * supplier that reads the current instrument resolver, confirm for the yes/no dialog, and report
 * for analytics. Clicks and shortcut presses both reach act, which asks the model to reverse, with
 * or without confirmation, and then notifies the optional Listener. The enabled state is pulled
 * from the model and refreshed when an account is hard-reset or the resolved instrument changes.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.analytics.reporters.OrderSendReporter;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AnyAccountAgent;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutFollowingToolTip;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.DataFormatters;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class ReversePositionButton extends TradeActionImpl implements PropertyListener, ActiveTraderGadget.EnableableButton, AccountListener {

    public static final String REVERSE_NOW = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.ReverseNow", "Reverse Now");
    public static final String REVERSE = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.Reverse", "Reverse");
    public static final String REVERSE_POSITION_NOW = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.ReversePositionNow", "Reverse Position Now");
    public static final String REVERSE_POSITION = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.ReversePosition", "Reverse Position");
    public static final String REVERSE_POSITION_NOTICE_FORMAT_STRING = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.ReversePosNoticeFormatString",
        "Are you sure? This will reverse position by %s");
    /**
     * Positional arguments: %1$s takes the full reversal notice and %2$s the list of orders to be
     * cancelled, so the notice always comes first.
     */
    public static final String ALSO_CANCEL_MSG_FORMAT_STRING = LocalizerHook.getString_u("userbase.acttrader.ReversePositionButton.AlseCancelMsgFormatString",
        "%1$s and cancel %2$s");

    private final ContextDescriptor cd;
    /**
     * When true, the button is labeled Reverse Now and skips the confirmation dialog.
     */
    private final boolean isNow;
    /**
     * May be null; act checks it before notifying.
     */
    private final Listener listener;

    /**
     * Replaced on each symbol change and read lazily by the model's instrument supplier.
     */
    private InstrumentResolver instrumentResolver;
    /**
     * Goes into the origin path attached to each reported reversal order; stays EMPTY unless a
     * subclass or class in this package changes it.
     */
    protected OrderOriginActionOptions orderOriginActionOptions = OrderOriginActionOptions.EMPTY;
    private final OrderSendReporter reporter;
    private final ReversePositionModel rpModel;

    public ReversePositionButton(ContextDescriptor cd, boolean isNow, Listener listener) {
        super(isNow ? REVERSE_NOW : REVERSE);
        new ShortcutFollowingToolTip(cd, this, (isNow ? ButtonKey.REVERSE_NOW : ButtonKey.REVERSE).getShortcutId())
            .setToolTipText(isNow ? REVERSE_POSITION_NOW : REVERSE_POSITION);
        this.cd = cd;
        this.isNow = isNow;
        this.listener = listener;
        this.reporter = new OrderSendReporter(cd);

        // The supplier reads the field at call time, so the model sees the resolver built for the
        // latest symbol rather than the one present at construction.
        this.rpModel = new ReversePositionModel(
            cd,
            isNow,
            () -> instrumentResolver.getInstrument(),
            this::confirm, this::report
        );

        // Any account hard reset re-evaluates the enabled state through accountChanged.
        new AnyAccountAgent(cd).setListener(this);
        addActionListener(this::act);
        // Symbol changes reach propertyFired, which builds the instrument resolver the model
        // reads.
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    @Override
    public void tradeAction(ShortcutKey shortcutKey) {
        // Shortcuts do not go through Swing's blocking of clicks on a disabled button, so the
        // enabled check is repeated here; a null event is passed because no click exists.
        if (!isEnabled())
            return;
        act(null);
    }

    private void act(ActionEvent e) {
        // onReverse is called after the model returns, regardless of what the model did.
        rpModel.reversePosition(skipConfirmation(e));
        if (listener != null) {
            listener.onReverse();
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Soft updates are ignored; only a hard reset re-reads the enabled state.
        if (hardReset) {
            updateState();
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // A fresh resolver for each symbol change; its listener refreshes the enabled state
            // when the instrument resolves.
            instrumentResolver = new GuiInstrumentResolver(cd);
            instrumentResolver.setListener(instrument -> updateState());
        }
    }

    @Override
    public void updateState() {
        setEnabled(rpModel.isButtonEnabled());
    }

    private boolean skipConfirmation(ActionEvent e) {
        // Any one of three conditions skips the dialog: a Now button, auto-send turned on for the
        // context, or Shift held during the click.
        return isNow || OrderSetupPanel.isAutoSend(cd) || SymbolOrderActionItem.isShiftPressed(e);
    }

    /**
     * Called by the model with the reversal order and the orders it would cancel. Returns true
     * only when the user picks Yes, so No or closing the dialog gives false.
     */
    private Boolean confirm(OrderData order, List<OrderData> cancellableOrders) {
        String formattedOrder = DataFormatters.DEFAULT_HIDE_NS.appendOrderDescription(new StringBuilder(), order).toString();
        String message = String.format(REVERSE_POSITION_NOTICE_FORMAT_STRING, formattedOrder);

        // Cancellations are appended only when there are some, which gives "<notice> and cancel
        // <orders>".
        if (!cancellableOrders.isEmpty()) {
            message = String.format(ALSO_CANCEL_MSG_FORMAT_STRING, message, ActiveTraderUtil.listOrders(cancellableOrders, UserPassportProperty.lookup(cd)));
        }
        return Dialogs.showConfirm(DetachedFrame.lookup(cd), message, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void report(OrderData order) {
        OrderDataNode newOrder = new OrderDataNode(order);
        // Tags the order with the origin path for a REVERSE action, including the current options,
        // before it is reported.
        newOrder.setOrderOriginPath(OrderOriginPathManager
            .collectOriginPath(cd, OrderOriginAction.REVERSE, orderOriginActionOptions));
        reporter.report(newOrder);
    }

    /**
     * Notified after each reversal attempt from this button.
     */
    interface Listener {
        void onReverse();
    }

}
