package com.fenvetro.tos.ui.user.actions;

/**
 * Action source provides some extra information indicating the order of page
 * where action should be placed in.
 */
public interface ActionSource {
    /**
     * Returns true if this page accepts specified action as first items in popup menu
     */
    public boolean accept(ActionKey key);
}
