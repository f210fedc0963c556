/*
 * Draws tooltip-style labels over a layered pane, one per action whose key needs at least the held
 * modifiers. Each label shows the key's hint with those modifiers cut out. show stores the actions
 * and the held modifiers, updateHints rebuilds every label from scratch, and updateLocation places
 * each one over its action's component. A pane resize rebuilds later from the stored state.
 * HIDE_PREVIEW removes the labels and forgets the actions, so later resizes draw nothing until
 * show runs again.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class ShortcutsPreview {
    /**
     * Keys are the label components on the pane, which removeHints takes off. Values are the
     * actions they preview.
     */
    private final Map<JComponent, ShortcutAction> labelToShortcut = new HashMap<>();
    private final JLayeredPane layeredPane;
    /**
     * Actions from the last show, kept so a resize can rebuild the labels.
     */
    private final List<ShortcutAction> shortcuts = new ArrayList<>();
    /**
     * Modifiers held at the last show, used to filter keys and to strip hint text.
     */
    private FuncKeyRequirement previewKey;

    private void updateLocation() {
        for (Map.Entry<JComponent, ShortcutAction> shortcut : labelToShortcut.entrySet()) {
            JComponent hint = shortcut.getKey();
            ShortcutAction action = shortcut.getValue();
            if (action == null) continue;

            ShortcutHint shortcutHint = action.getShortcutHint();
            if (shortcutHint == null) continue;

            Component relative = shortcutHint.getComponent();
            // A detached component has no coordinates to convert from.
            if (relative.getParent() == null) continue;

            // Moves the label to the component's origin in pane coordinates; adjustLocation then
            // right-aligns it.
            Point location = SwingUtilities.convertPoint(relative, new Point(0, 0), hint.getParent());
            hint.setLocation(location);
            shortcutHint.adjustLocation(hint);
        }
        Util.trueRepaint(layeredPane);
    }

    private ShortcutsPreview(final ContextDescriptor cd, JLayeredPane layeredPane) {
        this.layeredPane = layeredPane;
        // labelToShortcut is empty at construction, so this only repaints.
        removeHints();

        layeredPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent E) {
                // The rebuild runs later through Threads.invokeLater, using the context given to
                // the constructor.
                Threads.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateHints(cd);
                    }
                });
            }
        });
    }

    private void removeHints() {
        for (JComponent hint : labelToShortcut.keySet()) {
            layeredPane.remove(hint);
        }
        labelToShortcut.clear();
        Util.trueRepaint(layeredPane);
    }

    public void show(
        ContextDescriptor cd,
        Collection<ShortcutAction> shortcuts,
        ShortcutKey shortcutKey
    ) {
        // the preview can be switched off by the user property
        if (!UserProperties.get(cd, UserProperty.SHORTCUT_PREVIEW))
            return;

        // A key with no modifier requirement shows no preview.
        FuncKeyRequirement previewKey = shortcutKey.getFuncKeyRequirment();
        if (previewKey == null) {
            return; // will allow only ctrl/alt/shift-hints.
        }

        // The contents are copied into this list, so later changes to the caller's collection do
        // not affect rebuilds.
        this.shortcuts.clear();
        this.shortcuts.addAll(shortcuts);
        this.previewKey = previewKey;

        updateHints(cd);
    }

    private void updateHints(ContextDescriptor cd) {
        // Old labels go first, so each call leaves exactly one label per qualifying action.
        removeHints();

        for (ShortcutAction action : this.shortcuts) {
            ShortcutKey key = ShortcutMapping.lookup(cd).getByShortcutId(action.getShortcutId());
            // An action is skipped if it has no bound key or no hint, or if its component is
            // detached, outside its parent's bounds, hidden, or the shortcut is disabled.
            if (key == null ||
                action.getShortcutHint() == null ||
                action.getShortcutHint().getComponent().getParent() == null ||
                !Util.isWithinParentBounds(action.getShortcutHint().getComponent()) ||
                !Util.isComponentHierarchyVisible(action.getShortcutHint().getComponent()) ||
                ShortcutMapping.lookup(cd).isDisabled(action.getShortcutId())
            ) continue;

            FuncKeyRequirement keyReq = key.getFuncKeyRequirment();
            // The key must need every modifier being held. For example, holding Ctrl previews
            // Ctrl+S and Ctrl+Shift+S but not Alt+S.
            if (keyReq == null ||
                previewKey.isAlt() && !keyReq.isAlt() ||
                previewKey.isCtrl() && !keyReq.isCtrl() ||
                previewKey.isShift() && !keyReq.isShift()
            ) continue;

            String text = key.getHint();

            // For each held modifier, its hint and the following space are cut once. A modifier
            // that is not held passes "", which removes nothing. With Ctrl held, a Ctrl+Shift+S
            // hint keeps only the Shift part and the key.
            text = removeSubstring(text, previewKey.isCtrl() ? (FuncKeyRequirement.CTRL.getHint() + " ") : "");
            text = removeSubstring(text, previewKey.isAlt() ? (FuncKeyRequirement.ALT.getHint() + " ") : "");
            text = removeSubstring(text, previewKey.isShift() ? (FuncKeyRequirement.SHIFT.getHint() + " ") : "");

            JComponent hint = createHintComponent(text);
            labelToShortcut.put(hint, action);
            // Layer DEFAULT+1 sits above default-layer content, below the setup hint.
            layeredPane.add(hint, Integer.valueOf(JLayeredPane.DEFAULT_LAYER + 1), 0);
        }

        updateLocation();
    }

    public static JComponent createHintComponent(String text) {
        // Components in the layered pane are placed with setLocation, so the label is given its
        // preferred size explicitly.
        JToolTip toolTip = UIName.set(new JToolTip(), "ShortcutsPreview.1");
        toolTip.setTipText(text);
        toolTip.setSize(toolTip.getPreferredSize());
        return toolTip;
    }

    /**
     * Removes only the first occurrence. The input is returned unchanged when the substring is
     * absent, and when it is empty, since indexOf gives 0.
     */
    private static String removeSubstring(String string, String substring) {
        int index = string.indexOf(substring);
        if (index == -1) {
            return string;
        }
        return string.substring(0, index) + string.substring(index + substring.length());
    }

    public static ShortcutsPreview create(ContextDescriptor cd, JLayeredPane layeredPane) {
        final ShortcutsPreview shortcutsPreview = new ShortcutsPreview(cd, layeredPane);
        cd.addListener(GlobalShortcuts.HIDE_PREVIEW, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                // Clearing shortcuts as well stops a later resize from redrawing the hidden
                // labels.
                shortcutsPreview.removeHints();
                shortcutsPreview.shortcuts.clear();
            }
        });
        return shortcutsPreview;
    }
}
