/*
 * Turns the first node of an order list into an alert and sends it. fillAlertData fills the given
 * alert and returns null on success, or a localized error text on failure. sendOrders shows any
 * error in a dialog; otherwise it sets the user key, verifies the alert, records its expression
 * among the recent ones and passes it to AlertCentral.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.MostRecentExpressions;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class SendAlertHelper {
    private SendAlertHelper() {}

    /**
     * Only the first node is used. A null or empty list gives the empty-symbol message. Success
     * needs a known instrument class for the underlying symbol and an order that the editing
     * helper validates for that class.
     */
    public static String fillAlertData(ContextDescriptor cd, List<OrderDataNode> orders, AlertData alert) {
        if (orders == null ||
                orders.isEmpty())
            return EMPTY_SYMBOL_ERROR_MSG;

        OrderDataNode alert_node = orders.iterator().next();
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editing_helper = provider.getHelper(alert_node);
        InstrumentClass ic = InstrumentAgent.getInstrumentClass(cd, alert_node.getUnderlyingSymbol());
        if (ic != null && editing_helper.validateOrder(ic)) {
            // The copy keeps normalize and correctSpreadAndType from changing the caller's node.
            // The price is then taken from the original node, with its offset.
            OrderDataNode copy = new OrderDataNode(alert_node);
            copy.normalize();
            copy.correctSpreadAndType();
            alert = copy.convertAsAlert(alert);
            alert.setPrice(alert_node.getAlertPriceWithOffset());
            return null;
        }
        // On failure, the loop picks the last leg whose instrument id is 0, since later matches
        // overwrite earlier ones. For legs with ids 5, 0, 0 it picks the third leg. A non-option
        // leg gives the instrument message, no matching leg gives the generic option message, and
        // an option leg gives the option message with the instrument text.
        OrderLeg oc = null;
        for (OrderLeg c : alert_node.getLegs())
            if (c.getInstrument().getInstrumentId() == 0)
                oc = c;
        Instrument inst = oc != null ? oc.getInstrument() : null;
        String instMsg = inst != null ? inst.toString() : "";
        return inst != null && !inst.isOption() ?
            String.format(INSTRUMENT_ISNT_TRADING, instMsg) :
            instMsg.isEmpty() ?
                OPTION_ISNT_TRADING_EMPTY :
                String.format(OPTION_ISNT_TRADING, instMsg);
    }

    private static final String EMPTY_SYMBOL_ERROR_MSG =
        LocalizerHook.getString_u("userbase.alert.dialog.SendAlertHelper.EmptySymbolErrorMsg",
            "Can't send alert with empty symbol.");

    private static final String INSTRUMENT_ISNT_TRADING =
        LocalizerHook.getString_u("userbase.alert.dialog.SendAlertHelper.InstrumentIsntTrading",
            "Your alert was not sent. Instrument isn't trading: %s.");

    private static final String OPTION_ISNT_TRADING =
        LocalizerHook.getString_u("userbase.alert.dialog.SendAlertHelper.OptionIsntTrading",
            "Your alert was not sent. Option isn't trading: %s. \nPlease retry with a valid option class.");

    private static final String OPTION_ISNT_TRADING_EMPTY =
        LocalizerHook.getString_u("userbase.alert.dialog.SendAlertHelper.OptionIsntTradingEmpty",
            "Your alert was not sent. Option isn't trading. \nPlease retry with a valid option class.");

    public static void sendOrders(final ContextDescriptor cd, Component c, List<OrderDataNode> orders) {
        AlertData alert = new AlertData();
        String errorText = fillAlertData(cd, orders, alert);
        if (errorText != null) {
            Dialogs.showErrorLater(c, errorText);
            return;
        }
        alert.setUserKey(CurrentUserProperty.KEY.getUserKey(cd));

        try {
            alert.verify();
        } catch (InvalidStructureException ise) {
            // A verification failure is shown with no parent component, using the exception
            // message formatted into the dialog's cannot-send text, and nothing is sent.
            Dialogs.showErrorLater(null, String.format(AlertEditorDialog.CANT_SEND_ALERT, ise.getMessage()));
            return;
        }

        MostRecentExpressions.addEntry(alert.getExpressionAndAP());
        // The alert is created with no note.
        AlertCentral.lookup(cd).createAlert(alert, null);
    }
}
