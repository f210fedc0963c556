/*
 * Builds a bordered panel that offers one button for each permitted gadget type, in two columns
 * and in alphabetical order, under a bold caption with a close button, with gradient shadow strips
 * above and below. The constructor assembles the caption, the buttons, the shadows and the border,
 * then registers for user passport changes on the context. A passport change with a defined user
 * key rebuilds the button grid. Each button sends its click either to the shared cancel listener
 * or to the switchable panel, depending on whether its type is the active non-default gadget.
 * Shadow fills its strip with a vertical gradient that runs from a translucent palette colour,
 * supplied by ShadowColorScheme, to full transparency.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.OrientableGridLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOrientableGridLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that imitates a custom popup menu for selecting the gadget type.
 */
public class GadgetSelectionPanel extends CustomPanel implements PropertyListener {
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_212);
    private static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_203);
    /**
     * The dark scheme uses D_101 at alpha 0.25 and the bright scheme uses B_202 at alpha 0.1, so
     * the shadow is more opaque in the dark theme.
     */
    private static final ResourceGetter<ComponentColorScheme> SHADOW_COLOR_SCHEME =
        new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                return new ShadowColorScheme(laf, ColorKey.D_101, 0.25f);
            }

            @Override
            public ComponentColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                return new ShadowColorScheme(laf, ColorKey.B_202, 0.1f);
            }
        };
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_108, ColorKey.B_231);
    private static final int COLUMN_COUNT = 2;
    /**
     * Constants ending in FS are font-size units passed to Seahorse borders, layouts and size
     * schemes, not pixels.
     */
    private static final float INSET_LEFT_FS = 1.0f;
    private static final float INSET_RIGHT_FS = 1.0f;
    private static final float HEADER_LABEL_TOP_GAP_FS = 0.5f;
    private static final float HEADER_LABEL_BOTTOM_GAP_FS = 0.9f;
    private static final float INTERCOLUMN_GAP_FS = 1.0f;
    private static final float LINE_THICKNESS = 0.1f;
    private static final float SHADOW_HEIGHT = 1.0f;
    private static final float CLOSE_BUTTON_SIZE_FS = 1.0f;
    /**
     * Sorted once when the class is initialised; rebuilding the buttons reuses this order and does
     * not sort again.
     */
    private static final Collection<GadgetType> GADGET_TYPES = getGadgetTypesInAlphabeticalOrder();
    /**
     * Resolved once at class initialisation and shared by every instance.
     */
    private static final String HEADER_TEXT = LocalizerHook.getString_u(
        "userbase.tface.GadgetSelectionPanel.HeaderText",
        "Select gadget:");
    private final ContextDescriptor cd;
    private final ActionListener cancelActionListener;
    private final SwitchableTraderInterfacePanel switchablePanel;
    private final JPanel body;
    /**
     * Replaced on each rebuild; it is null only until the constructor's first call to
     * rebuildButtons.
     */
    private JPanel buttons;

    public GadgetSelectionPanel(
        SwitchableTraderInterfacePanel switchablePanel,
        ActionListener cancelActionListener,
        ContextDescriptor cd,
        boolean isDetachedComponent)
    {
        super(new BorderLayout());
        this.cd = cd;
        this.cancelActionListener = cancelActionListener;
        this.switchablePanel = switchablePanel;
        // body must exist before rebuildButtons runs, because the button grid is added to its
        // CENTER while the caption sits in NORTH.
        body = UIName.set(new JPanel(new BorderLayout()), "GadgetSelectionPanel.1");
        body.setBorder(new SeahorseEmptyBorder(0, INSET_LEFT_FS, 0, INSET_RIGHT_FS));
        body.add(createCaption(), BorderLayout.NORTH);
        // A detached component is built as a non-bottom menu; an attached one as a bottom menu.
        rebuildButtons(!isDetachedComponent);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setBorder(new SeahorseMatteBorder(LINE_THICKNESS, 0, LINE_THICKNESS, 0, BORDER_COLOR_GETTER));
        add(new Shadow(Shadow.Orientation.FROM_TOP, SHADOW_COLOR_SCHEME, SHADOW_HEIGHT), BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        add(new Shadow(Shadow.Orientation.FROM_BOTTOM, SHADOW_COLOR_SCHEME, SHADOW_HEIGHT), BorderLayout.SOUTH);
        // Registration comes after assembly, so a fired property finds body and buttons already in
        // place.
        cd.addListener(UserPassportProperty.KEY, this);
    }

    /**
     * Rebuilds the gadget buttons, showing only the permitted gadget types.
     * @param isBottomMenu whether this menu appears in bottom of the sidebar or not.
     */
    public void rebuildButtons(final boolean isBottomMenu) {
        // The old grid is removed explicitly, because adding a new component at CENTER alone would
        // leave the previous one as a child of body.
        if (buttons != null)
            body.remove(buttons);
        buttons = getGadgetButtonsPanel(isBottomMenu);
        body.add(buttons, BorderLayout.CENTER);
    }

    /**
     * Creates a fresh grid on each call, keeping the GADGET_TYPES order; types the resolver
     * rejects are skipped, so they leave no gap in the grid.
     */
    private JPanel getGadgetButtonsPanel(final boolean isBottomMenu) {
        final JPanel panel = UIName.set(
            new JPanel(new SeahorseOrientableGridLayout(
                    OrientableGridLayout.Orientation.VERTICAL,
                    0, COLUMN_COUNT, INTERCOLUMN_GAP_FS, 0)),
            "GadgetSelectionPanel.3");
        // The resolver is read from the context on every rebuild, so permissions that change with
        // the passport take effect on the next rebuild.
        final GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolver.KEY.getValue(cd);
        for (final GadgetType type : GADGET_TYPES) {
            if (!permissionResolver.isPermitted(cd, type))
                continue;
            final GadgetSelectionButton button = UIName.set(
                new GadgetSelectionButton(type, isBottomMenu),
                "GadgetSelectionPanel.6");
            // if clicked on the active gadget that isn't the default type, then simply cancel and hide this panel
            if (type == switchablePanel.getActiveGadgetType() && type != TraderInterfacePanel.DEFAULT_GADGET_TYPE)
                button.addActionListener(cancelActionListener);
            else // let original listener handle it
                button.addActionListener(switchablePanel);
            button.setToolTipText(type.getTooltipText());
            panel.add(button);
        }
        return panel;
    }

    /**
     * The caption puts the label on the west and a close button on the east; that button shares
     * cancelActionListener with the active-gadget buttons.
     */
    private JPanel createCaption() {
        final JPanel panel = UIName.set(new JPanel(new BorderLayout()), "GadgetSelectionPanel.2");
        final CustomLabel headerLabel = UIName.set(new CustomLabel(HEADER_TEXT), "GadgetSelectionPanel.4");
        headerLabel.setColorSchemeGetter(HEADER_COLOR_SCHEME_GETTER);
        headerLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        headerLabel.setBorder(
            new SeahorseEmptyBorder(HEADER_LABEL_TOP_GAP_FS, 0, HEADER_LABEL_BOTTOM_GAP_FS, 0));
        panel.add(headerLabel, BorderLayout.WEST);
        final IconButton cancelButton = UIName.set(
            new IconButton(IconFontCharacter.CLOSE),
            "GadgetSelectionPanel.5");
        // The lambda ignores the look and feel, so the close button is always one font-size unit
        // square.
        cancelButton.setSizeSchemeGetter(new SingleResourceGetter<>(laf ->
            new ButtonSizeSchemeImpl(0, 0, CLOSE_BUTTON_SIZE_FS, CLOSE_BUTTON_SIZE_FS))
        );
        cancelButton.addActionListener(cancelActionListener);
        cancelButton.setVerticalAlignment(SwingConstants.TOP);
        panel.add(cancelButton, BorderLayout.EAST);
        return panel;
    }

    @Override
    public void propertyFired(final PropertyKey<?> key) {
        // A passport that is null or has an undefined user key is ignored; any other key skips
        // this check and rebuilds.
        if (key == UserPassportProperty.KEY) {
            final UserPassport passport = UserPassportProperty.lookup(cd);
            if (passport == null || !passport.getUserKey().isDefined())
                return;
        }
        // A rebuild from here always passes false for isBottomMenu, whatever the constructor used.
        rebuildButtons(false);
    }

    /**
     * Minimum and maximum are pinned to the preferred size, so layouts that honour them neither
     * stretch nor shrink the panel.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    private static List<GadgetType> getGadgetTypesInAlphabeticalOrder() {
        // Arrays.asList returns a list backed by GadgetType.TRADER_GADGETS, so the sort also
        // reorders that array.
        final List<GadgetType> result = Arrays.asList(GadgetType.TRADER_GADGETS);
        // The comparison ignores case, so "alpha" sorts before "Beta".
        result.sort((o1, o2) -> o1.getVisibleName().compareToIgnoreCase(o2.getVisibleName()));
        return result;
    }

    /**
     * A non-opaque strip that paints only a gradient; its height comes from heightFs in font-size
     * units.
     */
    private static class Shadow extends CustomPanel {
        private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
        private final Orientation orientation;

        private enum Orientation {
            FROM_TOP, FROM_BOTTOM
        }

        public Shadow(Orientation orientation, ResourceGetter<ComponentColorScheme> backgroundGetter, float heightFs) {
            this.orientation = orientation;
            setOpaque(false);
            // Only a height is given here; the surrounding BorderLayout sets the width.
            setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf ->
                new LayoutSizeSchemeImpl(new FontSizeDimension(null, heightFs))));
            setColorSchemeGetter(backgroundGetter);
        }

        @Override
        protected void paintComponent(final Graphics g) {
            final int width = getWidth();
            final int height = getHeight();
            final Graphics2D g2 = (Graphics2D)g;
            // first of all, save old paint
            final Paint oldPaint = g2.getPaint();
            // change the paint
            final Color topColor = orientation == Orientation.FROM_TOP ? getBackground() : TRANSPARENT;
            final Color bottomColor = orientation == Orientation.FROM_BOTTOM ? getBackground() : TRANSPARENT;
            g2.setPaint(new GradientPaint(0, 0, topColor, 0, height, bottomColor));
            g2.fillRect(0, 0, width, height);
            // restore old paint
            g2.setPaint(oldPaint);
        }
    }

    /**
     * Takes the palette from the look and feel passed to the getter and reads the colour with
     * alpha on every call.
     */
    private static class ShadowColorScheme implements ComponentColorScheme {
        private final ColorPalette colorPalette;
        private final ColorKey colorKey;
        private final float alpha;

        public ShadowColorScheme(SeahorseLookAndFeel laf, ColorKey colorKey, float alpha) {
            this.colorPalette = laf.getColorPalette();
            this.colorKey = colorKey;
            this.alpha = alpha;
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(colorKey, alpha);
        }

        @Override
        public Color getForegroundColor() {
            // Foreground equals background because a shadow paints only a fill.
            return getBackgroundColor();
        }
    }
}
