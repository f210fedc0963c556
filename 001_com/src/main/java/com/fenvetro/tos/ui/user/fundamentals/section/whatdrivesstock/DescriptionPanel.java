/*
 * Hosts the company overview panel as the only page of a paging scroll pane and keeps it pointed
 * at the model's current overview link. The model's overview link listener passes each new link to
 * the overview panel or clears it.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.DriversScrollPane;
import com.fenvetro.tos.ui.user.trefis.model.OverviewLinkListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.overview.CompanyOverviewPanel;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class DescriptionPanel extends JPanel {

    /**
     * Built during field initialisation, so it already exists when the constructor adds it as a
     * page and when the listener below captures it.
     */
    private final CompanyOverviewPanel cop = UIName.set(new CompanyOverviewPanel(), "DescriptionPanel.2");

    DescriptionPanel(TrefisModel trefisModel) {
        super(new BorderLayout());
        DriversScrollPane scrollPane = UIName.set(new DriversScrollPane() {
            @Override
            protected void previousPage() {
                // Both page moves go through the pane's mouse wheel handling with the same first
                // argument; only the sign of the second differs, -1 here and 1 for the next page.
                mouseWheelMoved(10, -1);
            }

            @Override
            protected void nextPage() {
                mouseWheelMoved(10, 1);
            }
        }, "DescriptionPanel.1");
        scrollPane.addPage(cop);
        add(scrollPane, BorderLayout.CENTER);
        trefisModel.addOverviewLinkListener(new OverviewLinkListener() {
            public void overviewLinkChanged(String link, OverviewType type) {
                // Only division and driver overviews are shown here; any other type clears the
                // overview by passing null.
                if (type == OverviewType.DIVISION || type == OverviewType.DRIVER)
                    cop.setLink(link);
                else
                    cop.setLink(null);
            }
        });
    }
}
