package com.fenvetro.tos.gics;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends standard WatchList object with additional information about hierarchy, industry code ranges
 */
public class GICSList extends WatchList {

    private static final long serialVersionUID = 951435275663791482L;

    private final int minIndustry;
    private final int maxIndustry;
    private final List<GICSList> children;
    private final long lastUpdate;

    public GICSList(int id, int minIndustry, int maxIndustry, String name, List<GICSList> children) {
        // lastUpdate defaults to 0, so the value comes only from the children.
        this(id, minIndustry, maxIndustry, name, children, 0);
    }

    public GICSList(int id, int minIndustry, int maxIndustry, String name, List<GICSList> children,
        long lastUpdate)
    {
        super(id, UserKey.SYSTEM.getUserId(), 0, 0, name, "");
        // Children are stored as an unmodifiable sorted copy in ascending minIndustry order. The
        // caller's list is not changed.
        this.children = children.isEmpty() ?
            Collections.emptyList() : Collections.unmodifiableList(sortChildren(children));
        this.minIndustry = minIndustry;
        this.maxIndustry = maxIndustry;
        // Covers the whole subtree. For example, own 100 with children 250 and 180 gives 250.
        // Children already hold their own subtree maximum.
        this.lastUpdate = Long.max(lastUpdate, maxUpdateOfChildren(children));
    }

    private static List<GICSList> sortChildren(List<GICSList> toSort) {
        List<GICSList> children = new ArrayList<>(toSort);
        children.sort(Comparator.comparingInt(GICSList::getMinIndustry));
        return children;
    }

    private static long maxUpdateOfChildren(List<GICSList> children) {
        return children.stream().mapToLong(child -> child.lastUpdate).max().orElse(0);
    }

    public List<GICSList> getChildren() {
        return children;
    }

    public int getMinIndustry() {
        return minIndustry;
    }

    public int getMaxIndustry() {
        return maxIndustry;
    }

    /**
     * Checks if this is updated after the other (maybe null) object
     * @param before object, that this object should be newer than
     * @return true if this object is newer, otherwise false
     */
    public boolean isUpdatedAfter(GICSList before) {
        if (before == null) {
            return true;
        }
        // Strictly greater: an equal timestamp counts as not newer.
        return this.lastUpdate > before.lastUpdate;
    }

    /**
     * @return last change in the tree rooted with this element in millis
     */
    public long getLastUpdateTime() {
        return lastUpdate;
    }
}
