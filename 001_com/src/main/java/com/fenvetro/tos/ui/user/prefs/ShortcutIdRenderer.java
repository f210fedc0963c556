/*
 * Draws each shortcut in a list as one row: its display name followed by the hint text of the key
 * currently bound to it in the given mapping. One panel with two labels serves every cell. Each
 * call rewrites both labels and the row colours for the cell being painted, then returns the same
 * panel.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * The {@code ShortcutIdRenderer} represents particular shortcut by rendering shortcut's
 * GUI name and corresponding shortcut key.
 * 
 */
@SuppressWarnings("serial")
public class ShortcutIdRenderer extends JPanel implements ListCellRenderer<ShortcutId> {

    /**
     * The name label reports a preferred width equal to the longest shortcut name's string width,
     * but never below 100, so every row's key hint starts at the same horizontal position.
     */
    private final JLabel guiName = UIName.set(new JLabel() {
        @Override
        public Dimension getPreferredSize() {
            Dimension s = super.getPreferredSize();
            final int w = Math.max(TosLookAndFeelSize.getStringWidth(ShortcutId.LONGEST_NAME), 100);
            return new Dimension(w, s.height);
        }
    }, "ShortcutIdRenderer.1");

    private final JLabel currentKey = UIName.set(new JLabel(), "ShortcutIdRenderer.3");

    private final ShortcutMapping model;

    public ShortcutIdRenderer(ShortcutMapping model) {
        super(new FlowLayout(FlowLayout.LEFT, 10, 0));

        this.model = model;

        this.add(guiName);
        this.add(currentKey);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends ShortcutId> list, ShortcutId id,
        int index, boolean isSelected, boolean cellHasFocus)
    {
        guiName.setText(id.getGuiName());

        // A shortcut with no key in the mapping shows an empty hint. The text must be cleared
        // rather than skipped, because the reused label would otherwise still show the previous
        // row's hint.
        ShortcutKey key = model.getByShortcutId(id);
        if (key == null) {
            currentKey.setText("");
        } else {
            currentKey.setText(key.getHint());
        }

        // Background and both foregrounds are set on every call, in both branches, because the
        // shared panel otherwise keeps the colours of the last row drawn.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            guiName.setForeground(list.getSelectionForeground());
            currentKey.setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            guiName.setForeground(list.getForeground());
            currentKey.setForeground(list.getForeground());
        }

        return this;
    }
}
