/*
 * Probability analysis tab that stacks a control bar over a chart with a probability table beneath
 * it, plus a progress-wrapped placeholder shown in place of the chart. Building the children is
 * deferred until the parent layout is shown, so every child field is null before then. Changes
 * arrive through three listeners: chart model changes call update, probability control changes
 * refresh the chart's probability type and the table before update, and line control changes pass
 * the new tracking line state to the chart. Reset and detach requests are handed to the parent
 * layout.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.simeditor.DummyExportable;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProbabilityAnalysisPanel extends ConfigurableTab
        implements LineControlListener, ProbabilityChangeListener, DetachableComponent, Resettable
{
    private final ContextDescriptor cd;
    private final AnalysisLayout parent;
    private ProbabilityAnalysisControls controls;
    private ProbabilityChartPanel probabilityChartPanel;
    private ProbabilityTablePanel probabilityTable;
    private JPanel chartPanel;
    private Component iconPanel;

    public ProbabilityAnalysisPanel(ContextDescriptor cd, AnalysisModel model, AnalysisLayout parent) {
        super(cd, LayoutType.PROBABILITY_ANALYSIS, true);
        this.cd = cd;
        this.parent = parent;
        // init runs only once the parent is shown; stateChanged, probabilityChanged,
        // setChartVisible, resetChartAndControls and update dereference fields it sets, so they
        // need it to have run.
        parent.delayTillShown(() -> init(cd, model));
    }

    private void init(ContextDescriptor cd, AnalysisModel model) {
        ChartModel chartModel = model.getChartModel();
        chartModel.addChartModelListener(new ChartModelListener() {
            @Override
            public void chartModelChanged() {
                ProbabilityAnalysisPanel.this.update();
            }
        });

        controls = UIName.set(new ProbabilityAnalysisControls(cd, model), "ProbabilityAnalysisPanel.1");
        probabilityChartPanel = UIName
            .set(new ProbabilityChartPanel(cd, chartModel, model), "ProbabilityAnalysisPanel.2");
        probabilityTable = UIName
            .set(new ProbabilityTablePanel(cd, model, chartModel, this), "ProbabilityAnalysisPanel.4");
        // The table is registered with the chart panel through addDrawable as well as being laid
        // out below it.
        probabilityChartPanel.addDrawable(probabilityTable);

        controls.addLineControlListener(this);
        model.getProbabilityControlModel().addListener(this);
        // The listener only reports later changes, so the chart takes the button's current state
        // once here.
        probabilityChartPanel.setMouseTrackingLineState(controls.getLineControlState());
        layoutControls(cd);
    }

    @Override
    public void stateChanged(LineControlState newState) {
        probabilityChartPanel.setMouseTrackingLineState(newState);
        probabilityChartPanel.update();
    }

    /**
     * Detach and reset have no buttons of their own but are offered as items of the menu built
     * below.
     */
    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(), "ProbabilityAnalysisPanel.6");
        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
        menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
        menuButton.addAllGroups(new PrintExport(cd, parent, menuButton, new DummyExportable()).getAllMenuItemGroups());
        return menuButton;
    }

    @Override
    public void probabilityChanged() {
        // The probability type goes to the chart before the table is rebuilt, and update then
        // revalidates and redraws.
        probabilityChartPanel.probabilityTypeChanged();
        probabilityTable.updateTable();
        update();
    }

    private void layoutControls(ContextDescriptor cd) {
        setLayout(new EnhancedGridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        add(controls, gbc);

        // The same constraints object is reused, so every later row fills both ways and shares the
        // extra space with weight 1.
        gbc.insets.left = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 1;

        chartPanel = UIName.set(new JPanel(new MigLayout("ins 0, gap 0")), "ProbabilityAnalysisPanel.3");
        // The chart pushes and grows with a minimum height of 100; the table starts a new row,
        // grows, and takes its preferred height plus 20.
        chartPanel.add(probabilityChartPanel, "push, grow, hmin 100");
        chartPanel.add(probabilityTable, "newline, pushx, grow, height pref+20");
        add(chartPanel, gbc);
        add(iconPanel = ViewWithTrailingIconFactory
            .wrapWithProgress(cd, UIName.set(new JPanel(), "ProbabilityAnalysisPanel.5")), gbc);
    }

    /**
     * Shows either the chart area or the progress panel, never both.
     */
    public void setChartVisible(boolean b) {
        chartPanel.setVisible(b);
        iconPanel.setVisible(!b);
    }

    @Override
    public void reset() {
        // Reset goes to the parent layout; resetChartAndControls is the local reset of the chart
        // and the line button.
        parent.reset();
    }

    public void resetChartAndControls() {
        probabilityChartPanel.reset();
        controls.resetControls();
    }

    public void update() {
        revalidate();
        probabilityChartPanel.update();
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        return parent.detachComponent(cd, getType());
    }
}
