/*
 * Base for a horizontal control strip: a name label at the left, a stretching glue cell, then
 * buttons that subclasses add with addButton, each reporting clicks to the subclass's
 * actionPerformed.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.user.chat.ChatConstants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

public abstract class AbstractVideoControlPanel extends ListenableJPanel
    implements ActionListener
{

    /**
     * The one gbc is initialized before this body runs despite being declared below; its zero left
     * inset and the zero weight set in addButton carry over to every later button, so only the
     * glue absorbs spare width and buttons sit at the right.
     */
    protected AbstractVideoControlPanel(String panelName) {
        super(new EnhancedGridBagLayout());
        gbc.insets = new Insets(3, 6, 3, 3);
        add(new JLabel(panelName), gbc);
        gbc.insets.left = 0;
        gbc.weightx = 1.0D;
        add(Box.createHorizontalGlue(), gbc);
        setBorder(ChatConstants.PANEL_BORDER);
    }

    protected void addButton(JButton button) {
        gbc.weightx = 0.0D;
        gbc.gridwidth = 1;
        add(button, gbc);
        button.addActionListener(this);
    }

    public abstract void watch();

    public static final String WATCH = LocalizerHook.getString_u("userbase.screenshow.AbstractVideoControlPanel.Watch", "Watch");
    private final GridBagConstraints gbc = new GridBagConstraints();

}
