/*
 * Shows a message, and optionally a bold header, in a transparent always-on-top window drawn as a
 * popup balloon. Construction chains down to the three-argument constructor, which creates the
 * body label and builds the content panel. The message constructors then set the text and body
 * colours, and the header constructors add the header above the body. Sizes and colours come from
 * resource getters resolved against the current look and feel. lookAndFeelUpdated installs a
 * DropDownDrawerBorder on the root pane, which setPointOfInterest later aims at a point on the
 * invoker.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class BalloonTip extends JWindow implements LAFAware {
    /**
     * Default size scheme getter, used by every constructor that takes no size getter.
     */
    public static final ResourceGetter<BalloonTipMenuSizeScheme> BALLOON_SIZE_SCHEME = new SingleResourceGetter<>(
            laf -> laf.getControlsSizeScheme().getBalloonTipMenuSizeScheme()
    );
    private final ResourceGetter<BalloonTipMenuSizeScheme> sizeSchemeGetter;
    private final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter;
    private SeahorseLookAndFeel laf;

    protected final CustomLabel body;
    private final FlatLabel header = new FlatLabel();
    /**
     * The overridden layout puts components added without a constraint in the centre, so a plain
     * content.add(comp) from a subclass lands there.
     */
    private final CustomPanel contentPanel  = new CustomPanel(new BorderLayout() {
        @Override
        public void addLayoutComponent(Component comp, Object constraints) {
            if (constraints == null) constraints = CENTER;
            super.addLayoutComponent(comp, constraints);
        }
    });

    public BalloonTip(
            final ResourceGetter<BalloonTipMenuSizeScheme> sizeSchemeGetter,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter,
            Window owner) {
        super(owner);
        this.sizeSchemeGetter = sizeSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        // createBody runs from the constructor before any subclass field initializers, and before
        // configureRootPane, which adds the body to the content panel.
        body = createBody();
        setAlwaysOnTop(true);
        // The window and the root pane are made transparent so only the painted balloon border and
        // content show.
        AwrySwingUtil.setWindowOpaque(this, false);
        configureRootPane();
    }

    public BalloonTip(final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter) {
        this(BALLOON_SIZE_SCHEME, colorSchemeGetter, null);
    }

    public BalloonTip(
            final String message,
            final ResourceGetter<BalloonTipMenuSizeScheme> sizeSchemeGetter,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter,
            Window owner
    ) {
        this(sizeSchemeGetter, colorSchemeGetter, owner);
        setMessage(message);
        // Makes the body's foreground the balloon scheme's content foreground; constructors that
        // skip this step leave the body's colour scheme as created.
        body.setColorSchemeGetter(new BodyColorGetter(colorSchemeGetter));
        // Overrides the TOP alignment set in createContentPane.
        body.setVerticalAlignment(SwingConstants.CENTER);
    }

    public BalloonTip(
            final String header,
            final String message,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter
    ) {
        this(message, BALLOON_SIZE_SCHEME, colorSchemeGetter, null);
        this.header.setText(header);
        // The header is only added by the header constructors, after the body is already in
        // CENTER.
        this.contentPanel.add(this.header, BorderLayout.NORTH);
    }

    public BalloonTip(
            final String header,
            final String message,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter,
            Window owner
    ){
        this(message, BALLOON_SIZE_SCHEME, colorSchemeGetter, owner);
        this.header.setText(header);
        this.contentPanel.add(this.header, BorderLayout.NORTH);
    }

    public BalloonTip(
            final String message,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter
    ) {
        this(message, colorSchemeGetter, null);
    }

    public BalloonTip(
            final String message,
            final ResourceGetter<BalloonTipColorScheme> colorSchemeGetter,
            Window owner
    ) {
        this(message, BALLOON_SIZE_SCHEME, colorSchemeGetter, owner);
    }

    /**
     * Hook for subclasses to supply another label; it is called from the constructor, so it must
     * not rely on subclass fields.
     */
    protected CustomLabel createBody() {
        return new CustomLabel();
    }

    /**
     * Hook called while building the content pane to place the body; subclasses can wrap or
     * replace it.
     */
    protected void addBodyToContent(Container content) {
        content.add(body, BorderLayout.CENTER);
    }

    public boolean isToCloseOnClickOutside() {
        return false;
    }

    public void setMessage(final String message) {
        body.setText(message);

        // A showing window is re-packed so it grows or shrinks to fit the new text.
        if (isShowing()) {
            pack();
        }
    }

    protected void configureRootPane() {
        final JRootPane rootPane = getRootPane();
        rootPane.setBackground(new Color(0, 0, 0, 0));
        setContentPane(createContentPane());
    }

    protected JPanel createContentPane() {
        // The background is the popup background of the balloon colour scheme, resolved per look
        // and feel; the foreground stays null.
        contentPanel.setColorSchemeGetter(
                new SingleResourceGetter<>(laf ->
                        new ContentPanelColorGetter(
                                LAFUtil.resolve(laf, colorSchemeGetter))
                )
        );

        contentPanel.setBorder(new SeahorseEmptyBorder(
                new SingleResourceGetter<>(laf -> {
                    final BalloonTipMenuSizeScheme sizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter);
                    final float hOffset = sizeScheme.getPopupContentHorizontalMargin();
                    final float vOffset = sizeScheme.getPopupContentVerticalMargin();

                    // The vertical margin fills the first and third values and the horizontal
                    // margin the second and fourth; for example, horizontal 1 and vertical 0.5
                    // give (0.5, 1, 0.5, 1).
                    return new InsetsSizeSchemeImpl(
                            vOffset,
                            hOffset,
                            vOffset,
                            hOffset
                    );

                })
        ));

        header.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        // A fixed getter, so the header's size scheme stays the same across look-and-feel changes.
        header.setSizeSchemeGetter(new FixedResourceGetter<>(new LabelSizeSchemeImpl(0F, null, null, null)));
        body.setVerticalAlignment(SwingConstants.TOP);
        addBodyToContent(contentPanel);
        return contentPanel;
    }

    void setPointOfInterest(final Component invoker, final Point pointOfInterest) {
        // The border is only installed by lookAndFeelUpdated; if none is found, the call does
        // nothing.
        DropDownDrawerBorder ddBorder = ControlsUtil.findDropDownDrawerBorder(getRootPane().getBorder());
        if (ddBorder != null) {
            ddBorder.setPointOfInterest(invoker, pointOfInterest, DropDownDrawerBorder.PointOfInterestType.ABSOLUTE);
            // Revalidated so layout picks up the border's new point.
            revalidate();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Identity check: the border is rebuilt only for a different look-and-feel instance, since
        // a rebuild replaces the border and drops any point of interest set on it.
        if (this.laf != laf) {
            this.laf = laf;
            configureBorders(laf);
        }
    }

    private void configureBorders(SeahorseLookAndFeel laf) {
        final JRootPane rootPane = getRootPane();
        final FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        // The BalloonTipColorScheme is used here as a PopupColorScheme for the border.
        final PopupColorScheme colorScheme = LAFUtil.resolve(laf, colorSchemeGetter);
        final BalloonTipMenuSizeScheme sizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter);

        rootPane.setBorder(new DropDownDrawerBorder(fontSizeResolver, colorScheme, sizeScheme));
    }

    /**
     * Adapts the balloon colour scheme to ComponentColorScheme for the content panel; the null
     * foreground is passed through as is.
     */
    private static class ContentPanelColorGetter implements ComponentColorScheme {

        private final PopupColorScheme colorScheme;

        private ContentPanelColorGetter(final PopupColorScheme colorScheme) {
            this.colorScheme = colorScheme;
        }

        @Override
        public Color getBackgroundColor() {
            return colorScheme.getPopupBackground();
        }

        @Override
        public Color getForegroundColor() {
            return null;
        }
    }

    /**
     * Label colours come from the look and feel's label scheme except the foreground, which is
     * read from the balloon colour scheme on each call.
     */
    private static class BodyColorGetter extends SingleResourceGetter<ComponentColorScheme> {
        BodyColorGetter(final ResourceGetter<BalloonTipColorScheme> balloonTipColorGetter) {
            super(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    return LAFUtil.resolve(laf, balloonTipColorGetter).getContentForeground();
                }
            });
        }
    }
}
