package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.pcontext.PropertyKey;

import org.jetbrains.annotations.NonNls;

/**
 * Unique key for registered {@link com.fenvetro.tos.ui.user.actions.ActionItem} within
 * a context defined by {@link com.fenvetro.tos.ui.net.ContextDescriptor} instance.
 * It has a {@link #getActionGroup() group} that defines classification of actions and their
 * ordering within the action menu. Action keys with the same group are sorted by their {@link #getWeight() key weight}.
 * Action keys with the same weight are sorted by their {@link #getName()} lexicographically.
 */
public final class ActionKey extends PropertyKey<ActionItem> implements Comparable<ActionKey> {
    /**
     * Name may be null; toString handles that, but compareTo would throw when group and weight
     * tie.
     */
    private final String name;
    private final ActionGroup group;
    private final int weight;
    private final ActionMenuSubgroup menuSubgroup;

    /**
     * Creates new action key with no specified menu subgroup
     * @param name action key name
     * @param group action group
     * @param weight key weight
     */
    public ActionKey(@NonNls String name, ActionGroup group, int weight) {
        this(name, group, weight, null);
    }

    /**
     * Creates new action key with the specified menu subgroup instance
     * @param name action key name
     * @param group action group
     * @param weight key weight
     * @param menuSubgroup corresponding menu subgroup
     */
    public ActionKey(@NonNls String name, ActionGroup group, int weight, ActionMenuSubgroup menuSubgroup) {
        this(name, group, weight, menuSubgroup, false);
    }

    /**
     * Creates new action key with the specified menu subgroup instance
     * @param name action key name
     * @param group action group
     * @param weight key weight
     * @param menuSubgroup corresponding menu subgroup
     * @param isRelocated when true, the key is not added to {@link ActionRegistry}
     */
    public ActionKey(@NonNls String name, ActionGroup group, int weight, ActionMenuSubgroup menuSubgroup, boolean isRelocated) {
        // Checked eagerly because compareTo dereferences group.
        if (group == null)
            throw new NullPointerException();
        this.name = name;
        this.group = group;
        this.weight = weight;
        this.menuSubgroup = menuSubgroup;
        // relocated keys are not registered
        if (!isRelocated) {
            // Registration comes after all fields are assigned, so the registry sees a complete
            // key.
            ActionRegistry.addAction(this);
        }
    }

    public ActionGroup getActionGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public ActionMenuSubgroup getMenuSubgroup() {
        return menuSubgroup;
    }

    @Override
    public int compareTo(ActionKey actionKey) {
        int i = group.compareTo(actionKey.group);
        if (i != 0) return i;
        // Comparing ints as doubles is exact for every int value, so the order is the plain
        // numeric order.
        i = Double.compare(weight, actionKey.weight);
        if (i != 0) return i;
        return name.compareTo(actionKey.getName());
    }

    @NonNls
    public String toString() {
        // For example, RISKS (weight 100, ACCOUNT with ordinal 1) prints "Risks(w:100).1".
        String weightAndGroup = String.format("(w:%d).%d", weight, group.ordinal());
        if (name == null || name.isEmpty())
            return "ActionKey" + weightAndGroup;
        return name + weightAndGroup;
    }

    public int getPack() {
        // Integer division: weights 0 to 99 give 0, 100 to 199 give 1, and 205 gives 2. Negative
        // weights round toward zero, so -50 gives 0.
        return weight / 100;
    }

    public int getWeight() {
        return weight;
    }
}
