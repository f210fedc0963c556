/*
 * Extends the account item with a positions subgroup, so one account and its custom subgroups can
 * appear as separate combo entries. Custom subgroup entries show an indented canonical name built
 * from the account code; other entries keep the inherited account text. Equality and hash code
 * combine the account id with the subgroup.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;

public class ActiveAccountComboItem extends AccountItem {

    private static final String SPACE = "    ";
    private final PositionsSubgroup subgroup;
    private final String accountGuiCode;

    public ActiveAccountComboItem(ContextDescriptor cd, AccountSummary account, PositionsSubgroup subgroup) {
        super(cd, account);
        this.subgroup = subgroup;

        // The account code used in subgroup names follows the same privacy choice as the inherited
        // text and is fixed at construction.
        boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
        accountGuiCode = privacy ? account.getSecureAccountCode() : account.getAccountCode();
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    public boolean isCustomSubgroup() {
        return PositionsSubgroup.isCustomSubgroup(subgroup);
    }

    public boolean isDefinedSubgroup() {
        return PositionsSubgroup.isDefined(subgroup);
    }

    @Override
    public String toString() {
        // SPACE is four spaces, which indent subgroup entries relative to account-only entries.
        return isCustomSubgroup() ? SPACE + PositionsSubgroup.getCanonicalName(subgroup, accountGuiCode)
                : super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActiveAccountComboItem)) return false;
        ActiveAccountComboItem that = (ActiveAccountComboItem) o;
        // The subgroup is dereferenced here, so it must not be null; the factory passes UNDEFINED
        // rather than null for account-only entries.
        return super.equals(that) && subgroup.equals(that.subgroup);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Multiplying by 37 mixes the account id hash with the subgroup hash; an id hash of 5 and
        // a subgroup hash of 2 give 187.
        result = result * 37 + subgroup.hashCode();
        return result;
    }
}
