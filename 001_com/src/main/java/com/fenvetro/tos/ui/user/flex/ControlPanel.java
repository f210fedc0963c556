/*
 * A small toolbar panel for a grid cell, with three icon buttons (split below, split to the right,
 * remove) and a side-bar check box. Each control reports a click to a ControlListener as one of
 * the public command strings. The widgets exist from construction but are only laid out when
 * lookAndFeelUpdated receives a new look and feel, so the panel stays empty until then.
 * installActions wires the callbacks, and updateButtonState keeps enablement and the check box in
 * step with the cell.
 */
package com.fenvetro.tos.ui.user.flex;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.flexgrid.CustomizeState;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class ControlPanel extends CustomPanel implements LAFAware, MouseMotionListener {
    private SeahorseLookAndFeel laf;

    /**
     * lookAndFeelUpdated only rebuilds when busy() is false, and createContent brackets its work
     * with enter() and leave(), calling leave() in finally so it runs even if layout throws.
     */
    private final EventController ec = new EventController();

    /**
     * These localized strings serve both as text and as command keys that listeners compare with
     * equals, so the same constant must be used on both sides.
     */
    public static final String ADD_BELOW_ACTION = LocalizerHook.getString_u("userbase.flex.ControlPanel.AddBelowAction", "Split Horizontally");
    public static final String ADD_NEXT_ACTION = LocalizerHook.getString_u("userbase.flex.ControlPanel.AddNextAction", "Split Vertically");
    public static final String DELETE_ACTION = LocalizerHook.getString_u("userbase.flex.ControlPanel.DeleteAction", "Remove");
    public static final String SWITCH_SIDE_BAR_ACTION = LocalizerHook.getString_u("userbase.flex.ControlPanel.SwitchSideBarAction", "Switch Side Bar On/Off");
    private static final String SIDE_BAR = LocalizerHook.getString_u("userbase.flex.ControlPanel.SideBar", "Side bar");

    /**
     * UIName.set returns the component it names, which lets each field be created, named and
     * assigned in one expression.
     */
    private final JButton addBelowButton = UIName.set(new JButton(SeahorseIconsCache.getIcon(IconFontCharacter.ADD_CELL_BELOW)), "ControlPanel.8");
    private final JButton addNextButton = UIName.set(new JButton(SeahorseIconsCache.getIcon(IconFontCharacter.ADD_CELL_RIGHT)), "ControlPanel.6");
    private final JButton deleteButton = UIName.set(new JButton(SeahorseIconsCache.getIcon(IconFontCharacter.DELETE_CELL)), "ControlPanel.5");
    private final JCheckBox sideBarBox = UIName.set(new JCheckBox(SIDE_BAR), "ControlPanel.7");

    public ControlPanel() {
        super(new EnhancedGridBagLayout());
        addMouseMotionListener(this);
        setColorSchemeGetter((ResourceGetter)new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_212));
        setBorder(new SeahorseLineBorder(0.1F, (ResourceGetter)new SimpleColorGetter(ColorKey.D_103, ColorKey.B_207)));
    }

    /**
     * Lays out one row of three buttons at gridy 0 and the check box below them spanning three
     * columns, with spacing scaled from the font size in pixels.
     */
    private void createContent(SeahorseLookAndFeel laf) {
        int fontSize = LAFUtil.convertFontSizeToPixels(laf, 1.0F);
        ec.enter();
        try {
            GridBagConstraints gbc = new GridBagConstraints();
            // The same constraints object is reused, so each inset carries over to later
            // components. With a font size of 12, the first button gets left and top 6 and bottom
            // 12; the delete button also gets right 6; and the check box keeps left and right 6
            // with top 0.
            gbc.insets.left = gbc.insets.top = fontSize / 2;
            gbc.insets.bottom = fontSize;
            gbc.gridy = 0;

            addBelowButton.setMargin(new Insets(0, 0, 0, 0));
            addBelowButton.setFocusPainted(false);
            add(addBelowButton, gbc);

            gbc.insets.left = fontSize / 2;
            addNextButton.setMargin(new Insets(0, 0, 0, 0));
            addNextButton.setFocusPainted(false);
            add(addNextButton, gbc);

            gbc.insets.right = fontSize / 2;
            gbc.gridx = GridBagConstraints.RELATIVE;
            deleteButton.setMargin(new Insets(0, 0, 0, 0));
            deleteButton.setFocusPainted(false);
            add(deleteButton, gbc);

            gbc.insets.top = 0;
            gbc.insets.bottom = fontSize;
            gbc.gridy = 1;
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            sideBarBox.setFocusable(false);
            add(sideBarBox, gbc);

            // Fixes the panel to the preferred size of the new content, so its size follows the
            // font after each look-and-feel change.
            setSize(getPreferredSize());
        } finally {
            ec.leave();
        }
    }

    /**
     * Each call appends another listener to every control, so calling it twice delivers each click
     * twice.
     */
    public void installActions(final ControlListener listener) {
        addBelowButton.addActionListener(createListener(listener, ADD_BELOW_ACTION));
        addNextButton.addActionListener(createListener(listener, ADD_NEXT_ACTION));
        deleteButton.addActionListener(createListener(listener, DELETE_ACTION));
        sideBarBox.addActionListener(createListener(listener, SWITCH_SIDE_BAR_ACTION));
    }

    /**
     * Forwards the fixed command and the event source, ignoring the ActionEvent's own action
     * command.
     */
    private static ActionListener createListener(final ControlListener listener, final String command) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.actionPerformed(command, e.getSource());
            }
        };
    }

    // Mouse motion over the panel is consumed.

    @Override
    public void mouseDragged(MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        e.consume();
    }

    public void updateButtonState(CustomizeState state, boolean sideBarActive) {
        updateButtonState(state.canAddBelow(), state.canAddNext(), state.canRemoveCell(), sideBarActive);
    }

    /**
     * Swing's setSelected does not fire action events, so syncing the check box here does not send
     * SWITCH_SIDE_BAR_ACTION back to the listener.
     */
    public void updateButtonState(boolean canAddBelow, boolean canAddNext, boolean canRemoveCell, boolean sideBarActive) {
        addBelowButton.setEnabled(canAddBelow);
        addNextButton.setEnabled(canAddNext);
        deleteButton.setEnabled(canRemoveCell);
        sideBarBox.setSelected(sideBarActive);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The comparison is by reference, so the first call builds the content (the field starts
        // null) and a repeat with the same instance is skipped. removeAll is needed because
        // createContent appends components.
        if (this.laf != laf && !ec.busy()) {
            this.laf = laf;
            removeAll();
            createContent(laf);
        }
    }

    /**
     * Receives one of the command constants above and the control that was clicked.
     */
    public interface ControlListener {
        void actionPerformed(String command, Object source);
    }

}
