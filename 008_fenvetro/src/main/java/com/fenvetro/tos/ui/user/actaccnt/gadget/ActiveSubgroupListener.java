/*
 * Callback fired by ActiveSubgroupAgent when the active positions subgroup changes.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

public interface ActiveSubgroupListener {
    void activeSubgroupChanged();
}
