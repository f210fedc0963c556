/*
 * Holds colour, size and text resources shared by the scan filter panels, plus a helper that
 * builds their left-aligned labels.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import javax.swing.JLabel;

class ScanPanels {

    /**
     * Gives the background getter two colour keys, each paired with its own float factor.
     */
    static final SimpleBackgroundPanelResourceGetter BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_102, 0.15f, ColorKey.B_202, 0.07f);

    /**
     * The matches caption and the matches count use separate foreground schemes, each built from a
     * pair of colour keys.
     */
    static final SimpleForegroundLabelResourceGetter MATCHES_LABEL_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_135, ColorKey.B_208);

    static final SimpleForegroundLabelResourceGetter MATCHES_COUNT_LABEL_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);

    /**
     * Fixed size scheme with a null first dimension and 3.5f as the second. LABEL_SIZE_GETTER
     * below does the reverse, setting the first to 7.5f and leaving the second null.
     */
    static final FixedResourceGetter<LayoutSizeScheme> PANEL_SIZE_GETTER =
        new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, 3.5f)));

    private static final FixedResourceGetter<LayoutSizeScheme> LABEL_SIZE_GETTER =
        new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(7.5f, null)));

    /**
     * Looked up once, when the class loads, with the given text as the fallback.
     */
    static final String MATCHES = LocalizerHook.getString_u(
        "userbase.scanner.FilterProcessorPanel.Matches", "matches");

    static final String NONE = LocalizerHook.getString_u(
        "userbase.scanner.FilterProcessorPanel.None", "No");

    static JLabel createLeftLabel(String text) {
        // Every label made here has the same UI name and uses the fixed LABEL_SIZE_GETTER scheme.
        CustomLabel label = UIName.set(new CustomLabel(text), "FilterProcessorPanel.7");
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setLayoutSizeSchemeGetter(LABEL_SIZE_GETTER);
        return label;
    }
}
