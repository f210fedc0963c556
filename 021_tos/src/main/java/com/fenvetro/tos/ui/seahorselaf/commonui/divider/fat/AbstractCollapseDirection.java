/*
 * Defines how a fat split-pane divider collapses toward one side. Each subclass answers which
 * toggle button to click, where the expand boundary and the fully collapsed location lie, which
 * component collapses, and how a drag offset is signed. The two icons are resolved once at
 * construction from the icon font characters the subclass passes.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * Collapsing behavior abstraction
 */
public abstract class AbstractCollapseDirection {

    private final Icon expandIcon;
    private final Icon collapseIcon;

    /**
     * Package-private, so only subclasses in this package supply the icon pair.
     */
    AbstractCollapseDirection(IconFontCharacter open, IconFontCharacter close) {
        this.expandIcon = SeahorseIconsCache.getIcon(open, false);
        this.collapseIcon = SeahorseIconsCache.getIcon(close, false);
    }

    public abstract void setCollapsed(SeahorseFatSplitPaneDivider divider, boolean collapsed);

    public abstract boolean isToggleButtonVisible(SeahorseFatSplitPaneDivider divider);

    /**
     * Checks whether divider location is beyond the expand boundary in the collapsing direction
     * @return 'true' if location is beyond the boundary so we should collapse
     */
    public abstract boolean shouldBeCollapsed(int dividerLocation, int expandBoundary);

    public abstract int getExpandBoundary(JSplitPane splitPane);

    public abstract int getCollapsedLocation(JSplitPane splitPane, BasicSplitPaneDivider divider);

    public abstract boolean hasCollapsingComponent(JSplitPane splitPane);

    /**
     * Subclasses sign the result so that movement toward the collapsing side comes out positive.
     */
    public abstract int calcDiff(int lastLocation, int x);

    public Icon getToggleButtonIcon(boolean isLeftToggleButton) {
        return isLeftToggleButton ? expandIcon : collapseIcon;
    }

    protected static void doClick(JButton button) {
        if (button != null) {
            // A press time of zero fires the click's action without holding the pressed state. A
            // null button is ignored.
            button.doClick(0);
        }
    }
}
