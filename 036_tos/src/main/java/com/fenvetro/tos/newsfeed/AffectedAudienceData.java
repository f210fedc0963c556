/*
 * Mutable, serializable set of affected segments and integer role values. The constructor and both
 * setters copy their input sets. The getters return the live internal sets, however, so changes
 * made through them alter this object. mergeWith takes the union in place. getAffectedByUpdate
 * builds a new instance holding only the elements present in exactly one of two versions.
 */
package com.fenvetro.tos.newsfeed;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class AffectedAudienceData implements Serializable {

    private static final long serialVersionUID = -7300298770774696785L;
    private Set<Segment> affectedSegments;
    private Set<Integer> affectedRoles;

    /**
     * Each call builds a fresh instance whose sets are new, mutable HashSets. Merging into one
     * empty audience therefore never affects another.
     */
    public static AffectedAudienceData getEmptyAudience() {
        return new AffectedAudienceData(Collections.emptySet(), Collections.emptySet());
    }

    public AffectedAudienceData(Set<Segment> affectedSegments, Set<Integer> affectedRoles) {
        // Both arguments must be non-null, because the HashSet copy constructor throws
        // NullPointerException on null.
        this.affectedSegments = new HashSet<>(affectedSegments);
        this.affectedRoles = new HashSet<>(affectedRoles);
    }

    public Set<Segment> getAffectedSegments() {
        return affectedSegments;
    }

    public Set<Integer> getAffectedRoles() {
        return affectedRoles;
    }

    public boolean isDomainSegmentPairAffected(Segment userDomainSegmentPair) {
        return affectedSegments.contains(userDomainSegmentPair);
    }

    public boolean isRoleAffected(IRoleInfo roleInfo) {
        return affectedRoles.contains(roleInfo.getUserId());
    }

    public void setAffectedSegments(Set<Segment> affectedSegments) {
        this.affectedSegments = new HashSet<>(affectedSegments);
    }

    public void setAffectedRoles(Set<Integer> affectedRoles) {
        // Like setAffectedSegments, this keeps a copy of the given set, so later changes on either
        // side are not shared.
        this.affectedRoles = new HashSet<>(affectedRoles);
    }

    /**
     * Adds the other instance's elements into this one's own sets, changing this object and
     * leaving the other unchanged. Elements already present are not duplicated.
     */
    public void mergeWith(AffectedAudienceData other) {
        affectedSegments.addAll(other.affectedSegments);
        affectedRoles.addAll(other.affectedRoles);
    }

    /**
     * Calculates what has changed between two versions of AffectedAudienceData.
     *
     * @param previousVersion older version of audience data
     * @return changes in audience between two versions of audience data
     */
    public AffectedAudienceData getAffectedByUpdate(AffectedAudienceData previousVersion) {
        // The result is the symmetric difference of each pair of sets. For example, current
        // segments {A, B} and previous {B, C} give {A, C}: elements added or removed count, and
        // unchanged ones drop out.
        return new AffectedAudienceData(
                getNotIntersectedElements(affectedSegments, previousVersion.affectedSegments),
                getNotIntersectedElements(affectedRoles, previousVersion.affectedRoles)
        );
    }

    /**
     * Works on copies, so neither input is changed. The intersection of {A, B} and {B, C} is {B},
     * their union is {A, B, C}, and removing the intersection leaves {A, C}. Two empty sets give
     * an empty set.
     */
    private static <T> Set<T> getNotIntersectedElements(Set<T> first, Set<T> second) {
        Set<T> setsIntersection = new HashSet<>(first);
        setsIntersection.retainAll(second);

        Set<T> setsXor = new HashSet<>(first);
        setsXor.addAll(second);
        setsXor.removeAll(setsIntersection);

        return setsXor;
    }

    @Override
    public String toString() {
        // The value 10 caps how many values each list shows, so large audiences stay readable. The
        // full sizes are printed separately, and segments are listed by their getId value.
        int limit = 10;
        Function<Segment, Integer> segmentFunction = Segment::getId;
        String affectedSegmentIdsString = CollectionUtils.getLimitedCollectionValuesString(affectedSegments, limit, segmentFunction);
        String affectedRoleIntValuesString = CollectionUtils.getLimitedCollectionValuesString(affectedRoles, limit);
        return "AffectedAudienceData{" +
                "affectedSegments size=[" + affectedSegments.size() +
                "], affectedSegmentIds:" + affectedSegmentIdsString +
                ", affectedRoles size=[" + affectedRoles.size() +
                "], affectedRoleIntValuesString:" + affectedRoleIntValuesString +
                '}';
    }
}
