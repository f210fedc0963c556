/*
 * A read-only text area for log output that wraps lines at word boundaries. It takes its colors
 * and small font from the given UI scheme and tunes the Graphics through SeahorseUIHints before
 * each default paint.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.scheme.UIScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Graphics;

import javax.swing.JTextArea;

public class UpdateLogTextArea extends JTextArea {
    private final UIScheme uiScheme;

    public UpdateLogTextArea(UIScheme uiScheme) {
        this.uiScheme = uiScheme;
        init();
    }

    private void init() {
        setBackground(uiScheme.getColorScheme().getLogPanelTextBackground());
        setForeground(uiScheme.getColorScheme().getLogPanelTextForeground());
        setFont(ControlsUtil.getSmallFont(uiScheme));
        setWrapStyleWord(true);
        setLineWrap(true);
        setEditable(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Tuned first, so super draws the text with these settings.
        SeahorseUIHints.tuneGraphics(g);
        super.paintComponent(g);
    }
}
