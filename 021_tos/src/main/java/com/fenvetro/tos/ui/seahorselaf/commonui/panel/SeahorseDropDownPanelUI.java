/*
 * Swing UI delegate that styles a DropDownPanel with one Seahorse look and feel, fixed when the
 * delegate is created. When the UI is installed it applies header colors, sizes and font, pushes
 * its look and feel onto the arrow button and header panel trees, and registers the panel with the
 * look and feel's properties tracker. For a CustomDropDownPanel, the component's own getters and
 * font settings override the shared defaults, and property listeners re-run the apply steps when
 * they change. Static mode also re-runs them, because it switches header colors, margins and the
 * arrow button's disable mode. Sizes are in font-size units and are converted to pixels through
 * the look and feel's FontSizeResolver. Preferred, minimum and maximum sizes come from a
 * per-component layout size scheme, or are null when no scheme is set.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.DropDownPanelUI;
import com.fenvetro.tos.gui.widgets.ToggleArrowButton;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleArrowButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseLAFSupport;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;

public class SeahorseDropDownPanelUI extends DropDownPanelUI implements LafAwareUI {

    /**
     * Taken from the component in createUI. All scheme resolution and pixel conversion use this
     * instance rather than a global one.
     */
    protected final SeahorseLookAndFeel laf;

    /**
     * Only a font change needs this, so it reapplies just the font. The color and size listeners
     * below run the full color-and-size pass instead.
     */
    protected final PropertyChangeListener fontSchemePropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            applyFontSettings((DropDownPanel) evt.getSource());
        }
    };

    /**
     * Colors and sizes are applied together in one pass, so a color getter change also rebuilds
     * the arrow button and the header border.
     */
    protected final PropertyChangeListener colorSchemeGetterPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            applyColorsAndSizes((DropDownPanel) evt.getSource());
        }
    };

    protected final PropertyChangeListener sizeSchemePropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            applyColorsAndSizes((DropDownPanel) evt.getSource());
        }
    };

    /**
     * Fires when any border is set on the panel, including by other code. A look-and-feel-aware
     * border is then matched to this delegate's look and feel.
     */
    protected final PropertyChangeListener borderPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            LAFAwareUtil.updateIfNeeded(((JComponent) evt.getSource()).getBorder(), laf);
        }
    };

    /**
     * Protected, so instances come from createUI or from subclasses, which always supply the look
     * and feel.
     */
    protected SeahorseDropDownPanelUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseDropDownPanelUI(laf);
    }

    /**
     * Graphics hints are tuned before any drawing, so the background and the content use the same
     * rendering settings. The background is drawn first so the content paints over it.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    /**
     * Static mode changes the header background and border colors, the left margin and the arrow's
     * disable mode, so everything is reapplied.
     */
    @Override
    protected void staticModeUpdated(DropDownPanel dropDownPanel) {
        super.staticModeUpdated(dropDownPanel);
        applyColorsAndSizes(dropDownPanel);
    }

    /**
     * The scheme listeners are added only for CustomDropDownPanel, which is the only type whose
     * getters are read. uninstallListeners must stay symmetric with this method.
     */
    @Override
    protected void installListeners(DropDownPanel dropDownPanel) {
        super.installListeners(dropDownPanel);
        dropDownPanel.addPropertyChangeListener("border", borderPropertyListener);
        if (dropDownPanel instanceof CustomDropDownPanel) {
            dropDownPanel.addPropertyChangeListener("colorSchemeGetter", colorSchemeGetterPropertyListener);
            dropDownPanel.addPropertyChangeListener("fontScheme", fontSchemePropertyListener);
            dropDownPanel.addPropertyChangeListener("sizeSchemeGetter", sizeSchemePropertyListener);
        }
    }

    @Override
    protected void uninstallListeners(DropDownPanel dropDownPanel) {
        super.uninstallListeners(dropDownPanel);
        dropDownPanel.removePropertyChangeListener("border", borderPropertyListener);
        if (dropDownPanel instanceof CustomDropDownPanel) {
            dropDownPanel.removePropertyChangeListener("colorSchemeGetter", colorSchemeGetterPropertyListener);
            dropDownPanel.removePropertyChangeListener("fontScheme", fontSchemePropertyListener);
            dropDownPanel.removePropertyChangeListener("sizeSchemeGetter", sizeSchemePropertyListener);
        }
    }

    /**
     * super.installUI runs first because arrowButton and topPanel are used right after it.
     * applyColorsAndSizes relies on topPanel being the CustomPanel returned by createTopPanel.
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        applyColorsAndSizes((DropDownPanel) c);
        applyFontSettings((DropDownPanel) c);
        SeahorseLAFSupport.overrideLAFOnTree(arrowButton, laf);
        SeahorseLAFSupport.overrideLAFOnTree(topPanel, laf);
        laf.getPropertiesTracker().install(c);
    }

    /**
     * The component leaves the properties tracker before super.uninstallUI, reversing the order
     * used in installUI.
     */
    @Override
    public void uninstallUI(JComponent c) {
        laf.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
    }

    /**
     * The panel itself is transparent. Only the header panel gets a solid background, which
     * applyColorsAndSizes sets.
     */
    @Override
    protected void installDefaults(JPanel p) {
        super.installDefaults(p);
        SeahorseUIUtil.installBackground(p, laf.getColorPalette().getTransparent());
    }

    /**
     * A CustomDropDownPanel with no getter, or any other panel, falls back to the shared default
     * getter. The chosen getter is then resolved against this delegate's look and feel.
     */
    protected DropDownPanelColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<DropDownPanelColorScheme> colorSchemeGetter = null;
        if (c instanceof CustomDropDownPanel) {
            colorSchemeGetter = ((CustomDropDownPanel) c).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = SeahorseDropDownPanelDefaults.DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    /**
     * Unlike the schemes, font settings are returned as they are. The look and feel turns them
     * into a font only in applyFontSettings.
     */
    protected FontSettings resolveFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomDropDownPanel) {
            fontSettings = ((CustomDropDownPanel) c).getFontSettings();
        }
        if (fontSettings == null) {
            fontSettings = SeahorseDropDownPanelDefaults.DEFAULT_FONT_SETTINGS;
        }
        return fontSettings;
    }

    protected DropDownPanelSizeScheme resolveSizeScheme(JComponent c) {
        ResourceGetter<DropDownPanelSizeScheme> sizeSchemeGetter = null;
        if (c instanceof CustomDropDownPanel) {
            sizeSchemeGetter = ((CustomDropDownPanel) c).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = SeahorseDropDownPanelDefaults.DEFAULT_SIZE_SCHEME;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * Rebuilds the header from the current schemes and static mode: the arrow button, the header
     * height rule, the background, the top and bottom border, and the panel's top gap.
     */
    protected void applyColorsAndSizes(DropDownPanel dropDownPanel) {
        DropDownPanelColorScheme colorScheme = resolveColorScheme(dropDownPanel);
        DropDownPanelSizeScheme sizeScheme = resolveSizeScheme(dropDownPanel);

        HeaderSizeScheme headerSizeScheme = sizeScheme.getHeaderSizeScheme();
        reinstallArrowButton(dropDownPanel);

        // With a fixed header height, the layout scheme defines only the height, so the width
        // stays driven by the layout. Otherwise null is set, which clears a fixed height left from
        // an earlier pass.
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        ((CustomPanel) topPanel).setLayoutSizeSchemeGetter(
            sizeScheme.isHeaderHeightFixed()
                ? new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, headerSizeScheme.getHeight())))
                : null
        );
        int borderThickness = fontSizeResolver.convertFontSizeToPixels(headerSizeScheme.getBorderThickness());
        Color headerBackgroundColor = dropDownPanel.isStaticMode()
            ? colorScheme.getStaticHeaderBackgroundColor()
            : colorScheme.getHeaderBackgroundColor();
        topPanel.setBackground(headerBackgroundColor);

        Color headerBorderColor = dropDownPanel.isStaticMode()
            ? colorScheme.getStaticHeaderBorderColor()
            : colorScheme.getHeaderBorderColor();
        // Left and right thickness are always 0. For example, a 1 px thickness with only the
        // bottom border enabled gives MatteBorder(0, 0, 1, 0, color).
        int topThickness = headerSizeScheme.isDrawTopBorder() ? borderThickness : 0;
        int bottomThickness = headerSizeScheme.isDrawBottomBorder() ? borderThickness : 0;
        topPanel.setBorder(new MatteBorder(topThickness, 0, bottomThickness, 0, headerBorderColor));

        // A top delimiter adds a 0.1 font-size gap above the whole panel. Without one, the top
        // inset is 0.
        int topInset = sizeScheme.isTopDelimiter() ? LAFUtil.convertFontSizeToPixels(laf, 0.1f) : 0;
        SeahorseUIUtil.installBorder(dropDownPanel, BorderFactory.createEmptyBorder(topInset, 0, 0, 0));

    }

    protected void applyFontSettings(DropDownPanel dropDownPanel) {
        SeahorseUIUtil.installFont(dropDownPanel, laf.getFontResolver().resolveFont(resolveFontSettings(dropDownPanel)));
    }

    /**
     * A custom panel gets a CustomToggleArrowButton with a fixed color scheme taken from the
     * panel's resolved scheme, and the panel's own font settings, which may be null. Any other
     * panel gets a plain ToggleArrowButton. The margin is zeroed so the empty border is the only
     * spacing.
     */
    protected ToggleArrowButton createToggleArrowButton(DropDownPanel dropDownPanel) {
        ToggleArrowButton button;
        if (dropDownPanel instanceof CustomDropDownPanel) {
            CustomDropDownPanel customDropDownPanel = (CustomDropDownPanel) dropDownPanel;
            CustomToggleArrowButton customButton = new CustomToggleArrowButton(
                dropDownPanel.getButtonText(),
                getButtonDisableMode(dropDownPanel)
            );
            ToggleArrowButtonColorScheme colorScheme = resolveColorScheme(dropDownPanel).getButtonColorScheme();
            customButton.setColorSchemeGetter(new FixedResourceGetter<>(colorScheme));
            customButton.setFontSettings(customDropDownPanel.getFontSettings());
            button = customButton;
        } else {
            button = new ToggleArrowButton(dropDownPanel.getButtonText(), getButtonDisableMode(dropDownPanel));
        }
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setFocusPainted(false);
        button.setBorderPainted(true);
        button.setMargin(new Insets(0, 0, 0, 0));
        Insets insets = resolveButtonInsets(dropDownPanel);
        button.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        return button;
    }

    /**
     * In static mode the arrow is hidden. Otherwise the button keeps its arrow.
     */
    protected ToggleArrowButton.DisableMode getButtonDisableMode(DropDownPanel dropDownPanel) {
        if (dropDownPanel.isStaticMode()) {
            return ToggleArrowButton.DisableMode.NO_ARROW;
        }
        return ToggleArrowButton.DisableMode.NONE;
    }

    /**
     * The left margin comes from the header size scheme in static mode and from the panel size
     * scheme otherwise. The right margin is always the header's text right margin, and the
     * vertical insets are always 0.
     */
    protected Insets resolveButtonInsets(DropDownPanel dropDownPanel) {
        DropDownPanelSizeScheme sizeScheme = resolveSizeScheme(dropDownPanel);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        float leftFS = dropDownPanel.isStaticMode()
            ? sizeScheme.getHeaderSizeScheme().getLeftMargin()
            : sizeScheme.getLeftMargin();
        int left = fontSizeResolver.convertFontSizeToPixels(leftFS);
        float rightFS = sizeScheme.getHeaderSizeScheme().getTextRightMargin();
        int right = fontSizeResolver.convertFontSizeToPixels(rightFS);
        return new Insets(0, left, 0, right);
    }

    /**
     * Must return a CustomPanel, because applyColorsAndSizes casts topPanel to it to set the
     * layout size scheme getter.
     */
    @Override
    protected CustomPanel createTopPanel(DropDownPanel dropDownPanel) {
        return new CustomPanel();
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    /**
     * When the preferred dimension defines both axes, no fallback is needed. Otherwise the missing
     * axis comes from the layout-based size. A null result lets Swing compute the size the usual
     * way.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
                    defaultDimension = null;
                } else {
                    // layout-based size; calling getPreferredSize() here would recurse into this UI
                    defaultDimension = c.preferredSize();
                }
                return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }
        return null;
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = c.minimumSize();
                    if (defaultDimension == null) {
                        defaultDimension = c.preferredSize();
                    }
                }
                return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }
        return null;
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = AwrySwingUtil.getMaximumSize(c);
                }
                return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }
        return null;
    }
}
