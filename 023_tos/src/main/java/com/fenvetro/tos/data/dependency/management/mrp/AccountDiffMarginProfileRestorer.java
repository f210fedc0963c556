/*
 * Narrows AccountDiffAssociationUpdater to a distinct type without adding any methods.
 */
package com.fenvetro.tos.data.dependency.management.mrp;

import com.fenvetro.tos.data.dependency.management.AccountDiffAssociationUpdater;

public interface AccountDiffMarginProfileRestorer extends AccountDiffAssociationUpdater {
}
