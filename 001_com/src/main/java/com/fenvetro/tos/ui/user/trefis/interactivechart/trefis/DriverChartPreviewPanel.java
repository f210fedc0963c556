/*
 * Frames a chart preview with equal top and bottom padding; GridBagLayout with default constraints
 * keeps the preview centred at its preferred size.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart.TrefisInteractiveChartPreview;

import java.awt.GridBagLayout;

class DriverChartPreviewPanel extends CustomPanel {

    DriverChartPreviewPanel(TrefisInteractiveChartPreview chartPreview) {
        super(new GridBagLayout());
        add(chartPreview);
        setBorder(new SeahorseEmptyBorder(0.8f, 0, 0.8f, 0));
    }
}
