// Stand-in for the chart engine (com.fenvetro.toschart): the row above an economic data chart, to
// go back to the catalogue, read about the series, set how it is painted and share it.
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Back, the series' source line (updated with each new series), a recessions check box bound to
 * the painting settings, and Share while sharing is enabled.
 */
public class FredChartTopPanel extends JPanel {
    public FredChartTopPanel(FredLookAndFeel laf, FredSourceDataInfoProvider sourceDataInfoProvider,
            FredSubscriptionMutableModel subscriptionModel, FredPaintingSettingsMutableModel paintingModel,
            FredNavigationController navigationController, SharingService sharingService) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setOpaque(false);

        JButton back = laf.getComponentFactory().createFlatButton();
        back.setIcon(laf.getFredLaf().getGoBackIcon());
        back.addActionListener(e -> navigationController.goToPrevScreen());
        back.setToolTipText(navigationController.getPrevScreenName());
        add(back);

        JLabel info = new JLabel(sourceDataInfoProvider.getSourceDataInfo());
        subscriptionModel.addListener(key -> {
            info.setText(sourceDataInfoProvider.getSourceDataInfo());
            back.setToolTipText(navigationController.getPrevScreenName());
        });
        add(info);

        JCheckBox recessions = new JCheckBox("Recessions", paintingModel.isShowRecessions());
        recessions.setOpaque(false);
        recessions.addActionListener(e -> paintingModel.setShowRecessions(recessions.isSelected()));
        paintingModel.addListener(() -> recessions.setSelected(paintingModel.isShowRecessions()));
        add(recessions);

        if (sharingService.isSharingEnabled()) {
            JButton share = laf.getComponentFactory().createFlatButton();
            share.setIcon(laf.getFredLaf().getShareIcon());
            share.addActionListener(e -> {
                if (sharingService.isChartShown()) {
                    sharingService.shareChart();
                }
            });
            add(share);
        }
    }
}
