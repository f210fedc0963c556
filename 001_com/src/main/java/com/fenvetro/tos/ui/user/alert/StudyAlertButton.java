/*
 * Offers a button that starts a study alert for the symbol currently set in the context. The
 * button is enabled only while that symbol is non-null and non-empty. A click builds an alert
 * order through createOrderOrMessage, marks it as a thinkScript alert and hands it to showAndSend.
 * showAndSend opens the alert editor and, only if the user confirms, clears the symbol order
 * editor and sends the single order. Each failure along the way shows an error dialog and ends the
 * flow with a null order.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.alert.dialog.SendAlertHelper;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertFieldMenuBuilder;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.util.CompositeSymbol;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

public class StudyAlertButton extends FlatButton {

    private static final String NO_SYMBOL_ERROR_MSG = LocalizerHook.getString_u("userbase.alert.StudyAlertButton.NoSymbolErrorMsg",
        "To create a study alert select a symbol first");

    private static final String STUDY_ALERT_BUTTON = LocalizerHook.getString_u("userbase.alert.StudyAlertButton.StudyAlertButton", "Study Alert");

    private static final String INVALID_SYMBOL_ERROR_MSG = LocalizerHook.getString_u(
        "userbase.alert.StudyAlertButton.InvalidSymbolErrorMsg",
        "Please enter a valid, non-composite symbol");

    private StudyAlertButton(ContextDescriptor cd) {
        super(STUDY_ALERT_BUTTON, SeahorseIconsCache.getIcon(IconFontCharacter.STUDY_ALERT));
        // Recomputes the enabled state on every change of the symbol property; a null or empty
        // symbol disables the button.
        cd.addAndFireListener(SymbolProperty.KEY, k -> {
            String symbol = SymbolProperty.KEY.getValue(cd);

            setEnabled(!(symbol == null || symbol.isEmpty()));
        });

        addActionListener((e) -> {
            if (e.getSource() != this) {
                return;
            }
            // A null order means an error dialog has already been shown, so the handler just
            // stops.
            OrderDataNode order = createOrderOrMessage(cd, this);
            if (order == null) {
                return;
            }

            order.setAlertField(AlertField.THINKSCRIPT);
            showAndSend(cd, this, order);
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI also runs on every look-and-feel change, so the button is made non-focusable
        // again each time.
        setFocusable(false);
    }

    public static JButton create(ContextDescriptor cd) {
        return UIName.set(new StudyAlertButton(cd), "StudyAlertButton.1");
    }

    /**
     * Does nothing unless editAlert returns true. Only then is the order editor for the context,
     * if any, emptied of its current group's orders, and the alert sent as a one-element list.
     */
    public static void showAndSend(ContextDescriptor cd, Component parent, OrderDataNode order) {
        if (MarketAlertFieldMenuBuilder.editAlert(cd, order, AlertScriptWizard.CREATE_ALERT,
                parent)) {
            OrderEditor oe = OrderEditor.ORDER_EDITOR_SYMBOL_PROVIDER.getValue(cd);
            if (oe != null) {
                clearOrderEditor(oe);
            }
            SendAlertHelper.sendOrders(cd, parent,
                    Collections.singletonList(order));
        }
    }

    /**
     * Returns an alert order for the context symbol, or null after showing an error. A null symbol
     * gets the no-symbol message. For a true composite, a combined quote built from each
     * component's quote and weight must pass doCheck, whose error text is shown if it fails. Any
     * exception while parsing or checking also shows the no-symbol message. Plain symbols skip
     * that check. Every symbol must then yield an order from getOrder; otherwise the
     * invalid-symbol message is shown.
     */
    protected static OrderDataNode createOrderOrMessage(ContextDescriptor cd, Component parent) {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol == null) {
            Dialogs.showError(parent, NO_SYMBOL_ERROR_MSG);
            return null;
        }

        try {
            CompositeSymbol cs = CompositeSymbol.parseSymbol(symbol);
            if (cs.isTrueComposite()) {
                int size = cs.getComponentCount();
                FullQuote[] fqs = new FullQuote[size];
                double[] multipliers = new double[size];
                // Example: a two-part composite fills two-slot arrays, where slot i holds
                // component i's full quote and its weight from the parsed symbol.
                for (int i = 0; i < size; i++) {
                    fqs[i] = FullQuoteAgent.getFullQuote(cd, cs.getSymbol(i));
                    multipliers[i] = cs.getWeight(i);
                }
                String error = SymbolAlertActionItem.doCheck(cd, new InstrumentAgent(cd),
                    new FullQuoteEntity(new FullQuote(fqs, multipliers)));
                if (error != null) {
                    Dialogs.showError(parent, error);
                    return null;
                }
            }
        } catch (Exception e) {
            Dialogs.showError(parent, NO_SYMBOL_ERROR_MSG);
            return null;
        }

        OrderDataNode order = getOrder(cd, new FullQuoteEntity(FullQuoteAgent.getFullQuote(cd, symbol)));
        if (order == null) {
            Dialogs.showError(parent, INVALID_SYMBOL_ERROR_MSG);
            return null;
        }

        // init runs on the order from getOrder, and createOrderAsAlert then produces the alert
        // form that is returned.
        SymbolAlertActionItem.init(cd, order);
        return OrderDataNodeFactory.createOrderAsAlert(order);
    }

    private static void clearOrderEditor(OrderEditor oe) {
        oe.removeOrders(oe.getOrderGroup(true).getOrders());
    }

    /**
     * Builds orders through a SymbolStudyAlertActionItem that has a null expression. It returns
     * null unless exactly one order comes back and that order has at least one leg, so zero
     * orders, several orders or a leg-less order all count as no order.
     */
    public static OrderDataNode getOrder(ContextDescriptor cd, FullQuoteEntity fqe) throws IllegalStateException {
        List<OrderDataNode> result = new SymbolStudyAlertActionItem(null).getNewOrders(cd, fqe, false);
        if (result == null || result.size() != 1) {
            return null;
        }

        OrderDataNode node = result.get(0);
        if (node.getLegs().isEmpty()) {
            return null;
        }

        return node;
    }

}
