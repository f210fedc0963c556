/*
 * Shows the Y-scale mode held in a context descriptor as a locked or unlocked icon, and lets the
 * user change it from a popup. The constructor subscribes to ScaleModeProperty.KEY, and
 * propertyFired picks the icon from the stored mode. A click runs actionPerformed, which builds a
 * fresh popup of radio items from getScaleStatusMenu. Picking an item writes its mode back through
 * ScaleModeProperty.KEY.setScaleMode.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.jetbrains.annotations.NonNls;

public class ScaleMenuButton extends JButton implements PropertyListener, ActionListener {
    private static final String LOCK_STATE =
            LocalizerHook.getString_u("userbase.simeditor.chart.ScaleMenuButton.LockState", "lock state");
    private static final String Y_SCALE_LOCKING =
            LocalizerHook.getString_u("userbase.simeditor.chart.ScaleMenuButton.YScaleLocking", "Y Scale Locking");
    private final ContextDescriptor cd;

    private static final String SCALE = LocalizerHook.getString_u("userbase.simeditor.chart.ScaleMenuButton.Scale",
            "Scale");

    @NonNls
    private static final String ICONS_SCALE_UNLOCKED_PNG = "icons/scale_unlocked.png";

    @NonNls
    private static final String ICONS_SCALE_LOCKED_PNG = "icons/scale_locked.png";

    /**
     * Indexed by scale mode, with 0 unlocked and 1 locked; SCALE_TEXTS uses the same order, and
     * the menu loop reads both arrays by the same index.
     */
    private static final Icon[] SCALE_ICONS = {
        TosIconFactory.makeIcon(TosIconFactory.class, ICONS_SCALE_UNLOCKED_PNG),
        TosIconFactory.makeIcon(TosIconFactory.class, ICONS_SCALE_LOCKED_PNG)
    };

    private static final String FLOAT_Y_SCALE = LocalizerHook.getString_u("userbase.simeditor.chart.ScaleMenuButton.FloatYScale",
            "Float Y Scale");
    private static final String FIXED_Y_SCALE = LocalizerHook.getString_u("userbase.simeditor.chart.ScaleMenuButton.FixedYScale",
            "Fixed Y Scale");
    private static final String[] SCALE_TEXTS = {
        FLOAT_Y_SCALE,
        FIXED_Y_SCALE
    };

    public ScaleMenuButton(ContextDescriptor cd) {
        this.cd = cd;
        setFocusPainted(false);
        setMargin(new Insets(1, 1, 1, 1));
        setActionCommand(LOCK_STATE);
        setToolTipText(Y_SCALE_LOCKING);
        addActionListener(this);
        // propertyFired is the only place the icon is set, so this subscription is what gives the
        // button its icon.
        cd.addAndFireListener(ScaleModeProperty.KEY, this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final JPopupMenu scaleStatusMenu = UIName.set(new JPopupMenu(), "ScaleMenuButton.1");
        List<JMenuItem> items = getScaleStatusMenu();
        for (JMenuItem item : items) {
            scaleStatusMenu.add(item);
        }
        // Setting x to the button width minus the menu width right-aligns the popup with the
        // button, and y = height puts it just below; a 24-pixel button with a 120-pixel menu gives
        // x = -96.
        scaleStatusMenu.show(this, this.getWidth() - scaleStatusMenu.getPreferredSize().width, this.getHeight());
        // Clears the armed state on every item so none shows as highlighted when the popup opens.
        for (int i = 0; i < scaleStatusMenu.getSubElements().length; i++) {
            ((JMenuItem)scaleStatusMenu.getComponent(i)).setArmed(false);
        }
    }

    private List<JMenuItem> getScaleStatusMenu() {
        List<JMenuItem> list = new ArrayList<>();

        JRadioButtonMenuItem item;
        for (int i = 0; i < SCALE_ICONS.length; i++) {
            item = UIName.set(new JRadioButtonMenuItem(SCALE_TEXTS[i]), "ScaleMenuButton.2");
            item.setIcon(SCALE_ICONS[i]);
            // The command is the localized SCALE prefix plus the index, e.g. "Scale1"; the
            // listener cuts off SCALE.length() characters and parses the rest back to 1, which
            // works whatever the translation is.
            item.setActionCommand(SCALE + i);
            item.addActionListener(e -> {
                int lockStatus = Integer.parseInt(e.getActionCommand().substring(SCALE.length()));
                ScaleModeProperty.KEY.setScaleMode(cd, lockStatus);
            });
            // Marks and bolds the item for the current mode; an unset mode reads as 0, so the
            // float item is chosen.
            if (i == ScaleModeProperty.KEY.getScaleMode(cd)) {
                item.setSelected(true);
                Font boldFont = new Font(item.getFont().getName(), item.getFont().getStyle() | Font.BOLD,
                        item.getFont().getSize());
                item.setFont(boldFont);
            }
            list.add(item);
        }
        return list;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ScaleModeProperty.KEY) {
            // The stored mode indexes SCALE_ICONS directly, so it must be 0 or 1.
            setIcon(SCALE_ICONS[ScaleModeProperty.KEY.getScaleMode(cd)]);
        }
    }
}
