// Stand-in for the chart engine (com.fenvetro.toschart): builds the dialogs and frames that charts
// open; the host program's component factory supplies it.
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public interface WindowBuilder {
    WindowBuilder withTitle(String title);

    WindowBuilder withTaskBarTitle(String taskBarTitle);

    WindowBuilder withTitleBackgroundColor(Color backgroundColor);

    WindowBuilder withIconImages(List<? extends Image> iconImages);

    /**
     * Gives the frame a button that keeps it on top of the other windows; the listener is told
     * each time it is pressed.
     */
    WindowBuilder withPinButton(boolean pinnedByDefault, PinActionListener pinListener);

    JDialog buildDialog(Window owner, JComponent content, BaseIconsLookAndFeel laf);

    JFrame buildFrame(JComponent content, BaseIconsLookAndFeel laf);
}
