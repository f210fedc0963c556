package com.fenvetro.tos.ui.user.phasescores.groupedit;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains business logic related to editing phase scores datapoint groups.
 */
class DatapointGroupEditModel {
    private final PhaseScoresAgent agent;
    /**
     * Represents a datapoint group to edit. If this group is null,
     * we create a new empty group. Otherwise, we modify the existing
     * group.
     */
    @Nullable
    private PhaseScoresTopLevelGroup originalGroup;
    /**
     * A working copy of the original group. All modifications
     * happen to this group. If the original group is null, we create
     * a new empty one here.
     */
    private PhaseScoresTopLevelGroup group;

    public DatapointGroupEditModel(@Nullable PhaseScoresTopLevelGroup group, PhaseScoresAgent agent) {
        this.agent = agent;
        originalGroup = group;
        updateGroupFromOriginal();
    }

    private void updateGroupFromOriginal() {
        // The deep copy keeps edits off the original until save or saveAs hands them to the agent.
        group = originalGroup != null ? originalGroup.deepCopy() : createGroup();
    }

    private static PhaseScoresTopLevelGroup createGroup() {
        return new PhaseScoresTopLevelGroup("", false);
    }

    public PhaseScoresTopLevelGroup getGroup() {
        return group;
    }

    @NotNull
    public String getGroupName() {
        return group.getName();
    }

    public void setGroupName(@NotNull String groupName) {
        if (groupName.equals(getGroupName())) {
            return;
        }
        group.setName(groupName);
    }

    /**
     * The saved group becomes the original, and a fresh copy is taken so later edits do not alter
     * the saved object.
     */
    public void saveAs(@NotNull String groupName) {
        agent.saveTopLevelGroupAs(group, groupName);
        // Now, we work with the newly created group
        originalGroup = group;
        updateGroupFromOriginal();
    }

    /**
     * Without an original the group is added. Afterwards it becomes the original, so a second save
     * edits it instead of adding it again.
     */
    public void save() {
        if (originalGroup != null) {
            agent.editTopLevelGroup(originalGroup, group);
        } else {
            agent.addTopLevelGroup(group);
        }
        // Now, we work with the edited group
        originalGroup = group;
        updateGroupFromOriginal();
    }

    public void restore() {
        // Reset all modifications by making a copy of the original group again.
        updateGroupFromOriginal();
    }

    public boolean groupAlreadyExists(String name) {
        return agent.getTopLevelGroups()
            .stream()
            .anyMatch(g -> name.equals(g.getName()));
    }

    public boolean isDuplicateGroupName() {
        String name = group.getName();
        // Keeping the group's own unchanged name is not a duplicate. A new group is checked
        // against every existing name, and the match is case-sensitive.
        if (originalGroup != null && originalGroup.getName().equals(name)) {
            return false;
        }
        return groupAlreadyExists(name);
    }

    public boolean isItemNameEmpty() {
        return group.getSecondLevelGroups()
            .stream()
            .anyMatch(item -> item.getName().isEmpty());
    }

    public boolean isItemNameTooLong() {
        return group.getSecondLevelGroups()
            .stream()
            .anyMatch(item -> item.getName().length() > 50);
    }

    public boolean isDuplicateItemName() {
        // A duplicate shrinks the distinct count; for "A", "B", "A", 3 > 2.
        return group.getSecondLevelGroups().size() >
            group.getSecondLevelGroups().stream().map(g -> g.getName()).distinct().count();
    }

    public List<PhaseScoresSecondLevelGroup> getItems() {
        return group.getSecondLevelGroups();
    }

    public void setItems(List<PhaseScoresSecondLevelGroup> newItems) {
        group.setSecondLevelGroups(newItems);
    }

    public void replaceItem(PhaseScoresSecondLevelGroup from, PhaseScoresSecondLevelGroup to) {
        group.replaceSecondLevelGroup(from, to);
    }

    public PhaseScoresSecondLevelGroup addNewItem(int index) {
        PhaseScoresSecondLevelGroup newItem = new PhaseScoresSecondLevelGroup("", false);
        group.addSecondLevelGroup(index, newItem);
        return newItem;
    }

    public void removeItem(int index) throws IndexOutOfBoundsException {
        group.removeSecondLevelGroup(index);
    }

    public void moveItemsUp(int rangeStart, int rangeEnd) throws IndexOutOfBoundsException {
        // Items are moved in ascending order, so for the range 2..3 the item at 2 goes to 1 first,
        // then the item at 3 fills 2, which keeps their relative order.
        for (int i = rangeStart; i <= rangeEnd; i++) {
            group.moveSecondLevelGroup(i, i - 1);
        }
    }

    public void moveItemsDown(int rangeStart, int rangeEnd) throws IndexOutOfBoundsException {
        for (int i = rangeEnd; i >= rangeStart; i--) {
            group.moveSecondLevelGroup(i, i + 1);
        }
    }

    public boolean isChanged() {
        // A new group is compared with an empty one, so an untouched new group is not reported as
        // changed.
        PhaseScoresTopLevelGroup originalGroup = this.originalGroup != null ? this.originalGroup : createGroup();
        return !group.equalsByValue(originalGroup);
    }
}
