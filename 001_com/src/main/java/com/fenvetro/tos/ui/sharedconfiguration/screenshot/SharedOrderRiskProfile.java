/*
 * Builds an off-screen risk-profile chart for one order so it can be rendered to images. The
 * constructor creates a context from the caller's, takes a strike calculator from it, builds the
 * chart panel with its bindings in that context, and shows the panel in a non-modal dialog placed
 * off-screen. Callers alternate setSize and takeScreenshot, then call dispose to close the dialog
 * and detach the context from its parent.
 */
package com.fenvetro.tos.ui.sharedconfiguration.screenshot;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartParams;
import com.fenvetro.tos.ui.user.simeditor.chart.CurveHolder;
import com.fenvetro.tos.ui.user.simeditor.chart.Function;
import com.fenvetro.tos.ui.user.simeditor.chart.MultiPlotLineMode;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;
import com.fenvetro.tos.ui.user.simeditor.chart.PercentSelectorItem;
import com.fenvetro.tos.ui.user.simeditor.chart.ProbabilityControlModel;
import com.fenvetro.tos.ui.user.simeditor.chart.RiskProfileChartPanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class SharedOrderRiskProfile {
    private final JDialog dialog;
    private final JComponent riskProfile;
    private final ContextDescriptor cd;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public SharedOrderRiskProfile(ContextDescriptor baseCd, OrderData order, AccountKey accountForCalculations) {
        // A child context built from baseCd; the bindings below go into it, and dispose detaches
        // it from its parent.
        this.cd = new ContextDescriptor(baseCd);
        // Assigned before createRiskProfile runs, because that method passes this field to
        // ChartModel.
        coercedStrikeCalculator =
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        riskProfile = createRiskProfile(cd, order, accountForCalculations);
        this.dialog = createDialog(riskProfile);
    }

    private static JDialog createDialog(Component component) {
        JDialog dialog = UIName.set(new JDialog(), "SharedOrderRiskProfile.2");
        dialog.setModal(false);
        // Placed off-screen but shown, so the chart can be laid out and painted without appearing.
        dialog.setLocation(32767, 32767);
        dialog.setVisible(true);
        // The component is added after the dialog is shown; setSize packs the dialog to the
        // component's size.
        dialog.getContentPane().add(component);
        return dialog;
    }

    private JComponent createRiskProfile(ContextDescriptor cd, OrderData order, AccountKey accountForCalculations) {
        AnalysisModel analysisModel = new AnalysisModel(cd);

        // Each key is bound into the child context before its value is set; commissions are turned
        // off for this chart.
        cd.bind((PropertyKey) AnalysisModel.COMMISSIONS_KEY);
        AnalysisModel.COMMISSIONS_KEY.setValue(cd , Boolean.FALSE);

        cd.bind(SymbolProperty.KEY);
        SymbolProperty.KEY.setValue(cd, order.getUnderlyingSymbol());

        cd.bind((PropertyKey) CurrentAccountProperty.KEY);
        CurrentAccountProperty.KEY.setAccountKey(cd, accountForCalculations);

        cd.bind(PaletteUtils.PALETTE_KEY);
        PaletteUtils.PALETTE_KEY.setValue(cd, PaletteUtils.getDefaultPalette(riskProfile));

        analysisModel.setEventProcessingEnabled(true);
        OrderDataNode orderNode = new OrderDataNode(order);
        orderNode.setSelected(true);

        analysisModel.addTrades(Collections.singletonList(orderNode));
        ProbabilityControlModel probabilityModel = analysisModel.getProbabilityControlModel();
        // ITM probability over a plus-or-minus 3 sigma range, measured from the current date.
        probabilityModel.setProbabilityType(ProbabilityType.ITM);
        probabilityModel.setProbabilityPercent(PercentSelectorItem.PLUS_MINUS_3_SIGMA.getValue());
        probabilityModel.setProbabilityDay(new Date(), true);

        ChartModel chartModel = new ChartModel(analysisModel, coercedStrikeCalculator);
        chartModel.resetSlices();

        RiskProfileChartPanel chartPanel = UIName.set(new RiskProfileChartPanel(cd, analysisModel, chartModel, false, false), "SharedOrderRiskProfile.1");

        chartPanel.setFunction(Function.PL_OPEN);

        List<ExpirationDate> activeExpirations = analysisModel.getActiveExpirations();
        // Uses the first active expiration, or the model's own date when there is none.
        Long nextExpiration = !activeExpirations.isEmpty() ? activeExpirations.get(0).getTime() : analysisModel.getDateAsLong();

        ChartParams chartParams = new ChartParams(analysisModel, MultiPlotLineMode.EXP_DATE,
                nextExpiration, AnalysisModel.includeCommissions(cd));
        chartPanel.setCurveHolders(Collections.singletonList(new CurveHolder(chartParams)), false);
        // Scales the x axis to fit the order's trades.
        chartPanel.autoScaleXAxisByTrades();

        return chartPanel;
    }

    public void dispose() {
        dialog.dispose();
        cd.detachFromParent();
    }

    public void setSize(Dimension imageSize) {
        // Packing after fixing the size updates the component's width and height before the next
        // takeScreenshot reads them.
        Util.fixSize(riskProfile, imageSize);
        dialog.pack();
    }

    public BufferedImage takeScreenshot() {
        // setSize must come first: the BufferedImage constructor throws if the width or height is
        // zero. ARGB keeps unpainted pixels transparent.
        BufferedImage image = new BufferedImage(riskProfile.getWidth(), riskProfile.getHeight(),
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // paintComponents paints the panel's child components into the image, and the graphics
        // object is then released.
        riskProfile.paintComponents(g);
        g.dispose();
        return image;
    }
}
