/*
 * Adapts a CustomTextArea to AutoFont by height: the parent's height, minus its top and bottom
 * insets and the heights of all other children, must be at least the area's preferred height.
 * Updates run on text and UI changes, once at construction, and on resizes of the parent.
 */
package com.fenvetro.tos.ui.controls.autofont;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class AutoFontForTextArea implements AutoFont.FontComponent {

    private final CustomTextArea textArea;

    public AutoFontForTextArea(CustomTextArea textArea, FontSize... allowedSizes) {
        this.textArea = textArea;
        final AutoFont autoFont = new AutoFont(this, allowedSizes);
        textArea.addPropertyChangeListener("text", e -> {
            autoFont.update();
        });
        textArea.addPropertyChangeListener("UI", e -> {
            autoFont.update();
        });
        // The parent is known only once the area has been added, so the resize listener is
        // attached here rather than in the constructor; with no parent there is nothing to watch.
        textArea.addPropertyChangeListener("ancestor", e -> {
            final Container parent = textArea.getParent();
            if (parent == null) {
                return;
            }
            parent.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    autoFont.update();
                }
            });
        });
        autoFont.update();
    }

    @Override
    public boolean fitsIntoBounds(Dimension preferredSize) {
        return computeAvailableHeight() >= preferredSize.height;
    }

    private int computeAvailableHeight() {
        final Container parent = textArea.getParent();
        // With no parent the room is 0, so only a preferred height of 0 fits and update walks down
        // to the first allowed size.
        if (parent == null) {
            return 0;
        }
        // Treats the siblings as stacked vertically. Example: parent 200 high with insets 5 and 5
        // and siblings 40 and 30 high leaves 200 - 10 - 70 = 120.
        int availableHeight = parent.getHeight() - parent.getInsets().top - parent.getInsets().bottom;
        for (final Component c : parent.getComponents()) {
            if (c == textArea) {
                continue;
            }
            availableHeight -= c.getHeight();
        }
        return availableHeight;
    }

    @Override
    public FontSettings getFontSettings() {
        return textArea.getFontSettings();
    }

    @Override
    public void setFontSettings(FontSettings fontSettings) {
        textArea.setFontSettings(fontSettings);
    }

    @Override
    public Dimension getPreferredSize() {
        return textArea.getPreferredSize();
    }
}
