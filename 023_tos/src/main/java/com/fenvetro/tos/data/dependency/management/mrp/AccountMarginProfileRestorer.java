/*
 * Narrows AccountAssociationUpdater to a distinct type, adding no methods.
 */
package com.fenvetro.tos.data.dependency.management.mrp;

import com.fenvetro.tos.data.dependency.management.AccountAssociationUpdater;

public interface AccountMarginProfileRestorer extends AccountAssociationUpdater {
}
