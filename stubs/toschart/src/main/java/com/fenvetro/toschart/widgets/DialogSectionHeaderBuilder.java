// Stand-in for the chart engine (com.fenvetro.toschart): builds the header of a section of a
// dialog.
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

public interface DialogSectionHeaderBuilder {
    DialogSectionHeaderBuilder withTitle(String title);

    DialogSectionHeaderBuilder withLeftContent(JComponent leftContent);

    DialogSectionHeaderBuilder withRightContent(JComponent rightContent);

    JComponent build();
}
