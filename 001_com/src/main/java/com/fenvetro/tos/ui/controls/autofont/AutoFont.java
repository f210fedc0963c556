/*
 * Picks, from the allowed font sizes, the entry that lets a component fit its bounds and applies
 * it. Each candidate is measured by putting its derived settings on the component, reading the
 * preferred size and restoring the old settings. The last applied index is kept, so the next
 * update searches from it.
 */
package com.fenvetro.tos.ui.controls.autofont;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;

import java.awt.Dimension;

public class AutoFont {

    public interface FontComponent {
        FontSettings getFontSettings();

        void setFontSettings(FontSettings fontSettings);

        Dimension getPreferredSize();

        boolean fitsIntoBounds(Dimension preferredSize);
    }

    private final FontComponent component;
    private final FontSize[] allowedSizes;
    private int fontSizeIndex;
    private boolean fontSizeApplied;

    public AutoFont(FontComponent component, FontSize... allowedSizes) {
        this.component = component;
        // update always reads allowedSizes[i] with i at least 0, so an empty list is refused.
        if (allowedSizes.length == 0) {
            throw new IllegalArgumentException("No font sizes defined");
        }
        this.allowedSizes = allowedSizes;
    }

    /**
     * Climbs while the next entry fits, then descends while the current one fails, stopping at 0
     * even if that entry fails too; e.g. from index 1 of three, with 2 and 1 failing, i ends at 0.
     */
    public void update() {
        int i;
        for (
            i = fontSizeIndex;
            i < allowedSizes.length - 1 && fitsIntoBounds(i + 1);
            i++
        ) {}
        for (; i > 0 && !fitsIntoBounds(i); i--) {
        }
        setFontSize(i);
    }

    private boolean fitsIntoBounds(int fontSizeIndex) {
        final FontSettings fontSettings = deriveFontSettings(allowedSizes[fontSizeIndex]);
        return component.fitsIntoBounds(computePreferredSize(fontSettings));
    }

    private Dimension computePreferredSize(FontSettings fontSettings) {
        final FontSettings currentFontSettings = component.getFontSettings();
        component.setFontSettings(fontSettings);
        final Dimension prefSize = component.getPreferredSize();
        component.setFontSettings(currentFontSettings);
        return prefSize;
    }

    private void setFontSize(int newFontSizeIndex) {
        // fontSizeApplied forces the first call through, even for the default index 0.
        if (fontSizeApplied && fontSizeIndex == newFontSizeIndex) {
            return;
        }
        component.setFontSettings(deriveFontSettings(allowedSizes[newFontSizeIndex]));
        fontSizeIndex = newFontSizeIndex;
        fontSizeApplied = true;
    }

    private FontSettings deriveFontSettings(FontSize fontSize) {
        // Null settings are replaced with the defaults on the component itself, even when a size
        // is only being measured.
        if (component.getFontSettings() == null) {
            component.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        }
        return component.getFontSettings().derive(fontSize);
    }
}
