/*
 * Renders a segmented control as a single rounded strip of buttons separated by thin vertical
 * separators. Installation resolves a color scheme and a size scheme. From them it builds the
 * outer border and focus insets, then fills the control with buttons from the control's content
 * factory. Each button gets a rounding that depends on its position, plus a matching focus border.
 * Painting happens in two passes: update fills the background, and paintOverlay draws the border
 * and a focus ring around whichever button owns focus. Property changes to the scheme getters or
 * the enabled flag rebuild that state.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.segment;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.OverlayPaintingUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.ButtonStateProviderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.AlwaysFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.NoFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.SeahorseFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.EnabledStateProvider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SegmentedControlSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SingleFocusListener;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicBorders;

public class SeahorseSegmentedControlUI extends ComponentUI implements OverlayPaintingUI {

    /**
     * Fallback used when the control is not a CustomSegmentedControl or supplies no color scheme
     * getter of its own.
     */
    protected static final ResourceGetter<SegmentedControlColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getSegmentedControlColorScheme());

    /**
     * Fallback used when the control supplies no size scheme getter of its own.
     */
    protected static final ResourceGetter<SegmentedControlSizeScheme> DEFAULT_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getSegmentedControlSizeScheme());

    /**
     * Creates a {@code SeahorseSegmentedControlUI} implementation for the specified {@code JComponent}.
     *
     * @param c {@code JComponent}
     * @return {@code SeahorseSegmentedControlUI}
     */
    public static ComponentUI createUI(final JComponent c) {
        // A new UI instance is returned for every component because the instance keeps per-control
        // state such as buttons, borders and schemes.
        final SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);

        return new SeahorseSegmentedControlUI(laf);
    }

    protected final SeahorseLookAndFeel laf;
    protected final PropertyChangeListener propertyChangeListener;
    /**
     * Set in installUI and cleared in uninstallUI; every other method assumes it is non-null while
     * the UI is installed.
     */
    protected SegmentedControl control;
    protected SegmentedControlColorScheme colorScheme;
    protected SegmentedControlSizeScheme sizeScheme;
    protected Border border;
    /**
     * Insets of a standard-rounded focus border; the background is inset by them so the focus ring
     * has room outside the filled shape.
     */
    protected Insets focusInsets;
    protected List<? extends SegmentButton> buttons;
    /**
     * Keyed by the buttons in the buttons list and rebuilt together with it, so paintFocus can
     * find each button's ring.
     */
    protected Map<SegmentButton, Border> buttonFocusBorders;

    /**
     * Creates an instance of the {@code SeahorseSegmentedControlUI} with the specified settings.
     *
     * @param laf {@code SeahorseLookAndFeel}
     */
    public SeahorseSegmentedControlUI(final SeahorseLookAndFeel laf) {
        this.laf = laf;
        // Scheme getter changes rebuild borders and children, while an enabled change only
        // rebuilds children, so each button's enabled state is recomputed against the control.
        propertyChangeListener = (final PropertyChangeEvent evt) -> {
            switch (evt.getPropertyName()) {
                case "colorSchemeGetter":
                case "sizeSchemeGetter":
                    updateSchemes();

                    break;
                case "enabled":
                    rebuildComponents();
                    control.revalidate();
                    control.repaint();

                    break;
            }
        };
    }

    /**
     * Schemes must be resolved first because createBorder and createFocusBorder read colorScheme
     * and sizeScheme, and the button focus borders built in rebuildComponents read colorScheme
     * too.
     */
    protected void updateSchemes() {
        colorScheme = resolveColorScheme();
        sizeScheme = resolveSizeScheme();

        rebuildDefaults();
        rebuildComponents();
        control.revalidate();
        control.repaint();
    }

    /**
     * A getter set on a CustomSegmentedControl wins; a null getter or a plain SegmentedControl
     * falls back to the look-and-feel default.
     */
    protected SegmentedControlColorScheme resolveColorScheme() {
        ResourceGetter<SegmentedControlColorScheme> colorSchemeGetter = null;

        if (control instanceof CustomSegmentedControl) {
            colorSchemeGetter = ((CustomSegmentedControl) control).getColorSchemeGetter();
        }

        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }

        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    /**
     * Resolved the same way as the color scheme: the control's own getter if any, otherwise the
     * default.
     */
    protected SegmentedControlSizeScheme resolveSizeScheme() {
        ResourceGetter<SegmentedControlSizeScheme> sizeSchemeGetter = null;

        if (control instanceof CustomSegmentedControl) {
            sizeSchemeGetter = ((CustomSegmentedControl) control).getSizeSchemeGetter();
        }

        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = DEFAULT_SIZE_SCHEME_GETTER;
        }

        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * Installs the UI for the specified component.
     *
     * @param c a component
     */
    @Override
    public void installUI(final JComponent c) {
        // The control must be stored before resolving schemes, since both resolve methods inspect
        // it.
        control = (SegmentedControl) c;
        colorScheme = resolveColorScheme();
        sizeScheme = resolveSizeScheme();

        super.installUI(c);
        // Defaults come before components because the layout and the button focus borders depend
        // on border, focusInsets and the resolved schemes.
        installDefaults();
        installComponents();
        installListeners();

        laf.getPropertiesTracker().install(c);
    }

    /**
     * Uninstalls the UI for the specified component.
     *
     * @param c a component
     */
    @Override
    public void uninstallUI(final JComponent c) {
        // The uninstall steps still use control, so the fields are cleared only after them.
        uninstallDefaults();
        uninstallComponents();
        uninstallListeners();

        laf.getPropertiesTracker().uninstall(c);

        super.uninstallUI(c);

        control = null;
        colorScheme = null;
        sizeScheme = null;
    }

    /**
     * Installs default properties of the {@code SegmentedControl}.
     */
    protected void installDefaults() {
        rebuildDefaults();

        // The control reports itself as non-opaque because only a rounded area is filled, leaving
        // the corners to show the parent.
        AwrySwingUtil.setForceFalseOpaque(control);
    }

    protected void rebuildDefaults() {
        border = createBorder();
        // Only the insets are kept here; the focus border objects that are actually painted are
        // created per button in rebuildComponents.
        focusInsets = createFocusBorder(Rounding.STANDARD).getBorderInsets(control);
    }

    /**
     * Uninstalls default properties of the {@code SegmentedControl}.
     */
    protected void uninstallDefaults() {
        border = null;
        focusInsets = null;

        AwrySwingUtil.clearForceFalseOpaque(control);
    }

    /**
     * Installs listeners of the {@code SegmentedControl}.
     */
    protected void installListeners() {
        control.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Uninstalls listeners of the {@code SegmentedControl}.
     */
    protected void uninstallListeners() {
        control.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Installs components of the specified segmented control.
     */
    protected void installComponents() {
        control.setLayout(new Layout());

        rebuildComponents();
    }

    protected void rebuildComponents() {
        // Children are cleared first, so repeated rebuilds do not pile up old buttons and
        // separators.
        control.removeAll();

        buttons = control.getContentFactory().createButtons();
        buttonFocusBorders = new HashMap<>();

        for (int i = 0; i < buttons.size(); i++) {
            final SegmentButton button = buttons.get(i);
            // For example, with three buttons, index 0 gets LEFT_SIDE, index 1 gets NONE and index
            // 2 gets RIGHT_SIDE.
            final Rounding rounding = calcButtonRounding(i == 0, i == buttons.size() - 1);

            setupButton(button, rounding);
            ((AbstractButton) button).setEnabled(((AbstractButton) button).isEnabled() && control.isEnabled());

            control.add((Component) button);

            // A separator is added between neighbours but not after the last button, so n buttons
            // give n - 1 separators.
            if (i < buttons.size() - 1) {
                control.add(createSeparator());
            }

            buttonFocusBorders.put(button, createButtonFocusBorder(rounding));
        }
    }

    /**
     * Uninstalls components of the specified segmented control.
     */
    protected void uninstallComponents() {
        control.removeAll();
        control.setLayout(null);
        buttons = null;
        buttonFocusBorders = null;
    }

    /**
     * Updates UI.
     *
     * @param g a {@code Graphics}
     * @param c a {@code JComponent}
     */
    @Override
    public void update(final Graphics g, final JComponent c) {
        // Only the background is painted here; the border and focus are drawn by paintOverlay so
        // they appear above the child buttons.
        paintCommonBackground(g);
    }

    /**
     * Paints overlay of the {@code SegmentedControl}.
     *
     * @param g {@code Graphics}
     * @param c {@code JComponent}
     */
    @Override
    public void paintOverlay(final Graphics g, final JComponent c) {
        // The border spans the whole component, while the background is inset by focusInsets.
        border.paintBorder(c, g, 0, 0, c.getWidth(), c.getHeight());

        paintFocus(g);
    }

    protected void paintCommonBackground(final Graphics g) {
        SeahorseUIHints.tuneGraphics(g);

        final Color oldColor = g.getColor();

        // The previous color is saved and restored so later painting with the same Graphics is not
        // affected.
        g.setColor(getBackground());

        SeahorseDrawing.fillRoundedRect(
            g,
            focusInsets.left,
            focusInsets.top,
            control.getWidth() - focusInsets.left - focusInsets.right,
            control.getHeight() - focusInsets.top - focusInsets.bottom,
            laf.getFontSizeResolver()
        );

        g.setColor(oldColor);
    }

    protected Color getBackground() {
        // Switches to the disabled background whenever the control itself is disabled, whatever
        // state the buttons are in.
        return control.isEnabled() ? colorScheme.getBackgroundColor() : colorScheme.getDisabledBackgroundColor();
    }

    protected void paintFocus(final Graphics g) {
        for (final SegmentButton button : buttons) {
            final AbstractButton b = (AbstractButton) button;

            if (b.isFocusOwner()) {
                // The ring is grown on each side by the control border's insets, so it surrounds
                // the button plus the surrounding border line.
                final Insets insets = border.getBorderInsets(control);

                buttonFocusBorders.get(button).paintBorder(
                    control,
                    g,
                    b.getX() - insets.left,
                    b.getY() - insets.top,
                    b.getWidth() + insets.left + insets.right,
                    b.getHeight() + insets.top + insets.bottom
                );
            }
        }
    }

    /**
     * Maps a button's position to the corners it rounds: a lone button is rounded on all sides,
     * the outer ones on their outer side, and middle ones not at all.
     */
    protected Rounding calcButtonRounding(final boolean first, final boolean last) {
        if (first && last) {
            return Rounding.STANDARD;
        }

        if (first) {
            return Rounding.LEFT_SIDE;
        }

        if (last) {
            return Rounding.RIGHT_SIDE;
        }

        return Rounding.NONE;
    }

    protected void setupButton(final SegmentButton button, final Rounding rounding) {
        final AbstractButton b = (AbstractButton) button;

        // The size scheme is always replaced with one carrying the position-based rounding, while
        // a color scheme is set only when the button has none.
        button.setSizeSchemeGetter(createButtonSizeScheme(button, rounding));

        if (button.getColorSchemeGetter() == null) {
            button.setColorSchemeGetter(SeahorseButtonDefaults.SEGMENT_BUTTON_COLOR_SCHEME_GETTER);
        }

        // This must come after the color scheme default is applied, because createButtonBorder
        // resolves the button's color scheme getter.
        b.setBorder(createButtonBorder(button, rounding));
        // Button state and focus changes repaint the whole control because the focus ring and
        // border are painted by the control's overlay, not by the button.
        b.addChangeListener((e) -> control.repaint());
        b.addFocusListener(new SingleFocusListener(e -> control.repaint()));
    }

    protected ResourceGetter<ButtonSizeScheme> createButtonSizeScheme(
        final SegmentButton button,
        final Rounding rounding
    ) {
        // The base getter is captured before setupButton replaces the button's getter, so the
        // wrapper builds on the button's earlier scheme or the default one.
        final ResourceGetter<ButtonSizeScheme> baseGetter = getButtonSizeSchemeGetter(button);

        // Each resolution copies the resolved base scheme and overrides only getRounding with the
        // position-based value.
        return new SingleResourceGetter<>(laf -> new ButtonSizeSchemeImpl(LAFUtil.resolve(laf, baseGetter)) {
            @Override
            public Rounding getRounding() {
                return rounding;
            }
        });
    }

    protected ResourceGetter<ButtonSizeScheme> getButtonSizeSchemeGetter(final SegmentButton button) {
        final ResourceGetter<ButtonSizeScheme> sizeSchemeGetter = button.getSizeSchemeGetter();

        return sizeSchemeGetter != null ? sizeSchemeGetter : SeahorseButtonDefaults.BUTTON_SIZE_SCHEME_GETTER;
    }

    /**
     * May return null if the button has no getter; setupButton sets a default before the border is
     * created.
     */
    protected ResourceGetter<ButtonColorScheme> getButtonColorSchemeGetter(final SegmentButton button) {
        return button.getColorSchemeGetter();
    }

    protected JComponent createSeparator() {
        final CustomSeparator separator = new CustomSeparator(SwingConstants.VERTICAL);

        // Fixed getters wrap scheme objects that read the control's current state, so separator
        // colors follow enable changes without being rebuilt.
        separator.setColorSchemeGetter(new FixedResourceGetter<>(createSeparatorColorScheme()));
        separator.setSizeSchemeGetter(new FixedResourceGetter<>(createSeparatorSizeScheme()));

        return separator;
    }

    protected ComponentColorScheme createSeparatorColorScheme() {
        return new ComponentColorScheme() {

            @Override
            public Color getForegroundColor() {
                // When the UI is uninstalled and control is null, a transparent color is returned
                // instead of reading the cleared schemes.
                if (control == null) {
                    return ColorUtil.TRANSPARENT_COLOR;
                }

                final Color borderColor = control.isEnabled() ?
                    colorScheme.getSeparatorColor() :
                    colorScheme.getDisabledSeparatorColor();

                // A null separator color from the scheme becomes transparent rather than being
                // returned as null.
                return borderColor != null ? borderColor : ColorUtil.TRANSPARENT_COLOR;
            }

            @Override
            public Color getBackgroundColor() {
                return ColorUtil.TRANSPARENT_COLOR;
            }
        };
    }

    protected SeparatorSizeScheme createSeparatorSizeScheme() {
        return new SeparatorSizeSchemeImpl(0.1f, 0f);
    }

    /**
     * The outer border uses a transparent focus color and NoFocusProvider so it never draws focus
     * itself; focus is drawn per button in paintFocus.
     */
    protected Border createBorder() {
        final BorderColorScheme borderColorScheme = colorScheme.getBorderColorScheme();
        final FocusColorScheme focusColorScheme = () -> ColorUtil.TRANSPARENT_COLOR;

        return new DefaultSeahorseComponentBorder<>(
            laf.getFontSizeResolver(),
            focusColorScheme,
            borderColorScheme,
            null,
            NoFocusProvider.getInstance(),
            EnabledStateProvider.getInstance()
        );
    }

    /**
     * The button border draws the inner glow from the button's color scheme with the position's
     * rounding, and the MarginBorder adds the button's margin inside it.
     */
    protected Border createButtonBorder(final SegmentButton button, final Rounding rounding) {
        final ButtonStateProvider<AbstractButton> buttonStateProvider = ButtonStateProviderImpl.DEFAULT;
        final ButtonColorScheme buttonColorScheme = LAFUtil.resolve(laf, getButtonColorSchemeGetter(button));
        final InnerGlowColorScheme innerGlowColorScheme = buttonColorScheme.getButtonInnerGlowColorScheme();

        return new BorderUIResource.CompoundBorderUIResource(
            new DefaultSeahorseComponentBorder<>(
                laf.getFontSizeResolver(),
                null,
                null,
                innerGlowColorScheme,
                NoFocusProvider.getInstance(),
                buttonStateProvider,
                null,
                null,
                true,
                rounding
            ),
            new BasicBorders.MarginBorder()
        );
    }

    /**
     * The outer focus ring sits around a line in the focused border color, and both use the
     * button's rounding, so the ring on an end segment curves only on its outer side.
     */
    protected Border createButtonFocusBorder(final Rounding rounding) {
        final BorderColorScheme borderColorScheme = colorScheme.getBorderColorScheme();

        return new BorderUIResource.CompoundBorderUIResource(
            createFocusBorder(rounding),
            new SeahorseLineBorderImpl(
                laf.getFontSizeResolver(),
                borderColorScheme.getFocusedBorderColor(),
                0.1f,
                1f,
                rounding
            )
        );
    }

    /**
     * AlwaysFocusProvider makes the border always draw the ring; the caller decides when to paint
     * it, and paintFocus does so only for the focus owner.
     */
    protected Border createFocusBorder(final Rounding rounding) {
        final FocusColorScheme focusColorScheme = colorScheme.getFocusColorScheme();
        final Float focusArcMultiplier = sizeScheme.getFocusArcMultiplier();

        return new SeahorseFocusBorder(
            laf.getFontSizeResolver(),
            focusColorScheme,
            AlwaysFocusProvider.INSTANCE,
            focusArcMultiplier,
            true,
            rounding
        );
    }

    /**
     * Places buttons and separators in the order rebuildComponents added them, left to right, each
     * at its preferred width.
     */
    protected class Layout implements LayoutManager {

        @Override
        public void layoutContainer(final Container parent) {
            // Children are placed inside the outer border's insets and share its inner height, so
            // buttons and separators all get the same height.
            final Insets insets = border.getBorderInsets(control);
            final int height = parent.getHeight() - insets.top - insets.bottom;
            int x = insets.left;
            final int y = insets.top;

            for (final Component c : parent.getComponents()) {
                final int width = c.getPreferredSize().width;

                c.setBounds(x, y, width, height);

                // No gap is added, so each child starts exactly where the previous one ends.
                x += width;
            }
        }

        @Override
        public Dimension preferredLayoutSize(final Container parent) {
            // The preferred height comes only from the size scheme's height converted to pixels,
            // while the width also adds the border's left and right insets.
            final int height = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getHeight());
            final int compWidth = Arrays.stream(parent.getComponents())
                .mapToInt(c -> c.getPreferredSize().width)
                .sum();

            final Insets insets = border.getBorderInsets(control);

            return new Dimension(compWidth + insets.left + insets.right, height);
        }

        @Override
        public Dimension minimumLayoutSize(final Container parent) {
            // The minimum size is the same as the preferred size.
            return preferredLayoutSize(parent);
        }

        @Override
        public void addLayoutComponent(final String name, final Component comp) {
        }

        @Override
        public void removeLayoutComponent(final Component comp) {
        }
    }
}
