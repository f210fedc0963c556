/*
 * Holds the name and built-in flag common to phase-scores group types. Both setters call the
 * inherited checkEditable before assigning. toString renders, for example, name "Growth" with
 * builtIn true as "Growth (built-in=true)".
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import org.jetbrains.annotations.NonNls;

abstract class AbstractPhaseScoresGroup extends ProtectedEditableItem {
    private String name;
    private boolean builtIn;

    protected AbstractPhaseScoresGroup(String name, boolean builtIn) {
        this.name = name;
        this.builtIn = builtIn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        checkEditable();
        this.name = name;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        checkEditable();
        this.builtIn = builtIn;
    }

    @NonNls
    @Override
    public String toString() {
        return name + " (built-in=" + builtIn + ")";
    }
}
