/*
 * Gives BaseDialogContentPane a secondary-dialog look: a themed background with a thin matte edge,
 * a padded plain button strip, a green Done button with a standard Cancel button, and an optional
 * header. The header appears only when getTitle returns non-null text. It is a StaticSection
 * styled by two static getters, one for colours with separate dark and bright variants and one for
 * sizes built from the current look and feel. All getters are shared static instances, so every
 * pane uses the same ones.
 */
package com.fenvetro.tos.ui.controls.panel.dialog;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.DropDownPanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SecondaryDialogContentPane extends BaseDialogContentPane {

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);

    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_108, ColorKey.B_205);

    /**
     * The dark variant takes the static header background from D_108 and a border colour from
     * D_102 with 0.03f; the bright variant uses B_231 and a transparent border. Other colours come
     * from DropDownPanelColorSchemeAdapter built on the current colour scheme.
     */
    private static final ResourceGetter<DropDownPanelColorScheme> HEADER_COLOR_SCHEME_GETTER =
            new ResourceGetter<DropDownPanelColorScheme>() {
                @Override
                public DropDownPanelColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
                        @Override
                        public Color
                        getStaticHeaderBackgroundColor() {
                            return laf.getColorScheme().getColorPalette().getColor(ColorKey.D_108);
                        }

                        @Override
                        public Color getStaticHeaderBorderColor() {
                            return colorPalette.getColor(ColorKey.D_102, 0.03f);
                        }

                    };
                }

                @Override
                public DropDownPanelColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
                        @Override
                        public Color
                        getStaticHeaderBackgroundColor() {
                            return laf.getColorScheme().getColorPalette().getColor(ColorKey.B_231);
                        }

                        @Override
                        public Color getStaticHeaderBorderColor() {
                            return colorPalette.getTransparent();
                        }
                    };
                }
            };

    /**
     * Rebuilds the look and feel's drop-down header size scheme. It keeps the border thickness,
     * left margin, text right margin and bottom-border flag, but puts the symbol selector bar
     * height in the second position and false in the fifth. The same bar height and false are then
     * passed to DropDownPanelSizeSchemeImpl, so header and panel both take the bar height.
     */
    private static final ResourceGetter<DropDownPanelSizeScheme> HEADER_SIZE_SCHEME_GETTER = new SingleResourceGetter(
            laf -> {
                float symSelHeight =
                        laf.getControlsSizeScheme().getDropDownPanelSizeScheme().getSymbolSelectorBarHeight();

                HeaderSizeScheme hss =
                        laf.getControlsSizeScheme().getDropDownPanelSizeScheme().getHeaderSizeScheme();

                HeaderSizeScheme
                        newHss = new HeaderSizeSchemeImpl(hss.getBorderThickness(),
                        symSelHeight,
                        hss.getLeftMargin(),
                        hss.getTextRightMargin(),
                        false,
                        hss.isDrawBottomBorder());

                return new DropDownPanelSizeSchemeImpl(newHss, symSelHeight, false);
            }
    );

    /**
     * Top padding of the button strip, larger than the 1.5f used on the other three sides.
     */
    private static final float BUTTONS_TOP_GAP = 2.5f;

    protected SecondaryDialogContentPane() {
        setColorSchemeGetter(BACKGROUND_COLOR_GETTER);
        // The matte border has width 0 on its first side and 0.1f on the other three, coloured by
        // BORDER_COLOR_GETTER.
        setBorder(new SeahorseMatteBorder(0, 0.1f, 0.1f, 0.1f, BORDER_COLOR_GETTER));
    }

    @Override
    JPanel createPanelForButtons(LayoutManager layoutManager) {
        // A plain JPanel with no colour scheme or component name, unlike the strip in
        // DialogContentPane.
        JPanel panel = new JPanel(layoutManager);
        panel.setBorder(new SeahorseEmptyBorder(BUTTONS_TOP_GAP, 1.5f, 1.5f, 1.5f));
        return panel;
    }

    @Override
    protected JButton createOkButton() {
        // Labelled Buttons.DONE rather than the localized OK text of DialogContentPane, and left
        // unnamed.
        return new GreenButton(Buttons.DONE);
    }

    @Override
    protected JButton createCancelButton() {
        return new JButton(Buttons.CANCEL);
    }

    @Override
    JComponent createHeader() {
        // getTitle is called from createContent, so a subclass must set its title before calling
        // createContent.
        String title = getTitle();
        if (title == null) {
            return null;
        }

        StaticSection section = new StaticSection(title);
        section.setColorSchemeGetter(HEADER_COLOR_SCHEME_GETTER);
        section.setSizeSchemeGetter(HEADER_SIZE_SCHEME_GETTER);

        return section;
    }

    /**
     * The default null means no header; subclasses override this to supply one.
     */
    protected String getTitle() {
        return null;
    }
}
