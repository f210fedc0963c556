/*
 * Adapts a CustomLabel to AutoFont so the label's font follows its width. The constructor runs an
 * update on resize, text change and UI change, then one update at once. Fitting compares only the
 * preferred width with the current width; height is ignored.
 */
package com.fenvetro.tos.ui.controls.autofont;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class AutoFontForLabel implements AutoFont.FontComponent {

    private final CustomLabel label;

    public AutoFontForLabel(CustomLabel label, FontSize... allowedSizes) {
        this.label = label;
        // The AutoFont is referenced only by the listeners registered below, which keep it alive
        // with the label.
        final AutoFont autoFont = new AutoFont(this, allowedSizes);
        label.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                autoFont.update();
            }
        });
        label.addPropertyChangeListener("text", e -> {
            autoFont.update();
        });
        label.addPropertyChangeListener("UI", e -> {
            autoFont.update();
        });
        autoFont.update();
    }

    @Override
    public boolean fitsIntoBounds(Dimension preferredSize) {
        // Before layout the width is 0, so any size with a positive preferred width fails and
        // update settles on the first allowed size.
        return label.getWidth() >= preferredSize.width;
    }

    @Override
    public FontSettings getFontSettings() {
        return label.getFontSettings();
    }

    @Override
    public void setFontSettings(FontSettings fontSettings) {
        label.setFontSettings(fontSettings);
    }

    @Override
    public Dimension getPreferredSize() {
        return label.getPreferredSize();
    }
}
