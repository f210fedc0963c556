/*
 * Holds two bright Schwab progress-bar schemes, a default one and a green one, both built in the
 * constructor from the same palette. They share the background, foreground, border and
 * indeterminate strip keys. Only the determinate bright and dark strips differ: B_SCHWAB_ACTIVE in
 * the default bar and B_225 in the green bar.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightSchwabProgressBarColorScheme {
    private final ProgressBarColorScheme progressBar;
    private final ProgressBarColorScheme greenProgressBar;

    public BrightSchwabProgressBarColorScheme(ColorPalette palette) {
        this.progressBar = createProgressBar(palette);
        this.greenProgressBar = createGreenProgressBar(palette);
    }

    /**
     * Both determinate strips use B_SCHWAB_ACTIVE, so the filled part shows a single key with no
     * bright/dark contrast. Indeterminate mode alternates B_212 and B_231.
     */
    private static ProgressBarColorScheme createProgressBar(ColorPalette palette) {
        // Each factory builds its own BorderColorScheme from B_265 instead of sharing one
        // instance.
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
            .border(B_265)
            .build(palette);

        return ProgressBarColorScheme.builder()
            .background(B_201)
            .foreground(B_225)
            .brightStrip(B_SCHWAB_ACTIVE)
            .darkStrip(B_SCHWAB_ACTIVE)
            .indeterminateBrightStrip(B_212)
            .indeterminateDarkStrip(B_231)
            .build(palette, borderColorScheme);
    }

    /**
     * Green variant: the determinate strips use B_225, the same key as the foreground. Everything
     * else matches createProgressBar.
     */
    private static ProgressBarColorScheme createGreenProgressBar(ColorPalette palette) {
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
            .border(B_265)
            .build(palette);

        return ProgressBarColorScheme.builder()
            .background(B_201)
            .foreground(B_225)
            .brightStrip(B_225)
            .darkStrip(B_225)
            .indeterminateBrightStrip(B_212)
            .indeterminateDarkStrip(B_231)
            .build(palette, borderColorScheme);
    }

    public ProgressBarColorScheme getProgressBar() {
        return progressBar;
    }

    public ProgressBarColorScheme getGreenProgressBar() {
        return greenProgressBar;
    }
}
