/*
 * Header plus interactive chart for one driver. A static section holds the driver title and two
 * buttons, reset and smooth-line, above a TrefisInteractiveChart that takes the remaining height.
 * The smooth-line button acts as a toggle whose item events push the selection into the chart.
 * setDriver turns smoothing back on before loading a new driver.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.InnerStaticSection;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart.TrefisInteractiveChart;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.insightguru.ameritrade.Driver;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class DriverChartPanel extends JPanel implements LAFAware {
    private final StaticSection staticHeader;
    private final TrefisInteractiveChart chart;
    private final JButton smoothLine;

    DriverChartPanel() {
        super(new EnhancedGridBagLayout());
        // Shared constraints for both rows: the header row has no weighty, so extra vertical space
        // goes to the chart row added below with weighty 1.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;

        JButton resetChart = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.RESET)), "DriverChartPanel.5");
        smoothLine = UIName.set(new IconButton(IconFontCharacter.SMOOTH_LINE), "DriverChartPanel.1");

        JPanel headerButtonsPanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT)), "DriverChartPanel.3");
        headerButtonsPanel.add(smoothLine);
        headerButtonsPanel.add(resetChart);

        staticHeader = UIName.set(new InnerStaticSection(headerButtonsPanel), "DriverChartPanel.2");
        add(staticHeader, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(8, 8, 0, 8);
        gbc.weighty = 1;
        // Assigned inline so the listeners below can reach the final field; insets of 8 on the
        // top, left and right.
        add(chart = UIName.set(new TrefisInteractiveChart(), "DriverChartPanel.4"), gbc);

        smoothLine.setFocusable(false);

        resetChart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chart.reset();
            }
        });

        smoothLine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A click only flips the selected state; the item listener below reacts to that
                // change, so calls to setSelected elsewhere update the chart by the same path.
                smoothLine.setSelected(!smoothLine.isSelected());
            }
        });
        smoothLine.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                chart.setSmooth(smoothLine.isSelected());
            }
        });
        // Starts with smoothing on; if this changes the button's state, the item listener passes
        // it to the chart.
        smoothLine.setSelected(true);
    }

    void setDriver(Driver driver) throws TrefisBadDataException {
        // Throws before touching the header or the chart, so a null driver leaves the panel as it
        // was.
        if (driver == null) {
            throw new TrefisBadDataException("Null driver");
        }
        staticHeader.setText(TrefisUtils.getDriverTitle(driver));
        // Re-selected before the chart gets the driver, so each new driver opens smoothed.
        smoothLine.setSelected(true);
        chart.setDriver(driver);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The null checks cover a look-and-feel callback that arrives before the constructor has
        // assigned the fields.
        if (staticHeader != null) {
            LAFUtil.updateComponentTreeUI(staticHeader);
        }
        if (chart != null) {
            LAFUtil.updateComponentTreeUI(chart);
        }
    }

    public TrefisInteractiveChart getChart() {
        return chart;
    }

    void clear() {
        chart.clear();
    }
}
