/*
 * Holds one top-level phase-scores group: a name, a built-in flag, an optional link to a shared
 * original, and an ordered list of second-level groups. Every edit to the link or to the list goes
 * through checkEditable first, so once deepLockEditing has run on this group, those edits throw.
 * deepCopy builds an unlocked copy with copied children, and equalsByValue compares two groups
 * field by field, walking the children in order.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PhaseScoresTopLevelGroup extends AbstractPhaseScoresGroup {

    /**
     * The order of this list is significant: moves, index-based inserts and equalsByValue all
     * depend on it.
     */
    private final List<PhaseScoresSecondLevelGroup> secondLevelGroups = new ArrayList<>();
    private String linkToSharedOriginal;

    public PhaseScoresTopLevelGroup(String name, boolean builtIn) {
        super(name, builtIn);
    }

    public List<PhaseScoresSecondLevelGroup> getSecondLevelGroups() {
        // Returns a read-only view of the live list, so later edits to this group show through it.
        return Collections.unmodifiableList(secondLevelGroups);
    }

    /**
     * @return link to the shared original, or {@code null} if none has been set
     */
    public String getLinkToSharedOriginal() {
        return linkToSharedOriginal;
    }

    public void setLinkToSharedOriginal(String linkToSharedOriginal) {
        checkEditable();
        this.linkToSharedOriginal = linkToSharedOriginal;
    }

    public void setSecondLevelGroups(List<PhaseScoresSecondLevelGroup> newSecondLevelGroups) {
        checkEditable();
        secondLevelGroups.clear();
        // The caller's elements are copied into the internal list, so the list passed in is not
        // kept.
        secondLevelGroups.addAll(newSecondLevelGroups);
    }

    public void addSecondLevelGroup(PhaseScoresSecondLevelGroup secondLevelGroup) {
        checkEditable();
        secondLevelGroups.add(secondLevelGroup);
    }

    public void addSecondLevelGroup(int index, PhaseScoresSecondLevelGroup secondLevelGroup) {
        checkEditable();
        secondLevelGroups.add(index, secondLevelGroup);
    }

    public void removeSecondLevelGroup(int index) {
        checkEditable();
        secondLevelGroups.remove(index);
    }

    public void replaceSecondLevelGroup(PhaseScoresSecondLevelGroup secondLevelGroup,
        PhaseScoresSecondLevelGroup newSecondLevelGroup)
    {
        checkEditable();
        // indexOf finds the first element equal to the old group; if there is none it returns -1,
        // and set then throws IndexOutOfBoundsException.
        secondLevelGroups.set(secondLevelGroups.indexOf(secondLevelGroup), newSecondLevelGroup);
    }

    public void moveSecondLevelGroup(int fromIndex, int toIndex) {
        checkEditable();
        // toIndex is applied after the removal. Moving from 0 to 2 in [A, B, C] removes A to give
        // [B, C], then inserts at 2 to give [B, C, A].
        secondLevelGroups.add(toIndex, secondLevelGroups.remove(fromIndex));
    }

    public void clearBuiltInRecursively() {
        setBuiltIn(false);
        secondLevelGroups.forEach(it -> it.setBuiltIn(false));
    }

    @Override
    public PhaseScoresTopLevelGroup deepCopy() {
        // The new object starts unlocked, so the setters below pass checkEditable even when this
        // group is locked.
        PhaseScoresTopLevelGroup copy = new PhaseScoresTopLevelGroup(getName(), isBuiltIn());
        List<PhaseScoresSecondLevelGroup> secondLevelGroupsCopy = secondLevelGroups
            .stream()
            .map(PhaseScoresSecondLevelGroup::deepCopy)
            .collect(Collectors.toList());
        copy.setSecondLevelGroups(secondLevelGroupsCopy);
        copy.setLinkToSharedOriginal(linkToSharedOriginal);
        return copy;
    }

    @Override
    public void deepLockEditing() {
        lockEditing();
        // Each child locks its own subtree, so the whole tree becomes read-only.
        secondLevelGroups.forEach(PhaseScoresSecondLevelGroup::deepLockEditing);
    }

    public boolean equalsByValue(PhaseScoresTopLevelGroup that) {
        // Throws NullPointerException when that is null; children must be equal pairwise at the
        // same positions, so the same groups in a different order are not equal.
        if (!Objects.equals(getName(), that.getName()))
            return false;
        if (isBuiltIn() != that.isBuiltIn())
            return false;
        if (!Objects.equals(linkToSharedOriginal, that.linkToSharedOriginal))
            return false;
        if (secondLevelGroups.size() != that.secondLevelGroups.size())
            return false;
        for (int i = 0; i < secondLevelGroups.size(); i++)
            if (!secondLevelGroups.get(i).equalsByValue(that.secondLevelGroups.get(i)))
                return false;
        return true;
    }

}
