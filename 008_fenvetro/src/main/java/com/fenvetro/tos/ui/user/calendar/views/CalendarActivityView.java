package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.ui.user.calendar.DefaultDateAreaWithCD;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.dates.ImmutableDateRange;

import javax.swing.JComponent;

/**
 * CalendarActivity view specific class.
 *
 * Stores activity model and its siblings count for the current parent date area.</br>
 *
 * The parent date area of this view instance is available
 * through {@link CalendarActivityView#getParent}.
 */
public class CalendarActivityView extends DefaultActivityView {
    /**
     * The view is linked to one activity and one parent date area, both fixed at construction.
     */
    private final CalendarActivity activity;
    private final DefaultDateAreaWithCD parent;

    private boolean iconMode;
    private boolean visible;

    /**
     * Number of activities sharing the parent area with this one, kept here by whoever calls the
     * setter.
     */
    private int siblingCount;

    public CalendarActivityView(final JComponent parent, final CalendarActivity modelDelegate, InteractionListener listener,
                                ImmutableDateRange viewRange) {
        super(parent, modelDelegate, listener, viewRange);
        // The parent must be a DefaultDateAreaWithCD, or this cast throws ClassCastException.
        this.parent = (DefaultDateAreaWithCD) parent;
        this.activity = modelDelegate;
    }

    public CalendarActivity getActivity() {
        return activity;
    }

    /**
     * Parent date area of this view instance.
     */
    public DefaultDateAreaWithCD getParent() {
        return parent;
    }

    /**
     * Sets the icon mode.
     */
    public void setIconMode(final boolean isIconMode) {
        this.iconMode = isIconMode;
    }

    public boolean isIconMode() {
        return iconMode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getSiblingCount() {
        return siblingCount;
    }

    public void setSiblingCount(int siblingCount) {
        this.siblingCount = siblingCount;
    }

    /**
     * Outside icon mode a view always counts as single; in icon mode it is single only when it has
     * exactly one sibling.
     */
    public boolean isSingleActivity() {
        return !iconMode || siblingCount == 1;
    }
}
