/*
 * Paints and lays out a Swing tabbed pane by stamping one reusable toggle-button renderer at each
 * tab rectangle and drawing separator lines around tabs and along the edges of the tab area.
 * Color, font and size schemes come from a CustomTabbedPane's getters or from defaults. They are
 * applied at install time and again when their properties change, and they fill the shared fields
 * (lineColor, borderThicknessPx, border insets, tabInsets, tabAreaInsets) that both layout and
 * painting read. Each layout pass first rebuilds hiddenTabs, which the tab size methods and
 * paintTabArea then use to skip tabs. Mouse input goes through a wrapper that forwards only
 * presses to the basic listener and tracks rollover in its own field.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.tabs;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Implements LafAwareUI by returning the look and feel passed to the constructor; that instance
 * resolves every scheme, font and pixel size used here.
 */
public class SeahorseTabbedPaneUI extends BasicTabbedPaneUI implements LafAwareUI {

    //---- LaF -----

    protected final SeahorseLookAndFeel laf;

    //---- working objects and scheme refs -----

    protected TabbedPaneColorScheme colorScheme;

    /**
     * Separator foreground from the header color scheme, set in applyColorScheme and used by both
     * separator painters.
     */
    protected Color lineColor;

    /**
     * Separator thickness in pixels, converted from the size scheme. It is also the left tab inset
     * and the right tab-area inset, so layout reserves room for the lines that paintTabArea draws.
     */
    protected int borderThicknessPx;
    /**
     * Equal to borderThicknessPx when the header size scheme draws a top border, otherwise 0; also
     * used as the top tab inset.
     */
    protected int topBorderInset;
    /**
     * Equal to borderThicknessPx when the header size scheme draws a bottom border, otherwise 0;
     * also used as the bottom tab-area inset.
     */
    protected int bottomBorderInset;
    
    /**
     * Per-tab fraction of the leftover horizontal width inserted before a tab, indexed by tab
     * position; a missing entry reads as 0. The entry at index 0 is never read, because layout
     * applies padding only for i > 0 and painting asks for tab + 1.
     */
    protected List<Double> tabsLeftPaddings;
    
    /**
     * Indices of tabs with an empty title and neither icon nor disabled icon. Such tabs get zero
     * width and height and are not painted.
     */
    protected Set<Integer> hiddenTabs;

    //this component is used only for painting
    protected TabRendererComponent tabRendererComponent;

    //---- fields -----

    private MouseListener basicMouseListener;

    /**
     * Index of the tab under the mouse, or -1. It replaces the basic rollover state, whose
     * accessors here throw.
     */
    protected int seahorseRolloverTab;

    //---- lifecycle -----

    public SeahorseTabbedPaneUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
        // A single renderer is shared by every tab. paintTab and calculateTabWidth reconfigure it
        // before each use, so no per-tab state survives between calls.
        tabRendererComponent = new TabRendererComponent();
        hiddenTabs = new TreeSet<Integer>();
    }

    /**
     * Called reflectively from the BasicLookAndFeel
     */
    public static ComponentUI createUI(JComponent c) {
        // The look and feel is looked up from the component, so every pane gets its own UI
        // instance bound to that look and feel.
        final SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseTabbedPaneUI(laf);
    }

    /**
     * Draws the background through SeahorseDrawing using the component's background, then applies
     * the rendering hints, then runs the normal paint. installDefaults passes
     * ColorUtil.TRANSPARENT_COLOR to installBackground.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        paintBackground(g, c);
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }
    
    /**
     * Rebuilds the hidden set from scratch on every layout, so tabs added, removed or retitled
     * since the last pass are classified again. Example: a tab titled "" with no icons is added to
     * the set, and calculateTabWidth later returns 0 for it.
     */
    protected void findHiddenTabs() {
        hiddenTabs.clear();
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            if (tabPane.getTitleAt(i).isEmpty() && tabPane.getIconAt(i) == null && tabPane.getDisabledIconAt(i) == null) {
                hiddenTabs.add(i);
            }
        }
    }

    @Override
    public void installUI(final JComponent component) {
        // The component is registered with the look and feel's properties tracker after the basic
        // install; uninstallUI removes it before the basic uninstall.
        super.installUI(component);
        laf.getPropertiesTracker().install(component);
    }

    @Override
    protected void installDefaults() {
        // The basic insets are zeroed so the basic layout adds no gaps of its own. tabInsets and
        // tabAreaInsets must be created here before applySizeScheme runs, because that method
        // writes into them in place with set.
        super.installDefaults();
        seahorseRolloverTab = -1;
        tabInsets = new Insets(0,0,0,0);
        selectedTabPadInsets = new Insets(0,0,0,0);
        tabAreaInsets = new Insets(0,0,0,0);
        contentBorderInsets = new Insets(0,0,0,0);
        // Zero overlay makes successive tab runs sit exactly maxTabHeight (or maxTabWidth) apart.
        tabRunOverlay = 0;
        // Paddings start empty on each install, so padding set on an earlier UI instance does not
        // carry over.
        tabsLeftPaddings = new ArrayList<Double>();

        SeahorseUIUtil.installBackground(tabPane, ColorUtil.TRANSPARENT_COLOR);

        // The color, font and size schemes fill the working fields that painting and layout read,
        // so they must run before the first layout.
        applyColorScheme(tabPane);
        applyFontSettings(tabPane);
        applySizeScheme(tabPane);
    }

    @Override
    protected void installListeners() {
        // The base class registers the listener returned by createMouseListener. The motion
        // listener it adds is then removed on the assumption that it is the wrapped basic
        // listener, and the wrapper is added for motion events instead. The cast works because
        // TabbedPaneMouseListener extends MouseAdapter, which implements MouseMotionListener.
        super.installListeners();
        tabPane.removeMouseMotionListener((MouseMotionListener) basicMouseListener);
        tabPane.addMouseMotionListener((MouseMotionListener) mouseListener);
    }

    @Override
    public void uninstallUI(final JComponent component) {
        laf.getPropertiesTracker().uninstall(component);
        // The wrapper is removed as a motion listener before super.uninstallUI, while the
        // mouseListener field still refers to it.
        tabPane.removeMouseMotionListener((MouseMotionListener) mouseListener);
        super.uninstallUI(component);
        basicMouseListener = null;
    }

    //---- part of tricky way to preserve basic sone custom logic (mouse pressed to extinguish part of button) -----

    @Override
    protected MouseListener createMouseListener() {
        // The basic listener is kept so the wrapper can forward presses to it and installListeners
        // can remove its motion registration.
        basicMouseListener = super.createMouseListener();
        return new TabbedPaneMouseListener(basicMouseListener);
    }

    //---- overrides with grouping -----

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        // Base property handling runs first. Then only the scheme whose property changed is
        // applied again to the source component, which is cast to JComponent.
        final PropertyChangeListener parentListener = super.createPropertyChangeListener();
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                parentListener.propertyChange(evt);
                final String prop = evt.getPropertyName();
                if ("fontScheme".equals(prop)) {
                    applyFontSettings((JComponent) evt.getSource());
                } else if ("colorSchemeGetter".equals(prop)) {
                    applyColorScheme((JComponent) evt.getSource());
                } else if ("sizeSchemeGetter".equals(prop)) {
                    applySizeScheme((JComponent) evt.getSource());
                }
            }
        };
    }

    //---- this is an part of workaround for missing v.2 rollover logic in seahorse -----

    protected void seahorseSetRolloverTab(int index) {
        // A repaint is requested only when the index actually changes, so moving within one tab
        // causes none. When it changes, the whole tab area is repainted, not just the two tabs
        // involved.
        if (seahorseRolloverTab != index) {
            seahorseRolloverTab = index;
            tabPane.repaint(calculateTabsArea());
        }
    }

    //---- painting -----

    @Override
    protected void paintTabArea(final Graphics g, final int tabPlacement, final int selectedIndex) {
        // The tab-area background is filled once, and tabs and separators are drawn over it.
        final Rectangle tabArea = calculateTabsArea();
        paintTabAreaBackground(g, tabArea);
        // Paint tab runs beginning at the back and ending at the front

        int tab;
        int run;
        final int tabCount = tabPane.getTabCount();

        // A run ends one tab before the next run's start index; for the last run it ends at the
        // final tab. Example: tabRuns = [0, 3], runCount = 2 and 5 tabs give run 1 = tabs 3..4 and
        // run 0 = tabs 0..2.
        for (run = runCount - 1; run >= 0; run--) {
            final int startTabIdx = tabRuns[run];
            int nextLineStartTab = 0;
            if (run < runCount - 1) {
                nextLineStartTab = tabRuns[run + 1];
            }
            int endTabIdx;
            if (nextLineStartTab != 0) {
                endTabIdx = nextLineStartTab - 1;
            } else {
                endTabIdx = tabCount - 1;
            }

            // Paint single tabs belonging to current tab block
            for (tab = startTabIdx; tab <= endTabIdx; tab++) {
                // Hidden tabs get neither separators nor content.
                if (!hiddenTabs.contains(tab)) {
                    Rectangle tabRect = rects[tab];
                    
                    // A separator is drawn at each tab's left edge, below the top border strip. A
                    // right-edge separator is added only when the following tab has a positive
                    // padding, because padding leaves a gap instead of the next tab's own left
                    // line.
                    paintVerticalSeparatorBorder(g, tabRect.x, tabRect.y + topBorderInset, tabRect.height - topBorderInset);
                    if (getHorizontalTabLeftPadding(tab + 1) > 0) {
                        paintVerticalSeparatorBorder(g, tabRect.x + tabRect.width, tabRect.y + topBorderInset, tabRect.height - topBorderInset);
                    }
                    // The content is painted inside the rectangle, shifted right by the separator
                    // thickness and down by the top border, so it never covers those lines; this
                    // matches the tabInsets set in applySizeScheme.
                    paintTab(g, tab, tabRect.x + borderThicknessPx, tabRect.y + topBorderInset, tabRect.width - borderThicknessPx, tabRect.height - topBorderInset);
                }
            }

            // A closing separator follows the run's last tab only when more than the line
            // thickness is left before the area's right edge, where the area's own right border is
            // drawn.
            final Rectangle tabRect = rects[endTabIdx];
            
            if (tabRect.x + tabRect.width + borderThicknessPx < tabArea.x + tabArea.width) {
                paintVerticalSeparatorBorder(g, tabRect.x + tabRect.width, tabRect.y + topBorderInset, tabRect.height - topBorderInset);
            }
            // The top border strip spans the area width minus the right border, at the y of the
            // run's first tab.
            if (topBorderInset > 0) {
                paintHorisontalSeparatorBorder(g, tabArea.x, rects[startTabIdx].y, tabArea.width - borderThicknessPx, topBorderInset);
            }
        }
        // The right border of the whole tab area sits inside the tabAreaInsets.right reserved by
        // applySizeScheme. It runs between the top and bottom border strips.
        paintVerticalSeparatorBorder(g, tabArea.x + tabArea.width - borderThicknessPx, tabArea.y + topBorderInset, tabArea.height - bottomBorderInset - topBorderInset);
        if (bottomBorderInset > 0) {
            paintHorisontalSeparatorBorder(g, tabArea.x, tabArea.y + tabArea.height - bottomBorderInset, tabArea.width - borderThicknessPx, bottomBorderInset);
        }
    }

    protected void paintVerticalSeparatorBorder(final Graphics g, final int x, final int y, final int h) {
        g.setColor(lineColor);
        g.fillRect(x, y, borderThicknessPx, h);
    }
    protected void paintHorisontalSeparatorBorder(final Graphics g, final int x, final int y, final int w, final int thickness) {
        g.setColor(lineColor);
        g.fillRect(x, y, w, thickness);
    }

    /**
     * Starts from the pane bounds inside its insets and narrows them to the tab strip for the
     * current placement, using runCount, maxTabWidth and maxTabHeight. The result is only
     * meaningful after a layout pass.
     */
    public Rectangle calculateTabsArea() {
        final int width = tabPane.getWidth();
        final int height = tabPane.getHeight();
        final Insets insets = tabPane.getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = width - insets.right - insets.left;
        int h = height - insets.top - insets.bottom;

        final int tabPlacement = tabPane.getTabPlacement();
        switch (tabPlacement) {
            case LEFT:
                w = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
                break;
            case RIGHT:
                w = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
                x += width - w;
                break;
            case BOTTOM:
                h = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
                y += height - h;
                break;
            case TOP:
            default:
                // TOP and any unknown placement keep the strip at the top with the full inner
                // width.
                h = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
                break;
        }
        return new Rectangle(x, y, w, h);
    }

    protected void paintTabAreaBackground(Graphics g, Rectangle tabArea) {
        // The fill uses the header scheme background and covers the whole strip, including space
        // to the right of the last tab.
        g.setColor(colorScheme.getHeaderColorScheme().getBackgroundColor());
        g.fillRect(tabArea.x, tabArea.y, tabArea.width, tabArea.height);
    }

    protected void paintTab(final Graphics g, final int tabIndex, final int x, final int y, final int w, final int h) {
        final boolean selected;
        final boolean hasFocus;
        final boolean rollover;
        // Only tabs without a tab component are stamped here; a tab that has a tab component gets
        // nothing painted by this method.
        if (tabPane.getTabComponentAt(tabIndex) == null) {
            selected = tabPane.getSelectedIndex() == tabIndex;
            // The renderer reports focus only for the selected tab, and only while the pane itself
            // has focus.
            hasFocus = tabPane.hasFocus() && selected;
            rollover = (tabIndex == seahorseRolloverTab);

            tabRendererComponent.setEnabled(tabPane.isEnabledAt(tabIndex));
            tabRendererComponent.setIcon(getIconForTab(tabIndex));
            tabRendererComponent.setText(tabPane.getTitleAt(tabIndex));

            tabRendererComponent.getModel().setRollover(rollover);
            tabRendererComponent.setSelected(selected);
            tabRendererComponent.setHasFocus(hasFocus);
            // The renderer is sized to the rectangle already reduced by the separator insets.
            tabRendererComponent.setSize(w, h);

            // A per-tab background override from a CustomTabbedPane is resolved against the look
            // and feel. The previous background is restored after painting so later tabs use the
            // scheme background.
            final ResourceGetter<Color> overriddenBackground =
                    tabPane instanceof CustomTabbedPane ? ((CustomTabbedPane) tabPane).getBackgroundResourceGetterAt(tabIndex) : null;
            Color oldBackground = null;
            if (overriddenBackground != null) {
                oldBackground = tabRendererComponent.getBackground();
                tabRendererComponent.setBackground(LAFUtil.resolve(laf, overriddenBackground));
            }

            // The renderer paints at its own origin, so the graphics origin is moved to the tab's
            // corner and then restored.
            g.translate(x, y);
            tabRendererComponent.paint(g);
            g.translate(-x, -y);

            if (overriddenBackground != null) {
                tabRendererComponent.setBackground(oldBackground);
            }
        }
    }

    //---- overridden configuration -----

    @Override
    protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected) {
        // Zero shift keeps selected and unselected labels at the same position.
        return 0;
    }

    @Override
    protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
        return 0;
    }

    /**
     * Nothing is drawn around the content area; the only lines come from paintTabArea.
     */
    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        //no paint
    }

    @Override
    protected boolean shouldPadTabRun(int tabPlacement, int run) {
        // Runs are not stretched to full width, so tabs keep their preferred widths plus any left
        // padding.
        return false;
    }

    @Override
    protected boolean shouldRotateTabRuns(int tabPlacement) {
        // Runs keep the order computed in layout and are not rotated to bring the selected run
        // forward.
        return false;
    }

    /**
     * A hidden tab measures 0. Otherwise the width is the tab insets (left = borderThicknessPx,
     * right = 0) plus the preferred width of the tab component or of the renderer set to the tab's
     * icon and title. Example: thickness 1 and a renderer preferred width of 80 give 81.
     */
    @Override
    protected int calculateTabWidth(final int tabPlacement, final int tabIndex, final FontMetrics metrics) {
        int width = 0;
        if (!hiddenTabs.contains(tabIndex)) {
            final Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
            width += (tabInsets.left + tabInsets.right);
            
            final Component tabComponent = tabPane.getTabComponentAt(tabIndex);        
            if (tabComponent != null) 
                width += tabComponent.getPreferredSize().width;
            else {
                final Icon icon = getIconForTab(tabIndex);
                final String title = tabPane.getTitleAt(tabIndex);
                // This leaves the renderer holding this tab's icon and text; paintTab sets them
                // again before painting.
                tabRendererComponent.setIcon(icon);
                tabRendererComponent.setText(title);
                width += tabRendererComponent.getPreferredSize().width;
            }
        }
        return width;
    }

    /**
     * A hidden tab measures 0. A tab with a tab component takes exactly that component's preferred
     * height, with no insets added. Any other tab measures the top and bottom insets plus the
     * header height from the size scheme in pixels. Example: topBorderInset 1 and a header height
     * that converts to 24 give 25.
     */
    @Override
    protected int calculateTabHeight(final int tabPlacement, final int tabIndex, final int fontHeight) {
        int height = 0;
        if (!hiddenTabs.contains(tabIndex)) {            
            final Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
            height += tabInsets.top + tabInsets.bottom;
            Component tabComponent = tabPane.getTabComponentAt(tabIndex);
            if (tabComponent != null) 
                height = tabComponent.getPreferredSize().height;
            else {
                final int buttonHeight = laf.getFontSizeResolver().convertFontSizeToPixels(resolveSizeScheme(tabPane).getHeaderSizeScheme().getHeight());
                height += buttonHeight;
            }
        }                
        return height;
    }

    //---- resolving overridable schemes from client properties, applying on changes -----

    protected TabbedPaneColorScheme resolveColorScheme(final JComponent component) {
        ResourceGetter<TabbedPaneColorScheme> colorSchemeGetter = null;
        if (component instanceof CustomTabbedPane) {
            colorSchemeGetter = ((CustomTabbedPane) component).getColorSchemeGetter();
            
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = SeahorseTabbedPaneDefaults.TABBED_PANE_COLOR_SCHEME_GETTER;
        } 
        
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    /**
     * Unlike the color and size schemes, font settings are taken as they are, without resolving
     * through the look and feel.
     */
    protected FontSettings resolveFontSettings(final JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomTabbedPane) {
            fontSettings = ((CustomTabbedPane) component).getFontSettings();
        }
        return fontSettings == null ? SeahorseTabbedPaneDefaults.DEFAULT_TABBED_PANE_FONT_SETTINGS : fontSettings;
    }

    protected TabbedPaneSizeScheme resolveSizeScheme(final JComponent component) {
        ResourceGetter<TabbedPaneSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomTabbedPane) {
            sizeSchemeGetter = ((CustomTabbedPane) component).getSizeSchemeGetter();
        } 
        if (sizeSchemeGetter == null){            
            sizeSchemeGetter = SeahorseTabbedPaneDefaults.TABBED_PANE_SIZE_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * Caches the scheme and separator color and gives the renderer the button color scheme,
     * wrapped in a FixedResourceGetter, then repaints. Layout is not affected.
     */
    protected void applyColorScheme(final JComponent component){
        colorScheme = resolveColorScheme(component);
        lineColor = colorScheme.getHeaderColorScheme().getSeparatorColorScheme().getForegroundColor();
        tabRendererComponent.setColorSchemeGetter(new FixedResourceGetter<>(colorScheme.getButtonColorScheme()));
        component.repaint();
    }

    /**
     * The pane gets the resolved font and the renderer gets the same settings, so measured and
     * painted text match. invalidate marks the sizes for recomputation.
     */
    protected void applyFontSettings(final JComponent component) {
        final FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
        tabRendererComponent.setFontSettings(fontSettings);
        component.invalidate();
    }

    /**
     * Converts the border thickness to pixels and derives the top and bottom border insets from
     * it.
     */
    protected void applySizeScheme(final JComponent component) {
        final TabbedPaneSizeScheme sizeScheme = resolveSizeScheme(component);
        borderThicknessPx = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getHeaderSizeScheme().getBorderThickness());
        if (sizeScheme.getHeaderSizeScheme().isDrawTopBorder()) {
            topBorderInset = borderThicknessPx;
        } else {
            topBorderInset = 0;
        }
        if (sizeScheme.getHeaderSizeScheme().isDrawBottomBorder()) {
            bottomBorderInset = borderThicknessPx;
        } else {
            bottomBorderInset = 0;
        }
        // Sets tabInsets to (top = topBorderInset, left = borderThicknessPx) and tabAreaInsets to
        // (bottom = bottomBorderInset, right = borderThicknessPx). Example: thickness 1 with only
        // a top border gives (1,1,0,0) and (0,0,0,1). Layout reads these back through getTabInsets
        // and getTabAreaInsets.
        tabInsets.set(topBorderInset, borderThicknessPx, 0, 0);
        tabAreaInsets.set(0, 0, bottomBorderInset, borderThicknessPx);        
        tabRendererComponent.setSizeSchemeGetter(new FixedResourceGetter<>(sizeScheme.getButtonSizeScheme()));
        // Layout runs immediately so tab rectangles reflect the new sizes.
        component.doLayout();
    }

    //---- go away... -----

    @Override
    protected void setRolloverTab(final int index) {
        // Only -1 is accepted without error, because rollover is kept in seahorseRolloverTab.
        if (index != -1) {
            throw new IllegalStateException("Must not be called");
        }
    }

    @Override
    protected int getRolloverTab() {
        // Rollover must be read from seahorseRolloverTab instead.
        throw new IllegalStateException("Must not be called");
    }

    //---- killed -----

    @Override
    protected void paintTab(final Graphics g, final int tabPlacement, final Rectangle[] rects, final int tabIndex,
                            final Rectangle iconRect, final Rectangle textRect) {
        // Tabs are painted only through the six-argument paintTab called from paintTabArea, so any
        // path that reaches this overload fails.
        throw new IllegalStateException("Must not be called");
    }

    //---- even here: force reset of input always-zero internal coordinate adjustments -----

    @Override
    protected Insets getTabAreaInsets(final int tabPlacement) {
        // The same shared instance is returned for every placement; its sides are not remapped
        // when tabs are on the left, right or bottom.
        return tabAreaInsets;
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Uses the layout below, which adds hidden tabs, horizontal padding and single-row mode.
        return new SeahorseTabbedPaneLayout();
    }

    //---- eradicate bizarre functional -----

    protected int seahorseTabForCoordinate(final int x, final int y) {
        final int tabCount = tabPane.getTabCount();

        if (rects.length < tabCount) {
            return -1;
        }
        for (int i = 0; i < tabCount; i++) {
            if (rects[i].contains(x, y) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the part of the first row to the right of its last tab. It starts from the tab area
     * without its insets and border strips, then cuts off everything up to the right edge, plus
     * one line thickness, of tabs whose y is 0. Example: area x 0, width 500, thickness 1 and tabs
     * ending at 300 give x 301 and width 198.
     */
    public Rectangle getFreeFirstRowAreaRect() {
        Rectangle result = calculateTabsArea();
        result.x += tabAreaInsets.left;
        result.y += tabAreaInsets.top + topBorderInset;
        result.width -= tabAreaInsets.left + tabAreaInsets.right;
        result.height -= tabAreaInsets.top + tabAreaInsets.bottom + bottomBorderInset;
        
        int lastX = result.x;
        final int tabCount = tabPane.getTabCount();
        if (rects.length >= tabCount) {
            for (int i = 0; i < tabCount; i++) {
                // For those tabs the height becomes their height minus the top offset, so the
                // result stays within the first row.
                if (rects[i].y == 0) {
                    result.height = rects[i].height - result.y;
                    lastX = Math.max(lastX, rects[i].x + rects[i].width + borderThicknessPx);
                }
            }
        }
        if (lastX > result.x) {
            result.width -= (lastX - result.x);
            result.x = lastX;
        }
        return result;
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    //---- custom component for painting -----

    protected static class TabRendererComponent extends CustomToggleButton {
        private boolean hasFocus;

        public void setHasFocus(final boolean hasFocus) {
            this.hasFocus = hasFocus;
        }

        /**
         * The renderer is not in the component tree, so it reports the flag set by paintTab
         * instead of real focus ownership.
         */
        @Override
        public boolean hasFocus() {
            return hasFocus;
        }
    }

    //---- mechanism for extinction of a part of basic logic defined in mousePressed -----

    protected class TabbedPaneMouseListener extends MouseAdapter {

        /**
         * The basic listener receives only presses; releases, clicks, drags and its own rollover
         * handling are not forwarded and do nothing here.
         */
        private final MouseListener mousePressedListener;

        protected TabbedPaneMouseListener(final MouseListener mousePressedListener) {
            this.mousePressedListener = mousePressedListener;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The armed flag on the pane is raised only while the basic press handling runs and is
            // cleared right after it.
            SeahorseTabbedPaneSupport.setArmed(tabPane, true);
            mousePressedListener.mousePressed(e);
            SeahorseTabbedPaneSupport.setArmed(tabPane, false);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            setRolloverTabFromMouseEvent(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the pane clears the rollover.
            seahorseSetRolloverTab(-1);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            setRolloverTabFromMouseEvent(e);
        }

        protected void setRolloverTabFromMouseEvent(final MouseEvent e) {
            // Maps the pointer to a tab index, or to -1 between tabs or before layout, and updates
            // the rollover only when that index changes.
            seahorseSetRolloverTab(seahorseTabForCoordinate(e.getX(), e.getY()));
        }

    } 

    /**
     * Follows the basic tab-run calculation with three changes: the hidden tabs are refreshed
     * first, single-row mode removes the wrap limit, and horizontal tabs can be shifted by their
     * left padding.
     */
    protected class SeahorseTabbedPaneLayout extends TabbedPaneLayout {
        @Override
        @SuppressWarnings("fallthrough")
        protected void calculateTabRects(int tabPlacement, int tabCount) {
            // Must run before any width or height is measured so that calculateTabWidth and
            // calculateTabHeight see the current hidden set.
            findHiddenTabs();
            FontMetrics metrics = getFontMetrics();
            Dimension size = tabPane.getSize();
            // In single-row mode the bounds are set to Short.MAX_VALUE (32767) in both directions,
            // so returnAt is practically never reached and every tab stays in run 0.
            if (isSingleRowMode()) {
                size.setSize(Short.MAX_VALUE, Short.MAX_VALUE);
            }
            Insets insets = tabPane.getInsets();
            Insets tabAreaInsets = getTabAreaInsets(tabPlacement);
            int fontHeight = metrics.getHeight();
            int selectedIndex = tabPane.getSelectedIndex();
            int tabRunOverlay;
            int i, j;
            int x, y;
            int returnAt;
            boolean verticalTabRuns = (tabPlacement == LEFT || tabPlacement == RIGHT);
            boolean leftToRight = tabPane.getComponentOrientation().isLeftToRight();

            // Calculate bounds within which a tab run must fit
            switch (tabPlacement) {
                case LEFT:
                    // Calculate tab width
                    maxTabWidth = calculateMaxTabWidth(tabPlacement);
                    // Tabs start at the pane insets plus the tab-area insets. returnAt is the far
                    // limit at which a tab wraps to a new run.
                    x = insets.left + tabAreaInsets.left;
                    y = insets.top + tabAreaInsets.top;
                    returnAt = size.height - (insets.bottom + tabAreaInsets.bottom);
                    break;
                case RIGHT:
                    // Calculate tab width
                    maxTabWidth = calculateMaxTabWidth(tabPlacement);
                    x = size.width - insets.right - tabAreaInsets.right - maxTabWidth;
                    y = insets.top + tabAreaInsets.top;
                    returnAt = size.height - (insets.bottom + tabAreaInsets.bottom);
                    break;
                case BOTTOM:
                    // Calculate tab height
                    maxTabHeight = calculateMaxTabHeight(tabPlacement);
                    x = insets.left + tabAreaInsets.left;
                    y = size.height - insets.bottom - tabAreaInsets.bottom - maxTabHeight;
                    returnAt = size.width - (insets.right + tabAreaInsets.right);
                    break;
                case TOP:
                default:
                    // Calculate tab height
                    maxTabHeight = calculateMaxTabHeight(tabPlacement);
                    x = insets.left + tabAreaInsets.left;
                    y = insets.top + tabAreaInsets.top;
                    returnAt = size.width - (insets.right + tabAreaInsets.right);
                    break;

            }
            // The local copy comes from getTabRunOverlay and shadows the field, which
            // installDefaults sets to 0.
            tabRunOverlay = getTabRunOverlay(tabPlacement);

            runCount = 0;
            selectedRun = -1;

            // With no tabs, runCount stays 0 and selectedRun stays -1, so painting loops over no
            // runs.
            if (tabCount == 0) {
                return;
            }

            // The total of all tab widths, hidden tabs counting 0, gives the leftover width that
            // padding fractions share.
            int totalTabWidth = 0;
            for (i = 0; i < tabCount; i++) {
                totalTabWidth += calculateTabWidth(tabPlacement, i, metrics);

            }
            // Run through tabs and partition them into runs
            Rectangle rect;
            for (i = 0; i < tabCount; i++) {
                rect = rects[i];
                if (!verticalTabRuns) {
                    // Horizontal tabs are being laid out
                    if (i > 0) {                        
                        // Each horizontal tab starts at the previous tab's right edge plus its
                        // padding fraction times (pane width - total - 1), truncated to int.
                        // Example: width 600, total 400, padding 0.5 gives 99. The pane width is
                        // used even in single-row mode, and a negative leftover pulls tabs left.
                        rect.x = rects[i - 1].x + rects[i - 1].width + (int) ((tabPane.getWidth() - totalTabWidth - 1) * getHorizontalTabLeftPadding(i));                        
                    } else {
                        // The first tab opens run 0 and resets the running maximum width.
                        tabRuns[0] = 0;
                        runCount = 1;
                        maxTabWidth = 0;
                        rect.x = x;
                    }
                    rect.width = calculateTabWidth(tabPlacement, i, metrics);
                    maxTabWidth = Math.max(maxTabWidth, rect.width);

                    // Never move a TAB down a run if it is in the first column.
                    // Even if there isn't enough room, moving it to a fresh
                    // line won't help.
                    if (rect.x != x && rect.x + rect.width > returnAt) {
                        // tabRuns is grown before a new run index is written past its end.
                        if (runCount > (tabRuns.length - 1)) {
                            expandTabRunsArray();
                        }
                        tabRuns[runCount] = i;
                        runCount++;
                        rect.x = x;
                    }
                    // Initialize y position in case there's just one run
                    rect.y = y;
                    // Every horizontal tab takes the common maxTabHeight, so rows line up.
                    rect.height = maxTabHeight;
                } else {
                    // Vertical tabs are being laid out
                    if (i > 0) {
                        // Vertical tabs stack directly with no padding gaps.
                        rect.y = rects[i - 1].y + rects[i - 1].height;
                    } else {
                        tabRuns[0] = 0;
                        runCount = 1;
                        maxTabHeight = 0;
                        rect.y = y;
                    }
                    rect.height = calculateTabHeight(tabPlacement, i, fontHeight);
                    maxTabHeight = Math.max(maxTabHeight, rect.height);

                    // Never move a TAB over a run if it is in the first run.
                    // Even if there isn't enough room, moving it to a fresh
                    // column won't help.
                    if (rect.y != y && rect.y + rect.height > returnAt) {
                        if (runCount > (tabRuns.length - 1)) {
                            expandTabRunsArray();
                        }
                        tabRuns[runCount] = i;
                        runCount++;
                        rect.y = y;
                    }
                    // Initialize x position in case there's just one column
                    rect.x = x;
                    rect.width = maxTabWidth;
                }
                // Tracks the run holding the selected tab; with one run this is final, otherwise
                // it is recomputed after normalizing.
                if (i == selectedIndex) {
                    selectedRun = runCount - 1;
                }
            }

            // With several runs, normalizeTabRuns may move tabs between runs, so the selected run
            // is found again. Rotation is disabled by shouldRotateTabRuns.
            if (runCount > 1) {
                // Re-distribute tabs in case last run has leftover space
                normalizeTabRuns(tabPlacement, tabCount, verticalTabRuns ? y : x, returnAt);

                selectedRun = getRunForTab(tabCount, selectedIndex);

                // Rotate run array so that selected run is first
                if (shouldRotateTabRuns(tabPlacement)) {
                    rotateTabRuns(tabPlacement, selectedRun);
                }
            }


            // Step through runs from back to front to calculate
            // tab y locations and to pad runs appropriately
            for (i = runCount - 1; i >= 0; i--) {
                int start = tabRuns[i];
                // For the last run the lookup wraps to tabRuns[0], which is 0, so the run ends at
                // the final tab. Example: tabRuns [0, 3] and 5 tabs give run 1 = 3..4.
                int next = tabRuns[i == (runCount - 1) ? 0 : i + 1];
                int end = (next != 0 ? next - 1 : tabCount - 1);
                if (!verticalTabRuns) {
                    for (j = start; j <= end; j++) {
                        rect = rects[j];
                        rect.y = y;
                        rect.x += getTabRunIndent(tabPlacement, i);
                    }
                    if (shouldPadTabRun(tabPlacement, i)) {
                        padTabRun(tabPlacement, start, end, returnAt);
                    }
                    // Runs are placed from last to first, so with TOP placement the last run sits
                    // at the outer edge and run 0 is nearest the content. With zero overlay each
                    // run moves a full maxTabHeight.
                    if (tabPlacement == BOTTOM) {
                        y -= (maxTabHeight - tabRunOverlay);
                    } else {
                        y += (maxTabHeight - tabRunOverlay);
                    }
                } else {
                    for (j = start; j <= end; j++) {
                        rect = rects[j];
                        rect.x = x;
                        rect.y += getTabRunIndent(tabPlacement, i);
                    }
                    if (shouldPadTabRun(tabPlacement, i)) {
                        padTabRun(tabPlacement, start, end, returnAt);
                    }
                    if (tabPlacement == RIGHT) {
                        x -= (maxTabWidth - tabRunOverlay);
                    } else {
                        x += (maxTabWidth - tabRunOverlay);
                    }
                }
            }

            // Pad the selected tab so that it appears raised in front
            padSelectedTab(tabPlacement, selectedIndex);

            // if right to left and tab placement on the top or
            // the bottom, flip x positions and adjust by widths
            if (!leftToRight && !verticalTabRuns) {
                // Right-to-left horizontal layouts are mirrored about the right margin, so each
                // tab's right edge lands where its left edge was.
                int rightMargin = size.width
                        - (insets.right + tabAreaInsets.right);
                for (i = 0; i < tabCount; i++) {
                    rects[i].x = rightMargin - rects[i].x - rects[i].width;
                }
            }
        }

        @Override
        protected Dimension calculateSize(boolean minimum) {
            // In single-row mode, layout info is refreshed first so the hidden set is current, and
            // the preferred width grows to at least the sum of all tab widths.
            final Dimension size = super.calculateSize(minimum);
            if (isSingleRowMode()) {
                calculateLayoutInfo();
                size.width = Math.max(size.width, calcSingleRowTabAreaWidth(tabPane.getTabPlacement()));
            }
            return size;
        }
        
        /**
         * Only a CustomTabbedPane can request single-row mode; any other pane wraps as usual.
         */
        protected boolean isSingleRowMode() {
            boolean tabsInSingleRow = false;
            if (tabPane instanceof CustomTabbedPane) {
                tabsInSingleRow = ((CustomTabbedPane) tabPane).isSingleRowLayout();
            }
            return tabsInSingleRow;
        }

        /**
         * A plain sum of tab widths; pane insets and tab-area insets are not added.
         */
        protected int calcSingleRowTabAreaWidth(final int tabPlacement) {
            final FontMetrics metrics = getFontMetrics();
            final int tabCount = tabPane.getTabCount();
            int width = 0;
            for (int i = 0; i < tabCount; i++) {
                width += calculateTabWidth(tabPlacement, i, metrics);
            }
            return width; 
        }
    }

    //---------------- custom ----------------

    public void setHorizontalTabLeftPadding(int tabIndex, double padding) {
        // An index past the last tab is ignored, so padding can only be set for existing tabs.
        if (tabIndex > tabPane.getTabCount() - 1) {
            return;
        }
        // Missing entries are filled with 0.0 up to the index. Example: with one entry, setting
        // index 3 adds zeros at 1..3 and then stores the value at 3. Paddings follow positions,
        // not tabs, and no layout or repaint is triggered here.
        if (tabIndex >= tabsLeftPaddings.size()) {
            // append zero paddings up to the requested index
            for (int i = tabsLeftPaddings.size(); i <= tabIndex; i++) {
                tabsLeftPaddings.add(i, 0.0);
            }
        }
        tabsLeftPaddings.set(tabIndex, padding);
    }

    /**
     * Indices beyond the list read as 0, meaning no gap.
     */
    protected double getHorizontalTabLeftPadding(final int i) {
        return tabsLeftPaddings.size() > i ? tabsLeftPaddings.get(i) : 0.0;
    }

}
