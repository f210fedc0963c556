// Stand-in for the chart engine (com.fenvetro.toschart): the look of the study describer, which
// explains in words what a chart's studies show.
package com.fenvetro.toschart.describer.client.api;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public interface DescriberLaf {
    Color getRegularTextColor();

    /** Links into the study reference. */
    Color getTlcLinkColor();

    /** Links to outside pages. */
    Color getExtLinkColor();

    Color getExtLinkHoverColor();

    Icon getDescriberButtonIcon();

    /** The font the hint icon text is written in. */
    Font getIconFont();

    String getHintIconText();
}
