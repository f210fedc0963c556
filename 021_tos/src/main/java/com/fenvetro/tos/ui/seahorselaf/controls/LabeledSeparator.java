/*
 * Horizontal separator that carries a bold text label. The label is held as an inner CustomLabel
 * whose font and colours are set here, while the separator itself takes a fixed size scheme.
 * Callers reach the label through getRenderer and change its text through setText, which also lays
 * the separator out again.
 */
package com.fenvetro.tos.ui.seahorselaf.controls;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import javax.swing.SwingUtilities;

public class LabeledSeparator extends CustomSeparator {
    /**
     * Shared by all instances; gives the label its foreground from the two palette keys passed
     * here.
     */
    private static final ResourceGetter<ComponentColorScheme> RENDERER_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);

    /**
     * Resolves to the same size scheme for any look and feel, because the lambda ignores its
     * argument.
     */
    private static final ResourceGetter<SeparatorSizeScheme> SEPARATOR_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>((laf) ->
                    new SeparatorSizeSchemeImpl(0.1F, 1.0F));

    private final CustomLabel renderer;


    public LabeledSeparator(final String text) {
        super(HORIZONTAL);

        renderer = new CustomLabel(text);
        renderer.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        renderer.setColorSchemeGetter(RENDERER_COLOR_GETTER);

        setSizeSchemeGetter(SEPARATOR_SIZE_SCHEME_GETTER);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // renderer is final, so it can only be null while the superclass constructor is still
        // running; this guard covers updateUI being invoked from there.
        if (renderer != null) {
            // Passes the look-and-feel change on to the label so its UI delegate is rebuilt along
            // with the separator's.
            SwingUtilities.updateComponentTreeUI(renderer);
        }
    }

    /**
     * @return separator inner component responsible for label rendering
     */
    public CustomLabel getRenderer() {
        return renderer;
    }

    /**
     * @param text label text
     */
    public void setText(String text) {
        renderer.setText(text);

        // The new text can change the label's size, so layout and painting are both requested
        // again.
        revalidate();
        repaint();
    }

}
