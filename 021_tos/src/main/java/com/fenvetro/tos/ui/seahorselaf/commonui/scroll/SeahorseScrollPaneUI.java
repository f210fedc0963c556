/*
 * Swing scroll pane delegate for the Seahorse look and feel. It paints the background, fills all
 * four corners with a solid color, and draws a thin matte viewport border only on the sides next
 * to visible scroll bars. installDefaults computes the line thickness, installs the corners and
 * applies the color scheme. installListeners then attaches a ViewportBorderHandler to both scroll
 * bars, so that resizing, moving, showing or hiding them recomputes the border insets. The
 * property listener re-applies colors or moves the handler when scroll bars are replaced, and
 * shared fields carry the colors and thickness from installation to painting.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.scroll;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.EnabledStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextFieldDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.BorderedScrollPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomScrollPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class SeahorseScrollPaneUI extends BasicScrollPaneUI implements LafAwareUI {

    protected static final String VSB_PROPERTY = "verticalScrollBar";
    protected static final String HSB_PROPERTY = "horizontalScrollBar";

    /**
     * Both variants return the same scheme, so the dark or bright choice here follows whatever
     * scheme the look and feel currently holds.
     */
    protected static final ResourceGetter<ScrollPaneColorScheme> DEFAULT_COLOR_SCHEME_GETTER = new ResourceGetter<ScrollPaneColorScheme>() {
        @Override
        public ScrollPaneColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getScrollPaneColorScheme();
        }

        @Override
        public ScrollPaneColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getScrollPaneColorScheme();
        }
    };

    protected final SeahorseLookAndFeel laf;
    protected final ViewportBorderHandler viewportBorderHandler;

    /**
     * Pixel width of each viewport border edge that faces a visible scroll bar. It is derived from
     * 0.1 font-size units, so it scales with the font size.
     */
    protected int lineThickness;

    /**
     * Read only when a border is created, so after a change the border must be rebuilt, which
     * applyColorScheme does.
     */
    protected Color viewportBorderColor;
    /**
     * Read on every paint of a CornerFiller, so corners pick up a new scheme on their next repaint
     * without being reinstalled.
     */
    protected Color cornerFillerColor;

    public SeahorseScrollPaneUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
        viewportBorderHandler = new ViewportBorderHandler();
    }

    /**
     * A new instance is made per component because the colors, thickness and handler are
     * per-instance state.
     */
    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseScrollPaneUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The background goes through SeahorseDrawing before paint runs, instead of the default
        // opaque fill, so the contents are drawn on top of it.
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Uninstalls in reverse order of installUI, removing the tracker before the basic delegate
        // tears down.
        laf.getPropertiesTracker().uninstall(c);

        super.uninstallUI(c);
    }

    @Override
    protected void installDefaults(JScrollPane scrollpane) {
        super.installDefaults(scrollpane);

        lineThickness = laf.getFontSizeResolver().convertFontSizeToPixels((float) 0.1);
        // A null border is installed first, and applyColorScheme below may then replace it with
        // the compound border for BorderedScrollPane.
        SeahorseUIUtil.installBorder(scrollpane, null);

        installCorners(scrollpane);
        applyColorScheme(scrollpane);
    }

    @Override
    protected void uninstallDefaults(JScrollPane c) {
        super.uninstallDefaults(c);

        uninstallCorners(c);
        // Only a UIResource viewport border is removed, so one set by the application survives
        // uninstallation.
        uninstallViewportBorder(c);
    }

    protected void installCorners(JScrollPane scrollpane){
        // Each corner gets its own filler because a component can have only one parent.
        scrollpane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new CornerFiller());
        scrollpane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new CornerFiller());
        scrollpane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new CornerFiller());
        scrollpane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new CornerFiller());
    }

    protected void uninstallCorners(JScrollPane scrollpane){
        scrollpane.setCorner(JScrollPane.LOWER_LEFT_CORNER, null);
        scrollpane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, null);
        scrollpane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
        scrollpane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, null);
    }

    @Override
    protected void installListeners(JScrollPane c) {
        super.installListeners(c);

        // The viewport border insets depend on each scroll bar's visibility and size, so their
        // component events drive recomputation.
        viewportBorderHandler.installTo(c.getVerticalScrollBar());
        viewportBorderHandler.installTo(c.getHorizontalScrollBar());
    }

    @Override
    protected void uninstallListeners(JComponent c) {
        super.uninstallListeners(c);

        viewportBorderHandler.uninstallFrom(scrollpane.getVerticalScrollBar());
        viewportBorderHandler.uninstallFrom(scrollpane.getHorizontalScrollBar());
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        final PropertyChangeListener parentListener = super.createPropertyChangeListener();
        return evt -> {
            parentListener.propertyChange(evt);

            String prop = evt.getPropertyName();
            // Both properties can change which getter resolveColorScheme picks, for example by
            // entering or leaving the error state.
            if ("colorSchemeGetter".equals(prop) || "textFieldTextValid".equals(prop)) {
                applyColorScheme((JComponent) evt.getSource());
            } else if (HSB_PROPERTY.equals(prop) || VSB_PROPERTY.equals(prop)) {
                // The handler moves from the replaced bar to the new one, and a null old or new
                // value is ignored by installTo and uninstallFrom. The border is then rebuilt
                // unconditionally because the new bar may differ in visibility or size.
                viewportBorderHandler.uninstallFrom((JScrollBar)evt.getOldValue());
                viewportBorderHandler.installTo((JScrollBar)evt.getNewValue());

                viewportBorderHandler.reinstallViewportBorder();
            }
        };
    }

    protected Border createViewportBorder(Insets insets) {
        // Only sides with nonzero insets show a line. With a left-to-right pane, a vertical bar
        // only and lineThickness 2, the insets are (0,0,0,2), drawing one 2-pixel line between the
        // viewport and the bar.
        return new BorderUIResource.MatteBorderUIResource(insets.top, insets.left, insets.bottom, insets.right, viewportBorderColor);
    }

    protected ScrollPaneColorScheme resolveColorScheme(JComponent component) {
        // Priority is the error getter when the component reports an error, then the component's
        // own getter, then the default. An erroneous CustomScrollPane therefore uses the error
        // colors, and a CustomScrollPane whose getter is null falls back to the default.
        ResourceGetter<ScrollPaneColorScheme> colorSchemeGetter = null;
        if (component instanceof ErrorProne) {
            ErrorProne errorProne = (ErrorProne) component;
            if (errorProne.isErrorState()) {
                colorSchemeGetter = SeahorseTextFieldDefaults.ERROR_SCROLLPANE_COLOR_SCHEME_GETTER;
            }
        }
        if (colorSchemeGetter == null && component instanceof CustomScrollPane) {
            colorSchemeGetter = ((CustomScrollPane) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected void applyColorScheme(JComponent component) {
        ScrollPaneColorScheme colorScheme = resolveColorScheme(component);
        viewportBorderColor = colorScheme.getViewportBorderColor();
        cornerFillerColor = colorScheme.getCornerFillerColor();

        // Reset the background to the UI default.
        SeahorseUIUtil.installBackground(component, null);

        // This must follow the color assignments above, since createViewportBorder reads
        // viewportBorderColor.
        viewportBorderHandler.reinstallViewportBorder();

        // Only BorderedScrollPane gets the outer border; for other panes the border installed in
        // installDefaults stays.
        if (component instanceof BorderedScrollPane) {
            Border scrollPaneDefaultBorder = createScrollPaneDefaultBorder(laf, colorScheme);
            SeahorseUIUtil.installBorder(component, scrollPaneDefaultBorder);
        }
    }

    public static Border createScrollPaneDefaultBorder(SeahorseLookAndFeel laf, ScrollPaneColorScheme colorScheme) {
        // The outer part paints the focus-aware Seahorse frame, and the inner MarginBorder adds
        // the component's margin inside it.
        return new BorderUIResource.CompoundBorderUIResource(
                new DefaultSeahorseComponentBorder<>(laf.getFontSizeResolver(), colorScheme.getFocusColorScheme(),
                        colorScheme.getBorderColorScheme(), null, DefaultFocusProvider.getInstance(),
                        EnabledStateProvider.getInstance()), new BasicBorders.MarginBorder());
    }

    protected static void installViewportBorder(JScrollPane scrollPane, Border border) {
        Border viewportBorder = scrollPane.getViewportBorder();
        // Replaces only a null or UIResource border, so a viewport border set by the application
        // is kept and is not updated by later recomputations.
        if (viewportBorder == null || viewportBorder instanceof UIResource) {
            scrollPane.setViewportBorder(border);
        }
    }

    protected static void uninstallViewportBorder(JScrollPane scrollPane) {
        if (scrollPane.getViewportBorder() instanceof UIResource) {
            scrollPane.setViewportBorder(null);
        }
    }

    @Override
    protected MouseWheelListener createMouseWheelListener() {
        return new SeahorseScrollPaneMouseWheelHandler();
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    protected class SeahorseScrollPaneMouseWheelHandler extends BasicScrollPaneUI.MouseWheelHandler {

        protected SeahorseScrollPaneMouseWheelHandler() {

        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // A disabled pane ignores the wheel and leaves the event unconsumed.
            if (!scrollpane.isEnabled()) {
                return;
            }

            if (e.isShiftDown()) {
                JScrollBar vsb = scrollpane.getVerticalScrollBar();
                // temporarily hide the vertical scroll bar so the wheel scrolls horizontally
                if (vsb != null && vsb.isVisible()) {
                    // Tracking is off while the bar is hidden, so a component event the handler
                    // receives in that window does not rebuild the border as if the vertical bar
                    // were gone.
                    viewportBorderHandler.setEventTrackingEnabled(false);
                    vsb.setVisible(false);

                    super.mouseWheelMoved(e);
                    // Consumed so the event is not processed further once the pane has scrolled.
                    e.consume();

                    // Visibility and tracking are restored before returning, so the vertical bar
                    // reappears.
                    vsb.setVisible(true);
                    viewportBorderHandler.setEventTrackingEnabled(true);
                    return;
                }
            }
            if (OsFeatureChecker.isMac()) {
                // Check if MouseWheel event has smooth scrolling but discrete wheel rotation is not filled.
                // To do this - check precise wheel rotation value, which is not zero, but normal wheel rotation is zero.
                double preciseWheelRotation = e.getPreciseWheelRotation();
                if (e.getWheelRotation() == 0 && !TosMath.isZero(preciseWheelRotation)) {
                    // In this case we have to construct new correct event with existing precise wheel rotation setting
                    // discrete value and use new event as source for scrolling default handler.

                    MouseWheelEvent newEvent = new MouseWheelEvent((Component)e.getSource(), e.getID(), e.getWhen(),
                            e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(),
                            e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), preciseWheelRotation > 0 ? 1 : -1,
                            preciseWheelRotation);

                    super.mouseWheelMoved(newEvent);
                    e.consume();
                    return;
                }
            }

            super.mouseWheelMoved(e);
        }
    }

    /**
     * Keeps the last insets applied, so repeated scroll bar events rebuild the border only when
     * the sides actually change.
     */
    protected class ViewportBorderHandler implements ComponentListener {

        private Insets viewportBorderInsets;
        /**
         * Switched off only by the shift-wheel path while it temporarily hides the vertical bar.
         */
        private boolean eventTrackingEnabled = true;

        @Override
        public void componentResized(ComponentEvent e) {
            if (eventTrackingEnabled) {
                reinstallViewportBorderIfNeeded();
            }
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            if (eventTrackingEnabled) {
                reinstallViewportBorderIfNeeded();
            }
        }

        @Override
        public void componentShown(ComponentEvent e) {
            if (eventTrackingEnabled) {
                reinstallViewportBorderIfNeeded();
            }
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            if (eventTrackingEnabled) {
                reinstallViewportBorderIfNeeded();
            }
        }

        public void installTo(JScrollBar scrollBar) {
            if (scrollBar != null) {
                scrollBar.addComponentListener(this);
            }
        }

        public void uninstallFrom(JScrollBar scrollBar) {
            if (scrollBar != null) {
                scrollBar.removeComponentListener(this);
            }
        }

        public void setEventTrackingEnabled(boolean eventTrackingEnabled) {
            this.eventTrackingEnabled = eventTrackingEnabled;
        }

        public void reinstallViewportBorder() {
            // Always rebuilds, unlike the event path, because the color may have changed while the
            // insets did not.
            doReinstallViewportBorder(calcViewportBorderInsets(scrollpane));
        }

        private void reinstallViewportBorderIfNeeded() {
            Insets newViewportBorderInsets = calcViewportBorderInsets(scrollpane);
            // With no cached insets, as before the first rebuild, it always reinstalls. Otherwise
            // it compares all four sides.
            if (viewportBorderInsets == null || !viewportBorderInsets.equals(newViewportBorderInsets)) {
                doReinstallViewportBorder(newViewportBorderInsets);
            }
        }

        private void doReinstallViewportBorder(Insets newViewportBorderInsets) {
            // The cache is updated even when installViewportBorder keeps an application-set
            // border, so later events compare against these insets.
            viewportBorderInsets = newViewportBorderInsets;
            installViewportBorder(scrollpane, createViewportBorder(viewportBorderInsets));
            // Revalidation is needed because border insets change the space the viewport gets
            // during layout.
            scrollpane.revalidate();
            scrollpane.repaint();
        }

        protected Insets calcViewportBorderInsets(JScrollPane scrollPane) {
            int top = 0;
            // The top is never outlined. The bottom gets a line only under a shown horizontal bar,
            // and the vertical bar's side follows orientation: right for left-to-right, left
            // otherwise. For example, left-to-right with both bars and thickness 2 gives
            // (0,0,2,2).
            int bottom = hasHorizontalScrollBar(scrollPane) ? lineThickness : 0;
            int left;
            int right;

            if (scrollPane.getComponentOrientation().isLeftToRight()) {
                left = 0;
                right = hasVerticalScrollBar(scrollPane) ? lineThickness : 0;
            } else {
                left = hasVerticalScrollBar(scrollPane) ? lineThickness : 0;
                right = 0;
            }

            return new Insets(top, left, bottom, right);
        }

        private boolean hasVerticalScrollBar(JScrollPane scrollPane) {
            JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
            // A bar that is visible but not yet laid out, with width 0, counts as absent. Its
            // later resize event triggers a recompute.
            return scrollBar != null && scrollBar.isVisible() && scrollBar.getSize().width > 0;
        }

        private boolean hasHorizontalScrollBar(JScrollPane scrollPane) {
            JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
            return scrollBar != null && scrollBar.isVisible() && scrollBar.getSize().height > 0;
        }

    }

    /**
     * Paints its whole area in cornerFillerColor, restoring the previous Graphics color so later
     * painting with the same Graphics is unaffected.
     */
    protected class CornerFiller extends JComponent{

        @Override
        protected void paintComponent(Graphics g) {
            Color oldColor = g.getColor();
            g.setColor(cornerFillerColor);

            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(oldColor);
        }

    }

}
