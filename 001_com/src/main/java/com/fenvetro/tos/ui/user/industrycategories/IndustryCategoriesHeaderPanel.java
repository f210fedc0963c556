/*
 * Draws the header above the industry categories content as two cards. The sectors card shows the
 * model's header text in one big-font label. The industry card shows a back button and a bold HTML
 * caption reading "sector: industry" in two colors. changeView records the mode, refreshes the
 * label text and flips the card. lookAndFeelUpdated stores the current look and feel and refreshes
 * again, because the HTML colors and font size are written into the caption text when it is built.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JPanel;

class IndustryCategoriesHeaderPanel extends JPanel implements LAFAware {

    /**
     * Uses the same palette keys as MAIN_CAPTION_COLOR_GETTER, so the sector part of the caption
     * matches the color of the sectors-card label.
     */
    private static final ResourceGetter<String> HIGHLIGHTED_CAPTION_HTML_COLOR_GETTER =
        new HtmlColorGetter(ColorKey.D_102, ColorKey.B_202);

    /**
     * Uses the same keys, D_140 and B_203, as the back button's icon color, so the industry name
     * and the arrow share one color.
     */
    private static final ResourceGetter<String> SUB_CATEGORY_CAPTION_HTML_COLOR_GETTER =
        new HtmlColorGetter(ColorKey.D_140, ColorKey.B_203);

    /**
     * Back button color schemes for the dark and bright themes; each overrides only the icon color
     * and keeps the rest of its base scheme.
     */
    private static final ResourceGetter<ButtonColorScheme> ICON_COLOR_SCHEME_GETTER =
        new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkIconButtonColorScheme(laf.getColorPalette(), null) {
                    @Override
                    public Color getIconColor() {
                        return colorPalette.getColor(ColorKey.D_140);
                    }
                };
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightIconButtonColorScheme(laf.getColorPalette(), null) {
                    @Override
                    public Color getIconColor() {
                        return colorPalette.getColor(ColorKey.B_203);
                    }
                };
            }
        };

    /**
     * One size scheme serves every theme; only the button width is overridden, and every other
     * size comes from IconButtonSizeSchemeImpl.
     */
    private static final ResourceGetter<ButtonSizeScheme> ICON_SIZE_SCHEME_GETTER =
        new FixedResourceGetter<>(new IconButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return 3.0f;
            }
        });

    /**
     * Color scheme for allCategoriesLabel. One supplier returns null, and the other reads D_102 or
     * B_202 from the palette each time it is called.
     */
    private static final ResourceGetter<ComponentColorScheme> MAIN_CAPTION_COLOR_GETTER =
        new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeImpl(() -> null,
                    () -> laf.getColorPalette().getColor(ColorKey.D_102));
            }

            @Override
            public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeImpl(() -> null,
                    () -> laf.getColorPalette().getColor(ColorKey.B_202));
            }
        };

    /**
     * Field initializers run before the constructor body, so both labels exist when the card
     * panels add them.
     */
    private final MultilineLabelPane categoryLabel = createBigFontTextArea();
    private final MultilineLabel allCategoriesLabel = createBigFontMultilineLabel();
    private final IndustryCategoriesModel model;
    /**
     * False until the first changeView, so earlier updates fill the sectors label.
     */
    private boolean industryView;
    
    /**
     * Null until the first lookAndFeelUpdated. Until then, captions are built with font size 0 and
     * an empty color value.
     */
    private SeahorseLookAndFeel laf;

    public IndustryCategoriesHeaderPanel(IndustryCategoriesModel model) {
        super(new CardLayout());
        this.model = model;
        // Added first, so the sectors card is the one shown initially.
        add(createIndustryCategoriesPanel(), ViewState.SECTORS.name());
        add(createSubCategoryPanel(), ViewState.INDUSTRY.name());
    }

    public void changeView(boolean industryView) {
        this.industryView = industryView;
        updateLabels();
        CardLayout cardLayout = (CardLayout) getLayout();
        cardLayout.show(this, industryView ? ViewState.INDUSTRY.name() : ViewState.SECTORS.name());
    }

    private void updateLabels() {
        if (industryView) {
            // Only one card is visible at a time, so the hidden card's label is blanked instead of
            // keeping stale text.
            allCategoriesLabel.setText("");
            // Example: sector "Energy" and industry "Oil" give "<font color=A>Energy: </font><font
            // color=B>Oil</font>", where A and B are the two resolved HTML colors.
            String htmlText = getColoredHtmlText(model.getSectorName() + ": ", HIGHLIGHTED_CAPTION_HTML_COLOR_GETTER) +
                getColoredHtmlText(model.getIndustryName(), SUB_CATEGORY_CAPTION_HTML_COLOR_GETTER);
            // Resolves the big font size from the current look and feel. Before one is set, 0 is
            // used, and it is replaced at the next lookAndFeelUpdated.
            int size = (laf == null) ? 0 : (int) laf.getFontSizeResolver().getFontSizeValue(FontSize.BIG);
            categoryLabel.setText(getHtmlBody(htmlText, size));
        } else {
            categoryLabel.setText("");
            allCategoriesLabel.setText(model.getHeaderText());
        }
    }

    private String getColoredHtmlText(String text, ResourceGetter<String> htmlColorGetter) {
        // Without a look and feel the color attribute is left empty.
        String color =  (laf == null) ? "" : htmlColorGetter.resolveResource(laf);
        return String.format("<font color=%s>%s</font>", color, text);
    }

    private static String getHtmlBody(String htmlText, int fontSize) {
        // Font size is written in points and the text is always bold; the font family name is
        // fixed here.
        return String.format("<html><body style=\"font-size: %d pt; font-weight: bold; font-family: 'Open Sans CJK Emoji'\"> %s </body></html>",
            fontSize, htmlText);
    }

    private JPanel createIndustryCategoriesPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "IndustryCategoriesHeaderPanel.2");
        panel.setBorder(new SeahorseEmptyBorder(3, 3, 3, 3));
        panel.add(allCategoriesLabel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createSubCategoryPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "IndustryCategoriesHeaderPanel.3");
        panel.setBorder(new SeahorseEmptyBorder(3, 0, 3, 3));
        IconButton backButton = UIName.set(new IconButton(
            SeahorseIconsCache.getIcon(IconFontCharacter.V_ARROW_LEFT)), "IndustryCategoriesHeaderPanel.5");
        backButton.setSizeSchemeGetter(ICON_SIZE_SCHEME_GETTER);
        backButton.setBorder(new SeahorseEmptyBorder(0, 0, 0.3f, 0));
        backButton.setColorSchemeGetter(ICON_COLOR_SCHEME_GETTER);
        // The button only notifies the model; this panel switches cards only when changeView is
        // called.
        backButton.addActionListener(e -> model.showSectors());
        backButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        panel.add(backButton, BorderLayout.WEST);
        panel.add(categoryLabel, BorderLayout.CENTER);
        return panel;
    }

    private static MultilineLabel createBigFontMultilineLabel() {
        MultilineLabel label = UIName.set(new MultilineLabel(), "IndustryCategoriesHeaderPanel.4");
        label.setFontSettings(new FontSettings(FontSize.BIG));
        label.setComponentColorSchemeGetter(MAIN_CAPTION_COLOR_GETTER);
        return label;
    }

    private static MultilineLabelPane createBigFontTextArea() {
        // The text/html content type makes the pane render the markup built by getHtmlBody.
        return UIName.set(new MultilineLabelPane("text/html", ""), "IndustryCategoriesHeaderPanel.1");
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        this.laf = laf;
        updateLabels();
    }
}
