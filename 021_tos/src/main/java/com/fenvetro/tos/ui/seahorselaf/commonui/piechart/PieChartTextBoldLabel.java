/*
 * Shows one centered, bold, extra-big label pinned to the bottom of the panel. Mouse events on the
 * label go to a listener supplied by the parent. After a resize that leaves the label narrower
 * than its preferred width, the full text becomes its tooltip; otherwise the tooltip is cleared.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class PieChartTextBoldLabel extends JPanel {
    private static final FontSettings FONT_SETTINGS = new FontSettings(FontSize.EXTRA_BIG, FontStyle.BOLD);

    private final ResourceGetter<ComponentColorScheme> colorScheme;
    private final MouseListener parentMouseListener;

    private final JLabel label;

    public PieChartTextBoldLabel(ResourceGetter<ComponentColorScheme> colorScheme, MouseListener parentMouseListener) {
        this.colorScheme = colorScheme;
        this.parentMouseListener = parentMouseListener;

        label = createLabel();

        setLayout(new BorderLayout());
        // Placing the label at SOUTH keeps it at the bottom edge, above the value drawn in the
        // lower half of the parent.
        add(label, BorderLayout.SOUTH);
    }

    private JLabel createLabel() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(colorScheme);
        label.setFontSettings(FONT_SETTINGS);
        // Without this, mouse events over the label would reach only the label and not the
        // parent's listener.
        label.addMouseListener(parentMouseListener);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        label.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Runs only on resize events; setText alone does not recompute the tooltip.
                label.setToolTipText(label.getPreferredSize().width > label.getWidth() ? label.getText() : null);
            }
        });

        return label;
    }

    public void setText(String text) {
        label.setText(text);
    }
}
