/*
 * Customises the chart's default dialog component factory, replacing its footer builder,
 * section-header builder and content panel. The look and feel and the font-size converter are
 * passed to the superclass and also kept here, because the footer builder needs both. Every
 * factory method creates a new object on each call, so builders and panels are never shared
 * between dialogs.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.techchart.TosChartDialogsFooterBuilder;
import com.fenvetro.tos.ui.user.techchart.TosChartDialogsSectionHeaderBuilder;
import com.fenvetro.toschart.laf.DefaultDialogComponentFactory;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import javax.swing.JPanel;

public class TosChartDialogComponentFactory extends DefaultDialogComponentFactory {

    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontSizeConverter fontSizeConverter;

    public TosChartDialogComponentFactory(DialogLookAndFeel dialogLookAndFeel,
                                          FontSizeConverter fontSizeConverter)
    {
        super(dialogLookAndFeel, fontSizeConverter);
        this.dialogLookAndFeel = dialogLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public DialogFooterBuilder createDialogFooterBuilder() {
        return new TosChartDialogsFooterBuilder(dialogLookAndFeel, fontSizeConverter);
    }

    @Override
    public JPanel createDialogContentPanel() {
        // Each call creates a new named panel that has the form container-gap border around its
        // contents.
        CustomPanel panel = UIName.set(new CustomPanel(new SeahorseBorderLayout(0.0F, 1.0F)), "TosChartDialogComponentFactory.1");
        panel.setBorder(FormConst.createContainerGapBorder());
        return panel;
    }

    @Override
    public DialogSectionHeaderBuilder createSectionHeaderBuilder() {
        // Unlike the footer builder, the section-header builder takes no look-and-feel or font
        // arguments.
        return new TosChartDialogsSectionHeaderBuilder();
    }
}
