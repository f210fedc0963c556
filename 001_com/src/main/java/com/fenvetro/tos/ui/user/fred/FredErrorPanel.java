/*
 * Builds the error view shown in place of a FRED chart. The shared symbol selector runs across the
 * top, with a home button embedded in it, and below it sits a centred message above a placeholder
 * component. The message starts as the generic not-available text until setErrorForSymbol replaces
 * it, with either a prompt for a blank symbol or a per-symbol message. The home button hands
 * control back to the navigation controller.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class FredErrorPanel extends JPanel {
    private static final String DEFAULT_ERROR_TEXT = LocalizerHook.getString_u(
            "userbase.fred.FredErrorPanel.EconomicDataNotAvailable", "Economic Data is not available");
    /**
     * The %S conversion upper-cases its argument, so with the default text a symbol typed as "gdp"
     * is shown as "Economic Data is not available for GDP".
     */
    private static final String DEFAULT_ERROR_TEXT_FOR_SYMBOL = LocalizerHook.getString_u(
            "userbase.fred.FredErrorPanel.EconomicDataNotAvailableForSymbol", "Economic Data is not available for %S");
    private static final String EMPTY_SYMBOL_TEXT = LocalizerHook.getString_u(
            "userbase.fred.FredErrorPanel.EmptySymbolText", "Enter a symbol above");
    private final JLabel errorLabel;
    private final FredLookAndFeel laf;

    private final FredNavigationController navigationController;

    public FredErrorPanel(ContextDescriptor cd, FredLookAndFeel laf,
                          DescriptiveSymbolSelector symbolSelector,
                          FredNavigationController navigationController) {
        super(new BorderLayout(10, 10));
        // Both fields must be assigned before createHomeButton runs below, because the button
        // reads laf and its listener calls navigationController.
        this.laf = laf;
        this.navigationController = navigationController;

        JPanel symbolSelectorPanel = UIName.set(new JPanel(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL)), "FredErrorPanel.3");
        JButton homeButton = createHomeButton();
        symbolSelectorPanel.add(homeButton, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE, 0.0F));

        symbolSelector.addResizableComponent(symbolSelectorPanel, 600, 800);
        add(symbolSelector, BorderLayout.NORTH);

        JPanel errorTextPanel = UIName.set(new JPanel(new BorderLayout()), "FredErrorPanel.2");
        // Starts with the generic text, which stays until the first call to setErrorForSymbol.
        errorLabel = UIName.set(new JLabel(DEFAULT_ERROR_TEXT, SwingConstants.CENTER), "FredErrorPanel.1");
        errorTextPanel.add(errorLabel, BorderLayout.NORTH);
        errorTextPanel.add(UIName.set(new TosPlaceholderComponent(cd), "FredErrorPanel.4"), BorderLayout.CENTER);

        add(errorTextPanel, BorderLayout.CENTER);
    }

    private JButton createHomeButton() {
        JButton button = laf.getComponentFactory().createFlatButton();
        button.setIcon(laf.getFredLaf().getGoHomeIcon());
        button.addActionListener(e -> navigationController.goHome());
        return button;
    }

    /**
     * A null or empty symbol gets the prompt to enter one, since there is nothing to name in the
     * message. Any other value is formatted into the per-symbol text.
     */
    public void setErrorForSymbol(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            errorLabel.setText(EMPTY_SYMBOL_TEXT);
        } else {
            errorLabel.setText(String.format(DEFAULT_ERROR_TEXT_FOR_SYMBOL, symbol));
        }
    }
}
