// Stand-in for the chart engine (com.fenvetro.toschart): builds the parts of the chart's dialogs.
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import javax.swing.JPanel;

public interface DialogComponentFactory {
    DialogFooterBuilder createDialogFooterBuilder();

    JPanel createDialogContentPanel();

    DialogSectionHeaderBuilder createSectionHeaderBuilder();
}
