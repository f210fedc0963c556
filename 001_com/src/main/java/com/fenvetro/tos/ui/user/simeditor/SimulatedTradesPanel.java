/*
 * Tab in the analysis layout that hosts the simulated trades sheet. It wraps a QSheetPanel whose
 * controls panel is overridden to place a BetaSymbolModePanel to the left of the standard
 * controls. The beta panel is bound to the analysis model, and the customization button is bound
 * to the sheet's all-products model. Detach, reset and print/export all delegate to the parent
 * AnalysisLayout. The title bar hides the reset and detach buttons and shows a menu button that
 * offers those actions as menu items instead.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.qsheet.QSheetPanel;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.chart.BetaSymbolModePanel;
import com.fenvetro.tos.ui.user.util.AllProductsSetupMenuPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimulatedTradesPanel extends ConfigurableTab implements
    DetachableComponent, Resettable {

    private final AnalysisLayout parent;
    private BetaSymbolModePanel betaSymbolModePanel;
    private final QSheetPanel qSheetPanel;
    private final ContextDescriptor cd;
    private final FlatDropDownButton customizationButton;

    public SimulatedTradesPanel(ContextDescriptor cd,
        final AnalysisModel model, final AnalysisLayout parent) {
        super(cd, LayoutType.ADD_SIMULATED_TRADES, true);
        this.cd = cd;
        setLayout(new BorderLayout());
        this.parent = parent;
        // Anonymous subclass: getBetaSymbolModePanel creates the beta panel on demand, so the
        // override gets a non-null panel whenever the sheet calls it.
        qSheetPanel = new QSheetPanel(cd, false, false, parent) {
            @Override
            protected JPanel getControlsPanel(ContextDescriptor cd,
                boolean isAlert) {
                CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()),
                        "SimulatedTradesPanel.1");
                panel.setColorSchemeGetter(
                    DescriptiveSymbolSelector.COLOR_SCHEME_GETTER);
                panel.add(getBetaSymbolModePanel(), BorderLayout.WEST);
                // The sheet's standard controls fill the centre, to the right of the beta panel.
                panel.add(super.getControlsPanel(cd, isAlert),
                    BorderLayout.CENTER);
                return panel;
            }
        };

        add(qSheetPanel.getPanel(), BorderLayout.CENTER);
		// Kept in a final field because createManageComponents returns it and the bind call below
		// attaches the all-products setup menu to it.
		customizationButton = TitlePanel.createCustomizationButton(cd, TitlePanel.CONFIGURE_BUTTON_TOOLTIP);

        // Returns the same lazily created instance that the controls panel places, so the model
        // reaches the panel actually shown.
        getBetaSymbolModePanel().setAnalysisModel(model);

        AllProductsSetupMenuPanel.bind(cd, this, customizationButton,
            getQSheetPanel().getAllProductsPanelsModel());
    }

    public QSheetPanel getQSheetPanel() {
        return qSheetPanel;
    }

    /**
     * Creates the panel on first call and returns that single instance afterwards.
     */
    private BetaSymbolModePanel getBetaSymbolModePanel() {
        if (betaSymbolModePanel == null) {
            betaSymbolModePanel = UIName.set(new BetaSymbolModePanel(),"SimulatedTradesPanel.2");
        }
        return betaSymbolModePanel;
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // The parent layout performs the detach, keyed by this tab's type.
        return parent.detachComponent(cd, getType());
    }

    @Override
    public boolean isShowResetButton() {
        // Reset and detach are hidden as buttons because getMenuButton offers both as menu items.
        return false;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    protected JComponent[] createManageComponents() {
        return new JComponent[]{customizationButton};
    }

    @Override
    public JComponent getMenuButton(final DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(),"SimulatedTradesPanel.3");
        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
        menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
        // Print and export items come from a PrintExport built on the parent layout, not on this
        // tab alone.
        menuButton.addAllGroups(
            new PrintExport(cd, parent, menuButton, new DummyExportable())
                .getAllMenuItemGroups());
        return menuButton;
    }

    @Override
    public void reset() {
        // Resets the whole parent analysis layout, not only this tab.
        parent.reset();
    }

}
