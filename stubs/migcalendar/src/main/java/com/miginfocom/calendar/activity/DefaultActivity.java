// Stand-in for com.miginfocom.calendar.activity.DefaultActivity of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * An activity with an id, a date range, categories, a summary and a description, and maybe a
 * recurrence.
 */
public class DefaultActivity implements Activity, Serializable {
    private static final long serialVersionUID = 1L;

    private final ImmutableDateRange baseDateRange;
    private final Object id;
    private final List<Object> categoryIDs = new ArrayList<>();
    private String summary;
    private String description;
    private long lastModified;
    private transient Recurrence recurrence;

    public DefaultActivity(ImmutableDateRange baseDateRange, Object id) {
        this.baseDateRange = baseDateRange;
        this.id = id;
    }

    @Override
    public Object getID() {
        return id;
    }

    @Override
    public ImmutableDateRange getBaseDateRange() {
        return baseDateRange;
    }

    /**
     * Puts the category id at the index (at the end when the index is past it); an id the activity
     * has already is not added again.
     */
    public void addCategoryID(Object categoryID, int index) {
        if (categoryIDs.contains(categoryID))
            return;
        categoryIDs.add(Math.max(0, Math.min(index, categoryIDs.size())), categoryID);
    }

    @Override
    public Object[] getCategoryIDs() {
        return categoryIDs.toArray();
    }

    @Override
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Where the activity takes place. Nothing gives the stand-in's activities a place, so there is
     * none.
     */
    public String getLocation() {
        return null;
    }

    public void setLastModified(long millis) {
        this.lastModified = millis;
    }

    @Override
    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public boolean isRecurrent() {
        return recurrence != null;
    }

    @Override
    public ActivityView createView(JComponent parent, InteractionListener listener, ImmutableDateRange viewRange) {
        return new DefaultActivityView(parent, this, listener, viewRange);
    }

    /**
     * Activities are ordered by start, then by end.
     */
    @Override
    public int compareTo(Object o) {
        ImmutableDateRange other = ((Activity) o).getBaseDateRange();
        int result = Long.compare(baseDateRange.getStartMillis(), other.getStartMillis());
        return result != 0 ? result : Long.compare(baseDateRange.getEndMillis(), other.getEndMillis());
    }

    /**
     * Activities with the same id and range are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultActivity)) return false;
        DefaultActivity other = (DefaultActivity) o;
        return Objects.equals(id, other.id) && Objects.equals(baseDateRange, other.baseDateRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, baseDateRange);
    }

    @Override
    public String toString() {
        return summary + " " + baseDateRange;
    }
}
