/*
 * Strategies for naming a subgroup. The canonical variant builds the name from the subgroup and an
 * account code, using the secure code when privacy mode is on. The simple variant uses only the
 * subgroup.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;

/**
 * Enum with various strategies for subgroup name provider
 */
public enum SubgroupNameProvider {
    CANONICAL_NAME_PROVIDER {
        @Override
        public String getSubgroupName(ContextDescriptor cd, PositionsSubgroup subgroup, Account account) {
            return PositionsSubgroup.getCanonicalName(subgroup, getGuiCode(cd, account));
        }

        private String getGuiCode(ContextDescriptor cd, Account account) {
            boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
            // Under privacy mode the secure account code is used instead of the plain one.
            return privacy ? account.getSecureAccountCode() : account.getAccountCode();
        }
    },
    SIMPLE_NAME_PROVIDER {
        @Override
        public String getSubgroupName(ContextDescriptor cd, PositionsSubgroup subgroup, Account account) {
            // The context and account are not used, so this variant never reads the account.
            return PositionsSubgroup.getSimpleName(subgroup);
        }
    };

    public abstract String getSubgroupName(ContextDescriptor cd, PositionsSubgroup subgroup, Account account);
}
