/*
 * Provides the Swing tree UI delegate for the Seahorse look and feel, built on BasicTreeUI.
 * Painting fills the background, then draws each visible row with its selection stretched across
 * the full tree width and with the row gap left out of the painted height. Row height and gap come
 * from a size scheme, taken from a CustomTree's getter or else from the look and feel's default.
 * That scheme is applied after super.installUI and applied again whenever the tree fires a
 * "sizeSchemeGetter" property change. A custom mouse listener selects a row only when the press
 * falls between the row's left edge and the tree's right edge.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.tree;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTree;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TreeColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import sun.swing.SwingUtilities2;

public class SeahorseTreeUI extends BasicTreeUI implements LafAwareUI, PropertyChangeListener {
    /**
     * Shared by all instances; resolveColorScheme passes it to LAFUtil.resolve on each call, so
     * the tree color scheme of the given look and feel is read at the time of use.
     */
    private static final ResourceGetter<TreeColorScheme> COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getTreeColorScheme());

    protected SeahorseLookAndFeel laf;
    /**
     * Pixels added to every row's height by applySizeScheme and subtracted again when rows are
     * painted; zero until applySizeScheme runs.
     */
    private int rowGap;

    public SeahorseTreeUI(SeahorseLookAndFeel laf) {
        super();
        this.laf = laf;
    }

    /**
     * Static factory used by Swing; binds the new delegate to the look and feel LAFUtil reports
     * for the component.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseTreeUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Background is filled before the graphics are tuned and the rows painted, so rows and
        // selection draw over it.
        paintBackground(g, c);
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    /**
     * Follows the painting of BasicTreeUI, but paints the selection across the
     * full tree width and excludes the row gap from the painted row bounds.
     *
     * @param g     graphics
     * @param c     tree instance
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        if (tree != c) {
            throw new InternalError("Incorrect component");
        }

        // treeState is null until installation is complete, and then nothing is painted.
        if (treeState == null) {
            return;
        }

        Rectangle paintBounds = g.getClipBounds();
        Insets insets = tree.getInsets();
        // Painting begins at the row closest to the clip's top edge, so rows above the clip are
        // skipped.
        TreePath initialPath = getClosestPathForLocation(tree, 0, paintBounds.y);
        Enumeration<TreePath> paintingEnumerator = treeState.getVisiblePathsFrom(initialPath);
        int row = treeState.getRowForPath(initialPath);
        int endY = paintBounds.y + paintBounds.height;
        // Records parent paths whose vertical leg is already drawn, so each leg is drawn once per
        // paint; it is cleared at the start and again at the end.
        drawingCache.clear();

        if (initialPath != null && paintingEnumerator != null) {
            boolean done = false;
            TreePath parentPath = initialPath;

            // Draw the lines, knobs, and rows

            // Find each parent and have them draw a line to their last child
            parentPath = parentPath.getParentPath();
            // Legs of the first row's ancestors are drawn first, since those parents start above
            // the clip and would otherwise be missed.
            while (parentPath != null) {
                paintVerticalPartOfLeg(g, paintBounds, insets, parentPath);
                drawingCache.put(parentPath, Boolean.TRUE);
                parentPath = parentPath.getParentPath();
            }

            Rectangle boundsBuffer = new Rectangle();
            boolean rootVisible = isRootVisible();

            while (!done && paintingEnumerator.hasMoreElements()) {
                TreePath path = paintingEnumerator.nextElement();
                // A null path means the root is hidden and nothing follows, so the loop stops.
                if (path == null) {
                    // Empty path, if root is not visible, we start with null
                    done = true;
                } else {
                    // Note: this does NOT check for visibility of the path,
                    // it assumes the TreePath we're getting is visible.
                    // If we're not yet to a visible location in the tree (which
                    // happens when scrolling) this would be bad to invoke.
                    boolean isLeaf = treeModel.isLeaf(path.getLastPathComponent());
                    boolean hasBeenExpanded, isExpanded;
                    if (isLeaf) {
                        hasBeenExpanded = isExpanded = false;
                    } else {
                        isExpanded = treeState.getExpandedState(path);
                        hasBeenExpanded = tree.hasBeenExpanded(path);
                    }

                    // A null result means the model no longer matches the layout state, and
                    // painting stops there.
                    Rectangle bounds = getPathBounds(path, insets, boundsBuffer);
                    if (bounds == null) {
                        // The model changed out from under us.
                        return;
                    }

                    // Row bounds without the gap, stretched to the tree's width
                    Rectangle paintableRowBounds = new Rectangle(bounds);
                    // Example: bounds 24 high with rowGap 4 leave a painted height of 20; the
                    // expand control copy is taken before widening, so it keeps the row's own x
                    // and width.
                    paintableRowBounds.height -= rowGap;
                    Rectangle expandControlBounds = new Rectangle(paintableRowBounds);
                    // Example: tree width 300 and row x 40 give a painted width of 260, reaching
                    // the tree's right edge.
                    expandPaintableWidth(paintableRowBounds);

                    // Selection is drawn before legs, expand control and row, so they all appear
                    // over it.
                    if (tree.isRowSelected(row)) {
                        paintSelectedBackground(g, paintableRowBounds);
                    }

                    // See if our vertical line should continue
                    parentPath = path.getParentPath();
                    if (parentPath != null) {
                        if (drawingCache.get(parentPath) == null) {
                            paintVerticalPartOfLeg(g, paintBounds, insets, parentPath);
                            drawingCache.put(parentPath, Boolean.TRUE);
                        }
                        paintHorizontalPartOfLeg(g, paintBounds, insets, bounds,
                                path, row, isExpanded, hasBeenExpanded, isLeaf);
                    } else if (rootVisible && row == 0) {
                        paintHorizontalPartOfLeg(g, paintBounds, insets, bounds,
                                path, row, isExpanded, hasBeenExpanded, isLeaf);
                    }

                    if (shouldPaintExpandControl(path, row, isExpanded,
                            hasBeenExpanded, isLeaf)) {
                        paintExpandControl(g, paintBounds, insets, expandControlBounds,
                                path, row, isExpanded, hasBeenExpanded, isLeaf);
                    }

                    // The renderer gets the widened, gap-free bounds, so its cell spans to the
                    // tree's right edge.
                    paintRow(g, paintBounds, insets, paintableRowBounds, path, row,
                            isExpanded, hasBeenExpanded, isLeaf);

                    // The check uses the full bounds, gap included, against the clip's bottom
                    // edge.
                    if ((bounds.y + bounds.height) >= endY) {
                        done = true;
                    }
                }
                // Row index advances in step with the enumerator, whatever path is returned.
                row++;
            }
        }

        paintDropLine(g);

        // Empty out the renderer pane, allowing renderers to be gc'ed.
        rendererPane.removeAll();

        drawingCache.clear();
    }

    @Override
    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets,
                                      Rectangle bounds, TreePath path,
                                      int row, boolean isExpanded,
                                      boolean hasBeenExpanded, boolean isLeaf) {
        // Selected rows get the selection foreground color, others the normal foreground; the old
        // color is restored after super draws the control, so later painting is not affected.
        boolean rowSelected = tree.isRowSelected(row);
        Color oldColor = g.getColor();
        TreeColorScheme scheme = resolveColorScheme();
        Color color = rowSelected ? scheme.getSelectionForegroundColor() : scheme.getForegroundColor();
        g.setColor(color);
        super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
        g.setColor(oldColor);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        // super.installUI sets the tree field and runs installDefaults and installListeners, so
        // applySizeScheme, which uses tree, must come after it.
        super.installUI(component);
        applySizeScheme(component);
        // Reversed in uninstallUI, which uninstalls the tracker before calling super.
        laf.getPropertiesTracker().install(component);
    }

    protected void applySizeScheme(JComponent component) {
        TreeSizeScheme treeSizeScheme = resolveSizeScheme(component);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        // Both values are in font-size units and are converted to pixels; example: gap 4 and
        // height 20 give a tree row height of 24.
        rowGap = fontSizeResolver.convertFontSizeToPixels(treeSizeScheme.getRowGap());
        int rowHeight = fontSizeResolver.convertFontSizeToPixels(treeSizeScheme.getRowHeight());
        tree.setRowHeight(rowGap + rowHeight);
    }

    /**
     * Only a CustomTree can supply a getter; a null getter or any other tree falls back to the
     * look and feel's default tree size scheme.
     */
    protected TreeSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<TreeSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomTree) {
            sizeSchemeGetter = ((CustomTree) component).getSizeSchemeGetter();
        }

        if (sizeSchemeGetter == null) {
            return laf.getControlsSizeScheme().getTreeSizeScheme();
        } else {
            return LAFUtil.resolve(laf, sizeSchemeGetter);
        }
    }

    @Override
    protected MouseListener createMouseListener() {
        // Replaces BasicTreeUI's mouse listener with the one below.
        return new MousePressedListener();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // The tree reports its own property changes here; removed before super.uninstallListeners
        // so the order mirrors installation.
        tree.addPropertyChangeListener(this);
    }

    @Override
    protected void uninstallListeners() {
        tree.removePropertyChangeListener(this);
        super.uninstallListeners();
    }

    @Override
    public void uninstallUI(JComponent component) {
        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Runs after super.installDefaults, so the colors, arrow icons and font set here replace
        // the ones it installed; the right child indent always comes from the default size scheme,
        // even when a CustomTree supplies its own.
        applyColorScheme(tree);
        setExpandedIcon(new CachedFontIcon(IconFontCharacter.ARROW_EXPANDED, laf.getFontResolver(), false));
        setCollapsedIcon(new CachedFontIcon(IconFontCharacter.ARROW_COLLAPSED, laf.getFontResolver(), false));
        tree.setFont(laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        setRightChildIndent(laf.getControlsSizeScheme().getTreeSizeScheme().getRightChildIndent());
    }

    protected void applyColorScheme(JComponent component) {
        // Also used by the renderer, so tree and cells take background and foreground from the
        // same scheme.
        AwrySwingUtil.setForceFalseOpaque(component);

        TreeColorScheme colorScheme = resolveColorScheme();
        Color backgroundColor = colorScheme.getBackgroundColor();
        SeahorseUIUtil.installBackground(component, backgroundColor);
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
    }

    protected TreeColorScheme resolveColorScheme() {
        return LAFUtil.resolve(laf, COLOR_SCHEME_GETTER);
    }

    protected void expandPaintableWidth(Rectangle paintableRowBounds) {
        // Changes the rectangle in place; the width runs from its x to the tree's right edge.
        paintableRowBounds.width = tree.getWidth() - paintableRowBounds.x;
    }

    @Override
    protected TreeCellRenderer createDefaultCellRenderer() {
        return new SeahorseTreeCellRenderer();
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored; a new getter recomputes rowGap and row height, and
        // invalidate marks the layout for revalidation.
        if ("sizeSchemeGetter".equals(evt.getPropertyName())) {
            JComponent source = (JComponent) evt.getSource();
            applySizeScheme(source);
            source.invalidate();
        }
    }

    /**
     * Adds the insets to the layout bounds; in right-to-left trees x is mirrored, e.g. width 300,
     * x 20, row width 100, right inset 5 give x 175.
     */
    private Rectangle getPathBounds(TreePath path, Insets insets, Rectangle bounds) {
        bounds = treeState.getBounds(path, bounds);
        if (bounds != null) {
            if (tree.getComponentOrientation().isLeftToRight()) {
                bounds.x += insets.left;
            } else {
                bounds.x = tree.getWidth() - bounds.x - bounds.width - insets.right;
            }
            bounds.y += insets.top;
        }
        return bounds;
    }

    private void paintSelectedBackground(Graphics g, Rectangle bounds) {
        Color oldColor = g.getColor();
        g.setColor(laf.getColorScheme().getTreeColorScheme().getSelectionBackgroundColor());

        // Fills from x 0 across the whole tree width, so the indent area left of the row is
        // highlighted too; the height passed in already excludes the gap.
        g.fillRect(0, bounds.y, tree.getWidth(), bounds.height);

        g.setColor(oldColor);
    }

    private class MousePressedListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // Presses that SwingUtilities2 says to ignore, and presses while an edit refuses to
            // stop, leave selection and editing as they are.
            if (SwingUtilities2.shouldIgnore(e, tree)) {
                return;
            }

            if (isEditing(tree) && tree.getInvokesStopCellEditing() && !stopEditing(tree)) {
                return;
            }

            completeEditing();
            TreePath pressedPath = getClosestPathForLocation(tree, e.getX(), e.getY());
            SwingUtilities2.adjustFocus(tree);
            if (pressedPath != null) {
                Rectangle bounds = getPathBounds(tree, pressedPath);
                if (bounds == null) {
                    return;
                }
                // The closest path can be a row above the press, for instance below the last row;
                // such presses are ignored.
                if (e.getY() >= bounds.y + bounds.height) {
                    return;
                }

                // After widening, a press anywhere from the row's x to the tree's right edge
                // counts; presses in the indent only reach the expand control check.
                expandPaintableWidth(bounds);

                if (SwingUtilities.isLeftMouseButton(e)) {
                    checkForClickInExpandControl(pressedPath, e.getX(), e.getY());
                }

                // preventing path selection if the click is outside region
                // where the row is displayed
                int x = e.getX();
                if (x >= bounds.x && x < (bounds.x + bounds.width)) {
                    // Editing starts only when dragging is disabled; if it starts, the path is not
                    // selected by this press.
                    if (!tree.getDragEnabled() && startEditing(pressedPath, e)) {
                        return;
                    }
                    selectPathForEvent(pressedPath, e);
                }
            }
        }

    }

    /**
     * Cell renderer with no leaf, open or closed icons, a border from the default size scheme, and
     * colors from the tree color scheme; its selection border color matches the background.
     */
    private class SeahorseTreeCellRenderer extends DefaultTreeCellRenderer {
        SeahorseTreeCellRenderer() {
            super();
            setLeafIcon(null);
            setClosedIcon(null);
            setOpenIcon(null);
            setBorder(new EmptyBorder(laf.getControlsSizeScheme().getTreeSizeScheme().getCellBorder()));
            applyColorScheme(this);
            setTextSelectionColor(laf.getColorScheme().getTreeColorScheme().getSelectionForegroundColor());
            setTextNonSelectionColor(laf.getColorScheme().getTreeColorScheme().getForegroundColor());
            setBackgroundSelectionColor(laf.getColorScheme().getTreeColorScheme().getSelectionBackgroundColor());
            setBackgroundNonSelectionColor(laf.getColorScheme().getTreeColorScheme().getBackgroundColor());
            setBorderSelectionColor(laf.getColorScheme().getTreeColorScheme().getBackgroundColor());
        }
    }
}
