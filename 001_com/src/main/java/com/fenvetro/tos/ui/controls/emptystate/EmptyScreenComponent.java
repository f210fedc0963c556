/*
 * Shows an empty-state panel with an icon, a title and a description, switching between five
 * content layouts and a blank panel as the available space changes. The constructor hands six
 * layout factories to a SizeDependentContent, which installs its content into a placeholder panel
 * that fills the component's centre. Each factory builds a fresh panel from the Builder's values
 * and sets the panel's size with a width and height pair through SimpleLayoutSizeSchemeGetter.
 * Text is shown by MultilineLabelWithLink. Look-and-feel changes are passed on to the
 * SizeDependentContent.
 */
package com.fenvetro.tos.ui.controls.emptystate;

import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CachingResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.util.SizeDependentContent;
import com.kitfox.svg.SVGDiagram;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

/**
 * A component that fills an empty state of a view with an icon, a title and a description,
 * choosing one of several layouts depending on the available size.
 * Instances are created with {@link Builder}.
 */
public class EmptyScreenComponent extends JPanel implements LAFAware {

    /**
     * Width and height pairs, one per layout, each handed to SimpleLayoutSizeSchemeGetter; they
     * run from the 33 by 25 icon-title-text layout down to the 15 by 1.5 short text layout.
     */
    private static final float BIG_TEXT_BIG_ICON_WIDTH = 33;
    private static final float BIG_TEXT_BIG_ICON_HEIGHT = 25;

    private static final float SHORT_TEXT_BIG_ICON_WIDTH = 15;
    private static final float SHORT_TEXT_BIG_ICON_HEIGHT = 20;

    private static final float BIG_TEXT_WIDTH = 33;
    private static final float BIG_TEXT_HEIGHT = 11;

    private static final float LONG_HORIZONTAL_WIDTH = 55;
    private static final float LONG_HORIZONTAL_HEIGHT = 1.5f;

    private static final float SHORT_TEXT_HEIGHT = 1.5f;
    private static final float SHORT_TEXT_WIDTH = 15;

    private static final float ICON_SIZE = 7.3f;

    /**
     * Vertical struts between stacked parts use the first three gaps, while MICRO_GAP spaces the
     * small icon from the text in the horizontal row.
     */
    private static final float BIG_GAP = 4;
    private static final float MIDDLE_GAP = 2;
    private static final float SMALL_GAP = 1f;
    private static final float MICRO_GAP = 0.5f;

    /**
     * Passed to SeahorseSVGIcon together with the square ICON_SIZE dimension in
     * createIconComponent.
     */
    private static final int ICON_UPSCALE_RATIO = 2;

    /**
     * A single static getter shared by every title label this class creates.
     */
    private static final SimpleForegroundLabelResourceGetter TITLE_COLOR_SCHEME_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_202);

    /**
     * Holds the layout factories and receives look-and-feel updates on behalf of this component.
     */
    private final SizeDependentContent sizeDependentContent;

    /**
     * The lambdas capture the builder itself, not copies of its values, so a layout built later
     * reads whatever the builder holds at that moment.
     */
    private EmptyScreenComponent(Builder builder) {
        setLayout(new BorderLayout());

        // Placeholder that SizeDependentContent installs its content into; BorderLayout.CENTER
        // lets it take the whole component.
        JPanel empty = new JPanel();

        // layouts are passed from the largest to the smallest, the empty one is the last resort
        this.sizeDependentContent = new SizeDependentContent(() -> createBigTextBigIconLayout(builder),
                () -> createShortTextBigIconLayout(builder), () -> createBigTextLayout(builder),
                () -> createLongHorizontalLayout(builder), () -> createShortTextLayout(builder),
                EmptyScreenComponent::createEmptyLayout);

        sizeDependentContent.install(empty);
        add(empty, BorderLayout.CENTER);
    }

    /**
     * The only layout that shows the title: a top strut, the large icon, a strut, the bold title,
     * a strut and then the full htmlText.
     */
    private static JPanel createBigTextBigIconLayout(Builder builder) {
        CustomPanel panel = new CustomPanel();
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(BIG_TEXT_BIG_ICON_WIDTH, BIG_TEXT_BIG_ICON_HEIGHT));
        panel.setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        panel.add(SeahorseBox.createVerticalStrut(BIG_GAP));
        panel.add(createIconComponent(builder.icon));
        panel.add(SeahorseBox.createVerticalStrut(MIDDLE_GAP));
        panel.add(createTitleLabel(builder));
        panel.add(SeahorseBox.createVerticalStrut(SMALL_GAP));
        panel.add(createTextComponent(builder.htmlText, builder.linkAction));
        return panel;
    }

    /**
     * Keeps the large icon but drops the title and swaps in the simplified text.
     */
    private static JPanel createShortTextBigIconLayout(Builder builder) {
        CustomPanel panel = new CustomPanel();
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(SHORT_TEXT_BIG_ICON_WIDTH, SHORT_TEXT_BIG_ICON_HEIGHT));
        panel.setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        panel.add(SeahorseBox.createVerticalStrut(BIG_GAP));
        panel.add(createIconComponent(builder.icon));
        panel.add(SeahorseBox.createVerticalStrut(MIDDLE_GAP));
        panel.add(createTextComponent(builder.simplifiedHtmlText, builder.linkAction));
        return panel;
    }

    /**
     * Text only: the full htmlText below a top strut, with no icon or title.
     */
    private static JPanel createBigTextLayout(Builder builder) {
        CustomPanel panel = new CustomPanel();
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(BIG_TEXT_WIDTH, BIG_TEXT_HEIGHT));
        panel.setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        panel.add(SeahorseBox.createVerticalStrut(BIG_GAP));
        panel.add(createTextComponent(builder.htmlText, builder.linkAction));
        return panel;
    }

    /**
     * The outer panel carries the size and centres its child vertically, and the inner row centres
     * the small icon and the one-line text horizontally. With no small icon the row holds only the
     * text.
     */
    private static JPanel createLongHorizontalLayout(Builder builder) {
        CustomPanel custom = new CustomPanel(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        custom.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(LONG_HORIZONTAL_WIDTH, LONG_HORIZONTAL_HEIGHT));
        CustomPanel panel = new CustomPanel();
        panel.setLayout(new SeahorseHorizontalLineLayout(MICRO_GAP, HorizontalAlign.CENTER));
        if(builder.smallIcon != null)
            panel.add(new CustomLabel(new SeahorseColoredCharacterIcon(builder.smallIcon, new SimpleColorGetter(ColorKey.D_159, ColorKey.B_222))));

        panel.add(createTextComponent(builder.oneLineLongText, builder.linkAction));
        custom.add(panel);
        return custom;
    }

    /**
     * Unlike the larger layouts there is no top strut; the simplified text is centred vertically
     * instead.
     */
    private static JPanel createShortTextLayout(Builder builder) {
        CustomPanel panel = new CustomPanel();
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(SHORT_TEXT_WIDTH, SHORT_TEXT_HEIGHT));
        panel.setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        panel.add(createTextComponent(builder.simplifiedHtmlText, builder.linkAction));
        return panel;
    }

    /**
     * Last fallback: a blank panel with no size scheme and no children.
     */
    private static JPanel createEmptyLayout() {
        return new CustomPanel();
    }

    /**
     * The text is set before any listener is attached, and a null linkAction simply leaves the
     * label without one.
     */
    private static MultilineLabelWithLink createTextComponent(String htmlText, HyperlinkListener linkAction) {
        MultilineLabelWithLink multilineLabelWithLink = new MultilineLabelWithLink();
        multilineLabelWithLink.setHtmlText(htmlText);
        if(linkAction != null)
            multilineLabelWithLink.addLinkListener(linkAction);

        return multilineLabelWithLink;
    }

    /**
     * Takes the big font settings with a bold style and colours the text through the shared title
     * getter.
     */
    private static CustomLabel createTitleLabel(Builder builder) {
        CustomLabel titleLabel = new CustomLabel(builder.title);
        titleLabel.setColorSchemeGetter(TITLE_COLOR_SCHEME_GETTER);
        titleLabel.setFontSettings(FontSettings.BIG_FONT_SETTINGS.derive(FontStyle.BOLD));

        return titleLabel;
    }

    /**
     * Builds a square icon, ICON_SIZE on each side, with null for the last two SeahorseSVGIcon
     * arguments. It is public and static, so it is used without an instance.
     */
    @NotNull
    public static JLabel createIconComponent(ResourceGetter<SVGDiagram> iconSvgGetter) {
        FontSizeDimension size = new FontSizeDimension(ICON_SIZE, ICON_SIZE);
        SeahorseSVGIcon icon = new SeahorseSVGIcon(iconSvgGetter, new FixedResourceGetter<>(size),
                ICON_UPSCALE_RATIO, null, null);

        return new JLabel(icon);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        sizeDependentContent.lookAndFeelUpdated(laf);
    }

    /**
     * Returns a new dimension equal to the text-only layout's 33 by 11, so callers can size
     * against that layout.
     */
    public static FontSizeDimension getMediumSize() {
        return new FontSizeDimension(BIG_TEXT_WIDTH, BIG_TEXT_HEIGHT);
    }

    /**
     * htmlText, simplifiedHtmlText, title and icon are required by build; oneLineLongText,
     * smallIcon and linkAction are optional.
     */
    public static class Builder {
        private String htmlText;
        private String title;
        private String simplifiedHtmlText;
        private String oneLineLongText;
        private IconFontCharacter smallIcon;
        private HyperlinkListener linkAction;
        private CachingResourceGetter<SVGDiagram> icon;

        public Builder setHtmlText(String htmlText) {
            this.htmlText = htmlText;

            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setSimplifiedHtmlText(String simplifiedHtmlText) {
            this.simplifiedHtmlText = simplifiedHtmlText;

            return this;
        }

        public Builder setOneLineLongText(String oneLineLongText) {
            this.oneLineLongText = oneLineLongText;

            return this;
        }

        public Builder setSmallIcon(IconFontCharacter smallIcon) {
            this.smallIcon = smallIcon;

            return this;
        }

        public Builder setLinkAction(HyperlinkListener linkAction) {
            this.linkAction = linkAction;

            return this;
        }

        public Builder setIcon(CachingResourceGetter<SVGDiagram> icon) {
            this.icon = icon;

            return this;
        }

        /**
         * Checks run in order, so the first missing value named is the one reported. A missing
         * oneLineLongText is filled in on the builder itself, so a reused builder keeps that copy
         * even if setSimplifiedHtmlText is called again later.
         */
        public EmptyScreenComponent build() {
            if(htmlText == null)
                throw new IllegalArgumentException("htmlText shouldn't be null");

            if(simplifiedHtmlText == null)
                throw new IllegalArgumentException("simplifiedHtmlText shouldn't be null");

            if(oneLineLongText == null)
                oneLineLongText = simplifiedHtmlText;

            if(title == null)
                throw new IllegalArgumentException("title shouldn't be null");

            if(icon == null)
                throw new IllegalArgumentException("icon shouldn't be null");

            return new EmptyScreenComponent(this);
        }
    }

}
