package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import org.junit.jupiter.api.Test;

import java.util.Collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The account list of the top bar holds the user's accounts, and a picked account comes
 * with its cash.
 */
class AccountsTest {
    @Test
    void userGetsTheirAccountsAndAnAccountWithItsCash() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            Collection<?> summaries = c.call(AccountManagementDescriptor.FIND_ACCOUNT_SUMMARIES_BY_USER, Collection.class,
                UserKey.createCurrent("trader"), AccountPermission.VIEW);
            assertEquals(2, summaries.size());

            AccountPacked account = c.call(AccountManagementDescriptor.GET_ACCOUNT_PACKED, AccountPacked.class,
                AccountVersion.createLatestByCode("100200302"));

            assertEquals(50000, account.getAccount().getSummary().getCashBalances().get(0).getBalance());
        }
    }
}
