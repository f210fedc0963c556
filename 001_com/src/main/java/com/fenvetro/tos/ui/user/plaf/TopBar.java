/*
 * Builds a frame title bar for the Seahorse look and feel that hosts the window control buttons, a
 * bage label, a left panel of status buttons and a right panel. It picks Mac or other-platform
 * buttons and layout from the operating system, which is detected once at class load. The window
 * buttons are made in installSubcomponents, but the bage, left and right components are only
 * created in addNotify, so they stay null until the bar is displayable. An inner layout manager
 * first places the button block and then hands the remaining horizontal strip to the bage, left
 * and right components in that order. While disabled, paint overlays a translucent shape covering
 * everything but the window buttons, and rebuilds that shape only when bounds change.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.frame.topbar.ActiveAccountButton;
import com.fenvetro.tos.ui.user.frame.topbar.PlatformFlagIconLabel;
import com.fenvetro.tos.ui.user.frame.topbar.TopBarLeftPanel;
import com.fenvetro.tos.ui.user.frame.topbar.TopBarRightPanel;
import com.fenvetro.tos.ui.user.frame.topbar.appstatus.AppStatusButton;
import com.fenvetro.tos.ui.user.frame.topbar.currenttime.CurrentTimeButton;
import com.fenvetro.tos.ui.user.frame.topbar.marketdata.MarketDataButton;
import com.fenvetro.tos.ui.user.plaf.topbar.MacWindowControlButton;
import com.fenvetro.tos.ui.user.plaf.topbar.WindowControlButton;
import com.fenvetro.tos.ui.user.plaf.topbar.WindowControlButtonEnum;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;

public class TopBar extends TosMetalTitlePane {
    /**
     * Partially transparent gray (alpha 191 of 255) used as the disabled-state overlay in paint,
     * so the bar underneath stays faintly visible.
     */
    public static final Color HOMESCREEN_BACKGROUND_COLOR = new Color(153,153,153,191);
    /**
     * Evaluated once at class load, and every platform branch in this class reads it: buttons,
     * layout, overlay shape and the left panel separator.
     */
    private static final boolean MAC = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
    /**
     * Font-size units, not pixels: it is converted to pixels for the extra bar height when not
     * maximized, and used unconverted as the top size of the bage border.
     */
    private static final float ADDITIONAL_HEIGHT = 0.6f;

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR_GETTER =
            (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_186, ColorKey.B_235);
    /**
     * Border color: dark schemes read a fixed palette key, while bright schemes reuse the segment
     * separator foreground color.
     */
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
            new ResourceGetter<Color>() {
                @Override
                public Color getDarkResource(SeahorseLookAndFeel laf) {
                    return laf.getColorPalette().getColor(ColorKey.D_101);
                }

                @Override
                public Color getBrightResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getSegmentSeparatorColorScheme().getForegroundColor();
                }
            };

    /**
     * The bage, left and right components are created in addNotify and are null until then.
     */
    private JComponent bageComponent;
    private JComponent leftComponent;
    private JComponent rightComponent;
    /**
     * Holds the three window control buttons; createButtons builds it and the layout's
     * layoutButtonBlock places it.
     */
    private JPanel buttonBlock;
    private AppStatusButton appStatusButton;
    /**
     * Only created on Mac; its visibility is kept opposite to the bage's.
     */
    private SegmentSeparator separatorBeforeBage;
    protected final ContextDescriptor cd;
    /**
     * Scratch rectangles passed to getBounds in paint; getBounds fills a non-null argument, so
     * after the first disabled paint no new Rectangle is allocated.
     */
    private Rectangle currentBounds;
    private Rectangle currentButtonBlockBounds;
    /**
     * Bounds in effect when allButButtonBlockShape was last built. They start empty, so the first
     * disabled paint of a sized bar builds the shape.
     */
    private final Rectangle cachedBounds = new Rectangle();
    private final Rectangle cachedButtonBlockBounds = new Rectangle();
    /**
     * Cached overlay area for the disabled state, in the bar's own coordinates.
     */
    private Shape allButButtonBlockShape;

    /**
     * Only styles the bar; no children are added here.
     */
    public TopBar(JRootPane root, ContextDescriptor cd) {
        super(root);
        this.cd = cd;
        setColorSchemeGetter(BACKGROUND_COLOR_GETTER);
        setBorder(new SeahorseMatteBorder(0, 0, 0.1f, 0, BORDER_COLOR_GETTER));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // On each paint, when the pane belongs to a frame, the frame's current extended state (for
        // example maximized) is handed to setState.
        if (getFrame() != null) {
            setState(getFrame().getExtendedState());
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // The bage is created first because the left component needs its visibility to decide
        // whether the Mac separator starts visible.
        bageComponent = createBageComponent();
        if (bageComponent != null) {
            add(bageComponent);
        }

        boolean bageVisible = bageComponent != null && bageComponent.isVisible();
        leftComponent = createLeftComponent(MAC, bageVisible);
        if (leftComponent != null) {
            add(leftComponent);
        }
        rightComponent = createRightComponent(MAC);
        if (rightComponent != null) {
            add(rightComponent);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the flag to the three children, which are assigned only in addNotify, so this
        // relies on addNotify having run.
        super.setEnabled(enabled);
        bageComponent.setEnabled(enabled);
        leftComponent.setEnabled(enabled);
        rightComponent.setEnabled(enabled);
    }

    @Override
    protected LayoutManager createLayout() {
        // Chosen from the static MAC flag.
        return MAC
                ? new MacTitlePaneLayout()
                : new DefaultTitlePaneLayout();
    }

    @Override
    protected void installSubcomponents() {
        // Actions must exist before createButtons, which passes them to each button; the finished
        // block is then added as a child of the bar.
        createActions();
        createButtons();
        add(buttonBlock);
    }

    @Override
    protected void createButtons() {
        iconifyButton = MAC
                ? UIName.set(new MacWindowControlButton(iconifyAction, WindowControlButtonEnum.ICONIFY), "TopBar.1")
                : UIName.set(new WindowControlButton(iconifyAction, WindowControlButtonEnum.ICONIFY), "TopBar.19");

        closeButton = MAC
                ? UIName.set(new MacWindowControlButton(closeAction, WindowControlButtonEnum.CLOSE), "TopBar.14")
                : UIName.set(new WindowControlButton(closeAction, WindowControlButtonEnum.CLOSE), "TopBar.12");

        toggleButton = MAC
                ? UIName.set(new MacWindowControlButton(restoreAction, WindowControlButtonEnum.TOGGLE), "TopBar.2")
                : UIName.set(new WindowControlButton(restoreAction, WindowControlButtonEnum.TOGGLE), "TopBar.5");

        // On Mac the toggle keeps one icon for both states, and the block is left-aligned in
        // close, iconify, toggle order. Elsewhere it is right-aligned in iconify, toggle, close
        // order, with distinct maximize and restore icons.
        if (MAC) {
            minimizeIcon = toggleButton.getIcon();
            maximizeIcon = toggleButton.getIcon();
            buttonBlock = UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, true,
                    0.7f)), "TopBar.13");
            buttonBlock.add(closeButton);
            buttonBlock.add(iconifyButton);
            buttonBlock.add(toggleButton);
        } else {
            maximizeIcon = SeahorseIconsCache.getIcon(IconFontCharacter.MAXIMIZE);
            minimizeIcon = SeahorseIconsCache.getIcon(IconFontCharacter.RESTORE_WINDOW);
            buttonBlock = UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.RIGHT, true,
                    0.1f)), "TopBar.18");
            buttonBlock.add(iconifyButton);
            buttonBlock.add(toggleButton);
            buttonBlock.add(closeButton);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // while disabled, shade the whole bar except the window control buttons
        if (!isEnabled()) {
            g.setColor(HOMESCREEN_BACKGROUND_COLOR);
            currentBounds = getBounds(currentBounds);
            currentButtonBlockBounds = buttonBlock.getBounds(currentButtonBlockBounds);
            // Rebuild the overlay only when the bar or the button block moved or resized;
            // otherwise the cached area is reused.
            if (!TosMath.equals(currentBounds, cachedBounds) ||
                    !TosMath.equals(currentButtonBlockBounds, cachedButtonBlockBounds)) {
                cachedBounds.setBounds(currentBounds);
                cachedButtonBlockBounds.setBounds(currentButtonBlockBounds);

                // Starts as the full bar, and the buttons are carved out of it.
                Shape topBarShape = new Rectangle2D.Float(0, 0, getWidth(), getHeight());
                Area difference = new Area(topBarShape);
                if (MAC) {
                    // Button coordinates are relative to the block, so the block's origin is
                    // added. Each button is cut out as the ellipse inscribed in its bounds, which
                    // leaves the gaps between buttons shaded.
                    int x = buttonBlock.getX();
                    int y = buttonBlock.getY();
                    for (Component c : buttonBlock.getComponents()) {
                        if (c instanceof MacWindowControlButton) {
                            Shape btnShape = new Ellipse2D.Float(x + c.getX(), y + c.getY(),
                                    c.getWidth(), c.getHeight());
                            difference.subtract(new Area(btnShape));
                        }
                    }
                } else {
                    // Elsewhere the whole block rectangle is left unshaded.
                    Shape buttonsBlockShape = new Rectangle2D.Float(buttonBlock.getX(), buttonBlock.getY(),
                            buttonBlock.getWidth(), buttonBlock.getHeight());
                    difference.subtract(new Area(buttonsBlockShape));
                }
                allButButtonBlockShape = difference;
            }

            Graphics2D g2 = (Graphics2D) g;
            // Antialiasing is turned on for smooth ellipse edges, and the previous hint is
            // restored afterwards so later painting with this Graphics keeps its old setting.
            Object oldValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fill(allButButtonBlockShape);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
        }
    }

    /**
     * Subclasses place the button block and set componentAreaX and componentAreaWidth, then
     * layoutContainer fills that strip from left to right. Pixel sizes are cached per
     * look-and-feel instance.
     */
    private abstract class TosSeahorseTitlePaneLayout implements LayoutManager {
        /**
         * Empty border whose first size is ADDITIONAL_HEIGHT; it is put on the bage only when the
         * frame is not maximized.
         */
        private final Border bageBorder = new SeahorseEmptyBorder(ADDITIONAL_HEIGHT, 0, 0, 0);
        private SeahorseLookAndFeel laf;
        /**
         * componentHeight is the configured bar height in pixels. The componentArea fields are
         * recomputed on every layoutContainer call and shared with layoutButtonBlock.
         */
        protected int componentHeight;
        protected int componentAreaHeight;
        protected int componentAreaWidth;
        protected int componentAreaX;
        protected int componentAreaY;
        protected boolean maximized;
        private int additionHeight;

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            updateLafIfNeeded(target);
            // Width 0 leaves the width to the parent. Height is the configured bar height plus the
            // extra height unless maximized: with componentHeight 30 and additionHeight 6, a
            // normal window gets 36 pixels and a maximized one 30.
            boolean maximized = (TopBar.this.getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
            int addHeight = maximized ? 0 : additionHeight;
            return new Dimension(0, componentHeight + addHeight);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            updateLafIfNeeded(parent);
            return preferredLayoutSize(parent);
        }

        /**
         * Must set the button block bounds plus componentAreaX and componentAreaWidth. It may read
         * componentAreaY, componentAreaHeight and maximized, which are set before it is called.
         */
        protected abstract void layoutButtonBlock(Container target, Insets insets);

        @Override
        public void layoutContainer(Container target) {
            updateLafIfNeeded(target);

            maximized = (TopBar.this.getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
            Insets insets = target.getInsets();

            // The insets cancel, so componentAreaY is always getHeight() minus componentHeight,
            // keeping components at the bottom with the extra height above. For example, with bar
            // height 36, insets top 0 and bottom 1, and componentHeight 30, componentAreaHeight is
            // 29 and componentAreaY is 36 - 0 - 1 - 29 = 6.
            componentAreaHeight = componentHeight - insets.top - insets.bottom;
            componentAreaY = TopBar.this.getHeight() - insets.top - insets.bottom - componentAreaHeight;

            // Must run before the bage and left placements, which consume componentAreaX and
            // componentAreaWidth as set here.
            layoutButtonBlock(target, insets);

            if (TopBar.this.bageComponent != null && TopBar.this.bageComponent.isVisible()) {
                // The bage alone spans the full inner height, including the extra top space, which
                // its border pads when not maximized. Its width is its preferred width clamped to
                // what is left, and the strip start then moves past it.
                TopBar.this.bageComponent.setBorder(maximized ? null : bageBorder);
                int bageY = insets.top;
                int bageHeight = TopBar.this.getHeight() - bageY - insets.bottom;
                TopBar.this.bageComponent.setBounds(componentAreaX, bageY,
                        Math.min(TopBar.this.bageComponent.getPreferredSize().width, componentAreaWidth),
                        bageHeight);
                componentAreaX += TopBar.this.bageComponent.getWidth();
                componentAreaWidth -= TopBar.this.bageComponent.getWidth();
            }

            if (TopBar.this.leftComponent != null && TopBar.this.leftComponent.isVisible()) {
                // The top edge equals componentAreaY, and the width is the preferred width clamped
                // to the remaining strip.
                TopBar.this.leftComponent.setBounds(componentAreaX, TopBar.this.getHeight() - componentHeight,
                        Math.min(TopBar.this.leftComponent.getPreferredSize().width, componentAreaWidth), componentAreaHeight);
                componentAreaX += TopBar.this.leftComponent.getWidth();
                componentAreaWidth -= TopBar.this.leftComponent.getWidth();
            }

            if (TopBar.this.rightComponent != null && TopBar.this.rightComponent.isVisible()) {
                // Starts at componentAreaX and takes all remaining width. On other platforms that
                // is up to the gap before the button block; on Mac it runs to the bar's right
                // edge.
                TopBar.this.rightComponent.setBounds(componentAreaX + componentAreaWidth - componentAreaWidth, componentAreaY,
                        componentAreaWidth, componentAreaHeight);
            }
        }

        protected void updateLafIfNeeded(Container parent) {
            // Compares by reference: sizes are recomputed only when a different look-and-feel
            // instance is current, and on the first call, since laf starts null.
            SeahorseLookAndFeel currentLaf = LAFUtil.getCurrent(parent);
            if (laf != currentLaf) {
                laf = currentLaf;
                lookAndFeelUpdated(laf);
            }
        }

        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            // Converts font-size based sizes to pixels. Subclasses extend this to compute their
            // gaps and call super first.
            componentHeight = laf.getFontSizeResolver().convertFontSizeToPixels(
                    ((TosControlsSizeScheme) laf.getControlsSizeScheme()).getTosTopBarSizeScheme().getHeight());
            additionHeight = laf.getFontSizeResolver().convertFontSizeToPixels(ADDITIONAL_HEIGHT);
        }

    }

    /**
     * Places the button block at the right edge and the components to its left.
     */
    private class DefaultTitlePaneLayout extends TosSeahorseTitlePaneLayout {
        private int leftMaximizedGap;
        private int leftGap;
        private int rightGap;
        private int bottomGap;

        @Override
        protected void layoutButtonBlock(Container target, Insets insets) {
            // Maximized frames use a smaller left gap and no right or bottom gap, so the buttons
            // reach the edge.
            int actualLeftGap = maximized ? leftMaximizedGap : leftGap;
            int actualRightGap = maximized ? 0 : rightGap;

            Dimension buttonBlockSize = TopBar.this.buttonBlock.getPreferredSize();
            // With target width 1000, block width 120, rightGap 5 and insets.right 1, the block's
            // x is 1000 - 120 - 5 - 1 = 874. With insets.left 1 and leftGap 5, the strip then runs
            // from 1 with width 874 - 1 - 5 = 868.
            TopBar.this.buttonBlock.setBounds(target.getWidth() - buttonBlockSize.width - actualRightGap - insets.right,
                    componentAreaY, buttonBlockSize.width, componentAreaHeight - (maximized ? 0 : bottomGap));

            componentAreaX = insets.left;
            componentAreaWidth = TopBar.this.buttonBlock.getX() - componentAreaX - actualLeftGap;
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            super.lookAndFeelUpdated(laf);
            // Gaps are given in font-size units and converted with the current look and feel.
            leftMaximizedGap = laf.getFontSizeResolver().convertFontSizeToPixels(0.1f);
            leftGap = rightGap = bottomGap = laf.getFontSizeResolver().convertFontSizeToPixels(0.4f);
        }
    }

    /**
     * Places the button block on the left and the components to its right.
     */
    private class MacTitlePaneLayout extends TosSeahorseTitlePaneLayout {
        private int leftGap;
        private int rightGap;

        @Override
        protected void layoutButtonBlock(Container target, Insets insets) {
            Dimension buttonBlockSize = TopBar.this.buttonBlock.getPreferredSize();
            // The block keeps its preferred size and is centered vertically in the bar.
            TopBar.this.buttonBlock.setBounds(leftGap, (target.getHeight() - buttonBlockSize.height) / 2,
                    buttonBlockSize.width, buttonBlockSize.height);

            componentAreaX = TopBar.this.buttonBlock.getX() + TopBar.this.buttonBlock.getWidth() + rightGap;
            // getWidth here is the bar's width, so the strip runs to the right edge without
            // subtracting the right inset.
            componentAreaWidth = getWidth() - componentAreaX;
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            super.lookAndFeelUpdated(laf);
            leftGap = laf.getFontSizeResolver().convertFontSizeToPixels(1);
            rightGap = laf.getFontSizeResolver().convertFontSizeToPixels(1.2f);
        }
    }

    public JComponent createBageComponent() {
        // setVisible keeps the Mac separator visible exactly when the bage is hidden. The null
        // check covers other platforms, where the separator is never created, and calls made
        // before createLeftComponent runs.
        return UIName.set(new PlatformFlagIconLabel(cd) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (TopBar.this.separatorBeforeBage != null)
                    TopBar.this.separatorBeforeBage.setVisible(!visible);
            }
        }, "TopBar.11");
    }

    public JComponent createLeftComponent(boolean mac, boolean bageVisible) {
        JPanel leftPanel = UIName.set(new TopBarLeftPanel(), "TopBar.17");
        // On Mac a separator leads the panel, and it starts visible only when the bage is hidden.
        if (mac) {
            separatorBeforeBage = UIName.set(new SegmentSeparator(), "TopBar.6");
            separatorBeforeBage.setVisible(!bageVisible);
            leftPanel.add(separatorBeforeBage);
        }

        // Kept in a field for getAppStatusButton; a separator follows each status button.
        appStatusButton = new AppStatusButton(cd);
        leftPanel.add(UIName.set(appStatusButton, "TopBar.16"));
        leftPanel.add(UIName.set(new SegmentSeparator(), "TopBar.7"));
        leftPanel.add(UIName.set(new MarketDataButton(cd), "TopBar.20"));
        leftPanel.add(UIName.set(new SegmentSeparator(), "TopBar.8"));
        leftPanel.add(UIName.set(new CurrentTimeButton(cd), "TopBar.4"));
        leftPanel.add(UIName.set(new SegmentSeparator(), "TopBar.9"));
        leftPanel.add(UIName.set(new ActiveAccountButton(cd), "TopBar.15"));
        leftPanel.add(UIName.set(new SegmentSeparator(), "TopBar.10"));

        return leftPanel;
    }

    public JComponent createRightComponent(boolean mac) {
        // The mac flag is passed on to the right panel unchanged.
        return UIName.set(new TopBarRightPanel(cd, mac), "TopBar.3");
    }

    /**
     * Null until addNotify has created the left component.
     */
    public AppStatusButton getAppStatusButton() {
        return appStatusButton;
    }
}
