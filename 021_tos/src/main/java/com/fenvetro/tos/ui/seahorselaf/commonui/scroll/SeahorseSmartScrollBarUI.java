/*
 * Divides a scroll bar's track into sections taken from a SectionModel. Each section gets a length
 * proportional to its size, and the bar paints the sections, shows the title of the section under
 * the pointer as a tooltip, lists titled sections in a popup menu and jumps to a section when it
 * is clicked. installUI creates the SectionLayout and binds the model when the bar is a
 * SmartScrollBar. Any model change, model swap or new track bounds rebuilds the layout, and model
 * changes also rebuild the menu. The track listener maps mouse points to section indices through
 * SectionLayout.findSection, and painting, rollover and jumps all use those indices.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.scroll;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SectionHandle;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SmartScrollPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SmartScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ColorKit;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class SeahorseSmartScrollBarUI extends SeahorseScrollBarUI {
    /**
     * The dark and bright variants both return the same smart scroll bar scheme, so theme
     * brightness does not change the result.
     */
    protected static final ResourceGetter<SmartScrollBarColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
            new ResourceGetter<SmartScrollBarColorScheme>() {
                public SmartScrollBarColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getSmartScrollBarColorScheme();
                }

                public SmartScrollBarColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getSmartScrollBarColorScheme();
                }
            };

    /**
     * Sentinel returned by findSection when a point lies outside every section, and held in
     * rolloverSection while the pointer is over no section.
     */
    protected static final int NO_SECTION = -1;

    protected static final float MIN_SECTION_SIZE = 0.4f; // font size units, converted to pixels
    /**
     * Used as both the initial delay and the repeat delay of the inherited scroll timer in
     * installListeners.
     */
    protected static final int TIMER_DELAY = 40; // 40 ms

    /**
     * May be null, as it is for a plain JScrollBar; then no sections are laid out, painted or
     * listed in the menu.
     */
    protected SectionModel sectionModel;
    protected PropertyChangeListener sectionModelReplaceListener;
    protected ChangeListener sectionModelListener;

    // button, data structures and listeners
    protected ActionListener menuButtonListener;
    protected JButton menuButton;
    protected JPopupMenu menu;
    protected SectionLayout sectionLayout;
    /**
     * Index of the section under the pointer. That section is painted with the rollover color and
     * its title is used as the tooltip.
     */
    protected int rolloverSection = NO_SECTION;

    // colors
    protected ColorKit sectionColor;
    protected ColorKit sectionDelimiterColor;

    // defaults
    protected int minSectionSize;


    public SeahorseSmartScrollBarUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseSmartScrollBarUI(laf);
    }

    /**
     * The menu is shown by the menu button and is also set as the component popup menu, so it can
     * open from either.
     */
    protected void installComponents() {
        super.installComponents();
        menu = createMenu();
        menuButton = createMenuButton();
        scrollbar.add(menuButton);
        scrollbar.setComponentPopupMenu(menu);

        // JScrollBar.setEnabled passes the value on to its child components, so re-applying the
        // current state gives the newly added menu button the scroll bar's enabled state.
        scrollbar.setEnabled(scrollbar.isEnabled());
    }

    protected void uninstallComponents() {
        super.uninstallComponents();
        scrollbar.remove(menuButton);
        scrollbar.setComponentPopupMenu(null);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        // Only a SmartScrollBar carries a section model. Any other scroll bar keeps a null model
        // and has no sections.
        sectionLayout = createSectionLayout();
        rolloverSection = NO_SECTION;

        if (scrollbar instanceof SmartScrollPane.SmartScrollBar) {
            setSectionModel(((SmartScrollPane.SmartScrollBar) scrollbar).getSectionModel());
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        menu = null;
        menuButton = null;
        sectionModel = null;
        sectionLayout = null;
    }

    protected void installListeners() {
        super.installListeners();

        scrollTimer.setDelay(TIMER_DELAY);
        scrollTimer.setInitialDelay(TIMER_DELAY);

        // Every change event from the model refreshes the layout, the menu and the painting.
        sectionModelListener = (ChangeEvent e) -> sectionModelToView();

        if (scrollbar instanceof SmartScrollPane.SmartScrollBar) {
            // Swaps in the new model when the scroll bar's "SmartScrollBar.sectionModel" property
            // changes. The new value may be null, which clears the sections.
            sectionModelReplaceListener = (PropertyChangeEvent evt) -> {
                SectionModel newSectionModel = (SectionModel) evt.getNewValue();
                setSectionModel(newSectionModel);
            };

            scrollbar.addPropertyChangeListener("SmartScrollBar.sectionModel", sectionModelReplaceListener);
        }

        if (menuButton != null) {
            menuButtonListener = createMenuButtonListener();
            menuButton.addActionListener(menuButtonListener);
        }
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        if (menuButton != null) {
            menuButton.removeActionListener(menuButtonListener);
        }
        menuButtonListener = null;

        if (scrollbar instanceof SmartScrollPane.SmartScrollBar) {
            scrollbar.removePropertyChangeListener("SmartScrollBar.sectionModel", sectionModelReplaceListener);
        }
        sectionModelReplaceListener = null;

        // Only the listener is removed here; the model reference itself is cleared in uninstallUI.
        if (sectionModel != null) {
            sectionModel.removeChangeListener(sectionModelListener);
        }
        sectionModelListener = null;
    }

    protected void installDefaults() {
        super.installDefaults();

        // Converts the minimum section length from font-size units to pixels, so the minimum
        // follows the configured font size.
        minSectionSize = laf.getFontSizeResolver().convertFontSizeToPixels(MIN_SECTION_SIZE);
    }

    protected SmartScrollBarColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<SmartScrollBarColorScheme> colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected void applyColorScheme(JComponent c) {
        super.applyColorScheme(c);

        SmartScrollBarColorScheme colorScheme = resolveColorScheme(c);
        sectionDelimiterColor = new ColorKit(colorScheme.getSectionDelimiterColor(), colorScheme.getSectionDelimiterDisabledColor());
        // The section rollover color is passed for two of the four color slots.
        sectionColor = new ColorKit(colorScheme.getSectionColor(), colorScheme.getSectionRolloverColor(), colorScheme.getSectionRolloverColor(), colorScheme.getSectionDisabledColor());
    }

    @Override
    protected JButton getVScrollbarAdditionalButton() {
        return menuButton;
    }

    @Override
    protected JButton getHScrollbarAdditionalButton() {
        return menuButton;
    }

    /**
     * The section rectangles depend on the track, so each new track size or position rebuilds them
     * from the stored bounds.
     */
    protected void setTrackBounds(int x, int y, int width, int height) {
        super.setTrackBounds(x, y, width, height);
        sectionLayout.rebuild(sectionModel, getTrackBounds());
    }

    /**
     * Returning true lets BasicScrollBarUI treat a middle-button press on the track as absolute
     * positioning, which moves the thumb to the press point. The track listener uses this for
     * presses on the current section.
     */
    public boolean getSupportsAbsolutePositioning() {
        return true;
    }

    protected int getValue(JScrollBar sb) {
        return sb.getValue();
    }

    protected BasicScrollBarUI.TrackListener createTrackListener() {
        return new SeahorseSmartTrackListener();
    }

    protected JPopupMenu createMenu() {
        return new JPopupMenu();
    }

    protected JButton createMenuButton() {
        return new MenuButton();
    }

    protected ActionListener createMenuButtonListener() {
        return new MenuButtonListener();
    }

    protected SectionLayout createSectionLayout() {
        return new SectionLayout();
    }

    /**
     * The identity check avoids re-registering the same model. The listener moves from the old
     * model to the new one, and the view is refreshed even when the new model is null, which
     * empties the sections and the menu.
     */
    protected void setSectionModel(SectionModel newSectionModel) {
        if (sectionModel == newSectionModel) {
            return;
        }

        if (sectionModel != null) {
            sectionModel.removeChangeListener(sectionModelListener);
        }

        sectionModel = newSectionModel;

        if (sectionModel != null) {
            sectionModel.addChangeListener(sectionModelListener);
        }

        sectionModelToView();
    }


    /**
     * The layout is rebuilt against the current track bounds before the scroll bar's children are
     * laid out again and the bar is repainted.
     */
    protected void sectionModelToView() {
        sectionLayout.rebuild(sectionModel, getTrackBounds());
        rebuildMenu(sectionModel);

        layoutContainer(scrollbar);
        scrollbar.repaint();
    }

    /**
     * The menu is cleared first, so a null model leaves it empty. Sections without a title are
     * skipped, so menu positions need not match section indices. Each item's listener captures its
     * own handle.
     */
    protected void rebuildMenu(SectionModel sectionModel) {
        menu.removeAll();

        // here we start building new menu
        if (sectionModel == null) {
            return;
        }

        for (int i = 0; i < sectionModel.getSectionCount(); i++) {
            SectionHandle sectionHandle = sectionModel.getSectionHandle(i);
            String title = sectionHandle.getTitle();
            if (title != null) {
                JMenuItem item = new JMenuItem(title);
                item.addActionListener(e -> jumpToSection(sectionHandle));
                menu.add(item);
            }
        }
    }

    /**
     * The section is opened before it is navigated to.
     */
    protected void jumpToSection(SectionHandle sectionHandle) {
        sectionHandle.open();
        sectionHandle.goTo();
    }

    /**
     * Only the old and the new section rectangles are repainted. The old index is checked against
     * the array length because the layout may have been rebuilt with fewer sections since it was
     * stored. A null tooltip text removes the tooltip.
     */
    protected void setRolloverSection(int newRolloverSection) {
        if (rolloverSection == newRolloverSection) {
            return;
        }

        if (rolloverSection != NO_SECTION && sectionLayout.isValid()
                && rolloverSection < sectionLayout.sectionBounds.length) {
            scrollbar.repaint(sectionLayout.getSectionBounds(rolloverSection));
        }

        rolloverSection = newRolloverSection;

        if (rolloverSection != NO_SECTION && sectionLayout.isValid()) {
            scrollbar.repaint(sectionLayout.getSectionBounds(rolloverSection));
        }

        scrollbar.setToolTipText(rolloverSection != NO_SECTION && sectionModel != null ?
                sectionModel.getSectionHandle(rolloverSection).getTitle() :
                null);
    }

    /**
     * Sections are painted after the inherited track painting, so they appear on top of it.
     */
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        super.paintTrack(g, c, trackBounds);

        paintSections(g);
    }

    /**
     * Nothing is drawn when the layout is invalid, that is, with no sections or with too little
     * track for the minimum section size. Only the last section is marked as last, which gives it
     * a closing border.
     */
    protected void paintSections(Graphics g) {
        if (sectionModel == null || !sectionLayout.isValid()) {
            return;
        }

        int sectionCount = sectionModel.getSectionCount();

        for (int i = 0; i < sectionCount; i++) {
            paintSection(g, sectionLayout.getSectionBounds(i), (i == rolloverSection), (i == sectionCount - 1));
        }
    }

    /**
     * A section outside the clip rectangle is skipped, so a partial repaint from
     * setRolloverSection only redraws the sections it touches.
     */
    protected void paintSection(Graphics g, Rectangle bounds, boolean rollover, boolean last) {
        Rectangle clipRect = g.getClipBounds();
        if (clipRect != null && !clipRect.intersects(bounds)) {
            return;
        }

        paintCommonElement(g, sectionColor, null/*icon*/, bounds, rollover, false/*pressed*/);

        paintSectionBorders(g, bounds, last);
    }

    /**
     * The delimiter color switches to its disabled variant when the scroll bar is disabled.
     */
    protected void paintSectionBorders(Graphics g, Rectangle bounds, boolean last) {
        Color oldColor = g.getColor();
        g.setColor(sectionDelimiterColor.resolve(false/*showSelection*/, false/*focus*/, !scrollbar.isEnabled()));

        boolean vertical = scrollbar.getOrientation() == SwingConstants.VERTICAL;

        // fill in borders for the section
        drawRectangleBorder(g, bounds, vertical ? SwingConstants.TOP : SwingConstants.LEFT);
        // Each section draws only its leading edge, so neighbors share a single line and only the
        // last one closes the track.
        if (last) {
            drawRectangleBorder(g, bounds, vertical ? SwingConstants.BOTTOM : SwingConstants.RIGHT);
        }

        g.setColor(oldColor);
    }

    /**
     * The origin is moved to the rectangle's corner and moved back afterwards. For example, bounds
     * (0,100,12,50) with BOTTOM and a line thickness of 1 fill (0,49,12,1), which is y 149 in
     * scroll bar coordinates.
     */
    protected void drawRectangleBorder(Graphics g, Rectangle rectangle, int side) {
        g.translate(rectangle.x, rectangle.y);
        if (side == SwingConstants.TOP) {
            g.fillRect(0, 0, rectangle.width, lineThickness);
        } else if (side == SwingConstants.LEFT) {
            g.fillRect(0, 0, lineThickness, rectangle.height);
        } else if (side == SwingConstants.BOTTOM) {
            g.fillRect(0, rectangle.height - lineThickness, rectangle.width, lineThickness);
        } else if (side == SwingConstants.RIGHT) {
            g.fillRect(rectangle.width - lineThickness, 0, lineThickness, rectangle.height);
        }
        g.translate(-rectangle.x, -rectangle.y);
    }


    protected class SeahorseSmartTrackListener extends SeahorseScrollBarUI.SeahorseTrackListener {

        protected SeahorseSmartTrackListener() {
            super();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // A press with any other button returns before the inherited handling and leaves the
            // rollover unchanged.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                // only left button presses are handled here
                return;
            }

            int x = e.getX();
            int y = e.getY();
            // Presses on the thumb or outside the track count as no section and go to the
            // inherited handling, for example to drag the thumb.
            int pressedSection = getTrackBounds().contains(x, y) && !getThumbBounds().contains(x, y) ?
                    sectionLayout.findSection(x, y) : NO_SECTION;

            if (pressedSection == NO_SECTION) {
                // no section here - scroll normally
                super.mousePressed(e);
            } else if (pressedSection == getCurrentSection()) {
                // current section - pass the press on as a middle-button one
                e = changeModifier(e, InputEvent.BUTTON2_MASK);
                // Passed on as a middle-button press; with absolute positioning supported, the
                // inherited handling moves the thumb to the press point within the current
                // section.
                super.mousePressed(e);
            } else {
                // another section - jump
                jumpToSection(sectionModel.getSectionHandle(pressedSection));
            }

            // A jump or a thumb move can put the thumb under the pointer, so the rollover is
            // recomputed after the press.
            refreshRolloverSection(e);
        }

        /**
         * Returns the section holding the thumb's center. For example, a vertical thumb at y 40
         * with height 20 probes y 50.
         */
        protected int getCurrentSection() {
            Rectangle thumbBounds = getThumbBounds();
            return sectionLayout.findSection(
                    thumbBounds.x + thumbBounds.width / 2,
                    thumbBounds.y + thumbBounds.height / 2);
        }

        /**
         * masks the modifiers of the MouseEvent and re-creates it as a middle-button event
         */
        private MouseEvent changeModifier(MouseEvent e, int modifier) {
            // Every modifier bit outside the given mask is dropped, and the new event reports
            // BUTTON2 as its button.
            int modifiers = e.getModifiers() & modifier;
            e = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
                    modifiers, e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), MouseEvent.BUTTON2);
            return e;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            refreshRolloverSection(e);
        }

        private void refreshRolloverSection(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            // The thumb hides any rollover; elsewhere the section under the pointer is used, or
            // NO_SECTION when there is none.
            setRolloverSection(getThumbBounds().contains(x, y) ? NO_SECTION : sectionLayout.findSection(x, y));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            // Clearing the rollover also removes the tooltip.
            setRolloverSection(NO_SECTION);
        }
    }

    protected class MenuButton extends JButton {
        /**
         * The icon glyph is built once per button with the look and feel's icon font.
         */
        protected final PaintableCharacter menuIcon =
            new PaintableCharacter(IconFontCharacter.MENU_SMALL,
                    laf.getFontResolver().resolveFont(ICON_FONT_SETTINGS)
        );

        /**
         * The button never takes keyboard focus, so clicking it does not move focus away from the
         * scrolled content.
         */
        public MenuButton() {
            setFocusable(false);
            setRequestFocusEnabled(false);
        }

        /**
         * Replaces the standard button painting with the scroll bar's common element painting,
         * using the button colors and the model's rollover and pressed state.
         */
        public void paint(Graphics g) {
            Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
            ButtonModel model = getModel();
            paintCommonElement(g, buttonColor, menuIcon, bounds, model.isRollover(), model.isPressed());
        }

        /**
         * The button is a square whose side is the scroll bar's width.
         */
        public Dimension getPreferredSize() {
            return new Dimension(scrollBarWidth, scrollBarWidth);
        }
    }

    protected class MenuButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Pops up the shared section menu, anchored to the button.
            SeahorsePopupUtil.popup(menu, menuButton);
        }
    }

    /**
     * Holds one rectangle per section, indexed by section index. A null array means the layout is
     * invalid.
     */
    protected class SectionLayout {
        protected Rectangle[] sectionBounds;
        /**
         * The index found by the last lookup, tried first on the next one. Pointer moves usually
         * stay within one section.
         */
        private int lastFoundSection = NO_SECTION;
        /**
         * Reused array of section indices that is re-sorted by size on each layout. It is reset to
         * 0..n-1 only when the section count changes.
         */
        private Integer[] sectionSizeOrderCache;


        public void rebuild(SectionModel sectionModel, Rectangle trackBounds) {
            this.sectionBounds = layoutSections(sectionModel, trackBounds);
        }

        /**
         * Returns null for a null model, zero sections, or when the minimum lengths alone exceed
         * the track. Sections are sized from smallest to largest, and each gets round(remaining
         * space × size ÷ remaining total), clamped between the minimum and the remaining space.
         * For example, with space 100, minimum 10 and sizes 2, 48, 50, the first section rounds to
         * 2 and is raised to 10. The next gets round(90×48/98)=44, and the last gets
         * round(46×50/50)=46. Any leftover goes to the largest section, and positions are then
         * assigned in index order.
         */
        protected Rectangle[] layoutSections(SectionModel sectionModel, Rectangle bounds) {
            if (sectionModel == null) {
                return null;
            }

            int sectionCount = sectionModel.getSectionCount();
            if (sectionCount == 0) {
                return null;
            }

            int availableSpace = scrollbar.getOrientation() == SwingConstants.VERTICAL ?
                    bounds.height : bounds.width;

            if (minSectionSize * sectionCount > availableSpace) {
                // too many sections, here we cannot lay them out because we cannot ensure minimum section size
                return null;
            }

            // array with all the indices of the sections in the ascending size order
            Integer[] sectionSizeOrder = getCachedSectionSizeOrder(sectionCount);
            Arrays.sort(sectionSizeOrder, Comparator.comparing(i1 ->
                    sectionModel.getSectionHandle(i1).getSize()));

            Rectangle[] sectionBounds = new Rectangle[sectionCount];

            // calculate sections size
            int totalSize = sectionModel.getTotalSize();
            for (int sectionIndex : sectionSizeOrder) {
                int sectionSize = sectionModel.getSectionHandle(sectionIndex).getSize();
                // A total size of zero gives every section zero, which the clamp raises to the
                // minimum.
                int size = totalSize > 0 ?
                        Math.round((float) availableSpace * sectionSize / totalSize) :
                        0;
                if (size > availableSpace) {
                    // here if section size is too much
                    size = availableSpace;
                } else if (size < minSectionSize) {
                    // here we apply minimum height constraints
                    size = minSectionSize;
                }
                availableSpace -= size;
                totalSize -= sectionSize;

                // Only the cross-axis coordinates are final here; the position along the axis is
                // set in the loop below.
                sectionBounds[sectionIndex] = scrollbar.getOrientation() == SwingConstants.VERTICAL ?
                        new Rectangle(bounds.x, 0, bounds.width, size) :
                        new Rectangle(0, bounds.y, size, bounds.height);
            }

            // set location of bounds
            if (scrollbar.getOrientation() == SwingConstants.VERTICAL) {
                if (availableSpace > 0) {
                    // cover rounding errors
                    sectionBounds[sectionSizeOrder[sectionCount - 1]].height += availableSpace;
                }

                // Each section starts where the previous one ends, so the sections tile the track
                // from its start without gaps and in index order. The binary search depends on
                // that order.
                int y = bounds.y;
                for (int i = 0; i < sectionCount; i++) {
                    // accumulate actual heights to avoid rounding errors
                    sectionBounds[i].y = y;
                    y += sectionBounds[i].height;
                }
            } else {
                if (availableSpace > 0) {
                    // cover rounding errors
                    sectionBounds[sectionSizeOrder[sectionCount - 1]].width += availableSpace;
                }

                int x = bounds.x;
                for (int i = 0; i < sectionCount; i++) {
                    // accumulate actual widths to avoid rounding errors
                    sectionBounds[i].x = x;
                    x += sectionBounds[i].width;
                }
            }
            return sectionBounds;
        }

        private Integer[] getCachedSectionSizeOrder(int sectionCount) {
            if (sectionSizeOrderCache == null || sectionSizeOrderCache.length != sectionCount) {
                sectionSizeOrderCache = new Integer[sectionCount];

                for (int i = 0; i < sectionCount; i++) {
                    sectionSizeOrderCache[i] = i;
                }
            }
            return sectionSizeOrderCache;
        }

        /**
         * The last found section is tried first; otherwise the result of a binary search,
         * NO_SECTION included, is stored for the next call.
         */
        public int findSection(int x, int y) {
            if (!isValid()) {
                lastFoundSection = NO_SECTION;
                return NO_SECTION;
            }

            if(
                    // if valid lastFoundSection is more suited place to start search than 0
                    lastFoundSection != NO_SECTION && lastFoundSection < sectionBounds.length &&
                    // and if mouse is on the same section
                    sectionBounds[lastFoundSection].contains(x, y)) {
                return lastFoundSection;
            }

            return (lastFoundSection = searchSection(x, y));
        }

        /**
         * A binary search along the scroll axis. For example, with vertical sections at y 0, 10
         * and 54 and a point at y 60, index 1 gives 10−60<0, so the search moves up to index 2,
         * which contains the point.
         */
        protected int searchSection(int x, int y) {
            int low = 0;
            int high = sectionBounds.length - 1;

            while (low <= high) {
                int mid = (low + high) / 2;
                int cmp = compare(sectionBounds[mid], x, y);

                if (cmp < 0) {
                    low = mid + 1;
                } else if (cmp > 0) {
                    high = mid - 1;
                } else {
                    return mid; // key found
                }
            }
            return NO_SECTION;  // key not found.
        }

        /**
         * Returns zero on a hit. Otherwise it returns the section's start minus the point's
         * coordinate along the scroll axis, so a negative result means the point lies further
         * along.
         */
        private int compare(Rectangle sectionRect, int x, int y) {
            if (sectionRect.contains(x, y)) {
                return 0;
            }

            if (scrollbar.getOrientation() == SwingConstants.VERTICAL) {
                return sectionRect.y - y;
            } else {
                return sectionRect.x - x;
            }
        }

        /**
         * Callers must check isValid first, because an invalid layout throws instead of returning
         * null.
         */
        public Rectangle getSectionBounds(int section) {
            if (!isValid()) {
                throw new IllegalStateException("Invalid section layout");
            }
            return sectionBounds[section];
        }

        public boolean isValid() {
            return sectionBounds != null;
        }
    }
}
