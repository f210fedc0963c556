/*
 * Resolves a financing profile to its current version, looked up by its id.
 */
package com.fenvetro.tos.ui.user.centrals.forex.financing;

import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;

public interface FinancingProfileProvider {
    FinancingProfile getProfile(FinancingProfile financingProfile);
}
