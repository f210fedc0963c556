/*
 * Declares a callback that receives the alert collection when alerts change.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.AlertData;

import java.util.Collection;

public interface AlertListener {
    void alertsChanged(Collection<AlertData> alerts);
}
