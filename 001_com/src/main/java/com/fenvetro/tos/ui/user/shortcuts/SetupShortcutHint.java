/*
 * Shows one "Hot Key Setup" tooltip, centered on the setup button and lifted by half its height,
 * while a modifier preview is active. The hint is added to a layered pane once and starts hidden.
 * It is repositioned on pane resize and on show, and hidden again when the context fires
 * HIDE_PREVIEW. create wires that listener and is the only way to build one.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.frame.topbar.SetupButton;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class SetupShortcutHint {
    private static final String HOT_KEY_SETUP =
        LocalizerHook.getString_u("userbase.shortcuts.SetupShortcutHint.HotKeySetup", "Hot Key Setup");
    private final JComponent hint =
        ShortcutsPreview.createHintComponent(HOT_KEY_SETUP);
    /**
     * Null until the first show; while null, repositioning is skipped.
     */
    private JComponent setupButton;

    private void updateHintLocation() {
        if (setupButton == null)
            return;
        Point p = setupButton.getLocation();
        // Converts from the button's parent coordinates to the pane holding the hint. For example,
        // a button at x=100 and width 80 with a hint 120 wide gives 100+40-60=80, so both centers
        // line up. A button at y=5 with a hint 20 high gives -5, which is clamped to 0 to stay
        // inside the pane.
        p = SwingUtilities.convertPoint(setupButton.getParent(), p, hint.getParent());
        p.x += setupButton.getSize().width / 2 - hint.getSize().width / 2;
        p.y -= hint.getSize().height / 2;
        p.y = Math.max(p.y, 0);
        hint.setLocation(p);
    }

    private SetupShortcutHint(JLayeredPane layeredPane) {
        // Layer DEFAULT+8 sits above the preview labels at DEFAULT+1. Index 0 puts it in front
        // within its layer.
        layeredPane.add(hint, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() + 8), 0);
        hide();

        layeredPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent E) {
                updateHintLocation();
            }
        });
    }

    private void hide() {
        hint.setVisible(false);
    }

    public void show(ContextDescriptor cd, ShortcutKey shortcutKey) {
        if (shortcutKey.getFuncKeyRequirment() == null) {
            return; // will allow only ctrl/alt/shift-hints.
        }

        // Fetched on each show so the hint follows the button of the given context.
        setupButton = SetupButton.KEY.getValue(cd);

        hint.setVisible(true);
        updateHintLocation();
    }

    public static SetupShortcutHint create(ContextDescriptor cd, JLayeredPane layeredPane) {
        final SetupShortcutHint hint = new SetupShortcutHint(layeredPane);
        cd.addListener(GlobalShortcuts.HIDE_PREVIEW, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                hint.hide();
            }
        });
        return hint;
    }
}
