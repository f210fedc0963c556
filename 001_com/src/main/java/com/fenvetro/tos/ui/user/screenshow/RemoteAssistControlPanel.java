/*
 * Panel showing a "Remote Assistance" label followed by Watch, Start and Stop buttons and a "Not
 * Active" label, all pushed to the right by glue. Button clicks go to a RemoteAssistController
 * built for the chat. updateControls uses the controller's admin and assisted states to choose
 * which controls are visible and whether Stop is enabled.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemoteAssistControlPanel extends JPanel implements RemoteAssistComponent, ActionListener {
    public RemoteAssistControlPanel(ContextDescriptor cd, int chat_id, String chat_name, boolean admin) {
        super(new EnhancedGridBagLayout());
        // The controller is created before any component is added and is given this panel. The
        // button fields are already set at this point, because field initializers run before the
        // rest of the constructor body.
        controller = new RemoteAssistController(cd, chat_id, chat_name, admin, this);

        GridBagConstraints gbc = gbc();

        // The label uses the default insets: 3 on top, bottom and right, and 6 on the left.
        add(UIName.set(new JLabel(REMOTE_ASSISTANCE), "RemoteAssistControlPanel.2"), gbc);

        // A zero left inset with weight 1 makes the glue take all spare width, which pushes the
        // controls to the right edge.
        gbc.insets.left = 0;
        gbc.weightx = 1;
        add(Box.createHorizontalGlue(), gbc);

        gbc.weightx = 0;
        gbc.gridwidth = 1;

        add(watch, gbc);
        add(start, gbc);
        add(stop, gbc);
        add(notActive, gbc);

        watch.addActionListener(this);
        start.addActionListener(this);
        stop.addActionListener(this);

        // Called once here so the first visible state matches the controller.
        updateControls();
    }

    private static GridBagConstraints gbc() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 3;
        gbc.insets.bottom = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 3;
        return gbc;
    }

    private static final String REMOTE_ASSISTANCE = LocalizerHook.getString_u("userbase.screenshow.RemoteAssistControlPanel.RemoteAssistance", "Remote Assistance");

    private final JButton watch = new JButton(LocalizerHook.getString_u("userbase.screenshow.RemoteAssistControlPanel.Watch", "Watch"));
    private final JButton start = new JButton(LocalizerHook.getString_u("userbase.screenshow.RemoteAssistControlPanel.Start", "Start"));
    private final JButton stop = new JButton(LocalizerHook.getString_u("userbase.screenshow.RemoteAssistControlPanel.Stop", "Stop"));
    private final JLabel notActive = new JLabel(LocalizerHook.getString_u("userbase.screenshow.RemoteAssistControlPanel.NotActive", "Not Active"));

    private final RemoteAssistController controller;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are told apart by source, so a source other than the three buttons does nothing.
        if (e.getSource() == watch) {
            controller.watch();
        } else if (e.getSource() == start) {
            controller.startAssist();
        } else if (e.getSource() == stop) {
            controller.stopAssist();
        }
    }

    @Override
    public void updateControls() {
        // Admin and assisted shows Watch and an enabled Stop. Admin and not assisted shows Start
        // and a disabled Stop. Non-admin and assisted shows an enabled Stop. Non-admin and not
        // assisted shows only Not Active.
        boolean assisted = controller.isAssisted();
        boolean admin = controller.isAdmin();
        watch.setVisible(admin && assisted);
        start.setVisible(admin && !assisted);
        stop.setVisible(assisted || admin);
        stop.setEnabled(assisted);
        notActive.setVisible(!admin && !assisted);
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
