/*
 * Builds two dark progress bar schemes, a standard one and a green one, from a palette when
 * constructed, and returns the same instances afterwards. Both share the background, foreground
 * and indeterminate strip keys and a D_105 border. They differ only in the determinate strip key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;

class DarkSchwabProgressBarColorScheme {

    private final ProgressBarColorScheme progressBar;
    private final ProgressBarColorScheme greenProgressBar;

    public DarkSchwabProgressBarColorScheme(ColorPalette palette) {
        progressBar = createProgressBar(palette);
        greenProgressBar = createGreenProgressBar(palette);
    }

    private static ProgressBarColorScheme createProgressBar(ColorPalette palette) {
        // Each factory builds its own border scheme, so the two progress bars never share a
        // BorderColorScheme object.
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .border(D_105)
                .build(palette);
        return ProgressBarColorScheme.builder()
                .background(D_101)
                .foreground(D_118)
                .brightStrip(D_SCHWAB_ACTIVE)
                .darkStrip(D_SCHWAB_ACTIVE)
                .indeterminateBrightStrip(D_161)
                .indeterminateDarkStrip(D_105)
                .build(palette, borderColorScheme);
    }

    private static ProgressBarColorScheme createGreenProgressBar(ColorPalette palette) {
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .border(D_105)
                .build(palette);
        return ProgressBarColorScheme.builder()
                .background(D_101)
                .foreground(D_118)
                .brightStrip(D_118)
                .darkStrip(D_118)
                .indeterminateBrightStrip(D_161)
                .indeterminateDarkStrip(D_105)
                .build(palette, borderColorScheme);
    }

    public ProgressBarColorScheme getProgressBar() {
        return progressBar;
    }

    public ProgressBarColorScheme getGreenProgressBar() {
        return greenProgressBar;
    }

}
