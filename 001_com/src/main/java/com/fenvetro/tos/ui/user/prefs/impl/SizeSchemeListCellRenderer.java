/*
 * Renders each ScaleScheme entry as a label drawn in that scheme's own font, so the list previews
 * how large text will be under each choice. A static block builds a font resolver and a font size
 * resolver for every ScaleScheme constant once. getListCellRendererComponent looks them up for
 * list rows (index 0 or more). For the combo box's closed display (index -1) it uses the list's
 * own font, no padding and no sample text. The same label instance is reconfigured and returned
 * for every cell.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontScaleSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.ScaleSchemeGuiName;

import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SizeSchemeListCellRenderer extends CustomLabel implements ListCellRenderer<ScaleScheme> {
    private static final String SAMPLE = LocalizerHook.getString_u(
        "userbase.prefs.impl.SizeSchemeListCellRenderer.Sample", " 123.45");
    private static final int X_OFFSET = 15;

    /**
     * Filled in the static block for every ScaleScheme constant, so get(value) finds an entry for
     * any non-null value.
     */
    private static final Map<ScaleScheme, FontResolver> FONT_RESOLVERS = new EnumMap<>(ScaleScheme.class);
    private static final Map<ScaleScheme, FontSizeResolver> FONT_SIZE_RESOLVERS =
        new EnumMap<>(ScaleScheme.class);

    static {
        // One size scheme instance is shared by all resolvers; only the ScaleScheme argument
        // differs from entry to entry.
        FontScaleSizeScheme fakeScheme = new FontScaleSizeSchemeImpl(0, 0, 0, 0);
        for (ScaleScheme scheme : ScaleScheme.values()) {
            FontSizeResolver fontSizeResolver = new FontSizeResolverImpl(scheme, fakeScheme);
            FONT_SIZE_RESOLVERS.put(scheme, fontSizeResolver);
            FONT_RESOLVERS.put(scheme, new FontResolverImpl(fontSizeResolver, false, true));
        }
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends ScaleScheme> list, ScaleScheme value, int index, boolean isSelected, boolean cellHasFocus) {
        // With -1 the list asks the renderer for each row's preferred height instead of using one
        // fixed height, which matters because every row uses a different font size.
        list.setFixedCellHeight(-1);

        setSizeSchemeGetter(index < 0 ? SeahorseLabelDefaults.COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER :
            SeahorseLabelDefaults.FLAT_LABEL_SIZE_SCHEME_GETTER);

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // At index -1 the selected value is shown in the list's normal font, so the closed combo
        // box keeps its usual size whatever scheme is chosen.
        setFont(index < 0 ? list.getFont() : FONT_RESOLVERS.get(value).resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));

        if (index >= 0) {
            // Vertical padding is 40% of the scheme's regular font size: a regular size of 12
            // gives round(4.8) = 5 pixels above and below, plus X_OFFSET on the left.
            int yOffset = Math.round(0.4f * FONT_SIZE_RESOLVERS.get(value).getFontSizeValue(FontSize.REGULAR));
            setBorder(BorderFactory.createEmptyBorder(yOffset, X_OFFSET, yOffset, 0));
        } else {
            setBorder(null);
        }

        // List rows append SAMPLE after the localized scheme name so the preview shows digits; the
        // closed display shows the name alone.
        setText(ScaleSchemeGuiName.of(value).getLocalized() + (index < 0 ? "" : SAMPLE));
        return this;
    }
}
