/*
 * Builds a dialog section as a static section holding the inherited title and an optional
 * container that puts left content on the west edge and right content on the east edge.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.toschart.widgets.dialog.DefaultDialogSectionHeaderBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TosChartDialogsSectionHeaderBuilder extends DefaultDialogSectionHeaderBuilder {

    @Override
    public JComponent build() {
        JPanel contentContainer = buildConentContainer();
        return UIName.set(new StaticSection(title, contentContainer, null), "TosChartDialogsSectionHeaderBuilder.2");
    }

    private JPanel buildConentContainer() {
        // With neither side set, null goes to the section rather than an empty panel; with one
        // side set, the other edge stays empty.
        if (leftContent == null && rightContent == null)
            return null;

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "TosChartDialogsSectionHeaderBuilder.1");
        if (leftContent != null)
            panel.add(leftContent, BorderLayout.WEST);
        if (rightContent != null)
            panel.add(rightContent, BorderLayout.EAST);

        return panel;
    }

}
