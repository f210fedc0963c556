/*
 * Collapsible section for the describer gadget, in which a bold label acts as the title. Clicking
 * the label toggles whether the given content is expanded. The panel takes a transparent drop-down
 * color scheme derived from the current look-and-feel color scheme, while the title label gets its
 * own foreground colors from two palette keys. Both getters are public static constants, so every
 * instance shares them.
 */
package com.fenvetro.tos.ui.user.gadgets.describer;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.TransparentDropDownColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class DescriberDropDownPanel extends CustomDropDownPanel {
    /**
     * The lambda receives the look-and-feel and wraps its color scheme in a transparent drop-down
     * scheme.
     */
    public static final ResourceGetter<DropDownPanelColorScheme> COLOR_SCHEME_GETTER =
            new SingleResourceGetter<DropDownPanelColorScheme>((laf) ->
                    new TransparentDropDownColorScheme(laf.getColorScheme())
            );
    public static final ResourceGetter<ComponentColorScheme> TITLE_COLOR_SCHEME_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_202);

    public DescriberDropDownPanel(String title, JComponent content) {
        // The content is handed to the superclass here; the title label is attached later through
        // setTitle, once its font, colors and listener are configured.
        super(null, null, content);
        CustomLabel titleLabel = new CustomLabel(title);
        titleLabel.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
        titleLabel.setColorSchemeGetter(TITLE_COLOR_SCHEME_GETTER);
        // Each click flips the state. A double-click delivers two mouseClicked events, so it
        // toggles twice and leaves the state unchanged.
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setExpanded(!isExpanded());
            }
        });
        setTitle(titleLabel);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }
}
