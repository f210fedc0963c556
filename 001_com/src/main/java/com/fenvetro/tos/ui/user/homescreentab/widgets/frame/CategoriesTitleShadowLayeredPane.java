/*
 * Lays a header shadow strip over a content component: the content sits in the default layer and
 * an empty bordered panel sits in the palette layer above it. doLayout stretches the content over
 * the whole pane and pins the shadow to the top at full width, using only the shadow's preferred
 * height. All three size methods report the content's sizes, so the shadow adds nothing to the
 * pane's size.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseWidgetHeaderShadowBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class CategoriesTitleShadowLayeredPane extends JLayeredPane {

    private final Component content;
    private final JComponent shadowPanel;

    public CategoriesTitleShadowLayeredPane(Component content) {
        this.content = content;
        this.shadowPanel = createShadowPanel();
        // PALETTE_LAYER is above DEFAULT_LAYER, so the shadow paints over the top edge of the
        // content.
        add(content, DEFAULT_LAYER);
        add(shadowPanel, PALETTE_LAYER);
    }

    private static JComponent createShadowPanel() {
        JPanel panel = UIName.set(new JPanel(new FlowLayout(
            FlowLayout.CENTER, 0, 0)), "CategoriesTitleShadowLayeredPane.1");
        panel.setBorder(new SeahorseWidgetHeaderShadowBorder());
        return panel;
    }

    @Override
    public void doLayout() {
        content.setBounds(0, 0, getWidth(), getHeight());
        // The panel is empty and its FlowLayout has zero gaps, so its preferred height comes from
        // the border's insets alone.
        shadowPanel.setBounds(0, 0, getWidth(), shadowPanel.getPreferredSize().height);
    }

    @Override
    public Dimension getPreferredSize() {
        return content.getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return content.getMaximumSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return content.getMinimumSize();
    }

}
