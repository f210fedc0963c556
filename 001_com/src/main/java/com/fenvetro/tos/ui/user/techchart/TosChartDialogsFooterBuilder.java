/*
 * Builds the three panels of a chart dialog footer from the application's own look-and-feel
 * components. The outer panel combines a separator border with empty padding, and the left and
 * right panels share one flow layout that differs only in alignment.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.border.SeparatorBorder;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.dialog.AbstractDialogFooterBuilder;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class TosChartDialogsFooterBuilder extends AbstractDialogFooterBuilder {

    public TosChartDialogsFooterBuilder(DialogLookAndFeel laf, FontSizeConverter sizeConverter) {
        super(laf, sizeConverter);
    }

    @Override
    protected JPanel createFooterPanel() {
        JPanel panel = UIName.set(new CustomPanel(new SeahorseBorderLayout(0, 0.5f)), "TosChartDialogsFooterBuilder.2");
        Border emptyBorder = new SeahorseEmptyBorder(0.5f, 1f, 0.5f, 1f);
        Border topSeparatorBorder = new SeparatorBorder(true, false, false, false);
        // One compound border lets the panel carry both the separator and the padding; the
        // separator is built with only its first side flag set.
        panel.setBorder(new SeahorseInvertDrawingCompoundBorder(topSeparatorBorder, emptyBorder));
        return panel;
    }

    @Override
    protected JPanel createRightPanel() {
        // Right-aligned counterpart of createLeftPanel; component names ending .1, .2 and .3 tell
        // the left, footer and right panels apart.
        return UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(
                OneLineFlowLayout.Align.RIGHT, true, 0.5f)), "TosChartDialogsFooterBuilder.3");
    }

    @Override
    protected JPanel createLeftPanel() {
        return UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(
                OneLineFlowLayout.Align.LEFT, true, 0.5f)), "TosChartDialogsFooterBuilder.1");
    }
}
