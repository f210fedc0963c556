/*
 * A split pane that gives one "smart" side (leading by default) a remembered desired size, kept
 * between that side's minimum and preferred sizes. The other side takes the remaining space within
 * its own minimum and maximum. setDividerLocation stores the desired size and then applies the
 * clamped location. getDividerLocation recomputes that location from the current component sizes
 * on every call. The divider border is removed under basic UIs.
 */
package com.fenvetro.tos.ui.user.pstate;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SmartSplitPane extends JSplitPane {

    /**
     * This is the desired size of the smart component along the split axis. For a trailing smart
     * component, it is measured from the far end.
     */
    private int desiredSmartComponentSize;
    private final SmartComponentPosition position;

    public SmartSplitPane(int orientation, Component leading, Component trailing) {
        this(orientation, SmartComponentPosition.LEADING, leading, trailing);
    }

    public SmartSplitPane(int orientation, SmartComponentPosition position, Component leading, Component trailing) {
        super(orientation, leading, trailing);
        this.position = position;
    }

    @Override
    public void setUI(SplitPaneUI newUI) {
        super.setUI(newUI);
        if (newUI instanceof BasicSplitPaneUI) {
            ((BasicSplitPaneUI)newUI).getDivider().setBorder(null);
        }
    }

    @Override
    public boolean isValidateRoot() {
        // Not a validate root, so revalidation continues up to the parent.
        return false;
    }

    @Override
    public int getDividerLocation() {
        Component smartComponent;
        Component dilativeComponent;
        if (position == SmartComponentPosition.LEADING) {
            smartComponent = leftComponent;
            dilativeComponent = rightComponent;
        } else {
            smartComponent = rightComponent;
            dilativeComponent = leftComponent;
        }
        int smartMin, smartPref;
        if (smartComponent != null) {
            if (orientation == JSplitPane.VERTICAL_SPLIT) {
                smartMin = smartComponent.getMinimumSize().height;
                smartPref = smartComponent.getPreferredSize().height;
            } else {
                smartMin = smartComponent.getMinimumSize().width;
                smartPref = smartComponent.getPreferredSize().width;
            }
        } else {
            smartMin = smartPref = 0;
        }
        int dilativeMin, dilativeMax;
        if (dilativeComponent != null) {
            if (orientation == JSplitPane.VERTICAL_SPLIT) {
                dilativeMin = dilativeComponent.getMinimumSize().height;
                dilativeMax = dilativeComponent.getMaximumSize().height;
            } else {
                dilativeMin = dilativeComponent.getMinimumSize().width;
                dilativeMax = dilativeComponent.getMaximumSize().width;
            }
        } else {
            dilativeMin = dilativeMax = 0;
        }

        // The minimum is applied first and the preferred size last, so the preferred size wins
        // when the minimum exceeds it.
        int smartSize = Math.max(desiredSmartComponentSize, smartMin);
        smartSize = Math.min(smartSize, smartPref);
        int size = getAvailableSize();
        if (position == SmartComponentPosition.LEADING) {
            // The dilative maximum wins over its minimum here. For example, with size 500,
            // smartSize 200, dilativeMin 100 and dilativeMax 250, min(200, 400) = 200, and
            // max(200, 250) = 250.
            return Math.max(Math.min(smartSize, size - dilativeMin), size - dilativeMax);
        } else {
            // The result is the leading dilative component's size: the rest of the space, clamped
            // so its maximum wins. For example, with size 500 and smartSize 200, a dilativeMax of
            // 250 gives 250.
            return Math.min(Math.max(size - smartSize, dilativeMin), dilativeMax);
        }
    }

    @Override
    public void setDividerLocation(int location) {
        // The location is turned into the smart component's size. For a trailing smart component,
        // that is the space after the divider.
        desiredSmartComponentSize = position == SmartComponentPosition.LEADING ? location : getAvailableSize() - location;
        super.setDividerLocation(getDividerLocation());
    }

    private int getAvailableSize() {
        // The divider's own size is excluded from the length along the split axis.
        return (orientation == JSplitPane.VERTICAL_SPLIT ? getHeight() : getWidth()) - getDividerSize();
    }

    enum SmartComponentPosition {
        LEADING,
        TRAILING
    }
}
