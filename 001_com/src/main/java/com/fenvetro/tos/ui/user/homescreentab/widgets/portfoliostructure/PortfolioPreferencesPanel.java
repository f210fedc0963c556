/*
 * Lets the user pick how the portfolio widget looks: a two-position toggle chooses chart or
 * details, and an exclusive radio group chooses grouping by symbol, asset type or sector. Every
 * control writes into a private working model, so the caller's model is untouched until
 * updateModel copies the choices out. updateFrom loads a caller's model into the working copy and
 * refreshes the controls through updateViewFromModel, which also runs once at construction.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PortfolioPreferencesPanel extends JPanel {
    private static final String VIEW_AS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.ViewAs", "View as:");
    private static final String GROUP_BY = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.GroupBy", "Group by:");
    private static final String CHART = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Chart", "Chart");
    private static final String DETAILS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Details", "Details");
    private static final String SYMBOLS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Symbols", "Symbols");
    private static final String ASSET_TYPES = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.AssetTypes", "Asset Types");
    private static final String SECTORS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Sectors", "Sectors");

    /**
     * Working copy with no listener attached, so edits here notify nothing. It starts at CHART and
     * SYMBOL.
     */
    private final PortfolioStructureModel model = new PortfolioStructureModel();

    private final Toggle viewToggle;
    private final JRadioButton symbolsButton;
    private final JRadioButton assetTypesButton;
    private final JRadioButton industriesButton;

    public PortfolioPreferencesPanel() {
        super(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));

        add(UIName.set(new JLabel(VIEW_AS), "PortfolioPreferencesPanel.1"));
        viewToggle = UIName.set(new Toggle(CHART, DETAILS), "PortfolioPreferencesPanel.5");
        // The left position means CHART; any other position means DETAILS.
        viewToggle.addChangeListener(e -> {
            model.setView(viewToggle.getPosition() == TogglePosition.LEFT
                ? PortfolioStructureModel.View.CHART : PortfolioStructureModel.View.DETAILS);
        });
        add(viewToggle);

        add(UIName.set(new JLabel(GROUP_BY), "PortfolioPreferencesPanel.4"));

        // Grouping the buttons keeps at most one selected, so calling setSelected on one clears
        // the others.
        ButtonGroup group = new ButtonGroup();

        symbolsButton = UIName.set(new JRadioButton(SYMBOLS), "PortfolioPreferencesPanel.6");
        symbolsButton.addActionListener(e ->
            model.setGroupBy(PortfolioStructureModel.GroupBy.SYMBOL));
        group.add(symbolsButton);
        add(symbolsButton);

        assetTypesButton = UIName.set(new JRadioButton(ASSET_TYPES), "PortfolioPreferencesPanel.2");
        assetTypesButton.addActionListener(e ->
            model.setGroupBy(PortfolioStructureModel.GroupBy.ASSET_TYPE));
        group.add(assetTypesButton);
        add(assetTypesButton);

        industriesButton = UIName.set(new JRadioButton(SECTORS), "PortfolioPreferencesPanel.3");
        industriesButton.addActionListener(e ->
            model.setGroupBy(PortfolioStructureModel.GroupBy.SECTOR));
        group.add(industriesButton);
        add(industriesButton);

        updateViewFromModel();
    }

    /**
     * Copies view and grouping from the given model into the working copy, then moves the controls
     * to match.
     */
    public void updateFrom(PortfolioStructureModel model) {
        this.model.updateFrom(model);
        updateViewFromModel();
    }

    /**
     * Copies in the opposite direction, from the working copy into the given model. If that model
     * has a listener it runs, and for the structure component this switches the card and reloads
     * positions.
     */
    public void updateModel(PortfolioStructureModel model) {
        model.updateFrom(this.model);
    }

    /**
     * JRadioButton.setSelected fires no action events, so refreshing the buttons does not write
     * the grouping back into the model.
     */
    public void updateViewFromModel() {
        viewToggle.setPosition(model.getView() == PortfolioStructureModel.View.CHART
            ? TogglePosition.LEFT : TogglePosition.RIGHT);

        // There is no default branch, and a null grouping makes the enum switch throw
        // NullPointerException.
        switch (model.getGroupBy()) {
        case SYMBOL:
            symbolsButton.setSelected(true);
            break;
        case ASSET_TYPE:
            assetTypesButton.setSelected(true);
            break;
        case SECTOR:
            industriesButton.setSelected(true);
            break;
        }
    }
}
