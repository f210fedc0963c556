package com.fenvetro.suit.ui;

import com.fenvetro.suit.ui.controls.AlphaLabel;
import com.fenvetro.suit.ui.scheme.UIScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;

import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the plain panels, labels and fonts of the launcher's windows from a {@link UIScheme}.
 */
public final class ControlsUtil {
    /**
     * Opacity of label text, so labels read as secondary to the controls.
     */
    private static final float LABEL_ALPHA = 0.7f;

    public enum FontSize {
        REGULAR,
        SMALL
    }

    private ControlsUtil() {
    }

    /**
     * The scheme's bold font for {@link Font#BOLD}, otherwise its ordinal font in the given style.
     */
    public static Font getFont(UIScheme uiScheme, int style) {
        if (style == Font.BOLD) {
            return uiScheme.getBoldFont();
        }
        Font font = uiScheme.getOrdinalFont();
        return style == Font.PLAIN ? font : font.deriveFont(style);
    }

    public static Font getSmallFont(UIScheme uiScheme) {
        Font font = uiScheme.getOrdinalFont();
        return font.deriveFont(font.getSize2D() * FontScaleSizeScheme.DEFAULT.getSmallScaleMultiplier());
    }

    /**
     * A transparent panel, so the window's background shows through.
     */
    public static JPanel createPanel(LayoutManager layout) {
        JPanel panel = new JPanel(layout);
        panel.setOpaque(false);
        return panel;
    }

    /**
     * A translucent label in the log panel's text color.
     */
    public static AlphaLabel createLabel(UIScheme uiScheme, String text, FontSize fontSize) {
        AlphaLabel label = new AlphaLabel(text, LABEL_ALPHA);
        label.setForeground(uiScheme.getColorScheme().getLogPanelTextForeground());
        label.setFont(fontSize == FontSize.SMALL ? getSmallFont(uiScheme) : getFont(uiScheme, Font.PLAIN));
        return label;
    }

    /**
     * Centers a label's text and the component's horizontal alignment in box layouts.
     */
    public static <T extends JComponent> T center(T component) {
        return com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil.center(component);
    }
}
