/*
 * Renders a tree of HeatMapNode values as nested rectangles, laid out by a SplitStrategy
 * (squarified by default) and coloured per leaf by a HeatmapColorProvider. paintComponent sizes
 * the root to the component on every paint. paintMainArea then redraws a cached image only when
 * cacheDirty is set or the size changes, and the hover border, group labels, Shift-held group
 * outline and tooltip are painted over it. Mouse motion picks the active leaf and group,
 * subscribes an InstrumentAgent to the leaf's label and repaints only the changed region plus the
 * tooltip area. Clicks run the configured LeftClickAction, zoom into a group with Shift held, or
 * open a zoom menu on right click; a shared popup listener freezes hover state while a menu is
 * open.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeatMapSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

public class HeatMap extends JComponent {

    /**
     * Horizontal padding around a group label's background box; it is also subtracted from the
     * node width when deciding whether the label must be shortened.
     */
    private static final int BORDER_FOR_FONT = 5;
    /**
     * Number of characters dropped to make room for "..." when a group label is too wide; a fitted
     * length of this many characters or fewer hides the label entirely.
     */
    private static final int MAX_NUM_CHAR = 3;
    /**
     * Vertical padding of the group label background, and the width margin a leaf label must leave
     * to be drawn.
     */
    private static final int INSET = 4;

    /**
     * Lower bound for the tooltip's y position, applied in calculateToolTipLocation in addition to
     * the displayed root's top.
     */
    private int topInset;
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    /**
     * The full tree; displayedRoot is the same node unless a zoom has replaced it with a subtree.
     */
    private HeatMapNode root;
    private HeatMapNode displayedRoot;
    /**
     * Hovered leaf, or null; it drives the hover border, the tooltip position and the instrument
     * subscription.
     */
    private HeatMapNode activeLeaf;
    /**
     * Hovered non-leaf child of the displayed root; it is outlined only while Shift is held.
     */
    private HeatMapNode activeGroup;

    private final SplitStrategy strategy;
    private final HeatMapToolTip toolTip;

    private final JTree treeView;
    /**
     * Filled once by initWidths and indexed by bold point size, holding the width of 'W' and the
     * line height; entries below index 10 stay zero.
     */
    private int[] fontWidths;
    private int[] fontHeights;

    /**
     * True while the full root is shown, false after zoom; zoom calls unzoom first, so each zoom
     * starts from the full root.
     */
    private boolean zoomEnabled = true;

    /**
     * Tracks whether Shift is held, as reported by KeyHandler; it turns a left click into a zoom
     * and enables the group outline.
     */
    private boolean shiftStatus;
    /**
     * Starts at 1x1, so the size mismatch on the first paint always triggers a full rebuild.
     */
    private BufferedImage cachedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    /**
     * Set whenever the displayed root changes or a forced repaint is requested; paintMainArea
     * clears it once it has rebuilt the image.
     */
    private boolean cacheDirty;
    /**
     * While true, mouseMoved and mouseExited return early, so the hover state stays on the node
     * the popup was opened for even when the pointer moves onto the menu.
     */
    private boolean popupVisible;
    /**
     * Area where the tooltip was last placed; null when there is no active leaf.
     */
    private Rectangle toolTipRect;

    /**
     * Shared by the left-click menu and the zoom menu, and removed from each menu as it hides, so
     * every show must add it again.
     */
    private final PopupMenuListener popupListener = new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            popupVisible = true;
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            popupVisible = false;
            ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    };

    private HeatMapColorScheme colorScheme;
    private HeatMapSizeScheme sizeScheme;
    private HeatmapColorProvider colorProvider;
    private FontSizeResolver fontSizeResolver;

    private LeftClickAction leftClickAction;

    public HeatMap(ContextDescriptor cd, HeatMapNode root, HeatMapToolTip toolTip, JTree treeView) {
        // Uses squarified splitting when no strategy is given.
        this(cd, root, toolTip, new SplitSquarified(), treeView);
    }

    public HeatMap(ContextDescriptor cd, HeatMapNode root, HeatMapToolTip toolTip, SplitStrategy strategy,
                   JTree treeView) {
        this.cd = cd;
        instrumentAgent = new InstrumentAgent(cd);
        // When data for the subscribed symbol changes, the tooltip is resized and its old and new
        // areas are repainted.
        instrumentAgent.setListener(e -> {
            toolTip.updateToolTipSize();
            repaintToolTip();
        });

        this.toolTip = toolTip;
        this.strategy = strategy;
        this.treeView = treeView;

        // Needs a non-null root; it runs before updateUI, which expects displayedRoot and toolTip
        // to exist, and updateUI must run before any paint because it assigns colorScheme,
        // sizeScheme and colorProvider.
        setRoot(root);
        addMouseListener(new MouseClickListener());
        addMouseMotionListener(new MouseMotionHandler());
        addKeyListener(new KeyHandler());

        updateUI();
    }

    /**
     * Fluent setters share the single leftClickAction field, so the last one called wins; with
     * none set, a plain left click does nothing.
     */
    public HeatMap withLeftClickAction(LeftClickAction action) {
        this.leftClickAction = action;
        return this;
    }

    public HeatMap withLeftClickTrade() {
        this.leftClickAction = (String symbol, MouseEvent click) -> {
            ActionRegistry.executeAction(cd, SymbolActionItem.TRADE, symbol);
        };
        return this;
    }

    public HeatMap withLeftClickMenu() {
        // Builds a symbol action menu for the clicked leaf and attaches popupListener so that
        // hovering stays frozen while the menu is open.
        this.leftClickAction = (String symbol, MouseEvent click) -> {
            ActionContext ctx = new ActionContext(cd, ActionGroup.SYMBOL, null, symbol, null, click);
            JPopupMenu popup = ActionRegistry.createActionMenu(ctx);
            popup.addPopupMenuListener(popupListener);
            PopupHelperUtil.showBottomPopupMenu(click, popup);
        };
        return this;
    }

    /**
     * Listeners are kept in JComponent's listenerList and fired after leftClickAction, with the
     * leaf label as the action command.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    protected void fireActionPerformed(ActionEvent event) {
        for (ActionListener listener : listenerList.getListeners(ActionListener.class))
            listener.actionPerformed(event);
    }

    /**
     * Rebuilds every look-and-feel derived field; a forced repaint is needed because leaf colours
     * are baked into cachedImage.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        fontSizeResolver = laf.getFontSizeResolver();
        sizeScheme = laf.getControlsSizeScheme().getHeatMapSizeScheme();
        colorScheme = laf.getColorScheme().getHeatMapColorScheme();
        // Maps node values in the heat map colour range onto the scheme's down, up and neutral
        // colours.
        colorProvider = new HeatmapColorProvider(SimpleValueRange.HEATMAP_NODE_COLOR_RANGE,
                colorScheme.getPricePriceDownColor(), colorScheme.getPriceUpColor(), colorScheme.getPriceNeutralColor());

        if (displayedRoot != null)
            repaint(true);
        toolTip.lookAndFeelUpdated(laf);
        repaintToolTip();
    }

    public HeatMapNode getRoot() {
        return root;
    }

    /**
     * Places the root at the top-left inner corner; its width and height are assigned later in
     * paintComponent. It does not reset zoomEnabled.
     */
    public void setRoot(HeatMapNode root) {
        Insets insets = getInsets();
        root.setX(insets.left);
        root.setY(insets.top);
        setDisplayedRoot(root);
        this.root = root;
    }

    public HeatMapNode getDisplayedRoot() {
        return displayedRoot;
    }

    /**
     * Marks the cache dirty, since the layout and cell images depend on which node is displayed.
     */
    public void setDisplayedRoot(HeatMapNode displayedRoot) {
        this.displayedRoot = displayedRoot;
        cacheDirty = true;
        repaint();
    }

    /**
     * Without force, the repaint only redraws overlays on top of the existing cached image.
     */
    public void repaint(boolean force) {
        if (force)
            cacheDirty = true;
        repaint();
    }

    public HeatMapNode getActiveLeaf() {
        return activeLeaf;
    }

    /**
     * A non-leaf argument is ignored completely. Null clears the tooltip's leaf but leaves the
     * previous subscription in place.
     */
    public void setActiveLeaf(HeatMapNode activeLeaf) {
        if (activeLeaf == null || activeLeaf.isLeaf()) {
            this.activeLeaf = activeLeaf;
            toolTip.activeLeafUpdated(activeLeaf);
            if (activeLeaf != null)
                instrumentAgent.setSubscription(Collections.singleton(activeLeaf.getLabel()));
        }
    }

    public HeatMapNode getActiveGroup() {
        return activeGroup;
    }

    /**
     * A leaf cannot be a group, so passing one clears the active group.
     */
    public void setActiveGroup(HeatMapNode activeGroup) {
        if (activeGroup != null && activeGroup.isLeaf()) {
            this.activeGroup = null;
        } else {
            this.activeGroup = activeGroup;
        }
    }

    /**
     * Clears the hover leaf because its coordinates belong to the old layout, copies the root's
     * origin onto dest and shows it; the cache is rebuilt on the next paint.
     */
    public void zoom(HeatMapNode dest) {
        unzoom();

        if (zoomEnabled) {
            setActiveLeaf(null);
            setNewDimensions(dest);
            setDisplayedRoot(dest);
            zoomEnabled = false;
        }
    }

    /**
     * Restores the full root only when currently zoomed; otherwise it does nothing.
     */
    public void unzoom() {
        if (!zoomEnabled) {
            setDisplayedRoot(getRoot());
            zoomEnabled = true;
        }
    }

    private void setNewDimensions(HeatMapNode dest) {
        dest.setX(getRoot().getX());
        dest.setY(getRoot().getY());
        dest.setHeight(getRoot().getWidth());
        dest.setHeight(getRoot().getHeight());
    }

    /**
     * Used only as the minimum top edge when placing the tooltip.
     */
    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    /**
     * Keeps the displayed root aligned with the content area. For example, with a 2-pixel border
     * replaced by a 5-pixel one, x goes 2 → 0 → 5 and width goes w → w+4 → w-6. displayedRoot must
     * already be set.
     */
    @Override
    public void setBorder(Border border) {
        Insets insets = getInsets();
        displayedRoot.setDimension(displayedRoot.getX() - insets.left, displayedRoot.getY() - insets.top,
                displayedRoot.getWidth() + insets.left + insets.right,
                displayedRoot.getHeight() + insets.top + insets.bottom);
        super.setBorder(border);
        insets = getInsets();
        displayedRoot.setDimension(displayedRoot.getX() + insets.left, displayedRoot.getY() + insets.top,
                displayedRoot.getWidth() - insets.left - insets.right,
                displayedRoot.getHeight() - insets.top - insets.bottom);
    }

    /**
     * Resizes the tree to the component on every paint. The 3-pixel margin leaves room for
     * outlines drawn at +1 offsets and fills that extend 3 pixels; for example, a 400x300
     * component with no insets gives a 397x297 root.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getSize().width, height = getSize().height;
        Insets insets = getInsets();
        int border = 3;
        root.setDimension(root.getX(), root.getY(), width - border - insets.left - insets.right,
                height - border - insets.top - insets.bottom);
        // When zoomed, the displayed subtree gets the same area as the root, so it fills the whole
        // view.
        if (!root.equals(displayedRoot)) {
            displayedRoot.setDimension(displayedRoot.getX(), displayedRoot.getY(),
                    width - border - insets.left - insets.right,
                    height - border - insets.top - insets.bottom);
        }
        // Paint order matters: cached cells first, then the hover border, group labels, the Shift
        // outline, and the tooltip last so it sits above everything else.
        paintMainArea(g);
        if (activeLeaf != null)
            reveal(g, activeLeaf);
        drawLabels(g, displayedRoot);

        if (shiftStatus && activeGroup != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(colorScheme.getActiveAreaBorderColor());
            g2.setStroke(new BasicStroke(fontSizeResolver.convertFontSizeToPixels(sizeScheme.getWatchListSeparator())));
            g2.drawRect(activeGroup.getX() + 1, activeGroup.getY() + 1, activeGroup.getWidth(), activeGroup.getHeight());
        }

        if (toolTipRect != null)
            toolTip.paint(g.create(toolTipRect.x, toolTipRect.y, toolTipRect.width, toolTipRect.height));
    }

    /**
     * Layout is recalculated only when the cache is rebuilt, and the image is reallocated only on
     * a size change. The area is filled with the neutral colour first; if draw reports that no
     * leaf was drawn, the filled area is cleared.
     */
    private void paintMainArea(Graphics g) {
        int width = getSize().width;
        int height = getSize().height;
        if (cacheDirty || cachedImage.getWidth() != width || cachedImage.getHeight() != height) {
            cacheDirty = false;
            calculatePositions();
            if (cachedImage.getWidth() != width || cachedImage.getHeight() != height)
                cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics ig = cachedImage.getGraphics();
            ig.setColor(colorScheme.getPriceNeutralColor());
            ig.fillRect(displayedRoot.getX(), displayedRoot.getY(), displayedRoot.getWidth() + 3, displayedRoot.getHeight() + 3);
            if (!draw(ig, displayedRoot))
                ig.clearRect(displayedRoot.getX(), displayedRoot.getY(), displayedRoot.getWidth() + 3, displayedRoot.getHeight() + 3);
        }
        g.drawImage(cachedImage, 0, 0, null);
    }

    /**
     * strategy can only be null when it is passed in through the second constructor.
     */
    private void calculatePositions() {
        if (strategy != null && displayedRoot != null)
            strategy.calculatePositions(displayedRoot);
    }

    /**
     * Walks the tree recursively and returns whether any leaf with positive size was drawn. Leaves
     * whose width plus height is under 10 (for example 4x5) get a flat fill with no border or
     * label. A zero-sized leaf falls through to the child loop and returns false.
     */
    private boolean draw(Graphics g, HeatMapNode node) {
        if (node.isLeaf() && node.getWidth() > 0 && node.getHeight() > 0) {
            if (g instanceof Graphics2D && node.getWidth() + node.getHeight() >= 10) {
                draw2DGraphics((Graphics2D) g, node);
            } else {
                g.setColor(node.getColor(colorProvider));
                g.fillRect(node.getX(), node.getY(), node.getWidth(), node.getHeight());
            }
            return true;
        } else {
            boolean drewSomething = false;
            for (HeatMapNode child : node.getChildren()) {
                drewSomething |= draw(g, child);
            }
            return drewSomething;
        }
    }

    /**
     * Fills the cell with a diagonal gradient from the colour scaled to 65% at the top-left to the
     * full colour at the bottom-right, then draws the separator border. The chosen font and label
     * width are cached on the node, so measuring happens once until the node's cache is
     * invalidated.
     */
    private void draw2DGraphics(Graphics2D g2, HeatMapNode node) {
        Color color = node.getColor(colorProvider);
        Color dark = adjustColor(color, Color.BLACK, 0.65);
        g2.setPaint(new DitheredGradientPaint(
                node.getX(), node.getY(), dark,
                node.getX() + node.getWidth(), node.getY() + node.getHeight(), color));
        g2.fillRect(node.getX(), node.getY(), node.getWidth(), node.getHeight());

        g2.setPaint(colorScheme.getAreaBorderColor());
        g2.setStroke(new BasicStroke(fontSizeResolver.convertFontSizeToPixels(sizeScheme.getBlockSeparator())));
        g2.drawRect(node.getX(), node.getY(), node.getWidth(), node.getHeight());

        int labelWidth;
        Font font;
        if (node.isCacheValid()) {
            font = node.getCachedFont();
            labelWidth = node.getCachedLabelWidth();
        } else {
            font = getOptimalFont(node.getWidth(), node.getHeight(), node.getLabel(), g2);
            labelWidth = 0;
            if (font != null) {
                FontMetrics fm = g2.getFontMetrics(font);
                labelWidth = SwingUtilities.computeStringWidth(fm, node.getLabel());
                node.cache(labelWidth, font);
            }
        }
        if (font != null) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            g2.setFont(font);
            // The label is drawn only if it fits inside the cell width with INSET to spare;
            // otherwise the cell stays unlabelled.
            if (labelWidth < node.getWidth() - INSET) {
                FontMetrics fm = g2.getFontMetrics(font);
                // Baseline that vertically centres the text; for example, height 40, ascent 12 and
                // descent 3 give (40+12-3)/2 = 24.
                int textYPos = (node.getHeight() + fm.getAscent() - fm.getDescent()) / 2;
                // Text contrast depends on the brightest channel. For example, (120,30,30) peaks
                // at 120, so it gets a lighter gradient ((120,30,30) at 0.7 toward white gives
                // (160,97,97)). (200,40,40) peaks above 160, so it gets a darker one going from
                // (100,20,20) to (80,16,16).
                if (Math.max(Math.max(color.getRed(), color.getGreen()), color.getBlue()) <= 160)
                    g2.setPaint(new DitheredGradientPaint(
                            node.getX(), node.getY() + textYPos - fm.getAscent(),
                            adjustColor(color, Color.WHITE, 0.7),
                            node.getX(), node.getY() + textYPos + fm.getDescent(),
                            adjustColor(color, Color.WHITE, 0.8)));
                else
                    g2.setPaint(new DitheredGradientPaint(
                            node.getX(), node.getY() + textYPos - fm.getAscent(),
                            adjustColor(color, Color.BLACK, 0.5),
                            node.getX(), node.getY() + textYPos + fm.getDescent(),
                            adjustColor(color, Color.BLACK, 0.4)));
                g2.drawString(node.getLabel(), node.getX() + node.getWidth() / 2 - labelWidth / 2 + 1,
                        node.getY() + textYPos);
            }
        }
    }

    /**
     * Repaints the union of the old and new tooltip rectangles, so a moved or hidden tooltip
     * leaves no trace.
     */
    public void repaintToolTip() {
        Rectangle updateRect = updateToolTipRectangle();
        if (updateRect != null)
            repaint(updateRect);
    }

    /**
     * Measures the component's font once, in bold at sizes 10 to 149; later calls return
     * immediately because the arrays already exist.
     */
    private void initWidths(Graphics g) {
        if (fontWidths == null && fontHeights == null) {
            fontWidths = new int[150];
            fontHeights = new int[150];
            for (int i = 10; i < fontWidths.length; i++) {
                FontMetrics fm = g.getFontMetrics(getFont().deriveFont(Font.BOLD, i));
                fontWidths[i] = fm.charWidth('W');
                fontHeights[i] = fm.getHeight();
            }
        }
    }

    /**
     * Scans upward from size 8 and stops at the first size whose estimated width ('W' width times
     * label length) exceeds 85% of the cell width or whose line height exceeds 80% of its height,
     * then returns the previous size. If every size fits, size 149 is used. For example, in a
     * 100x40 cell with a three-letter label, the limits are 85 and 32. The font is derived from
     * the graphics' current font.
     */
    private Font getOptimalFont(int width, int height, String label, Graphics2D g2d) {
        initWidths(g2d);
        Font font;
        double heightLimit = height * 0.8;
        double widthLimit = width * 0.85;
        int prev = -1;
        for (int size = 8; size < 150; size++) {
            if (fontWidths[size] * label.length() > widthLimit || fontHeights[size] > heightLimit) {
                font = prev < 0 ? null : g2d.getFont().deriveFont(Font.BOLD, prev);
                return font;
            }
            prev = size;
        }
        font = g2d.getFont().deriveFont(Font.BOLD, prev);
        return font;
    }

    /**
     * Linear blend per channel where coeff is the weight of color1; with black as color2 and 0.65,
     * each channel is scaled to 65%.
     */
    private static Color adjustColor(Color color1, Color color2, double coeff) {
        return new Color(
                adjustColorValue(color1.getRed(), color2.getRed(), coeff),
                adjustColorValue(color1.getGreen(), color2.getGreen(), coeff),
                adjustColorValue(color1.getBlue(), color2.getBlue(), coeff));
    }

    /**
     * The result is truncated toward zero and clamped to 0..255.
     */
    private static int adjustColorValue(int value1, int value2, double coeff) {
        return Math.max(0, Math.min(255, (int) (value1 * coeff + value2 * (1 - coeff))));
    }

    /**
     * Labels only the direct children of the given node, so just one level of groups is titled.
     */
    private void drawLabels(Graphics g, HeatMapNode node) {
        if (node.isLeaf())
            return;
        g.setFont(getFont());
        node.getChildren().forEach(child -> drawLabel(g, child));
    }

    /**
     * Draws the group outline one pixel in, then a centred label on a background box, but only
     * when the font's line height is below the node height minus 2. Leaves are skipped.
     */
    private void drawLabel(Graphics g, HeatMapNode node) {
        if (node.isLeaf())
            return;

        g.setColor(colorScheme.getAreaBorderColor());
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(fontSizeResolver.convertFontSizeToPixels(sizeScheme.getWatchListSeparator())));
        g2.drawRect(node.getX() + 1, node.getY() + 1, node.getWidth(), node.getHeight());

        FontMetrics fm = g.getFontMetrics(g.getFont());
        if (fm.getHeight() < node.getHeight() - 2) {
            String label = node.getLabel();
            int y = (node.getHeight() + fm.getAscent() - fm.getDescent()) / 2;

            int stringWidth = fm.stringWidth(label);
            // Shortens the label in proportion to the space available. For example, "Technology"
            // at 80 px in a 45 px node leaves 40 px, so nbChar = 10*40/80 = 5 and the label
            // becomes "Te...". Any result of 3 characters or fewer produces an empty label, which
            // is not drawn.
            if (node.getWidth() - BORDER_FOR_FONT <= stringWidth) {
                int nbChar = label.length() * (node.getWidth() - BORDER_FOR_FONT) / stringWidth;
                label = nbChar > MAX_NUM_CHAR
                        ? label.substring(0, nbChar - MAX_NUM_CHAR) + "..."
                        : "";
            }

            if (!label.isEmpty()) {
                int x = (node.getWidth() - fm.stringWidth(label)) / 2;
                g.setColor(colorScheme.getGroupBackground());
                g.fillRect(node.getX() + x - BORDER_FOR_FONT, node.getY() + y - fm.getAscent() - INSET,
                        fm.stringWidth(label) + 2 * BORDER_FOR_FONT, fm.getHeight() + 2 * INSET);
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g.setColor(colorScheme.getGroupFontColor());
                g.drawString(label, node.getX() + x, node.getY() + y);
            }
        }
    }

    /**
     * Looks only at the displayed root's direct child under p. The group changes when the pointer
     * enters a different non-leaf child, or leaves every child while a group is active; a leaf
     * child leaves the group as it was. The return value lets the caller choose which region to
     * repaint.
     */
    private boolean updateActiveGroup(Point p) {
        HeatMapNode node = getDisplayedRoot().getChild(p);
        boolean changed = false;
        if (node != null && !node.isLeaf() && !node.equals(getActiveGroup())
                || node == null && getActiveGroup() != null) {
            setActiveGroup(node);
            changed = true;
        }
        return changed;
    }

    /**
     * Draws two nested hover borders, the outer one along the cell's edge and the inner one a
     * pixel inside it, in separate scheme colours.
     */
    private void reveal(Graphics g, HeatMapNode node) {
        if (node.isLeaf()) {
            g.setColor(colorScheme.getHoverCellOuterBorderColor());
            g.drawRect(node.getX(), node.getY(), node.getWidth() - 1, node.getHeight() - 1);
            g.setColor(colorScheme.getHoverCellInnerBorderColor());
            g.drawRect(node.getX() + 1, node.getY() + 1, node.getWidth() - 3, node.getHeight() - 3);
        }
    }

    /**
     * Leaves are ignored. When a tree view exists, this only selects and scrolls to the node's
     * path in the tree and does not change the displayed root.
     */
    private void zoomToNode(HeatMapNode node) {
        if (node != null && !node.isLeaf()) {
            if (treeView == null) {
                zoom(node);
            } else {
                TreePath path = new TreePath(node.getPath());
                treeView.setSelectionPath(path);
                treeView.scrollPathToVisible(path);
            }
        }
    }

    private class MouseClickListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            updateMousePosition(e.getPoint());
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            Point p = e.getPoint();
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                // With Shift held, the click zooms into the direct child group under the pointer.
                // Otherwise it descends through getChild until it reaches a leaf; if the point
                // lands in a gap, node becomes null and nothing happens.
                if (shiftStatus) {
                    zoomToNode(getDisplayedRoot().getChild(p));
                    updateActiveGroup(p);
                    repaint();
                } else if (leftClickAction != null) {
                    HeatMapNode node = getDisplayedRoot();
                    do {
                        node = node.getChild(p);
                    } while (node != null && !node.isLeaf());
                    if (node != null) {
                        String symbol = node.getLabel();
                        leftClickAction.doAction(symbol, e);
                        fireActionPerformed(new ActionEvent(HeatMap.this, ActionEvent.ACTION_PERFORMED, symbol));
                    }
                }
            } else if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
                showZoomMenu(p);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (popupVisible)
                return;
            setActiveLeaf(null);
            setActiveGroup(null);
            repaintToolTip();
            repaint();
        }

        /**
         * Builds the zoom-out entries from the displayed root's ancestors, outermost first, and
         * the zoom-in entries from the chain of nested groups under the point, outermost to
         * innermost. A separator appears only when both lists have entries, and the menu is shown
         * only if it has at least one item.
         */
        private void showZoomMenu(Point p) {
            HeatMapNode root = getDisplayedRoot();
            if (root != null) {
                HeatMapNode node = (HeatMapNode) root.getParent();
                LinkedList<HeatMapNode> unzoom = new LinkedList<>();
                LinkedList<HeatMapNode> zoom = new LinkedList<>();
                while (node != null) {
                    unzoom.addFirst(node);
                    node = (HeatMapNode) node.getParent();
                }

                node = root.getChild(p);
                while (node != null && !node.isLeaf()) {
                    zoom.add(node);
                    node = node.getChild(p);
                }
                JPopupMenu menu = UIName.set(new JPopupMenu(), "HeatMap.1");
                Icon zoomOut = TosIconFactory.getZoomOutIcon();
                Icon zoomIn = TosIconFactory.getZoomInIcon();
                for (HeatMapNode unzoomNode : unzoom)
                    menu.add(new ZoomAction(unzoomNode, p, zoomOut));

                if (!zoom.isEmpty() && !unzoom.isEmpty())
                    menu.addSeparator();

                for (HeatMapNode zoomNode : zoom)
                    menu.add(new ZoomAction(zoomNode, p, zoomIn));

                if (menu.getComponentCount() > 0) {
                    menu.addPopupMenuListener(popupListener);
                    menu.show(HeatMap.this, p.x, p.y);
                }
            }
        }
    }

    private class MouseMotionHandler extends MouseMotionAdapter {

        /**
         * Requests focus on every move so that KeyHandler receives the Shift key presses and
         * releases.
         */
        public void mouseMoved(MouseEvent e) {
            if (popupVisible)
                return;
            updateMousePosition(e.getPoint());
            requestFocusInWindow();
        }
    }

    /**
     * Does nothing when the displayed root has no children. The active leaf changes only to a new
     * non-null leaf, so the pointer over a gap keeps the previous one. When both the leaf and the
     * group change, only the two groups' area is repainted.
     */
    private void updateMousePosition(Point p) {
        if (getDisplayedRoot().children().hasMoreElements()) {
            HeatMapNode node = getDisplayedRoot().getActiveLeaf(p.x, p.y);
            boolean selectionUpdated = false;
            HeatMapNode prevActiveLeaf = getActiveLeaf();
            if (node != null && !node.equals(prevActiveLeaf)) {
                setActiveLeaf(node);
                selectionUpdated = true;
            }
            HeatMapNode prevActiveGroup = getActiveGroup();
            boolean activeGroupUpdated = updateActiveGroup(p);
            if (activeGroupUpdated)
                smartRepaint(getActiveGroup(), prevActiveGroup);
            else if (selectionUpdated)
                smartRepaint(node, prevActiveLeaf);
        }

    }

    /**
     * Repaints the bounding box of both nodes, grown by 3 pixels on every side to cover borders
     * drawn past the cell edges, and joined with the tooltip's old and new areas. For example,
     * nodes (10,10,20,20) and (40,10,20,20) give the rectangle (7,7,56,26).
     */
    private void smartRepaint(HeatMapNode node1, HeatMapNode node2) {
        if (node1 == null && node2 == null)
            return;
        else if (node1 == null) {
            smartRepaint(node2, null);
            return;
        }
        int x1 = (node2 == null ? node1.getX() : Math.min(node2.getX(), node1.getX())) - 3;
        int y1 = (node2 == null ? node1.getY() : Math.min(node2.getY(), node1.getY())) - 3;
        int x2 = (node2 == null ? node1.getX() + node1.getWidth() : Math.max(node2.getX() + node2.getWidth(), node1.getX() + node1.getWidth())) + 3;
        int y2 = (node2 == null ? node1.getY() + node1.getHeight() : Math.max(node2.getY() + node2.getHeight(), node1.getY() + node1.getHeight())) + 3;

        repaint(getUpdateRect(new Rectangle(x1, y1, x2 - x1, y2 - y1)));
    }

    /**
     * Calling this also moves toolTipRect to its new position as a side effect.
     */
    private Rectangle getUpdateRect(Rectangle rect) {
        Rectangle clipRect = updateToolTipRectangle();
        if (clipRect != null)
            rect = rect.union(clipRect);
        return rect;
    }

    /**
     * Stores the new tooltip rectangle and returns the area to repaint: the union of the old and
     * new rectangles, the old one alone when the tooltip disappears, or null when there is
     * neither.
     */
    private Rectangle updateToolTipRectangle() {
        Point p = calculateToolTipLocation();
        Rectangle newToolTipRect = null;
        Rectangle updateRect = toolTipRect;
        if (p != null) {
            newToolTipRect = new Rectangle(p, toolTip.getSize());
            updateRect = updateRect == null ? newToolTipRect : newToolTipRect.union(updateRect);
        }
        toolTipRect = newToolTipRect;

        return updateRect;
    }

    /**
     * Places the tooltip 4 pixels inside the active leaf if the leaf is at least the tooltip size
     * plus 8 in both dimensions; otherwise it goes to the leaf's right and above it. It is then
     * clamped to the right edge and the top limit. For example, a 120x60 tooltip over an 80x40
     * leaf at (300,100) goes to (384,36); with xMax 450 and topInset 50, it ends at (326,54).
     */
    private Point calculateToolTipLocation() {
        if (activeLeaf != null) {
            int xMax = displayedRoot.getX() + displayedRoot.getWidth();
            int yMin = Math.max(displayedRoot.getY(), topInset);
            int posX, posY;
            if (activeLeaf.getWidth() >= toolTip.getWidth() + 8 && activeLeaf.getHeight() >= toolTip.getHeight() + 8) {
                posX = activeLeaf.getX() + 4;
                posY = activeLeaf.getY() + 4;
            } else {
                posX = activeLeaf.getX() + activeLeaf.getWidth() + 4;
                posY = activeLeaf.getY() - toolTip.getHeight() - 4;
            }

            if (posX + toolTip.getWidth() > xMax - 4) {
                posX = xMax - toolTip.getWidth() - 4;
            }

            if (posY < yMin + 4) {
                posY = yMin + 4;
            }

            return new Point(posX, posY);
        } else {
            return null;
        }
    }

    /**
     * Repaints only on a state change, so auto-repeated Shift presses are ignored.
     */
    private class KeyHandler extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            if (!shiftStatus && e.getKeyCode() == KeyEvent.VK_SHIFT) {
                shiftStatus = true;
                repaint();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (shiftStatus && e.getKeyCode() == KeyEvent.VK_SHIFT) {
                shiftStatus = false;
                repaint();
            }
        }
    }

    /**
     * A menu item labelled with the node's label; it keeps the right-click point so the active
     * group can be refreshed after zooming.
     */
    private class ZoomAction extends AbstractAction {

        private static final long serialVersionUID = 7599548103735366708L;
        private final HeatMapNode node;
        private final Point position;

        private ZoomAction(HeatMapNode node, Point position, Icon icon) {
            super(node.getLabel());
            this.node = node;
            this.position = position;
            if (icon != null)
                putValue(SMALL_ICON, icon);
        }

        /**
         * Re-evaluating the group at the original point keeps the Shift outline consistent with
         * the new layout.
         */
        public void actionPerformed(ActionEvent e) {
            zoomToNode(node);
            updateActiveGroup(position);
            repaint();
        }
    }

    /**
     * Receives the clicked leaf's label and the original mouse event, which can be used to
     * position a popup.
     */
    public interface LeftClickAction {
        void doAction(String symbol, MouseEvent click);
    }
}
