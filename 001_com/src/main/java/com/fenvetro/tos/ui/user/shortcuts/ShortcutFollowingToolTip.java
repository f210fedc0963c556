/*
 * Keeps a component's tooltip as its text plus the bracketed hint of the key currently mapped to
 * the id. It is recomputed whenever the context's ShortcutMapping fires, or when the text or the
 * id changes.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JComponent;

/**
 * Tooltip text that follows the current shortcut mapping: it is updated when the mapping changes.
 */
public class ShortcutFollowingToolTip {
    private final ContextDescriptor cd;
    private final JComponent component;
    private String text;
    private ShortcutId id;

    public ShortcutFollowingToolTip(ContextDescriptor cd, JComponent component) {
        this(cd, component, null);
    }

    public ShortcutFollowingToolTip(ContextDescriptor cd, JComponent component, ShortcutId id) {
        this.cd = cd;
        this.component = component;
        this.id = id;
        // The listener re-applies the text each time the mapping property fires, so rebinding a
        // shortcut updates the tooltip.
        cd.addAndFireListener(ShortcutMapping.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                applyText();
            }
        });
    }

    public void setToolTipText(String text) {
        this.text = text;
        applyText();
    }

    public void setShortcutId(ShortcutId id) {
        this.id = id;
        applyText();
    }

    private void applyText() {
        ShortcutMapping sm = ShortcutMapping.KEY.getValue(cd);
        // Until text, id and a mapping all exist nothing is written, so the component keeps its
        // previous tooltip.
        if (text == null || id == null || sm == null) {
            return;
        }
        ShortcutKey key = sm.getByShortcutId(id);
        if (key == null) {
            // An unbound id shows the plain text.
            component.setToolTipText(text);
        } else {
            // With text "Save" and key hint H this gives "Save [H]". Empty text gives "[H]", with
            // no leading space.
            component.setToolTipText(text + (text.isEmpty() ? "" : " ") + "[" + key.getHint() + "]");
        }
    }
}
