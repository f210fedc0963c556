/*
 * Specialises the chart panel for this section by supplying its own division info panel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.trefis.TrefisPanel;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.DivisionInfoPanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;

import javax.swing.JPanel;

public class WDTSTrefisPanel extends TrefisPanel {


    public WDTSTrefisPanel(TrefisModel trefisModel) {
        super(trefisModel);
    }

    /**
     * Factory override: the returned division info panel builds an InfoPanel as its content and
     * gives addStaticSection an empty body, so that step adds nothing.
     */
    protected JPanel createDivisionInfoPanel(TrefisModel trefisModel) {
        return UIName.set(new DivisionInfoPanel(trefisModel) {
            @Override
            protected JPanel createInfoPanel(TrefisModel model) {
                return UIName.set(new InfoPanel(model), "WDTSTrefisPanel.2");
            }

            @Override
            protected void addStaticSection() {
            }
        }, "WDTSTrefisPanel.1");
    }
}
