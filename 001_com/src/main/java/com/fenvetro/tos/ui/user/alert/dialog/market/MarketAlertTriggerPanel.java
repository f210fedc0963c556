/*
 * Lays out one line of a market alert condition: the watched field on the west, an "is" label in
 * the centre, and the trigger table on the east. Outside the alert book, the field is an editable
 * MarketAlertFieldSelector with a smaller font. Inside the alert book there is no selector; the
 * field's text goes into the label through the IS_LABEL2 format.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MarketAlertTriggerPanel extends JPanel {
    public MarketAlertTriggerPanel(ContextDescriptor cd, MarketAlertModel alertModel, boolean inAlertBook) {
        super(new BorderLayout());
        JLabel isLabel;
        // The default label; the alert book branch replaces it with the formatted one.
        isLabel = UIName.set(new JLabel(IS_LABEL1), "MarketAlertTriggerPanel.1");
        if (!inAlertBook) {
            MarketAlertFieldSelector alertFieldSelector =
                    UIName.set(new MarketAlertFieldSelector(cd, alertModel),
                            "MarketAlertTriggerPanel.4");
            // Gives the selector a 10.5 font size scheme instead of the look-and-feel default.
            alertFieldSelector.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(
                    new FontSizeDimension(10.5f, null))));
            add(alertFieldSelector, BorderLayout.WEST);
        } else {
            // Fills the %s of IS_LABEL2 with the alert text read from the context, giving a label
            // such as "<field> is ".
            isLabel = UIName.set(new JLabel(String.format(IS_LABEL2, MarketAlertFieldSelector.getAlertText(cd))),
                    "MarketAlertTriggerPanel.2");
        }
        isLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(isLabel, BorderLayout.CENTER);

        add(UIName.set(new MarketAlertTriggerTable(cd, alertModel), "MarketAlertTriggerPanel.3"), BorderLayout.EAST);
    }

    private static final String IS_LABEL1 = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertTriggerPanel.IsLabel1", " is ");
    /**
     * The localized text must keep one %s placeholder for String.format in the constructor.
     */
    private static final String IS_LABEL2 = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertTriggerPanel.IsLabel2", "%s is ");
}
