// Stand-in for com.miginfocom.calendar.activity.view.DefaultActivityView of MiG Calendar, the
// outside calendar component library that no registry serves.
package com.miginfocom.calendar.activity.view;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The usual activity view.
 */
public class DefaultActivityView implements ActivityView {
    private final JComponent parent;
    private final Activity model;
    private final InteractionListener listener;
    private final ImmutableDateRange viewRange;
    private Rectangle[] bounds;

    public DefaultActivityView(JComponent parent, Activity model, InteractionListener listener, ImmutableDateRange viewRange) {
        this.parent = parent;
        this.model = model;
        this.listener = listener;
        this.viewRange = viewRange;
    }

    @Override
    public Activity getModel() {
        return model;
    }

    @Override
    public DateRangeI getViewDateRange() {
        return viewRange;
    }

    @Override
    public Object[] getCategoryIDs() {
        return model.getCategoryIDs();
    }

    @Override
    public void setBounds(Rectangle[] bounds) {
        this.bounds = bounds;
    }

    @Override
    public Rectangle[] getBounds() {
        return bounds;
    }

    @Override
    public Rectangle getBoundsUnion() {
        if (bounds == null || bounds.length == 0)
            return null;
        Rectangle union = new Rectangle(bounds[0]);
        for (Rectangle r : bounds)
            union = union.union(r);
        return union;
    }
}
